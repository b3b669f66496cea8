/*
 * Holds the landscape flag and makes this install's user id.
 */
package com.games.gp.sdks.account;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The user of this install.
 */
public class GPSDK {
    /**
     * Whether the game runs in landscape; set by SDKMainActivity at start.
     */
    public static boolean staIshorizontal = false;

    /**
     * This install's user id, made once and kept in SharedPreferences; "" before the game's
     * context is known.
     */
    public static String getUid() {
        Context context = Global.gameContext;
        if (context == null) {
            return "";
        }
        SharedPreferences sp = context.getSharedPreferences("gpsdk_account", Context.MODE_PRIVATE);
        String uid = sp.getString("uid", "");
        if ("".equals(uid)) {
            // A random UUID with its dashes removed, 32 hex characters. commit writes
            // synchronously, so the id is stored before it is returned.
            uid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("uid", uid).commit();
        }
        return uid;
    }
}
