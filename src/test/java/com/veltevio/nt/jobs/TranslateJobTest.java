package com.veltevio.nt.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veltevio.nt.GameActivity;
import com.veltevio.nt.Program;
import com.welnemex.sdk.core.store.LaunchState;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.SDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;

/** Translating texts to the system language through the backend stand-in's translate endpoint. */
@RunWith(RobolectricTestRunner.class)
public class TranslateJobTest {

    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Program.backend();
    }

    private static String initAndTranslate(GameActivity game, boolean init, String... texts) {
        AtomicReference<Boolean> available = new AtomicReference<>();
        if (init) {
            SDK.getInstance().translateInit(game, available::set);
            assertTrue(Program.waitFor(() -> available.get() != null, 10));
        }
        AtomicReference<String> result = new AtomicReference<>();
        SDK.getInstance().translateTextToSystemLanguage(game, texts, new ISDK.Callback<String[]>() {
            public void onSuccess(String[] translated) { result.set(available.get() + " " + Arrays.toString(translated)); }
            public void onCancel() { result.set("cancel"); }
            public void onError(ErrorInfo e) { result.set(available.get() + " " + e.getState() + " " + e.getMsg()); }
        });
        assertTrue(Program.waitFor(() -> result.get() != null, 10));
        return result.get();
    }

    @Test
    public void textsComeBackTranslatedInOrder() {
        GameActivity game = Program.startGame();
        assertEquals("true [[en] Hello, [en] Good night]", initAndTranslate(game, true, "Hello", "Good night"));
    }

    @Test
    public void aConfigWithoutAKeyFails() {
        GameActivity game = Program.startGame();
        Object key = backend.setData("translate_key", null);
        try {
            assertEquals("true -1010 translate failed : Key Empty", initAndTranslate(game, true, "Hello"));
        } finally {
            backend.setData("translate_key", key);
        }
    }

    @Test
    public void anUnreachableServerReportsInitUnavailable() {
        GameActivity game = Program.startGame();
        AtomicReference<Boolean> available = new AtomicReference<>();
        backend.setDown(true);
        try {
            SDK.getInstance().translateInit(game, available::set);
            assertTrue(Program.waitFor(() -> available.get() != null, 10));
        } finally {
            backend.setDown(false);
        }
        assertEquals(Boolean.FALSE, available.get());
    }

    @Test
    public void translatingBeforeInitFails() {
        LaunchState.translateApiUrl = null; // a program that never ran translateInit (statics outlive a test)
        LaunchState.translateSubscriptionKey = null;
        GameActivity game = Program.startGame();
        assertEquals("null -1010 translate failed : ApiUrl Empty", initAndTranslate(game, false, "Hello"));
    }
}
