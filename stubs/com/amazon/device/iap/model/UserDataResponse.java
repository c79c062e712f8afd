/* Stand-in for the Amazon in-app purchasing SDK (see PurchasingService). */
package com.amazon.device.iap.model;

public final class UserDataResponse {
}
