/*
 * Shared base for per-platform ad managers. setPlatForm reads the platform's init key from app
 * metadata. init logs the SDK version and applies CCPA and GDPR state when the subclass reports
 * the SDK valid and enabled. createAd builds ad objects by reflection. Lifecycle hooks, bidding
 * and SDK version have do-nothing defaults for subclasses to override.
 */
package com.calrono.www.platforms;

import android.app.Activity;
import android.content.Context;

import com.calrono.www.ads.AdType;
import com.calrono.www.ads.platformAds.PlatformAdPool;
import com.calrono.www.ads.platformAds.PlatformAdSpace;
import com.calrono.www.context.ApplicationContext;
import com.calrono.www.utils.LogUtil;
import com.ftcomm.www.utils.FtUtil;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class BasePlatfromManager implements IPlatformManagerApi {
    protected Platform platform;
    protected String initKey;
    /**
     * Holds each ad that createAd built by reflection; ads returned from the pool are not added
     * again.
     */
    protected ArrayList<PlatformBaseAd> aliveAds = new ArrayList<>();
    protected boolean isInit = false;

    protected void addAdtoAliveList(PlatformBaseAd ad){
        aliveAds.add(ad);
    }

    /**
     * Static, so one map is shared by all manager subclasses rather than kept per platform.
     */
    protected static HashMap<String, Boolean> needSendLoadEventAds = new HashMap<>();

    @Override
    public void init() {
        LogUtil.sendMessageReceiver(BasePlatfromManager.this.getClass().getSimpleName() + " init version: " + getSDKVersion());
        // Consent state is applied only for a valid, enabled SDK; isInit is left unchanged here.
        if (isSdkValid() && isEnable()) {
            setCcpaState();
            setGdprState();
        }
    }

    @Override
    public boolean isInit() {
        return isInit;
    }

    @Override
    public void setPlatForm(Platform platform) {
        this.platform = platform;
        initKey = FtUtil.getAppStringMetaData(ApplicationContext.mActivity, platform.getInitKeyMetaName());
        platform.setInitKey(initKey);
    }

    @Override
    public PlatformBaseAd createAd(PlatformAdSpace platformAdSpace) {
        // An ad already in the pool for this position id and ad type is reused instead of building
        // a new one.
        PlatformBaseAd ad = PlatformAdPool.getInstance().getAdByPlatFormPosId(platformAdSpace.getPos_id(),platformAdSpace.getAdType());
        if (ad != null) {
            return ad;
        }
        try {
            // For an unknown type nothing is built and null is returned.
            if (AdType.UNKOWN == platformAdSpace.getAdType()) {
                LogUtil.print("The " + platformAdSpace.getPlatform().getName() + " AdSpace :" + platformAdSpace.getPos_id() + " type is unkown");
            } else {
                // 广告类名由平台包名、平台名和广告类型名拼接而成
                Class<?> adClass = Class.forName(platformAdSpace.getPlatform().getPackageName() + "." + platformAdSpace.getPlatform().getName() + platformAdSpace.getAdType().getName());
                // The class must have a public constructor taking a PlatformAdSpace. With package
                // p, platform name N and type name T, the class looked up is p.NT. Any lookup or
                // construction failure is logged and returns null.
                Constructor<?> constructor = adClass.getConstructor(PlatformAdSpace.class);
                ad = (PlatformBaseAd) constructor.newInstance(platformAdSpace);
                addAdtoAliveList(ad);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.sendMessageReceiver(platformAdSpace.getPlatform() + "\n" + platformAdSpace
                    .getPos_id() + "\n" + platformAdSpace.getAdType() + "\n没有找到对应广告类型！");
            return null;
        }
        return ad;
    }

    @Override
    public void onApplicationResume(){

    }

    @Override
    public void onApplicationPause(){

    }

    @Override
    public void onApplicationExit(){

    }

    @Override
    public void onActivityDestroy(Activity activity){

    }

    @Override
    public boolean supporBidding(){
        return false;
    }

    @Override
    public String getBidderToken(Context context){
        return null;
    }

    @Override
    public String getSDKVersion() {
        return "unknown";
    }
}
