/*
 * Builds a full-screen exit prompt around a promotional image and reports what the user does with
 * it. The constructor stores the item, bitmap and display metrics, lays out the views in InitUI,
 * then reports exit_show on a background thread. Image clicks and the More games button report
 * exit_click and exit_more the same way before acting. Display width against height picks a
 * landscape layout with a five-slot button row or a portrait layout with a close icon on the
 * image. Yes ends the process, and dismiss recycles the bitmap.
 */
package com.games.gp.sdks.exit;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.account.SDKDrawableUtil;
import com.games.gp.sdks.account.Tools;
import com.games.gp.sdks.account.Utils;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.models.ShowData;
import com.games.gp.sdks.ad.net.ADNet;

public class ExitDialog extends Dialog {
    private Context mContext;
    private ExitPushItem mItem;
    private Bitmap mBitmap;
    private DisplayMetrics mDisplayMetrics;

    public ExitDialog(Context context, ExitPushItem item, Bitmap bitmap) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mContext = context;
        mItem = item;
        mDisplayMetrics = mContext.getResources().getDisplayMetrics();
        this.mBitmap = bitmap;
        // InitUI reads mDisplayMetrics and mBitmap, so both must be assigned first; a null bitmap
        // fails at the first getHeight or getWidth call.
        InitUI();

