package pl.oblevia.talkingcats.conf;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * App-wide settings.
 */
public class Consts {

    /**
     * Name of the screen's density bucket, used to pick density-specific assets, e.g.
     * "start/start_" + getResFolder(ctx) + ".jpg". A density between two buckets takes the higher.
     */
    public static String getResFolder(Context ctx) {
        int densityDpi = ctx.getResources().getDisplayMetrics().densityDpi;
        if (densityDpi <= DisplayMetrics.DENSITY_LOW) {
            return "ldpi";
        } else if (densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
            return "mdpi";
        } else if (densityDpi <= DisplayMetrics.DENSITY_HIGH) {
            return "hdpi";
        } else if (densityDpi <= DisplayMetrics.DENSITY_XHIGH) {
            return "xhdpi";
        } else if (densityDpi <= DisplayMetrics.DENSITY_XXHIGH) {
            return "xxhdpi";
        }
        return "xxxhdpi";
    }
}
