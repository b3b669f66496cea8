/*
 * Static helpers for package checks, opening addresses in other apps or in a dialog WebView, and
 * reading storage and network state.
 */
package com.games.gp.sdks.account;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.util.DataCenter;

public class Tools {
    /**
     * Whether the app is installed; pkg may be what GameShowData keeps (the tail of a link).
     */
    public static boolean isInstall(Context context, String pkg) {
        try {
            // Looks up the cleaned name. Any failure means not installed.
            context.getPackageManager().getPackageInfo(getRealPackageName(pkg), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The package name in the tail of a download link: "/details?id=a.b&x=y" and "/a.b" give "a.b".
     */
    public static String getRealPackageName(String pkg) {
        // "/details?id=a.b&hl=en" gives "a.b&hl=en" after id=, and the & cut leaves "a.b".
        // "/a.b?x=1" has no id=, so it is cut at ? and then loses its slash. A plain "a.b" comes
        // back unchanged, and null gives "".
        if (pkg == null) {
            return "";
        }
        String name = pkg;
        int id = name.indexOf("id=");
        if (id >= 0) {
            name = name.substring(id + 3);
        } else if (name.contains("?")) {
            name = name.substring(0, name.indexOf("?"));
        }
        if (name.contains("&")) {
            name = name.substring(0, name.indexOf("&"));
        }
        if (name.startsWith("/")) {
            name = name.substring(1);
        }
        return name;
    }

    public static boolean hasSdCard(Context context) {
        // The context is unused. The result only reports whether the primary external storage is
        // mounted.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static void callWebBrowser(Context context, String url) {
        startIntent(context, Uri.parse(url), null);
    }

    /**
     * Opens the Uri in the given app when it is installed, else in any app that takes it.
     */
    public static void startIntent(Context context, Uri uri, String pkg) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // The package is pinned only when it is installed. Otherwise Android picks any app
            // that takes the Uri.
            if (pkg != null && isInstall(context, pkg)) {
                intent.setPackage(pkg);
            }
            // NEW_TASK lets the start work from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // Failures, such as no app taking the Uri, are logged and not thrown.
            Logger.printStackTrace(e);
        }
    }

    /**
     * Opens the address in a WebView inside a Dialog over the game.
     */
    public static void showWebViewByDialog(String url, DialogInterface.OnDismissListener listener) {
        // Builds views and shows a dialog, so it must run on the main thread. Dismissing the
        // dialog calls the given listener.
        Context context = AdSDKApi.GetContext();
        Dialog dialog = new Dialog(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        WebView webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(DataCenter.GetServerUrl(url));
        dialog.setContentView(webView);
        dialog.setOnDismissListener(listener);
        dialog.show();
    }

    public static boolean isNetWorking(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Gives false when there is no connectivity service or no active network.
        return info != null && info.isConnected();
    }
}
