package com.games.gp.sdks.ad.channel.mobigame;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.BaseNet;
import com.games.gp.sdks.account.HttpClientUtil;
import com.games.gp.sdks.account.ImageDownloader;
import com.games.gp.sdks.ad.AdSDKApi;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The in-house cross-promotion list: loaded once from the API server with every logo and
 * promotion picture fetched into the picture cache, then handed to AdSDKApi.
 */
public class MobiGame {
    private static final String URL_PROMOTION_LIST = "https://api.service.example/promotion/list";

    private static boolean isLoading = false;
    private static boolean isLoaded = false;
    private static List<GameShowData> mGames = new ArrayList<GameShowData>();

    public interface MobiAdListener {
        void OnAdClose();

        void OnAdClick();
    }

    /**
     * Starts the load unless it is running or has already succeeded.
     */
    public static synchronized void LoadGameInfo() {
        if (isLoading || isLoaded) {
            return;
        }
        isLoading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<GameShowData> games = loadGames();
                // AdSDKApi's lists are read on the main thread, so they are filled there.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onLoadEnd(games);
                    }
                });
            }
        }).start();
    }

    /**
     * Every loaded game, logo or not (the in-house interstitial and the exit prompt need only the
     * promotion picture); empty until a load has succeeded. Read on the main thread.
     */
    public static List<GameShowData> GetGames() {
        return mGames;
    }

    /**
     * Runs on the loader thread: the list and every picture. Null when the list can't be had.
     */
    private static List<GameShowData> loadGames() {
        Context context = AdSDKApi.GetContext();
        List<GameShowData> games = new ArrayList<GameShowData>();
        try {
            String result = HttpClientUtil.postString(URL_PROMOTION_LIST, new BaseNet(context).getBasicParams());
            JSONArray arr = new JSONObject(result).getJSONArray("data");
            for (int i = 0; i < arr.length(); i++) {
                games.add(GameShowData.Parse(arr.getJSONObject(i)));
            }
        } catch (Exception e) {
            Logger.e("MobiGame: promotion list not loaded: " + e);
            return null;
        }
        ImageDownloader downloader = new ImageDownloader(context);
        for (int i = 0; i < games.size(); i++) {
            GameShowData game = games.get(i);
            game.IsLogoReady = fetch(downloader, game.icon);
            // The promotion picture is only cached here; the in-house interstitial and the exit
            // prompt read it from the cache.
            fetch(downloader, game.img);
        }
        return games;
    }

    private static boolean fetch(ImageDownloader downloader, String url) {
        Bitmap bitmap = downloader.getAdPic(url);
        if (bitmap == null) {
            return false;
        }
        bitmap.recycle();
        return true;
    }

    private static void onLoadEnd(List<GameShowData> games) {
        synchronized (MobiGame.class) {
            isLoading = false;
            isLoaded = games != null;
        }
        if (games == null) {
            return;
        }
        Logger.i("MobiGame: " + games.size() + " games loaded");
        mGames = games;
        AdSDKApi.SetInnerPushDatas(games);
        for (int i = 0; i < games.size(); i++) {
            if (games.get(i).IsLogoReady) {
                AdSDKApi.addPushData(games.get(i));
            }
        }
    }
}
