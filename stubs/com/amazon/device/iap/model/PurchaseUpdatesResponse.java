/* Stand-in for the Amazon in-app purchasing SDK (see PurchasingService). */
package com.amazon.device.iap.model;

import java.util.List;

public final class PurchaseUpdatesResponse {
    /**
     * In the SDK this is a status enum nested in PurchaseUpdatesResponse, which also has
     * NOT_SUPPORTED.
     */
    private final RequestStatus requestStatus;
    private final List<Receipt> receipts;
    private final boolean hasMore;

    public PurchaseUpdatesResponse(RequestStatus requestStatus, List<Receipt> receipts, boolean hasMore) {
        this.requestStatus = requestStatus;
        this.receipts = receipts;
        this.hasMore = hasMore;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public List<Receipt> getReceipts() {
        return receipts;
    }

    public boolean hasMore() {
        return hasMore;
    }
}
