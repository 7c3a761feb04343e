// Stand-in for the billing service's result (not rebuilt here): a response code, 0 for success.
package com.android.iab.v3;

public class IabResult {
    static final int OK = 0;
    static final int BILLING_UNAVAILABLE = 3;
    private final int response;

    IabResult(int response) {
        this.response = response;
    }

    public boolean isSuccess() {
        return response == OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
