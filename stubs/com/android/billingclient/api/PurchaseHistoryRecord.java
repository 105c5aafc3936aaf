// Stand-in for Play Billing's PurchaseHistoryRecord (not the real library).
// The app only counts these, so a record holds nothing.
package com.android.billingclient.api;

public class PurchaseHistoryRecord {
    PurchaseHistoryRecord() {
    }
}
