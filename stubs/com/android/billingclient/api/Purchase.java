// Stand-in for Play Billing's Purchase (not the real library).
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    final String productType;
    final String productId;
    final String token;
    final boolean acknowledged;

    Purchase(String productType, String productId, String token, boolean acknowledged) {
        this.productType = productType;
        this.productId = productId;
        this.token = token;
        this.acknowledged = acknowledged;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    // Only tests record purchases, and they record bought ones.
    public int getPurchaseState() {
        // Always PURCHASED here, whereas Play Billing can also report a pending purchase.
        return PurchaseState.PURCHASED;
    }

    public String getPurchaseToken() {
        return token;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
