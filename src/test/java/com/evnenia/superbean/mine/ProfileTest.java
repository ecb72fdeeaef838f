/*
 * Robolectric tests drive the user-centre, nickname, password and feedback screens against the
 * test server, with the user logged in by MineBase, then check both what the screen shows and what
 * the server stored. Each test starts a screen, types into fields and clicks views by id. It waits
 * with TestSupport.waitFor wherever a network reply must arrive before a view or the server
 * changes. pickPicture answers the screen's pending request for a result with a temp file holding
 * PICTURE, so uploads can be compared byte for byte. Validation tests run a table of inputs
 * against one screen and expect one toast per row.
 */
package com.evnenia.superbean.mine;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.evnenia.superbean.Bean.UserBean;
import com.evnenia.superbean.R;
import com.evnenia.superbean.TestSupport;
import com.evnenia.superbean.activity.AmendNicknameActivity;
import com.evnenia.superbean.activity.AmendPwdActivity;
import com.evnenia.superbean.activity.OpinionFeedbackActivity;
import com.evnenia.superbean.activity.SetReceiveActivity;
import com.evnenia.superbean.activity.UserCenterActivity;
import com.evnenia.superbean.http.HttpProxy;
import com.evnenia.superbean.http.ResponsJsonObjectData;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends MineBase {

    /**
     * Bytes written as the picked picture; the upload checks compare the server's stored file
     * against this exact array.
     */
    private static final byte[] PICTURE = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};

    /** Answers the screen's picture request the way the system picker does. */
    private static void pickPicture(Activity activity) throws Exception {
        // Returns null when the screen started no request for a result, which would then fail on
        // the next line, so callers must click the picture view first.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        assertEquals("image/*", request.intent.getType());
        // A real file is written because the screen reads the picture through the returned Uri;
        // receiveResult then delivers RESULT_OK with that Uri as the data.
        File picked = File.createTempFile("picked", ".png");
        Files.write(picked.toPath(), PICTURE);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    }

    @Test
    public void userCentreShowsTheProfileAndOpensItsScreens() {
        UserCenterActivity activity = start(UserCenterActivity.class);
        // The nickname arrives with an async profile request, so the test waits for it before
        // reading the other labels; a fresh user shows the login phone and the not-set sex string.
        TestSupport.waitFor(() -> text(activity, R.id.tv_user_center_nickname).equals("Bean0001"));
        assertEquals(PHONE, text(activity, R.id.tv_user_center_phone));
        assertEquals(str(R.string.mine_not_set), text(activity, R.id.tv_user_center_sex));

        // getNextStartedActivity takes the started intents in order, so each row click is checked
        // right after it is made.
        click(activity, R.id.ll_user_center_nickname);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AmendNicknameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Bean0001", next.getStringExtra("nickname"));

        click(activity, R.id.ll_user_center_amend_pwd);
        assertEquals(AmendPwdActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        click(activity, R.id.ll_user_center_receive_address);
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetReceiveActivity.class.getName(), next.getComponent().getClassName());
        // For a user without a receive address the extras are expected as empty strings, not
        // absent.
        assertEquals("", next.getStringExtra("receiverName"));
        assertEquals("", next.getStringExtra("receiveAddrDetail"));
    }

    @Test
    public void userCentreChangesSexAndPhoto() throws Exception {
        UserCenterActivity activity = start(UserCenterActivity.class);
        TestSupport.waitFor(() -> text(activity, R.id.tv_user_center_nickname).equals("Bean0001"));

        click(activity, R.id.ll_user_center_sex);
        AlertDialog sex = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 picks the second choice in the sex list, which the wait below expects to show
        // as female; event 10 must then be among the posted events.
        sex.getListView().performItemClick(null, 1, 1);
        TestSupport.waitFor(() -> text(activity, R.id.tv_user_center_sex).equals(str(R.string.mine_female)));
        assertTrue(events.contains(10));

        click(activity, R.id.ll_user_center_head);
        pickPicture(activity);
        // The server's photo URL stays empty until the upload is done, so the wait polls the
        // backend profile rather than the screen.
        TestSupport.waitFor(() -> !profile().getPhotoUrl().isEmpty());
        assertArrayEquals(PICTURE, server.uploaded(profile().getPhotoUrl()));
        assertEquals(str(R.string.amend_success), toast());
    }

    @Test
    public void newNicknameIsSavedAndTheUserCentreRefreshes() {
        UserCenterActivity centre = start(UserCenterActivity.class);
        TestSupport.waitFor(() -> text(centre, R.id.tv_user_center_nickname).equals("Bean0001"));

        // Launched with the nickname extra the centre would pass; the centre stays alive so the
        // test can see it pick up the new name without a restart.
        AmendNicknameActivity activity = launch(AmendNicknameActivity.class,
                new Intent(centre, AmendNicknameActivity.class).putExtra("nickname", "Bean0001")).get();
        assertEquals("Bean0001", text(activity, R.id.et_amend_nickname));
        type(activity, R.id.et_amend_nickname, "豆豆");
        click(activity, R.id.btn_amend_nickname_confirm);
        waitToast(str(R.string.nickname_amend_success));
        // Success must close the screen and post event 9 before the centre's label is checked.
        assertTrue(activity.isFinishing());
        assertTrue(events.contains(9));
        TestSupport.waitFor(() -> text(centre, R.id.tv_user_center_nickname).equals("豆豆"));
    }

    @Test
    public void emptyNicknameIsRefusedAndAnUnchangedOneJustCloses() {
        AmendNicknameActivity activity = launch(AmendNicknameActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AmendNicknameActivity.class).putExtra("nickname", "Bean0001")).get();
        // An empty nickname gets a toast and the screen stays open; retyping the unchanged
        // nickname then closes it without posting event 9.
        type(activity, R.id.et_amend_nickname, "");
        click(activity, R.id.btn_amend_nickname_confirm);
        assertEquals(str(R.string.pls_input_nickname), toast());
        assertFalse(activity.isFinishing());

        type(activity, R.id.et_amend_nickname, "Bean0001");
        click(activity, R.id.btn_amend_nickname_confirm);
        assertTrue(activity.isFinishing());
        assertFalse(events.contains(9));
    }

    @Test
    public void passwordIsChanged() {
        AmendPwdActivity activity = start(AmendPwdActivity.class);
        type(activity, R.id.et_amend_pwd_original_pwd, "abc123");
        type(activity, R.id.et_amend_pwd_new_pwd, "xyz789");
        type(activity, R.id.et_amend_pwd_confirm_pwd, "xyz789");
        click(activity, R.id.btn_amend_pwd_confirm);
        waitToast(str(R.string.amend_success));
        assertTrue(activity.isFinishing());

        // A one-element array lets the anonymous callback hand its result to the test; it stays
        // null until a callback runs, and failure stores the server's message so a failed login
        // shows why.
        final String[] answer = new String[1];
        new HttpProxy().login(PHONE, "xyz789", new ResponsJsonObjectData<UserBean>() {
            @Override
            public void success(UserBean data) {
                answer[0] = "logged in";
            }

            @Override
            public void failure(int code, String msg) {
                answer[0] = msg;
            }
        });
        // Logging in with the new password proves the change reached the server, not only that the
        // screen showed a toast.
        TestSupport.waitFor(() -> answer[0] != null);
        assertEquals("logged in", answer[0]);
    }

    @Test
    public void eachPasswordCheckShowsItsToast() {
        AmendPwdActivity activity = start(AmendPwdActivity.class);
        // Rows are original, new, confirm and expected toast, ordered so each row passes every
        // earlier check and fails the next one; e.g. the second row's original "abc" gets the
        // right-original-password toast before the new password is looked at.
        String[][] cases = {
                {"", "", "", str(R.string.pls_fill_in_original_pwd)},
                {"abc", "", "", str(R.string.pls_fill_in_right_original_pwd)},
                {"abc123", "", "", str(R.string.pls_input_new_pwd)},
                {"abc123", "123456", "", str(R.string.pls_input_pwd_format)},
                {"abc123", "xyz789", "", str(R.string.pls_input_confirm_pwd)},
                {"abc123", "xyz789", "xyz788", str(R.string.new_pwd_unequal_to_confirm_pwd)},
        };
        // All three fields are retyped each round so no value carries over from the previous row.
        for (String[] c : cases) {
            type(activity, R.id.et_amend_pwd_original_pwd, c[0]);
            type(activity, R.id.et_amend_pwd_new_pwd, c[1]);
            type(activity, R.id.et_amend_pwd_confirm_pwd, c[2]);
            click(activity, R.id.btn_amend_pwd_confirm);
            assertEquals(c[3], toast());
        }
        // A wrong original password passes the checks and is refused by the backend.
        type(activity, R.id.et_amend_pwd_original_pwd, "abd123");
        // The new-password field still holds "xyz789" from the last row, so only the original and
        // confirm fields are retyped here.
        type(activity, R.id.et_amend_pwd_confirm_pwd, "xyz789");
        click(activity, R.id.btn_amend_pwd_confirm);
        // This toast text is the server's reply, and the screen must stay open after it.
        waitToast("The old password is wrong");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void feedbackIsSentWithItsPicture() throws Exception {
        OpinionFeedbackActivity activity = start(OpinionFeedbackActivity.class);
        type(activity, R.id.et_opinion_feedback_phone, "13912345678");
        type(activity, R.id.et_opinion_feedback_title, "Wheel");
        type(activity, R.id.et_opinion_feedback_content, "The wheel stops too soon");
        // Clicking the add view starts the picker request that pickPicture answers; the picked
        // file becomes the list's single item.
        click(activity, R.id.iv_opinion_feedback_add_pic);
        pickPicture(activity);
        RecyclerView pics = activity.findViewById(R.id.rv_opinion_feedback_pic);
        assertEquals(1, pics.getAdapter().getItemCount());
        // The list must be laid out to create its row views; the thumbnail only holds a Glide
        // drawable once Glide has loaded the file, hence the wait.
        ImageView thumbnail = TestSupport.layOut(pics, 1000, 200).getChildAt(0).findViewById(R.id.iv_feedback_pic);
        TestSupport.waitFor(() -> thumbnail.getDrawable() instanceof GlideDrawable);

        click(activity, R.id.btn_opinion_feedback_submit);
        waitToast(str(R.string.mine_feedback_success));
        assertTrue(activity.isFinishing());
        // lastFeedback gives the sent body as a JSON string; the checks look for the exact quoted
        // key-value pairs.
        String sent = server.lastFeedback();
        assertTrue(sent, sent.contains("\"feedbackContext\":\"The wheel stops too soon\""));
        assertTrue(sent, sent.contains("\"userPhone\":\"13912345678\""));
        // The greedy pattern spans the whole body and keeps only the feedbackPhotoUrl value; if
        // the key is absent the string comes back unchanged and the upload lookup fails, and since
        // dot does not match line breaks the body must be on one line.
        String url = sent.replaceAll(".*\"feedbackPhotoUrl\":\"([^\"]+)\".*", "$1");
        assertArrayEquals(PICTURE, server.uploaded(url));
    }

    @Test
    public void feedbackNeedsAPhoneTitleAndText() {
        OpinionFeedbackActivity activity = start(OpinionFeedbackActivity.class);
        // Same rule as the password table: each row passes the earlier checks; "123" is a
        // non-empty phone that fails the format check.
        String[][] cases = {
                {"", "t", "c", str(R.string.pls_input_mobile_phone)},
                {"123", "t", "c", str(R.string.phone_format_error)},
                {"13912345678", "", "c", str(R.string.mine_pls_input_feedback_title)},
                {"13912345678", "t", "", str(R.string.mine_pls_input_feedback_content)},
        };
        for (String[] c : cases) {
            type(activity, R.id.et_opinion_feedback_phone, c[0]);
            type(activity, R.id.et_opinion_feedback_title, c[1]);
            type(activity, R.id.et_opinion_feedback_content, c[2]);
            click(activity, R.id.btn_opinion_feedback_submit);
            assertEquals(c[3], toast());
        }
        // No row got past the checks, so the server has no feedback recorded.
        assertEquals(null, server.lastFeedback());
    }
}
