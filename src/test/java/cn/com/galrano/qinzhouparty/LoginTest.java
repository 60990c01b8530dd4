/*
 * Drives the login screen under Robolectric. Each test builds a fresh LoginActivity, fills the
 * user name, password and remember box, and taps submit through fill, then checks where the screen
 * goes and what it stored. The remember tests open a second LoginActivity after the first
 * finishes, so they rely on the first login having written or cleared the userInfo preferences
 * before the second screen reads them. The last test calls the double-click guard directly, which
 * is why the validation test sleeps between its taps.
 */
package cn.com.galrano.qinzhouparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.com.galrano.qinzhouparty.activity.LoginActivity;
import cn.com.galrano.qinzhouparty.activity.MainBottomNavActivity;
import cn.com.galrano.qinzhouparty.common.util.CommonUtils;
import cn.com.galrano.qinzhouparty.json.StoreParam;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    /**
     * setup() runs create, start and resume, so the returned screen has already filled in any
     * remembered fields before a test reads them.
     */
    private static LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static String field(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    /**
     * All three inputs are set before the tap, so the submit handler sees the whole form at once.
     * The remember box is set explicitly even when false, so a box left checked from stored values
     * is cleared.
     */
    private static void fill(Activity a, String user, String password, boolean remember) {
        ((EditText) a.findViewById(R.id.userName)).setText(user);
        ((EditText) a.findViewById(R.id.passWord)).setText(password);
        ((CheckBox) a.findViewById(R.id.rememberUserName)).setChecked(remember);
        tap(a.findViewById(R.id.login_activity_submit));
    }

    @Test
    public void memberLogsInAndRememberedFieldsComeBack() {
        LoginActivity login = open();
        fill(login, "13800000002", "123456", true);
        // The login reply comes back asynchronously, so the test waits for the screen to finish
        // before it reads the started intent and the stored user.
        waitUntil(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainBottomNavActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("张三", StoreParam.getUserEntity().getName());

        // This second screen is built only after the first one finished, so its fields can only
        // come from what the first login stored.
        LoginActivity again = open();
        assertEquals("13800000002", field(again, R.id.userName));
        assertEquals("123456", field(again, R.id.passWord));
        assertTrue(((CheckBox) again.findViewById(R.id.rememberUserName)).isChecked());
    }

    @Test
    public void withoutRememberTheNextLoginScreenIsEmpty() {
        LoginActivity login = open();
        fill(login, "13800000002", "123456", false);
        waitUntil(login::isFinishing);
        // With remember off, the password key is absent from the userInfo preferences, not merely
        // blank.
        assertFalse(login.getSharedPreferences("userInfo", Context.MODE_PRIVATE).contains("passWord"));

        LoginActivity again = open();
        assertEquals("", field(again, R.id.userName));
        assertEquals("", field(again, R.id.passWord));
        assertFalse(((CheckBox) again.findViewById(R.id.rememberUserName)).isChecked());
    }

    @Test
    public void emptyFieldsShakeAndWrongPasswordShowsTheBackendMessage() throws Exception {
        LoginActivity login = open();
        fill(login, "", "", false);
        assertEquals("用户名不能为空！", ShadowToast.getTextOfLatestToast());
        assertNotNull(login.findViewById(R.id.userName).getAnimation());

        Thread.sleep(850);   // past the double-click guard (wall clock)
        fill(login, "13800000002", "", false);
        assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
        assertNotNull(login.findViewById(R.id.passWord).getAnimation());

        Thread.sleep(850);
        fill(login, "13800000002", "654321", false);
        // The wrong-password reply arrives later. Waiting for the toast text to move off the
        // previous empty-password message avoids asserting on that stale toast.
        waitUntil(() -> !"密码不能为空！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        // A refused login leaves no stored user and keeps the login screen open.
        assertNull(StoreParam.getUserEntity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void secondClickWithinTheIntervalIsAFastDoubleClick() throws Exception {
        // The first call's result is ignored because it only records the click time. The immediate
        // second call falls inside the guard interval. After 850 ms the call returns false, which
        // shows the interval is shorter than that.
        CommonUtils.isFastDoubleClick();
        assertTrue(CommonUtils.isFastDoubleClick());
        Thread.sleep(850);
        assertFalse(CommonUtils.isFastDoubleClick());
    }
}
