package run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: Robolectric plays the host. It builds the Application from the manifest, launches the
 * launcher activity (or -Dactivity=class with -Dextras=key=value,...), runs the main looper, opens
 * the activities (and starts the services, and binds its own ones) the app starts and returns to
 * the one below when the top one finishes, prints the texts on screen and writes a PNG of each screen to target/screens/.
 * -Dtap=step,step,... is the user's part, applied in order to the screens as they come: a step
 * "idName" taps the shown view of that id (or, for a name that is no id, the shown view with that
 * text), "idName=text" types the text into it (e.g. tvAgree on the privacy prompt; "idName=<file"
 * types what the file holds at that step, e.g. a code the server printed; "idName@N" is the Nth shown
 * view of that id in the topmost window, e.g. a list's second field), "back" presses
 * the device's back key on the topmost window. A view that is not clickable (a list row's text) is
 * tapped as a finger does, with touch events at its middle. Each step waits up to -Dseconds for its
 * view; after the last, -Dwait seconds (default -Dseconds) show where it led. Toasts are printed
 * with the texts, and a screen opened for a result hands its result to the one that opened it, as
 * the system does. It does the host's part and no more.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// a device has SQLCipher's natives; the JVM host hands them to Robolectric's SQLite (src/test/java/app/db)
@Config(shadows = {app.db.ShadowSQLCipherConnection.class, AppStart.SystemBinding.class})
public class AppStart {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** For each screen opened for a result: the request (the intent and its code) and who asked. */
    private final Map<Activity, ShadowActivity.IntentForResult> requests = new HashMap<>();
    private final Map<Activity, Activity> requesters = new HashMap<>();
    private int toastsShown;
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private Application app;
    private long seconds;
    private int opened;

    @Test
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the device is online, as a phone on a network is (screens check the network's capability)
        android.net.ConnectivityManager cm = app.getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        // the user allows what the manifest asks for (the system's permission prompt, which this host has not)
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        // the device's photo library (-Dphotos=DIR): its storage mounted, each picture in its camera folder with the media store's row
        String photos = System.getProperty("photos", "");
        if (!photos.isEmpty()) {
            org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
            Robolectric.buildContentProvider(im.sdk.manager.ChatImagesTest.MediaStoreProvider.class).create(android.provider.MediaStore.AUTHORITY);
            File camera = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM), "Camera");
            camera.mkdirs();
            for (File picture : new File(photos).listFiles()) {
                File copy = new File(camera, picture.getName());
                java.nio.file.Files.copy(picture.toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                android.content.ContentValues row = new android.content.ContentValues();
                row.put(android.provider.MediaStore.Images.Media.DATA, copy.getPath());
                row.put(android.provider.MediaStore.Images.Media.MIME_TYPE, java.net.URLConnection.guessContentTypeFromName(copy.getName()));
                row.put(android.provider.MediaStore.Images.Media.DATE_ADDED, copy.lastModified() / 1000);
                row.put(android.provider.MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
                app.getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
            }
        }
        String name = System.getProperty("activity", "");
        Intent intent = name.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name);
        if (intent == null) throw new IllegalStateException("no launcher activity in the manifest");
        for (String kv : System.getProperty("extras", "").split(",")) {
            int eq = kv.indexOf('=');
            if (eq > 0) intent.putExtra(kv.substring(0, eq), kv.substring(eq + 1));
        }
        seconds = Long.getLong("seconds", 3);
        open(intent);
        for (String step : System.getProperty("tap", "").split(",")) {
            if (step.isEmpty()) continue;
            if (step.equals("back")) {
                System.out.println("   back");
                List<View> roots = rootViews();
                View top = roots.get(roots.size() - 1);
                long t = SystemClock.uptimeMillis();
                top.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
                top.dispatchKeyEvent(new KeyEvent(t, t + 50, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
                run(seconds);
                settle();
                printToasts();
                continue;
            }
            // hold:NAME keeps the finger on the view for -Dhold ms (a long press)
            boolean hold = step.startsWith("hold:");
            if (hold) step = step.substring(5);
            int eq = step.indexOf('=');
            String idName = eq < 0 ? step : step.substring(0, eq);
            int nth = idName.contains("@") ? Integer.parseInt(idName.substring(idName.indexOf('@') + 1)) : 1;
            if (nth > 1) idName = idName.substring(0, idName.indexOf('@'));
            int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
            View view = null;
            for (long ms = 0; (view = nth > 1 ? nthShown(id, nth) : find(id, idName)) == null && ms < seconds * 1000; ms += 100) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
                settle();
            }
            if (view == null) {
                System.out.println("   no shown view " + idName + " for step " + step);
                break;
            }
            if (hold) {
                System.out.println("   hold: " + idName);
                touch(view, Long.getLong("hold", 1000));
            } else if (eq < 0) {
                System.out.println("   tap: " + idName);
                if (view.isClickable()) view.performClick();
                else touch(view, 50);
            } else {
                System.out.println("   type: " + step);
                String text = step.substring(eq + 1);
                // "<file": what the file holds when the step comes (a code the server printed, copied there)
                if (text.startsWith("<")) text = new String(java.nio.file.Files.readAllBytes(new File(text.substring(1)).toPath())).trim();
                ((TextView) view).setText(text);
            }
            run(seconds);
            settle();
            printToasts();
        }
        // what the last step led to
        int before = opened;
        run(Long.getLong("wait", seconds));
        settle();
        if (opened == before && !stack.isEmpty()) show(stack.get(stack.size() - 1).get());
    }

