/*
 * Receives two Play Billing callbacks and writes their results into a TitleView. Product detail
 * queries fill the activity's productDetailsMap, keyed by product id. Purchase queries acknowledge
 * each purchase, raise unlock flags for purchased products, and mirror all four flags into the
 * "PrefsFile" preferences. Both paths do nothing on a non-OK response and otherwise end by running
 * a PostDelayedTask with mode 0 through runOnUiThread.
 */
package unnamed;

import android.content.SharedPreferences;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.tordetor.NOAANow.TitleView;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class BillingListener implements PurchasesResponseListener, ProductDetailsResponseListener {
    public final TitleView titleView;

    public BillingListener(TitleView titleView) {
        this.titleView = titleView;
    }

    @Override
    public void onProductDetailsResponse(BillingResult BR, QueryProductDetailsResult QPDR) {
        if (BR.getResponseCode() == BillingResponseCode.OK) {
            List<ProductDetails> productDetailsList = QPDR.getProductDetailsList();
            Iterator<ProductDetails> iterator = productDetailsList.iterator();

            while(iterator.hasNext()) {
                ProductDetails details = iterator.next();
                // A repeated product id overwrites the earlier details stored under that id.
                this.titleView.productDetailsMap.put(details.getProductId(), details);
            }

            this.titleView.runOnUiThread(new PostDelayedTask(this.titleView, (byte) 0));
        } 
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult BR, List<Purchase> purchases) {
        if (BR.getResponseCode() == BillingResponseCode.OK) {
            // Mode 0 is MODE_PRIVATE, so the file is readable only by this app.
            SharedPreferences prefs = this.titleView.getSharedPreferences("PrefsFile", 0);
            SharedPreferences.Editor editor = prefs.edit();
            if (!purchases.isEmpty()) {
                Iterator<Purchase> iterator = purchases.iterator();

                while(iterator.hasNext()) {
                    Purchase purchase = iterator.next();
                    // Acknowledgement is requested before the state check, so pending purchases
                    // are passed to acknowledgePurchase as well.
                    this.titleView.acknowledgePurchase(purchase);
                    // Only purchases in the PURCHASED state unlock features; pending ones are
                    // skipped.
                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                        continue;
                    }
                    HashSet<String> purchasedProducts = new HashSet<>(purchase.getProducts());
                    if (purchasedProducts.contains("com.tordetor.noaanow.iap.showstorms")) {
                        this.titleView.stormsUnlocked = true;
                        editor.putBoolean("STORMS", true);
                    }

                    if (purchasedProducts.contains("com.tordetor.noaanow.iap.showoceanforecast")) {
                        this.titleView.oceanUnlocked = true;
                        editor.putBoolean("OCEAN", true);
                    }

                    if (purchasedProducts.contains("com.tordetor.noaanow.iap.shownasaimagery")) {
                        this.titleView.nasaUnlocked = true;
                        editor.putBoolean("NASA", true);
                    }

                    if (purchasedProducts.contains("com.tordetor.noaanow.iap.showsatelliteimagery")) {
                        this.titleView.satelliteImageryUnlocked = true;
                        editor.putBoolean("SATELLITEIMAGERY", true);
                    }
                }
            }

            // This method only ever sets the flags to true, so a flag that is already true on the
            // TitleView stays true and is written as true. Example: a single purchased item
            // carrying the storms product writes STORMS true, while OCEAN, NASA and
            // SATELLITEIMAGERY are written false unless their flags were already set.
            if (!this.titleView.stormsUnlocked) {
                editor.putBoolean("STORMS", false);
            }

            if (!this.titleView.oceanUnlocked) {
                editor.putBoolean("OCEAN", false);
            }

            if (!this.titleView.nasaUnlocked) {
                editor.putBoolean("NASA", false);
            }

            if (!this.titleView.satelliteImageryUnlocked) {
                editor.putBoolean("SATELLITEIMAGERY", false);
            }

            // apply updates the in-memory preferences at once and writes them to disk
            // asynchronously.
            editor.apply();
            this.titleView.runOnUiThread(new PostDelayedTask(this.titleView, (byte) 0));
        }
    }
}
