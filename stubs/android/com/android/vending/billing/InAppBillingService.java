// Stand-in for the app store's in-app billing service (the store is not rebuilt here): billing is
// supported, and its purchase screen answers unpaid (the buyer cancels) unless a test's own call
// to setPaid(true) makes it answer paid.
package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;

public class InAppBillingService {
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;

    private static boolean paid = false;

    /** For tests only: whether the purchase screen's buyer pays. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    /** The activity result the store's purchase screen hands back for the item. */
    public Instrumentation.ActivityResult purchase(String packageName, String sku) {
        Intent data = new Intent();
        data.putExtra("RESPONSE_CODE", paid ? RESULT_OK : RESULT_USER_CANCELED);
        return new Instrumentation.ActivityResult(paid ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
    }
}
