/*
 * Reads the running app's version name from the package manager and returns an empty string when
 * the package lookup fails.
 */
package operations.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Helpers for app package information.
 */
public class Constants {

	public static String getVersion(Context context)
	{
		String version = "";
		 PackageManager manager = context.getPackageManager();
	        
	        PackageInfo info = null;
			try {
				info = manager.getPackageInfo(
				        context.getPackageName(), 0);
				
				 // Flag 0 asks for no extra package details, since only versionName is read.
				 version = info.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				// version stays empty
			}
			
			return version;
	}


}
