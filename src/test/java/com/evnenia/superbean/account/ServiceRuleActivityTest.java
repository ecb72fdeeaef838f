/*
 * Checks the agreement text ServiceRuleActivity shows, once reached from the registration screen's
 * terms link and once under a Taiwan Chinese locale. Activities are driven with Robolectric
 * controllers directly instead of through ScreenTestBase, and each is torn down at the end of its
 * test.
 */
package com.evnenia.superbean.account;

import com.evnenia.superbean.R;
import com.evnenia.superbean.activity.RegisterNewActivity;
import com.evnenia.superbean.activity.ServiceRuleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static com.evnenia.superbean.TestSupport.*;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ServiceRuleActivityTest {

    /** Opened from the registration screen's terms link, the agreement text from rule.doc shows. */
    @Test
    public void showsTheTextOfRuleDoc() {
        ActivityController<RegisterNewActivity> register = Robolectric.buildActivity(RegisterNewActivity.class).setup();
        click(register.get(), R.id.tv_register_service_clause);
        ActivityController<ServiceRuleActivity> rule = Robolectric.buildActivity(ServiceRuleActivity.class,
                next(ServiceRuleActivity.class)).setup();

        // Both assertions pass the shown text as the message, so a failure prints all of it.
        String shown = text(rule.get(), R.id.tv_service_rule);
        // The text begins with a newline before its title.
        assertTrue(shown, shown.startsWith("\n超级豆用户服务协议"));
        assertTrue(shown, shown.contains("一、账号注册与使用"));
        rule.pause().stop().destroy();
        register.pause().stop().destroy();
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void taiwanGetsTheTraditionalText() {
        ActivityController<ServiceRuleActivity> rule = Robolectric.buildActivity(ServiceRuleActivity.class).setup();
        String shown = text(rule.get(), R.id.tv_service_rule);
        assertTrue(shown, shown.startsWith("\n超級豆用戶服務協議"));
        rule.pause().stop().destroy();
    }
}
