// Stand-in for the billing service's inventory (not rebuilt here): the items the user owns.
package com.android.iab.v3;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    final Map<String, Purchase> purchases = new HashMap<>();

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
