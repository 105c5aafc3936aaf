// Stand-in for Play Billing's BillingClient (not the real library). It reaches no store and
// answers as for a user who bought nothing: products come from catalogue.json, and every
// callback is posted to the main looper, never called at once, as the real client does.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    private static final BillingResult OK = new BillingResult(BillingResponseCode.OK);
    // Filled only by recordPurchaseForTest.
    private static final List<Purchase> RECORDED = new ArrayList<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here; the real builder keeps it to reach the store.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        /**
         * A no-op here; the real builder records support for pending purchases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /** For tests only: records a bought, unacknowledged purchase of a catalogue product. */
    public static synchronized void recordPurchaseForTest(String productType, String productId) {
        if (ProductDetails.find(productId, productType) == null) {
            throw new IllegalArgumentException("not in catalogue: " + productId);
        }
        RECORDED.add(new Purchase(productType, productId, "test-token-" + (RECORDED.size() + 1), false));
    }

    /** For tests only: forgets every recorded purchase. */
    public static synchronized void clearPurchasesForTest() {
        RECORDED.clear();
    }

    private static synchronized List<Purchase> recorded(String productType) {
        return RECORDED.stream().filter(p -> p.productType.equals(productType)).collect(Collectors.toList());
    }

    private static synchronized void acknowledge(String token) {
        RECORDED.replaceAll(p -> p.token.equals(token) ? new Purchase(p.productType, p.productId, token, true) : p);
    }

    /**
     * Setup here always reports OK, and onBillingServiceDisconnected is never called. The real
     * client can report failure codes or a lost connection.
     */
    public void startConnection(BillingClientStateListener l) {
        main.post(() -> l.onBillingSetupFinished(OK));
    }

    /**
     * Does nothing here, unlike the real client, which closes its store connection.
     */
    public void endConnection() {
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        List<Purchase> list = recorded(params.productType);
        main.post(() -> l.onQueryPurchasesResponse(OK, list));
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener l) {
        // Each record here is empty, unlike real records, which carry the purchase token, time and
        // products.
        List<PurchaseHistoryRecord> list = recorded(params.productType).stream()
                .map(p -> new PurchaseHistoryRecord()).collect(Collectors.toList());
        main.post(() -> l.onPurchaseHistoryResponse(OK, list));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> list = params.products.stream().map(p -> ProductDetails.find(p.productId, p.productType))
                .filter(Objects::nonNull).collect(Collectors.toList());
        main.post(() -> l.onProductDetailsResponse(OK, list));
    }

    // The flow opens, and the user leaves it without buying.
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        return OK;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        acknowledge(params.purchaseToken);
        main.post(() -> l.onAcknowledgePurchaseResponse(OK));
    }
}
