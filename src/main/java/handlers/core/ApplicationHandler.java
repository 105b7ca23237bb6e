/*
 * Opens an installed app named in a voice command: Entry gets the spoken name, startApp scans
 * installed applications for the first one whose label contains it, and launchApp fires that
 * package's launch intent. The boolean result flows back to choose success or failure feedback,
 * and any exception escaping the chain also ends in failure feedback.
 */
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

public class ApplicationHandler extends BaseHandler {

    public ApplicationHandler(Context mContext, IFeedbackListener listener) {
        super(mContext, listener);
    }

    @Override
    public void Entry(SpeechMeta type, String data) {

        // The utterance and the verbs open, start, launch and deploy go to getFirstFuzziedPayload,
        // and its trimmed result is the name matched below.
        String appName = SpeechMetaDelegator.getFirstFuzziedPayload(data, 2, "open", "start", "launch", "deploy").trim();

        Log.v("App open", appName);

        try {
            if (startApp(appName)) {
                setGenericSuccessFeedback("Opening " + appName);
            } else {
                setGenericFailedFeedback();
            }
        } catch (Exception e) {
            setGenericFailedFeedback();
        }
    }


    private boolean startApp(String name) {
        PackageManager packMan = this.getContext().getPackageManager();
        List<ApplicationInfo> apps = packMan.getInstalledApplications(0);

        // Spaces are removed and case is folded on both sides, so "photo editor" becomes
        // "photoeditor" and matches the label "Photo Editor". An empty name matches the first
        // listed app.
        String query = name.replace(" ", "").toLowerCase();

        if (!apps.isEmpty()) {
            // Launch the first app whose label contains the spoken name
            for (ApplicationInfo appInfo : apps) {
                try {
                    if (appInfo.loadLabel(packMan).toString().toLowerCase().replace(" ", "").contains(query)) {
                        // The scan stops at the first match and returns whatever launchApp
                        // reports, without trying later matches.
                        return launchApp(appInfo.packageName);
                    }
                } catch (Exception e) {
                }
            }
        }

        return false;
    }

    private boolean launchApp(String name) {

        PackageManager manager = this.getContext().getPackageManager();
        boolean launched = false;

        try {
            Intent i = manager.getLaunchIntentForPackage(name);
            // A package with no launch activity gives null; throwing NameNotFoundException sends
            // it into the same catch, so false is returned.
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
