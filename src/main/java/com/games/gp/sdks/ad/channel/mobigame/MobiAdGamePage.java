/*
 * Shows one image ad full-screen in a translucent dialog with a close area at its top-left. The
 * constructor records the item and listener, reads the screen metrics and fetches the ad bitmap.
 * The layout is built only in show(), after the dialog appears. Tapping the image opens the ad's
 * target and reports a click. Every dismissal after setup reports a close to the listener. If
 * building the layout throws, the dialog dismisses itself before the dismiss listener is set, so
 * no close is reported.
 */
package com.games.gp.sdks.ad.channel.mobigame;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.Global;
import com.games.gp.sdks.account.ImageDownloader;
import com.games.gp.sdks.account.SDKDrawableUtil;
import com.games.gp.sdks.account.Tools;
import com.games.gp.sdks.ad.AdSDKApi;

public class MobiAdGamePage extends Dialog {

    /**
     * Points to the most recently constructed page; nothing shown here clears it.
     */
    public static MobiAdGamePage Instance = null;

    private Context context = null;
    private ImageView ivClose = null;
    protected SDKDrawableUtil util = null;
    private RelativeLayout root = null;
    private ImageView ivBackground = null;

    private Bitmap bmBackground = null;
    private MobiGameAdItem mData = null;

    private int RL_WP = RelativeLayout.LayoutParams.WRAP_CONTENT;
    private MobiGame.MobiAdListener mListener;
    private int width;
    private int height;
    private DisplayMetrics dm = null;

    public MobiAdGamePage(Context context, MobiGameAdItem item, MobiGame.MobiAdListener listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.mData = item;
        MobiAdGamePage.Instance = this;
        mListener = listener;
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        util = SDKDrawableUtil.getInstance(context);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        // The bitmap is only used in initUI; a null result makes initUI throw inside show(), which
        // dismisses the dialog.
        bmBackground = new ImageDownloader(context).getAdPic(mData.imageUrl);
    }

    private void initUI() {
        // Fit-inside scaling takes the smaller ratio. Example: an 800x600 image on a 1920x1080
        // screen gives WScale 2.4 and HScale 1.8, so scale 1.8 and a 1440x1080 image.
        float WScale = dm.widthPixels * 1.0f / bmBackground.getWidth();
        float HScale = dm.heightPixels * 1.0f / bmBackground.getHeight();
        float scale = WScale;
        if (WScale > HScale) {
            scale = HScale;
        }
        this.width = (int) (bmBackground.getWidth() * scale);
        this.height = (int) (bmBackground.getHeight() * scale);
        Logger.d("bmBackground.getWidth()==" + bmBackground.getWidth());
        Logger.d("bmBackground.getHeight()==" + bmBackground.getHeight());
        Logger.d("width==" + width + "");
        Logger.d("height==" + height + "");
        Logger.d("scale==" + scale + "");
        RelativeLayout.LayoutParams params_root = new RelativeLayout.LayoutParams(width, height);
        root = new RelativeLayout(context);
        root.setBackgroundColor(Color.BLACK);
        root.setLayoutParams(params_root);

        ivBackground = new ImageView(context);
        RelativeLayout.LayoutParams params_background = new RelativeLayout.LayoutParams(width, height);
        params_background.addRule(RelativeLayout.CENTER_IN_PARENT);
        ivBackground.setLayoutParams(params_background);
        ivBackground.setImageBitmap(bmBackground);

        ivClose = new ImageView(context);
        RelativeLayout.LayoutParams params_close = new RelativeLayout.LayoutParams(RL_WP, RL_WP);
        params_close.addRule(RelativeLayout.CENTER_IN_PARENT);
        Drawable d_close = util.getDrawable("assets/adImg/chacha.png");
        // The close icon margins are 20px beyond half the unused screen space. In the example,
        // left = (1920-1440)/2+20 = 260 and top = 0/2+20 = 20.
        int left = (dm.widthPixels - width) / 2 + 20;
        int top = (dm.heightPixels - height) / 2 + 20;
        Logger.d("left:" + left);
        Logger.d("top:" + top);
        params_close.setMargins(left, top, 0, 0);
        ivClose.setLayoutParams(params_close);
        ivClose.setBackgroundDrawable(d_close);

        RelativeLayout close_root = new RelativeLayout(context);
        // The tap area is a square: one sixth of the height in landscape, otherwise one eighth of
        // the width. In the example that is 1080/6 = 180.
        int closeAreaSize = dm.widthPixels > dm.heightPixels ? dm.heightPixels / 6 : dm.widthPixels / 8;
        RelativeLayout.LayoutParams params_close_root = new RelativeLayout.LayoutParams(closeAreaSize, closeAreaSize);
        params_close_root.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params_close_root.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        close_root.setLayoutParams(params_close_root);
        close_root.addView(ivClose);
        // The whole square dismisses the dialog, not just the icon, so small icons stay easy to
        // hit.
        close_root.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobiAdGamePage.this.dismiss();
            }
        });

        root.addView(ivBackground);
        root.addView(close_root);

        this.setContentView(root);
    }

    private void setFunction() {
        // Fires for every dismissal, whether from the close area, an image tap or another dismiss,
        // so OnAdClose follows OnAdClick after an image tap.
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                if (mListener != null)
                    mListener.OnAdClose();
            }
        });

        ivBackground.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Values starting with "http" open in a browser through Global.gameContext,
                    // and "www" through AdSDKApi.GetContext(). Any other value is taken as a
                    // package id and opened as a market link with com.android.vending.
                    if (mData.value.startsWith("http")) {
                        Tools.callWebBrowser(Global.gameContext, mData.value);
                    } else if (mData.value.startsWith("www")) {
                        Tools.callWebBrowser(AdSDKApi.GetContext(), mData.value);
                    } else {
                        Uri uri = Uri.parse("market://details?id=" + mData.value);
                        Tools.startIntent(Global.gameContext, uri, "com.android.vending");
                    }
                } catch (Exception e) {
                }
                // Exceptions from opening the target are swallowed, so the click is still reported
                // and the dialog still closes.
                if (mListener != null) {
                    mListener.OnAdClick();
                }
                MobiAdGamePage.this.dismiss();
            }
        });
    }

    @Override
    public void show() {
        // The dialog is shown before the layout is built; the window background and layout are set
        // afterwards, inside the guarded block.
        super.show();
        try {
            getWindow().setBackgroundDrawable(util.getDrawable("assets/adImg/translate.png"));
            initUI();
            setFunction();
        } catch (Exception e) {
            e.printStackTrace();
            this.dismiss();
        }

    }

}
