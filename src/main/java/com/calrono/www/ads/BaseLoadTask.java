/*
 * Runs the shared load flow for one ad space across its platform slots, and leaves the order of
 * slots and the reaction to each platform callback to subclasses. A subclass's run() calls
 * loadStart() through this run(), then calls load(index) for the slots it wants. load() registers
 * the task as listener for that slot, finds the ad in PlatformAdPool or creates and pools it, and
 * starts the platform load. Subclass callbacks call finish(), which unregisters the task from
 * every slot, reports the space loaded or failed, shows banners when the action asks for it and
 * schedules auto refresh on one background thread shared by all tasks; app pause and resume stop
 * and restart that refresh.
 */
package com.calrono.www.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.calrono.www.ForError;
import com.calrono.www.ads.forAds.AdSpace;
import com.calrono.www.ads.platformAds.PlatformAdPool;
import com.calrono.www.ads.platformAds.PlatformAdSpace;
import com.calrono.www.ads.platformAds.PlatformAdState;
import com.calrono.www.context.ForadsApplication;
import com.calrono.www.listeners.AdListenerManager;
import com.calrono.www.listeners.PlatformAdListener;
import com.calrono.www.logical.FORADSSDKLogical;
import com.calrono.www.logical.ResponseHandleTag;
import com.calrono.www.platforms.ForRewardItem;
import com.calrono.www.platforms.IPlatformManagerApi;
import com.calrono.www.platforms.PlatformBaseAd;
import com.calrono.www.platforms.PlatformManagerFactory;
import com.calrono.www.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseLoadTask implements PlatformAdListener, ForadsApplication.LifecycleCallback, Runnable {
    /**
     * Pos ids whose platform ad is being created right now, shared by every task on every thread.
     * load() adds a pos id before creating its ad and removes it after pooling, and other tasks
     * wait briefly while it is listed.
     */
    public static CopyOnWriteArrayList inProcessingPlatformPosIds = new CopyOnWriteArrayList();
    /**
     * Subclasses count with this; FanOutLoadTask resets it on each run and adds one for each
     * failed slot.
     */
    protected int loadCount = 0;
    /**
     * A ResponseHandleTag value: load() handles INIT apart, and finish() shows the banner for
     * DISPLAY_BANNER and REFRESH_BANNER. The refresh handler overwrites it with REFRESH_BANNER.
     */
    int action;
    AdSpace mAdSpace;
    /**
     * Set to the runtime class's simple name, so the base class's logs name the concrete task.
     */
    public  String TAG ;
    /**
     * The slot most recently picked by load(int); WaterFallLoadTask matches callbacks against it.
     */
    protected PlatformAdSpace pAdSpace;
    private AutoRefreshHandler autoRefreshHandler;
    /**
     * True only when onApplicationPause removed a pending refresh, which tells onApplicationResume
     * to schedule it again.
     */
    private boolean isHandlerPause = false;
    /**
     * One looper thread for the refresh handlers of all tasks, started on first use.
     */
    private static HandlerThread bannerRefreshThread;

    protected BaseLoadTask(){}

    public BaseLoadTask(AdSpace mAdSpace, int action){
        this.TAG = getClass().getSimpleName();
        this.mAdSpace = mAdSpace;
        this.action = action;
    }

    @Override
    public void run() {
        // Every subclass calls this first and then picks slots with load(index).
        mAdSpace.loadStart();
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    /**
     * Synchronized on the task like load(int), so one task starts one platform load at a time.
     * Building the log dereferences the ad's slot, and a failure there must not stop the load.
     */
    private synchronized void load(PlatformBaseAd theAd, String adId){

        try {
            LogUtil.sendMessageReceiver("开始load...\n执行方式: "+getClass().getSimpleName()+"\n广告位: "+mAdSpace.getId()+"\n渠道广告位: "+theAd.getAd().getPos_id()+"\n渠道: "+theAd.getAd().getPlatform()
                +"\n广告位类型: "+theAd.getAd().getAdType());
        }catch (Exception e){
            e.printStackTrace();
        }
        theAd.load(adId);
    }

    /**
     * Either starts a platform load for one slot or reports that slot as failed through
     * AdListenerManager, with a ForError that names the reason: displaying, not enabled, unknown
     * platform or no ad created.
     */
    protected synchronized void load(int startIndex){
        mAdSpace.setIsloading(true);
        // The null check comes before isEmpty(); either case finishes at once, and with no slots
        // nothing can be available, so the space is reported failed.
        if (mAdSpace.getPlatforms()== null || mAdSpace.getPlatforms().isEmpty()){
            finish(null);
            return;
        }
        // startIndex must be a valid index, or get() throws IndexOutOfBoundsException.
        pAdSpace = mAdSpace.getPlatforms().get(startIndex);
        // Registered before any early return below, so finish() later removes it together with the
        // other slots.
        AdListenerManager.getInstance().addPlatFormAdListener(pAdSpace.getPos_id(), pAdSpace.getAdType() ,this);
        // Only non-banner spaces skip a slot that is on screen; a displayed banner slot can be
        // loaded again.
        if (!mAdSpace.getAd_type().equalsIgnoreCase(AdType.BANNERAD.getId())){
            if (pAdSpace.getState() == PlatformAdState.DISPLAYED){
                LogUtil.sendMessageReceiver("广告位: "+mAdSpace.getId()
                        +"\n第--"+(startIndex+ 1)+"--个广告"
                        +"\n流量平台: "+pAdSpace.getPlatform()
                        +"\n流量平台广告位: "+pAdSpace.getPos_id()+
                        "\n正在展示中,跳过load\n");
                // Reported as this slot's load failure instead of reloading an ad that is on
                // screen.
                AdListenerManager.getInstance().onPlatformAdFailedToLoad(mAdSpace.getId(), pAdSpace, ForError.PLATFORM_IS_DISPLAYING);
                return;
            }
        }
        LogUtil.sendMessageReceiver("广告位: "+mAdSpace.getId()
                +"\n请求方式: "+TAG
                +"\n执行第--"+(startIndex+ 1)+"--个广告"
                +"\n流量平台: "+pAdSpace.getPlatform()
                +"\n流量平台广告位: "+pAdSpace.getPos_id());

        // The platform must be both SDK-valid and enabled.
        if (!pAdSpace.getPlatform().isSDKValid() || !pAdSpace.getPlatform().isEnable()){
            LogUtil.sendMessageReceiver("流量平台不可用："+"\n"+mAdSpace.getId()+">>"+pAdSpace.getPlatform()+">>"+pAdSpace.getPos_id());
            AdListenerManager.getInstance().onPlatformAdFailedToLoad(mAdSpace.getId(),pAdSpace, ForError.PLATFORM_IS_NOT_ENABLE);
            return;
        }
        // 是否预读取
        String pre_load = mAdSpace.getPre_load();

        // 同一渠道广告位正在被创建时，短暂等待后再继续
        int waitCount = 0;
        int time = 3;
        // waitCount 1 and 2 each sleep 500 ms, and at 3 the loop breaks, so after about one second
        // the task goes on to the pool lookup anyway.
        while (inProcessingPlatformPosIds.contains(pAdSpace.getPos_id())) {
            LogUtil.sendMessageReceiver("正在创建此广告："+"\n"+mAdSpace.getId()+">>"+pAdSpace.getPlatform()+">>"+pAdSpace.getPos_id()+"\n等待创建广告...");
            if (++waitCount < time){
                try {
                    // Blocks the calling thread while it holds this task's lock.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }else{
                LogUtil.sendMessageReceiver("不再等待："+"\n"+mAdSpace.getId()+">>"+pAdSpace.getPlatform()+">>"+pAdSpace.getPos_id()+"\n创建广告...");
                break;
            }
        }

        // 先在广告池中寻找
        PlatformBaseAd thePAD = PlatformAdPool.getInstance().getAdByPlatFormPosId(pAdSpace.getPos_id(), pAdSpace.getAdType());
        // 广告池存在
        if (thePAD != null){
            // Replaces the list entry with the pooled ad's own slot object, so finish() reads the
            // pooled ad's state.
            mAdSpace.getPlatforms().set(mAdSpace.getPlatforms().indexOf(pAdSpace), thePAD.getAd());
        }
        // 广告池不存在，创建
        else {
            // Listed before creation and removed once the ad is pooled.
            inProcessingPlatformPosIds.add(pAdSpace.getPos_id());
            LogUtil.sendMessageReceiver("广告池不存在此广告："+"\n"+mAdSpace.getId()+">>"+pAdSpace.getPlatform()+">>"+pAdSpace.getPos_id()+"\n创建广告...");
            IPlatformManagerApi currentPlatformManager = PlatformManagerFactory.getInstance().getPlatFormManagerByPlatForm(pAdSpace.getPlatform());
            if (currentPlatformManager == null){
                LogUtil.sendMessageReceiver("无效渠道: "+"\n广告位: "+mAdSpace.getId()
                        +"\n渠道广告位: "+pAdSpace.getPos_id()
                        +"\n渠道ID: "+pAdSpace.getId()
                        +"\n广告位类型: "+pAdSpace.getAdType()+"\n");
                AdListenerManager.getInstance().onPlatformAdFailedToLoad(mAdSpace.getId(),pAdSpace, ForError.PLATFORM_UNKOWN);
                return;
            }
            // createAd hands back a pooled ad when there is one, so under the pool's lock a
            // second task creating the same pos id at the same time gets the first one's ad.
            synchronized (PlatformAdPool.getInstance()) {
                thePAD = currentPlatformManager.createAd(pAdSpace);
                PlatformAdPool.getInstance().addAd2Pool(pAdSpace.getPos_id(),pAdSpace.getAdType(), thePAD);
            }
            inProcessingPlatformPosIds.remove(pAdSpace.getPos_id());
            LogUtil.sendMessageReceiver("广告创建已完成："+"\n"+mAdSpace.getId()+">>"+pAdSpace.getPlatform()+">>"+pAdSpace.getPos_id());
        }
        // createAd can hand back null, and that is reported as GET_PLATFORM_AD_ERROR.
        if (thePAD == null){
            AdListenerManager.getInstance().onPlatformAdFailedToLoad(mAdSpace.getId(), pAdSpace, ForError.GET_PLATFORM_AD_ERROR);
            return;
        }
        // INIT loads only when pre_load is "1". Otherwise the ad is created and pooled but
        // not loaded, and no load callback follows.
        if (action == ResponseHandleTag.INIT) {
            if ("1".equals(pre_load)) {
                load(thePAD, mAdSpace.getId());
            } else {
                // Nothing will finish this task, so the space is left free for the host's load.
                mAdSpace.setIsloading(false);
            }
        }
        else {
            // Every action other than INIT starts the load.
            load(thePAD,  mAdSpace.getId());
        }
    }
    /**
     * The outcome comes from scanning every slot: any available slot reports the space loaded, and
     * none reports ALL_PLATFORM_AD_FAIL_ERROR.
     */
    protected void finish(PlatformAdSpace theAd){
        // Also unregisters the task from every slot, before the events are sent.
        PlatformAdSpace availableAd = getSuccessPlatformAndDeleteListener();
        mAdSpace.loadEnd();
        String event = "";
        if (availableAd != null){
            AdListenerManager.getInstance().onAdLoaded(mAdSpace);
            event = "广告加载成功";
        }else{
            AdListenerManager.getInstance().onAdFailedToLoad(mAdSpace, ForError.ALL_PLATFORM_AD_FAIL_ERROR);
            event = "广告加载失败";
        }
        // Cleared only after the loaded or failed event has gone out.
        mAdSpace.setIsloading(false);
        try {
            LogUtil.sendMessageReceiver("事件: finish -> "+event+"\n请求方式: "+TAG+ "\n广告位: "+mAdSpace.getId());
        }catch (Exception e){}

        // DISPLAY_BANNER always shows the ad after loading. REFRESH_BANNER (auto refresh) shows it
        // again only if the banner is still on screen.
        if (action == ResponseHandleTag.DISPLAY_BANNER){
            // The activity is looked up by the ad space id.
            mAdSpace.displayAd(FORADSSDKLogical.getInstance().getDisplayActivityByPosId(mAdSpace.getId()));
        }else if (action == ResponseHandleTag.REFRESH_BANNER) {
            if (mAdSpace.isDisplaying()) {
                mAdSpace.displayAd(FORADSSDKLogical.getInstance().getDisplayActivityByPosId(mAdSpace.getId()));
            }
        }

        // Runs after every finish, success or failure, and does nothing unless the space is an
        // auto-refresh banner.
        startAutoRefresh();
    }
    // 所有平台广告都执行完毕了,广告加载流程结束
    protected boolean isAllPlatformFinished(){
        // The check uses >=, so extra counted answers still end the flow; with 3 slots, a
        // loadCount of 3 returns true.
        if (loadCount >= mAdSpace.getPlatforms().size()){
            LogUtil.sendMessageReceiver(TAG + mAdSpace.getId() + " All platform ad was loaded." );
            return true;
        }
        return false;
    }
    /**
     * Removes the listener from every slot, and returns the first available slot in list order.
     */
    private synchronized PlatformAdSpace getSuccessPlatformAndDeleteListener(){
        PlatformAdSpace availableAd = null;
        try {
            for (PlatformAdSpace pAd : mAdSpace.getPlatforms()) {
                AdListenerManager.getInstance().removePlatFormListener(pAd.getPos_id(), pAd.getAdType(), this);
                if (availableAd == null && pAd.isAvailable()){
                    availableAd = pAd;
                }
            }
        }catch (Exception e){
            // On an exception the scan stops and returns the first available slot among those
            // already checked, or null.
            e.printStackTrace();
        }
        return availableAd;
    }

    /**
     * hasMessages keeps at most one pending refresh per task however often finish() or resume call
     * this; the delay passed to sendEmptyMessageDelayed is in milliseconds.
     */
    public void startAutoRefresh() {
        if (mAdSpace.getAd_type().equalsIgnoreCase(AdType.BANNERAD.getId()) && mAdSpace.isAutoRefreshBanner()){
            if (autoRefreshHandler == null){
                // The thread is created once and reused; getLooper() waits until the started
                // thread has its looper.
                if (bannerRefreshThread == null) {
                    bannerRefreshThread = new HandlerThread("ft-refresh-banner");
                    bannerRefreshThread.start();
                }
                autoRefreshHandler = new AutoRefreshHandler(this, bannerRefreshThread.getLooper());
            }
            if (!autoRefreshHandler.hasMessages(AutoRefreshHandler.WHAT_REFRESH_BANNER)){
                autoRefreshHandler.sendEmptyMessageDelayed(AutoRefreshHandler.WHAT_REFRESH_BANNER, mAdSpace.getAutoRefreshBannerTime());
            }
        }
    }
    /**
     * Static, and it holds the task through a weak reference, so a queued message does not keep
     * the task alive; once the task is collected the message is dropped and refresh stops.
     */
    private static class AutoRefreshHandler extends Handler{
        /**
         * The one message code used by startAutoRefresh, onApplicationPause and this handler.
         */
        public static int WHAT_REFRESH_BANNER = 100;
        private final WeakReference<BaseLoadTask> mTarget;
        public AutoRefreshHandler(BaseLoadTask task, Looper looper){
            super(looper);
            this.mTarget = new WeakReference<>(task);
        }
        @Override
        public void handleMessage(Message msg) {
            // Runs on the shared refresh thread, so the reload started by task.run() runs there
            // too.
            BaseLoadTask task = mTarget.get();
            if (task == null) {
                return;
            }
            if (task.mAdSpace.isDisplaying()) {
                LogUtil.sendMessageReceiver("Banner自动刷新: \n"
                        +"广告位: "+task.mAdSpace.getId());
                // Reruns the task as REFRESH_BANNER, so finish() redisplays the new banner.
                task.action = ResponseHandleTag.REFRESH_BANNER;
                // When this load finishes, finish() calls startAutoRefresh again, which keeps the
                // refresh cycle going.
                task.run();
            }else {
                LogUtil.sendMessageReceiver("Banner自动刷新: \n"
                        +"广告位: "+task.mAdSpace.getId()
                        +"\nBanner已隐藏，不刷新");
                // Re-posts as WHAT_REFRESH_BANNER, so startAutoRefresh does not queue a second one
                // and onApplicationPause removes it.
                sendEmptyMessageDelayed(WHAT_REFRESH_BANNER, task.mAdSpace.getAutoRefreshBannerTime());
            }
        }

    }
    /**
     * Load tasks ignore display, click, close, reward and display-failure events.
     */
    @Override
    public void onPlatformAdDisplayed(String forPos, PlatformAdSpace currentPlatformAdSpace) {}



    @Override
    public void onPlatformAdClicked(String forAdPosId,PlatformAdSpace currentPlatformAdSpace) {}
    @Override
    public void onPlatformAdClosed(String forAdPosId,PlatformAdSpace currentPlatformAdSpace) {}
    @Override
    public void onPlatformUserEarnedReward(String forAdPosId,PlatformAdSpace currentPlatformAdSpace, ForRewardItem rewardItem) {}
    @Override
    public void onPlatformAdFailedToDisplay(String forAdPosId,PlatformAdSpace currentPlatformAdSpace, ForError error) {}

    @Override
    public void onApplicationExit() {

    }

    @Override
    public void onApplicationPause() {
        // Only a pending refresh is removed; a refresh already running on the refresh thread
        // completes, and its finish() can schedule another.
        if (autoRefreshHandler != null && autoRefreshHandler.hasMessages(AutoRefreshHandler.WHAT_REFRESH_BANNER)){
            autoRefreshHandler.removeMessages(AutoRefreshHandler.WHAT_REFRESH_BANNER);
            isHandlerPause = true;
        }else{
            isHandlerPause = false;
        }
    }

    @Override
    public void onApplicationResume() {
        // Resumes only when the pause removed a refresh; otherwise nothing is scheduled here.
        if (!isHandlerPause){
            return;
        }
        startAutoRefresh();
    }
    @Override
    public void onActivityDestroy(Activity activity) {

    }
    /**
     * Returns this, so it can be chained after the constructor.
     */
    public BaseLoadTask setLoadId(String loadId){
        mAdSpace.setLoadId(loadId);
        return this;
    }
}
