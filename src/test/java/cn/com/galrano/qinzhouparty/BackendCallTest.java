/*
 * Sends the app's login request through Params and XUtil.Post to the backend reached through
 * AppTestBase, and checks the parsed UserBean for a correct and a wrong password. post builds the
 * request from alternating keys and values, then idles the main looper until the Reply callback
 * records a result. It turns an error into an AssertionError and otherwise returns the bean.
 */
package cn.com.galrano.qinzhouparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Test;
import org.xutils.common.util.MD5;

import cn.com.galrano.qinzhouparty.bean.Params;
import cn.com.galrano.qinzhouparty.bean.UserBean;
import cn.com.galrano.qinzhouparty.common.util.StringUtils;
import cn.com.galrano.qinzhouparty.common.util.XUtil;
import cn.com.galrano.qinzhouparty.entity.UserEntity;
import cn.com.galrano.qinzhouparty.interfaces.MyCallBack;

/** The app's request path (Params, XUtil, JsonResponseParser) against the stand-in. */
public class BackendCallTest extends AppTestBase {

    /** Keeps the reply; create it as {@code new Reply<SomeBean>() {}} so xUtils sees the bean type. */
    static class Reply<T> extends MyCallBack<T> {
        /**
         * The parsed bean on success or the Throwable on error; it stays null until a callback
         * runs, and post waits for that.
         */
        Object got;

        @Override
        public void onSuccess(T result) {
            // super is called as MyCallBack asks, though its methods do nothing.
            super.onSuccess(result);
            got = result;
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            super.onError(ex, isOnCallback);
            got = ex;
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T post(Reply<T> reply, String method, String... keyThenValue) {
        Params params = new Params();
        params.method = method;
        params.params = StringUtils.createDataRequestJsonObject(keyThenValue);
        XUtil.Post(params, reply);
        waitUntil(() -> reply.got != null);
        // Only a request or parsing error fails here, because a refused login still arrives
        // through onSuccess.
        if (reply.got instanceof Throwable) throw new AssertionError(method + " failed", (Throwable) reply.got);
        return (T) reply.got;
    }

    @Test
    public void loginPostedThroughParamsComesBackAsUserBeanAndARefusalCarriesItsMsg() {
        UserBean ok = post(new Reply<UserBean>() {}, "PartyMemberLogin",
                "MobileNum", "13800000002", "Password", MD5.md5("123456"), "UserChannelId", "");
        assertTrue(ok.getSuccess());
        // Checks the JSON-RPC version field carried in the parsed reply.
        assertEquals("2.0", ok.getJsonrpc());
        UserEntity u = ok.getUserEntity();
        assertEquals(2, u.getPartyMemberID());
        assertEquals("张三", u.getName());
        assertEquals(1, u.getPartyOrgID());
        assertEquals("钦州市第一党支部", u.getPartyOrgName());
        assertEquals(new BigDecimal("30.00"), u.getPartyMembershipDues());
        assertEquals("13", u.getPaymentMethodStr());
        assertEquals("http://203.0.113.10:8211/FaceImg/2.png", u.getFaceImgPath());

        // Same request with another password: the backend answers normally, so the refusal is a
        // bean with success false, no user and an error message.
        UserBean refused = post(new Reply<UserBean>() {}, "PartyMemberLogin",
                "MobileNum", "13800000002", "Password", MD5.md5("654321"), "UserChannelId", "");
        assertFalse(refused.getSuccess());
        assertNull(refused.getUserEntity());
        assertEquals("手机号或密码错误", refused.getMsg());
    }
}
