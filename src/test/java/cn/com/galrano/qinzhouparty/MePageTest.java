/*
 * Covers the Me tab and the screens reached from it: the profile and head image, the password
 * change, the message list and its detail, the version row and the about screen. Most tests log in
 * through the base class and build MainBottomNavActivity or the target activity with Robolectric.
 * They wait for backend replies by polling shown dialogs, toasts, adapters or logcat tags. page
 * finds pager fragments by the tag FragmentPagerAdapter gives them, and shownPage waits until that
 * fragment has a view. The class runs with native graphics, so bitmap sizes and pixels are real.
 */
package cn.com.galrano.qinzhouparty;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.galrano.qinzhouparty.activity.AboutActivity;
import cn.com.galrano.qinzhouparty.activity.EditPasswordActivity;
import cn.com.galrano.qinzhouparty.activity.FragmentActivityMsg;
import cn.com.galrano.qinzhouparty.activity.MainBottomNavActivity;
import cn.com.galrano.qinzhouparty.activity.MemberDuesHistoryActivity;
import cn.com.galrano.qinzhouparty.activity.MyMsgDetailActivity;
import cn.com.galrano.qinzhouparty.common.util.XUtil;
import cn.com.galrano.qinzhouparty.fragment.MeFragment;
import cn.com.galrano.qinzhouparty.interfaces.MyCallBack;
import cn.com.galrano.qinzhouparty.json.StoreParam;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.BackendStub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Me tab: profile and head image, password, messages, the rows and about. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MePageTest extends AppTestBase {

    /**
     * Uses the tag format android:switcher:<pager id>:<position> that FragmentPagerAdapter gives
     * its pages. Returns null until that page is created.
     */
    private static Fragment page(FragmentActivity a, int i) {
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_fragment_viewpage + ":" + i);
    }

    private static Fragment shownPage(FragmentActivity a, int i) {
        // A fragment can exist before its view is created, so the wait requires both before the
        // page is used.
        waitUntil(() -> page(a, i) != null && page(a, i).getView() != null);
        return page(a, i);
    }

    private static MeFragment openMe() {
        // Marked mounted so the head image save and downloads can use external storage paths.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        login("13800000002", "123456");
        MainBottomNavActivity a = Robolectric.buildActivity(MainBottomNavActivity.class).setup().get();
        ((ViewPager) a.findViewById(R.id.vp_fragment_viewpage)).setCurrentItem(4);
        // Selecting item 4 makes the pager create the Me page, and shownPage then waits until its
        // view exists.
        return (MeFragment) shownPage(a, 4);
    }

    /** Waits for a shown alert (not a progress dialog), dismisses it and returns its message. */
    private static String dialogMessage() {
        // A one-element array lets the lambda hand out the dialog it found. When several match,
        // the last one in the shown list wins.
        AlertDialog[] d = new AlertDialog[1];
        waitUntil(() -> {
            // ProgressDialog extends AlertDialog, so it is excluded here to get the reply's
            // message rather than the waiting spinner.
            for (Dialog x : ShadowDialog.getShownDialogs())
                if (x.isShowing() && x instanceof AlertDialog && !(x instanceof ProgressDialog)) d[0] = (AlertDialog) x;
            return d[0] != null;
        });
        // Dismissing it matters because only showing dialogs match. The next call then cannot
        // return this same dialog again.
        d[0].dismiss();
        return String.valueOf(shadowOf(d[0]).getMessage());
    }

    private static Intent nextStarted() {
        // Reads the application-wide queue, so it returns the next started intent whether an
        // activity or a fragment started it.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsUserAndHeadImageFallsBackThenCropIsSavedShownRoundAndUploaded() throws Exception {
        // The file is deleted first, so its existence later proves this run saved the crop.
        File saved = new File(Environment.getExternalStorageDirectory(), "cn.com.galrano.qinzhouparty/2.png");
        saved.delete();
        MeFragment me = openMe();
        View v = me.getView();
        assertEquals("张三", text(v, R.id.user_name));
        assertEquals("钦州市第一党支部", text(v, R.id.PartyOrgName));
        // The version label is the app_version_tv string filled with the installed version.
        assertEquals(me.getString(R.string.app_version_tv, "1.0"), text(v, R.id.app_version_tv));
        // FaceImgPath answers 404 before any upload: the default image is shown, round
        ImageView img = (ImageView) v.findViewById(R.id.user_img);
        // The head image is set only after the image request returns, hence the wait for a
        // drawable.
        waitUntil(() -> img.getDrawable() != null);
        Bitmap def = BitmapFactory.decodeResource(me.getResources(), R.mipmap.default_user_img);
        // Rounding crops to a square of the shorter side. The shown width therefore equals
        // min(width, height) of the default image.
        assertEquals(Math.min(def.getWidth(), def.getHeight()), ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());

        // a gallery choice goes to the cropper
        while (nextStarted() != null) ;
        // 0xa0 is the request code passed for the gallery pick. The started-intent queue was
        // drained just before, so the next intent must be the crop request.
        me.onActivityResult(0xa0, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        assertEquals("com.android.camera.action.CROP", nextStarted().getAction());

        // the crop result: saved, shown as the centred circle, uploaded, then served at FaceImgPath
        Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        // The 60 by 40 blue image should come out 40 wide once rounded. It should be transparent
        // at the corner (0,0) and blue at the centre (20,20).
        photo.eraseColor(Color.BLUE);
        me.onActivityResult(0xa2, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertTrue(saved.exists());
        Bitmap round = ((BitmapDrawable) img.getDrawable()).getBitmap();
        assertEquals(40, round.getWidth());
        assertEquals(0, Color.alpha(round.getPixel(0, 0)));
        assertEquals(Color.BLUE, round.getPixel(20, 20));
        // The success toast comes only after the upload reply, so it is waited for.
        waitUntil(() -> ShadowToast.showedToast(me.getString(R.string.success_head_photo_set)));

        File got = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        File[] done = new File[1];
        // Downloading from the stored face image path checks that the server now serves the
        // uploaded image. Its width of 60 shows the full crop was sent, not the 40-wide circle.
        XUtil.DownLoadFile(StoreParam.getUserEntity().getFaceImgPath(), got.getPath(), new MyCallBack<File>() {
            @Override
            public void onSuccess(File result) {
                done[0] = result;
            }
        });
        waitUntil(() -> done[0] != null);
        assertEquals(60, BitmapFactory.decodeFile(got.getPath()).getWidth());

        // a crop that can't be saved (a file stands where the folder is) is told, not shown or uploaded
        File folder = saved.getParentFile();
        saved.delete();
        folder.delete();
        try {
            assertTrue(folder.createNewFile());
            photo.eraseColor(Color.RED);
            me.onActivityResult(0xa2, Activity.RESULT_OK, new Intent().putExtra("data", photo));
            assertEquals(me.getString(R.string.fail_head_photo_save), ShadowToast.getTextOfLatestToast());
            // The centre pixel is still blue from the earlier crop, so the failed red crop was not
            // displayed.
            assertEquals(Color.BLUE, ((BitmapDrawable) img.getDrawable()).getBitmap().getPixel(20, 20));
        } finally {
            // The blocking file is removed in finally, so later tests can create the folder again.
            folder.delete();
        }
    }

    /**
     * Fills all three fields before tapping submit, so empty strings from a test reach the
     * screen's own checks.
     */
    private static void submit(Activity a, String oldPw, String newPw, String repeat) {
        ((EditText) a.findViewById(R.id.old_passwd)).setText(oldPw);
        ((EditText) a.findViewById(R.id.new_passwd)).setText(newPw);
        ((EditText) a.findViewById(R.id.repeat_new_passwd)).setText(repeat);
        tap(a.findViewById(R.id.edit_submit));
    }

    @Test
    public void passwordChangeRefusesEmptyMismatchAndWrongOldThenSucceeds() {
        login("13800000002", "123456");
        EditPasswordActivity a = Robolectric.buildActivity(EditPasswordActivity.class).setup().get();
        submit(a, "123456", "", "");
        // An empty new password and a repeat that does not match get two different toasts.
        assertEquals(a.getString(R.string.old_new_passwd_null), ShadowToast.getTextOfLatestToast());
        submit(a, "123456", "654321", "654320");
        assertEquals(a.getString(R.string.new_passwd_wrong), ShadowToast.getTextOfLatestToast());

        submit(a, "000000", "654321", "654321");
        // A wrong old password gets a backend message in an alert. The typed old password stays in
        // its field.
        String refusal = dialogMessage();
        assertFalse(refusal.isEmpty());
        assertEquals("000000", text(a.getWindow().getDecorView(), R.id.old_passwd));

        submit(a, "123456", "654321", "654321");
        // An accepted change shows a different message and clears all three fields. Logging in
        // with the new password then returns the same user.
        String ok = dialogMessage();
        assertFalse(ok.isEmpty());
        assertNotEquals(refusal, ok);
        for (int id : new int[]{R.id.old_passwd, R.id.new_passwd, R.id.repeat_new_passwd})
            assertEquals("", text(a.getWindow().getDecorView(), id));
        assertEquals("张三", login("13800000002", "654321").getName());

        // a reply that comes after the screen is left shows no dialog on it
        int shown = ShadowDialog.getShownDialogs().size();
        // The submit and the finish run while holding the BackendStub class monitor. Any backend
        // work that takes the same monitor cannot answer until the screen is finishing.
        synchronized (BackendStub.class) {
            submit(a, "654321", "123456", "123456");
            a.finish();
        }
        // The old password field being cleared marks that the success reply was handled after
        // finish was called.
        waitUntil(() -> text(a.getWindow().getDecorView(), R.id.old_passwd).isEmpty());
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());   // the progress dialog only
    }

    private static int position(ListView list, int msgId) {
        // Returns the row whose hidden message id text equals msgId, or -1 while the adapter is
        // missing or lacks that id. getView with a null convert view builds a fresh row each call.
        ListAdapter ad = list.getAdapter();
        for (int i = 0; ad != null && i < ad.getCount(); i++)
            if (text(ad.getView(i, null, list), R.id.list_item_msg_id).equals(String.valueOf(msgId))) return i;
        return -1;
    }

    private static int newSign(ListView list, int msgId) {
        int p = position(list, msgId);
        // Gives -1 for an absent row, so a missing row never passes as VISIBLE or GONE.
        return p < 0 ? -1 : list.getAdapter().getView(p, null, list).findViewById(R.id.new_msg_sign).getVisibility();
    }

    @Test
    public void messagesMarkUnreadOpenDetailWhichUnmarksAndSecondTabListsPayments() {
        login("13800000002", "123456");
        // replies that come after the screen is left reach no detached page
        synchronized (BackendStub.class) {
            Robolectric.buildActivity(FragmentActivityMsg.class).setup().pause().stop().destroy();
        }
        // Waiting for both tags shows the late replies were handled and logged before the live
        // screen is built.
        waitUntil(() -> !ShadowLog.getLogsForTag("GetMsgList").isEmpty()
                && !ShadowLog.getLogsForTag("my-message-err").isEmpty());

        ActivityController<FragmentActivityMsg> c = Robolectric.buildActivity(FragmentActivityMsg.class).setup();
        FragmentActivityMsg a = c.get();
        ListView list = (ListView) shownPage(a, 0).getView().findViewById(R.id.list);
        // Messages 1 and 2 may arrive in one reply. The wait needs both before the unread marks
        // are compared: 1 carries the mark and 2 does not.
        waitUntil(() -> position(list, 1) >= 0 && position(list, 2) >= 0);
        assertEquals(View.VISIBLE, newSign(list, 1));
        assertEquals(View.GONE, newSign(list, 2));

        int p = position(list, 1);
        // performItemClick goes through the list's item click listener, passing p as both the
        // position and the id.
        list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
        Intent it = nextStarted();
        assertEquals(MyMsgDetailActivity.class.getName(), it.getComponent().getClassName());
        assertEquals(1, it.getIntExtra("MsgID", 0));
        assertEquals("李出纳", it.getStringExtra("SendName"));
        assertEquals("请按时缴纳党费", it.getStringExtra("Content"));
        // The list is paused before the detail opens and resumed after it closes. The unread mark
        // is then checked to clear only after the resume.
        c.pause();
        MyMsgDetailActivity d = Robolectric.buildActivity(MyMsgDetailActivity.class, it).setup().get();
        View dv = d.getWindow().getDecorView();
        assertEquals("消息详情", text(dv, R.id.head_title));
        assertEquals("请按时缴纳党费", text(dv, R.id.msg_detail_content));
        assertEquals(it.getStringExtra("CreateTime"), text(dv, R.id.msg_detail_create_time));
        // The SetMsgReadStatus log shows the read-status request went out before the test goes
        // back.
        waitUntil(() -> !ShadowLog.getLogsForTag("SetMsgReadStatus").isEmpty());
        tap(d.findViewById(R.id.bar_back_btn));
        assertTrue(d.isFinishing());
        c.resume();
        waitUntil(() -> newSign(list, 1) == View.GONE);

        // Page 1 lists payment rows whose adapter items are maps, read through the message_content
        // key.
        ListView zan = (ListView) shownPage(a, 1).getView().findViewById(R.id.list);
        waitUntil(() -> zan.getAdapter() != null);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < zan.getAdapter().getCount(); i++)
            rows.add(String.valueOf(((Map<?, ?>) zan.getAdapter().getItem(i)).get("message_content")));
        // The rows are passed as the assertion message, so a failure prints every row.
        assertTrue(rows.toString(), rows.stream().anyMatch(s -> s.contains("2026年1月")));
        assertTrue(rows.toString(), rows.stream().anyMatch(s -> s.contains("2026年2月")));
        // Tapping the second top tab selects pager item 1.
        a.findViewById(R.id.three_top_tab_linear_02).performClick();
        assertEquals(1, ((ViewPager) a.findViewById(R.id.vp_fragment_viewpage)).getCurrentItem());
    }

    @Test
    public void versionRowDownloadsTheUpdateOnceStorageIsGranted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        login("13800000002", "123456");
        MainBottomNavActivity[] a = new MainBottomNavActivity[1];
        // The screen is built offline and the test waits for the checkUpdates-err log. No start-up
        // update dialog exists, so the update dialog found later comes from the version row.
        offline(() -> {   // the main screen's own check fails
            a[0] = Robolectric.buildActivity(MainBottomNavActivity.class).setup().get();
            waitUntil(() -> !ShadowLog.getLogsForTag("checkUpdates-err").isEmpty());
        });
        ((ViewPager) a[0].findViewById(R.id.vp_fragment_viewpage)).setCurrentItem(4);
        // The Me page is looked up by its pager tag after selecting item 4, and the version row is
        // tapped.
        tap(shownPage(a[0], 4).getView().findViewById(R.id.new_release_ll));
        AlertDialog[] update = new AlertDialog[1];
        waitUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs())
                if ("更新提示".equals(String.valueOf(shadowOf(d).getTitle()))) update[0] = (AlertDialog) d;
            return update[0] != null;
        });
        update[0].getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Without storage permission, the dialog's download button first asks for it. The request
        // is captured so it can be answered.
        waitUntil(() -> shadowOf(a[0]).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(a[0]).getLastRequestedPermission();
        shadowOf(a[0].getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        while (nextStarted() != null) ;
        // The grant is set in the shadow and then delivered by hand with the captured request code
        // and permissions. This lets the download continue to the installer intent.
        a[0].onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitUntil(() -> shadowOf(a[0]).peekNextStartedActivity() != null);
        assertEquals("application/vnd.android.package-archive", nextStarted().getType());
    }

    @Test
    public void meRowsOpenTheirScreensVersionRowChecksAndAboutShowsVersion() {
        MeFragment me = openMe();
        View v = me.getView();
        // Online, the main screen's start-up check shows the release-note dialog before any row is
        // tapped. Dismissing it lets the version row's own dialog be found next.
        assertEquals("修复若干问题", dialogMessage()); // the start-up check of the main screen
        tap(v.findViewById(R.id.new_release_ll));
        assertEquals("修复若干问题", dialogMessage());
        while (nextStarted() != null) ;
        // rows and screens are parallel arrays. The last intent, for the about screen, is kept and
        // used to build it.
        int[] rows = {R.id.edit_passwd_ll, R.id.due_history_ll, R.id.my_msg_ll, R.id.about_us_ll};
        Class<?>[] screens = {EditPasswordActivity.class, MemberDuesHistoryActivity.class,
                FragmentActivityMsg.class, AboutActivity.class};
        Intent it = null;
        for (int i = 0; i < rows.length; i++) {
            tap(v.findViewById(rows[i]));
            it = nextStarted();
            assertEquals(screens[i].getName(), it.getComponent().getClassName());
        }
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, it).setup().get();
        View av = about.getWindow().getDecorView();
        assertEquals("关于我们", text(av, R.id.head_title));
        // The about screen shows the installed version.
        assertEquals("版本 1.0", text(av, R.id.about_version_tv));
        tap(about.findViewById(R.id.bar_back_btn));
        assertTrue(about.isFinishing());
    }
}
