/*
 * Decodes images from the class path into drawables sized by the context's resources, through one
 * cached instance.
 */
package com.games.gp.sdks.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.games.gp.sdks.Logger;

import java.io.InputStream;

/**
 * Loads the images that ship inside the SDK (class-path resources such as "assets/ad/x.png").
 */
public class SDKDrawableUtil {
    private static SDKDrawableUtil instance = null;
    private Context mContext;

    private SDKDrawableUtil(Context context) {
        mContext = context;
    }

    public static SDKDrawableUtil getInstance(Context context) {
        // The instance is replaced whenever another context is passed, so it holds only the latest
        // context.
        if (instance == null || instance.mContext != context) {
            instance = new SDKDrawableUtil(context);
        }
        return instance;
    }

    public Drawable getDrawable(String path) {
        // A missing or undecodable resource yields null, either from the decode or from the catch.
        try (InputStream in = SDKDrawableUtil.class.getClassLoader().getResourceAsStream(path)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            return bitmap == null ? null : new BitmapDrawable(mContext.getResources(), bitmap);
        } catch (Exception e) {
            Logger.e("no drawable " + path);
            return null;
        }
    }
}
