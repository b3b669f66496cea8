/*
 * Picks and shows ads from a server-supplied config and reports each outcome back to the caller.
 * loadNetData fills the per-type ShowData map and the position-keyed ReverseItem map. It tries the
 * network first, then the cached copy, then the bundled default. showAd, showVideo and showBanner
 * store the caller's PushAdConfig under "type_position" and post MSG_PLAY or MSG_NO_DATA to a
 * main-looper Handler. On MSG_PLAY the Handler runs TryShowAd, which asks getNextShowChannel for a
 * ready channel. Channels later call OnPlaySuccess or OnPlayFailed, which find the stored config
 * again so its callback fires on the main thread. Per-day play counts in shared preferences cap
 * how often each channel may be chosen.
 */
package com.games.gp.sdks.ad.biz;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.NetChecker;
import com.games.gp.sdks.account.Global;
import com.games.gp.sdks.account.Tools;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelManager;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.AdInfo;
import com.games.gp.sdks.ad.models.PushAdConfig;
import com.games.gp.sdks.ad.models.ReverseItem;
import com.games.gp.sdks.ad.models.ShowData;
import com.games.gp.sdks.ad.models.ShowData.PopType;
import com.games.gp.sdks.ad.models.ShowData.PushType;
import com.games.gp.sdks.ad.net.ADNet;
import com.games.gp.sdks.ad.util.DataCenter;
import com.games.gp.sdks.ad.util.JsonUtils;
import com.games.gp.sdks.analysis.Analystics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdController {
	/**
	 * Created lazily by getInstance; every internal path reaches the shared state through this one
	 * object.
	 */
	private static AdController instance = null;
	/**
	 * Filled from the "coverParam" array in loadNetData; a later item with the same position
	 * replaces an earlier one.
	 */
	private HashMap<Integer, ReverseItem> ReverseList = new HashMap<Integer, ReverseItem>();
	/**
	 * Stays null until the first AddData; HasData treats null the same as empty.
	 */
	private HashMap<PushType, ShowData> Datas = null;
	private volatile boolean isLoadingData = false;
	/**
	 * Set to true as soon as a parsed config contains a "status" field, whatever its value; after
	 * that, neither CheckTypeOfPosition nor MSG_NO_DATA starts another load.
	 */
	private boolean isServerNoConfig = false;
	private Handler mHandler = null;
	// 最近一次点击开屏或者插屏带来的banner时间
	private long lastReverseAdTime = 0;
	// 开屏或者插屏切banner的冷却时间
	private long ReverseBannerCD = 0;
	// 最近一次视频切换为插屏的时间
	private static long lastVideoToAdTime = 0;
	private static final int MSG_NO_DATA = 1;
	private static final int MSG_PLAY = 2;
	private static final int MSG_DATA_COMPLETED = 4;
	private static final int MSG_PLAY_FAILED = 5;
	private static final int MSG_PLAY_SUCCESS = 6;
	private static final int MSG_PLAY_PLAYING = 8;
	private static final int MSG_PLAY_MAX_LIMIT = 9;
	private static final int MSG_SHOW_TOAST = 10;

	private AdController() {

	}

	public static AdController getInstance() {
		if (instance == null) {
			instance = new AdController();
		}
		return instance;
	}

	/**
	 * 添加一个渠道数据
	 * @param data
	 */
	public void AddData(ShowData data){
		if (Datas == null) {
			Datas = new HashMap<ShowData.PushType, ShowData>();
		}
		Datas.put(data.getType(), data);
	}

	/**
	 * 检测banner类型并且附带请求服务器配置
	 * @param position
	 * @return
	 */
	public ReverseItem CheckTypeOfPosition(int position) {
		ReverseItem result = null;
		if (ReverseList.containsKey(position)) {
			result = ReverseList.get(position);
		}
		if (!isServerNoConfig && !isLoadingData && !HasData(PushType.Null)) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					getInstance().loadNetData();
				}
			});
			thread.start();
		}

		return result;
	}

	/**
	 * 播放单元
	 */
	public class PushData {
		public PushType type;
		public ChannelType channel;
		public boolean hasAD = true;
		public boolean isLimit = false;
	}

	private HashMap<String, PushAdConfig> mConfigMap = new HashMap<String, PushAdConfig>();

	/**
	 * Keyed by realAdType, so a video request that TryShowAd converts to AD is stored again under
	 * the AD key, where OnPlaySuccess(AD, position) will find it.
	 */
	private void AddPushConfig(PushAdConfig config){
		if (config != null) {
			String id = config.realAdType + "_" + config.position;
			mConfigMap.put(id, config);
		}
	}

	/**
	 * Returns null when no request was registered for this type and position; the Handler then
	 * skips the callback for that message.
	 */
	private PushAdConfig GetConfig(PushType type, int position){
		String id = type + "_" + position;
		if (mConfigMap.containsKey(id)) {
			return mConfigMap.get(id);
		}

		return null;
	}

	/**
	 * Bound to the main looper, so every caller callback, toast and TryShowAd runs on the UI
	 * thread, whatever thread posts the message.
	 */
	private Handler GetHandler() {
		if (mHandler == null) {
			mHandler = new Handler(Looper.getMainLooper()) {

				@Override
				public void handleMessage(Message msg) {
					PushAdConfig config = null;
					if (msg.obj instanceof PushAdConfig) {
						config = (PushAdConfig) msg.obj;
					}

					Logger.d("handleMessage:" + msg.what);
					switch (msg.what) {
					case MSG_NO_DATA: {
						if (config != null && config.callback != null) {
							config.callback.OnNoData(config.realAdType.value);
						}
						// After telling the caller there is no data, a load starts again unless a
						// config already arrived or some data exists.
						if (!AdController.getInstance().isServerNoConfig && !AdController.getInstance().HasData(PushType.Null)) {
							AdSDKApi.LoadData();
						}
					}
						break;
					case MSG_DATA_COMPLETED:{
						// Runs once a load has parsed a non-empty "data" array: it triggers the
						// default show and then starts channel initialisation.
						AdSDKApi.Show(0, null);
						ChannelManager.StartInit();

					}
						break;
					case MSG_PLAY_FAILED:{
						if (config != null && config.callback != null) {
							Logger.d("播放失败");
							config.callback.OnFail(config.realAdType.value);
						}

					}
						break;
					case MSG_PLAY_SUCCESS:{
						if (config != null && config.callback != null) {
							Logger.d("播放成功");
							config.callback.OnSuccess(config.realAdType.value);
						}
					}
						break;
					case MSG_PLAY_MAX_LIMIT:{
						if (config != null && config.callback != null) {
							config.callback.OnLimit(config.realAdType.value);
						}
					}
						break;
					case MSG_PLAY_PLAYING:{
						if (config != null && config.callback != null) {
							config.callback.OnPlaying(config.realAdType.value);
						}
						break;
					}
					case MSG_SHOW_TOAST:
						// For this message msg.obj holds the toast text rather than a
						// PushAdConfig.
						Toast.makeText(AdSDKApi.GetContext(),msg.obj.toString(), Toast.LENGTH_SHORT).show();
						break;

					case MSG_PLAY:

						TryShowAd((PushAdConfig) msg.obj);
						break;

					default:
						break;
					}
					super.handleMessage(msg);
				}

			};
		}
		return mHandler;
	}
	
	/**
	 * 显示广告的辅助方法
	 */
	private void TryShowAd(PushAdConfig config){
		String notPlayReason = "";
		Logger.d("TryShowAd:" + config.realAdType + " , " + config.isConvert);
		if (config != null) {
			boolean shouldSendLog = true;
			// useOldWeight is false here, so in order mode the chosen AdInfo's weight is raised
			// and the next request rotates to another channel.
			PushData nextChannel = getNextShowChannel(config.position, config.realAdType, config.signChannel, false);
			//如果你看视频，没渠道，吧视频换成插屏，每次切的时间间隔为35秒
			if(config.realAdType == PushType.Video&&!config.isConvert){


				if(nextChannel.channel==ChannelType.Null){

					// If a conversion happened under 35 seconds ago, only a toast is shown;
					// nextChannel stays Null, so the failure branch below still reports Fail or
					// Limit. For example, a conversion 20 s ago blocks this one, while one 40 s
					// ago allows it.
					if(System.currentTimeMillis()-lastVideoToAdTime<(35*1000))
					{
						Message msg = new Message();
						msg.what = MSG_SHOW_TOAST;
						msg.obj = "The AD is in preparation！";
						getInstance().GetHandler().sendMessage(msg);
					}
					else{
						// The signed channel is not carried over to the AD lookup. If no AD
						// channel is ready either, realAdType stays Video and the original empty
						// result is reported.
						nextChannel = getNextShowChannel(config.position, PushType.AD, ChannelType.Null, false);
						if(nextChannel.channel!=ChannelType.Null){
							config.realAdType = PushType.AD;
							AddPushConfig(config);
							lastVideoToAdTime = System.currentTimeMillis();
							Analystics.Send("Video->AD",config.position+"","");

						}
					}
				}
				else{
					// Playing a video clears the throttle, so the next video-to-AD conversion is
					// allowed at once.
					lastVideoToAdTime = -1;
				}

			}

			// The Null result is mapped to a message: no AdInfo at all gives NoAd, every channel
			// over quota gives Limit, and channels with quota that are not ready give Fail.
			if (nextChannel.channel == ChannelType.Null) {
				Message msg = new Message();
				msg.obj = config;
				if (nextChannel.hasAD) {
					if (nextChannel.isLimit) {
						msg.what = MSG_PLAY_MAX_LIMIT;
						notPlayReason = "Limit";
					} else {
						msg.what = MSG_PLAY_FAILED;
						notPlayReason = "Fail";
					}
					getInstance().GetHandler().sendMessage(msg);
				} else {
					msg.what = MSG_NO_DATA;
					notPlayReason = "NoAd";
					getInstance().GetHandler().sendMessage(msg);
				}

				// Sent once for each failed request, with the reason and position.
				Analystics.Send("NotPlay",notPlayReason,config.position+"");

			} else
			{
				ChannelType channelType = nextChannel.channel;
				PushType pushType = nextChannel.type;
				String logKey = "";
				BaseChannel channel = ChannelManager.GetChannel(channelType);
				switch (pushType) {
				case AD:
					logKey = "Ad";
					ChannelManager.GetChannel(nextChannel.channel).ShowAd(config.position);
					break;
				case Video:
					logKey = "Video";
					channel.ShowVideo(config.position);
					break;
				case Banner:
					logKey = "Banner";
					// For a position that already has a banner, ShowBanner is still called but no
					// request log is sent, so repeated calls don't count as new requests.
					shouldSendLog = !ChannelManager.GetChannel(nextChannel.channel).isBannerAlreadyAdd(config.position, false);
					ChannelManager.GetChannel(nextChannel.channel).ShowBanner(config.position, config.width, config.height, config.xOfLeftBottom, 
							config.yOfLeftBottom, config.alignBottom);
					break;
				case PopBanner:
					logKey = "PopBanner";
					shouldSendLog = !ChannelManager.GetChannel(nextChannel.channel).isBannerAlreadyAdd(config.position, true);
					ChannelManager.GetChannel(nextChannel.channel).ShowBanner(config.position, config.width, config.height, config.xOfLeftBottom, 
							config.yOfLeftBottom, config.alignBottom);
					break;
				default:
					break;
				}
				if (shouldSendLog) {
					getInstance().SendLog(pushType, channelType, config.position, logKey);
				}
			}
		}
	}

	/**
	 * 记录并且发送log
	 * @param pushType 推送类型
	 * @param channelType 渠道类型
	 * @param position banner位置
	 * @param message 错误日志
	 */
	public void SendLog(final PushType pushType, final ChannelType _channelType, 
			final int position, final String message){
		try {
			String key = "";
			switch (pushType) {
			case AD:
				key = "AD";
				break;
			case Video:
				key = "Video";
				break;
			case Banner:
				key = "Banner";
				break;
			case PopBanner:
				key = "PopBanner";
				break;
			default:
				break;
			}
			if ("1".equals(message)) {
				Analystics.Send(_channelType.GetName(),key,"Suc");
			}else if (message.contains("skip")) {
				Analystics.Send(_channelType.GetName(),key,"Skip");
			}else if (message.contains("Timeout")) {
				// 超时不做处理
			}else if("Ad".equalsIgnoreCase(message) || "Video".equalsIgnoreCase(message) || "Banner".equalsIgnoreCase(message)){
				Analystics.Send(_channelType.GetName(),key,"Req");
			}else if(message.startsWith("BeginInitInit")){
				Analystics.Send(_channelType.GetName(),key,"Init");
			}else{
				// Errors go out under the "Error" key, with the channel name and the message as
				// the other two fields.
				key = "Error";
				Analystics.Send(key,_channelType.GetName(),message);
			}
		} catch (Exception e) {
		}

		// The network call runs on a new thread so that the Handler's thread is never blocked;
		// only the result is logged.
		Thread thread = new Thread(new  Runnable() {
			@Override
			public void run() {
				Logger.i("send log result : " + 
						new ADNet(AdSDKApi.GetContext()).SendAdResult(_channelType.GetName(), pushType, position, message));
			}
		});
		thread.start();
	}

	/**
	 * 普通的网络请求
	 * @param eventName
	 * @param position
	 * @param message
     */
	public void SendNotAdLog(final String eventName, final int position, final String message){

			Analystics.Send(Global.getChannelName(),eventName,message);

		Thread thread = new Thread(new  Runnable() {
			@Override
			public void run() {
				Logger.i("send log result : " +
						new ADNet(AdSDKApi.GetContext()).SendAdResult(eventName, PushType.Other, position, message));
			}
		});
		thread.start();
	}

	/**
	 * 获取下一个要播放的渠道
	 * @return Null 代表没有下一个要播放的渠道
	 */
	public PushData getNextShowChannel(int position, PushType pushType, ChannelType signChannel, boolean useOldWeight){
		PushData data = new PushData();
		data.channel = ChannelType.Null;
		data.type = pushType;
		data.hasAD = false;
		if (HasData(pushType)) {
			ShowData showData = Datas.get(pushType);
			ArrayList<AdInfo> adInfoList = showData.getAdInfos();
			data.hasAD = adInfoList.size() > 0;
			PopType popType = showData.getPopType();
			//指定渠道当天次数已用完时不再指定
			if (signChannel != ChannelType.Null) {
				for (AdInfo info : adInfoList) {
					if(info.GetChannel() == signChannel)
					{
						if (getChannelTimes(signChannel, pushType) >= info.getMaxTimes()) {
							signChannel = ChannelType.Null;
						}
						break;
					}
				}
			}
			// Stays true only if no channel has quota left; a channel with quota left clears it
			// even when that channel is not ready.
			data.isLimit = true;
			ArrayList<ChannelType> curAdPopList = new ArrayList<ChannelType>();
			for (AdInfo adInfo : adInfoList) {
				ChannelType channelType = adInfo.GetChannel();
				if (channelType != ChannelType.Null && getChannelTimes(channelType, pushType) < adInfo.getMaxTimes()) {
					data.isLimit = false;
					if (ChannelManager.GetChannel(channelType).IsReady(position, pushType)) {
						Logger.d(channelType + " isReady");
						curAdPopList.add(channelType);
					}
				}
			}
			//已准备好的渠道
			ArrayList<AdInfo> list = new ArrayList<AdInfo>();
			if (curAdPopList.size() > 0) {	
				if(curAdPopList.contains(signChannel))
				{
					data.channel = signChannel;
					return data;
				}
				int count = 0;
				int minWeight = 999;
				for (AdInfo adInfo : adInfoList) {
					ChannelType channelType = adInfo.GetChannel();
					if (curAdPopList.contains(channelType)) {
						count += adInfo.getOrderOrRate();
						list.add(adInfo);
						minWeight = Math.min(minWeight, adInfo.weight);
					}
				}
				if (pushType == PushType.Banner || pushType == PushType.PopBanner) {
					data.channel = curAdPopList.get(0);
				}else{
					// Example: ready rates 30 and 70 give count 100; a draw of 45 passes the first
					// (sum 30) and picks the second (sum 100).
					if (popType == PopType.概率) {
						int rate = new Random().nextInt(count);
						int sumPer = 0;
						for (AdInfo adInfo : list) {
							sumPer += adInfo.getOrderOrRate();
							if (rate < sumPer) {
								data.channel = adInfo.GetChannel();
								break;
							}
						}
					}else{
						int minOrder = 999;
						ArrayList<AdInfo> lowestOrderInfos = new ArrayList<AdInfo>();
						for (int i = 0; i < list.size(); i++) {
							AdInfo adInfo = list.get(i);
							// minWeight is the lowest weight among the ready channels, so this
							// keeps only the channels that share that weight.
							if (adInfo.weight <= minWeight) {
								lowestOrderInfos.add(adInfo);
								minOrder = Math.min(minOrder, adInfo.getOrderOrRate());
							}
						}

						for (AdInfo adInfo : lowestOrderInfos) {
							if (minOrder == adInfo.getOrderOrRate()) {
								data.channel = adInfo.GetChannel();
								if(!useOldWeight)//选中后提升权重
								{
									adInfo.weight++;
								}
								break;
							}
						}
					}
				}
			}

			Logger.d(data.channel + " is intent to play");

		}
		return data;
	}

	
	/**
	 * Only the first AdInfo for the channel is checked; false when the type has no data or the
	 * channel isn't listed.
	 */
	public boolean IsChannelHasShowTimes(ChannelType channel, PushType type){
		boolean result = false;
		if (HasData(type)) {
			ArrayList<AdInfo> infos = Datas.get(type).getAdInfos();
			for (AdInfo adInfo : infos) {
				if (adInfo.GetChannel() == channel) {
					int playTimes = getChannelTimes(channel, type);
					if (playTimes < adInfo.getMaxTimes()) {
						result = true;
					}
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Runs on a worker thread and does the network work inline. A config source is used only if
	 * the one before it gave an empty string. The cache is overwritten after each successful
	 * download.
	 */
	public void loadNetData() {
		Logger.d("loadNetData...:" + isLoadingData);
		// Guards against parallel loads from CheckTypeOfPosition and MSG_NO_DATA; checked and set
		// under one lock, and the finally block always clears it.
		synchronized (this) {
			if (isLoadingData) {
				Logger.d("正在请求数据中，不需要重复请求...");
				return;
			}
			isLoadingData = true;
		}
		try {
			String adConfig = new ADNet(AdSDKApi.GetContext()).LoadServerAdConfig();
			Logger.e("loadNetData => " + adConfig);
			if ("".equals(adConfig)) {
				adConfig = DataCenter.GetStringFromSp("ad_config_cache_pre", "");
				Logger.d("缓存中读取到配置:" + adConfig);
				// A failed fetch is reported to NetChecker only while the device has a network
				// connection.
				if (Tools.isNetWorking(AdSDKApi.GetContext())) {
					NetChecker.SendAdConfigResult(false);
				}
			}else{
				DataCenter.SetStringToSp("ad_config_cache_pre", adConfig);
				//网络请求成功
				NetChecker.SendAdConfigResult(true);
			}
			if ("".equals(adConfig)) {
				adConfig = DataCenter.loadDefaultAdConfig();
				Logger.d("默认配置:"+adConfig);
			}
			if ("".equals(adConfig)) {
				Logger.d("没有获取到服务器数据");
				return;
			}

			JSONObject object = new JSONObject(adConfig);
			if (!object.has("status")) {
				return;
			}
			// Set before the status check, so even a config with a status other than 1 stops
			// further automatic loads.
			isServerNoConfig = true;
			int status = JsonUtils.GetInt(object, "status", 0);
			if (status != 1) {
				return;
			}
			if (object.has("ad_control")) {
				JSONObject adControl = object.optJSONObject("ad_control");
				// Defaults to -1 when "scheme" is absent; every non-empty key and value in
				// ad_control is then copied into DataCenter.serverControl.
				DataCenter.forceConfigId = JsonUtils.GetInt(adControl,"scheme",-1);

				if (adControl != null) {

					Iterator<String> iterator = adControl.keys();
					if (iterator != null) {
						while (iterator.hasNext()) {
							String key = iterator.next();
							if (!"".equals(key) ) {
								String value = adControl.getString(key);
								if (!"".equals(value)) {
									Logger.d("server param:" + key + " = " + value);
									DataCenter.serverControl.put(key,value);
								}
							}
						}
					}
					
				}
				
			}

			if (object.has("coverParam")) {
				JSONArray array = object.optJSONArray("coverParam");
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						List<ReverseItem> list = ReverseItem.Parse(array.getJSONObject(i));
						if (list != null && list.size() != 0) {
							for (int j = 0; j < list.size(); j++) {
								ReverseList.put(list.get(j).position, list.get(j));
							}
						}
					}
				}
			}
			JSONArray array = object.optJSONArray("data");
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					ShowData data = new ShowData();
					JSONObject dataJson = array.getJSONObject(i);
					Logger.e("parse data:" + dataJson.toString());
					data.Parse(dataJson);
					// VIP users get no interstitial data, so HasData(AD) stays false and showAd
					// reports no data.
					if (data.getType() == PushType.AD && AdSDKApi.IsVip()) {
						continue;
					}
					if (data.getType() == PushType.AD) {
						//获取广告时间
						ReverseBannerCD= JsonUtils.GetInt(dataJson,"ad_cd", 0)*1000;
					}
					
					AddData(data);
					
				}

                // Posted only when "data" is non-empty; an empty array leaves Datas unchanged and
                // no show is triggered.
                getInstance().GetHandler().sendEmptyMessage(MSG_DATA_COMPLETED);
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}finally {
			// Cleared on every exit, including the early returns and parse exceptions, so a later
			// request can load again.
			isLoadingData = false;
		}
		
	}
	
	@SuppressWarnings("unused")
	public HashMap<Integer, ReverseItem> GetReverts(){
		return ReverseList;
	}
	
	public HashMap<PushType, ShowData> GetDatas() {
		return Datas;
	}
	
	/**
	 * With PushType.Null, any non-empty map counts as data. With any other type, that type must
	 * have at least one AdInfo.
	 */
	public boolean HasData(PushType type){
		boolean result = true;
		if (Datas == null || Datas.isEmpty()) {
			result = false;
		}else {
			if (type != PushType.Null) {
				result = Datas.containsKey(type) && Datas.get(type).getAdInfos().size() > 0;
			}
		}
		return result;
	}
	
	/**
	 * Unlike showAd and showVideo, banners have no playing lock, and availability is checked for
	 * config.realAdType.
	 */
	public void showBanner(PushAdConfig config){
		Logger.e("showBanner : " + config.position + "=>" + config.isConvert );
		
		AddPushConfig(config);
		Message msg = new Message();
		msg.obj = config;
		if (AdController.getInstance().HasData(config.realAdType)) {
			msg.what = MSG_PLAY;
			AdController.getInstance().GetHandler().sendMessage(msg);
		}else{
			msg.what = MSG_NO_DATA;
			AdController.getInstance().GetHandler().sendMessage(msg);
		}
	}


	/**
	 * 显示广告
	 * @param config
	 */
	public void showAd(final PushAdConfig config){
		Logger.e("showAd : " + config.position + "=>" + config.isConvert + " , " + DataCenter.isAdPlaying);
		if (DataCenter.isAdPlaying) {
			OnPlaying(config);
		}else{
			AddPushConfig(config);
			
			DataCenter.isAdPlaying = true;
			AdController.getInstance().GetHandler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					DataCenter.isAdPlaying = false;
				}
			}, 5 * 1000);
			Message msg = new Message();
			msg.obj = config;
			if (AdController.getInstance().HasData(PushType.AD)  ) {
				msg.what = MSG_PLAY;
				AdController.getInstance().GetHandler().sendMessage(msg);
			}else{
				msg.what = MSG_NO_DATA;
				AdController.getInstance().GetHandler().sendMessage(msg);
			}
		}
		
	}

	/**
	 * Same pattern as showAd, with a 10-second lock on DataCenter.isVideoPlaying.
	 */
	public void showVideo(PushAdConfig config){
		Logger.e("showVideo : " + config.position + "=>" + config.isConvert + " , " + DataCenter.isVideoPlaying);
		if (DataCenter.isVideoPlaying) {
			OnPlaying(config);
		}else{
			AddPushConfig(config);
			
			DataCenter.isVideoPlaying = true;
			AdController.getInstance().GetHandler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					DataCenter.isVideoPlaying = false;
				}
			}, 10 * 1000);
			Message msg = new Message();
			msg.obj = config;
			if (AdController.getInstance().HasData(PushType.Video)) {
				msg.what = MSG_PLAY;
				AdController.getInstance().GetHandler().sendMessage(msg);
			}else{
				msg.what = MSG_NO_DATA;
				AdController.getInstance().GetHandler().sendMessage(msg);
			}
		}
		
	} 
	
	/**
	 * Remaining cooldown in ms; zero or below means it has passed. Example: CD 30000 and the last
	 * converted interstitial 10000 ms ago gives 20000.
	 */
	public long GetReverseBannerInCD(){
		//冷却时间-(当前时间-最后一次开屏或者插屏带banner时间)
		return ReverseBannerCD - (System.currentTimeMillis() - lastReverseAdTime);
	}
	
	public void OnPlaying(PushAdConfig config){
		Message msg = new Message();
		msg.what = MSG_PLAY_PLAYING;
		msg.obj = config;
		GetHandler().sendMessage(msg);
	}
	
	/**
	 * Only converted interstitials restart the banner cooldown; the callback fires only when a
	 * matching config was registered.
	 */
	public void OnPlaySuccess(final PushType pushType, final int position){
		PushAdConfig config = GetConfig(pushType, position);
		if (config != null) {
			if (config.realAdType == PushType.AD && config.isConvert) {
				lastReverseAdTime = System.currentTimeMillis();
			}
		}
		Message msg = new Message();
		msg.what = MSG_PLAY_SUCCESS;
		msg.obj = config;
		GetHandler().sendMessage(msg);
	}
	
	public void OnPlayFailed(final PushType pushType, final int position){
		PushAdConfig config = GetConfig(pushType, position);
		Message msg = new Message();
		msg.what = MSG_PLAY_FAILED;
		msg.obj = config;
		GetHandler().sendMessage(msg);
	}

	/**
	 * 该渠道已经播放了多少次
	 * @param channelType
	 * @param pushType
	 * @return
     */
	public int getChannelTimes(ChannelType channelType,PushType pushType){
		int times = 0;
		try {
			//当天的日期
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			//渠道
			String channelStr = channelType.GetName();
			String adInfoType = channelStr + "_" + pushType.name();

			String date = DataCenter.GetStringFromSp("ad_info_time_"+adInfoType, "");
			if(date.equals(today)) {
				times = DataCenter.GetIntFromSp("ad_info_"+adInfoType, 0);
			}else{
				DataCenter.SetStringToSp("ad_info_time_"+adInfoType, today);
				DataCenter.SetIntToSp("ad_info_"+adInfoType, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return times;
	}

	/**
	 * 该渠道播放次数累加
	 * @param channelType
	 * @param pushType
	 * @param position
     */
	public  void addChannelTimes(ChannelType channelType ,PushType pushType,int position){
		try {
			int times = getInstance().getChannelTimes(channelType,pushType);
			String adInfoType = channelType + "_" + pushType.name();
			DataCenter.SetIntToSp("ad_info_" + adInfoType, times + 1);

			addPositionTimes(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Position counts use one key per position and date, so old days are never reset, only left
	 * behind; the return value is always 0.
	 */
	public int addPositionTimes(int position){
		try {
			int times = getPositionTimes(position);
			String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			DataCenter.SetIntToSp("position_" + position +"_" + date, times + 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Reads today's count for the position, or 0 when none is stored.
	 */
	public int getPositionTimes(int position){
		int times = 0;
		try {
			String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			times = DataCenter.GetIntFromSp("position_" + position +"_" + date, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return times;
	}
	
}
