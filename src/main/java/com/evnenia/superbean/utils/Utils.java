package com.evnenia.superbean.utils;

import android.widget.Toast;

import com.evnenia.superbean.Bean.UserBean;
import com.evnenia.superbean.application.MainApplication;

import java.util.regex.Pattern;

public class Utils {

    /**
     * 6 to 16 characters, only letters and digits, with at least one of each.
     */
    private static final Pattern PASSWORD = Pattern.compile("^(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d]{6,16}$");

    /**
     * Short toast on the application context.
     */
    public static void showToast(String msg) {
        // Must run on a thread with a Looper, normally the main thread. The application context
        // lets the toast outlive an activity.
        Toast.makeText(MainApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Password rule: 6 to 16 letters and digits, with at least one of each.
     */
    public static boolean isPassWord(String pwd) {
        return pwd != null && PASSWORD.matcher(pwd).matches();
    }

    /**
     * Stores the logged-in user: token, is_login, userid, user_code and telephone.
     */
    public static void savaUserInfo(UserBean bean) {
        // Nothing is written for a null bean or null data, so any earlier login values stay.
        if (bean == null || bean.getData() == null) {
            return;
        }
        UserBean.DataBean data = bean.getData();
        // Each setter applies its own edit, so the five values are stored as separate writes, not
        // as one.
        PreferenceHelper.setStringParam("token", data.getToken());
        PreferenceHelper.setBooleanParam("is_login", true);
        PreferenceHelper.setIntParam("userid", data.getUserId());
        PreferenceHelper.setStringParam("user_code", data.getUserCode());
        PreferenceHelper.setStringParam("telephone", data.getTelephone());
    }
}
