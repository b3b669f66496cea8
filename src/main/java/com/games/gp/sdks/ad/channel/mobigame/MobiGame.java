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
import com.games.gp.sdks.share.OnResultListener;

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

    private static final Object mLock = new Object();
    private static List<GameShowData> mGames = new ArrayList<GameShowData>();
    private static boolean isLoading = false;
    private static boolean isLoaded = false;
    private static List<OnResultListener> mLoadListeners = new ArrayList<OnResultListener>();
    private static Handler mHandler = null;

    public interface MobiAdListener {
        void OnAdClose();

        void OnAdClick();
    }

    public static void LoadGameInfo() {
        LoadGameInfo(null);
    }

    /**
     * Starts the load unless it is running or has already succeeded. The listener, when given,
     * gets OnResult(success, list) on the main thread once the list is there (at once, posted, if
     * it already is).
     */
    public static void LoadGameInfo(OnResultListener listener) {
        synchronized (mLock) {
            if (isLoaded) {
                if (listener != null) {
                    notifyLoaded(listener);
                }
                return;
            }
            if (listener != null) {
                mLoadListeners.add(listener);
            }
            if (isLoading) {
                return;
            }
            isLoading = true;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<GameShowData> games = loadGames();
                // The hand-off runs on the main thread, where AdSDKApi's lists are read.
                GetHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        onLoadEnd(games);
                    }
                });
            }
        }).start();
    }

    /**
     * A copy of the loaded list; empty until a load has succeeded.
     */
    public static List<GameShowData> GetGames() {
        synchronized (mLock) {
            return new ArrayList<GameShowData>(mGames);
        }
    }

    /**
     * Runs on the loader thread: fetches the list and every picture. Null when the list can't be
     * had or is empty.
     */
    private static List<GameShowData> loadGames() {
        Context context = AdSDKApi.GetContext();
        if (context == null) {
            Logger.e("MobiGame: no context, promotion list not loaded");
            return null;
        }
        List<GameShowData> games = new ArrayList<GameShowData>();
        try {
            String result = HttpClientUtil.postString(URL_PROMOTION_LIST, new BaseNet(context).getBasicParams());
            Logger.d("MobiGame list: " + result);
            JSONArray arr = parseList(result);
            if (arr == null) {
                return null;
            }
            for (int i = 0; i < arr.length(); i++) {
                JSONObject jobj = arr.optJSONObject(i);
                if (jobj == null) {
                    continue;
                }
                GameShowData game = GameShowData.Parse(jobj);
                // An entry without a link has nothing to open, so it is left out.
                if (game.downloadUrl == null || "".equals(game.downloadUrl)) {
                    continue;
                }
                games.add(game);
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
            return null;
        }
        if (games.size() == 0) {
            Logger.i("MobiGame: the promotion list is empty");
            return null;
        }

        ImageDownloader downloader = new ImageDownloader(context);
        for (int i = 0; i < games.size(); i++) {
            GameShowData game = games.get(i);
            game.IsLogoReady = fetch(downloader, game.icon);
            game.logoFilePath = downloader.getCachedFile(game.icon == null ? "" : game.icon).getPath();
            // The promotion picture is only cached here; the in-house interstitial and the exit
            // prompt read it from the cache.
            fetch(downloader, game.img);
        }
        return games;
    }

    /**
     * The answer is either the array of games or {"status":1,"data":[...]}.
     */
    private static JSONArray parseList(String result) throws Exception {
        if (result == null) {
            return null;
        }
        String text = result.trim();
        if (text.startsWith("[")) {
            return new JSONArray(text);
        }
        JSONObject jobj = new JSONObject(text);
        if (jobj.optInt("status", 1) != 1) {
            Logger.e("MobiGame: server status " + jobj.opt("status"));
            return null;
        }
        return jobj.optJSONArray("data");
    }

    private static boolean fetch(ImageDownloader downloader, String url) {
        if (url == null || "".equals(url)) {
            return false;
        }
        Bitmap bitmap = downloader.getAdPic(url);
        if (bitmap == null) {
            return false;
        }
        bitmap.recycle();
        return true;
    }

    private static void onLoadEnd(List<GameShowData> games) {
        boolean success = games != null;
        List<OnResultListener> listeners;
        synchronized (mLock) {
            isLoading = false;
            isLoaded = success;
            if (success) {
                mGames = games;
            }
            listeners = new ArrayList<OnResultListener>(mLoadListeners);
            mLoadListeners.clear();
        }
        if (success) {
            AdSDKApi.SetInnerPushDatas(games);
            for (int i = 0; i < games.size(); i++) {
                if (games.get(i).IsLogoReady) {
                    AdSDKApi.addPushData(games.get(i));
                }
            }
        }
        Logger.i("MobiGame load " + (success ? "done, " + games.size() + " games" : "failed"));
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).OnResult(success, success ? GetGames() : null);
        }
    }

    private static void notifyLoaded(final OnResultListener listener) {
        GetHandler().post(new Runnable() {
            @Override
            public void run() {
                listener.OnResult(true, GetGames());
            }
        });
    }

    private static Handler GetHandler() {
        synchronized (mLock) {
            if (mHandler == null) {
                mHandler = new Handler(Looper.getMainLooper());
            }
            return mHandler;
        }
    }
}
