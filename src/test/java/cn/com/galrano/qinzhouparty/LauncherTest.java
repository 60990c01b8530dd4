/*
 * Robolectric test that starts whichever activity the manifest declares as launcher, lets three
 * seconds of main-looper time pass so its splash moves on, and checks that the next started
 * activity is LoginActivity. It then builds that screen and lays it out at 720×1280 pixels. It
 * draws the screen into a bitmap saved as target/screen.png and prints the activities involved.
 */
package cn.com.galrano.qinzhouparty;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.com.galrano.qinzhouparty.activity.LoginActivity;

/**
 * Also the start command (mvn test -Dtest=LauncherTest): starts the manifest's launcher activity,
 * lets the splash run, prints the screen reached and saves it as target/screen.png.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LauncherTest extends AppTestBase {

    @Test
    public void launcherEndsOnLoginScreen() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        // The launcher activity is resolved through the package manager, so renaming it in the
        // manifest needs no change here.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        // Naming the component explicitly gives the activity the same intent it would get from the
        // launcher.
        launch.setClassName(pkg, info.activityInfo.name);
        // The class is loaded by name and narrowed with asSubclass, which fails early if the entry
        // is not an Activity.
        Activity splash = Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup().get();

        // Advances the looper clock three seconds so delayed posts from the splash run; the splash
        // must hand off within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        View root = screen.getWindow().getDecorView();
        // 720×1280 matches the configured 360×640 dp at xhdpi, whose density is twice the
        // baseline.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which under Maven is the module root.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + info.activityInfo.name + ", reached " + screen.getClass().getSimpleName()
                + ", picture: " + png.getAbsolutePath());
    }
}
