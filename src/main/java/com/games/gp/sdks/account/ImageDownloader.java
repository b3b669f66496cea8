/*
 * Fetches each image address once into the app's cache directory and decodes the image from that
 * file on every call, so repeat calls for one address skip the network.
 */
package com.games.gp.sdks.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.util.DataCenter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Pictures by address: from the file cache when already fetched, else fetched and cached.
 */
public class ImageDownloader {
    private Context mContext;

    public ImageDownloader(Context context) {
        mContext = context;
    }

    public File getCachedFile(String url) {
        File dir = new File(mContext.getCacheDir(), "adpic");
        dir.mkdirs();
        // The file is named after the address's hashCode in hex: a hash of -1 gives
        // "ffffffff.img".
        return new File(dir, Integer.toHexString(url.hashCode()) + ".img");
    }

    /**
     * Blocks while fetching; null when the picture can't be had.
     */
    public Bitmap getAdPic(String url) {
        if (url == null || "".equals(url)) {
            return null;
        }
        File file = getCachedFile(url);
        if (!file.exists()) {
            // The download is written to a .part file and renamed only after the full copy. An
            // interrupted fetch therefore never leaves a file under the cached name, which later
            // calls would take as complete.
            File part = new File(file.getPath() + ".part");
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(DataCenter.GetServerUrl(url)).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                part.renameTo(file);
            } catch (Exception e) {
                // The partial file is removed and null returned. The next call fetches again.
                part.delete();
                Logger.e("getAdPic failed: " + url + " " + e);
                return null;
            }
        }
        // decodeStream, not decodeFile: the latter closes its file through a path Robolectric can't
        // run on Java 17 without opening java.io.
        try (InputStream in = new FileInputStream(file)) {
            // decodeStream gives null for data that is not an image.
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }
}
