// Launcher (stands in for a user starting the app on a phone): installs the stand-in providers,
// loads the device data (system property device.data, default stubs/device.txt), starts
// HomeActivity, answers the default-app prompt with NO, and saves a PNG of each of the five tabs
// under target/screens/. Not a test: run it with
//   mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package stubs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.renvanex.nrtm.R;
import com.renvanex.nrtm.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private static final String[] TABS = {"contacts", "conversations", "favourites", "groups", "settings"};

    /** The AsyncTasks' background: run when settle() says so. */
    private final PausedExecutorService background = new PausedExecutorService();

    @Test
    public void start() throws Exception {
        // AsyncTask work is queued on `background` instead of running at once, so it only moves
        // forward inside settle().
        ShadowPausedAsyncTask.overrideExecutor(background);
        Phone.install();
        Phone.load(new File(System.getProperty("device.data", "stubs/device.txt")));

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        Dialog prompt = ShadowDialog.getLatestDialog();
        if (prompt instanceof AlertDialog && prompt.isShowing()) {
            System.out.println("StartApp: prompt \"" + ((TextView) prompt.findViewById(android.R.id.message)).getText() + "\" answered NO");
            ((AlertDialog) prompt).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            settle();
        }

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.sliding_tabs);
        File dir = new File("target/screens");
        dir.mkdirs();
        for (int i = 0; i < TABS.length; i++) {
            tabs.getTabAt(i).select();
            settle();
            File png = new File(dir, (i + 1) + "-" + TABS[i] + ".png");
            save(activity.getWindow().getDecorView(), png);
            System.out.println("StartApp: " + png);
        }
    }

    /** Lets the main looper, the AsyncTasks and the image loader's threads run until things are still. */
    private void settle() throws InterruptedException {
        // Always runs a fixed thirty rounds, each advancing the main clock by 100 ms. Settling
        // therefore covers about three seconds of looper time, whether or not work remains.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            background.runAll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    private static void save(View root, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
