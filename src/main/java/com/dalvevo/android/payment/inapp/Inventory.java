package com.dalvevo.android.payment.inapp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The purchases the billing service reports as owned, keyed by sku.
 */
public class Inventory {
    private final Map<String, Purchase> mPurchaseMap = new LinkedHashMap<>();

    void addPurchase(Purchase purchase) {
        // Keyed by sku, so a later purchase of the same sku replaces the earlier one; insertion
        // order is kept.
        mPurchaseMap.put(purchase.getSku(), purchase);
    }

    public List<Purchase> getAllPurchases() {
        // A new list on each call, so changing it leaves the inventory as it was.
        return new ArrayList<>(mPurchaseMap.values());
    }
}
