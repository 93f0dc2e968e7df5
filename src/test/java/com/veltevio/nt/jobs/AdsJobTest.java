package com.veltevio.nt.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.veltevio.nt.GameActivity;
import com.veltevio.nt.Program;
import com.welnemex.sdk.core.control.AdsControl;
import com.welnemex.sdk.core.session.UserInfoManager;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.SDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Rewarded video through SDK.advertReady / advertShow; the backend stand-in picks the network. */
@RunWith(RobolectricTestRunner.class)
public class AdsJobTest {

    private final SDK sdk = SDK.getInstance();

    @BeforeClass
    public static void startBackend() throws Exception {
        Program.backend();
    }

    /** The game's listener: what reached it, in order. */
    static class Events implements ISDK.AdsListener {
        final List<String> seen = new ArrayList<>();

        @Override
        public void onAdsReady(boolean ready) {
            seen.add("ready:" + ready);
        }

        @Override
        public void onAdsStart() {
            seen.add("start");
        }

        @Override
        public void onAdsFinish(boolean completed) {
            seen.add("finish:" + completed);
        }

        @Override
        public void onAdsError() {
            seen.add("error");
        }
    }

    /** AdsControl asks the server for its network once per process; this stands for a new start of the program. */
    private static String network(String set) throws Exception {
        Field field = AdsControl.class.getDeclaredField("adsType");
        field.setAccessible(true);
        String old = (String) field.get(null);
        if (set != null) {
            field.set(null, set);
        }
        return old;
    }

    @Test
    public void rewardedVideoPlaysToTheEndOnEachNetworkTheServerPicks() throws Exception {
        GameActivity game = Program.startLoggedIn();
        for (String expected : new String[]{"unity", "vungle", "facebook"}) {
            network("");
            Events events = new Events();
            assertFalse(sdk.advertReady(game, events));
            // An ad that a network still holds from an earlier run here is ready at once: the game's next call says so.
            assertTrue(expected, Program.waitFor(() -> events.seen.contains("ready:true"), 5) || sdk.advertReady(game, events));
            assertEquals(expected, network(null));
            assertTrue(expected, sdk.advertShow(game));
            assertTrue(expected, Program.waitFor(() -> events.seen.contains("finish:true"), 15));
            assertEquals(expected, Arrays.asList("start", "finish:true"), events.seen.subList(events.seen.indexOf("start"), events.seen.indexOf("start") + 2));
        }
    }

    @Test
    public void serverRefusesOnceTheDaysAdsAreUsedUp() throws Exception {
        GameActivity game = Program.startLoggedIn();
        network("");
        Events events = new Events();
        for (int round = 0; round < 10 && !events.seen.contains("ready:false"); round++) {
            int before = events.seen.size();
            // true: an ad is loaded already; otherwise readiness (and the server's word) reaches the listener.
            if (sdk.advertReady(game, events) || Program.waitFor(() -> events.seen.size() > before, 3)
                    && events.seen.get(events.seen.size() - 1).equals("ready:true")) {
                assertTrue(sdk.advertShow(game));
                assertTrue(Program.waitFor(() -> events.seen.contains("finish:true") && events.seen.get(events.seen.size() - 1).startsWith("ready"), 15));
            }
        }
        assertTrue(events.seen.contains("finish:true"));
        assertEquals("ready:false", events.seen.get(events.seen.size() - 1));
    }

    @Test
    public void notLoggedInTheRequestIsDroppedWithNoListenerCall() throws Exception {
        GameActivity game = Program.startGame();
        UserInfoManager.getInstance().clearUserInfo();
        network("");
        Events events = new Events();
        assertFalse(sdk.advertReady(game, events));
        assertFalse(Program.waitFor(() -> !events.seen.isEmpty(), 3));
        assertEquals("", network(null));
    }
}
