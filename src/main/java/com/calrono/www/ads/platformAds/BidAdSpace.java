/*
 * Holds one bid-based ad unit, which is the link between an ad and its platform. It also stores
 * that unit's bid payload, its win flag and a bidder token. fetchBidderToken must run after setId:
 * it uses the id to pick a platform and asks that platform's manager for the token.
 */
package com.calrono.www.ads.platformAds;

import android.text.TextUtils;

import com.calrono.www.context.ApplicationContext;
import com.calrono.www.platforms.Platform;
import com.calrono.www.platforms.PlatformManagerFactory;
import com.calrono.www.utils.LogUtil;

/**
 * 广告单元：用于平台广告的请求与使用 主要功能： 广告与平台的桥梁
 *
 */
public class BidAdSpace extends PlatformAdSpace {

    protected String is_win;
    /**
     * 平台的bidToken
     */
    protected transient String token;
    private String bid_payload;

    @Override
    public void setId(String id) {
        // Only the inherited id field is assigned, so a call never fetches a token by itself.
        this.id = id;
    }

    public String getBid_payload() {
        return bid_payload;
    }

    public void setBid_payload(String bid_payload) {
        this.bid_payload = bid_payload;
    }

    public String getIs_win() {
        return is_win;
    }

    public void setIs_win(String is_win) {
        this.is_win = is_win;
    }

    public String getToken() {
        return token;
    }

    /**
     * 提前拉取平台的token
     */
    public void fetchBidderToken() {
        // With no id nothing is fetched, and any token from an earlier call stays in place.
        if (TextUtils.isEmpty(this.id)) {
            return;
        }

        Platform platform = Platform.getPlatformById(this.id);
        // The id is mapped to a Platform, and the factory returns that platform's manager to issue
        // the token. Since the field is transient, the token is skipped by Java serialization.
        this.token = PlatformManagerFactory.getInstance().getPlatFormManagerByPlatForm(platform).getBidderToken(ApplicationContext.appContext);
        LogUtil.print("bidderToken = " + this.token);
    }
}
