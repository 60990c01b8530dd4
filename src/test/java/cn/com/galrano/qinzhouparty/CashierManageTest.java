/*
 * Robolectric tests for the cashier's monthly dues screen, its member info screen and the manage
 * fragment's header button. Each test logs in through AppTestBase.login before building an
 * activity. openFebruary then sets the month field, and settle waits for the progress dialog that
 * each request opens to close, so calls must follow that order. Rows are read by asking the list
 * adapter for fresh views. Actions go through row buttons, the click and long-click listeners or
 * real touch events. Results are checked in tabs, dialogs, toasts, started intents and the
 * member's message list.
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
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.galrano.qinzhouparty.activity.CashierPaidMemberManageActivity;
import cn.com.galrano.qinzhouparty.activity.MemberInfoActivity;
import cn.com.galrano.qinzhouparty.bean.MsgListBean;
import cn.com.galrano.qinzhouparty.bean.Params;
import cn.com.galrano.qinzhouparty.common.util.StringUtils;
import cn.com.galrano.qinzhouparty.common.util.XUtil;
import cn.com.galrano.qinzhouparty.entity.MsgEntity;
import cn.com.galrano.qinzhouparty.fragment.ManageFragment;
import cn.com.galrano.qinzhouparty.interfaces.MyCallBack;
import cn.com.galrano.qinzhouparty.json.StoreParam;

/** The cashier's dues management (issue 7): the month's split, remind, confirm, delete; member info. */
public class CashierManageTest extends AppTestBase {

    /**
     * The manage screen under test; it is set by openFebruary, which must run before any helper
     * that reads the list.
     */
    private CashierPaidMemberManageActivity a;

    /** Logs in as the cashier and opens the manage screen on 2026-2, as the month picker would set it. */
    private void openFebruary() {
        // The login stores the cashier's user in StoreParam before the screen is built.
        login("13800000001", "123456");
        a = Robolectric.buildActivity(CashierPaidMemberManageActivity.class).setup().get();
        // Lets the screen's first load finish before the month is changed.
        settle();
        ((TextView) a.findViewById(R.id.year_month_value)).setText("2026-2");
        // The month text is changed the way the picker would change it, and settle then waits for
        // the resulting request's dialog to close.
        settle();
    }

    /** Every request opens a progress dialog; waits until the latest one is closed. */
    private static void settle() {
        // Returns at once if the latest dialog is already closed, so the request must have shown
        // its dialog before this is called.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private ListView list() {
        return (ListView) a.findViewById(R.id.list);
    }

