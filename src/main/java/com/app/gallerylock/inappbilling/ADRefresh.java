/*
 * Declares the single callback InAppBilling invokes once the item counts as purchased.
 */
package com.app.gallerylock.inappbilling;

public interface ADRefresh {
    void refreshAds();
}
