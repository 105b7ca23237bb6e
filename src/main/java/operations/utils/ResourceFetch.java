/*
 * Resolves a raw resource name to its ID in the app's package, or 0 if none matches.
 */
package operations.utils;

import android.content.Context;

public class ResourceFetch
{
	public static int r(Context context, String name)
	{
		return context.getApplicationContext().getResources().getIdentifier(name, "raw", context.getApplicationContext().getPackageName());
	}
}