        // The report runs on a new thread so the ADNet call doesn't run on the thread building the
        // dialog; its result is only logged.
        new Thread(new Runnable() {

            @Override
            public void run() {
                String package_name = mItem.linkUrl;
                // linkUrl is cut at its first '&', so "com.example.game&src=exit" is reported as
                // "com.example.game"; a URL without '&' is sent whole.
                if (package_name.contains("&")) {
                    package_name = package_name.substring(0, package_name.indexOf("&"));
                }
                Logger.i("send exit_show result : " + new ADNet(
                        AdSDKApi.GetContext()).SendAdResult("exit_show",
                        ShowData.PushType.Other, 0,
                        package_name));

            }
        }).start();
    }

    private void InitUI() {
        RelativeLayout main = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        main.setBackgroundColor(Color.BLACK);
        main.setLayoutParams(mainLayoutParams);


        //标题栏
        RelativeLayout titleLayout = new RelativeLayout(mContext);
        // IDs 1, 2 and 3 are what the ABOVE and BELOW rules point at: the title sits above view 2
        // and the button row below it, so renumbering the image layout breaks both.
        titleLayout.setId(1);
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        titleLayoutParams.addRule(RelativeLayout.ABOVE, 2);
        titleLayout.setLayoutParams(titleLayoutParams);
        main.addView(titleLayout);

        //图片
        RelativeLayout imageLayout = new RelativeLayout(mContext);
        imageLayout.setId(2);
        RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The image block is centred on screen, and the title and buttons take the room left above
        // and below it.
        imageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageLayout.setLayoutParams(imageLayoutParams);
        main.addView(imageLayout);
        // Landscape fixes the image height as a share of screen height and scales the width to
        // keep the bitmap's aspect ratio: heightPixels 1000 gives height 694, and an 800 by 500
        // bitmap gives scale 1.388 and width 1110.
        if (isHorizontal()) {
            int imageViewHeight = (int) (mDisplayMetrics.heightPixels * 0.6944444f);
            Logger.d("densityDpi:" + mDisplayMetrics.densityDpi);
            Logger.d("density:" + mDisplayMetrics.density);
            Logger.d("scaledDensity:" + mDisplayMetrics.scaledDensity);
            Logger.d("xdpi:" + mDisplayMetrics.xdpi);
            Logger.d("ydpi:" + mDisplayMetrics.ydpi);
            float scale = imageViewHeight * 1.0f / mBitmap.getHeight();
            int imageViewWidth = (int) (mBitmap.getWidth() * scale);
            imageLayoutParams.width = imageViewWidth;
            imageLayoutParams.height = imageViewHeight;
        } else {
            // Portrait does the reverse, fixing the width and deriving the height: widthPixels
            // 1000 gives width 888, and a 600 by 900 bitmap gives scale 1.48 and height 1332.
            int imageViewWidth = (int) (mDisplayMetrics.widthPixels * 0.8888889f);
            float scale = imageViewWidth * 1.0f / mBitmap.getWidth();
            int imageViewHeight = (int) (mBitmap.getHeight() * scale);
            imageLayoutParams.width = imageViewWidth;
            imageLayoutParams.height = imageViewHeight;
        }


        //按钮
        LinearLayout buttonLayout = new LinearLayout(mContext);
        buttonLayout.setGravity(Gravity.CENTER_VERTICAL);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Child weights add up to 6 in both orientations: landscape uses 1.6, 0.7, 1.4, 0.7 and
        // 1.6 for left spacer, Yes, More games, Cancel and right spacer, and portrait uses 2 for
        // Yes and 4 for More games.
        buttonLayout.setWeightSum(6);
        buttonLayout.setId(3);
        // Padding and margins in this method are raw pixels, so they don't scale with screen
        // density.
        buttonLayout.setPadding(25, 8, 25, 8);
        RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonLayoutParams.addRule(RelativeLayout.BELOW, 2);
        buttonLayout.setLayoutParams(buttonLayoutParams);
        main.addView(buttonLayout);


        //标题
        TextView title = new TextView(mContext);
        title.setText("Are you sure to exit?");
        title.setTextColor(Color.WHITE);
        // The size is in scaled pixels, the unit the single-argument setTextSize uses.
        title.setTextSize(24);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        title.setLayoutParams(titleParams);
        titleLayout.addView(title);

        //图片
        ImageView imageView = new ImageView(mContext);
        RelativeLayout.LayoutParams imageViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(imageViewLayoutParams);
        imageView.setImageBitmap(mBitmap);
        imageLayout.addView(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        String package_name = mItem.linkUrl;
                        if (package_name.contains("&")) {
                            package_name = package_name.substring(0, package_name.indexOf("&"));
                        }
                        Logger.i("send click result : " + new ADNet(
                                AdSDKApi.GetContext()).SendAdResult("exit_click",
                                ShowData.PushType.Other, 0,
                                package_name));
                    }
                }).start();
                // Runs at once on the click thread, without waiting for the exit_click report
                // started above.
                ExitPushManager.getInstance().OnClick(mItem);

            }
        });

        final Button more_button = new Button(mContext);
        more_button.setText("More games");
        setBlueDrawable(more_button);
        LinearLayout.LayoutParams moreParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        more_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        Logger.i("send exit_more result : " + new ADNet(
                                AdSDKApi.GetContext()).SendAdResult("exit_more",
                                ShowData.PushType.Other, 0,
                                ""));
                    }
                }).start();
                // Falls back to a web page shown in a dialog when the app wall can't be shown; its
                // screen parameter is 1 when GPSDK reports horizontal and 2 otherwise.
                if (AdSDKApi.canAppWallShow()) {
                    AdSDKApi.showAppWall();
                } else {
                    Tools.showWebViewByDialog("http://h5.games-portal.example/h5?screen=" + (GPSDK.staIshorizontal ? "1" : "2"), null);
                }
            }
        });

        Button yesButton = new Button(mContext);
        yesButton.setTextColor(Color.WHITE);
        yesButton.setText("Yes");
        LinearLayout.LayoutParams yesParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Landscape pads the row with flexible spacers on both sides and uses gray buttons; with
        // wrap-content widths, the weights split only the space left after each child's own width.
        if (isHorizontal()) {
            //左侧占位


            final RelativeLayout leftSpacer = new RelativeLayout(mContext);
            LinearLayout.LayoutParams yesMarginParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            yesMarginParams.weight = 1.6f;
            leftSpacer.setLayoutParams(yesMarginParams);
            buttonLayout.addView(leftSpacer);

            setGrayDrawable(yesButton);
            moreParams.weight = 1.4f;
            yesParams.weight = 0.7f;

            // Margins of 12 separate More games from Yes on its left and Cancel on its right.
            moreParams.setMargins(12, 0, 12, 0);
        } else {

            // Portrait has no Cancel button; this close icon in the image's top-left corner
            // dismisses the dialog instead.
            ImageView close = new ImageView(mContext);
            RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            close.setLayoutParams(closeParams);
            // closeParams is the same object already set on the view, so margins and rules added
            // after setLayoutParams still apply.
            closeParams.setMargins(8, 8, 8, 8);
            closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            closeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            close.setBackgroundDrawable(SDKDrawableUtil.getInstance(mContext).getDrawable("assets/ad/shell_close.png"));
            imageLayout.addView(close);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ExitDialog.this.dismiss();
                }
            });

            // In portrait, Yes appears as plain underlined text, leaving More games as the only
            // filled button.
            yesButton.setBackgroundColor(Color.TRANSPARENT);
            yesButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

            moreParams.weight = 4;
            yesParams.weight = 2;
        }
        // Yes is added before More games, so it sits to its left in both orientations; in
        // landscape the left spacer is already in place ahead of it.
        yesButton.setLayoutParams(yesParams);
        buttonLayout.addView(yesButton);
        more_button.setLayoutParams(moreParams);
        buttonLayout.addView(more_button);

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the whole process at once rather than dismissing the dialog.
                System.exit(0);
            }
        });

        if (isHorizontal()) {
            // Cancel and the right spacer are appended after More games to complete the landscape
            // row.
            Button cancel = new Button(mContext);
            cancel.setText("Cancel");
            LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            cancelParams.weight = 0.7f;
            cancel.setLayoutParams(cancelParams);
            setGrayDrawable(cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ExitDialog.this.dismiss();
                }
            });
            buttonLayout.addView(cancel);
            final RelativeLayout rightSpacer = new RelativeLayout(mContext);
            LinearLayout.LayoutParams cancelMarginParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            cancelMarginParams.weight = 1.6f;
            rightSpacer.setLayoutParams(cancelMarginParams);
            buttonLayout.addView(rightSpacer);
        }

        setContentView(main);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The bitmap is recycled only after super.dismiss has taken the dialog off screen;
        // clearing the field makes a repeated dismiss skip the recycle.
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    /*
     * 是否横屏显示
     */
    protected boolean isHorizontal() {
        // Equal width and height count as portrait.
        if (mDisplayMetrics.widthPixels > mDisplayMetrics.heightPixels)
            return true;
        return false;
    }

    /**
     * Used for More games; setGrayDrawable below styles the landscape Yes and Cancel buttons.
     */
    public void setBlueDrawable(View view) {
        Utils.setViewColorDrawable(view, Color.BLUE);
    }

    public void setGrayDrawable(View view) {
        Utils.setViewColorDrawable(view, Color.GRAY);
    }
}
