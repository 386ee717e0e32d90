/*
 * Follows a Play purchase through GGMainAct: GGPay starts the billing flow, onPurchasesUpdated
 * receives the result, and a paid purchase is posted to the pay server at YxCons.baseUrl. The
 * server's rt then decides between consuming the purchase and sending pay_success to the game, or
 * handing the receipt to the game. Errors, ended flows and unpaid states stop before any post, and
 * a lost billing connection is retried after a delay.
 */
package com.yx.gg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.AlsaRex.extend.YxCons;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private static final String ITEM = "com.yx.gg.coin_60";
    /**
     * purchaseState 1 is the state treated as paid; replacing it with 2 below turns the same
     * receipt into an unpaid one.
     */
    private static final String PAID = "{\"productIds\":[\"" + ITEM + "\"],\"purchaseState\":1,\"purchaseToken\":\"tok-1\"}";

    private final MockWebServer payServer = new MockWebServer();
    private GGMainAct act;

    @Before
    public void start() throws Exception {
        payServer.start();
        // Pay posts go to YxCons.baseUrl, so pointing it here lets each form be read back.
        YxCons.baseUrl = payServer.url("/pay").toString();
        act = Robolectric.setupActivity(GGMainAct.class);
    }

    @After
    public void stop() throws Exception {
        payServer.shutdown();
    }

    /** The store reports the purchase to the activity, as Play does when a flow ends. */
    private void reportPurchase(String purchaseJson) throws JSONException {
        act.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build(),
                Collections.singletonList(new Purchase(purchaseJson, "sig-1")));
    }

    private void payWithStore(String purchaseJson) throws JSONException {
        act.GGPay(ITEM, "", "player-1");
        reportPurchase(purchaseJson);
        // The pay post's answer and the game message come back through the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String decode(String base64) {
        return new String(Base64.decode(base64, Base64.DEFAULT));
    }

    @Test
    public void paidPurchaseIsCheckedConsumedAndReported() throws Exception {
        payServer.enqueue(new MockResponse().setBody("{\"rt\":\"1\"}"));
        payWithStore(PAID);

        HttpUrl form = TestLogs.sentForm(payServer);
        assertEquals("p", form.queryParameter("m"));
        assertEquals("gg", form.queryParameter("cmd"));
        // pm is Base64 of a JSON text with backslash-escaped quotes: cmd new4, sd as one-line
        // Base64 of the raw purchase JSON, and st as the purchase signature.
        String jsonde = decode(form.queryParameter("pm"));
        assertEquals("{\\\"cmd\\\":\\\"new4\\\",\\\"sd\\\":\\\"" + Base64.encodeToString(PAID.getBytes(), Base64.NO_WRAP)
                + "\\\",\\\"st\\\":\\\"sig-1\\\"}", jsonde);

        TestLogs.idleUntil(() -> !TestLogs.unity().isEmpty());
        assertEquals(Collections.singletonList("Global.MsgFromPlat: {\"plat\":\"android\",\"m\":\"pay_success\",\"cmd\":\"3\",\"rs\":\"9\"}"),
                TestLogs.unity());
        // Only after rt 1 is the purchase consumed, by its purchase token.
        assertTrue(TestLogs.messages("BillingClient").contains("consumeAsync: tok-1"));
    }

    @Test
    public void refusedOrUnreadableAnswerSendsTheReceiptToTheGame() throws Exception {
        // An rt other than 1 and a body that is not JSON must be handled alike.
        for (String answer : Arrays.asList("{\"rt\":\"4\"}", "<html>busy</html>")) {
            payServer.enqueue(new MockResponse().setBody(answer));
            payWithStore(PAID);
            String jsonde = decode(TestLogs.sentForm(payServer).queryParameter("pm"));
            TestLogs.idleUntil(() -> !TestLogs.unity().isEmpty());

            // The game gets a gg_pay message whose pm is the decoded form payload, and nothing is
            // consumed.
            assertEquals(Collections.singletonList("Global.MsgFromPlat: {\"plat\":\"android\",\"m\":\"gg_pay\", \"cmd\":\"gg\",\"pm\":\"" + jsonde + "\"}"),
                    TestLogs.unity());
            assertTrue(TestLogs.messages("BillingClient").stream().noneMatch(m -> m.startsWith("consumeAsync")));
            // Clears the logs so that the next round's message and billing checks start empty.
            ShadowLog.reset();
        }
    }

    @Test
    public void anItemOutsideTheCatalogueIsQueriedFirst() {
        // This ID is not among the items loaded at start, so its details are queried before the
        // flow is launched.
        act.GGPay("com.yx.gg.gift", "", "player-2");

        List<String> billing = TestLogs.messages("BillingClient");
        assertEquals(Arrays.asList("queryProductDetailsAsync: [com.yx.gg.gift]", "launchBillingFlow: com.yx.gg.gift for player-2"),
                billing.subList(billing.size() - 2, billing.size()));
    }

    @Test
    public void cancelErrorOrUnpaidStateEndsTheFlowWithNothingSent() throws Exception {
        // The stand-in cancels the flow: a purchase reported after that is not the pending one.
        act.GGPay(ITEM, "", "player-1");
        shadowOf(Looper.getMainLooper()).idle();
        reportPurchase(PAID);

        act.GGPay(ITEM, "", "player-1");
        // An ERROR result ends the pending flow and logs its debug message under GGBaseAct, so the
        // purchase reported next is ignored.
        act.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingResponseCode.ERROR).setDebugMessage("store down").build(),
                Collections.emptyList());
        reportPurchase(PAID);
        assertTrue(TestLogs.messages("GGBaseAct").contains("Error purchasing: store down"));

        payWithStore(PAID.replace("\"purchaseState\":1", "\"purchaseState\":2"));
        // A purchase not in state 1 is logged as an error naming the item, and is neither posted
        // nor reported.
        assertTrue(TestLogs.messages("GGBaseAct").contains("Error purchasing: unknown purchaseToken:" + ITEM));

        shadowOf(Looper.getMainLooper()).idle();
        // None of the three cases reached the pay server or the game.
        assertEquals(0, payServer.getRequestCount());
        assertTrue(TestLogs.unity().isEmpty());
    }

    @Test
    public void lostConnectionIsRetriedAfterTheBackOff() {
        int connections = Collections.frequency(TestLogs.messages("BillingClient"), "startConnection");
        act.onBillingServiceDisconnected();

        // The reconnect waits 1000 ms on the main looper: nothing at 999 ms, exactly one more
        // startConnection at 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertEquals(connections, Collections.frequency(TestLogs.messages("BillingClient"), "startConnection"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(connections + 1, Collections.frequency(TestLogs.messages("BillingClient"), "startConnection"));
    }
}
