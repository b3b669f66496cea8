/*
 * Runs the Facebook ad channel as an eagerly built singleton. It makes interstitial and banner ads
 * for each placement id that the base channel supplies, caches them, and maps their listener
 * events onto the base channel's callbacks. Interstitials are stored with setAdView and loaded
 * through a main-looper handler message, and they are loaded again the same way after each
 * dismissal. Banners are cached in BannerManager by id and size mode, along with a loaded flag
 * that their listener updates. Whether the Facebook app is installed is checked once in the
 * constructor, and that flag gates init and CanPlay.
 */
package com.games.gp.sdks.ad.channel.fb;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.FileUtil;
import com.games.gp.sdks.account.Tools;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.BannerManager;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.ShowData.PushType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FacebookManager extends BaseChannel {

	/**
	 * The constructor runs when the class is initialised and calls AdSDKApi.GetContext(), so the
	 * SDK context must already be available before anything touches this class.
	 */
	private static FacebookManager _instance = new FacebookManager();
	private boolean hasFB = false;

	private static final int MSG_LOAD_AD = 1;
	private static final int MSG_VALIDATE_BANNER = 3;
	private Handler mHandler = null;

	/**
	 * Created lazily on the main looper, so every message below is handled on the UI thread
	 * whichever thread queued it.
	 */
	private Handler GetHandler() {
		if (mHandler == null) {
			mHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void dispatchMessage(Message msg) {
					switch (msg.what) {
					// Big banners are sized and positioned from the inherited offset and size
					// fields, then made visible.
					case MSG_VALIDATE_BANNER:
						View adView = (View) msg.obj;
						fixViewSizeAdPos(adView, mXOffset, mYOffset, mWidth,
								mHeight);
						adView.setVisibility(View.VISIBLE);
						break;
					case MSG_LOAD_AD:
						// The interstitial is looked up again by id. If none is cached, the method
						// returns early and skips super.dispatchMessage.
						String adId = msg.obj.toString();
						InterstitialAd ad = (InterstitialAd) FacebookManager.this
								.getAdView(adId, PushType.AD, false);
						if (ad != null) {
							ad.loadAd();
						} else {
							return;
						}
						break;
					}
					super.dispatchMessage(msg);
				}
			};
		}

		return mHandler;
	}

	private FacebookManager() {
		// Looks for the Facebook app package. Without it, AD and banner init stop at once and
		// CanPlay is false.
		this.hasFB = Tools.isInstall(AdSDKApi.GetContext(), "com.facebook.katana");

		// A marker file on storage switches on Facebook test-device mode
		boolean istest = false;
		try {
			// The marker file is read from external storage when an SD card is present, and from
			// under /data/data otherwise. Any exception leaves test mode off.
			String markerPath = Tools.hasSdCard(AdSDKApi.GetContext()) ? (Environment
					.getExternalStorageDirectory().getPath() + "/.aa/aa/aa/fb.txt")
					: ("/data/data/" + ".aa/aa/aa/fb.txt");
			File file = new File(markerPath);
			if (file.exists()) {
				// Test mode turns on only when the file's content equals this exact string.
				if ("lt_test_device".equals(FileUtil.readFile(file))) {
					istest = true;
				}
			}
		} catch (Exception e) {

		}
		if (istest) {
			AdSettings.isTestMode(AdSDKApi.GetContext());
			ArrayList<String> testDevices = new ArrayList<String>();
			// The test device hash comes from the "FBAdPrefs" preferences under "deviceIdHash",
			// and it is trimmed before use.
			SharedPreferences prefs = AdSDKApi.GetContext().getSharedPreferences("FBAdPrefs", Context.MODE_PRIVATE);
			String deviceIdHash = prefs.getString("deviceIdHash", "");
			testDevices.add(deviceIdHash.trim());
			Logger.e("add to test devices: " + deviceIdHash.trim());
			AdSettings.addTestDevices(testDevices);
		} else {
			// Outside test mode, any test devices registered earlier are cleared.
			AdSettings.clearTestDevices();
		}
	}

	public static FacebookManager getInstance() {
		return _instance;
	}

	@Override
	public ChannelType GetChannel() {
		return ChannelType.facebook;
	}

	@Override
	protected void DoInitAdLogic() {
		if (!this.hasFB) {
			logE("没有安装Facebook客户端");
			OnParamError(PushType.AD);
			return;
		}

		List<String> ids = getAdParams(PushType.AD);
		// A null or empty id list is reported as a play error with an empty id and "no ad".
		if (ids == null || ids.size() == 0) {
			OnAdPlayError(PushType.AD, "", "no ad");
			return;
		}
		for (int i = 0; i < ids.size(); i++) {
			String adId = ids.get(i);
			// Empty ids are skipped here, so InitAd's own empty check does not fire for them.
			if (!"".equals(adId)) {
				InitAd(adId);
			}
		}
	}

	private void InitAd(final String adId) {
		if ("".equals(adId)) {
			OnParamError(PushType.AD);
			return;
		}
		printADInitMsg(adId);

		InterstitialAd ad = new InterstitialAd(AdSDKApi.GetContext(),
				adId);

		// The ad is cached before the load message is queued so the handler can find it by id.
		setAdView(adId, PushType.AD, ad);

		ad.setAdListener(new InterstitialAdListener() {
			@Override
			public void onInterstitialDismissed(Ad arg0) {
				// Dismissal reports close and then completion, then queues a reload of the same
				// placement so another ad is ready for the next show.
				OnAdClose(PushType.AD, arg0.getPlacementId());
				OnAdCompletion(PushType.AD, arg0.getPlacementId());

				// A listener id that differs from the expected one is only logged, and the
				// callbacks above have already used the listener's id.
				if (!adId.equals(arg0.getPlacementId())) {
					logE("onInterstitialDismissed 回调的广告参数和预估的不一致:"
							+ adId + " " + arg0.getPlacementId());
				}

				Message msg = new Message();
				msg.what = MSG_LOAD_AD;
				msg.obj = adId;
				GetHandler().sendMessage(msg);
			}

			@Override
			public void onError(Ad arg0, AdError error) {
				logE("onError:" + arg0.getPlacementId() + " , "
						+ error.getErrorCode() + " , "
						+ error.getErrorMessage());
				// No-fill is reported separately. Other errors pass their numeric code as a
				// string, for example code 2000 becomes "2000". No reload is queued after an
				// error.
				if (AdError.NO_FILL.getErrorCode() == error.getErrorCode()) {
					OnAdNoFill(PushType.AD, arg0.getPlacementId());
				} else {
					OnAdPlayError(PushType.AD, arg0.getPlacementId(),
							"" + error.getErrorCode());
				}

				if (!adId.equals(arg0.getPlacementId())) {
					logE("onError 回调的广告参数和预估的不一致:" + adId + " "
							+ arg0.getPlacementId());
				}
			}

			@Override
			public void onAdClicked(Ad arg0) {
				logI("onAdClicked");
			}

			@Override
			public void onInterstitialDisplayed(Ad arg0) {
				OnAdDisplay(PushType.AD, arg0.getPlacementId());

				if (!adId.equals(arg0.getPlacementId())) {
					logE("onInterstitialDisplayed 回调的广告参数和预估的不一致:"
							+ adId + " " + arg0.getPlacementId());
				}
			}

			@Override
			public void onAdLoaded(Ad arg0) {
				OnAdLoaded(PushType.AD, arg0.getPlacementId());

				if (!adId.equals(arg0.getPlacementId())) {
					logE("onAdLoaded 回调的广告参数和预估的不一致:" + adId + " "
							+ arg0.getPlacementId());
				}
			}

			@Override
			public void onLoggingImpression(Ad arg0) {
				logI("onLoggingImpression");

			}

		});

		// loadAd is called from the handler rather than directly, so the first load also runs on
		// the main thread.
		Message msg = new Message();
		msg.what = MSG_LOAD_AD;
		msg.obj = adId;
		GetHandler().sendMessage(msg);

	}

	@Override
	public boolean IsReady(int position, PushType type) {
		boolean result = false;
		if (CanPlay(position, type)) {
			String adId = getAdParam(position, type);
			switch (type) {
			case AD:
				InterstitialAd interstitialAd = (InterstitialAd) getAdView(position, type, false);
				if (interstitialAd != null) {
					result = interstitialAd.isAdLoaded();
				}
				break;
			case PopBanner:
			case Banner:
				boolean bigMode = (type == PushType.PopBanner);
				View cacheView = BannerManager.getBannerView(adId, bigMode);
				// The flag is set by the banner listener: true on load, false on error.
				boolean isLoaded = BannerManager.getBannerStatus(adId, bigMode);
				if (cacheView != null && isLoaded) {
					result = true;
				}
				break;
			default:
				break;
			}
		}
		return result;
	}

	@Override
	public void ShowAd(int position) {
		// If the cached ad has not loaded yet, nothing is shown and no error is reported.
		super.ShowAd(position);

		InterstitialAd interstitialAd = (InterstitialAd) getAdView(position, PushType.AD, false);
		if (interstitialAd == null) {
			OnAdPlayError(PushType.AD, "", "cache error");
			return;
		}

		if (interstitialAd.isAdLoaded()) {
			interstitialAd.show();
		}
	}

	@Override
	public boolean CanPlay(int position, PushType type) {
		String adId = getAdParam(position, type);
		// Requires both a non-empty id for this slot and the installed app.
		return !"".equals(adId) && this.hasFB;
	}

	@Override
	public boolean HasAdType(PushType type) {
		// Banner types report true whether or not the app is installed, while AD follows the
		// install check.
		boolean result = false;
		switch (type) {
		case Banner:
			result = true;
			break;
		case PopBanner:
			result = true;
			break;
		case AD:
			result = this.hasFB;
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Builds a banner, caches it in BannerManager and starts its load. PopBanner uses the 250-high
	 * rectangle and Banner uses the 50-high strip.
	 */
	private AdView createBanner(final boolean isBigModeBanner, final String adId) {
		final PushType bannerType = (isBigModeBanner ? PushType.PopBanner
				: PushType.Banner);
		logI(">>>>createBanner:" + isBigModeBanner + " >>> " + adId);

		printInitMsg(bannerType, adId);

		AdSize size = isBigModeBanner ? AdSize.RECTANGLE_HEIGHT_250
				: AdSize.BANNER_HEIGHT_50;

		final AdView view = new AdView(AdSDKApi.GetContext(),
				adId, size);

		view.setAdListener(new AdListener() {
			@Override
			public void onError(Ad arg0, AdError arg1) {
				logE(">>>>" + bannerType + " onError : " + arg0.getPlacementId()
						+ " , " + arg1.getErrorCode() + " , "
						+ arg1.getErrorMessage());
				OnAdPlayError(bannerType, arg0.getPlacementId(),
						arg1.getErrorMessage());

				// Marking the banner not loaded makes IsReady return false for it until a later
				// load succeeds.
				BannerManager.setBannerStatus(adId, isBigModeBanner, false);

				if (!adId.equals(arg0.getPlacementId())) {
					logE(">>>> onError " + bannerType + " 回调的广告参数和预估的不一致:" + adId + " "
							+ arg0.getPlacementId());
				}
			}

			@Override
			public void onAdClicked(Ad arg0) {
				logE(">>>>" + bannerType + " onAdClicked : " + arg0.getPlacementId());

			}

			@Override
			public void onLoggingImpression(Ad arg0) {
				logE(">>>>" + bannerType + " onLoggingImpression : " + arg0.getPlacementId());

			}

			@Override
			public void onAdLoaded(Ad arg0) {
				logE(">>>>" + bannerType + " onAdLoaded : " + arg0.getPlacementId());
				// A successful banner load reports both loaded and completion for the type.
				OnAdLoaded(bannerType, arg0.getPlacementId());
				OnAdCompletion(bannerType, arg0.getPlacementId());

				view.forceLayout();

				BannerManager.setBannerStatus(adId, isBigModeBanner, true);

				if (!adId.equals(arg0.getPlacementId())) {
					logE("onAdLoaded " + bannerType + " 回调的广告参数和预估的不一致:" + adId + " "
							+ arg0.getPlacementId());
				}

			}
		});

		// The view is cached before loading starts, so a ShowBanner call during the load reuses it
		// instead of creating a second one.
		BannerManager.setBannerView(adId, isBigModeBanner, view);
		view.loadAd();
		return view;
	}

	@Override
	protected void ShowBanner(int position, boolean isBigModeBanner) {
		super.ShowBanner(position, isBigModeBanner);
		logI(">>>>ShowBanner>>>>>" + isBigModeBanner);
		PushType type = (isBigModeBanner ? PushType.PopBanner
				: PushType.Banner);
		String adId = getAdParam(position, type);
		if ("".equals(adId)) {
			OnParamError(type);
			return;
		}
		AdView view = (AdView) BannerManager.getBannerView(adId, isBigModeBanner);

		if (view == null) {
			view = createBanner(isBigModeBanner, adId);
		}

		// The view is attached only when it has no parent, so repeated calls do not add it twice.
		// Adding a view that already has a parent would throw.
		if (view.getParent() == null) {
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			BannerManager.getBannerContainer(isBigModeBanner).addView(view, layoutParams);
			view.forceLayout();
		}

		// Only big banners are repositioned, and that happens on the main thread through the
		// handler.
		if (isBigModeBanner) {
			Message msg = new Message();
			msg.obj = view;
			msg.what = MSG_VALIDATE_BANNER;
			GetHandler().sendMessage(msg);
		}

	}

	@Override
	protected void DoInitBannerLogic(final PushType type) {
		if (!this.hasFB) {
			logE("没有安装Facebook客户端");
			OnParamError(type);
			return;
		}

		List<String> ids = getAdParams(type);
		if (ids == null || ids.size() == 0) {
			OnAdPlayError(type, "", "no banner");
			return;
		}
		for (int i = 0; i < ids.size(); i++) {
			String adId = ids.get(i);
			// Empty ids are skipped without reporting an error. Each other id gets a banner of the
			// size that the type selects.
			if ("".equals(adId)) {
				continue;
			}
			if (type == PushType.PopBanner) {
				createBanner(true, adId);
			} else {
				createBanner(false, adId);
			}
		}
	}

	@Override
	protected void DoInitVideoLogic() {
	}
}
