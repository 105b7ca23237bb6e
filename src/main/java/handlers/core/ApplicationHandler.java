package handlers.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.telronex.jarvis.models.SpeechMeta;

import handlers.base.BaseHandler;
import handlers.base.IFeedbackListener;

import java.util.List;

import operations.speech.SpeechMetaDelegator;
import operations.utils.Log;

/**
 * Opens the first installed app whose label contains the name spoken after a launch verb such as
 * "open" or "launch".
 */
public class ApplicationHandler extends BaseHandler {

    public ApplicationHandler(Context mContext, IFeedbackListener listener) {
        super(mContext, listener);
    }

    @Override
    public void Entry(SpeechMeta type, String data) {

        String s = SpeechMetaDelegator.getFirstFuzziedPayload(data, 2, "open", "start", "launch", "deploy").trim();

        Log.v("App open", s);

        try {
            if (startApp(s)) {
                setGenericSuccessFeedback("Opening " + s);
            } else {
                setGenericFailedFeedback();
            }
        } catch (Exception e) {
            setGenericFailedFeedback();
        }
    }


    /**
     * Matching ignores case and spaces on both sides, so "whats app" matches a label "WhatsApp".
     * Apps are tried in getInstalledApplications order, so when several labels match, the first
     * one listed wins.
     */
    private boolean startApp(String name) {
        boolean result = false;
        boolean found = false;
        PackageManager packMan = this.getContext().getPackageManager();
        List<ApplicationInfo> resInfo = packMan.getInstalledApplications(0);

        String s = name.replace(" ", "").toLowerCase();

        if (false == resInfo.isEmpty()) {
            // Launch the first app whose label contains the spoken name
            for (ApplicationInfo lappInfo : resInfo) {
                // A label that fails to load skips only that app instead of ending the search.
                try {
                    if (lappInfo.loadLabel(packMan).toString().toLowerCase().replace(" ", "").contains(s)) {
                        // Returns on the first matching label, so later matches are never tried
                        // even when this one cannot be launched.
                        return launchApp(lappInfo.packageName);
                    }
                } catch (Exception e) {
                }
            }
        }

        return result;
    }

    private boolean launchApp(String name) {

        PackageManager manager = this.getContext().getPackageManager();
        boolean launched = false;

        try {
            Intent i = manager.getLaunchIntentForPackage(name);
            // Packages without a launcher activity give a null intent; throwing sends them to the
            // same false result as an unknown package.
            if (i == null) {
                throw new PackageManager.NameNotFoundException();
            }
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            this.getContext().startActivity(i);
            launched = true;

        } catch (PackageManager.NameNotFoundException e) {

        }

        return launched;
    }
}
