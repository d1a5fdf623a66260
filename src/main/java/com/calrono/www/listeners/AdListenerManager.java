/*
 * Funnels ad lifecycle events and listener registration through one background HandlerThread, so
 * map updates and event dispatch run on one worker in the order they were posted. The public add,
 * remove, set and onPlatform* methods only pack their arguments into message.obj, tag the Message
 * with one of the action codes and send it; WorkHandler unpacks it and does the work. A platform
 * event first updates the PlatformAdSpace (state, load result, exec flag) and reports it through
 * PlatformBaseAd.sendPlatformAction. Except for load success and load failure, the worker then
 * looks up the AdSpace in ForAdPool and runs the matching onAd* method here, which fans out to the
 * base, event, Unity and per-space listeners. After that, the worker notifies the platform
 * listeners registered under the space's type and position id. init, the getters and the clear
 * methods touch the maps directly on the caller's thread instead.
 */
package com.calrono.www.listeners;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.calrono.www.ForError;
import com.calrono.www.ads.AdState;
import com.calrono.www.ads.AdType;
import com.calrono.www.ads.forAds.AdSpace;
import com.calrono.www.ads.forAds.ForAd;
import com.calrono.www.ads.forAds.ForAdPool;
import com.calrono.www.ads.platformAds.PlatformAdSpace;
import com.calrono.www.ads.platformAds.PlatformAdState;
import com.calrono.www.ads.platformAds.PlatformBidAdSpace;
import com.calrono.www.platforms.ForRewardItem;
import com.calrono.www.platforms.PlatformBaseAd;
import com.calrono.www.unity.UnityForListener;
import com.calrono.www.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the receiver of platform-level events and as the dispatcher of ForAd-level events;
 * only the single instance from getInstance exists.
 */
public class AdListenerManager implements ForAdListener, PlatformAdListener{

    /**
     * Static, but the constructor creates them only when null, so its one call starts exactly one
     * thread named "AdListenerManager".
     */
    private static HandlerThread mHandlerThread;
    /**
     * Bound to the worker thread's Looper; every queued call sends here, and messages are handled
     * one at a time in the order they were sent.
     */
    private static WorkHandler mWorkHandler;

    // Action
    public static final int addPlatFormAdListener = 1111;
    /**
     * Both addForAdListener overloads use this one code; the worker tells them apart by whether
     * the first payload element is a String or a String[].
     */
    public static final int addForAdListener = 1112;

    /**
     * The three set codes carry the listener itself as message.obj, not an Object[].
     */
    public static final int setForAdListener = 1113;
    public static final int setEventForAdListener = 1114;
    public static final int setUnityForAdListener = 1115;

    /**
     * Event codes carry {execAdSpaceId, platformAdSpace}, plus an error or a reward item as a
     * third element where the callback has one; a code not matched in handleMessage is ignored.
     */
    public static final int onPlatformAdClosed = 1116;
    public static final int onPlatformAdFailedToLoad = 1117;
    public static final int onPlatformAdFailedToDisplay = 1118;
    public static final int onPlatformAdDisplayed = 1119;
    public static final int onPlatformAdLoaded = 1120;
    public static final int onPlatformAdClicked = 1121;
    /**
     * Carries {ad_space_id, adType, listener}, the same layout as addPlatFormAdListener.
     */
    public static final int removePlatFormListener = 1123;
    public static final int onPlatformUserEarnedReward = 1124;

    /**
     * Keyed by adType.getId() + "_" + ad space id. For a type id of 3 and space "abc", the key is
     * "3_abc". The same id under two ad types gives two separate lists. Synchronized, as init()
     * runs on the caller's thread while the worker thread writes the maps.
     */
    Map<String,ArrayList<PlatformAdListener>> platformAdListeners = Collections.synchronizedMap(new HashMap<String,ArrayList<PlatformAdListener>>());
    /**
     * One listener per ad space id: a later registration for the same id replaces the earlier one
     * rather than adding to it.
     */
    Map<String,ForAdListener> forAdListeners = Collections.synchronizedMap(new HashMap<String,ForAdListener>());

    /**
     * The three global listeners are assigned only by the worker when it handles a set message and
     * stay null until then; each dispatch checks them for null before calling.
     */
    ForAdListener baseForAdlistener;
    ForAdListener eventForAdListener;
    /**
     * Receives strings, not ForAd objects: the text of the ad's Unity view for the event, or an
     * empty string when that view is null.
     */
    UnityForListener unityForAdlistener;

