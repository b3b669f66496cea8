/*
 * Connects the shared ad-channel base class to the Mobvista SDK for interstitial (AD) and rewarded
 * video ads. Init requests from the base class are posted to a main-looper Handler. When
 * dispatched, the Handler initialises the SDK from config if needed, builds one SDK handler per
 * configured ad id, stores it with setAdView and posts a load message for it. SDK listeners
 * forward load, show, close and error events to the base-class On* callbacks and post a reload
 * after each close. Interstitial readiness is a boolean kept in Redis under a per-id key, set on
 * load success and cleared on show success, while video readiness is asked of the SDK handler
 * directly.
 */
package com.games.gp.sdks.ad.channel.mobvista;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.biz.AdController;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.channel.Redis;
import com.games.gp.sdks.ad.models.ShowData;
import com.games.gp.sdks.ad.util.DataCenter;
import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.InterstitialListener;
import com.mobvista.msdk.out.MVInterstitialHandler;
import com.mobvista.msdk.out.MVRewardVideoHandler;
import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.mobvista.msdk.out.RewardVideoListener;

import java.util.HashMap;
import java.util.List;

public class MobvistaManager extends BaseChannel {
	/**
	 * Message codes handled by the Handler from GetHandler. Codes 2 and 3 carry the ad id in
	 * msg.obj, while 4 and 5 carry nothing.
	 */
	private static final int MSG_REQUARE_VIDEO = 2;
	private static final int MSG_REQUARE_AD = 3;
	private static final int MSG_INIT_AD_LOGIC = 4;
	private static final int MSG_INIT_VIDEO_LOGIC = 5;
	/**
	 * Single shared instance; the constructor is private, so callers go through getInstance.
	 */
	private static MobvistaManager _instance = new MobvistaManager();
	private String mAppId = "";
	private String mAppKey = "";
	/**
	 * Placement passed to the SDK's show call for rewarded video, read from config right after the
	 * app id and key.
	 */
	private String mRewardId = "";
	/**
	 * Created on the first GetHandler call and reused afterwards.
	 */
	private Handler mHandler = null;

	public static MobvistaManager getInstance() {
		return _instance;
	}

	private MobvistaManager() {
	}

	/**
	 * For ad id "u1" this yields "mobvista__AD_u1__ad_ready_key", so each interstitial unit has
	 * its own ready flag in Redis.
	 */
	private String getInterstitialReadyKey(String adId){
		return GetChannel().name()+"__"+ ShowData.PushType.AD.name()+"_"+adId+"__ad_ready_key";
	}
	
