// Stand-in for Play Billing's QueryPurchaseHistoryParams (not the real library).
package com.android.billingclient.api;

public class QueryPurchaseHistoryParams {
    String productType;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final QueryPurchaseHistoryParams params = new QueryPurchaseHistoryParams();

        public Builder setProductType(String productType) {
            params.productType = productType;
            return this;
        }

        public QueryPurchaseHistoryParams build() {
            // Builds even with no product type, which Play Billing rejects.
            return params;
        }
    }
}
