// Stand-in for Play Billing's ProductDetails (not the real library).
// Entries come from catalogue.json, beside this class on the class path.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ProductDetails {
    private final String productId;
    private final OneTimePurchaseOfferDetails oneTime;
    private final List<SubscriptionOfferDetails> offers;

    private ProductDetails(JSONObject o) throws JSONException {
        productId = o.getString("productId");
        JSONObject one = o.optJSONObject("oneTimePurchaseOfferDetails");
        oneTime = one == null ? null : new OneTimePurchaseOfferDetails(one.getString("formattedPrice"));
        JSONArray subs = o.optJSONArray("subscriptionOfferDetails");
        offers = subs == null ? null : new ArrayList<>();
        for (int i = 0; subs != null && i < subs.length(); i++) {
            offers.add(new SubscriptionOfferDetails(subs.getJSONObject(i)));
        }
    }

    // The catalogue entry with this id and type, or null.
    static ProductDetails find(String productId, String productType) {
        // Google Play supplies real ProductDetails; here every lookup rereads catalogue.json, and
        // a missing file (null stream) or bad JSON ends as an IllegalStateException.
        try (InputStream in = ProductDetails.class.getResourceAsStream("catalogue.json")) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            JSONArray all = new JSONObject(text).getJSONArray("products");
            for (int i = 0; i < all.length(); i++) {
                JSONObject o = all.getJSONObject(i);
                if (o.getString("productId").equals(productId) && o.getString("productType").equals(productType)) {
                    return new ProductDetails(o);
                }
            }
            return null;
        } catch (Exception e) {
            throw new IllegalStateException("cannot read catalogue.json", e);
        }
    }

    public String getProductId() {
        return productId;
    }

    // Null for a subscription.
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTime;
    }

    // Null for a one-time product.
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return offers;
    }

    /**
     * Holds only the formatted price; Play Billing's class also gives the amount in micros and the
     * currency code.
     */
    public static final class OneTimePurchaseOfferDetails {
        private final String formattedPrice;

        OneTimePurchaseOfferDetails(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases phases = new PricingPhases();

        SubscriptionOfferDetails(JSONObject o) throws JSONException {
            offerToken = o.getString("offerToken");
            JSONArray a = o.getJSONArray("pricingPhases");
            for (int i = 0; i < a.length(); i++) {
                phases.list.add(new PricingPhase(a.getJSONObject(i).getString("formattedPrice")));
            }
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return phases;
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> list = new ArrayList<>();

        public List<PricingPhase> getPricingPhaseList() {
            return list;
        }
    }

    /**
     * Holds only the formatted price; Play Billing's phase also has billing period, amount,
     * currency and recurrence.
     */
    public static final class PricingPhase {
        private final String formattedPrice;

        PricingPhase(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }
}