	private Handler GetHandler() {
		if (mHandler == null) {
			// Bound to the main looper, so SDK loads and the posted init logic run on the UI
			// thread whatever thread sent the message.
			mHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void dispatchMessage(Message msg) {
					switch (msg.what) {
					case MSG_REQUARE_VIDEO: {
						// msg.obj is the ad id string, and getAdView finds the SDK handler that
						// setAdView stored for it; when none is stored, the method returns before
						// reaching super.dispatchMessage.
						String param = msg.obj.toString();
						MVRewardVideoHandler videoHandler = (MVRewardVideoHandler) getAdView(param, ShowData.PushType.Video, false);
						if (videoHandler != null) {
							videoHandler.load();
							break;
						}
						return;
					}
					case MSG_REQUARE_AD: {
							String param = msg.obj.toString();
							MVInterstitialHandler adHandler = (MVInterstitialHandler) getAdView(param, ShowData.PushType.AD, false);
							if (adHandler != null) {
								adHandler.preload();
								break;
							}
						return;
					}
					case MSG_INIT_AD_LOGIC:
					    __DoInitAdLogic();  
						break;
					case MSG_INIT_VIDEO_LOGIC:
						__DoInitVideoLogic();
						break;
					default:
						break;
					}

					// Reached for both init messages and after a successful load or preload.
					super.dispatchMessage(msg);
				}
			};
		}
		return mHandler;
	}

	/**
	 * Reads config and calls SDK init only while mAppKey is empty; once app id and key are both
	 * set, later calls return true without initialising again. Returns false if either config
	 * value is empty, so the next call reads config again.
	 */
	private boolean TryInitSDK() {
		boolean sdkReady = true;
		if (TextUtils.isEmpty(mAppKey)) {
			mAppId = DataCenter.GetStringFromConfig("mobvistaAppId", "");
			if (TextUtils.isEmpty(mAppId)) {
				sdkReady = false;
			} else {
				mAppKey = DataCenter.GetStringFromConfig("mobvistaAppKey", "");
				if (TextUtils.isEmpty(mAppKey)) {
					sdkReady = false;
				} else {
					mRewardId = DataCenter.GetStringFromConfig("mobvistaRewardId", "");

					MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
					sdk.init(sdk.getMVConfigurationMap(mAppId, mAppKey), AdSDKApi.GetContext());
				}
			}
		}
		return sdkReady;
	}

	@Override
	protected void DoInitBannerLogic(ShowData.PushType pushType) {
	}

	@Override
	protected void DoInitAdLogic() {
		// Defers the work to the main-thread Handler; __DoInitAdLogic runs when MSG_INIT_AD_LOGIC
		// is dispatched.
		GetHandler().sendEmptyMessage(MSG_INIT_AD_LOGIC);
	}

	protected void __DoInitAdLogic() {
		if (!TryInitSDK()) {
			OnParamError(ShowData.PushType.AD);
			return;
		}

		// A null or empty list reports one "no ad" error with an empty id, while blank entries
		// inside a list are skipped without any report.
		List<String> params = getAdParams(ShowData.PushType.AD);

		if (params == null || params.size() == 0) {
			OnAdPlayError(ShowData.PushType.AD, "", "no ad");
			return;
		}

		for (int i = 0; i < params.size(); i++) {
			String param_key = params.get(i);
			if("".equals(param_key)){
				continue;
			}
			
			InitAd(param_key);
		}
	}

	@Override
	protected void DoInitVideoLogic() {
		GetHandler().sendEmptyMessage(MSG_INIT_VIDEO_LOGIC);
	}

	protected void __DoInitVideoLogic() {
		if (!TryInitSDK()) {
			OnParamError(ShowData.PushType.Video);
			return;
		}

		List<String> params = getAdParams(ShowData.PushType.Video);
		if (params == null || params.size() == 0) {
			OnAdPlayError(ShowData.PushType.Video, "", "no video");
			return;
		}
		for (int i = 0; i < params.size(); i++) {
			String param_key = params.get(i);
			if("".equals(param_key)){
				continue;
			}
			initVideo(param_key);
		}
	}

	/**
	 * The SDK handler is stored with setAdView before MSG_REQUARE_AD is posted, so the Handler's
	 * getAdView lookup finds it and calls preload.
	 */
	private void InitAd(final String adId) {
		if ("".equals(adId)) {
			OnParamError(ShowData.PushType.AD);
			return;
		}

		printADInitMsg(adId);

		HashMap<String, Object> properties = new HashMap<>();
		properties.put("unit_id", adId);

		MVInterstitialHandler adHandler = new MVInterstitialHandler(AdSDKApi.GetContext(), properties);
		adHandler.setInterstitialListener(new InterstitialListener() {
			@Override
			public void onInterstitialLoadSuccess() {
				// The flag set here is cleared in onInterstitialShowSuccess and read by IsReady
				// and ShowAd.
				Redis.setKey( getInterstitialReadyKey(adId),true);
				OnAdLoaded(ShowData.PushType.AD, adId);
			}

			@Override
			public void onInterstitialLoadFail(String msg) {
				OnAdPlayError(ShowData.PushType.AD,adId,msg);
			}

			@Override
			public void onInterstitialShowSuccess() {
				Redis.setKey(getInterstitialReadyKey(adId),false);
				OnAdDisplay(ShowData.PushType.AD,adId);
			}

			@Override
			public void onInterstitialShowFail(String msg) {
				OnAdPlayError(ShowData.PushType.AD,adId,msg);
			}

			@Override
			public void onInterstitialClosed() {
				OnAdClose(ShowData.PushType.AD,adId);
				OnAdCompletion(ShowData.PushType.AD,adId);
				// Preloads the next interstitial only when the controller reports that this
				// channel still has AD shows left.
				if(AdController.getInstance().IsChannelHasShowTimes(GetChannel(), ShowData.PushType.AD)) {
					Message msg = new Message();
					msg.what = MSG_REQUARE_AD;
					msg.obj = adId;
					GetHandler().sendMessage(msg);
				}
			}

			@Override
			public void onInterstitialAdClick() {
				logI("onInterstitialAdClick");
			}
		});
		setAdView(adId, ShowData.PushType.AD,adHandler);

		Message msg = new Message();
		msg.what = MSG_REQUARE_AD;
		msg.obj = adId;
		GetHandler().sendMessage(msg);
	}

	private void initVideo(final String adId) {
		if ("".equals(adId)) {
			OnParamError(ShowData.PushType.Video);
			return;
		}

		printVideoInitMsg(adId);

		MVRewardVideoHandler videoHandler = new MVRewardVideoHandler(AdSDKApi.GetContext(), adId);
		videoHandler.setRewardVideoListener(new RewardVideoListener() {

			@Override
			public void onVideoLoadSuccess(String loadedId) {
				OnAdLoaded(ShowData.PushType.Video, adId);
				// The loaded event always reports the requested adId; a different id from the SDK
				// is only logged.
				if (!adId.equals(loadedId)) {
					logE("onVideoLoadSuccess 回调的广告参数和预估的不一致:" + adId + " " + loadedId);
				}
			}

			@Override
			public void onVideoLoadFail(String msg) {
				OnAdPlayError(ShowData.PushType.Video, adId, msg);
			}

			@Override
			public void onVideoAdClicked(String s) {
				logI("Video onVideoAdClicked");
			}

			@Override
			public void onAdShow() {
				OnAdDisplay(ShowData.PushType.Video, adId);
			}

			@Override
			public void onShowFail(String error) {
				OnAdPlayError(ShowData.PushType.Video, adId, error);
			}

			@Override
			public void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount) {
				OnAdClose(ShowData.PushType.Video, adId);
				// A full view counts as completion, otherwise as a skip; a reload is posted in
				// both cases.
				if (isCompleteView) {
					OnAdCompletion(ShowData.PushType.Video, adId);
				} else {
					OnAdSkip(adId);
				}
				GetHandler().sendMessage(GetHandler().obtainMessage(MSG_REQUARE_VIDEO, adId));
			}
		});

		setAdView(adId, ShowData.PushType.Video,videoHandler);
		Message msg = new Message();
		msg.what = MSG_REQUARE_VIDEO;
		msg.obj = adId;
		GetHandler().sendMessage(msg);
	}


	@Override
	public boolean CanPlay(int index,ShowData.PushType pushType) {

		// True only when both SDK credentials are set, which happens once TryInitSDK has read
		// them, and the index has a non-empty ad param.
		return !(TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mAppKey)
				|| "".equals(getAdParam(index,pushType)));
	}

	@Override
	public ChannelType GetChannel() {
		return ChannelType.mobvista;
	}

	@Override
	public boolean HasAdType(ShowData.PushType pushType) {
		boolean supported = true;
		switch (pushType) {
		case Video:
		case AD:
			supported = true;
			break;
		case Banner:
		case PopBanner:
		default:
			supported = false;
		}

		return supported;
	}

	@Override
	public boolean IsReady(int index,ShowData.PushType pushType) {
		// Video asks the stored SDK handler, while AD reads the Redis flag for this index's ad id
		// and stays false until the first load success.
		boolean ready = false;
		if (CanPlay(index,pushType)) {
			switch (pushType) {
			case Video: {
				MVRewardVideoHandler videoHandler = (MVRewardVideoHandler) getAdView(index, ShowData.PushType.Video, false);
				if (videoHandler != null) {
					ready = videoHandler.isReady();
				}
				break;
			}
			case AD: {
				Object readyObj = Redis.getKey(getInterstitialReadyKey(getAdParam(index, ShowData.PushType.AD)));
				if(null != readyObj){
					ready = (Boolean)readyObj;
				}
				break;
			}
			default:
				break;
			}
		}

		return ready;
	}

    @Override
    public void ShowVideo(int index) {
        super.ShowVideo(index);
        MVRewardVideoHandler videoHandler = (MVRewardVideoHandler)getAdView(index,ShowData.PushType.Video,false);
        if( videoHandler == null ){
            OnAdPlayError(ShowData.PushType.Video,"","cache error");
            return;
        }

        // When not ready, nothing is shown and only a log line is written; no error callback
        // fires.
        if (videoHandler.isReady()) {
            videoHandler.show(mRewardId, "123");
        } else {
            logI("视频还没有加载成功");
        }
    }

    @Override
    public void ShowAd(int index) {
        super.ShowAd(index);
        MVInterstitialHandler interstitialHandler = (MVInterstitialHandler)getAdView(index,ShowData.PushType.AD,false);
        if( interstitialHandler == null ){
            OnAdPlayError(ShowData.PushType.AD,"","cache error");
            return;
        }
		// Readiness comes from the Redis flag rather than from the SDK handler, unlike ShowVideo.
		Object readyObj = Redis.getKey(getInterstitialReadyKey(getAdParam(index, ShowData.PushType.AD)));
		if(null != readyObj && (boolean)readyObj){
			interstitialHandler.show();
		}else{
			logI("插屏还没有加载成功");
		}
    }
}
