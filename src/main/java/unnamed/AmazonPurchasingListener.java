/*
 * Turns successful Amazon purchase and purchase-history responses into unlocked features: each
 * receipt goes through unlock(), which sets a TitleView flag, stages a preference and reports
 * fulfilment, then the shared editor is applied and a PostDelayedTask is posted to the UI thread.
 * User and product data responses are ignored, and failed responses change nothing.
 */
package unnamed;

import android.content.SharedPreferences;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestStatus;
import com.amazon.device.iap.model.UserDataResponse;
import com.tordetor.NOAANow.TitleView;

/**
 * Does for the Amazon Appstore's responses what BillingListener does for Google Play's: unlocks
 * and stores the purchased features, fulfils the receipts and refreshes the title screen.
 */
public final class AmazonPurchasingListener implements PurchasingListener {
    /**
     * Its flag fields are set directly on the callback's thread; only the PostDelayedTask goes
     * through runOnUiThread.
     */
    public final TitleView titleView;

    public AmazonPurchasingListener(TitleView titleView) {
        this.titleView = titleView;
    }

    @Override
    public void onUserDataResponse(UserDataResponse response) {
    }

    @Override
    public void onProductDataResponse(ProductDataResponse response) {
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        if (response.getRequestStatus() == RequestStatus.SUCCESSFUL) {
            // Mode 0 is MODE_PRIVATE; apply() later writes the staged values without waiting for
            // the disk.
            final SharedPreferences.Editor editor = this.titleView.getSharedPreferences("PrefsFile", 0).edit();
            unlock(response.getReceipt(), editor);
            editor.apply();
            this.titleView.runOnUiThread(new PostDelayedTask(this.titleView, (byte) 0));
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        if (response.getRequestStatus() != RequestStatus.SUCCESSFUL) {
            return;
        }
        final SharedPreferences.Editor editor = this.titleView.getSharedPreferences("PrefsFile", 0).edit();
        for (final Receipt receipt : response.getReceipts()) {
            unlock(receipt, editor);
        }
        editor.apply();
        // With reset false, the next request continues after the receipts already delivered rather
        // than starting over.
        if (response.hasMore()) {
            PurchasingService.getPurchaseUpdates(false);
        }
        // Posted for every successful page, even one that unlocked nothing.
        this.titleView.runOnUiThread(new PostDelayedTask(this.titleView, (byte) 0));
    }

    private void unlock(Receipt receipt, SharedPreferences.Editor editor) {
        // A cancelled receipt clears nothing that an earlier one unlocked and is not reported as
        // fulfilled.
        if (receipt.isCanceled()) {
            return;
        }
        // The storm SKU is spelled with capitals where the app asks for it; the others are not.
        final String sku = receipt.getSku().toLowerCase();
        if (sku.equals("com.tordetor.noaanow.iap.showstorms")) {
            this.titleView.stormsUnlocked = true;
            editor.putBoolean("STORMS", true);
        } else if (sku.equals("com.tordetor.noaanow.iap.showoceanforecast")) {
            this.titleView.oceanUnlocked = true;
            editor.putBoolean("OCEAN", true);
        } else if (sku.equals("com.tordetor.noaanow.iap.shownasaimagery")) {
            this.titleView.nasaUnlocked = true;
            editor.putBoolean("NASA", true);
        } else if (sku.equals("com.tordetor.noaanow.iap.showsatelliteimagery")) {
            this.titleView.satelliteImageryUnlocked = true;
            editor.putBoolean("SATELLITEIMAGERY", true);
        } else {
            // Unknown SKUs are left unfulfilled.
            return;
        }
        // Reached for each known SKU every time its receipt is delivered, also when the feature
        // was already on.
        PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
    }
}
