package com.veltevio.nt.jobs;

import static com.veltevio.nt.jobs.PurchaseJobTest.callback;
import static com.veltevio.nt.jobs.PurchaseJobTest.made;
import static com.veltevio.nt.jobs.PurchaseJobTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.android.billingclient.api.BillingClient;
import com.veltevio.nt.GameActivity;
import com.veltevio.nt.Program;
import com.welnemex.sdk.core.store.LaunchState;
import com.welnemex.sdk.frame.SDK;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

import java.util.Currency;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

/** Subscriptions from the game screen through the SDK, Google channel. */
@RunWith(RobolectricTestRunner.class)
public class SubsJobTest {

    static final String VIP = "{\"money\":4.99,\"currency\":\"USD\",\"goodsId\":\"sub_vip_month\",\"goodsName\":\"VIP month\","
            + "\"goodsDescription\":\"a month of VIP\",\"cpOrder\":\"cp-s1\",\"roleId\":\"r1\",\"roleLevel\":5,\"roleName\":\"Hero\","
            + "\"serverId\":\"s1\",\"serverName\":\"One\",\"ext\":\"xs\"}";

    @BeforeClass
    public static void startBackend() throws Exception {
        Program.backend();
    }

    @After
    public void unpaid() {
        BillingClient.setPurchaseMadeForTest(null);
    }

    @Test
    public void madeSubscriptionReachesTheGameAndASecondIsRefused() throws Exception {
        GameActivity game = Program.startLoggedIn();
        BillingClient.setPurchaseMadeForTest(made("sub_vip_month", false));
        String js = post(game, 211, VIP, "paySubs");
        assertTrue(js, js.startsWith("onNative('paySubs', 'success', \"{\\\"pay_type\\\":\\\"google\\\",\\\"cp_trade_sn\\\":\\\"cp-s1\\\""));
        assertTrue(js, js.contains("sub_vip_month"));
        // Already subscribed, not renewing: refused, and the Play subscriptions page opens.
        js = post(game, 211, VIP, "paySubs");
        assertTrue(js, js.startsWith("onNative('paySubs', 'error', \"-5224 "));
        assertEquals("https://play.google.com/store/account/subscriptions?sku=sub_vip_month&package=" + game.getPackageName(),
                shadowOf(game).getNextStartedActivity().getDataString());
    }

    @Test
    public void unpaidSubscriptionEndsAsCancel() throws Exception {
        GameActivity game = Program.startLoggedIn();
        assertEquals("onNative('paySubs', 'cancel', '')", post(game, 211, VIP, "paySubs"));
    }

    @Test
    public void webChannelRefusesASubscription() throws Exception {
        GameActivity game = Program.startLoggedIn();
        LaunchState.channelName = "web";
        try {
            String js = post(game, 211, VIP, "paySubs");
            assertTrue(js, js.startsWith("onNative('paySubs', 'error', \"-5902 "));
        } finally {
            LaunchState.channelName = "google";
        }
    }

    @Test
    public void subscriptionChangeAndPriceChange() throws Exception {
        GameActivity game = Program.startLoggedIn();
        Backend backend = Program.backend();
        String before = backend.lastOrder();
        int subLogs = backend.received("paylog.google_sub").size();
        BillingClient.setPurchaseMadeForTest(made("sub_vip_year", true));
        AtomicReference<String> change = new AtomicReference<>();
        SDK.getInstance().paySubsChange(game, 9.99, Currency.getInstance("USD"), "sub_vip_year", "VIP year", "a year of VIP", "cp-s2",
                "r1", 5, "Hero", "s1", "One", "xs", "1", "0", "", "sub_vip_month", callback(change));
        assertTrue(Program.waitFor(() -> change.get() != null, 30));
        assertTrue(change.get(), change.get().startsWith("success {\"pay_type\":\"google\",\"cp_trade_sn\":\"cp-s2\""));
        // The change's sub order was posted first and its purchase paid it; the state log took the subscription route.
        assertFalse(Objects.equals(before, backend.lastOrder()));
        assertTrue(backend.isPaid(backend.lastOrder()));
        assertTrue(backend.received("paylog.google_sub").size() > subLogs);
        BillingClient.setPurchaseMadeForTest(null);
        AtomicReference<String> price = new AtomicReference<>();
        SDK.getInstance().paySubsPriceChange(game, 5.99, Currency.getInstance("USD"), "sub_vip_month", "VIP month", "a month of VIP", "cp-s3",
                "r1", 5, "Hero", "s1", "One", "xs", "1", "0", "", callback(price));
        assertTrue(Program.waitFor(() -> price.get() != null, 30));
        assertEquals("cancel", price.get());
    }

    @Test
    public void subscriptionTermsPageGivesCancelWhenClosed() {
        GameActivity game = Program.startLoggedIn();
        AtomicReference<String> result = new AtomicReference<>();
        SDK.getInstance().subsServiceTermPopUp(game, callback(result));
        Program.waitFor(() -> false, 1);
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        terms.onBackPressed();
        assertTrue(Program.waitFor(() -> result.get() != null, 5));
        assertEquals("cancel", result.get());
    }

    @Test
    public void subscriptionPageNeedsASubId() {
        GameActivity game = Program.startLoggedIn();
        assertFalse(SDK.getInstance().jumpGooglePlaySubsPage(game, "gem_100"));
    }
}
