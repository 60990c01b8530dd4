/*
 * Tests the dues tab of the main screen with its month picker, and the dues history screen with
 * its year picker. openDuesTab logs in, opens page 3 and waits for the manage panel. It keeps the
 * controller and activity in fields that the small finder helpers read. Payment taps lead to
 * backend replies, dialogs, started intents and notifications, which the tests wait for and
 * inspect through shadows. A Before step resets ManageFragment's static confirm-panel flag before
 * each test.
 */
package cn.com.galrano.qinzhouparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendStub;
import cn.com.galrano.qinzhouparty.activity.MainBottomNavActivity;
import cn.com.galrano.qinzhouparty.activity.MemberDuesHistoryActivity;
import cn.com.galrano.qinzhouparty.fragment.ManageFragment;
import cn.com.galrano.qinzhouparty.widget.WheelView;

/** Paying dues on the dues tab, the month and year pickers, and the dues history (issue 6). */
public class MemberDuesTest extends AppTestBase {

    /**
     * Kept so a test can drive the main screen's lifecycle: pause and resume to bring up the
     * confirm panel, or destroy it in the middle of a request.
     */
    private ActivityController<MainBottomNavActivity> controller;
    private MainBottomNavActivity main;

    @Before
    public void clearConfirmPanelFlag() {
        // The flag is static, so a value left by one test would otherwise still be set when the
        // next test's screen resumes.
        ManageFragment.isShowConfirmPaymentRl = false;
    }

    /** Logs in, opens the main screen on the dues tab (page 3) and waits for the cashier. */
    private void openDuesTab(String mobile) {
        login(mobile, "123456");
        controller = Robolectric.buildActivity(MainBottomNavActivity.class).setup();
        main = controller.get();
        ((ViewPager) main.findViewById(R.id.vp_fragment_viewpage)).setCurrentItem(3);
        // The manage panel's visibility is the wait condition for the cashier data described
        // above.
        waitUntil(() -> shown(R.id.manage_fragment_rl));
    }

