/*
 * Exercises the main bottom-navigation screen: tab highlighting as the pager moves, the back-twice
 * exit, the start-up update check with its download, and the links inside the three web pages.
 * Where a user is needed, tests log in through the base class, build MainBottomNavActivity with
 * Robolectric, and read results back through shadows, toasts and started intents.
 * startMainRecordingCodes swaps the activity's handler before setup. Every message the update
 * check sends is then recorded in codes and passed on to the original handler.
 */
package cn.com.galrano.qinzhouparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.TextView;

import backend.BackendStub;
import cn.com.galrano.qinzhouparty.activity.ArticalReadingActivity;
import cn.com.galrano.qinzhouparty.activity.EditNewsActivity;
import cn.com.galrano.qinzhouparty.activity.InteractActivityUpload;
import cn.com.galrano.qinzhouparty.activity.MainBottomNavActivity;
import cn.com.galrano.qinzhouparty.activity.StudyVideoListActivity;
import cn.com.galrano.qinzhouparty.common.util.OneKeyExit;
import cn.com.galrano.qinzhouparty.fragment.InteractFragment;
import cn.com.galrano.qinzhouparty.fragment.NewsFragment;
import cn.com.galrano.qinzhouparty.fragment.StudyFragment;
import cn.com.galrano.qinzhouparty.json.StoreParam;

