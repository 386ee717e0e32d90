/*
 * Checks what starting GGMainAct sets up: the YxCons project name and game folder, the
 * downloader's public key and the billing client's first calls, and then that buying a catalogue
 * item goes straight to the billing flow.
 */
package com.yx.gg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.AlsaRex.extend.YxCons;
import com.unity3d.plugin.downloader.UnityDownloaderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GGMainActTest {

    @Test
    public void startSetsTheGameUpAndLoadsTheCatalogue() {
        GGMainAct act = Robolectric.setupActivity(GGMainAct.class);

        assertEquals(act.getString(R.string.proj_name), YxCons.STR_PROJ_NAME);
        // The literal yxgg here means the proj_name string must be yxgg for the test to pass.
        assertEquals(act.getExternalFilesDir(null).getAbsolutePath() + "/yxgg/", YxCons.STR_GAME_PATH);
        assertEquals(act.getString(R.string.gg_public_key), UnityDownloaderService.BASE64_PUBLIC_KEY);
        assertArrayEquals(new String[]{"startConnection",
                        "queryProductDetailsAsync: [com.yx.gg.coin_60, com.yx.gg.coin_300]", "queryPurchasesAsync: inapp"},
                TestLogs.messages("BillingClient").toArray());

        act.GGPay("com.yx.gg.coin_300", "", "player-1");
        List<String> billing = TestLogs.messages("BillingClient");
        // Only one new call: the item's details were loaded at start, so nothing is queried before
        // launchBillingFlow.
        assertEquals(4, billing.size());
        assertEquals("launchBillingFlow: com.yx.gg.coin_300 for player-1", billing.get(3));
    }
}
