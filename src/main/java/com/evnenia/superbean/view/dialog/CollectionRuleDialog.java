/*
 * Shows a rules dialog whose title, rule lines and box height depend on the integer type given to
 * the constructor. Types 2, 3 and 4 each rewrite some texts, hide the unused rule lines and set
 * the ll_all container to a fixed height in dp, converted to pixels. Any other type keeps the
 * layout as inflated. The close icon dismisses the dialog.
 */
package com.evnenia.superbean.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnenia.superbean.R;
import com.evnenia.superbean.utils.DpAndPxUtils;

/**
 * 碎片相关规则弹窗
 */

public class CollectionRuleDialog extends Dialog {

    private TextView mTvFragmentRuleTitle;
    private TextView mTvRuleOne;
    private TextView mTvRuleTwo;
    private TextView mTvRuleThree;
    private TextView mTvRuleFour;
    private ImageView closeRule;
    private LinearLayout ll_all;
    /**
     * Read only once, in initView; changing it afterwards does not rebuild the dialog.
     */
    private int mType;
    private Context mContext;

    public CollectionRuleDialog(@NonNull Context context, int type) {
        super(context, R.style.dialog);
        setContentView(R.layout.layout_collection_rule_dialog);
        mType = type;
        mContext = context;
        // Runs after setContentView so the findViewById lookups find the inflated views.
        initView();
    }

    private void initView() {
        closeRule = (ImageView) findViewById(R.id.close_rule);
        mTvFragmentRuleTitle = (TextView) findViewById(R.id.tv_fragment_rule_title);
        mTvRuleOne = (TextView) findViewById(R.id.tv_rule_one);
        mTvRuleTwo = (TextView) findViewById(R.id.tv_rule_two);
        mTvRuleThree = (TextView) findViewById(R.id.tv_rule_three);
        mTvRuleFour = (TextView) findViewById(R.id.tv_rule_four);
        ll_all = (LinearLayout) findViewById(R.id.ll_all);
        // Type 2 keeps three rule lines and hides the fourth, so the box is set to 240 dp.
        if (mType == 2) {
            //合成规则
            mTvFragmentRuleTitle.setText(mContext.getText(R.string.compose_rule).toString());
            mTvRuleOne.setText(mContext.getText(R.string.compose_rule_1).toString());
            mTvRuleTwo.setText(mContext.getText(R.string.compose_rule_2).toString());
            mTvRuleThree.setText(mContext.getText(R.string.compose_rule_3).toString());
            mTvRuleFour.setVisibility(View.GONE);
            // The cast requires ll_all's parent in this layout to be a RelativeLayout; the height
            // is converted from dp to pixels by DpAndPxUtils before it is stored.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ll_all.getLayoutParams();
            layoutParams.height = DpAndPxUtils.dip2px(mContext, 240);
            // Setting the params again makes the view lay itself out with the new height.
            ll_all.setLayoutParams(layoutParams);
        } else if (mType == 3) {
            //礼券规则
            mTvFragmentRuleTitle.setText("礼券规则");
            // Type 3 keeps the layout's own first two rule texts and only replaces the title with
            // a literal string; the box is 180 dp.
            mTvRuleThree.setVisibility(View.GONE);
            mTvRuleFour.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ll_all.getLayoutParams();
            layoutParams.height = DpAndPxUtils.dip2px(mContext, 180);
            ll_all.setLayoutParams(layoutParams);
        } else if (mType == 4) {
            //超级养豆家使用指南
            mTvFragmentRuleTitle.setText(mContext.getText(R.string.bean_user).toString());
            // Type 4 shows a single rule line holding the guide text and hides the other three, at
            // 150 dp.
            mTvRuleOne.setText(mContext.getText(R.string.how_use_super_bean_content).toString());
            mTvRuleTwo.setVisibility(View.GONE);
            mTvRuleThree.setVisibility(View.GONE);
            mTvRuleFour.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ll_all.getLayoutParams();
            layoutParams.height = DpAndPxUtils.dip2px(mContext, 150);
            ll_all.setLayoutParams(layoutParams);
        }
        closeRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
