package run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric plays the host. It builds the Application from the manifest, launches the
 * launcher activity (or -Dactivity=class with -Dextras=key=value,...), runs the main looper, follows
 * the activities the app starts, prints the texts on screen and writes a PNG of each screen to
 * target/screens/. With -Dtap=idName it taps the shown view of that id on each screen (the user's
 * part, e.g. tvAgree on the privacy prompt). It does the host's part and no more.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String name = System.getProperty("activity", "");
        Intent intent = name.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name);
        if (intent == null) throw new IllegalStateException("no launcher activity in the manifest");
        for (String kv : System.getProperty("extras", "").split(",")) {
            int eq = kv.indexOf('=');
            if (eq > 0) intent.putExtra(kv.substring(0, eq), kv.substring(eq + 1));
        }
        long seconds = Long.getLong("seconds", 3);
        String tapName = System.getProperty("tap", "");
        int tapId = tapName.isEmpty() ? 0 : app.getResources().getIdentifier(tapName, "id", app.getPackageName());
        for (int step = 0; intent != null && step < Integer.getInteger("follow", 5); step++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // the host gives the shown window its focus
            Activity activity = Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true).get();
            run(app, seconds);
            show(activity);
            View tap = tapId == 0 ? null : find(tapId);
            if (tap != null) {
                System.out.println("   tap: " + tapName);
                tap.performClick();
                run(app, seconds);
            }
            intent = shadowOf(app).getNextStartedActivity();
        }
    }

    /** Runs the main looper for this many seconds, letting background threads post to it meanwhile. */
    private static void run(Application app, long seconds) throws InterruptedException {
        for (long ms = 0; ms < seconds * 1000 && shadowOf(app).peekNextStartedActivity() == null; ms += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /** A shown view with this id in any window (activities, dialogs, popups). */
    private static View find(int id) throws Exception {
        for (View root : rootViews()) {
            View v = root.findViewById(id);
            if (v != null && v.isShown()) return v;
        }
        return null;
    }

    private static void show(Activity activity) throws Exception {
        List<View> roots = rootViews();
        System.out.println("== " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        for (View root : roots) printTexts(root);
        View decor = activity.getWindow().getDecorView();
        int w = Math.max(decor.getWidth(), 1), h = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View root : roots) {
            if (root.getWidth() == 0 || root.getHeight() == 0) continue;
            int save = canvas.save();
            if (root != decor) {
                canvas.drawColor(0x88000000);
                canvas.translate((w - root.getWidth()) / 2f, (h - root.getHeight()) / 2f);
            }
            root.draw(canvas);
            canvas.restoreToCount(save);
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screen: " + png.getPath());
    }

    /** Every window's root view (activities, dialogs, popups), bottom first. */
    @SuppressWarnings("unchecked")
    private static List<View> rootViews() throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        return new ArrayList<>((List<View>) views.get(instance));
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) System.out.println("   " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
