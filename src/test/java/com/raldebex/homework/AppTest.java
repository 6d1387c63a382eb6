package com.raldebex.homework;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.raldebex.homework.entries.DiaryActivity;
import com.raldebex.homework.init.AppGuideActivity;
import com.raldebex.homework.init.InitActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the app's tests share: the stand-in backend on loopback (started once per JVM and named to
 * Api through the "api.url" property before Api is first used), a wait that lets the main looper
 * and the real background threads run, and the activity that the app started last.
 */
public abstract class AppTest {

    protected static BackendServer backend;

    static {
        startBackend();
    }

    public static synchronized void startBackend() {
        if (System.getProperty("api.url") == null) {
            backend = new BackendServer(0);
            try {
                backend.start();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("api.url", backend.getUrl());
        }
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** FileProvider caches each authority's roots statically, but every test has its own data dir. */
    @Before
    public void clearFileProviderCache() throws Exception {
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** Runs the main looper, advancing its clock, until the condition holds (at most 20 s). */
    public static void waitUntil(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 400; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                if (condition.call()) {
                    return;
                }
                Thread.sleep(50);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("timed out");
    }

    /** Lets the main looper and the background threads run for this many milliseconds. */
    public static void waitPast(long millis) {
        final long end = System.currentTimeMillis() + millis;
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
    }

    /** Waits for the app to start an activity and returns its intent. */
    protected Intent nextStarted() {
        final ShadowApplication shadowApp = shadowOf(app());
        final Intent[] next = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowApp.getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Opens the activity that the app started next, as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T openNext(Class<T> expected) {
        Intent intent = nextStarted();
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The diary home as a new user reaches it: first start, the guide's Go (INITIAL_VALUE papers). */
    protected DiaryActivity newUserDiaryHome() {
        Robolectric.buildActivity(InitActivity.class).setup();
        openNext(AppGuideActivity.class).findViewById(R.id.btnGo).performClick();
        return openNext(DiaryActivity.class);
    }

    /** The text of the toast shown last, or "" when none was shown. */
    public static String latestToastText() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? "" : visibleText(toast.getView());
    }

    /** The dialog fragment of this type that the activity shows, or null. */
    public static <T extends DialogFragment> T shownDialog(FragmentActivity activity, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** Shows the dialog fragment from the host, waits until it is showing and returns its view. */
    public static View showDialog(final FragmentActivity host, final DialogFragment dialog) {
        dialog.show(host.getSupportFragmentManager(), dialog.getClass().getSimpleName());
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shownDialog(host, dialog.getClass()) == dialog;
            }
        });
        return dialog.getDialog().getWindow().getDecorView();
    }

    /** Clicks the dialog's view with this id and waits until the dialog is gone. */
    public static void clickAndWaitGone(final DialogFragment dialog, int id) {
        dialog.getDialog().findViewById(id).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !dialog.isAdded();
            }
        });
    }

    /** The text of every shown TextView (buttons included) under the view, one per line. */
    public static String visibleText(View view) {
        StringBuilder sb = new StringBuilder();
        collectText(view, sb);
        return sb.toString();
    }

    private static void collectText(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}
