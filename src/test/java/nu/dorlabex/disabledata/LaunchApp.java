/*
 * A main method runs the single test through JUnitCore and exits with its result, so the launch
 * can be started as a plain program. The test follows each activity start that Robolectric records
 * until none is left, giving each screen ten seconds of looper time for its posted work. It then
 * walks the last screen's view tree to print the visible text views and draws the decor view into
 * a PNG.
 */
package nu.dorlabex.disabledata;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start: does a launcher's part under Robolectric. It starts the app's MAIN/LAUNCHER
 * activity, starts each Activity that the app asks for, and prints the screen it ends on, with a
 * screenshot in target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    public static void main(String[] args) {
        // Robolectric's main thread is no daemon: the process ends here.
        org.junit.runner.Result result = JUnitCore.runClasses(LaunchApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exit code 0 on success and 1 on any failure, after every failure trace has been printed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Intent intent = Phone.context().getPackageManager().getLaunchIntentForPackage(Phone.context().getPackageName());
        Activity activity = null;
        while (intent != null) {
            System.out.println("start " + intent.getComponent().getClassName());
            // setup() takes the activity through create, start and resume; asSubclass throws
            // ClassCastException if the named component is not an Activity.
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            // Ten seconds is enough for a splash screen's delayed start, which SplashScreensTest
            // covers with one second.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            // Takes the oldest start that has not been taken yet, so every recorded start is
            // followed in order; null ends the loop.
            intent = shadowOf(Phone.context()).getNextStartedActivity();
        }
        System.out.println("screen: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        print(root);
        // Under GraphicsMode NATIVE, drawing into this bitmap produces real pixels from the layout
        // Robolectric gave the window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws
        // FileNotFoundException when target/ is missing there.
        File png = new File("target/launch-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    static void print(View view) {
        // Buttons, check boxes, radio buttons and edit fields are all TextViews, so the check
        // reaches them all, while hidden ones are skipped.
        if (view instanceof TextView && view.isShown()) {
            TextView textView = (TextView) view;
            String name = view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId());
            // Empty text prints the hint in parentheses, and "(null)" when there is no hint
            // either.
            String text = textView.getText().length() > 0 ? textView.getText().toString() : "(" + textView.getHint() + ")";
            String state = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? " [x]" : " [ ]") : "";
            System.out.println("  " + view.getClass().getSimpleName() + name + state + ": " + text);
        }
        // Depth-first, in child order; the output is flat and not indented by depth.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
