/*
 * Helpers for manifest meta-data, the config's app id, resource ids and rounded view backgrounds.
 */
package com.games.gp.sdks.account;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.games.gp.sdks.ad.util.DataCenter;

public class Utils {
    /**
     * A meta-data value of the manifest's application, "" when absent.
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Any value type is returned as text, so an integer meta-data of 5 gives "5". Every
            // failure gives "".
            if (info.metaData != null && info.metaData.get(key) != null) {
                return info.metaData.get(key).toString();
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * The game's app id from the SDK config.
     */
    public static String getAppId(Context context) {
        // The context is unused. The id comes only from the config, with "" as the default.
        return DataCenter.GetStringFromConfig("appId", "");
    }

    public static int getId(Context context, String name, String type) {
        // getIdentifier gives 0 when no resource of that name and type exists in the app's
        // package.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Gives the view a solid background of that colour with rounded corners.
     */
    public static void setViewColorDrawable(View view, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // 6 dp: at density 2.0 the radius is 12 px. Any existing background is replaced.
        drawable.setCornerRadius(6 * view.getResources().getDisplayMetrics().density);
        view.setBackground(drawable);
    }
}
