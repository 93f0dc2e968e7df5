package com.veltevio.nt.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.Receipt;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;
import com.veltevio.nt.GameActivity;
import com.veltevio.nt.Program;
import com.welnemex.sdk.core.session.UserInfoManager;
import com.welnemex.sdk.core.store.LaunchState;
import com.welnemex.sdk.core.thirdparty.google.billing.OrdersHandler;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.SDK;
import com.welnemex.sdk.R;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.OrderInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;

/** In-app purchase from the game screen through the SDK, Google channel. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseJobTest {

    static final String GEMS = "{\"money\":0.99,\"currency\":\"USD\",\"goodsId\":\"gem_100\",\"goodsName\":\"100 gems\","
            + "\"goodsDescription\":\"a bag of gems\",\"cpOrder\":\"cp-1\",\"roleId\":\"r1\",\"roleLevel\":%d,\"roleName\":\"Hero\","
            + "\"serverId\":\"s1\",\"serverName\":\"One\",\"ext\":\"x1\"}";

    @BeforeClass
    public static void startBackend() throws Exception {
        Program.backend();
    }

    @After
    public void unpaid() {
        LaunchState.channelName = "google";
        PurchasingService.setPurchaseMadeForTest(null);
        PurchaseClient.setPurchaseMadeForTest(null);
        BillingClient.setPurchaseMadeForTest(null);
    }

    /** The program's start, INTERNET granted as at install. */
    static GameActivity startGame() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        return Program.startGame();
    }

    static <T> ISDK.Callback<T> callback(AtomicReference<String> result) {
        return new ISDK.Callback<T>() {
            @Override
            public void onSuccess(T data) {
                result.set("success " + data);
            }

            @Override
            public void onError(ErrorInfo error) {
                result.set("error " + error.getState());
            }

            @Override
            public void onCancel() {
                result.set("cancel");
            }
        };
    }

    /** Posts a NativeHandle code as the game's page does and waits for the SDK's answer to reach the page. */
    static String post(GameActivity game, int what, String json, String job) throws Exception {
        WebView web = (WebView) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        game.post(what, json);
        Program.waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).startsWith("onNative('" + job + "'"), 30);
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    static Purchase made(String sku, boolean autoRenewing) throws Exception {
        return new Purchase(new JSONObject().put("orderId", "GPA.3301-" + sku).put("productId", sku)
                .put("purchaseToken", "token-" + sku + "-" + System.nanoTime()).put("autoRenewing", autoRenewing).toString(), "sig-" + sku);
    }

    @Test
    public void madePurchaseReachesTheGameWithTheOrder() throws Exception {
        GameActivity game = Program.startLoggedIn();
        BillingClient.setPurchaseMadeForTest(made("gem_100", false));
        String js = post(game, 210, String.format(GEMS, 5), "purchase");
        assertTrue(js, js.startsWith("onNative('purchase', 'success', "));
        JSONObject result = new JSONObject(new JSONObject("{\"r\":" + js.substring(js.indexOf(", \"") + 2, js.length() - 1) + "}").getString("r"));
        assertEquals("google", result.getString("pay_type"));
        assertEquals("cp-1", result.getString("cp_trade_sn"));
        assertEquals("x1", result.getString("ext_data"));
        assertEquals("gem_100", result.getString("third_goods_id"));
        assertEquals("gem_100", result.getString("goods_id"));
    }

    @Test
    public void unpaidPurchaseEndsAsCancel() throws Exception {
        GameActivity game = Program.startLoggedIn();
        assertEquals("onNative('purchase', 'cancel', '')", post(game, 210, String.format(GEMS, 5), "purchase"));
    }

    @Test
    public void purchasePaidAfterItsFlowIsResentInTheBackground() throws Exception {
        // A fresh process: the order handler singleton of an earlier test would hold that test's Application.
        Field handler = OrdersHandler.class.getDeclaredField("instance");
        handler.setAccessible(true);
        handler.set(null, null);
        GameActivity game = Program.startLoggedIn();
        assertEquals("onNative('purchase', 'cancel', '')", post(game, 210, String.format(GEMS, 5), "purchase"));
        // The payment completes later (a pending payment); Play holds the purchase and broadcasts.
        Purchase paid = BillingClient.setLastFlowPaidForTest(made("gem_100", false));
        String order = new String(Base64.getDecoder().decode(paid.getAccountIdentifiers().getObfuscatedProfileId()), StandardCharsets.UTF_8);
        assertFalse(Program.backend().isPaid(order));
        game.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        assertTrue(Program.waitFor(() -> isPaid(order), 20));
    }

    static boolean isPaid(String order) {
        try {
            return Program.backend().isPaid(order);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void promoCodePurchaseIsRedeemedWithTheGamesOrder() throws Exception {
        GameActivity game = Program.startLoggedIn();
        AtomicReference<String> asked = new AtomicReference<>();
        SDK.getInstance().setSubmitCpTradeSnFlow(productId -> {
            asked.set(productId);
            return new OrderInfo("0.99", "USD", "Game", "s1", "One", "r1", "Hero", "5", productId, "100 gems", "a bag of gems",
                    productId, "100 gems", "cp-promo", "xp");
        });
        BillingClient.setPromoRedeemedForTest(new Purchase(new JSONObject().put("productId", "gem_100").put("purchaseToken", "promo-token").toString(), "sig-promo"));
        game.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        Program.waitFor(() -> false, 2);
        // Entering the game with a role offers the promo purchase; the player redeems it.
        SDK.getInstance().reportRoleEnter(game, "u", "r1", "Hero", "s1", "One", 5, callback(new AtomicReference<>()));
        assertTrue(Program.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10));
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_tips_positive_btn).performClick();
        Backend backend = Program.backend();
        assertTrue(Program.waitFor(() -> "gem_100".equals(asked.get()) && isPaid(backend.lastOrder()), 20));
    }

    @Test
    public void oneStorePurchaseReachesTheGame() throws Exception {
        GameActivity game = Program.startLoggedIn();
        LaunchState.channelName = "onestore";
        PurchaseClient.setPurchaseMadeForTest(PurchaseData.builder().orderId("ONE-1").productId("gem_100").purchaseId("p1")
                .purchaseTime(1L).signature("sig-one").purchaseData("{\"productId\":\"gem_100\"}").build());
        String js = post(game, 210, String.format(GEMS, 5), "purchase");
        assertTrue(js, js.startsWith("onNative('purchase', 'success', ") && js.contains("cp_trade_sn\\\":\\\"cp-1"));
    }

    @Test
    public void amazonPurchaseReachesTheGame() throws Exception {
        GameActivity game = Program.startLoggedIn();
        LaunchState.channelName = "amazon";
        // Unpaid, the store answers FAILED: the game hears a cancel.
        assertEquals("onNative('purchase', 'cancel', '')", post(game, 210, String.format(GEMS, 5), "purchase"));
        PurchasingService.setPurchaseMadeForTest(new Receipt("rcpt-1", "gem_100", ProductType.CONSUMABLE, new Date(), null));
        Backend backend = Program.backend();
        String before = backend.lastOrder();
        WebView web = (WebView) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        game.post(210, String.format(GEMS, 5));
        assertTrue(Program.waitFor(() -> shadowOf(web).getLastEvaluatedJavascript().contains("'success'"), 30));
        String js = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("onNative('purchase', 'success', ") && js.contains("cp_trade_sn\\\":\\\"cp-1"));
        assertFalse(Objects.equals(before, backend.lastOrder()));
        assertTrue(isPaid(backend.lastOrder()));
    }

    @Test
    public void payOptionAmazonPurchaseWithTheClientsOrderNumberReachesTheGame() throws Exception {
        GameActivity game = Program.startLoggedIn();
        // An Amazon install with the third-party pay page on: the pay-option page opens.
        game.getPackageManager().setInstallerPackageName(game.getPackageName(), "com.amazon.venezia");
        Backend backend = Program.backend();
        Object thirdPay = backend.setData("third_pay", true);
        try {
            PurchasingService.setPurchaseMadeForTest(new Receipt("rcpt-2", "gem_100", ProductType.CONSUMABLE, new Date(), null));
            WebView web = (WebView) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
            game.post(210, String.format(GEMS, 5));
            assertTrue(Program.waitFor(() -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.layout_payoptionment_pay_type_amazon_rl) != null, 20));
            ShadowDialog.getLatestDialog().findViewById(R.id.layout_payoptionment_pay_type_amazon_rl).performClick();
            assertTrue(Program.waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).startsWith("onNative('purchase'"), 30));
            String js = shadowOf(web).getLastEvaluatedJavascript();
            assertTrue(js, js.startsWith("onNative('purchase', 'success', ") && js.contains("cp_trade_sn\\\":\\\"cp-1"));
            assertTrue(backend.lastOrder(), backend.lastOrder().endsWith("8888") && isPaid(backend.lastOrder()));
        } finally {
            backend.setData("third_pay", thirdPay);
        }
    }

    @Test
    public void noUserLoggedInIsRefused() throws Exception {
        // A fresh process has no session; under Robolectric the singleton outlives earlier tests.
        UserInfoManager.getInstance().clearUserInfo();
        GameActivity game = startGame();
        assertEquals("onNative('purchase', 'error', \"-1010 empty user id\")", post(game, 210, String.format(GEMS, 5), "purchase"));
    }

    @Test
    public void roleLevelZeroIsRefused() throws Exception {
        GameActivity game = Program.startLoggedIn();
        String js = post(game, 210, String.format(GEMS, 0), "purchase");
        assertTrue(js, js.startsWith("onNative('purchase', 'error', \"-1017 "));
    }

    @Test
    public void getProductsGivesTheSkuDetails() throws Exception {
        GameActivity game = Program.startLoggedIn();
        AtomicReference<String> result = new AtomicReference<>();
        AtomicReference<HashMap<String, String>> details = new AtomicReference<>();
        SDK.getInstance().getGoogleProducts(game, new ArrayList<>(Arrays.asList("gem_100", "gem_500")), new ISDK.Callback<HashMap<String, String>>() {
            @Override
            public void onSuccess(HashMap<String, String> data) {
                details.set(data);
                result.set("success");
            }

            @Override
            public void onError(ErrorInfo error) {
                result.set("error " + error.getState());
            }

            @Override
            public void onCancel() {
                result.set("cancel");
            }
        });
        assertTrue(Program.waitFor(() -> result.get() != null, 20));
        assertEquals("success", result.get());
        assertEquals("gem_500", new JSONObject(details.get().get("gem_500")).getString("productId"));
        assertEquals(2, details.get().size());
    }
}
