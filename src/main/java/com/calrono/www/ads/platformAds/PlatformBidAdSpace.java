/*
 * Extends an ad space with the fields a bidding round needs: the payload and win flag sent back by
 * the server, and a bidder token fetched from the channel's platform manager. The token is
 * transient, so Gson leaves it out of toString output and never fills it when a server bid entry
 * is parsed.
 */
package com.calrono.www.ads.platformAds;

import android.text.TextUtils;

import com.calrono.www.context.ApplicationContext;
import com.calrono.www.platforms.Platform;
import com.calrono.www.platforms.PlatformManagerFactory;
import com.calrono.www.utils.LogUtil;

public class PlatformBidAdSpace extends PlatformAdSpace{

    private String bid_payload;//服务器返回，参与渠道的bid_payload
    protected String is_win;//Is_win，当前渠道是否bidding赢
    protected transient String token;//调起渠道的bidder token

    public void setId(String id){
        super.setId(id);
    }

    public String getBid_payload(){
        return bid_payload;
    }

    public void setBid_payload(String bid_payload) {
        this.bid_payload = bid_payload;
    }

    public String getIs_win(){
        return is_win;
    }

    public void setIs_win(String is_win) {
        this.is_win = is_win;
    }

    public String getToken(){
        return token;
    }

    public void setToken(String token){
        this.token = token;
    }

    public void fetchBidderToken(){
        // With no id the token is left unchanged; ForBidAdSpace has already cleared it to null.
        if (TextUtils.isEmpty(id)){
            return ;
        }
        // The manager is chosen by the platform resolved fresh from id, not by the cached platform
        // field.
        token = PlatformManagerFactory.getInstance().getPlatFormManagerByPlatForm(Platform.getPlatformById(id))
                .getBidderToken(ApplicationContext.appContext);
        LogUtil.print("bidderToken = " + token);
    }

    @Override
    public boolean isBiddingAd() {
        return true;
    }
}
