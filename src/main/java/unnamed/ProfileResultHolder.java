/*
 * Listens for billing client connection events for a TitleView held in target. A lost connection,
 * or a setup that does not return response code 0, marks billing not ready and schedules a
 * PostDelayedTask after 500 ms. The billingRetryPending flag keeps more than one such retry from
 * being queued. A successful setup queries details for four in-app products, then asks the
 * TitleView for owned purchases.
 */
package unnamed;

import android.os.Handler;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.common.collect.ImmutableList;
import com.tordetor.NOAANow.TitleView;

public final class ProfileResultHolder implements BillingClientStateListener {
    public final byte mode;
    public Object target;

    public ProfileResultHolder(Object obj, byte b) {
        this.mode = b;
        this.target = obj;
    }

    @Override
    public void onBillingServiceDisconnected() {
        TitleView titleView = (TitleView) this.target;
        titleView.billingReady = false;
        if (!titleView.billingRetryPending) {
            titleView.billingRetryPending = true;
            // new Handler() binds to the calling thread's Looper, so this callback must run on a
            // thread that has one.
            new Handler().postDelayed(new PostDelayedTask(titleView, (byte) 2), 500L);
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        TitleView titleView = (TitleView) this.target;
        boolean ready = false;
        if (billingResult.getResponseCode() == 0) {
            ready = true;
        }
        titleView.billingReady = ready;
        if (ready) {
            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(ImmutableList.of(QueryProductDetailsParams.Product.newBuilder().setProductId("com.tordetor.noaanow.iap.showstorms").setProductType("inapp").build(), QueryProductDetailsParams.Product.newBuilder().setProductId("com.tordetor.noaanow.iap.showoceanforecast").setProductType("inapp").build(), QueryProductDetailsParams.Product.newBuilder().setProductId("com.tordetor.noaanow.iap.showsatelliteimagery").setProductType("inapp").build(), QueryProductDetailsParams.Product.newBuilder().setProductId("com.tordetor.noaanow.iap.shownasaimagery").setProductType("inapp").build())).build();
            BillingClient billingClient = titleView.billingClient;
            // Product details are fetched only when the client exists and is connected; owned
            // purchases are still queried either way.
            if (billingClient != null && billingClient.isReady()) {
                titleView.billingClient.queryProductDetailsAsync(params, new BillingListener(titleView));
            }
            titleView.queryOwnedPurchases();
            return;
        }
        if (!titleView.billingRetryPending) {
            titleView.billingRetryPending = true;
            new Handler().postDelayed(new PostDelayedTask(titleView, (byte) 1), 500L);
        }
    }
}
