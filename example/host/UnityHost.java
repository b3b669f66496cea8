/*
 * Runs the SDK's game activity under Robolectric and replays a script against it, standing in for
 * both the engine and the device. The game activity is built from the intent the shell starts, and
 * kept in game. After every script line the main looper is drained and any screens the game
 * started are answered, so each line sees the effects of the one before. Calls are resolved by
 * reflection: a class's simple name is searched in the SDK's compiled package, and the text
 * arguments are converted to the chosen overload's parameter types. Clicks and screenshots act on
 * the newest shown window, so a dialog is reached before the game underneath.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.games.gp.sdks.SDKMainActivity;
import com.games.gp.sdks.shell.ShellMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Plays Unity's part (and the device's): launches the shell as Android would, then makes the
 * static calls a Unity script makes, one line of the calls file (-Dcalls=FILE) at a time:
 * "Class.method arg ...", "wait N", "click TEXT", "shot FILE" or "install PKG".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnityHost {
    /**
     * The SDK activity built from the shell's start intent. answerStartedActivities drains its
     * queue of started screens, and topWindow falls back to its decor view when no window is
     * shown.
     */
    private Activity game;

    @Test
    public void run() throws Exception {
        // setup() drives create, start and resume. The shell is expected to start the game
        // activity during them.
        Activity shell = Robolectric.buildActivity(ShellMainActivity.class).setup().get();
        // The shell's first started intent is reused to build the game activity, so the game gets
        // the same extras it would get on a device.
        Intent start = shadowOf(shell).getNextStartedActivity();
        // Takes the shell's pending started-for-result entry, if there is one. The value is
        // unused.
        shadowOf(shell).getNextStartedActivityForResult();
        game = Robolectric.buildActivity(SDKMainActivity.class, start).setup().get();
        // Runs whatever the setup posted before the first script line is read.
        idle();
        // The whole file is read up front. Blank lines and lines whose trimmed text starts with #
        // are skipped.
        for (String line : Files.readAllLines(new File(System.getProperty("calls")).toPath())) {
            if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            // The first word is the command and the rest are its arguments. Quotes are honoured,
            // as split describes.
            List<String> words = split(line.trim());
            String command = words.remove(0);
            if (command.equals("wait")) {
                // The bound is recomputed on every pass: "wait 1.5" gives 15 steps, and "wait
                // 0.25" gives 2.5, so 3 steps (i = 0, 1, 2). Each step sleeps real time so other
                // threads progress, advances the main looper's clock by the same 100 ms, and
                // answers any started screens.
                for (int i = 0; i < Double.parseDouble(words.get(0)) * 10; i++) {
                    Thread.sleep(100);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    answerStartedActivities();
                }
            } else if (command.equals("click")) {
                // The words are joined back with single spaces, so "click Buy now" looks for the
                // text "Buy now". Only the top window is searched.
                View view = find(topWindow(), String.join(" ", words));
                System.out.println(view == null ? "no view shows " + words : "clicked " + view.getClass().getSimpleName());
                if (view != null) {
                    view.performClick();
                }
            } else if (command.equals("shot")) {
                View root = topWindow();
                // The bitmap takes the root view's current size. NATIVE graphics mode makes draw
                // produce real pixels for the PNG.
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(words.get(0))) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            } else if (command.equals("install")) {
                // Registers a package that has only its name set, so later package-manager lookups
                // of that name succeed.
                PackageInfo info = new PackageInfo();
                info.packageName = words.get(0);
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
            } else {
                // Any other first word is taken as "Class.method".
                call(command, words);
            }
            // Draining after every line lets messages posted by the line run, and lets screens be
            // answered, before the next line.
            idle();
        }
    }

    private void idle() {
        // Runs every main-looper task due now before answering screens, because those tasks may
        // start new ones.
        shadowOf(Looper.getMainLooper()).idle();
        answerStartedActivities();
    }

    /**
     * Runs a screen of this app started for a result and hands its result back, as Android does;
     * prints the other activities started (a browser, the store, another app).
     */
    private void answerStartedActivities() {
        // The loop runs until the queue is empty, so screens started while answering others are
        // handled too.
        ShadowActivity shadow = shadowOf(game);
        ShadowActivity.IntentForResult asked;
        while ((asked = shadow.getNextStartedActivityForResult()) != null) {
            Intent intent = asked.intent;
            Class<? extends Activity> screen = null;
            try {
                // The component's class must load in this process. A missing class, or a missing
                // component (the NullPointerException is caught), counts as another app's screen.
                screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (Exception e) {
                // another app's screen: the device opens it
            }
            // A negative request code marks a plain start that wants no result. The line prints as
            // "device opens: URI" or "device opens for result: URI".
            if (asked.requestCode < 0 || screen == null) {
                System.out.println("device opens" + (asked.requestCode < 0 ? ": " : " for result: ") + intent.toUri(0));
                continue;
            }
            // The screen is built with the same intent, and its posted work runs. Only a screen
            // that has finished by then hands its result code and data back through receiveResult,
            // which reaches the game's onActivityResult. A screen still open returns nothing.
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            if (activity.isFinishing()) {
                shadow.receiveResult(intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                // Lets the work posted by onActivityResult run.
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    private void call(String command, List<String> args) throws Exception {
        // "Payment.InitPay x" splits at the last dot into class Payment and method InitPay. A
        // command with no dot makes substring throw, because dot is -1.
        int dot = command.lastIndexOf('.');
        Class<?> type = findClass(command.substring(0, dot));
        String name = command.substring(dot + 1);
        // getMethods includes inherited public methods, in no specified order. The first static
        // method whose name and argument count match, and whose arguments all convert, is called.
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != args.size()
                    || !Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            Object[] values = new Object[args.size()];
            try {
                for (int i = 0; i < values.length; i++) {
                    values[i] = convert(args.get(i), method.getParameterTypes()[i]);
                }
            } catch (IllegalArgumentException e) {
                // NumberFormatException is an IllegalArgumentException too, so "abc" given to an
                // int parameter moves on to the next overload.
                continue;
            }
            // Exceptions thrown by the call propagate out of run and fail the test.
            Object result = method.invoke(null, values);
            if (method.getReturnType() != void.class) {
                // Printed as "Class.method -> value". A null result prints as "null".
                System.out.println(command + " -> " + result);
            }
            return;
        }
        // Reached when no overload matched, including when every candidate rejected an argument.
        System.out.println("no static method " + command + " for " + args);
    }

    private static Object convert(String text, Class<?> type) {
        // The word null becomes null whatever the parameter type.
        if (text.equals("null")) {
            return null;
        }
        if (type == String.class) {
            return text;
        } else if (type == int.class) {
            return Integer.parseInt(text);
        } else if (type == float.class) {
            return Float.parseFloat(text);
        } else if (type == long.class) {
            return Long.parseLong(text);
        } else if (type == double.class) {
            return Double.parseDouble(text);
        } else if (type == boolean.class) {
            // Only the exact lowercase words are accepted, so "TRUE" rejects the overload instead
            // of parsing as false.
            if (!text.equals("true") && !text.equals("false")) {
                throw new IllegalArgumentException(text);
            }
            return Boolean.parseBoolean(text);
        } else if (type.isInterface()) {
            // A Java callback: each call on it is printed as one line.
            return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, a) -> {
                if (method.getDeclaringClass() == Object.class) {
                    // equals and hashCode go by identity. toString, and any other Object method
                    // routed here, returns the callback's name.
                    return method.getName().equals("equals") ? proxy == a[0] : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : text;
                }
                System.out.println(text + "." + method.getName() + "(" + (a == null ? "" : Arrays.deepToString(a)) + ")");
                // Every callback method returns null.
                return null;
            });
        }
        // Arrays, boxed types and classes are not convertible, so the overload is rejected.
        throw new IllegalArgumentException(type.getName());
    }

    /**
     * The SDK's class of that simple name, searched in the SDK's compiled packages.
     */
    private static Class<?> findClass(String simpleName) throws Exception {
        // Every class-path root holding the SDK package is walked breadth-first, and the first
        // file named SimpleName.class wins. new File(URI) accepts only file URIs, so only
        // directory roots can be searched.
        for (URL url : Collections.list(UnityHost.class.getClassLoader().getResources("com/games/gp/sdks"))) {
            File root = new File(url.toURI());
            List<File> dirs = new ArrayList<>(List.of(root));
            while (!dirs.isEmpty()) {
                for (File file : dirs.remove(0).listFiles()) {
                    if (file.isDirectory()) {
                        dirs.add(file);
                    } else if (file.getName().equals(simpleName + ".class")) {
                        // For example, "account/GPSDK.class" relative to the root becomes
                        // com.games.gp.sdks.account.GPSDK.
                        String path = root.toURI().relativize(file.toURI()).getPath();
                        return Class.forName("com.games.gp.sdks." + path.replace('/', '.').replace(".class", ""));
                    }
                }
            }
        }
        throw new ClassNotFoundException(simpleName);
    }

    /**
     * The root view of the window on top: the newest window added (a dialog over the game).
     */
    private View topWindow() throws Exception {
        // WindowManagerGlobal's private mViews holds the root view of every window, in the order
        // the windows were added. It is read by reflection, newest first, and the first shown root
        // is returned.
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        List<?> roots = (List<?>) views.get(instance);
        for (int i = roots.size() - 1; i >= 0; i--) {
            View root = (View) roots.get(i);
            if (root.isShown()) {
                return root;
            }
        }
        return game.getWindow().getDecorView();
    }

    private static View find(View view, String text) {
        // A hidden view hides its whole subtree, so nothing under it can match.
        if (!view.isShown()) {
            return null;
        }
        // A view matches on its TextView text, its content description, or its simple class name
        // when it has a click listener. String.valueOf makes a missing description read "null".
        // The search is depth-first, parent before children, and the first match wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())
                || text.equals(String.valueOf(view.getContentDescription()))
                || view.hasOnClickListeners() && text.equals(view.getClass().getSimpleName())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Words of the line; "double" or 'single' quotes keep spaces (and the other quote) inside one
     * argument.
     */
    private static List<String> split(String line) {
        // For example, `a "b c" ''` gives ["a", "b c", ""], and a"b c" gives one word, "ab c". The
        // space appended to the line flushes the last word, but an unclosed quote swallows that
        // space, so its word is never added.
        List<String> words = new ArrayList<>();
        StringBuilder word = new StringBuilder();
        // quote holds the open quote character, or 0 when none is open. quoted records that the
        // word had quotes, so an empty "" still yields a word.
        char quote = 0;
        boolean quoted = false;
        for (char c : (line + " ").toCharArray()) {
            if (quote == 0 && (c == '"' || c == '\'') || c == quote) {
                quote = quote == 0 ? c : 0;
                quoted = true;
            } else if (c == ' ' && quote == 0) {
                if (word.length() > 0 || quoted) {
                    words.add(word.toString());
                    word.setLength(0);
                    quoted = false;
                }
            } else {
                word.append(c);
            }
        }
        return words;
    }
}
