package testing;

import android.app.WallpaperManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host fix, not app code: stands in for Robolectric's own wallpaper shadow, which fails to load at
 * SDK 35 (it names an SDK 36 class). Keeps the resource last set as the wallpaper.
 */
@Implements(WallpaperManager.class)
public class WallpaperHost {

    private int resource;

    @Implementation
    protected int setResource(int resid, int which) {
        resource = resid;
        return 1;
    }

    @Implementation
    protected boolean hasResourceWallpaper(int resid) {
        return resid == resource;
    }
}
