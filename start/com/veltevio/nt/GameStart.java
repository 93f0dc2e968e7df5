package com.veltevio.nt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.welnemex.sdk.component.SplashActivity;
import com.welnemex.sdk.frame.SDK;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import backend.Backend;

/**
 * The program's start in its host, Robolectric, as Android runs it: the backend stand-in on loopback, the
 * Application, the launcher SplashActivity, then the game screen it opens. Prints what each screen shows.
 * Run with `mvn -B -q -Pstart test` (README).
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    private static Backend backend;

    /** Before the Application is created, so that its config points the hosts at the stand-in. */
    @BeforeClass
    public static void startBackend() throws Exception {
        System.setProperty("backend.trace", "true");
        backend = Backend.start(0);
        System.setProperty(GameApplication.BACKEND_URL_PROPERTY, backend.getBaseUrl());
    }

    @Test
    public void run() {
        try {
            ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
            show("Splash screen", splash.get());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Intent next = shadowOf(splash.get()).getNextStartedActivity();
            System.out.println("Splash finished: " + splash.get().isFinishing() + ", opens " + next.getComponent().getClassName());
            GameActivity game = Robolectric.buildActivity(GameActivity.class, next).setup().get();
            System.out.println("SDK created: " + SDK.getInstance().getClass().getName() + ", version " + SDK.getInstance().getVersionCode());
            show("Game screen", game);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        } finally {
            backend.stop();
        }
    }

    private static void show(String title, Activity activity) {
        System.out.println("== " + title + ": " + activity.getClass().getName());
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
    }

    private static void print(View view, String indent) {
        String line = indent + view.getClass().getSimpleName();
        if (view instanceof WebView) {
            line += " page=" + shadowOf((WebView) view).getLastLoadedUrl();
        } else if (view instanceof TextView) {
            line += " text=\"" + ((TextView) view).getText() + "\"";
        }
        if (view.getBackground() != null) {
            line += " background=" + view.getBackground().getClass().getSimpleName();
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
