package com.veltevio.nt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.welnemex.sdk.component.SplashActivity;
import com.welnemex.sdk.core.session.UserInfoManager;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.SDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import backend.Backend;

/** The program as it starts: the backend stand-in on loopback, then the splash and the game screen. */
public final class Program {

    private static Backend backend;

    private Program() {
    }

    /** Starts the backend stand-in once per JVM and points the config's hosts at it; call from @BeforeClass. */
    public static synchronized Backend backend() throws IOException {
        if (backend == null) {
            backend = Backend.start(0);
            System.setProperty(GameApplication.BACKEND_URL_PROPERTY, backend.getBaseUrl());
        }
        return backend;
    }

    /** Launches SplashActivity as the launcher does and follows it to the game screen. */
    public static GameActivity startGame() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertNotNull("the splash did not open the game screen", next);
        return Robolectric.buildActivity(GameActivity.class, next).setup().get();
    }

    /** Starts the game and logs in as a guest through the SDK, as the game does (INTERNET granted, as at install). */
    public static GameActivity startLoggedIn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GameActivity game = startGame();
        AtomicReference<String> token = new AtomicReference<>();
        SDK.getInstance().quickLogin(game, "guest", new ISDK.Callback<String>() {
            public void onSuccess(String t) { token.set(t); }
            public void onCancel() { token.set("cancel"); }
            public void onError(ErrorInfo e) { token.set("error " + e.getState()); }
        });
        assertTrue("guest login", waitFor(() -> token.get() != null, 20));
        assertEquals(UserInfoManager.getInstance().getToken(), token.get());
        return game;
    }

    /** Runs the main looper until the condition holds, giving the network and worker threads real time. */
    public static boolean waitFor(BooleanSupplier condition, long seconds) {
        long end = System.currentTimeMillis() + seconds * 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }
}
