/*
 * Runs a server-side bidding round for an ad slot before its waterfall load. requestBiddingServer
 * removes earlier bid entries from the inherited platforms waterfall, fetches a bidder token for
 * each bid channel outside its no-fill cooldown, and hands the request to ForBiddingAgency.
 * BiddingCallback parses the reply, copies the winner's payload, is_win and ecpm onto the matching
 * configured bid space, and inserts that space into platforms by descending ecpm. After the reply
 * is handled, or if sending the request throws, loadTask is queued on the thread pool under the
 * server's request id or a random UUID. needRequestBid decides whether a new round is worth
 * starting.
 */
package com.calrono.www.ads.forAds;

import android.text.TextUtils;

import com.calrono.www.ads.platformAds.PlatformAdSpace;
import com.calrono.www.ads.platformAds.PlatformAdState;
import com.calrono.www.ads.platformAds.PlatformBidAdSpace;
import com.calrono.www.http.ForBiddingAgency;
import com.calrono.www.utils.LogUtil;
import com.ftcomm.www.http.FtRequest;
import com.ftcomm.www.http.FtResponse;
import com.ftcomm.www.http.FtThreadPoolUtils;
import com.ftcomm.www.http.IFtHttpCallBack;
import com.google.gson.Gson;

import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForBidAdSpace extends ForAd {

    /**
     * Configured bid channels; the lookups below search this list, never platforms.
     */
    protected CopyOnWriteArrayList<PlatformBidAdSpace> bids;//需要Bidding的渠道
    /**
     * Cleared at the start of each round and set from the reply's "id"; while empty, the following
     * load runs under a random UUID.
     */
    protected String bidRequestId;//Bidding Id
    protected String bidResult;//Bidding result
    protected String bidMsg;//Bidding msg
    /**
     * Copied from the reply's ad object and kept until the next successful reply overwrites it.
     */
    protected String bidNotification_data;//竞价返回的notification_data

    /**
     * 获取bids渠道
     */
    public CopyOnWriteArrayList<PlatformBidAdSpace> getBids() {
        return bids;
    }

    /**
     * 是否有需要bidding的渠道
     */
    public boolean hasBids() {
        // Other methods call this before walking bids, so an empty or null list means no round at
        // all.
        return null != bids && bids.isEmpty() == false;
    }

    /**
     * 获取bidding Id
     */
    public String getBidRequestId() {
        return bidRequestId;
    }

    public String getBidNotification_data() {
        return bidNotification_data;
    }

    //[渠道，广告位]得到对应的bidder token
    public void getBidderTokens(){
        if (!hasBids()){
            return;
        }
        // Each round starts from a null token, so a channel skipped for cooldown carries no token
        // from the last round.
        for (PlatformBidAdSpace bid : bids){
            //重新bidding前，将token设置为null
            bid.setToken(null);

            // Cooldown check, for example fail_interval 60000 with a no-fill 20000 ms ago: 20000 <
            // 60000, so it is skipped and logs (60000 - 20000) / 1000 = 40 s left. loadNoFillTime
            // is 0 until a no-fill is recorded, so such channels pass.
            if (System.currentTimeMillis() - bid.getLoadNoFillTime() < bid.getFail_interval()){
                LogUtil.sendMessageReceiver("Bid广告位: " + bid.getPos_id() + " 不可获取Bid token\n" +
                        "渠道: " + bid.getPlatform() + "\n" +
                        "渠道广告位: " + bid.getPos_id() + "\n" +
                        "未到可加载时间: " + bid.getFail_interval() + " ms\n" +
                        "剩余时间: " + ((bid.getFail_interval() - (System.currentTimeMillis() - bid.getLoadNoFillTime())) / 1000) + " s");
                continue;
            }
            bid.fetchBidderToken();
        }
    }

    //请求bidding server，获取bidding id
    protected void requestBiddingServer(){
        // The order matters: the stale id must not become the next load id, the last winner must
        // leave the waterfall, and tokens are fetched before this object is handed to the agency.
        bidRequestId = null;
        clearWaterfall();
        getBidderTokens();
        try {
            ForBiddingAgency.getInstance().requestBidding(this, new BiddingCallback());
        } catch (Exception e){
            e.printStackTrace();
            LogUtil.sendMessageReceiver("请求bidding server 失败，直接进行waterfall");

            // If the hand-off throws, the waterfall loads at once without any bid entry, under a
            // fresh random load id.
            FtThreadPoolUtils.execute(loadTask.setLoadId(UUID.randomUUID().toString()));
        }
    }

    //按照ecpm价格，将排序加入waterfall的广告位
    private void addBid2Waterfall(PlatformBidAdSpace bid){
        // platforms is kept in descending ecpm order, and this insert preserves it.
        if (bid == null){
            return;
        }
        try {
            if (platforms == null) {
                platforms = new CopyOnWriteArrayList<>();
                platforms.add(bid);
                return;
            }

            // Equality is id plus pos_id, so a re-won space is taken out first rather than listed
            // twice.
            if (platforms.contains(bid)) {
                platforms.remove(bid);
            }
            boolean isAdd = false;
            // The bid goes before the first entry whose ecpm is no higher, so ties favour the bid.
            // For [5.0, 3.0, 1.0] and a bid of 3.0 the result is [5.0, 3.0 (bid), 3.0, 1.0].
            for (int i = 0; i < platforms.size(); i ++) {
                PlatformAdSpace platform = platforms.get(i);
                if (bid.getDoubleEcpm() >= platform.getDoubleEcpm()) {
                    platforms.add(i, bid);
                    isAdd = true;
                    break;
                }
            }

            // Lower than every entry, so it is appended.
            if (isAdd == false){
                platforms.add(bid);
            }
        }catch (Exception e){
            // A non-numeric ecpm throws from getDoubleEcpm and ends here, after the removal above,
            // so the bid stays out of the waterfall.
            e.printStackTrace();
        }
    }

    //resetPlatformAdType, 重新设置为当前广告位的adType
    @Override
    public void resetPlatformAdType(){
        super.resetPlatformAdType();

        //重新设置bid渠道的adType
        if (bids == null || bids.isEmpty()) {
            return ;
        }
        for (PlatformAdSpace space : bids) {
            // Bid channels take the slot's current ad_type and type "1", matching what the
            // superclass does for the waterfall.
            space.setAdType(ad_type);
            space.setType("1");
        }
    }

    private PlatformBidAdSpace getBidAdSpaceByPosId(String pos_id){
        // Matches case-insensitively against getPos_id, which for a space with an empty pos_id
        // returns the synthetic platform_adType key. The first match wins.
        if (TextUtils.isEmpty(pos_id)){
            return null;
        }
        for (PlatformBidAdSpace bid : bids){
            if (pos_id.equalsIgnoreCase(bid.getPos_id())){
                return bid;
            }
        }
        return null;
    }

    //请求bid server后，根据is_win = 1 得到赢的广告
    private PlatformBidAdSpace getWinBidder(JSONArray bid_array) throws Exception{
        // Each element is parsed by Gson into a throwaway PlatformBidAdSpace. The first with
        // is_win "1" and a non-empty payload is returned, later winners are ignored, and null
        // means no winner.
        PlatformBidAdSpace bidder = null;
        for (int index = 0; index < bid_array.length(); index ++){

            bidder = (new Gson()).fromJson(bid_array.get(index).toString(), PlatformBidAdSpace.class);
            if (bidder == null){
                continue;
            }

            //获取is_win = 1 && bid_payload不为空
            if ("1".equals(bidder.getIs_win()) && TextUtils.isEmpty(bidder.getBid_payload()) == false){
                return bidder;
            }
        }
        return null;
    }

    private PlatformBidAdSpace getBidAdSpaceByPlatform(String platform_id){
        if (TextUtils.isEmpty(platform_id)){
            return null;
        }
        for (PlatformBidAdSpace bid_adSpace : bids){
            // Matches on the platform id only; a winner that names its pos_id is found by
            // getBidAdSpaceByPosId instead, so two bid spaces on one platform stay apart.
            if (platform_id.equalsIgnoreCase(bid_adSpace.getId())){
                return bid_adSpace;
            }
        }
        return null;
    }

    //是否已有可用缓存状态为【loaded】的流量
    public boolean hasBidCache(){
        // Only bid entries in LOADED state count; a loaded non-bid entry does not stop a new
        // round.
        if (platforms == null) {
            return false;
        }
        try{
            for (PlatformAdSpace platform : platforms) {
                //是否有已加载的Bidding广告
                if (platform instanceof PlatformBidAdSpace && PlatformAdState.LOADED == platform.getState()) {
                    return true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    protected boolean needRequestBid(){
        //没有需要bidding的渠道
        if (hasBids() == false){
            return false;
        }

        //已有bidding广告缓存
        if (hasBidCache()){
            LogUtil.sendMessageReceiver("已有Bid广告缓存，无需重新bidding");
            return false;
        }

        //目前正在展示的不是bidding广告，允许重新发起bidding
        PlatformAdSpace display = getPlatformAdByState(PlatformAdState.DISPLAYED);
        return !(display != null && display instanceof PlatformBidAdSpace);

    }

    public void clearWaterfall(){
        if (platforms == null){
            return ;
        }
        try{
            Iterator<PlatformAdSpace> iterator = platforms.iterator();
            // Removes every PlatformBidAdSpace entry and leaves only the non-bid waterfall.
            while(iterator.hasNext()) {
                PlatformAdSpace platformAdSpace = iterator.next();
                //移除需要bidding请求的渠道
                if (platformAdSpace instanceof PlatformBidAdSpace) {
                    // CopyOnWriteArrayList iterators do not support remove, so the entry is removed
                    // from the list itself; the iterator keeps walking its snapshot.
                    platforms.remove(platformAdSpace);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Every path through onResponse ends in the finally block, so a load is queued whether the
     * reply is good or bad.
     */
    class BiddingCallback implements IFtHttpCallBack{

        @Override
        public void onResponse(int code, FtRequest ftRequest, FtResponse ftResponse, String message) {
            try {
                // A missing response is turned into an exception so that the same finally path
                // starts the load.
                if (ftResponse == null){
                    throw new Exception("code: " + code + "\nmessage: " + message);
                }
                LogUtil.print("Bidding 返回数据：\n" + ftResponse.toString());
                if (code != 200){
                    throw new Exception("code = " + code);
                }
                JSONObject response = new JSONObject(ftResponse.getBody());
                if (response.length() < 1){
                    throw new Exception("response jsonBody length < 1");
                }
                // getString throws when a key is absent. If "id" is missing the load uses a UUID;
                // if "id" is present but result is not "0", the server id is kept as the load id
                // even though nothing is merged.
                bidRequestId = response.getString("id");
                bidResult = response.getString("result");
                bidMsg = response.getString("msg");

                if ("0".equalsIgnoreCase(bidResult) == false){
                    throw new Exception(bidMsg);
                }

                //解析ad
                JSONObject ad = response.getJSONObject("ad");
                bidNotification_data = ad.getString("notification_data");

                // Covers both a missing "bids" key and an explicit JSON null.
                if (ad.isNull("bids")){
                    throw new Exception("no bids return");
                }
                JSONArray bid_array = ad.getJSONArray("bids");

                // An empty array merges nothing; the load still starts in finally.
                if (bid_array != null && bid_array.length() > 0) {
                    //获取is_win = 1的bidder
                    PlatformBidAdSpace winBid = getWinBidder(bid_array);
                    if (winBid != null){
                        // A winner with no pos_id is matched to a configured space by platform id,
                        // otherwise by pos_id.
                        PlatformBidAdSpace bid = winBid.isNoPosId() ? getBidAdSpaceByPlatform(winBid.getId()) : getBidAdSpaceByPosId(winBid.getPos_id());
                        if (bid == null){
                            throw new Exception("No bid platform " + winBid.getPlatform());
                        }
                        // Only these three values move onto the configured space; its other
                        // configuration stays as it was.
                        bid.setBid_payload(winBid.getBid_payload());
                        bid.setIs_win(winBid.getIs_win());
                        bid.setEcpm(winBid.getEcpm());
                        addBid2Waterfall(bid);
                    }
                    try {
                        LogUtil.print("合并后广告位数据：\n" + new JSONArray((new Gson()).toJson(platforms)).toString(4));
                    }catch (Exception ignore){
                        ignore.printStackTrace();
                    }
                }
            }catch (Exception e){
                LogUtil.sendErrorMessage("Bidding error: " + e.getMessage());
                e.printStackTrace();
            }finally {
                // The id is set before result is checked, so any reply that carried "id" loads
                // under the server's id.
                if (TextUtils.isEmpty(bidRequestId)) {
                    FtThreadPoolUtils.execute(loadTask.setLoadId(UUID.randomUUID().toString()));
                } else {
                    FtThreadPoolUtils.execute(loadTask.setLoadId(bidRequestId));
                }
            }
        }
    }

}
