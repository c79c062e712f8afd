/* Stand-in for the Amazon in-app purchasing SDK (see PurchasingService). */
package com.amazon.device.iap.model;

public final class PurchaseResponse {
    /**
     * The SDK gives each response type its own nested status enum; PurchaseResponse's also has
     * values such as ALREADY_PURCHASED and INVALID_SKU, which this shared two-value one lacks.
     */
    private final RequestStatus requestStatus;
    private final Receipt receipt;

    public PurchaseResponse(RequestStatus requestStatus, Receipt receipt) {
        this.requestStatus = requestStatus;
        this.receipt = receipt;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public Receipt getReceipt() {
        return receipt;
    }
}
