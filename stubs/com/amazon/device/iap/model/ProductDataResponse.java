/* Stand-in for the Amazon in-app purchasing SDK (see PurchasingService). */
package com.amazon.device.iap.model;

public final class ProductDataResponse {
    private final RequestStatus requestStatus;

    public ProductDataResponse(RequestStatus requestStatus) {
        this.requestStatus = requestStatus;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }
}
