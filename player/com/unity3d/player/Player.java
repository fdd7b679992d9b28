// Stand-in for the game engine's player and a person's taps (the Unity engine is not rebuilt).
// It starts the app under Robolectric as Android does, then reads one command a line:
//   Method arg|arg…               the game's call on the running GameMainActivity
//   F1PluginTool.Method arg|arg…   the same on the plug-in object the engine creates with new
//   start CLASS key=value…  click ID|TEXT  back  wait MS  screen FILE.png
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gartatec.f6.aarxy.MainLoop;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Player {
    /**
     * The activities now alive, with the most recently launched one at the head; top() reads the
     * head.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * Activities that launch() paused because another was pushed over them; follow() uses it to
     * resume them and to avoid pausing them twice.
     */
    private final Set<Activity> paused = new HashSet<>();
    /**
     * The activity on top when the splash loop ended; plain method commands run on it and it is
     * passed wherever a Context is needed.
     */
    private Activity game;
    /**
     * Made on the first F1PluginTool command and reused for the rest of the run.
     */
    private Object plugin;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Player.class);
        // runClasses doesn't print failures itself, so their traces are printed here.
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        // Sends android.util.Log output to stdout with the command results.
        ShadowLog.stream = System.out;
        Context app = RuntimeEnvironment.getApplication();
        // The package's launcher intent names its activity, which launch() needs to find the
        // class.
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // The splash runs on the clock until the game's activity is resumed.
        ShadowChoreographer.setPaused(true);
        // At most 1000 frames of 16 ms, 16 seconds of clock; if the game activity never comes up,
        // whatever is on top becomes game.
        for (int i = 0; i < 1000 && !(top() instanceof UnityPlayerActivity); i++) {
            MainLoop.advance(16);
            // After each frame, activities that the splash started or finished are pushed or
            // removed.
            follow();
        }
        game = top();
        System.out.println("external storage: " + Environment.getExternalStorageDirectory());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) continue;
            try {
                System.out.println("-> " + command(line));
            } catch (Throwable e) {
                // A reflective call wraps the method's own exception in InvocationTargetException,
                // so the cause is printed when there is one.
                System.out.println("!! " + (e.getCause() != null ? e.getCause() : e));
            }
            // After every command, posted main-thread work runs and started or finished activities
            // are followed before the next line is read.
            shadowOf(Looper.getMainLooper()).idle();
            follow();
        }
    }

    private Object command(String line) throws Exception {
        // Splits off only the first word: "start X a=1 b=2" gives "start" and "X a=1 b=2".
        String[] words = line.split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        Activity top = top();
        switch (words[0]) {
            case "start":
                String[] parts = rest.split(" ");
                Intent intent = new Intent().setClassName(top, parts[0]);
                for (int i = 1; i < parts.length; i++) {
                    String[] kv = parts[i].split("=", 2);
                    // Every extra is a String; "a=b=c" gives a the value "b=c", and "flag" with no
                    // '=' gives flag an empty value.
                    intent.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
                }
                // The start is only recorded here; follow() pushes the activity after the command.
                top.startActivity(intent);
                return parts[0];
            case "click":
                return click(top, rest);
            case "back":
                top.onBackPressed();
                return "back";
            case "wait":
                MainLoop.advance(Long.parseLong(rest));
                return rest + " ms";
            case "screen":
                MainLoop.advance(16); // one frame, so the window is laid out as a person sees it
                View decor = top.getWindow().getDecorView();
                // Bitmap.createBitmap rejects a width or height of 0, so a window not yet laid out
                // gives a 1×1 image.
                Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
                decor.draw(new Canvas(bitmap));
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    View d = dialog.getWindow().getDecorView();
                    Canvas canvas = new Canvas(bitmap);
                    // Centres the dialog on the activity image: a 1080-wide screen and an 800-wide
                    // dialog shift it 140 pixels right.
                    canvas.translate((bitmap.getWidth() - d.getWidth()) / 2f, (bitmap.getHeight() - d.getHeight()) / 2f);
                    d.draw(canvas);
                }
                try (FileOutputStream out = new FileOutputStream(rest)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                return rest;
            default:
                Object target = game;
                String name = words[0];
                if (name.startsWith("F1PluginTool.")) {
                    if (plugin == null) {
                        // Made with its no-argument constructor, as the engine creates it.
                        plugin = Class.forName("com.gartatec.f1.f1plugintool.F1PluginTool").getDeclaredConstructor().newInstance();
                    }
                    target = plugin;
                    name = name.substring("F1PluginTool.".length());
                }
                // The -1 limit keeps trailing empty arguments: "a||" gives three arguments "a",
                // "", ""; an empty rest gives none.
                return call(target, name, rest.isEmpty() ? new String[0] : rest.split("\\|", -1));
        }
    }

    /** Calls the public method of that name whose parameters, Contexts aside, match the arguments. */
    private Object call(Object target, String name, String[] args) throws Exception {
        // getMethods lists public methods, inherited ones included, in no set order, so among
        // overloads with equal argument counts the first listed wins.
        for (Method m : target.getClass().getMethods()) {
            Class<?>[] types = m.getParameterTypes();
            int wanted = 0;
            // Context parameters take no argument from the line, so Foo(Context, String) is called
            // with one argument.
            for (Class<?> t : types) if (t != Context.class) wanted++;
            if (!m.getName().equals(name) || wanted != args.length) continue;
            Object[] values = new Object[types.length];
            for (int i = 0, a = 0; i < types.length; i++) {
                Class<?> t = types[i];
                if (t == Context.class) { values[i] = game; continue; }
                String s = args[a++];
                // int, long, float and boolean are parsed from the text, "null" becomes null, and
                // any other parameter gets the string; bad numbers throw, and play() prints that
                // error.
                values[i] = t == int.class ? Integer.valueOf(s) : t == long.class ? Long.valueOf(s)
                        : t == float.class ? Float.valueOf(s) : t == boolean.class ? Boolean.valueOf(s)
                        : "null".equals(s) ? null : s;
            }
            Object result = m.invoke(target, values);
            // "(void)" keeps a void method apart from one that returned null.
            return m.getReturnType() == void.class ? "(void)" : result;
        }
        throw new NoSuchMethodException(name + " with " + args.length + " arguments");
    }

    /** The view with that id name (a link in its text first), else the shown dialog's button with that text. */
    private Object click(Activity top, String what) {
        // getIdentifier gives 0 when the app has no id of that name, and then only the dialog's
        // buttons are tried.
        int id = top.getResources().getIdentifier(what, "id", top.getPackageName());
        View view = id == 0 ? null : top.findViewById(id);
        if (view != null) {
            if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
                Spanned text = (Spanned) ((TextView) view).getText();
                ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
                if (links.length > 0) {
                    // Only the first link in the text is clicked, in place of clicking the view.
                    links[0].onClick(view);
                    return "link " + text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0]));
                }
            }
            // performClick tells whether the view had a click listener to call.
            return view.performClick();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog) {
            // Buttons are tried positive, then negative, then neutral; the first whose text equals
            // the argument is clicked.
            for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                Button button = ((AlertDialog) dialog).getButton(which);
                if (button != null && what.contentEquals(button.getText())) return button.performClick();
            }
        }
        throw new IllegalArgumentException("nothing to click: " + what);
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    private void launch(Intent intent) throws Exception {
        // The intent must name a component, as launcher intents and the app's own starts do here.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (top() != null) {
            // The old top is paused before the new one is created, as Android does, and is noted
            // so it can be resumed later.
            stack.peek().pause();
            paused.add(top());
        }
        stack.push(Robolectric.buildActivity(type, intent).setup());
        System.out.println("activity: " + type.getSimpleName());
    }

    /** Starts what the app started, and ends what it finished, as Android would. */
    private void follow() throws Exception {
        // Drains every started intent; only the app's own activities are launched, and others are
        // only printed.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            ComponentName component = next.getComponent();
            if (component != null && component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                launch(next);
            } else {
                System.out.println("started: " + next);
            }
        }
        boolean changed = false;
        // Walks a copy, because removing from the deque while iterating it would throw
        // ConcurrentModificationException.
        for (ActivityController<? extends Activity> c : stack.toArray(new ActivityController[0])) {
            if (c.get().isFinishing()) {
                stack.remove(c);
                // An activity that launch() already paused isn't paused again; it is then stopped
                // and destroyed.
                if (!paused.remove(c.get())) c.pause();
                c.stop().destroy();
                changed = true;
            }
        }
        // Only the new top that launch() paused is resumed, and only when something was removed in
        // this pass.
        if (changed && top() != null && paused.remove(top())) {
            stack.peek().resume();
            System.out.println("activity: " + top().getClass().getSimpleName());
        }
    }
}
