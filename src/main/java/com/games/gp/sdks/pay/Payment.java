/*
 * Bridges Google Play in-app billing, through IabHelper, to Unity. InitPay stores the Activity and
 * the key, then queues MSG_INIT. The public Buy and CheckMonthValidate calls wrap Unity callback
 * names in PayCallback objects, put them in a BuyInfo, and queue a MSG_* code through the
 * singleton's SendMessage. OnHandlerMessage sends each code to its Do* worker. These workers start
 * the Play flows and report back through UnityPlayer.UnitySendMessage. Bought product IDs are kept
 * in SharedPreferences under "_buy_goods", so that after the next setup they can be consumed
 * again.
 */
package com.games.gp.sdks.pay;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;

import com.games.gp.sdks.HandlerAble;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.Global;
import com.games.gp.sdks.ad.util.DataCenter;
import com.games.gp.sdks.analysis.Analystics;
import com.games.gp.sdks.pay.util.IabHelper;
import com.games.gp.sdks.pay.util.IabResult;
import com.games.gp.sdks.pay.util.Inventory;
import com.games.gp.sdks.pay.util.Purchase;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Payment extends HandlerAble {
    /**
     * The request code given to both purchase flows. Results carrying it are returned through
     * HandleActivityResult.
     */
    public static final int REQUEST_BUY = 7901;
    /**
     * Codes read by OnHandlerMessage to choose the worker. Each code except MSG_INIT carries a
     * BuyInfo in msg.obj.
     */
    private static final int MSG_INIT = 1;
    private static final int MSG_BUY=2;
    private static final int MSG_BUY_MONTH = 3;
    private static final int MSG_CHECK_MONTH = 4;
    /**
     * The single instance through which all messages are queued. Every other field is static and
     * shared by all callers.
     */
    private static Payment Instance = new Payment();
    /**
     * Set by InitPay. It is used both for the preferences that store bought IDs and for launching
     * purchase flows.
     */
    private static Activity mAct;
    /**
     * Null until DoInit runs, and set back to null when startSetup throws. Each entry point checks
     * it before use.
     */
    private static IabHelper mHelper;
    /**
     * Read by InitPay from the "googlePayId" config entry and passed to the IabHelper constructor.
     */
    private static String base64EncodedPublicKey = "";

    //查询库存完成后，消耗已记录的非订阅商品
    static IabHelper.QueryInventoryFinishedListener
            mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Runs after the startup inventory query. It goes through the IDs stored by AddBuyItem and
        // consumes an owned purchase, provided its item type is not "ITEM_TYPE_SUBS".
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {
            Logger.d("Query inventory finished.");

            if (mHelper == null) return;

            // 任何错误。
            if (result.isFailure()) {
                return;
            }

            Logger.d("Query inventory was successful.");

            ArrayList<String> goods = GetGoods();
            if (goods != null && goods.size() > 0) {
                for (int i = 0; i < goods.size(); i++) {
                    String ITEM_SKU = goods.get(i).trim();
                    if ("".equals(ITEM_SKU)) continue;
                    //用户拥有这种道具
                    Purchase purchase = inventory.getPurchase(ITEM_SKU);
                    // Purchases whose item type equals "ITEM_TYPE_SUBS" are skipped, so
                    // subscriptions stay owned.
                    if (purchase != null && "ITEM_TYPE_SUBS".equals(purchase.getItemType())) {
                        //自动续费 不消耗
                    } else if (purchase != null && verifyDeveloperPayload(purchase)) {
                        // 消耗这件商品
                        mHelper.consumeAsync(inventory.getPurchase(ITEM_SKU),
                                mConsumeFinishedListener);
                        // Returns right after starting one consume, so each inventory query
                        // consumes at most one recorded item.
                        return;
                    }
                }
            }
        }
    };
    // 当消费（消耗用户购买的）完成后被调用。
    static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
            new IabHelper.OnConsumeFinishedListener() {
                // Only logs. The ID stays in "_buy_goods", so later inventory queries check it
                // again.
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    // 如果帮手还活着..
                    if (mHelper == null) return;
                    if (result.isSuccess()) {
                        // 消耗成功
                        Logger.d( "Consumption successful. Provisioning.");
                    }
                    Logger.d( "End consumption flow.");
                }
            };

    private Payment()
    {
    }
    /**
     * Adds goodsid to a comma-joined list, skipping duplicates. Example: "" plus "a" gives ",a",
     * then "b" gives ",a,b". Adding "a" again finds ",a," inside ",a,b," and returns with no
     * change.
     */
    private static void AddBuyItem(String goodsid){
        try
        {
            SharedPreferences prefs = mAct.getPreferences(android.content.Context.MODE_PRIVATE);
            String goods = prefs.getString("_buy_goods","");
            // Wrapping both sides in commas matches whole IDs only, so "ab" is not taken as a
            // duplicate of "a".
            if((goods + ",").contains("," + goodsid + ",")) return ;
            goods+=","+goodsid;
            // commit writes synchronously. Any exception, including a null mAct before InitPay, is
            // swallowed and the item is not recorded.
            prefs.edit().putString("_buy_goods",goods).commit();
        }catch(Exception exp)
        {
        }
    }
    /**
     * Fails at once through the callback if setup has not finished. Otherwise it queues MSG_BUY,
     * and the purchase is started later by DoBuy.
     */
    private static void Buy(String goodsId,PayCallback payCallback)
    {
        if(mHelper==null || mHelper.mSetupDone==false)
        {
            Logger.i("计费模块初始化失败");
            if(payCallback !=null)
            {
                payCallback.OnFail(goodsId,"初始化失败");
            }
            return;
        }
        Message msg = new Message();
        msg.what = MSG_BUY;
        BuyInfo data = new BuyInfo();
        data.goodsId  = goodsId;
        data.callback = payCallback;
        msg.obj = data;
        Instance.SendMessage(msg);
    }
    /**
     * Shorthand for a regular, non-subscription purchase.
     */
    public static void Buy(String goodsId,String callBack)
    {
        Buy(goodsId,false,callBack);
    }
    /**
     * Adapts a Unity GameObject name into a PayCallback. Success sends the product ID to
     * callBack's "OnSuccess" method, and failure sends JSON to "OnFail". isMonth chooses between
     * the subscription flow and the regular flow.
     */
    public static void Buy(String goodsId,boolean isMonth,String callBack){
        Logger.i("Buy : " + goodsId);
        PayCallback unityCallback = new PayCallback() {
            @Override
            public void OnSuccess(String goodsId) {
                Logger.d("Buy OnSuccess "+goodsId);
                //支付成功
                UnityPlayer.UnitySendMessage(callBack,"OnSuccess",goodsId);
            }

            @Override
            public void OnFail(String goodsId,String err) {
                Logger.d("Buy OnFail "+goodsId+"__"+err);
                //支付失败
                JSONObject object = new JSONObject();
                try{
                    object.put("goodsId",goodsId);
                    object.put("msg",err);
                }catch (Exception exp)
                {
                }
                UnityPlayer.UnitySendMessage(callBack,"OnFail",object.toString());
            }
        };

        if(isMonth)
        {
            //月订阅
            BuyMonth(goodsId,unityCallback);
        }
        else
        {
            //普通
            Buy(goodsId,unityCallback);
        }

    }
    /**
     * Same guard and queueing as the private Buy, but it queues MSG_BUY_MONTH so DoBuyMonth starts
     * a subscription flow.
     */
    private static void BuyMonth(String subId, PayCallback payCallback)
    {
        if(mHelper ==null || mHelper.mSetupDone ==false)
        {
            Logger.i("计费模块初始化失败");
            if(payCallback !=null)
            {
                payCallback.OnFail(subId,"初始化失败");
            }
            return;
        }
        //把参数放在里面
        Message msg = new Message();
        msg.what = MSG_BUY_MONTH;
        BuyInfo data = new BuyInfo();
        data.goodsId = subId;
        data.callback = payCallback;
        msg.obj = data;
        Instance.SendMessage(msg);
    }
    /**
     * Unity entry point for subscription checks. It reports through the same OnSuccess/OnFail
     * method names and the same failure JSON shape as Buy.
     */
    public static void CheckMonthValidate(String subId,String callBack)
    {
        Logger.i("CheckMonthValidate : " + subId);
        CheckMonthValidate(subId, new PayCallback() {
            @Override
            public void OnSuccess(String goodsId) {
                Logger.d("CheckMonthValidate OnSuccess "+goodsId);
                UnityPlayer.UnitySendMessage(callBack,"OnSuccess",goodsId);
            }

            @Override
            public void OnFail(String goodsId,String err) {
                Logger.d("CheckMonthValidate OnFail "+goodsId+"__"+err);
                //校验失败
                JSONObject object = new JSONObject();
                try{
                    object.put("goodsId",goodsId);
                    object.put("msg",err);
                }catch (Exception exp){}
                UnityPlayer.UnitySendMessage(callBack,"OnFail",object.toString());
            }
        });
    }
    /**
     * Fails at once if setup has not finished. Otherwise it queues MSG_CHECK_MONTH for
     * DoCheckMonthValidate.
     */
    private static void CheckMonthValidate(String subId,PayCallback payCallback)
    {
        if(mHelper ==null || mHelper.mSetupDone ==false)
        {
            Logger.i("计费模块初始化失败");
            if(payCallback !=null)
            {
                payCallback.OnFail(subId,"初始化失败");
            }
            return;
        }
        //把参数放在里面
        Message msg = new Message();
        msg.what = MSG_CHECK_MONTH;
        BuyInfo data = new BuyInfo();
        data.goodsId = subId;
        data.callback = payCallback;
        msg.obj = data;
        Instance.SendMessage(msg);
    }
    /**
     * Another public name that passes straight to CheckMonthValidate.
     */
    public static void checkIsMonthValidate(String subId,String callBack){
        CheckMonthValidate(subId, callBack);
    }
    /**
     * Starts the Play purchase flow for a regular product. The listener logs a Start, Success or
     * Fail analytics event, reports to the callback, and then consumes the purchase and records
     * its ID in preferences.
     */
    private void DoBuy(BuyInfo data)
    {
        Logger.d("Buy:"+data.goodsId);
         // Checked again when the message runs, because mHelper may have changed after the request
         // was queued.
         if(mHelper==null || mHelper.mService==null)
            {
                if(data.callback!=null){
                    data.callback.OnFail(data.goodsId,"初始化失败");
                }
                return;
            }

            try {
                Analystics.Send(Global.getChannelName(),data.goodsId,"Start");
                mHelper.launchPurchaseFlow(mAct, data.goodsId, REQUEST_BUY,
                        new IabHelper.OnIabPurchaseFinishedListener() {
                            public void onIabPurchaseFinished(IabResult result, Purchase info) {
                                Logger.d("onIabPurchaseFinished:"+result.isSuccess());
                                //发送支付结果
                                if(result.isSuccess())
                                    Analystics.Send(Global.getChannelName(),data.goodsId,"Success");
                                else
                                    Analystics.Send(Global.getChannelName(),data.goodsId,"Fail");

                                if(data.callback!=null){
                                    if(result.isSuccess())
                                    {
                                        // Reports the SKU from the returned purchase when there is
                                        // one; otherwise it reports the ID that was requested.
                                        data.callback.OnSuccess(info==null?data.goodsId:info.getSku());

                                        //消耗掉（如果不是订阅）
                                        if(!"ITEM_TYPE_SUBS".equals(info.getItemType())){
                                            // Consuming lets the same product be bought again.
                                            // AddBuyItem also records the ID, so a later inventory
                                            // query can consume it if this consume does not
                                            // finish.
                                            mHelper.consumeAsync(info,mConsumeFinishedListener);
                                        }
                                        //保存状态
                                        AddBuyItem(data.goodsId);
                                    }
                                    else
                                        data.callback.OnFail(info==null?data.goodsId:info.getSku(), result.getMessage());
                                }
                            }
                        });
            } catch (Exception e) {
                if(data.callback!=null){
                    // Any exception from starting the flow becomes a failure with a fixed message.
                    // No success or fail analytics event is sent.
                    data.callback.OnFail(data!=null?data.goodsId:"","调用计费发生异常");
                }
            }


    }
    /**
     * Same as DoBuy, except the flow is started with launchSubscriptionPurchaseFlow.
     */
    private void DoBuyMonth(BuyInfo data) {
        //订阅购买
        Logger.d("Buy:"+data.goodsId);
         if(mHelper==null || mHelper.mService==null) {
            if(data.callback!=null){
                data.callback.OnFail(data.goodsId,"初始化失败");
            }
            return;
        }
            try {
                Analystics.Send(Global.getChannelName(),data.goodsId,"Start");
                // Uses the same REQUEST_BUY code as regular purchases, so HandleActivityResult
                // handles both kinds.
                mHelper.launchSubscriptionPurchaseFlow(mAct, data.goodsId, REQUEST_BUY,
                        new IabHelper.OnIabPurchaseFinishedListener() {
                            public void onIabPurchaseFinished(IabResult result, Purchase info) {
                                Logger.d("onIabPurchaseFinished:"+result.isSuccess());
                                //发送支付结果
                                if(result.isSuccess())
                                    Analystics.Send(Global.getChannelName(),data.goodsId,"Success");
                                else
                                    Analystics.Send(Global.getChannelName(),data.goodsId,"Fail");
                                if(data.callback!=null){
                                    if(result.isSuccess())
                                        {
                                            data.callback.OnSuccess(info==null?data.goodsId:info.getSku());

                                            //消耗掉 (如果是订阅 不消耗）
                                            if(!"ITEM_TYPE_SUBS".equals(info.getItemType())){

                                                mHelper.consumeAsync(info,mConsumeFinishedListener);
                                            }
                                            //保存状态
                                            AddBuyItem(data.goodsId);
                                        }
                                    else
                                        data.callback.OnFail(info==null?data.goodsId:info.getSku(), result.getMessage());
                                }
                            }
                        });
            } catch (Exception e) {
                if(data.callback!=null){
                    data.callback.OnFail(data!=null?data.goodsId:"","调用计费发生异常");
                }
            }
    }
    /**
     * Checks a subscription by querying inventory for this one ID and reading the purchase state.
     * State 0 means success; anything else is reported as a failure whose message is the state
     * number.
     */
    private static void DoCheckMonthValidate(BuyInfo data) {
        //核对订阅的产品 调用查询方法 如果状态OK代表有效
         Logger.d("checkMonthValidate:"+data.goodsId);
            if(mHelper==null || mHelper.mService==null) {
                if(data.callback!=null){
                    data.callback.OnFail(data.goodsId,"初始化失败");
                }
                return;
            }
            try {
                List<String> subsIds = new ArrayList();
                subsIds.add(data.goodsId);
                // A blocking query that also asks for details of the listed ID. It runs inside the
                // queued message rather than on the caller.
                Inventory inventory = mHelper.queryInventory(true,subsIds);
                if(inventory==null)
                {
                    Logger.e("inventory null");
                }
                Purchase purchase=null;
                if(inventory==null){
                    Logger.e("purchase null");
                }else{
                    purchase  = inventory.getPurchase(data.goodsId);
                }
                // Stays -1 when the inventory or the purchase is missing, so "not owned" reaches
                // OnFail as "-1".
                int state= -1; //取消订阅（0表示有效）
                if(purchase!=null)
                {
                    Logger.e("purchase.getItemType()="+purchase.getItemType());
                    Logger.e("purchase.getDeveloperPayload()="+purchase.getDeveloperPayload());
                    Logger.e("purchase.getOrderId()="+purchase.getOrderId());
                    Logger.e("purchase.getOriginalJson()="+purchase.getOriginalJson());
                    Logger.e("purchase.getToken()="+purchase.getToken());
                    Logger.e("purchase.getPurchaseState()="+purchase.getPurchaseState());
                    Logger.e("purchase.getPurchaseTime()="+purchase.getPurchaseTime());

                    state = purchase.getPurchaseState();
                }

                // Example: a purchase with state 0 calls OnSuccess, while state 1 or no purchase
                // calls OnFail with "1" or "-1".
                Logger.e("checkMonthValidate state : " + state);
                //订阅了
                if(state==0) data.callback.OnSuccess(data.goodsId);
                else
                {
                    if(data.callback!=null){
                        data.callback.OnFail(data!=null?data.goodsId:"",state+"");
                    }
                }
            } catch (Exception e) {
                if(data.callback!=null){
                    data.callback.OnFail(data!=null?data.goodsId:"","调用计费发生异常");
                }
            }
        }

    /**
     * Builds the helper from mAct and the key, then starts setup asynchronously. When setup
     * succeeds, it queries the inventory so that items left unconsumed can be cleaned up.
     */
    private static void DoInit() {
        Logger.d("Creating IAB helper.");
        mHelper = new IabHelper(mAct, base64EncodedPublicKey);

        if(mHelper!=null) {

            mHelper.enableDebugLogging(true, "GPSDK");

            Logger.d("Starting setup.");
            try {
                // The listener runs later. Until then mSetupDone is false, and Buy, BuyMonth and
                // CheckMonthValidate fail at once.
                mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    public void onIabSetupFinished(IabResult result) {
                        Logger.d("Setup finished.");

                        if (!result.isSuccess()) {
                            // 有问题。
                            return;
                        }

                        // 帮手已释放或未完成初始化
                        if (mHelper == null || !mHelper.mSetupDone) return;

                        // 初始化完成，查询已购买的商品
                        Logger.d("Setup successful. Querying inventory.");
                        // After setup, the query passes its result to mGotInventoryListener.
                        mHelper.queryInventoryAsync(mGotInventoryListener);
                    }
                });
            } catch (Exception e) {
                // Clearing the helper makes every later request report the initialization failure
                // instead of using a helper that did not start.
                mHelper = null;
                Logger.printStackTrace(e);
            }
        }
    }
    /**
     * MSG_CHECK_MONTH is the last case, so leaving out its break has no effect.
     */
    protected void OnHandlerMessage(Message msg)
    {
        switch(msg.what)
        {
            case MSG_INIT:
                DoInit();
                break;
            case MSG_BUY:
                DoBuy((BuyInfo)msg.obj);
                break;
            case MSG_BUY_MONTH:
                DoBuyMonth((BuyInfo) msg.obj);
                break;
            case MSG_CHECK_MONTH:
                DoCheckMonthValidate((BuyInfo)msg.obj);
        }
    }
    /**
     * Reads "_buy_goods" back into a list. Example: ",a,b" splits into "", "a" and "b", and the
     * blank entry is dropped, giving [a, b]. On any exception it returns an empty list, never
     * null.
     */
    private static ArrayList<String> GetGoods(){
        ArrayList<String> retlist;
        try
        {
            SharedPreferences prefs = mAct.getPreferences(android.content.Context.MODE_PRIVATE);
            String goods = prefs.getString("_buy_goods","");
            retlist  = new ArrayList<String>();
            String [] strs = goods.split(",");
            if(strs!=null)
            {
                for(int i=0;i<strs.length;i++)
                {
                    if(!"".equals(strs[i].trim()))
                        retlist.add(strs[i].trim());
                }
            }
        }catch(Exception exp)
        {
            retlist  = new ArrayList<String>();
        }
        return retlist;
    }
    /**
     * Passes activity results to the helper so a flow started with REQUEST_BUY can finish. It
     * returns false when there is no helper, so the caller can handle the result itself.
     */
    public static boolean HandleActivityResult(int requestCode, int resultCode, Intent data)
    {
        Logger.d("onActivityResult("+requestCode+","+resultCode+","+data);
        if (mHelper == null) return false;
        return mHelper.handleActivityResult(requestCode, resultCode, data);
    }
    /**
     * Must run before any purchase. It stores the Activity, loads the key from config, and queues
     * MSG_INIT.
     */
    public static void InitPay(Activity act)
    {
        Logger.d("InitPay:"+act);
        mAct = act;
        base64EncodedPublicKey = DataCenter.GetStringFromConfig("googlePayId","");
        // Without a configured key, no helper is ever created, so every later Buy or check reports
        // the initialization failure.
        if("".equals(base64EncodedPublicKey))
        {
            Logger.e("你需要在cha.chg中配置谷歌计费的ID"+"----googlePayId");
            return ;
        }
        Instance.SendEmptyMessage(MSG_INIT);
    }

    // 不校验 payload，所有购买都视为有效
    static boolean verifyDeveloperPayload(Purchase p) {
        // Because this always accepts, the inventory listener consumes every recorded, owned
        // purchase that is not a subscription.
        return true;
    }
}
