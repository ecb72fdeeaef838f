package com.evnenia.superbean.mine;

import android.support.v7.widget.RecyclerView;

import com.evnenia.superbean.Bean.UserInfoBean;
import com.evnenia.superbean.ScreenTestBase;
import com.evnenia.superbean.TestSupport;
import com.evnenia.superbean.http.HttpProxy;

import org.junit.Before;

/** A logged-in user, for the mine screens' tests. */
public abstract class MineBase extends ScreenTestBase {

    static final String PHONE = "13800000001";

    String token;

    @Before
    public void logInUser() {
        // Every test here starts logged in. The token is kept so that logout tests can ask the
        // backend whether it was revoked.
        token = TestSupport.logIn(server, PHONE);
    }

    /** The text of view id in the list's row, after laying the list out as on a phone screen. */
    static String row(RecyclerView rv, int row, int id) {
        // The list is given a phone-sized area because a RecyclerView with no size lays out no
        // rows, and getChildAt would find nothing.
        return text(layOut(rv, 1080, 1920).getChildAt(row), id);
    }

    /** The profile as the backend now holds it. */
    UserInfoBean.DataBean profile() {
        return reply(UserInfoBean.class, answer -> new HttpProxy().getUserInfo(answer)).getData();
    }
}
