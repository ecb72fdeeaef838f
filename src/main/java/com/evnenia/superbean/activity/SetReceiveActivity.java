/*
 * Lets the user edit a recipient's name, identity card number, area and detail address, with the
 * fields prefilled from the launching Intent's extras. onCreate binds the views and starts a
 * background thread that parses province.json into three parallel lists for a three-level picker.
 * It then copies the extras into fields and inputs and wires click handling. Choosing in the
 * picker writes the joined province, city and district names into the area TextView. Saving
 * validates the inputs in order, closes without a request when nothing changed, and otherwise
 * sends them through httpProxy, storing them in preferences and posting an event on success.
 */
package com.evnenia.superbean.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.evnenia.superbean.Bean.CityJsonBean;
import com.evnenia.superbean.R;
import com.evnenia.superbean.eventbus.MsgEvent;
import com.evnenia.superbean.http.ResponsStringData;
import com.evnenia.superbean.utils.GetJsonDataUtil;
import com.evnenia.superbean.utils.IdentityCardNoUtils;
import com.evnenia.superbean.utils.LogUtils;
import com.evnenia.superbean.utils.PreferenceHelper;
import com.evnenia.superbean.utils.Utils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

public class SetReceiveActivity extends BaseActivity implements View.OnClickListener {
    private FrameLayout mFlSetReceiveAddressTitle;
    private ImageView mIvSetReceiveAddressBack;
    private EditText mEtSetReceiveAddressRecipientsName;
    private EditText mEtSetReceiveAddressIdentityCardNo;
    private LinearLayout mLlSetReceiveAddressWhereArea;
    private TextView mTvSetReceiveAddressWhereArea;
    private EditText mEtSetReceiveAddressDetailAddress;
    private Button mBtnSetReceiveAddressSet;
    /**
     * Values taken from the Intent extras; commitReceiveInfo compares the current inputs against
     * these four to decide whether a request is needed at all.
     */
    private String mReceiverName;
    private String mCardNo;
    private String mReceiveAddr;
    private String mReceiveAddrDetail;
    /**
     * Three parallel picker levels: options1Items holds the provinces, options2Items.get(i) the
     * city names of province i, and options3Items.get(i).get(c) the districts of city c in
     * province i. The picker callback indexes all three with the same positions, so their shapes
     * must agree. This is the one list that is reassigned from the loader thread.
     */
    private volatile ArrayList<CityJsonBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_receive);
        // Views must be bound before initData runs, because initData writes the extras into them.
        initView();
        initData();
        initEvent();
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .statusBarDarkFont(true, 0.2f)
                .init();
        ImmersionBar.setTitleBar(this, mFlSetReceiveAddressTitle);
    }

    private void initView() {
        mFlSetReceiveAddressTitle = findViewById(R.id.fl_set_receive_address_title);
        mIvSetReceiveAddressBack = findViewById(R.id.iv_set_receive_address_back);
        mEtSetReceiveAddressRecipientsName = findViewById(R.id.et_set_receive_address_recipients_name);
        mEtSetReceiveAddressIdentityCardNo = findViewById(R.id.et_set_receive_address_identity_card_no);
        mLlSetReceiveAddressWhereArea = findViewById(R.id.ll_set_receive_address_where_area);
        mTvSetReceiveAddressWhereArea = findViewById(R.id.tv_set_receive_address_where_area);
        mEtSetReceiveAddressDetailAddress = findViewById(R.id.et_set_receive_address_detail_address);
        mBtnSetReceiveAddressSet = findViewById(R.id.btn_set_receive_address_set);
    }

    private void initData() {
        // Returns at once; parsing continues on another thread, so the picker lists can still be
        // empty when the screen first appears.
        loadAddressData();
        Intent intent = getIntent();
        mReceiverName = intent.getStringExtra("receiverName");
        mCardNo = intent.getStringExtra("cardNo");
        mReceiveAddr = intent.getStringExtra("receiveAddr");
        mReceiveAddrDetail = intent.getStringExtra("receiveAddrDetail");
        // Prefilling is skipped only when the name extra is exactly the empty string; the other
        // three fields follow that single check.
        if (!"".equals(mReceiverName)) {
            mEtSetReceiveAddressRecipientsName.setText(mReceiverName);
            mEtSetReceiveAddressIdentityCardNo.setText(mCardNo);
            mTvSetReceiveAddressWhereArea.setText(mReceiveAddr);
            mEtSetReceiveAddressDetailAddress.setText(mReceiveAddrDetail);
        }
    }

    private void initEvent() {
        mIvSetReceiveAddressBack.setOnClickListener(this);
        mLlSetReceiveAddressWhereArea.setOnClickListener(this);
        mBtnSetReceiveAddressSet.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_set_receive_address_back:
                finish();
                break;
            case R.id.ll_set_receive_address_where_area:
                showPickerView();
                break;
            case R.id.btn_set_receive_address_set:
                checkReceiveInfo();
                break;
        }
    }

    /**
     * Checks run in screen order and stop at the first failure, showing one toast: empty name,
     * empty card number, card number rejected by IdentityCardNoUtils.personIdValidation, no area
     * chosen, empty detail address. Only when all of them pass is the request sent.
     */
    private void checkReceiveInfo() {
        if (TextUtils.isEmpty(mEtSetReceiveAddressRecipientsName.getText().toString())) {
            Utils.showToast(getText(R.string.pls_input_recipients_name).toString());
            return;
        }
        if (TextUtils.isEmpty(mEtSetReceiveAddressIdentityCardNo.getText().toString())) {
            Utils.showToast(getText(R.string.pls_input_card_no).toString());
            return;
        }
        if (!IdentityCardNoUtils.personIdValidation(mEtSetReceiveAddressIdentityCardNo.getText().toString())) {
            Utils.showToast(getText(R.string.pls_input_right_card_no).toString());
            return;
        }
        if (TextUtils.isEmpty(mTvSetReceiveAddressWhereArea.getText().toString())) {
            Utils.showToast(getText(R.string.pls_select_where_area).toString());
            return;
        }
        if (TextUtils.isEmpty(mEtSetReceiveAddressDetailAddress.getText().toString())) {
            Utils.showToast(getText(R.string.pls_input_detail_address).toString());
            return;
        }
        commitReceiveInfo();
    }

    private void commitReceiveInfo() {
        final String name = mEtSetReceiveAddressRecipientsName.getText().toString();
        final String cardNo = mEtSetReceiveAddressIdentityCardNo.getText().toString();
        final String area = mTvSetReceiveAddressWhereArea.getText().toString();
        final String detail_address = mEtSetReceiveAddressDetailAddress.getText().toString();
        // When all four inputs equal the extras, nothing was edited, so the screen closes without
        // a network call.
        if (mReceiverName.equals(name) && mCardNo.equals(cardNo) && mReceiveAddr.equals(area) && mReceiveAddrDetail.equals(detail_address)) {
            finish();
        } else {
            // The inputs were captured as finals before the call, so the callback stores exactly
            // what was sent even if the fields are edited while the request is pending.
            httpProxy.amendReceiveInfo(name, cardNo, area, detail_address, new ResponsStringData() {
                @Override
                public void success(String result) {
                    // Preferences are updated only after the server accepts the change, never on
                    // failure.
                    PreferenceHelper.setStringParam("recipients_name", name);
                    PreferenceHelper.setStringParam("identity_card_no", cardNo);
                    PreferenceHelper.setStringParam("where_area", area);
                    PreferenceHelper.setStringParam("detail_address", detail_address);
                    LogUtils.e(result);
                    Utils.showToast(getText(R.string.amend_success).toString());
                    finish();
                    // finish() only schedules the close, so the event of type 9 is still posted
                    // after it.
                    MsgEvent msgEvent = new MsgEvent();
                    msgEvent.setType(9);
                    EventBus.getDefault().post(msgEvent);
                }

                @Override
                public void failure(int errCode, String errMsg) {
                    Utils.showToast(errMsg);
                    // Error code 10009 also posts an event of type 2 and closes the screen; any
                    // other error only shows its message and keeps the form open.
                    if (errCode == 10009) {
                        MsgEvent msgEvent = new MsgEvent();
                        msgEvent.setType(2);
                        EventBus.getDefault().post(msgEvent);
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Builds a new dialog-style picker on each tap over whatever lists the loader has filled so
     * far.
     */
    private void showPickerView() {// 弹出选择器
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            // The three positions index the parallel lists. Names are joined with no separator,
            // and a city without districts adds the empty placeholder, so province "P" with city
            // "C" yields "PC".
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = options1Items.get(options1).getPickerViewText()
                        + options2Items.get(options1).get(option2)
                        + options3Items.get(options1).get(option2).get(options3);
                mTvSetReceiveAddressWhereArea.setText(tx);
            }
        })
                .setTitleText(getText(R.string.city_select).toString())
                .setTitleColor(ContextCompat.getColor(this, R.color.pale_black))
                .setDividerColor(ContextCompat.getColor(this, R.color.pale_black))
                .setTextColorCenter(ContextCompat.getColor(this, R.color.pale_black)) //设置选中项文字颜色
                .setContentTextSize(20)
                .isDialog(true)
                .build();
        // The same list objects the loader fills are passed straight in, not copied, so their
        // outer sizes must match.
        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
        pvOptions.show();
    }

    /**
     * Reads province.json through GetJsonDataUtil and flattens each CityJsonBean into the second
     * and third picker levels.
     */
    private void loadAddressData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This runs on a background thread that appends to options2Items and
                // options3Items and only then assigns options1Items, so a picker opened before
                // the thread finishes has no province yet rather than lists of different lengths.
                String JsonData = new GetJsonDataUtil().getJson(SetReceiveActivity.this, "province.json");//读取 province.json 数据
                ArrayList<CityJsonBean> jsonBean = parseData(JsonData);//用Gson 转成实体
                // The nested lists are built so that index i lines up with the parsed list.
                for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
                    ArrayList<String> cityList = new ArrayList<>();//该省的城市列表（第二级）
                    ArrayList<ArrayList<String>> province_AreaList = new ArrayList<>();//该省的所有地区列表（第三级）
                    // Cities are walked in order, so city name c and district list c are added in
                    // the same pass and share an index.
                    for (int c = 0; c < jsonBean.get(i).getCityList().size(); c++) {//遍历该省份的所有城市
                        String cityName = jsonBean.get(i).getCityList().get(c).getName();
                        cityList.add(cityName);  //添加城市
                        ArrayList<String> city_AreaList = new ArrayList<>();//该城市的所有地区列表
                        //无地区数据时添加空字符串占位
                        if (jsonBean.get(i).getCityList().get(c).getArea() == null
                                || jsonBean.get(i).getCityList().get(c).getArea().size() == 0) {
                            // Every city gets at least one district entry, so
                            // options3Items.get(i).get(c).get(0) exists when the picker lands on a
                            // city without districts.
                            city_AreaList.add("");
                        } else {
                            city_AreaList.addAll(jsonBean.get(i).getCityList().get(c).getArea());
                        }
                        // Added inside the city loop so district list c belongs to city c of this
                        // province.
                        province_AreaList.add(city_AreaList);//添加该省所有地区数据
                    }
                    options2Items.add(cityList);/*添加城市数据*/
                    options3Items.add(province_AreaList); /*添加地区数据*/
                }
                // options1Items is replaced by the parsed list rather than filled in place, once
                // the nested lists are complete.
                options1Items = jsonBean;
            }
        }).start();
    }

    /**
     * Parses a JSON array of province objects with Gson, one element at a time. Any exception
     * thrown while parsing is printed and the entries parsed before it are returned, so the result
     * may be partial or empty but is never null.
     */
    public ArrayList<CityJsonBean> parseData(String result) {//Gson 解析
        ArrayList<CityJsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                // optJSONObject returns null for an element that is not an object; the resulting
                // exception ends the loop and keeps the earlier entries.
                CityJsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), CityJsonBean.class);
                detail.add(entity);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return detail;
    }
}
