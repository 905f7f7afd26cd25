/*
 * Starts the app in Robolectric the way Android does: the manifest's launcher activity, in the
 * process of MyApplication, then follows each screen the app opens. For every screen it prints the
 * activity, its title and visible texts and writes target/screens/<n>-<Activity>.png. Not a test:
 * ./run.sh calls main. Options (system properties): jszs.agree=true ticks the box and presses
 * "agree" on the consent screen.
 */
package run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrono.mobile.jszs.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {
    /**
     * Counts the screens shown so far; show increments it before printing, so the first PNG is
     * numbered 1.
     */
    private int screen;
    /**
     * The activity last opened by open; follow, run and show all read it, and it stays on the
     * earlier activity when follow finds nothing new.
     */
    private Activity current;

    /**
     * Runs this class through JUnitCore outside a test runner, prints every failure's trace to
     * stderr and exits with 0 only when the run succeeded.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppRun.class);
        for (Failure failure : result.getFailures()) {
            // Runs under Robolectric on a 360x640 dp xhdpi screen (720x1280 px) in native graphics
            // mode, so decor views draw real pixels into the bitmaps that show writes.
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        // The launch intent comes from the package manager, so the first screen is whatever
        // activity the manifest marks as the launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launch);
        wait(3500);                                   // the splash's 3 s
        // After the wait, follow picks up an activity the splash started; if the splash started
        // none, current stays the splash and nothing more is shown.
        follow();
        // Boolean.getBoolean reads the system property, and the btn_agree lookup limits the step
        // to a screen that actually has the consent button; the checkbox is clicked before the
        // button, in the order a user would.
        if (Boolean.getBoolean("jszs.agree") && current.findViewById(R.id.btn_agree) != null) {
            System.out.println("-> tick the box and press agree");
            current.findViewById(R.id.checkbox_agree).performClick();
            current.findViewById(R.id.btn_agree).performClick();
            follow();
            wait(2000);                               // the home screen's upgrade check after 1 s
            // A dialog shown during the wait is captured as one more screen of the same activity,
            // because current has not changed.
            if (shownDialog() != null) {
                show();
            }
        }
    }

    /** Opens the activity the app last started, if any, and shows it. */
    private void follow() throws Exception {
        // Takes the next activity start Robolectric recorded and removes it from the record; a
        // second started activity would only be picked up by a later call.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null) {
            open(next);
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        // The activity class is loaded by the name in the intent's component, so the intent must
        // be explicit; an intent without a component fails here.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume until visible before it is
        // shown.
        current = Robolectric.buildActivity(type, intent).setup().get();
        // A short wait lets work the activity posted during setup run before the capture.
        wait(300);
        show();
    }

    /** Runs the main looper for ms of clock time, letting network callbacks in as they come. */
    private static void wait(int ms) throws InterruptedException {
        // Each round sleeps 100 ms of real time, so network threads can answer, then moves the
        // looper clock 100 ms; a value that is not a multiple of 100 rounds up, e.g. 250 gives
        // three rounds, 300 ms.
        for (int t = 0; t < ms; t += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private void show() throws Exception {
        screen++;
        View root = current.getWindow().getDecorView();
        Dialog dialog = shownDialog();
        // The title falls back to the activity's own title when the toolbar title view is missing
        // or not shown.
        TextView title = current.findViewById(R.id.tv_toolbar_title);
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("== screen " + screen + ": " + current.getClass().getName() + (current.isFinishing() ? " (finishing)" : ""));
        System.out.println("   title: " + (title != null && title.isShown() ? title.getText() : current.getTitle()));
        System.out.println("   texts: " + texts);
        // The bitmap takes the decor view's pixel size, 720x1280 with the configured qualifiers.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            List<String> dialogTexts = new ArrayList<>();
            collectTexts(window, dialogTexts);
            System.out.println("   dialog: " + dialog.getClass().getSimpleName() + " " + dialogTexts);
            // Alpha 0x80 (128 of 255) black dims the activity under the dialog before the dialog
            // window is drawn on top.
            canvas.drawARGB(0x80, 0, 0, 0);
            // Centres the dialog window: e.g. a 600 px wide window on the 720 px root is shifted
            // (720 - 600) / 2 = 60 px right.
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        // Files are named like 2-MainActivity.png; a later run writes the same names again and
        // replaces them.
        File png = new File(dir, screen + "-" + current.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   png: " + png.getPath());
    }

    private Dialog shownDialog() {
        // getLatestDialog can return a dialog that was already dismissed, so only one still
        // showing counts.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void collectTexts(View view, List<String> texts) {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree is
        // skipped whole; texts are gathered depth-first in child order.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
