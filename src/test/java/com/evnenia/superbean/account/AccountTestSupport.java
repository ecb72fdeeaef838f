package com.evnenia.superbean.account;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.evnenia.superbean.eventbus.MsgEvent;
import com.evnenia.superbean.utils.PreferenceHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Small helpers shared by the account screen tests. */
public final class AccountTestSupport {

    private AccountTestSupport() {
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String string(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /** Clicks and checks that the toast the user sees is the given string resource. */
    static void clickSees(Activity activity, int id, int toastRes) {
        click(activity, id);
        assertEquals(string(toastRes), ShadowToast.getTextOfLatestToast());
    }

    /** The screen the activity started last, checked against the expected class. */
    static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The login is stored as the other screens read it. */
    static void assertLoggedIn(String phone) {
        assertTrue(PreferenceHelper.getBooleanParam("is_login"));
        assertEquals(phone, PreferenceHelper.getStringParam("telephone"));
        assertTrue(!PreferenceHelper.getStringParam("token").isEmpty());
        assertTrue(!PreferenceHelper.getStringParam("user_code").isEmpty());
    }

    /** Records the MsgEvent types posted on the default EventBus. */
    public static class Events {
        final List<Integer> types = new ArrayList<>();

        Events() {
            EventBus.getDefault().register(this);
        }

        @Subscribe
        public void onMsgEvent(MsgEvent event) {
            types.add(event.getType());
        }

        void stop() {
            EventBus.getDefault().unregister(this);
        }
    }
}
