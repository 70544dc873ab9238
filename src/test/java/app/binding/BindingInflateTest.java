package app.binding;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import androidx.viewbinding.ViewBinding;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Inflates every view-binding class of the build through its own inflate(LayoutInflater), so a
 * layout that lacks a view the binding looks up, or has it (or its root) of another class, fails.
 * The classes are read from the binding packages under target/classes (app/binding, and any other
 * package named binding, e.g. about/binding), so new bindings are covered as soon as they compile.
 */
@RunWith(RobolectricTestRunner.class)
public class BindingInflateTest {
    private static final File CLASSES = new File("target/classes");
    private static final File BINDINGS = new File(CLASSES, "app/binding");

    @Test
    public void everyBindingInflatesItsLayout() throws Exception {
        // The application carries @style/AppTheme from the manifest, as the screens do.
        Context context = RuntimeEnvironment.getApplication();
        LayoutInflater inflater = LayoutInflater.from(context);
        List<String> failures = new ArrayList<>();
        int inflated = 0;
        for (Class<?> type : bindingClasses()) {
            Method inflate = type.getMethod("inflate", LayoutInflater.class);
            try {
                ViewBinding binding = (ViewBinding) inflate.invoke(null, inflater);
                View root = binding.getRoot();
                assertNotNull(type.getName() + " has no root", root);
                inflated++;
            } catch (InvocationTargetException e) {
                failures.add(type.getSimpleName() + ": " + trace(e.getCause()));
            }
        }
        assertTrue("bindings that do not inflate:\n" + String.join("\n", failures),
                failures.isEmpty());
        assertTrue("no binding class found under " + CLASSES, inflated > 0);
    }

    /** Top-level classes of the binding packages that implement ViewBinding with a static inflate. */
    private static List<Class<?>> bindingClasses() throws ClassNotFoundException {
        assertTrue(BINDINGS + " is missing; run the build first", BINDINGS.isDirectory());
        List<String> names = new ArrayList<>();
        collect(CLASSES, "", names);
        Collections.sort(names);
        List<Class<?>> out = new ArrayList<>();
        for (String name : names) {
            Class<?> type = Class.forName(name);
            if (!ViewBinding.class.isAssignableFrom(type)) {
                continue;
            }
            try {
                Method inflate = type.getMethod("inflate", LayoutInflater.class);
                if (Modifier.isStatic(inflate.getModifiers())) {
                    out.add(type);
                }
            } catch (NoSuchMethodException e) {
                // not a generated-style binding
            }
        }
        assertFalse("no binding classes in " + BINDINGS, out.isEmpty());
        return out;
    }

    /** Names of the top-level classes in every package named binding below dir. */
    private static void collect(File dir, String pkg, List<String> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            String name = f.getName();
            if (f.isDirectory()) {
                collect(f, pkg.isEmpty() ? name : pkg + "." + name, out);
            } else if ((pkg.equals("binding") || pkg.endsWith(".binding"))
                    && name.endsWith(".class") && !name.contains("$")) {
                out.add(pkg + "." + name.substring(0, name.length() - 6));
            }
        }
    }

    /** First lines of the failure, enough to show the missing id or the mistyped view. */
    private static String trace(Throwable t) {
        StringWriter out = new StringWriter();
        t.printStackTrace(new PrintWriter(out));
        String[] lines = out.toString().split("\n");
        return String.join("\n    ", Arrays.copyOf(lines, Math.min(lines.length, 4)));
    }
}
