package cn.com.galrano.qinzhouparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import org.junit.Test;
import org.xutils.common.util.MD5;

import cn.com.galrano.qinzhouparty.bean.ConfirmPaySignBean;
import cn.com.galrano.qinzhouparty.bean.DelOrderBean;
import cn.com.galrano.qinzhouparty.bean.MemberDuesHistoryBean;
import cn.com.galrano.qinzhouparty.bean.MsgListBean;
import cn.com.galrano.qinzhouparty.bean.Params;
import cn.com.galrano.qinzhouparty.bean.PayBean;
import cn.com.galrano.qinzhouparty.bean.TracePaySignBean;
import cn.com.galrano.qinzhouparty.bean.TradeListByCashierBean;
import cn.com.galrano.qinzhouparty.bean.UserBean;
import cn.com.galrano.qinzhouparty.common.util.StringUtils;
import cn.com.galrano.qinzhouparty.common.util.XUtil;
import cn.com.galrano.qinzhouparty.entity.MemberDuesHistoryEntity;
import cn.com.galrano.qinzhouparty.entity.MsgEntity;
import cn.com.galrano.qinzhouparty.entity.UserEntity;
import cn.com.galrano.qinzhouparty.interfaces.MyCallBack;

/** The app's request path (Params, XUtil, JsonResponseParser) against the stand-in, and its rules. */
public class BackendCallTest extends AppTestBase {

    /** Keeps the reply; create it as {@code new Reply<SomeBean>() {}} so xUtils sees the bean type. */
    static class Reply<T> extends MyCallBack<T> {
        Object got;

        @Override
        public void onSuccess(T result) {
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
        if (reply.got instanceof Throwable) throw new AssertionError(method + " failed", (Throwable) reply.got);
        return (T) reply.got;
    }

    @Test
    public void loginPostedThroughParamsComesBackAsUserBeanAndARefusalCarriesItsMsg() {
        UserBean ok = post(new Reply<UserBean>() {}, "PartyMemberLogin",
                "MobileNum", "13800000002", "Password", MD5.md5("123456"), "UserChannelId", "");
        assertTrue(ok.getSuccess());
        assertEquals("2.0", ok.getJsonrpc());
        UserEntity u = ok.getUserEntity();
        assertEquals(2, u.getPartyMemberID());
        assertEquals("张三", u.getName());
        assertEquals(1, u.getPartyOrgID());
        assertEquals("钦州市第一党支部", u.getPartyOrgName());
        assertEquals(new BigDecimal("30.00"), u.getPartyMembershipDues());
        assertEquals("13", u.getPaymentMethodStr());
        assertEquals("http://203.0.113.10:8211/FaceImg/2.png", u.getFaceImgPath());

        UserBean refused = post(new Reply<UserBean>() {}, "PartyMemberLogin",
                "MobileNum", "13800000002", "Password", MD5.md5("654321"), "UserChannelId", "");
        assertFalse(refused.getSuccess());
        assertNull(refused.getUserEntity());
        assertEquals("手机号或密码错误", refused.getMsg());
    }

    @Test
    public void aRecordedMonthGetsNoTradeNumberAndAPaymentKeepsTheIssuedNumberAndTheDues() {
        PayBean twice = post(new Reply<PayBean>() {}, "GetTraceNo", "PartyMemberID", "2", "PayYear", "2026", "PayMonth", "2");
        assertFalse(twice.getSuccess());
        assertEquals("您2026年2月的党费已缴纳，请勿重复缴费", twice.getMsg());

        LocalDate today = LocalDate.now();
        String y = String.valueOf(today.getYear()), m = String.valueOf(today.getMonthValue());
        assertFalse(login("13800000004", "123456").getPaySign());
        String tradeNo = post(new Reply<PayBean>() {}, "GetTraceNo", "PartyMemberID", "4", "PayYear", y, "PayMonth", m)
                .getPayEntity().getTradeNo();
        assertTrue(post(new Reply<TracePaySignBean>() {}, "SetTracePaySign",
                "PartyMemberID", "4", "PayYear", y, "PayMonth", m, "PaymentMethodID", "1").getSuccess());

        MemberDuesHistoryEntity h = post(new Reply<MemberDuesHistoryBean>() {}, "GetTradeList",
                "PartyMemberID", "4", "PayYear", y).getMemberDuesHistoryEntityList().get(0);
        assertEquals(tradeNo, h.getTradeNo());
        assertEquals(1, h.getManualPaySign());
        assertEquals(new BigDecimal("20.00"), h.getTotalFee());
        assertNotNull(h.getPayDatetime());
        assertTrue(login("13800000004", "123456").getPaySign());
        assertFalse(post(new Reply<TracePaySignBean>() {}, "SetTracePaySign",
                "PartyMemberID", "4", "PayYear", y, "PayMonth", m, "PaymentMethodID", "1").getSuccess());
    }

    @Test
    public void onlyTheCashierListsAMonthAndConfirmedOrMissingRecordsAreRefused() {
        TradeListByCashierBean notCashier = post(new Reply<TradeListByCashierBean>() {}, "GetTradeListByCashier",
                "PartyMemberID", "2", "PayYear", "2026", "PayMonth", "1");
        assertFalse(notCashier.getSuccess());
        assertEquals("您不是本支部的收款人", notCashier.getMsg());

        ConfirmPaySignBean again = post(new Reply<ConfirmPaySignBean>() {}, "ConfirmPaySign",
                "PartyMemberID", "2", "PayYear", "2026", "PayMonth", "1");
        assertFalse(again.getSuccess());
        assertEquals("该笔党费已确认收款", again.getMsg());

        DelOrderBean none = post(new Reply<DelOrderBean>() {}, "DeletePayRecord",
                "PartyMemberID", "4", "PayYear", "2026", "PayMonth", "1");
        assertFalse(none.getSuccess());
        assertEquals("未找到该月的缴费记录", none.getMsg());
    }

    @Test
    public void messagesArePagedNewestFirst() {
        int[] ids = new int[3];
        for (int page = 1; page <= 3; page++) {
            List<MsgEntity> list = post(new Reply<MsgListBean>() {}, "GetMsgList",
                    "PartyMemberID", "2", "PageIndex", String.valueOf(page), "PageRows", "1").getMsgEntityList();
            ids[page - 1] = list.isEmpty() ? 0 : list.get(0).getMsgID();
        }
        assertEquals("[2, 1, 0]", java.util.Arrays.toString(ids));
    }
}
