package operations.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.telronex.jarvis.ui.CommandsActivity;

/**
 * Screens that handlers open.
 */
public class Helper {

    public static void showCommands(Context context) {
        Intent intent = new Intent(context, CommandsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens this app's page in the store, by its package name.
     */
    public static void getRating(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