    /** A finger at the middle of the view for this many ms: touch down and up to its window. */
    private static void touch(View view, long ms) {
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        float x = xy[0] + view.getWidth() / 2f, y = xy[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        view.getRootView().dispatchTouchEvent(down);
        // the finger stays for this long on the clock too (the app times a press with the wall clock)
        for (long held = 0; held < ms; held += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, ms - held)));
            try { Thread.sleep(Math.min(100, ms - held)); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
        MotionEvent up = MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, x, y, 0);
        view.getRootView().dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    /** Opens the activity of the intent above the current one (which pauses) and shows it. */
    private void open(Intent intent) throws Exception {
        open(intent, null);
    }

    private void open(Intent intent, ShadowActivity.IntentForResult request) throws Exception {
        if (intent.getComponent() == null) {
            android.content.pm.ResolveInfo found = app.getPackageManager().resolveActivity(intent, 0);
            String pick = System.getProperty("pick", "");
            boolean picker = Intent.ACTION_GET_CONTENT.equals(intent.getAction()) || Intent.ACTION_PICK.equals(intent.getAction());
            if (found == null && picker && request != null && !pick.isEmpty() && !stack.isEmpty()) {
                // the system's picker, where the user picks the file -Dpick names
                System.out.println("   picked: " + pick);
                shadowOf(stack.get(stack.size() - 1).get()).receiveResult(intent, Activity.RESULT_OK,
                        new Intent().setData(android.net.Uri.fromFile(new File(pick))));
                return;
            }
            if (found == null) { // another app's screen (a system picker, a browser): this host has none
                System.out.println("   not opened, no app here for: " + intent);
                return;
            }
            intent.setClassName(found.activityInfo.packageName, found.activityInfo.name);
        }
        if (opened++ >= Integer.getInteger("follow", 20)) return;
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity requester = stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause();
        // the host gives the shown window its focus
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true);
        stack.add(c);
        if (request != null && request.requestCode >= 0 && requester != null) {
            requests.put(c.get(), request);
            requesters.put(c.get(), requester);
        }
        run(seconds);
        show(c.get());
    }

    /** The app's service the intent names, created once as the system does. */
    private static ServiceController<? extends Service> service(Intent service) throws ClassNotFoundException {
        ServiceController<? extends Service> c = services.get(service.getComponent().getClassName());
        if (c == null) {
            c = Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service).create();
            services.put(service.getComponent().getClassName(), c);
        }
        return c;
    }

    /**
     * The system's part of bindService for the app's own services: the service is created if need
     * be and its onBind binder is what the connection gets.
     */
    @org.robolectric.annotation.Implements(className = org.robolectric.shadows.ShadowContextImpl.CLASS_NAME)
    public static class SystemBinding extends org.robolectric.shadows.ShadowContextImpl {
        @org.robolectric.annotation.Implementation
        @Override
        protected boolean bindService(Intent intent, android.content.ServiceConnection connection, int flags) {
            Application app = RuntimeEnvironment.getApplication();
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                try {
                    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                            service(intent).get().onBind(intent));
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            return super.bindService(intent, connection, flags);
        }
    }

    /**
     * Opens what the app started (services too); closes finished activities, with the windows
     * they leave, and resumes the one below.
     */
    private void settle() throws Exception {
        while (true) {
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                service(service).withIntent(service).startCommand(0, services.size());
                continue;
            }
            // started activities and their requests are logged together, the newest last
            ShadowActivity.IntentForResult request = shadowOf(app).peekNextStartedActivityForResult();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                if (request != null && request.intent == next) shadowOf(app).getNextStartedActivityForResult();
                else request = null;
                open(next, request);
                continue;
            }
            // a screen below the top that finished is destroyed too, as the system does (not made again later)
            for (int i = stack.size() - 2; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) stack.remove(i).stop().destroy();
            }
            if (stack.isEmpty() || !stack.get(stack.size() - 1).get().isFinishing()) return;
            Activity done = stack.remove(stack.size() - 1).pause().stop().destroy().get();
            for (View root : rootViews()) {
                if (root != done.getWindow().getDecorView() && activityOf(root.getContext()) == done) {
                    done.getWindowManager().removeViewImmediate(root);
                }
            }
            if (stack.isEmpty()) return;
            ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
            // the system hands the result to the screen that asked for it, before it resumes
            ShadowActivity.IntentForResult asked = requests.remove(done);
            Activity requester = requesters.remove(done);
            if (asked != null && stack.stream().anyMatch(a -> a.get() == requester)) {
                shadowOf(requester).receiveResult(asked.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            }
            top.resume().windowFocusChanged(true);
            run(seconds);
            show(top.get());
        }
    }

    /** The place in the stack of the screen a window belongs to; the top's for a window of none. */
    private int stackIndex(View root) {
        for (int i = 0; i < stack.size(); i++) {
            Activity a = stack.get(i).get();
            if (root == a.getWindow().getDecorView() || activityOf(root.getContext()) == a) return i;
        }
        return stack.size();
    }

    private static Activity activityOf(Context c) {
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return c instanceof Activity ? (Activity) c : null;
    }

    /** Runs the main looper for this many seconds, letting background threads post to it meanwhile. */
    private void run(long seconds) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        for (long ms = 0; ms < seconds * 1000 && shadowOf(app).peekNextStartedActivity() == null; ms += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /**
     * A shown view with this id in any window (activities, dialogs, popups), the topmost first;
     * for a name that is no id, the shown view with that text (e.g. a dialog's button).
     */
    private static View find(int id, String name) throws Exception {
        List<View> roots = rootViews();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = id != 0 ? roots.get(i).findViewById(id) : withText(roots.get(i), name);
            if (v != null && v.isShown()) return v;
        }
        return null;
    }

    /** The Nth shown view of this id in the topmost window, in layout order, or null. */
    private static View nthShown(int id, int nth) throws Exception {
        List<View> roots = rootViews();
        List<View> shown = new ArrayList<>();
        collect(roots.get(roots.size() - 1), id, shown);
        return shown.size() >= nth ? shown.get(nth - 1) : null;
    }

    private static void collect(View view, int id, List<View> shown) {
        if (view.getId() == id && view.isShown()) shown.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, shown);
        }
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View v = withText(((ViewGroup) view).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    private void show(Activity activity) throws Exception {
        List<View> roots = rootViews();
        View decor = activity.getWindow().getDecorView();
        roots = new ArrayList<>(roots.subList(Math.max(0, roots.indexOf(decor)), roots.size())); // this screen and what is above it
        // a screen below this one stays below it, also when it is made again later (a recreate adds its window last)
        int at = stackIndex(decor);
        roots.removeIf(root -> stackIndex(root) < at);
        System.out.println("== " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        for (View root : roots) printTexts(root);
        printToasts();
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

    /** The toasts shown since the last print. */
    private void printToasts() {
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsShown < toasts.size(); toastsShown++) {
            Toast toast = toasts.get(toastsShown);
            String text = ReflectionHelpers.getField(Shadow.extract(toast), "text");
            if (text != null) System.out.println("   toast: " + text);
            else if (toast.getView() != null) printTexts(toast.getView());
        }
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
        // a view outside its window (a pager's neighbouring page) is not on screen
        if (view.getVisibility() != View.VISIBLE || view.isAttachedToWindow() && view.getRootView().isLaidOut()
                && view.getWidth() > 0 && !view.getGlobalVisibleRect(new android.graphics.Rect())) return;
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
