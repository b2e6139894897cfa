package com.velberix.island;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's host on this machine: starts the app the way Android would (the application from the
 * manifest, then the launcher activity, or the deep-link entry for a link), runs the main looper,
 * starts the activities the app asks for and hands results back, and saves a PNG of each screen
 * it reaches (target/screens) while printing the texts on it. It does the host's part only; the
 * app decides everything else.
 *
 * Start: {@code mvn -q -pl app -am test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false
 * [-Dlink=island://main/...] [-Dagree=true|false]} (see the README). {@code agree} answers the privacy
 * dialog (the user's tap); without it the dialog is left open.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AppHost {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private final List<Intent> intents = new ArrayList<>();
    private final List<String> log = new ArrayList<>();
    private final Set<Activity> stopped = new HashSet<>();
    private int shots;
    private Activity lastLaunched;

    @Test
    public void run() throws Exception {
        String backend = StubBackend.pointAppAtIt().baseUrl();
        say("backend stand-in at " + backend);
        start(System.getProperty("link"), System.getProperty("agree"));
    }

    /** Runs the app until nothing new happens; returns what it printed, one line per entry. */
    public List<String> start(String link, String agree) throws IOException, InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        say("application " + app.getClass().getName());
        Intent first;
        if (link != null && !link.isEmpty()) {
            first = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(app.getPackageName());
            first.addCategory(Intent.CATEGORY_BROWSABLE);
            first.setComponent(resolve(first));
        } else {
            first = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        }
        if (first == null || first.getComponent() == null) {
            say("no activity takes " + (link == null ? "the launcher intent" : link));
            return log;
        }
        launch(first, -1);
        Dialog answered = null;
        for (int step = 0, lastChange = 0; step < 40 && !stack.isEmpty(); step++) {
            boolean changed = step();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog != answered) {
                shoot("dialog", dialog.getWindow().getDecorView());
                if (agree != null && answer(dialog, Boolean.parseBoolean(agree))) {
                    answered = dialog;
                    changed = true;
                }
            }
            if (changed) {
                lastChange = step;
            } else if (step - lastChange > 12) {
                break;
            }
        }
        say(stack.isEmpty() ? "the app has no screen left" : "on screen: " + top().getClass().getSimpleName());
        return log;
    }

    /**
     * Gives the app's background work (its requests to the stand-in) a moment, runs the main looper
     * a quarter second on, then starts what the app started and ends what finished; true if either.
     */
    boolean step() throws IOException, InterruptedException {
        Thread.sleep(25);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        return followStarts() | popFinished();
    }

    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** Ends the activities it started, top first, as when the user leaves the app for good. */
    public void close() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (!stack.get(i).get().isDestroyed()) {
                stack.get(i).destroy();
            }
        }
        stack.clear();
    }

    private ComponentName resolve(Intent intent) {
        android.content.pm.ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        return info == null ? null : new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent, int requestCode) throws IOException {
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            say("no such activity " + intent.getComponent().getClassName());
            return;
        }
        say("start " + cls.getSimpleName() + (intent.getData() != null ? " " + intent.getData() : ""));
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        // the screen below is paused before the new one starts, and stopped once an opaque one covers it
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) {
            below.pause();
        }
        stack.add(controller);
        requestCodes.add(requestCode);
        intents.add(intent);
        lastLaunched = controller.get();
        controller.setup();
        TypedArray theme = controller.get().getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating});
        if (below != null && !theme.getBoolean(0, false) && !theme.getBoolean(1, false)) {
            below.stop();
            stopped.add(below.get());
        }
        theme.recycle();
        if (!controller.get().isFinishing()) {
            controller.visible();
            // the window on top gets the input focus, as the window manager gives it
            controller.windowFocusChanged(true);
            shadowOf(Looper.getMainLooper()).idle();
            shoot(cls.getSimpleName(), controller.get().getWindow().getDecorView().getRootView());
        }
    }

    private boolean followStarts() throws IOException {
        // every start, from any context, lands in one queue; the request code is -1 unless for a result
        if (lastLaunched == null) {
            return false;
        }
        ShadowActivity.IntentForResult next = shadowOf(lastLaunched).getNextStartedActivityForResult();
        if (next == null || next.intent.getComponent() == null) {
            return false;
        }
        launch(next.intent, next.requestCode);
        return true;
    }

    private boolean popFinished() {
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (activity.isFinishing()) {
                ShadowActivity shadow = shadowOf(activity);
                int requestCode = requestCodes.get(i);
                Intent started = intents.get(i);
                say("finish " + activity.getClass().getSimpleName());
                stack.get(i).close();
                stack.remove(i);
                requestCodes.remove(i);
                intents.remove(i);
                // the screen now on top is restarted if it was stopped, gets the result, then resumes
                boolean uncovered = i > 0 && i == stack.size();
                if (uncovered && stopped.remove(stack.get(i - 1).get())) {
                    stack.get(i - 1).restart();
                }
                if (requestCode >= 0 && i > 0) {
                    Activity caller = stack.get(i - 1).get();
                    shadowOf(caller).receiveResult(started,
                            shadow.getResultCode(), shadow.getResultIntent());
                }
                if (uncovered) {
                    stack.get(i - 1).resume();
                }
                changed = true;
            }
        }
        return changed;
    }

    /** The user's tap on the dialog's agree or cancel button (the views with those ids). */
    private boolean answer(Dialog dialog, boolean agree) {
        android.content.res.Resources res = dialog.getContext().getResources();
        int id = res.getIdentifier(agree ? "tv_agree" : "tv_cancel", "id", RuntimeEnvironment.getApplication().getPackageName());
        View button = id == 0 ? null : dialog.findViewById(id);
        if (button == null) {
            return false;
        }
        say("tap " + (agree ? "agree" : "cancel") + " on the dialog");
        button.performClick();
        return true;
    }

    private void shoot(String name, View root) throws IOException {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        say("screen " + name + ": " + texts);
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            File out = new File(dir, String.format("%02d-%s.png", ++shots, name));
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            say("saved " + out.getPath());
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    private void say(String line) {
        log.add(line);
        System.out.println("[app] " + line);
    }
}