import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTestBase {

    /**
     * Listed so that the index returned by highlighted lines up with pager positions, as the test
     * checks for items 0 and 1.
     */
    private static final int[] TAB_TEXTS = {R.id.image_news_tv, R.id.image_study_tv,
            R.id.image_interact_tv, R.id.image_manage_tv, R.id.image_me_tv};
    /**
     * Holds the Message.what values seen by the wrapped update handler, in arrival order. It is
     * cleared at each start, so a second start in one test records only its own codes.
     */
    private final List<Integer> codes = new ArrayList<>();

    /** Index of the one tab shown in the theme colour (fails if there are more). */
    private static int highlighted(Activity a) {
        // -1 means no tab has the highlight colour. A second match fails the assertion rather than
        // silently returning the later index.
        int found = -1;
        for (int i = 0; i < TAB_TEXTS.length; i++) {
            if (((TextView) a.findViewById(TAB_TEXTS[i])).getCurrentTextColor() == 0xFFD32F2F) {
                assertEquals("one highlighted tab", -1, found);
                found = i;
            }
        }
        return found;
    }

    @Test
    public void tabsFollowTapsAndSwipesAndBackTwiceExits() {
        login("13800000002", "123456");
        MainBottomNavActivity main = Robolectric.buildActivity(MainBottomNavActivity.class).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_fragment_viewpage);
        assertEquals(0, highlighted(main));
        // The tap moves the pager to item 1. Then setCurrentItem(0), with no tap, also moves the
        // highlight, which shows the highlight follows the pager rather than the tap.
        main.findViewById(R.id.image_study_ll).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, highlighted(main));
        pager.setCurrentItem(0);
        assertEquals(0, highlighted(main));

        // A second live activity is opened so the exit can be seen to finish every screen, not
        // only the main one.
        Activity other = Robolectric.buildActivity(EditNewsActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only toasts and arms the exit window. The second press inside that
        // window finishes both activities and clears the stored user.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
        assertTrue(other.isFinishing());
        assertNull(StoreParam.getUserEntity());
    }

    @Test
    public void oneKeyExitWindowLastsOneSecond() {
        // Robolectric's paused system clock makes the window exact. After arming, 999 ms is still
        // inside it and one more millisecond ends it, so the window is one second with its end
        // excluded.
        OneKeyExit exit = new OneKeyExit();
        assertFalse(exit.isExit());
        exit.doExitInOneSecond();
        ShadowSystemClock.advanceBy(Duration.ofMillis(999));
        assertTrue(exit.isExit());
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        assertFalse(exit.isExit());
    }

    /** Starts the main screen with its update handler wrapped to record the CheckUpdates codes. */
    private MainBottomNavActivity startMainRecordingCodes() {
        // The handler must be replaced after the activity object exists but before setup. setup
        // starts the update check, and its messages would otherwise reach the original handler
        // unrecorded.
        ActivityController<MainBottomNavActivity> controller = Robolectric.buildActivity(MainBottomNavActivity.class);
        MainBottomNavActivity main = controller.get();
        final Handler given = main.handler;
        // The wrapper records msg.what and then delegates, so the screen still reacts to each
        // message as it would unwrapped.
        main.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                codes.add(msg.what);
                given.handleMessage(msg);
            }
        };
        codes.clear();
        controller.setup();
        // The update check answers asynchronously, so the first recorded code marks its reply.
        waitUntil(() -> !codes.isEmpty());
        return main;
    }

    private static List<Dialog> updateDialogs() {
        List<Dialog> found = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Update dialogs are picked out by their title, since other dialogs may be in the
            // shown list too.
            if ("更新提示".equals(String.valueOf(shadowOf(d).getTitle()))) found.add(d);
        }
        return found;
    }

    @Test
    public void updateDialogOnlyForANewerVersionAndItsDownloadOpensTheInstaller() {
        MainBottomNavActivity main = startMainRecordingCodes();
        // When the backend offers a newer version, the only code recorded is 1, and an update
        // dialog carries the backend's release note as its message.
        assertEquals(Arrays.asList(1), codes);
        AlertDialog dialog = (AlertDialog) updateDialogs().get(0);
        assertEquals("修复若干问题", shadowOf(dialog).getMessage().toString());

        // Storage permission is granted before the positive button is pressed, so the download
        // goes ahead without asking.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> codes.size() > 1);
        // Code 3 follows the finished download. The next started intent is the package installer,
        // pointing at a downloaded file that is not empty.
        assertEquals(3, (int) codes.get(1));
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(install.getData().getPath()).length() > 0);

        // With the backend's latest version equal to the installed 1.0, the check sends only code
        // 2 and adds no dialog. The single dialog counted is the one from the first start, which
        // the shadow still lists.
        BackendStub.setLatestVersion(1, "1.0");
        startMainRecordingCodes();
        assertEquals(Arrays.asList(2), codes);
        assertEquals(1, updateDialogs().size());
    }

    private static WebView page(MainBottomNavActivity main, Class<?> type, int id) {
        // Returns the web view of the first fragment of the given type that the manager holds.
        // Fails with the type name when that page has not been built.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (WebView) f.getView().findViewById(id);
        }
        throw new AssertionError(type.getSimpleName());
    }

    /**
     * Takes the intent the source activity started, checks its target class, and builds that
     * screen from the same intent so its extras reach it.
     */
    private static Activity opened(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
    }

    @Test
    public void pageLinksOpenTheScreensTheCodeNames() {
        MainBottomNavActivity main = Robolectric.buildActivity(MainBottomNavActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.vp_fragment_viewpage)).setCurrentItem(1);   // builds page 2 too
        // Idling the main looper lets the pager attach its fragments and lets their web views take
        // their start URLs before they are looked up.
        ShadowLooper.idleMainLooper();
        WebView news = page(main, NewsFragment.class, R.id.tbsContent);
        WebView study = page(main, StudyFragment.class, R.id.study_webView);
        WebView interact = page(main, InteractFragment.class, R.id.tbsContent);
        assertEquals("http://203.0.113.10:8213/news/", news.getUrl());
        assertTrue(study.getUrl().endsWith("/html/study_fragment.html"));
        assertTrue(interact.getUrl().endsWith("/html/interact_fragment.html"));

        String article = "http://203.0.113.10:8213/news/1.html";
        // A true return means the app handles the link itself. Here an article link opens the
        // reading screen on the same URL.
        assertTrue(news.getWebViewClient().shouldOverrideUrlLoading(news, article));
        Activity reading = opened(main, ArticalReadingActivity.class);
        assertEquals(article, ((WebView) reading.findViewById(R.id.web_view_content)).getUrl());
        reading.findViewById(R.id.bar_back_btn).performClick();
        assertTrue(reading.isFinishing());

        // A URL on an unrelated host still opens the upload screen, so the link is recognised by
        // its path, not its host.
        assertTrue(interact.getWebViewClient().shouldOverrideUrlLoading(interact, "http://x/interact_activity_upload.do"));
        Activity upload = opened(main, InteractActivityUpload.class);
        assertEquals("互动上传", ((TextView) upload.findViewById(R.id.head_title)).getText().toString());

        assertTrue(study.getWebViewClient().shouldOverrideUrlLoading(study, "http://x/video.do"));
        Activity videos = opened(main, StudyVideoListActivity.class);
        assertEquals("学习视频", ((TextView) videos.findViewById(R.id.head_title)).getText().toString());

        // A link the app does not handle yet is still consumed: it only shows a toast and starts
        // no activity.
        assertTrue(study.getWebViewClient().shouldOverrideUrlLoading(study, "http://x/study_database_class_list.html"));
        assertEquals("功能即将上线...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
