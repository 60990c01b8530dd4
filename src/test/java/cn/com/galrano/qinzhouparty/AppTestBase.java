package cn.com.galrano.qinzhouparty;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.view.View;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.xutils.common.util.MD5;

import backend.BackendStub;
import cn.com.galrano.qinzhouparty.bean.Params;
import cn.com.galrano.qinzhouparty.bean.UserBean;
import cn.com.galrano.qinzhouparty.common.util.StringUtils;
import cn.com.galrano.qinzhouparty.common.util.XUtil;
import cn.com.galrano.qinzhouparty.entity.UserEntity;
import cn.com.galrano.qinzhouparty.interfaces.MyCallBack;
import cn.com.galrano.qinzhouparty.json.StoreParam;

/**
 * Base of the app's tests: the backend stand-in answers through the JVM proxy settings, app state is
 * fresh. All tests share one graphics mode (NATIVE), so they share one sandbox and one stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {

    @Before
    public void resetAppState() throws Exception {
        // This runs before every test; reset drops backend changes made by earlier tests.
        BackendStub.start(Integer.getInteger("http.proxyPort"));
        BackendStub.reset();
        // Static app state lives on across tests in the shared sandbox, so each field is cleared
        // here.
        StoreParam.appLoginEntity = null;
        StoreParam.errorEntity = null;
        StoreParam.userEntity = null;
        StoreParam.payEntity = null;
        StoreParam.msgEntityList = null;
        StoreParam.cashierEntity = null;
        StoreParam.gvPageMsgGet = false;
        StoreParam.msgRead = false;
        StoreParam.channelId = "";
        // commit, not apply, so the clear is done before the test body runs.
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE)
                .edit().clear().commit();
    }

    /** Idles the main looper until c holds; fails after about 10 s. */
    protected static void waitUntil(BooleanSupplier c) {
        long end = System.currentTimeMillis() + 10000;
        while (!c.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not reached within 10 s");
            }
            // Replies are delivered on the main looper, so it is idled each turn; the sleep gives
            // the request thread time.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs r with the backend out of reach: the proxy port points at a closed port. */
    protected static void offline(Runnable r) {
        String port = System.getProperty("http.proxyPort");
        // Requests fail quickly on the refused port; the finally block restores the real port even
        // if r throws.
        System.setProperty("http.proxyPort", "1");
        try {
            r.run();
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    /** Clicks v; xUtils' @Event drops a click within 300 ms (real time) of the last one. */
    protected static void tap(View v) {
        try {
            // This is a real sleep because the click throttle reads the clock, not looper time.
            Thread.sleep(350);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        v.performClick();
    }

    /** Logs in as LoginActivity does (PartyMemberLogin, MD5 password) and stores the user. */
    protected static UserEntity login(String mobile, String password) {
        Params params = new Params();
        params.method = "PartyMemberLogin";
        params.params = StringUtils.createDataRequestJsonObject(
                "MobileNum", mobile,
                "Password", MD5.md5(password),
                "UserChannelId", StoreParam.channelId);
        // An array so the anonymous callback can store either the bean or the error.
        final Object[] reply = new Object[1];
        XUtil.Post(params, new MyCallBack<UserBean>() {
            @Override
            public void onSuccess(UserBean result) {
                reply[0] = result;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                reply[0] = ex;
            }
        });
        waitUntil(() -> reply[0] != null);
        if (reply[0] instanceof Throwable) {
            throw new AssertionError("login request failed", (Throwable) reply[0]);
        }
        UserBean bean = (UserBean) reply[0];
        // A refusal arrives as success=false with a msg, not through onError.
        assertTrue("login refused: " + bean.getMsg(), bean.getSuccess());
        // The user is stored as it would be after a real login, so screens opened afterwards see a
        // logged-in user.
        StoreParam.setUserEntity(bean.getUserEntity());
        return bean.getUserEntity();
    }
}
