/*
 * Drives the Amazon purchase driver against the purchasing stub and reads back the native calls it
 * makes, as logged under the Engine tag. The driver is built with 42, which comes back as the
 * first argument of every logged call. The stub answers by posting to the main looper, so each
 * test idles to let onSdkAvailable and each response arrive. Calls made before the first idle show
 * how the driver acts while the store is not yet available.
 */
package com.valvizo.SexyAppFramework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.valvizo.BejeweledBlitz.BejeweledBlitzGameActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AmazonPurchaseDriverTest
{
    private AmazonPurchaseDriver driver;

    @Before
    public void startGameAndDriver()
    {
        Robolectric.buildActivity(BejeweledBlitzGameActivity.class).setup();
        driver = new AmazonPurchaseDriver(42);
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void refreshGivesTheKnownItems()
    {
        driver.Refresh(new String[] { "gems_100" });
        // onSdkAvailable has not been delivered yet, so the refresh is answered at once with null.
        assertEquals("FireDidRefresh(42, null)", EngineLog.last());

        idle();
        PurchasingManager.addToCatalogue(new Item("gems_100"));
        driver.Refresh(new String[] { "gems_100", "unknown" });
        idle();
        // The unknown SKU is missing from the catalogue, so only the SKU that was found reaches
        // the engine.
        assertEquals("FireDidRefresh(42, [gems_100])", EngineLog.last());

        driver.onItemDataResponse(new ItemDataResponse(ItemDataResponse.ItemDataRequestStatus.FAILED, null));
        assertEquals("FireDidRefresh(42, null)", EngineLog.last());
    }

    @Test
    public void paymentIsIncompleteUnlessPaid()
    {
        driver.RequestPayment("coins");
        // While the store is unavailable, the payment fails at once with reason 3.
        assertEquals("FirePaymentIncomplete(42, coins, 3)", EngineLog.last());

        idle();
        driver.RequestPayment("coins");
        idle();
        // For an unpaid SKU the stub answers FAILED with no receipt; the driver then reports an
        // empty SKU and reason 0.
        assertEquals("FirePaymentIncomplete(42, , 0)", EngineLog.last());

        PurchasingManager.markPaid("coins");
        driver.RequestPayment("coins");
        idle();
        // Strips the call name and closing bracket, then splits the three arguments: SKU, receipt
        // token and encoded receipt. The encoded receipt uses the URL-safe alphabet without
        // padding, which is why it contains no '='.
        String[] args = EngineLog.last().replaceAll("^FirePaymentComplete\\(42, |\\)$", "").split(", ");
        assertEquals("coins", args[0]);
        assertFalse(args[1].isEmpty());
        assertFalse(args[2].contains("="));
        assertEquals("{\"sku\":\"coins\"}", new String(Base64.decode(args[2], Base64.URL_SAFE)));
    }

    @Test
    public void restoreReportsEachReceiptThenTheResult()
    {
        assertFalse(driver.RestorePurchases());
        idle();
        PurchasingManager.markPaid("booster");
        driver.RequestPayment("booster");
        idle();
        ShadowLog.clear();

        assertTrue(driver.RestorePurchases());
        idle();
        List<String> restored = EngineLog.lines();
        // Every line except the last is a receipt, so receipts is the count reported, and it is
        // reused as the offset of the next page.
        int receipts = restored.size() - 1;
        assertTrue(restored.get(receipts - 1).startsWith("FirePaymentComplete(42, booster, "));
        assertEquals("FireRestoreResult(42, true)", restored.get(receipts));

        ShadowLog.clear();
        driver.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(
                PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL,
                Collections.singletonList(new Receipt("extra", "token-1")), new Offset(receipts), true));
        // A SUCCESSFUL page with isMore true reports its receipt at once. The restore result comes
        // only after idling, once the next page has been requested and answered.
        assertEquals(Arrays.asList("FirePaymentComplete(42, extra, token-1, eyJza3UiOiJleHRyYSJ9)"), EngineLog.lines());
        idle();
        assertEquals("FireRestoreResult(42, true)", EngineLog.last());
        assertEquals(2, EngineLog.lines().size());

        driver.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(
                PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.FAILED, null, null, false));
        assertEquals("FireRestoreResult(42, false)", EngineLog.last());
    }

    @Test
    public void supportFollowsTheSdk()
    {
        assertFalse(driver.CanMakePayments());
        assertFalse(driver.ProductTypeIsSupported(0));
        idle();
        assertTrue(driver.CanMakePayments());
        assertTrue(driver.ProductTypeIsSupported(AmazonPurchaseDriver.ProductType.Restorable.ordinal()));
        assertFalse(driver.ProductTypeIsSupported(AmazonPurchaseDriver.ProductType.Subscription.ordinal()));
        // The driver answers true for 7, an ordinal past the two constants the test names.
        assertTrue(driver.ProductTypeIsSupported(7));
    }
}