    /**
     * Private, so the instance comes only from the holder. HandlerThread.getLooper waits until the
     * started thread has prepared its Looper, so the handler is never built on a null looper.
     */
    private AdListenerManager() {
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("AdListenerManager");
            mHandlerThread.start();
        }
        if (mWorkHandler == null) {
            mWorkHandler = new WorkHandler(mHandlerThread.getLooper());
        }
    }

    /**
     * Holder idiom: the JVM initializes this class on the first getInstance call, once and under
     * its class-init lock, which constructs the instance and starts the worker.
     */
    private static class AdListenerManagerHolder{
        private static final AdListenerManager INSTANCE = new AdListenerManager();
    }


    public static final AdListenerManager getInstance(){
        return AdListenerManagerHolder.INSTANCE;
    }
    /**
     * Clears both maps at once on the caller's thread, bypassing the queue, so registrations
     * already posted but not yet handled still land afterwards. The global listeners are left as
     * they are.
     */
    public void init(){
        platformAdListeners.clear();
        forAdListeners.clear();
    }
    /**
     * Posts instead of writing the map, so the caller returns at once and the list changes only on
     * the worker. A null id, type or listener makes the worker drop the message.
     */
    public synchronized void addPlatFormAdListener(String ad_space_id, AdType adType,PlatformAdListener platformAdListener){
        // Every queued call has this shape: arguments in message.obj, the matching code in
        // message.what, then send; Message.obtain takes a Message from Android's pool instead of
        // allocating one.
        Object[] obj = {ad_space_id,adType,platformAdListener};
        Message message = Message.obtain();
        message.obj = obj;
        message.what = addPlatFormAdListener;
        mWorkHandler.sendMessage(message);
    }

    /**
     * A null id or listener is dropped by the worker, and an existing listener for the same id is
     * replaced.
     */
    public synchronized void addForAdListener(String ad_space_id, ForAdListener listener){
        Object[] obj = {ad_space_id,listener};
        Message message = Message.obtain();
        message.obj = obj;
        message.what = addForAdListener;
        mWorkHandler.sendMessage(message);
    }

    /**
     * 注册多个广告位
     * @param ad_space_ids
     * @param listener
     */
    public synchronized void addForAdListener(String[] ad_space_ids,ForAdListener listener){
        // The whole array goes as obj[0]; the worker registers the one listener under every id in
        // it, and an empty array registers nothing.
        Object[] obj = {ad_space_ids,listener};
        Message message = Message.obtain();
        message.obj = obj;
        message.what = addForAdListener;
        mWorkHandler.sendMessage(message);
    }

    /**
     * A null listener is rejected here, so the global listeners can be replaced through these
     * setters but never cleared.
     */
    public synchronized void setForAdListener(ForAdListener baseForAdlistener){
        if(baseForAdlistener==null){
            return;
        }
        Message message = Message.obtain();
        message.obj = baseForAdlistener;
        message.what = setForAdListener;
        mWorkHandler.sendMessage(message);
    }

    /**
     * Same queued, null-rejecting pattern as setForAdListener, for the second global listener that
     * receives each event alongside the base one.
     */
    public synchronized void setEventForAdListener(ForAdListener eventForAdlistener){
        if(eventForAdlistener==null){
            return;
        }
        Message message = Message.obtain();
        message.obj = eventForAdlistener;
        message.what = setEventForAdListener;
        mWorkHandler.sendMessage(message);
    }

    public synchronized void setUnityForAdListener(UnityForListener unityForAdlistener){
        if(unityForAdlistener==null){
            return;
        }
        Message message = Message.obtain();
        message.obj = unityForAdlistener;
        message.what = setUnityForAdListener;
        mWorkHandler.sendMessage(message);
    }

    /**
     * Reads the map directly on the caller's thread and returns the stored list itself, or null
     * when nothing was ever registered under that type-and-space key.
     */
    public synchronized ArrayList<PlatformAdListener> getPlatformAdListenersByAdSpaceId(String ad_space_id, AdType adType){

        return platformAdListeners.get(adType.getId()+"_"+ad_space_id);
    }

    /**
     * Lets every dispatcher call the per-space listener without a null check.
     */
    public synchronized ForAdListener getForAdListenersByAdSpaceId(String ad_space_id){

        // A fresh no-op object is built on each miss and never stored, so a later addForAdListener
        // for the id is seen on the next lookup.
        if(forAdListeners.get(ad_space_id)==null){
            // 没有监听者时返回一个空的监听者
            return new ForAdListener() {
                @Override
                public synchronized void onAdClosed(ForAd ad) {
                }

                @Override
                public synchronized void onAdFailedToLoad(ForAd ad, ForError error) {

                }

                @Override
                public synchronized void onAdFailedToDisplay(ForAd ad, ForError error) {

                }

                @Override
                public synchronized void onAdDisplayed(ForAd ad) {

                }

                @Override
                public synchronized void onAdLoaded(ForAd ad) {

                }

                @Override
                public synchronized void onAdClicked(ForAd ad) {

                }

                @Override
                public void onUserEarnedReward(ForRewardItem forRewardItem) {

                }
            };
        }else{
            return forAdListeners.get(ad_space_id);
        }

    }

    /**
     * Removes synchronously on the caller's thread, unlike the queued add; later events for that
     * id reach the no-op listener.
     */
    public synchronized void clearForListenersById(String ad_space_id){
        forAdListeners.remove(ad_space_id);
    }
    /**
     * Puts an empty list in place of the map entry's list, which the worker thread may be
     * iterating. Later lookups get an empty list, not null.
     */
    public synchronized void clearPlatFormListenersById(String ad_space_id, AdType adType){


        // Only replaces an existing key, so a type-and-space pair never registered stays absent
        // and lookups for it keep returning null.
        if(platformAdListeners.get(adType.getId()+"_"+ad_space_id)!=null){
            platformAdListeners.put(adType.getId()+"_"+ad_space_id, new ArrayList<PlatformAdListener>());
        }
    }
    /**
     * Queued, so the removal runs on the worker between dispatches, never in the middle of one.
     * ArrayList.remove matches by equals, and removing a listener not in the list changes nothing.
     */
    public synchronized void removePlatFormListener(String ad_space_id, AdType adType, PlatformAdListener platformAdListener){
        Object[] obj = {ad_space_id,adType,platformAdListener};
        Message message = Message.obtain();
        message.obj = obj;
        message.what = removePlatFormListener;
        mWorkHandler.sendMessage(message);
    }


    /**
     * Each onPlatform* entry point only queues its arguments; the state changes and fan-out happen
     * in the WorkHandler method of the same name on the worker thread.
     */
    @Override
    public synchronized void onPlatformAdClosed(String execAdSpaceId, PlatformAdSpace platformAdSpace) {
        Object[] obj = {execAdSpaceId, platformAdSpace};
        Message message = Message.obtain();
        message.obj = obj;
        message.what = onPlatformAdClosed;
        mWorkHandler.sendMessage(message);
    }

    @Override
    public synchronized void onPlatformAdLoaded(String execAdSpaceId, PlatformAdSpace platformAdSpace) {
        Object[] obj = {execAdSpaceId, platformAdSpace};
        Message message = Message.obtain();
        message.obj = obj;
        message.what = onPlatformAdLoaded;
        mWorkHandler.sendMessage(message);
    }

    /**
     * The error travels as obj[2]; the worker calls error.toString() on it, so it must not be
     * null.
     */
    @Override
    public synchronized void onPlatformAdFailedToLoad(String execAdSpaceId, PlatformAdSpace platformAdSpace, ForError error) {
        Object[] obj = {execAdSpaceId, platformAdSpace, error};
        Message message = Message.obtain();
        message.obj = obj;
        message.what = onPlatformAdFailedToLoad;
        mWorkHandler.sendMessage(message);
    }

    @Override
    public synchronized void onPlatformAdFailedToDisplay(String execAdSpaceId, PlatformAdSpace platformAdSpace, ForError error) {
        Object[] obj = {execAdSpaceId, platformAdSpace, error};
        Message message = Message.obtain();
        message.obj = obj;
        message.what = onPlatformAdFailedToDisplay;
        mWorkHandler.sendMessage(message);
    }

    @Override
    public synchronized void onPlatformAdClicked(String execAdSpaceId, PlatformAdSpace platformAdSpace) {
        Object[] obj = {execAdSpaceId, platformAdSpace};
        Message message = Message.obtain();
        message.obj = obj;
        message.what = onPlatformAdClicked;
        mWorkHandler.sendMessage(message);
    }

    /**
     * The reward item travels as obj[2]; the worker attaches it to the space only while that event
     * is being dispatched.
     */
    @Override
    public void onPlatformUserEarnedReward(String execAdSpaceId, PlatformAdSpace platformAdSpace, final ForRewardItem forRewardItem) {
        Object[] obj = {execAdSpaceId, platformAdSpace, forRewardItem};
        Message message = Message.obtain();
        message.obj = obj;
        message.what = onPlatformUserEarnedReward;
        mWorkHandler.sendMessage(message);


    }

    @Override
    public synchronized void onPlatformAdDisplayed(String execAdSpaceId, PlatformAdSpace platformAdSpace) {
        Object[] obj = {execAdSpaceId, platformAdSpace};
        Message message = Message.obtain();
        message.obj = obj;
        message.what = onPlatformAdDisplayed;
        mWorkHandler.sendMessage(message);
    }
    /**
     * Called from the worker's close handler with the AdSpace found by execAdSpaceId; a null ad
     * stops everything here before any state change or listener call.
     */
    @Override
    public synchronized void onAdClosed(ForAd ad) {
        if(ad==null) return;
        // Set before any listener runs, so all of them see CLOSED.
        ad.setAdState(AdState.CLOSED);
        if(baseForAdlistener!=null){
            baseForAdlistener.onAdClosed(ad);
        }
        if(eventForAdListener!=null){
            eventForAdListener.onAdClosed(ad);
        }
        if(unityForAdlistener!=null){
            // getForUnityAdByState is called twice, once for the null test and once for the text;
            // a null view sends an empty string.
            unityForAdlistener.onAdClosed(ad.getForUnityAdByState(PlatformAdState.CLOSED)==null?"":ad.getForUnityAdByState(PlatformAdState.CLOSED).toString());
        }
        // The per-space listener runs after the three global ones.
        ForAdListener forAdListener = getForAdListenersByAdSpaceId(ad.getId());
        forAdListener.onAdClosed(ad);

        // 关闭后根据广告参数是否加载广告.
        if("1".equals(ad.getNext_load())){
            // "1".equals tolerates a null next_load, which counts as no reload; the reload starts
            // only after every listener has seen the close.
            ForAdPool.getInstance().loadOnClose(ad.getId());
        }
    }

    @Override
    public synchronized void onAdFailedToLoad(ForAd ad, ForError forError) {
        if(ad==null) return;
        ad.setAdState(AdState.FAILED_TOLOAD);
        // The event listener runs before setError, so it is called while the ad does not yet hold
        // this error; the base listener runs after it is stored.
        if(eventForAdListener!=null){
            eventForAdListener.onAdFailedToLoad(ad,forError);
        }
        ad.setError(forError);
        if(baseForAdlistener!=null){
            baseForAdlistener.onAdFailedToLoad(ad,forError);
        }

        if(unityForAdlistener!=null){
            // An exception while building or delivering the Unity string is printed and swallowed,
            // so the per-space listener still gets the event.
            try{
                unityForAdlistener.onAdFailedToLoad(ad.getForUnityAdByState(PlatformAdState.FAILED_TOLOAD)==null?"":ad.getForUnityAdByState(PlatformAdState.FAILED_TOLOAD).toString());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        ForAdListener forAdListener = getForAdListenersByAdSpaceId(ad.getId());
        forAdListener.onAdFailedToLoad(ad,forError);
    }

    @Override
    public synchronized void onAdFailedToDisplay(ForAd ad, ForError forError) {
        if(ad==null) return;

        try{
            // The worker sets the failing platform space to FAILED_TODISPLAY just before calling
            // here, which is the state this lookup asks for; the result only feeds the log line,
            // and any failure there is swallowed.
            PlatformAdSpace platformAdSpace = ad.getPlatformAdByState(PlatformAdState.FAILED_TODISPLAY);
            LogUtil.sendMessageReceiver("事件: onAdFailedToDisplay\n广告位: "+ ad.getId() + "\n渠道广告位: " + (platformAdSpace==null?"":platformAdSpace.getPos_id()) +"\n广告位类型: "+ (platformAdSpace==null?"":platformAdSpace.getPlatform()) +"\nError: "+forError);
        }catch (Exception e){
            e.printStackTrace();
        }


        // Stored before any listener runs, so each of them can read it from the ad.
        ad.setError(forError);
        if(baseForAdlistener!=null){
            baseForAdlistener.onAdFailedToDisplay(ad,forError);
        }
        LogUtil.print("Action: AdListenerManager.this.eventForAdListener = "+(AdListenerManager.this.eventForAdListener!=null));
        if(eventForAdListener!=null){
            eventForAdListener.onAdFailedToDisplay(ad,forError);
        }
        if(unityForAdlistener!=null){
            try{
                unityForAdlistener.onAdFailedToDisplay(ad.getForUnityAdByState(PlatformAdState.FAILED_TODISPLAY)==null?"":ad.getForUnityAdByState(PlatformAdState.FAILED_TODISPLAY).toString());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        ForAdListener forAdListener = getForAdListenersByAdSpaceId(ad.getId());
        forAdListener.onAdFailedToDisplay(ad,forError);
        // Asks the pool to act for this id only after all listeners have run.
        ForAdPool.getInstance().loadOnDisplay(ad.getId());
        if(ad!=null){
            // The AdState changes last, so listeners still see the ad's earlier state during their
            // callbacks.
            ad.setAdState(AdState.FAILED_TODISPLAY);
        }
    }

    /**
     * Sets LOADED first, then notifies the event, base, Unity and per-space listeners in that
     * order.
     */
    @Override
    public synchronized void onAdLoaded(ForAd ad) {
        if(ad==null) return;
        ad.setAdState(AdState.LOADED);

        if(eventForAdListener!=null){
            eventForAdListener.onAdLoaded(ad);
        }
        if(baseForAdlistener!=null){
            baseForAdlistener.onAdLoaded(ad);
        }

        if(unityForAdlistener!=null){
            try{
                unityForAdlistener.onAdLoaded(ad.getForUnityAdByState(PlatformAdState.LOADED)==null?"":ad.getForUnityAdByState(PlatformAdState.LOADED).toString());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        ForAdListener forAdListener = getForAdListenersByAdSpaceId(ad.getId());
        forAdListener.onAdLoaded(ad);
    }

    /**
     * Sets no AdState, unlike the other onAd* methods; the click is tracked by the platform
     * space's clicked flag instead.
     */
    @Override
    public synchronized void onAdClicked(ForAd ad) {
        if(ad==null) return;
        if(baseForAdlistener!=null){
            baseForAdlistener.onAdClicked(ad);
        }
        if(eventForAdListener!=null){
            eventForAdListener.onAdClicked(ad);
        }
        ad.getPlatformAdClicked();
        if(unityForAdlistener!=null){
            try{
                // The Unity view here comes from getForUnityAdClicked, chosen by the click rather
                // than by a state.
                unityForAdlistener.onAdClicked(ad.getForUnityAdClicked()==null?"":ad.getForUnityAdClicked().toString());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        ForAdListener forAdListener = getForAdListenersByAdSpaceId(ad.getId());
        forAdListener.onAdClicked(ad);

        PlatformAdSpace platformAdClicked = ad.getPlatformAdClicked();
        if(platformAdClicked!=null){
            // Runs once every listener has seen the click, so the flag the worker set to true is
            // back to false before the next click.
            platformAdClicked.setClicked(false);
        }
    }

    /**
     * Routes to the per-space listener by forRewardItem.getForPosId() rather than by an ad's id,
     * and calls toString() for Unity, so the item must not be null; no AdState is set.
     */
    @Override
    public void onUserEarnedReward(final ForRewardItem forRewardItem) {
        if(baseForAdlistener!=null){
            baseForAdlistener.onUserEarnedReward(forRewardItem);
        }
        if(eventForAdListener!=null){
            eventForAdListener.onUserEarnedReward(forRewardItem);
        }
        if(unityForAdlistener!=null){
            unityForAdlistener.onUserEarnedReward(forRewardItem.toString());
        }
        ForAdListener forAdListener = getForAdListenersByAdSpaceId(forRewardItem.getForPosId());
        forAdListener.onUserEarnedReward(forRewardItem);
    }

    /**
     * Sets DISPLAYED before notifying, with the base listener ahead of the event listener, the
     * reverse of onAdLoaded's order.
     */
    @Override
    public synchronized void onAdDisplayed(ForAd ad) {
        /**
         * @see ForAdListener#onAdDisplayed(ForAd)
         */
        if(ad==null) return;
        if(ad!=null){
            ad.setAdState(AdState.DISPLAYED);
        }
        if(baseForAdlistener!=null){
            baseForAdlistener.onAdDisplayed(ad);
        }
        if(eventForAdListener!=null){
            eventForAdListener.onAdDisplayed(ad);
        }
        if(unityForAdlistener!=null){
            try{
                unityForAdlistener.onAdDisplayed(ad.getForUnityAdByState(PlatformAdState.DISPLAYED)==null?"":ad.getForUnityAdByState(PlatformAdState.DISPLAYED).toString());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        ForAdListener forAdListener = getForAdListenersByAdSpaceId(ad.getId());
        forAdListener.onAdDisplayed(ad);



    }

    /**
     * Non-static, so it reaches the maps and global listeners through AdListenerManager.this.
     * Queued additions and removals run on this same Looper, so they never run in the middle of
     * one of its dispatch loops.
     */
    class WorkHandler extends Handler{
        public WorkHandler(Looper looper){
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            // Payloads are unpacked by position, so the Object[] order built by each sender must
            // match the casts here.
            switch(message.what) {

                case onPlatformAdFailedToDisplay:
                {

                    Object[] obj = (Object[]) message.obj;
                    // These calls resolve to WorkHandler's own methods, which shadow the outer
                    // class's methods of the same name; the outer ones would only post the message
                    // again.
                    onPlatformAdFailedToDisplay((String) obj[0],
                            (PlatformAdSpace)obj[1],(ForError)obj[2]);

                    break;
                }
                case onPlatformAdFailedToLoad:
                {
                    Object[] obj = (Object[]) message.obj;
                    onPlatformAdFailedToLoad((String) obj[0],
                            (PlatformAdSpace)obj[1],(ForError)obj[2]);
                    break;
                }
                case onPlatformAdDisplayed:
                {
                    Object[] obj = (Object[]) message.obj;
                    onPlatformAdDisplayed((String) obj[0],(PlatformAdSpace)obj[1]);
                    break;
                }
                case onPlatformAdLoaded:
                {
                    Object[] obj = (Object[]) message.obj;
                    onPlatformAdLoaded((String) obj[0],(PlatformAdSpace)obj[1]);
                    break;
                }
                case onPlatformAdClicked:
                {
                    Object[] obj = (Object[]) message.obj;
                    onPlatformAdClicked((String) obj[0],(PlatformAdSpace)obj[1]);
                    break;
                }
                case onPlatformAdClosed:
                {
                    Object[] obj = (Object[]) message.obj;
                    onPlatformAdClosed((String) obj[0],(PlatformAdSpace)obj[1]);
                    break;
                }
                case onPlatformUserEarnedReward:
                {
                    Object[] obj = (Object[]) message.obj;
                    onPlatformUserEarnedReward((String) obj[0],(PlatformAdSpace)obj[1], (ForRewardItem)obj[2]);
                    break;
                }
                case addPlatFormAdListener:
                {
                    Object[] obj = (Object[]) message.obj;
                    // Each return leaves handleMessage and drops the message; since nothing
                    // follows the switch, it acts like break.
                    if(obj[0]==null){
                        return;
                    }
                    if(obj[1]==null){
                        return;
                    }
                    if(obj[2]==null){
                        return;
                    }
                    String exec_id = obj[0].toString();
                    AdType adType = (AdType) obj[1];
                    PlatformAdListener platformAdListener = (PlatformAdListener) obj[2];

                        // Reuses the stored list when there is one, so the dispatch loops that
                        // lock on it keep seeing the same object.
                        ArrayList<PlatformAdListener> platformAdListeners = AdListenerManager.this.platformAdListeners.get(adType.getId()+"_"+exec_id);
                        if(platformAdListeners==null){
                            platformAdListeners = new ArrayList<>();
                        }
                        // Registration is idempotent: a listener equal to one already in the list
                        // is not added again, so it is called once per event.
                        if(!platformAdListeners.contains(platformAdListener)){
                            platformAdListeners.add(platformAdListener);
                        }
                        // Putting the same list back changes nothing; it matters only when the
                        // list was just created.
                        AdListenerManager.this.platformAdListeners.put(adType.getId()+"_"+exec_id,platformAdListeners);
                    break;
                }
                case removePlatFormListener:
                {
                    Object[] obj = (Object[]) message.obj;
                    String exec_id = obj[0].toString();
                    AdType adType = (AdType) obj[1];
                    PlatformAdListener platformAdListener = (PlatformAdListener) obj[2];
                    // An exception from the lookup or removal is printed and ends this message.
                    try{
                        if(AdListenerManager.this.platformAdListeners.get(adType.getId()+"_"+exec_id)!=null){
                            AdListenerManager.this.platformAdListeners.get(adType.getId()+"_"+exec_id).remove(platformAdListener);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                }
                case addForAdListener:
                {
                    Object[] obj = (Object[]) message.obj;
                    // Both id and listener must be non-null; otherwise the message is dropped.
                    if(obj[1]==null){
                        return;
                    }
                    if(obj[0]==null){
                        return;
                    }
                    // A single id and an array are told apart by runtime type; both end in put, so
                    // the last listener registered for an id wins.
                    if(obj[0] instanceof String){
                        AdListenerManager.this.forAdListeners.put(obj[0].toString(),(ForAdListener)obj[1]);
                    }
                    if(obj[0] instanceof String[]){
                        String[] ids = (String[])obj[0];
                        if(ids==null) return;
                        if(ids.length<1) return;
                        for (String id : ids) {
                            AdListenerManager.this.forAdListeners.put(id,(ForAdListener)obj[1]);
                        }
                    }
                    break;
                }
                case setForAdListener:
                {
                    // The set cases assign on the worker, so a listener set before an event was
                    // posted is already in place when that event is handled.
                    AdListenerManager.this.baseForAdlistener = (ForAdListener)message.obj;
                    break;
                }
                case setEventForAdListener:
                {
                    AdListenerManager.this.eventForAdListener = (ForAdListener)message.obj;
                    break;
                }
                case setUnityForAdListener:
                {
                    AdListenerManager.this.unityForAdlistener = (UnityForListener)message.obj;
                    break;
                }

            }
        }

        /**
         * 平台广告加载失败
         * @param execAdSpaceId
         * @param platformAdSpace
         * @param error
         */
        private void onPlatformAdFailedToLoad(String execAdSpaceId, PlatformAdSpace platformAdSpace, ForError error) {

            // Each handler wraps its log line so that a failing log call is dropped silently and
            // never blocks the state updates that follow.
            try {
                LogUtil.sendMessageReceiver("事件: onPlatformAdFailedToLoad\n"+ "执行广告位: "+ execAdSpaceId + "\n渠道: " + platformAdSpace.getPlatform() +"\n渠道广告位: "+ platformAdSpace.getPos_id() + "\nERROR: "+ error);
            } catch (Exception e) {
            }

            // This one error keeps the space in DISPLAYED; every other error marks it
            // FAILED_TOLOAD.
            if(ForError.PLATFORM_IS_DISPLAYING==error){
                platformAdSpace.setState(PlatformAdState.DISPLAYED);
            } else {
                platformAdSpace.setState(PlatformAdState.FAILED_TOLOAD);
            }

            // 加载超时标记为-1
            if(error == ForError.PLATFORM_TIMEOUT_ERROR){
                platformAdSpace.setExec_flag("-1");
            } else if(error==ForError.NOT_THE_SPECIFIED_TIME){
                // NOT_THE_SPECIFIED_TIME gets "-2" and every other error "0"; the success handler
                // sets "1", so the flag separates success from each kind of failure.
                platformAdSpace.setExec_flag("-2");
            } else {
                platformAdSpace.setExec_flag("0");
            }

            // On failure, the stored load result is the error's text, while success, display and
            // close store small JSON objects; this needs a non-null error.
            platformAdSpace.setLoadResultJson(error.toString());

            // 记录无填充时间
            if(error == ForError.PLATFORM_INTERNAL_ERROR){
                platformAdSpace.setLoadNoFillTime();
            }
            // Sent after every update to the space, so the action sees the final state, exec flag
            // and result.
            PlatformBaseAd.sendPlatformAction("onPlatformAdFailedToLoad", platformAdSpace);
            // Platform listeners are found by the space's position id and ad type, not by
            // execAdSpaceId; with no list the step is skipped, and the list's monitor is held
            // while iterating. No ForAd-level callback runs for load failure.
            if(AdListenerManager.this.getPlatformAdListenersByAdSpaceId(platformAdSpace.getPos_id(),platformAdSpace.getAdType())!=null){

                synchronized(AdListenerManager.this.getPlatformAdListenersByAdSpaceId(platformAdSpace.getPos_id(),platformAdSpace.getAdType())){
                    for (PlatformAdListener platformAdListener : AdListenerManager.this.getPlatformAdListenersByAdSpaceId(platformAdSpace.getPos_id(),platformAdSpace.getAdType())) {
                        platformAdListener.onPlatformAdFailedToLoad(execAdSpaceId, platformAdSpace, error);
                    }
                }
            }
        }

        /**
         * 平台广告展示失败
         * @param execAdSpaceId
         * @param platformAdSpace
         * @param error
         */
        private synchronized void onPlatformAdFailedToDisplay(String execAdSpaceId, PlatformAdSpace platformAdSpace, ForError error) {

            try {
                LogUtil.sendMessageReceiver("事件: onPlatformAdFailedToDisplay\n"+ "执行广告位: "+ execAdSpaceId + "\n广告位类型: "+ platformAdSpace.getAdType()+ "\n渠道: " + platformAdSpace.getPlatform() +"\n渠道广告位: "+ platformAdSpace.getPos_id());
            } catch (Exception e) {
            }

            // Marked FAILED_TODISPLAY before the ForAd-level dispatch, so onAdFailedToDisplay can
            // find this space by that state.
            platformAdSpace.setState(PlatformAdState.FAILED_TODISPLAY);

            PlatformBaseAd.sendPlatformAction("onPlatformAdFailedToDisplay", platformAdSpace);
            // execAdSpaceId selects the AdSpace in ForAdPool; if none is found, the outer method
            // returns on the null.
            AdSpace adSpace = ForAdPool.getInstance().getAdSpaceById(execAdSpaceId);
            // ForAd-level listeners hear of the failure before the platform listeners below.
            AdListenerManager.this.onAdFailedToDisplay(adSpace,error);

            if(AdListenerManager.this.getPlatformAdListenersByAdSpaceId(platformAdSpace.getPos_id(),platformAdSpace.getAdType())!=null){
                synchronized(AdListenerManager.this.getPlatformAdListenersByAdSpaceId(platformAdSpace.getPos_id(),platformAdSpace.getAdType())){
                    for (PlatformAdListener platformAdListener : AdListenerManager.this.getPlatformAdListenersByAdSpaceId(platformAdSpace.getPos_id(),platformAdSpace.getAdType())) {
                        platformAdListener.onPlatformAdFailedToDisplay(execAdSpaceId, platformAdSpace, error);
                    }
                }
            }

        }

        /**
         * 平台广告展示
         * @param execAdSpaceId
         * @param platformAdSpace
         */
        private synchronized void onPlatformAdDisplayed(String execAdSpaceId, PlatformAdSpace platformAdSpace) {

            try {
                LogUtil.sendMessageReceiver("事件: onPlatformAdDisplayed\n"+ "执行广告位: "+ execAdSpaceId + "\n广告位类型: "+ platformAdSpace.getAdType() + "\n渠道: " + platformAdSpace.getPlatform() +"\n渠道广告位: "+ platformAdSpace.getPos_id());
            } catch (Exception e) {
            }

            platformAdSpace.setState(PlatformAdState.DISPLAYED);
            try {
                // Each handler stores a fixed JSON result: code 0 for success, 1 for closed, 2 for
                // displayed; put declares JSONException, which is printed if thrown.
                platformAdSpace.setLoadResultJson(new JSONObject().put("code",2).put("message","displayed").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            PlatformBaseAd.sendPlatformAction("onPlatformAdDisplayed", platformAdSpace);
            AdSpace adSpace = ForAdPool.getInstance().getAdSpaceById(execAdSpaceId);
            // ForAd-level dispatch happens first, then the platform listeners.
            AdListenerManager.this.onAdDisplayed(adSpace);

            if(AdListenerManager.this.getPlatformAdListenersByAdSpaceId(platformAdSpace.getPos_id(),platformAdSpace.getAdType())!=null){
                synchronized(AdListenerManager.this.getPlatformAdListenersByAdSpaceId(platformAdSpace.getPos_id(),platformAdSpace.getAdType())){
                    for (PlatformAdListener platformAdListener : AdListenerManager.this.getPlatformAdListenersByAdSpaceId(platformAdSpace.getPos_id(),platformAdSpace.getAdType())) {
                       platformAdListener.onPlatformAdDisplayed(execAdSpaceId, platformAdSpace);
                    }
                }
            }


        }

        /**
         * 平台广告加载成功
         * @param execAdSpaceId
         * @param platformAdSpace
         */
        private synchronized void onPlatformAdLoaded(String execAdSpaceId, PlatformAdSpace platformAdSpace) {

            try {
                LogUtil.sendMessageReceiver("事件: onPlatformAdLoaded\n"+ "执行广告位: "+ execAdSpaceId +"\n渠道: " + platformAdSpace.getPlatform() + "\n渠道广告位: "+ platformAdSpace.getPos_id());
            } catch (Exception e) {
            }

            platformAdSpace.setState(PlatformAdState.LOADED);
            try {
                platformAdSpace.setLoadResultJson(new JSONObject().put("code",0).put("message","success").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            platformAdSpace.setExec_flag("1");
            PlatformBaseAd.sendPlatformAction("onPlatformAdLoaded", platformAdSpace);

            // Only platform listeners hear of a load success here; no ForAd-level callback is
            // called.
            if(AdListenerManager.this.getPlatformAdListenersByAdSpaceId(platformAdSpace.getPos_id(),platformAdSpace.getAdType())!=null){
                synchronized(AdListenerManager.this.getPlatformAdListenersByAdSpaceId(platformAdSpace.getPos_id(),platformAdSpace.getAdType())){
                    for (PlatformAdListener platformAdListener : AdListenerManager.this.getPlatformAdListenersByAdSpaceId(platformAdSpace.getPos_id(),platformAdSpace.getAdType())) {
                        platformAdListener.onPlatformAdLoaded(execAdSpaceId, platformAdSpace);
                    }
                }
            }

        }

        /**
         * 平台广告点击
         * @param execAdSpaceId
         * @param platformAdSpace
         */
        private synchronized void onPlatformAdClicked(String execAdSpaceId, PlatformAdSpace platformAdSpace) {

            try {
                LogUtil.sendMessageReceiver("事件: onPlatformAdClicked\n"+ "执行广告位: "+ execAdSpaceId + "\n广告位类型: "+ platformAdSpace.getAdType() + "\n渠道: " + platformAdSpace.getPlatform() +"\n渠道广告位: "+ platformAdSpace.getPos_id());
            } catch (Exception e) {
            }


            // Set before the ForAd-level dispatch, which reads the clicked space and clears the
            // flag when it finishes.
            platformAdSpace.setClicked(true);
            PlatformBaseAd.sendPlatformAction("onPlatformAdClicked", platformAdSpace);

            AdSpace adSpace = ForAdPool.getInstance().getAdSpaceById(execAdSpaceId);
            AdListenerManager.this.onAdClicked(adSpace);


            if(AdListenerManager.this.getPlatformAdListenersByAdSpaceId(platformAdSpace.getPos_id(),platformAdSpace.getAdType())!=null){
                synchronized(AdListenerManager.this.getPlatformAdListenersByAdSpaceId(platformAdSpace.getPos_id(),platformAdSpace.getAdType())){
                    for (PlatformAdListener platformAdListener : AdListenerManager.this.getPlatformAdListenersByAdSpaceId(platformAdSpace.getPos_id(),platformAdSpace.getAdType())) {
                        platformAdListener.onPlatformAdClicked(execAdSpaceId, platformAdSpace);
                    }
                }
            }
        }

        /**
         * 平台广告关闭
         * @param execAdSpaceId
         * @param platformAdSpace
         */
        private synchronized void onPlatformAdClosed(String execAdSpaceId, PlatformAdSpace platformAdSpace) {

            try {
                LogUtil.sendMessageReceiver("事件: onPlatformAdClosed\n"+ "执行广告位: "+ execAdSpaceId + "\n广告位类型: "+ platformAdSpace.getAdType() + "\n渠道: " + platformAdSpace.getPlatform() +"\n渠道广告位: "+ platformAdSpace.getPos_id());
            } catch (Exception e) {
            }


            platformAdSpace.setState(PlatformAdState.CLOSED);
            // Only bid spaces carry a payload; it is set to null when the space closes.
            if(platformAdSpace instanceof PlatformBidAdSpace){
                ((PlatformBidAdSpace)platformAdSpace).setBid_payload(null);
            }
            try {
                platformAdSpace.setLoadResultJson(new JSONObject().put("code",1).put("message","closed").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            PlatformBaseAd.sendPlatformAction("onPlatformAdClosed", platformAdSpace);
            AdSpace adSpace = ForAdPool.getInstance().getAdSpaceById(execAdSpaceId);
            // onAdClosed may start a reload through ForAdPool before the platform listeners below
            // are called.
            AdListenerManager.this.onAdClosed(adSpace);

            if(AdListenerManager.this.getPlatformAdListenersByAdSpaceId(platformAdSpace.getPos_id(),platformAdSpace.getAdType())!=null){
                for (PlatformAdListener platformAdListener : AdListenerManager.this.getPlatformAdListenersByAdSpaceId(platformAdSpace.getPos_id(),platformAdSpace.getAdType())) {
                    platformAdListener.onPlatformAdClosed(execAdSpaceId, platformAdSpace);
                }
            }

        }

        /**
         * 广告奖励回调事件
         * @param execAdSpaceId
         * @param platformAdSpace
         * @param rewardItem
         */
        public synchronized void onPlatformUserEarnedReward(String execAdSpaceId, PlatformAdSpace platformAdSpace, ForRewardItem rewardItem) {
            // The reward is attached for the length of the dispatch and detached at the end, so
            // sendPlatformAction and the listeners see it but the space keeps no reward
            // afterwards.
            platformAdSpace.setRewardItem(rewardItem);
            try {
                // The log parses rewardItem.toString() as JSON to indent it by four spaces; a null
                // item only leaves that part out, and text that is not JSON raises the
                // JSONException caught below.
                LogUtil.sendMessageReceiver("事件: onUserEarnedReward\n"+ "执行广告位: "+ execAdSpaceId + "\n广告位类型: "+ platformAdSpace.getAdType() + "\n渠道: " + platformAdSpace.getPlatform() +"\n渠道广告位: "+ platformAdSpace.getPos_id() + (rewardItem==null?"":("\n奖励数据: "+new JSONObject(rewardItem.toString()).toString(4))));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // onUserEarnedReward and the getPlatformPosId lookup below both dereference
            // rewardItem, so past the log it must not be null.
            AdListenerManager.this.onUserEarnedReward(rewardItem);

            // Here the listener key uses the reward item's platform position id rather than the
            // space's getPos_id.
            if(AdListenerManager.this.getPlatformAdListenersByAdSpaceId(rewardItem.getPlatformPosId(),platformAdSpace.getAdType())!=null){
                synchronized(AdListenerManager.this.getPlatformAdListenersByAdSpaceId(rewardItem.getPlatformPosId(),platformAdSpace.getAdType())){
                    for (PlatformAdListener platformAdListener : AdListenerManager.this.getPlatformAdListenersByAdSpaceId(rewardItem.getPlatformPosId(),platformAdSpace.getAdType())) {
                        platformAdListener.onPlatformUserEarnedReward(execAdSpaceId,platformAdSpace,rewardItem);
                    }
                }
            }

            // Unlike the other handlers, the platform action is sent after the listeners have run,
            // while the reward is still attached.
            PlatformBaseAd.sendPlatformAction("onPlatformUserEarnedReward", platformAdSpace);

            platformAdSpace.setRewardItem(null);

        }
    }

}
