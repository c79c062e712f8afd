/*
 * Stand-in for the Amazon Appstore in-app purchasing SDK, which no registry serves. It answers as
 * a store where nothing has been bought: purchase updates bring no receipt, purchases fail, and
 * user and product data carry nothing. Responses reach the registered listener on the main
 * thread, as the SDK's do.
 */
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.RequestStatus;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.Set;

public final class PurchasingService {

    private static PurchasingListener listener;

    private PurchasingService() {
    }

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static void getUserData() {
        deliver(() -> listener.onUserDataResponse(new UserDataResponse()));
    }

    public static void getPurchaseUpdates(boolean reset) {
        deliver(() -> listener.onPurchaseUpdatesResponse(
                new PurchaseUpdatesResponse(RequestStatus.SUCCESSFUL, new ArrayList<>(), false)));
    }

    public static void getProductData(Set<String> skus) {
        deliver(() -> listener.onProductDataResponse(new ProductDataResponse()));
    }

    public static void purchase(String sku) {
        deliver(() -> listener.onPurchaseResponse(new PurchaseResponse(RequestStatus.FAILED, null)));
    }

    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
        // Nothing is ever bought here, so there is nothing to fulfil.
    }

    private static void deliver(Runnable response) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(response);
        }
    }
}
