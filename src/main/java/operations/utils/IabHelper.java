package operations.utils;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;

/**
 * Talks to the store's in-app billing: set-up, then the purchase flow of one item, whose outcome
 * comes back as the purchase screen's activity result.
 */
public class IabHelper {

    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    private static final String ITEM_TYPE_INAPP = "inapp";

    private static final String[] responseDesc = {"OK", "User canceled", "Service unavailable", "Billing unavailable",
            "Item unavailable", "Developer error", "Error", "Item already owned", "Item not owned"};

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result);
    }

    private Context mContext;
    private InAppBillingService mService = null;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * The store's description of a billing response code.
     */
    public static String getResponseDesc(int code) {
        return (code >= 0 && code < responseDesc.length) ? responseDesc[code] : "Unknown response " + code;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        InAppBillingService service = new InAppBillingService();
        int response = service.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
        if (response == BILLING_RESPONSE_RESULT_OK) {
            mService = service;
            listener.onIabSetupFinished(new IabResult(response, "Setup successful."));
        } else {
            listener.onIabSetupFinished(new IabResult(response, "In-app billing is not supported."));
        }
    }

    /**
     * Opens the store's purchase of the item once set-up succeeded; the listener hears how it ended.
     */
    public void launchPurchaseFlow(Activity act, String sku, OnIabPurchaseFinishedListener listener) {
        mPurchaseListener = listener;
        Instrumentation.ActivityResult result = mService.purchase(act.getPackageName(), sku);
        handleActivityResult(result.getResultCode(), result.getResultData());
    }

    /**
     * The purchase screen's result: paid only when the screen ended OK with response OK.
     */
    private void handleActivityResult(int resultCode, Intent data) {
        int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_ERROR);
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            mPurchaseListener.onIabPurchaseFinished(new IabResult(response, "Purchase successful."));
        } else {
            mPurchaseListener.onIabPurchaseFinished(new IabResult(response, "Purchase did not go through."));
        }
    }
}
