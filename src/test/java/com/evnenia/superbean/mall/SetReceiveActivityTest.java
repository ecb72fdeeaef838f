/*
 * Tests the receiving-address form: picking an area from three lists, checking the fields in
 * order, and saving to the backend and the preferences. open passes four extras in the same shape
 * the goods detail sends, and keeps the activity that the other helpers use. openPicker waits for
 * the province data before picking, and save returns the toast a save shows, or null if it shows
 * none.
 */
package com.evnenia.superbean.mall;

import android.content.Intent;

import com.evnenia.superbean.Bean.UserBean;
import com.evnenia.superbean.R;
import com.evnenia.superbean.ScreenTestBase;
import com.evnenia.superbean.TestSupport;
import com.evnenia.superbean.activity.SetReceiveActivity;
import com.evnenia.superbean.http.HttpProxy;
import com.evnenia.superbean.utils.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.evnenia.superbean.mall.MallTestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SetReceiveActivityTest extends ScreenTestBase {

    /**
     * An ID number the form accepts; the number typed in the wrong-field test differs only in its
     * final character and is refused.
     */
    private static final String VALID_ID = "11010519491231002X";
    /**
     * Set by open, so open must run before type, openPicker or save.
     */
    private SetReceiveActivity activity;

    @Before
    public void setUp() {
        // Logged in before each test so saving can reach the user's record on the backend.
        TestSupport.logIn(server, "13800000001");
    }

    /** Opens the form as the goods detail does, with the address kept in the preferences. */
    private void open(String name, String cardNo, String area, String detail) {
        Intent intent = new Intent().putExtra("receiverName", name).putExtra("cardNo", cardNo)
                .putExtra("receiveAddr", area).putExtra("receiveAddrDetail", detail);
        activity = launch(SetReceiveActivity.class, intent).get();
    }

    private void type(int id, String value) {
        type(activity, id, value);
    }

    /** Opens the area picker once a worker thread has read province.json. */
    private void openPicker() {
        // Clicks the area row until the picker's first column has entries; an empty picker is
        // dismissed first, so only one picker is ever the latest dialog.
        TestSupport.waitFor(() -> {
            activity.findViewById(R.id.ll_set_receive_address_where_area).performClick();
            if (pickerColumns().get(0).getAdapter().getCount() > 0) {
                return true;
            }
            ShadowDialog.getLatestDialog().dismiss();
            return false;
        });
    }

    private String save() {
        // Without this reset, a save that shows no toast would return the previous test step's
        // message.
        ShadowToast.reset();
        activity.findViewById(R.id.btn_set_receive_address_set).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void addressIsPickedFromThreeListsAndSavedToBackendAndPreferences() {
        // Empty extras stand for no kept address.
        open("", "", "", "");
        type(R.id.et_set_receive_address_recipients_name, "张三");
        type(R.id.et_set_receive_address_identity_card_no, VALID_ID);
        openPicker();
        // Four provinces are read into the first column.
        assertEquals(4, pickerColumns().get(0).getAdapter().getCount());
        // Province 1, city 0 and area 1 are picked, and the area label joins the three names.
        pick(1, 0, 1);
        assertEquals("浙江省杭州市西湖区", text(activity, R.id.tv_set_receive_address_where_area));
        type(R.id.et_set_receive_address_detail_address, "文三路1号");

        save();
        // The form finishes only after the backend has answered.
        TestSupport.waitFor(() -> activity.isFinishing());
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("张三", PreferenceHelper.getStringParam("recipients_name"));
        assertEquals(VALID_ID, PreferenceHelper.getStringParam("identity_card_no"));
        assertEquals("浙江省杭州市西湖区", PreferenceHelper.getStringParam("where_area"));
        assertEquals("文三路1号", PreferenceHelper.getStringParam("detail_address"));

        // Reads the user back with the app's own request to prove the area and the detail address
        // reached the backend.
        UserBean user = reply(UserBean.class, answer -> new HttpProxy().findUserInfo(answer));
        assertEquals("浙江省杭州市西湖区", user.getData().getReceiveAddr());
        assertEquals("文三路1号", user.getData().getReceiveAddrDetail());
    }

    @Test
    public void eachMissingOrWrongFieldIsNamedAndNothingIsSent() {
        open("", "", "", "");
        // Each save names only the first problem it finds, in this order: name, ID number, a valid
        // ID, area, detail address.
        assertEquals("请输入收件人姓名", save());
        type(R.id.et_set_receive_address_recipients_name, "张三");
        assertEquals("请输入身份证号", save());
        type(R.id.et_set_receive_address_identity_card_no, "110105194912310021");
        assertEquals("请输入正确的身份证号", save());
        type(R.id.et_set_receive_address_identity_card_no, VALID_ID);
        assertEquals("请选择所在地区", save());
        openPicker();
        pick(0, 1, 0);
        assertEquals("请输入详细地址", save());
        // The form stays open and where_area is still empty, so nothing was saved.
        assertFalse(activity.isFinishing());
        assertEquals("", PreferenceHelper.getStringParam("where_area"));
    }

    @Test
    public void keptAddressIsShownAndAnUnchangedOneJustCloses() {
        // All four fields are kept, so the form opens filled in.
        open("张三", VALID_ID, "广东省广州市天河区", "天河路1号");
        assertEquals("张三", text(activity, R.id.et_set_receive_address_recipients_name));
        assertEquals("广东省广州市天河区", text(activity, R.id.tv_set_receive_address_where_area));
        // Saving an unchanged form just closes it, and recipients_name is never written.
        save();
        assertTrue(activity.isFinishing());
        assertEquals("", PreferenceHelper.getStringParam("recipients_name"));
    }
}