    private View row(int i) {
        // Asks the adapter for a new row view instead of reading the laid-out child, so it works
        // before layout and carries any listeners the adapter sets.
        return list().getAdapter().getView(i, null, list());
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Selects a tab and returns the names it lists. */
    private List<String> tab(int radio) {
        a.findViewById(radio).performClick();
        List<String> names = new ArrayList<>();
        // The visibility check ends the loop at once when the tab hides the list, giving an empty
        // result.
        for (int i = 0; list().getVisibility() == View.VISIBLE && i < list().getAdapter().getCount(); i++) {
            names.add(text(row(i), R.id.Name));
        }
        return names;
    }

    private String emptyText() {
        TextView tips = (TextView) a.findViewById(R.id.no_listview_data_tips);
        // Fails unless the empty-tab tips view is showing.
        assertEquals(View.VISIBLE, tips.getVisibility());
        return tips.getText().toString();
    }

    private void longPressAndConfirm(int i) {
        // Calls the long-click listener directly with position and id both i, skipping touch
        // handling, then accepts the dialog it opened and waits for the request.
        list().getOnItemLongClickListener().onItemLongClick(list(), row(i), i, i);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Holds row i by touch past the long-press timeout, then lifts the finger. */
    private void longPressByTouch(int i) {
        // Idling first lets the list lay out, so getChildAt(i) is the on-screen row and its bounds
        // are real.
        shadowOf(Looper.getMainLooper()).idle();
        View child = list().getChildAt(i);
        // Touches the centre of the row in the list's coordinates.
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The list posts its long-press check only after the tap timeout, so the hold covers both
        // timeouts plus a 100 ms margin.
        long held = ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100;
        shadowOf(Looper.getMainLooper()).idleFor(held, TimeUnit.MILLISECONDS);
        // Uses the same downTime as the DOWN event, so the pair forms one gesture.
        list().dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Reads a member's messages through the app's own GetMsgList request. */
    private static List<String> messagesOf(int memberId) {
        // The same GetMsgList request the app sends, first page of ten rows, so only those ten
        // messages are searched.
        Params params = new Params();
        params.method = "GetMsgList";
        params.params = StringUtils.createDataRequestJsonObject("PartyMemberID", String.valueOf(memberId),
                "PageIndex", "1", "PageRows", "10");
        final List<String> contents = new ArrayList<>();
        final boolean[] done = {false};
        XUtil.Post(params, new MyCallBack<MsgListBean>() {
            @Override
            public void onSuccess(MsgListBean result) {
                for (MsgEntity m : result.getMsgEntityList()) {
                    contents.add(m.getContent());
                }
            }

            // onFinished runs after success and after failure, so a failed request ends the wait
            // with an empty list instead of timing out.
            @Override
            public void onFinished() {
                done[0] = true;
            }
        });
        waitUntil(() -> done[0]);
        return contents;
    }

    /**
     * Walks one month through the whole cycle; each step builds on the state the previous one left
     * in the backend.
     */
    @Test
    public void cashierSplitsMonthByPaySignRemindsConfirmsAndDeletes() {
        openFebruary();
        // sign 1 -> not confirmed, no record -> not paid, sign 2 -> paid (none in 2026-2)
        assertEquals(Arrays.asList("张三"), tab(R.id.radio_not_confirm));
        // The unpaid tab is checked by inclusion, since other members may also be listed there.
        List<String> notPaid = tab(R.id.radio_not_paid);
        assertTrue(notPaid.containsAll(Arrays.asList("王五", "赵六")));
        assertFalse(notPaid.contains("张三"));
        assertTrue(tab(R.id.radio_success).isEmpty());
        // An empty tab shows its own tips text instead of the list.
        assertEquals(a.getString(R.string.no_success), emptyText());

        // remind 王五: the reminder is in his messages
        int wang = tab(R.id.radio_not_paid).indexOf("王五");
        // On the unpaid tab the row button sends a reminder, and the expected message is
        // remind_content filled with the year and month as strings.
        row(wang).findViewById(R.id.btn).performClick();
        settle();
        // Reads the messages of member ID 3, the member the reminder went to.
        assertTrue(messagesOf(3).contains(a.getString(R.string.remind_content, "2026", "2")));

        // refresh reloads the chosen month, not the current one
        tap(a.findViewById(R.id.head_bar_right_tv));
        settle();
        // After the header refresh, the unconfirmed tab still lists the same single member, so the
        // chosen month was kept.
        assertEquals(Arrays.asList("张三"), tab(R.id.radio_not_confirm));

        // a reload that can't reach the backend closes the spinner and tells why
        int toasts = ShadowToast.shownToastCount();
        // With the proxy on a closed port the reload fails; settle passing shows the dialog also
        // closes on error, and exactly one toast is added.
        offline(() -> {
            tap(a.findViewById(R.id.head_bar_right_tv));
            settle();
        });
        assertEquals(toasts + 1, ShadowToast.shownToastCount());

        // confirm 张三 after asking: he moves to paid, with both times shown
        row(0).findViewById(R.id.btn).performClick();
        // Confirming asks first, and the positive button sends the confirmation.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(tab(R.id.radio_not_confirm).isEmpty());
        assertEquals(a.getString(R.string.no_not_confirm), emptyText());
        assertEquals(Arrays.asList("张三"), tab(R.id.radio_success));
        // The paid row shows a confirmation time after its label.
        assertTrue(text(row(0), R.id.ConfirmTime).startsWith("确认时间："));

        // a long press on the paid row deletes the record: 张三 is back under not paid
        longPressAndConfirm(0);
        // The long press on the paid tab deleted the payment record, so the member leaves the paid
        // tab and shows up as unpaid again.
        assertTrue(tab(R.id.radio_success).isEmpty());
        assertTrue(tab(R.id.radio_not_paid).contains("张三"));

        // on the not-paid tab a long press offers nothing
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        list().getOnItemLongClickListener().onItemLongClick(list(), row(0), 0, 0);
        // assertSame on the latest alert proves that no new dialog was created.
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void memberRowOpensInfoWhosePhoneRowCallsOncePermitted() {
        openFebruary();
        tab(R.id.radio_not_confirm);
        // a long press only asks about deleting; a tap opens the member's info
        longPressByTouch(0);
        // The long press leaves the delete question showing and starts no activity, so it was not
        // also taken as a click.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        assertEquals(a.getString(R.string.del_order), shadowOf(ask).getMessage());
        assertNull(shadowOf(a).getNextStartedActivity());
        // The negative button cancels, so the record stays; the item click then opens
        // MemberInfoActivity with an intent reused below.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        list().performItemClick(row(0), 0, 0);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(MemberInfoActivity.class.getName(), open.getComponent().getClassName());

        // The info screen built from that intent shows the member's name, phone and organisation.
        Activity info = Robolectric.buildActivity(MemberInfoActivity.class, open).setup().get();
        View page = info.getWindow().getDecorView();
        assertEquals("张三", text(page, R.id.member_info_name));
        assertEquals("13800000002", text(page, R.id.member_info_phone));
        assertEquals("钦州市第一党支部", text(page, R.id.member_info_party_name));

        String callPhone = android.Manifest.permission.CALL_PHONE;
        // Without the permission, the phone row only requests CALL_PHONE, and any activity it
        // starts is not a call.
        tap(info.findViewById(R.id.member_info_phone_ll));
        assertEquals(Arrays.asList(callPhone),
                Arrays.asList(shadowOf(info).getLastRequestedPermission().requestedPermissions));
        Intent none = shadowOf(info).getNextStartedActivity();
        assertTrue(none == null || !Intent.ACTION_CALL.equals(none.getAction()));

        // Once the permission is granted, the same tap starts ACTION_CALL with a tel: URI of the
        // member's number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(callPhone);
        tap(info.findViewById(R.id.member_info_phone_ll));
        Intent call = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:13800000002"), call.getData());

        // with no stored user the screen still shows the member
        StoreParam.userEntity = null;
        // Rebuilding with the same intent after clearing the stored user checks that the member
        // shown does not depend on the stored user.
        Activity again = Robolectric.buildActivity(MemberInfoActivity.class, open).setup().get();
        assertEquals("张三", text(again.getWindow().getDecorView(), R.id.member_info_name));
    }

    @Test
    public void cashierHeaderButtonOpensManageScreen() {
        // Logged in as the cashier, the fragment's header is expected to change to the dues-manage
        // label.
        login("13800000001", "123456");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ManageFragment fragment = new ManageFragment();
        // commitNow attaches the fragment synchronously, so its view exists on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final TextView header = (TextView) fragment.getView().findViewById(R.id.head_bar_right_tv);
        final String manage = host.getString(R.string.dues_manage);
        // The label is not there right after attaching, so the looper is idled until it appears.
        waitUntil(() -> manage.equals(header.getText().toString()));
        // tap waits past xUtils' click debounce; the header then starts the manage screen.
        tap(header);
        assertEquals(CashierPaidMemberManageActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
