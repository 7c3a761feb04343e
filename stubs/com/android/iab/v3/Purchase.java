// Stand-in for the billing service's purchase (not rebuilt here): the item that was bought.
package com.android.iab.v3;

public class Purchase {
    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
