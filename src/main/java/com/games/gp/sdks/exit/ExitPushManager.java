package com.games.gp.sdks.exit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.ImageDownloader;
import com.games.gp.sdks.account.Tools;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.mobigame.GameShowData;
import com.games.gp.sdks.ad.channel.mobigame.MobiGame;

import java.util.List;

/**
 * Opens the exit prompt over a promoted game, and the game's page when its picture is tapped.
 */
public class ExitPushManager {
    private static ExitPushManager _instance = new ExitPushManager();

    private ExitPushManager() {
    }

    public static ExitPushManager getInstance() {
        return _instance;
    }

    /**
     * A link starting with "http" opens in the browser; anything else is a package id opened in
     * the Play Store.
     */
    public void OnClick(ExitPushItem item) {
        Activity context = AdSDKApi.GetContext();
        if (item.linkUrl.startsWith("http")) {
            Tools.callWebBrowser(context, item.linkUrl);
        } else {
            Uri uri = Uri.parse("market://details?id=" + item.linkUrl);
            Tools.startIntent(context, uri, "com.android.vending");
        }
    }

    /**
     * Called by the game when the player wants to leave, from any thread. Shows the exit prompt
     * over the first promoted game whose picture is cached and which is not installed here; with
     * no such game nothing opens.
     */
    public static void ShowExitDialog() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Activity context = AdSDKApi.GetContext();
                ImageDownloader downloader = new ImageDownloader(context);
                List<GameShowData> games = MobiGame.GetGames();
                for (int i = 0; i < games.size(); i++) {
                    GameShowData game = games.get(i);
                    if ("".equals(game.img) || !downloader.getCachedFile(game.img).exists()
                            || Tools.isInstall(context, game.packageName)) {
                        continue;
                    }
                    // The picture is cached, so this only decodes the file.
                    Bitmap bitmap = downloader.getAdPic(game.img);
                    if (bitmap != null) {
                        ExitPushItem item = new ExitPushItem();
                        item.linkUrl = game.downloadUrl;
                        new ExitDialog(context, item, bitmap).show();
                        return;
                    }
                }
                Logger.i("ShowExitDialog: no game to promote, the exit prompt is not shown");
            }
        });
    }
}
