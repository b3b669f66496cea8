/*
 * Lists the supported ad networks, each with a lowercase name, and maps each one to the singleton
 * BaseChannel that drives it; Null means no channel and resolves to DefaultChannel.
 */
package com.games.gp.sdks.ad.channel;

import com.games.gp.sdks.ad.channel.adcolony.AdcolonyManager;
import com.games.gp.sdks.ad.channel.admob.AdMobManager;
import com.games.gp.sdks.ad.channel.applovin.ApplovinManager;
import com.games.gp.sdks.ad.channel.fb.FacebookManager;
import com.games.gp.sdks.ad.channel.ironsource.IronsourceManager;
import com.games.gp.sdks.ad.channel.mobigame.MobiGameManager;
import com.games.gp.sdks.ad.channel.mobvista.MobvistaManager;
import com.games.gp.sdks.ad.channel.unity.UnityManager;
import com.games.gp.sdks.ad.channel.vungle.VungleManager;

import java.util.Locale;

public enum  ChannelType {
    Null(""),
    vungle("vungle"),
    unity("unity"),
    facebook("facebook"),
    admob("admob"),
    mobvista("mobvista"),
    applovin("applovin"),
    adcolony("adcolony"),
    ironsource("ironsource"),
    gmg("gmg");

    private String _name = "";
    ChannelType(String name){
        _name = name;
    }

    /**
     * Lowercases the input with the default locale and matches it to a constant name, so "AdMob"
     * yields admob. Unknown text, or a null argument, throws inside the try, prints the stack
     * trace and returns Null. "Null" also yields Null, because "null" is not a constant.
     */
    public static ChannelType ParesType(String typeName){
        ChannelType type = Null;
        try {
            type = valueOf(typeName.toLowerCase(Locale.getDefault()));
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return type;
    }

    public String GetName(){
        return _name;
    }

    /**
     * Every constant except Null has its own case; Null reaches the default branch and gets
     * DefaultChannel.
     */
    public BaseChannel Manager(){
        switch (this){
            case facebook:
                return FacebookManager.getInstance();
            case admob:
                return AdMobManager.getInstance();
            case vungle:
                return VungleManager.getInstance();
            case unity:
                return UnityManager.getInstance();
            case gmg:
                return MobiGameManager.getInstance();
            case mobvista:
                return MobvistaManager.getInstance();
            case applovin:
                return ApplovinManager.getInstance();
            case adcolony:
                return AdcolonyManager.getInstance();
            case ironsource:
                return IronsourceManager.getInstance();
            default:
                return DefaultChannel.GetInstance();
        }
    }
}
