/* Stand-in for the Amazon in-app purchasing SDK (see PurchasingService). */
package com.amazon.device.iap.model;

public final class UserDataResponse {
    private final RequestStatus requestStatus;

    public UserDataResponse(RequestStatus requestStatus) {
        this.requestStatus = requestStatus;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }
}