    private boolean shown(int id) {
        View v = main.findViewById(id);
        // A null view covers ids not in the current layout, so absent and hidden count alike.
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    /** Labels of the pay buttons shown, in layout order. */
    private String payWays() {
        StringBuilder sb = new StringBuilder();
        // The ids are in layout order. For each shown button, the label is read from its first
        // child and the labels are joined by single spaces. Two shown buttons give "A B", and none
        // gives an empty string.
        for (int id : new int[]{R.id.alipay_to_pay, R.id.weixin_to_pay, R.id.yizhifu_to_pay, R.id.cash_to_pay, R.id.cashier_to_pay}) {
            if (shown(id)) {
                sb.append(' ').append(((TextView) ((ViewGroup) main.findViewById(id)).getChildAt(0)).getText());
            }
        }
        return sb.toString().trim();
    }

    private static View find(Object parent, int id) {
        // Accepts an activity or a view, so the same helpers read the main screen, the history
        // screen, popup content and list rows.
        return parent instanceof Activity ? ((Activity) parent).<View>findViewById(id) : ((View) parent).<View>findViewById(id);
    }

    private static String text(Object parent, int id) {
        return ((TextView) find(parent, id)).getText().toString();
    }

    private static void tap(Object parent, int id) {
        tap(find(parent, id));
    }

    private static AlertDialog dialogSaying(String part) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Returns a showing alert whose message contains part, or null when there is none. The
            // null lets tests assert that a dialog did not appear.
            if (d.isShowing() && d instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains(part)) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    private Intent nextStarted() {
        Intent[] started = new Intent[1];
        // Polls the started-activity queue and keeps the first intent found in a one-element
        // array.
        waitUntil(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        return started[0];
    }

    private String clipboard() {
        // String.valueOf turns null clipboard text into the string "null", so a missing copy fails
        // the equality instead of throwing.
        return String.valueOf(((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getText());
    }

    /** "year_month_dues pay_msg" of each history row, sorted. */
    private static List<String> rows(Activity h) {
        ListView list = h.findViewById(R.id.history_list);
        List<String> rows = new ArrayList<>();
        // An absent adapter gives an empty list. The rows are sorted so assertions do not depend
        // on the order the server sends.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.year_month_dues) + " " + text(row, R.id.pay_msg));
        }
        Collections.sort(rows);
        return rows;
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Drags a wheel by whole rows (negative: upwards, to later items) and lets it settle. */
    private static void drag(WheelView wheel, int rows) {
        // The distance is the row count times one item's height. A negative count moves the finger
        // up.
        int dy = rows * wheel.getChildAt(0).getLayoutParams().height;
        long t = SystemClock.uptimeMillis();
        // The finger goes down, makes two moves to the same point 450 ms apart, and then lifts.
        // The pause before lifting leaves little fling speed, so the wheel settles on the dragged
        // row.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 200 + dy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 10, 200 + dy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 10, 200 + dy, 0));
        // A second of looper time lets the settling scroll finish before the title is read.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    @Test
    public void memberPaysCashForAnOpenMonthButNotForAPaidOne() {
        openDuesTab("13800000002");
        assertEquals("李出纳", text(main, R.id.cashierName));
        assertEquals("13800000001", text(main, R.id.cashierMobileNum));
        // The labels follow the id array's order, so this also checks that the other buttons are
        // hidden.
        assertEquals("支付宝缴费 现金缴费", payWays());
        int[] copies = {R.id.aliPayAccountCopy, R.id.weixinAccountCopy, R.id.yizhifuAccountCopy};
        String[] accounts = {"alipay@example.com", "wx_cashier", "13800000001"};
        // Each copy button puts the account at the same index onto the clipboard.
        for (int i = 0; i < copies.length; i++) {
            tap(main, copies[i]);
            assertEquals(accounts[i], clipboard());
        }

        ((TextView) main.findViewById(R.id.year_month_value)).setText("2026-3");
        // A cash payment first asks for confirmation. Its positive button leads to the history
        // screen for the paid month and to a notification.
        tap(main, R.id.cash_to_pay);
        waitUntil(() -> dialogSaying("现金") != null);
        dialogSaying("现金").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent history = nextStarted();
        assertEquals(MemberDuesHistoryActivity.class.getName(), history.getComponent().getClassName());
        assertTrue(history.getBooleanExtra("alipay_success_turn", false));
        assertEquals("2026年3月党费", history.getStringExtra("year_month"));
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 1 carries the success text in its android.text extra.
        assertTrue(shadowOf(nm).getNotification(1).extras.getCharSequence("android.text").toString().contains("2026年3月党费已经支付成功"));

        // the history opens on the paid year with the thank-you overlay, and lists the new record
        MemberDuesHistoryActivity h = Robolectric.buildActivity(MemberDuesHistoryActivity.class, history).setup().get();
        // With the true extra from the pay flow, the history opens with the overlay, and the
        // overlay text names the paid month.
        assertEquals(View.VISIBLE, h.findViewById(R.id.good_rl).getVisibility());
        assertTrue(text(h, R.id.pay_success_info).contains("2026年3月党费"));
        // The new record shows as awaiting confirmation once the list reply arrives.
        waitUntil(() -> rows(h).contains("2026年3月党费 待确认"));
        h.findViewById(R.id.zan_close).performClick();
        assertEquals(View.GONE, h.findViewById(R.id.good_rl).getVisibility());

        // 2026-1 is paid already: the stand-in refuses the trade number, nothing is asked or opened
        ((TextView) main.findViewById(R.id.year_month_value)).setText("2026-1");
        // Toasts are reset so the wait that follows can only see the refusal toast.
        ShadowToast.reset();
        tap(main, R.id.cash_to_pay);
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("您2026年1月的党费已缴纳，请勿重复缴费", ShadowToast.getTextOfLatestToast());
        assertNull(dialogSaying("现金"));
        // For a month already paid, no confirmation dialog is shown and no history screen opens.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void payAppIsOpenedWithTheAccountCopiedAndTheMemberIsAskedOnReturn() {
        openDuesTab("13800000002");
        ((TextView) main.findViewById(R.id.year_month_value)).setText("2026-3");
        // Without the pay app installed, the member is told in an alert and nothing starts.
        tap(main, R.id.alipay_to_pay);
        waitUntil(() -> dialogSaying("您还未安装此应用") != null);
        dialogSaying("您还未安装此应用").getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Once the package is known to the package manager, the tap launches it and copies the
        // account.
        shadowOf(main.getPackageManager()).addPackage("com.eg.android.AlipayGphone");
        tap(main, R.id.alipay_to_pay);
        assertEquals("com.eg.android.AlipayGphone", nextStarted().getComponent().getPackageName());
        assertEquals("alipay@example.com", clipboard());

        // A pause and resume, as on coming back from the pay app, brings up the confirm panel. The
        // panel's tips name the app.
        controller.pause().resume();
        assertTrue(shown(R.id.confirm_payment_rl));
        assertTrue(text(main, R.id.tips_txt).contains("支付宝"));
        // Reporting the payment as failed hides the panel, shows a toast and opens no history.
        tap(main, R.id.confirm_payment_fail_btn);
        assertFalse(shown(R.id.confirm_payment_rl));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("未支付"));
        assertNull(shadowOf(main).getNextStartedActivity());

        // a reply that comes after the screen is left reaches no detached page
        int logged = ShadowLog.getLogsForTag("GetTraceNo").size();
        // The tap and the destroy run while holding the BackendStub class monitor. Backend work
        // that takes the same monitor can only answer after the screen is destroyed.
        synchronized (BackendStub.class) {
            tap(main, R.id.alipay_to_pay);
            controller.pause().stop().destroy();
        }
        // A new GetTraceNo log shows the late reply was handled. Still no activity is started from
        // the destroyed screen.
        waitUntil(() -> ShadowLog.getLogsForTag("GetTraceNo").size() > logged);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void payWaysFollowPaymentMethodStrAndTheCashierOnlyRecords() {
        // Different logins get different pay buttons. The cashier account gets only the manual
        // record button.
        openDuesTab("13800000003");
        assertEquals("微信缴费 翼支付缴费", payWays());
        openDuesTab("13800000001");
        assertEquals("手工记账", payWays());
    }

    @Test
    public void monthPickerWritesBothTextsOnConfirmAndNothingOnCancel() {
        openDuesTab("13800000002");
        ((TextView) main.findViewById(R.id.year_month_value)).setText("2026-2");
        // The popup title starts on the month currently written in year_month_value.
        tap(main, R.id.choose_month_ll);
        PopupWindow pop = latestPopup();
        View v = pop.getContentView();
        assertEquals("2026年02月", text(v, R.id.pick_title));
        // Dragging up one row moves to the next month, and the title follows the wheel before
        // anything is confirmed.
        drag((WheelView) v.findViewById(R.id.month_wheel), -1);
        assertEquals("2026年03月", text(v, R.id.pick_title));
        assertTrue(v.findViewById(R.id.pick_confirm).isEnabled());
        // Confirm closes the popup and writes both texts: the short year-month value and the
        // display text.
        v.findViewById(R.id.pick_confirm).performClick();
        assertFalse(pop.isShowing());
        assertEquals("2026-3", text(main, R.id.year_month_value));
        assertEquals("2026年03月", text(main, R.id.choose_month));

        tap(main, R.id.choose_month_ll);
        pop = latestPopup();
        // Two rows up reaches two months later, but cancel leaves both texts at the last confirmed
        // month.
        drag((WheelView) pop.getContentView().findViewById(R.id.month_wheel), -2);
        assertEquals("2026年05月", text(pop.getContentView(), R.id.pick_title));
        pop.getContentView().findViewById(R.id.pick_cancel).performClick();
        assertFalse(pop.isShowing());
        assertEquals("2026-3", text(main, R.id.year_month_value));
        assertEquals("2026年03月", text(main, R.id.choose_month));
    }

    /** Picks a year with ChooseYear and confirms or cancels. */
    private static void chooseYear(Activity h, int year, boolean confirm) {
        tap(h, R.id.head_bar_right_tv);
        View v = latestPopup().getContentView();
        WheelView wheel = v.findViewById(R.id.year_wheel);
        // Moves the wheel by the target year minus the year in the title, so a title one year
        // after the target moves back one item. This relies on the wheel holding one year per item
        // in ascending order.
        wheel.setCurrentItem(wheel.getCurrentItem() + year - Integer.parseInt(text(v, R.id.pick_title).replace("年", "")));
        v.findViewById(confirm ? R.id.pick_confirm : R.id.pick_cancel).performClick();
    }

    @Test
    public void historyListsTheChosenYearWithStatusAndToastsAnEmptyYear() {
        login("13800000002", "123456");
        MemberDuesHistoryActivity h = Robolectric.buildActivity(MemberDuesHistoryActivity.class).setup().get();
        // The first load shows a loading dialog, and its dismissal marks the first list reply.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        ShadowToast.reset();
        // A year with no records leaves the list empty and shows a toast.
        chooseYear(h, 2025, true);
        waitUntil(() -> "2025年缴费记录".equals(text(h, R.id.head_title)));
        assertTrue(rows(h).isEmpty());
        assertTrue(ShadowToast.showedToast("暂无数据"));

        chooseYear(h, 2026, true);
        waitUntil(() -> "2026年缴费记录".equals(text(h, R.id.head_title)));
        assertEquals(Arrays.asList("2026年1月党费 缴费成功", "2026年2月党费 待确认"), rows(h));

        // closing without a confirmed choice loads nothing
        Dialog lastLoad = ShadowDialog.getLatestDialog();
        // Cancelling creates no new loading dialog, so the same latest dialog shows nothing was
        // requested.
        chooseYear(h, 2025, false);
        assertSame(lastLoad, ShadowDialog.getLatestDialog());
        assertEquals("2026年缴费记录", text(h, R.id.head_title));

        // opened on last year's payment, the picker starts on that year and a cancel keeps it
        String last = String.valueOf(LocalDate.now().getYear() - 1);
        // Simulates returning from a payment made in the previous year by the device clock. The
        // history should open on that year's list.
        Intent paid = new Intent(h, MemberDuesHistoryActivity.class).putExtra("alipay_success_turn", true)
                .putExtra("year", last).putExtra("year_month", last + "年12月党费").putExtra("due_amount", "30.00");
        MemberDuesHistoryActivity old = Robolectric.buildActivity(MemberDuesHistoryActivity.class, paid).setup().get();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(last + "年缴费记录", text(old, R.id.head_title));
        List<String> shown = rows(old);
        lastLoad = ShadowDialog.getLatestDialog();
        tap(old, R.id.head_bar_right_tv);
        View v = latestPopup().getContentView();
        // The year picker starts on the year the screen shows, not on the current year.
        assertEquals(last + "年", text(v, R.id.pick_title));
        v.findViewById(R.id.pick_cancel).performClick();
        // Cancelling there loads nothing and leaves the title and rows unchanged.
        assertSame(lastLoad, ShadowDialog.getLatestDialog());
        assertEquals(last + "年缴费记录", text(old, R.id.head_title));
        assertEquals(shown, rows(old));
    }
}
