package com.calrono.www;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.calrono.www.ads.BannerPosition;
import com.calrono.www.ads.BannerSize;
import com.calrono.www.context.ApplicationContext;
import com.calrono.www.listeners.ForAdListener;
import com.calrono.www.listeners.IGetBannerHeightListener;
import com.calrono.www.logical.FORADSSDKLogical;
import com.calrono.www.testmodule.androidx.ActivityTest;
import com.calrono.www.utils.LogUtil;

import java.util.Arrays;

/**
 * <p>
 * 聚合高效的广告平台
 */
public class FORADS {

    /**
     * 初始化
     *
     * @param activity          当前的activity
     * @param initDataCallbackCls 初始化数据回调类
     * @param isAgreePrivacyGDPR 是否同意欧盟的隐私协议
     */
    public static void init(Activity activity, String initDataCallbackCls,boolean isAgreePrivacyGDPR) {
        FORADSSDKLogical.init(activity,initDataCallbackCls, isAgreePrivacyGDPR);

    }


    /**
     * 初始化
     *
     * @param activity          当前的activity
     */
    public static void init(Activity activity) {
        // Short form passes no init data callback class and treats GDPR consent as not given.
        FORADSSDKLogical.init(activity,null, false);

    }


    /**
     * 加载广告
     *
     * @param placementIds 广告代码位的id
     * @param forAdListener 监听器 ForAdListener
     */
    public static void loadAd(String[] placementIds, ForAdListener forAdListener) {
        // Array form lets several placements load in one call; a null listener is passed through
        // unchanged and left to the logic layer.
        FORADSSDKLogical.getInstance().load(placementIds, forAdListener);
    }

    /**
     * 加载广告
     *
     * @param placementId 广告代码位的id
     */
    public static void loadAd(String placementId) {
        // Wraps the single id in a one-element array even when it is null or empty; no id check
        // happens here.
        FORADSSDKLogical.getInstance().load(new String[]{placementId},null);
    }

    /**
     * 加载广告
     *
     * @param placementId 广告代码位的id
     * @param forAdListener 监听器 ForAdListener
     */
    public static void loadAd(String placementId,ForAdListener forAdListener) {
        FORADSSDKLogical.getInstance().load(new String[]{placementId},forAdListener);
    }





    /**
     * 加载广告
     *
     * @param placementIds 广告代码位的id
     */
    public static void loadAd(String[] placementIds) {
        FORADSSDKLogical.getInstance().load(placementIds, null);
    }

    /**
     * 显示广告
     *
     * @param placementId 广告代码位的id
     * @param forAdListener 监听器 ForAdListener
     * @param activity    当前的activity
     */
    public static void displayAd(String placementId, ForAdListener forAdListener, Activity activity) {
        FORADSSDKLogical.getInstance().display(placementId, forAdListener, activity);
    }

    /**
     * 显示广告
     *
     * @param placementId 广告代码位的id
     * @param activity    当前的activity
     */
    public static void displayAd(String placementId, Activity activity) {
        FORADSSDKLogical.getInstance().display(placementId,null, activity);
    }

    /**
     * 是否加载成功,当为false的时候建议去重新加载广告
     *
     * @param placementId 广告代码位的id
     */
    public static boolean isLoaded(String placementId) {
        // A false result is the signal to load this placement again before displaying it.
        return FORADSSDKLogical.getInstance().isLoaded(placementId);

    }

    /**
     * 获取当前是否有广告展示
     *
     * @param placementId 广告代码位的id
     */
    public static boolean isDisplaying(String placementId) {
        return FORADSSDKLogical.getInstance().isDisplaying(placementId);
    }

    /**
     * 广告全局回调监听
     *
     * @param forAdListener 回调接口 ForAdListener
     */
    public static void setForAdListener(ForAdListener forAdListener) {
        FORADSSDKLogical.getInstance().setForAdListener(forAdListener);
    }

    /**
     * 用户分层
     *
     * @param userTags String[]
     */
    public static void setUserTags(String[] userTags) {
        // Only a non-null array with at least one element is forwarded; anything else just logs a
        // message and keeps whatever tags were set before.
        if(userTags != null && userTags.length >= 1){
            FORADSSDKLogical.getInstance().setUserTags(userTags);
            LogUtil.sendMessageReceiver("String[] userTags : " + Arrays.toString(userTags));
        }else {
            LogUtil.sendMessageReceiver("用户分层参数不合法");
        }

    }

    /**
     * 用户分层
     *
     * @param userTag String
     */
    public static void setUserTags(String userTag) {
        // Null and "" are both rejected here, so the logic layer only ever gets a non-empty single
        // tag from this overload.
        if (TextUtils.isEmpty(userTag)) {
            LogUtil.sendMessageReceiver("用户分层参数不合法");
            return;
        }
        FORADSSDKLogical.getInstance().setUserTags(new String[]{userTag});
        LogUtil.sendMessageReceiver("String userTag : " + userTag);
    }

    /**
     * 用户分层
     *
     * @param userTag Object
     */
    public static void setUserTags(Object userTag) {
        // Null is logged and dropped; any other object is sent as its toString() text, which may
        // be empty.
        if (userTag == null) {
            LogUtil.sendMessageReceiver("Object userTag : null");
            return;
        }
        // Unlike the other overloads, this success path logs nothing.
        FORADSSDKLogical.getInstance().setUserTags(new String[]{userTag.toString()});
    }

    /**
     * 加载按钮广告
     *
     * @param placementId 广告代码位的id
     */
    public static void loadButtonAd(String placementId) {
        FORADSSDKLogical.getInstance().loadButton(new String[]{placementId}, null);
    }

    /**
     * 获取广告填充的平台ecpm
     *
     * @param placementId 广告代码位的id
     */
    public static String fetchAdEcpm(String placementId) {
        return FORADSSDKLogical.getInstance().fetchAdEcpm(placementId);
    }

    /**
     * 销毁
     */
    public static void destroy() {
        // The flag is cleared after the logic layer has destroyed its state, so init must be
        // called again before further use.
        FORADSSDKLogical.getInstance().destroy();
        ApplicationContext.isInit = false;
    }


    /**
     * 显示Banner广告
     * @param placementId 广告代码位的id
     * @param bannerPosition banner 广告的位置枚举{@link BannerPosition}
     */
    public static void displayBanner(String placementId,BannerPosition bannerPosition,Activity activity){
        displayBanner(placementId, bannerPosition, null, activity);
    }

    /**
     * 显示Banner广告
     * @param placementId 广告代码位的id
     * @param bannerPosition banner 广告的位置 "TOP","BOTTOM"，默认 BOTTOM
     */
    public static void displayBanner(String placementId,String bannerPosition,Activity activity){
        // BOTTOM is the default; null, empty or unrecognised text such as "LEFT" all end up at
        // BOTTOM.
        BannerPosition adBannerPosition = BannerPosition.BOTTOM;

        if(!TextUtils.isEmpty(bannerPosition)){
            // Comparison ignores case, so "top" and "Top" both pick TOP.
            if("TOP".equalsIgnoreCase(bannerPosition)){
                adBannerPosition = BannerPosition.TOP;
            }else if("BOTTOM".equalsIgnoreCase(bannerPosition)){
                adBannerPosition = BannerPosition.BOTTOM;
            }
        }
        // This overload has no listener parameter, so null is always passed.
        displayBanner(placementId, adBannerPosition, null, activity);
    }


    /**
     * 显示Banner广告
     * @param placementId 广告代码位的id
     * @param bannerPosition banner 广告的位置枚举{@link BannerPosition}
     * @param forAdListener 监听器 ForAdListener
     */
    public static void displayBanner(String placementId, BannerPosition bannerPosition, ForAdListener forAdListener, Activity activity) {
        LogUtil.print("FORADS>>>showBanner");
        FORADSSDKLogical.getInstance().displayBanner(placementId, bannerPosition, forAdListener, activity);
    }


    /**
     * 加载Banner Adloader
     * @param placementId 广告代码位的id
     * @param bannerPosition banner 广告的位置
     * @param bannerSize banner 广告的尺寸
     */
    @Deprecated
    public static void loadBanner(String placementId, BannerPosition bannerPosition, BannerSize bannerSize) {
        FORADSSDKLogical.getInstance().loadBanner(new String[]{placementId},bannerPosition,bannerSize);
    }

    /**
     * 加载Banner Adloader
     * @param placementId 广告代码位的id
     * @param bannerPosition banner 广告的位置 "TOP","BOTTOM"，默认 BOTTOM
     * @param bannerSize banner 广告的尺寸 "BANNER_50","BANNER_90" "BANNER_250"，默认 BANNER_50
     */
    @Deprecated
    public static void loadBanner(String placementId, String bannerPosition, String bannerSize) {
        // Same position parsing as displayBanner: anything but "TOP" in any case gives BOTTOM.
        BannerPosition position = BannerPosition.BOTTOM;
        if(!TextUtils.isEmpty(bannerPosition)){
            if("TOP".equalsIgnoreCase(bannerPosition)){
                position = BannerPosition.TOP;
            }else if("BOTTOM".equalsIgnoreCase(bannerPosition)){
                position = BannerPosition.BOTTOM;
            }
        }
        // Unrecognised or empty size text falls back to BANNER_50.
        BannerSize size = BannerSize.BANNER_50;
        if(!TextUtils.isEmpty(bannerSize)){
            if("BANNER_50".equalsIgnoreCase(bannerSize)){
                size = BannerSize.BANNER_50;
            }else if("BANNER_90".equalsIgnoreCase(bannerSize)){
                size = BannerSize.BANNER_90;
            } else if("BANNER_250".equalsIgnoreCase(bannerSize)){
                // The text "BANNER_250" maps to RECTANGLE_HEIGHT_250, not a constant of the same
                // name.
                size = BannerSize.RECTANGLE_HEIGHT_250;
            }
        }
        FORADSSDKLogical.getInstance().loadBanner(new String[]{placementId},position,size);
    }

    /**
     * 隐藏Banner广告
     * @param placementId 广告代码位的id
     */
    public static void hideBanner(String placementId){
        // An empty or null id is refused here with a log message and never reaches the logic
        // layer.
        if(TextUtils.isEmpty(placementId)){
            LogUtil.sendMessageReceiver("广告位id不能为空!");
            return;
        }
        FORADSSDKLogical.getInstance().hideBanner(placementId);
    }


    /**
     * 获取 banner 广告高度
     * @param activity 上下文
     * @param placedId 广告 id
     * @param listener 回调监听
     */
    public static void getBannerHeight(Activity activity, String placedId, IGetBannerHeightListener listener){

        FORADSSDKLogical.getInstance().getBannerHeight(activity,placedId,listener);
    }

    /**
     * 跳转测试界面
     * @param activity
     */
    public static void displayTestView(final Activity activity){
        // Opening the test screen turns debug logging on for the rest of the process; nothing here
        // turns it off again.
        LogUtil.setDebug(true);
        LogUtil.print("isSupportAndroidx = " + ApplicationContext.supportAndroidx);
        LogUtil.print("使用 androidx library");
        // ActivityTest is in the androidx test module, so it is started only when androidx support
        // was detected.
        if(ApplicationContext.supportAndroidx){
            Intent intent = new Intent(activity, ActivityTest.class);
            // startActivity is posted to the UI thread so this method may be called from any
            // thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    activity.startActivity(intent);
                }
            });
        }else {
            LogUtil.showToast("测试页面只支持androidx library");
        }


    }

    /**
     * 是否同意美国CCPA 隐私协议
     * @deprecated 已废弃 使用 {@link FORADS#setIsAgreePrivacyAboutCcpa(Activity, boolean)} 代替
     * @param activity
     * @param isAgree
     */
    @Deprecated
    public static void setUsePrivacyPolicy(Activity activity, boolean isAgree){
        FORADSSDKLogical.setIsAgreePrivacyAboutCcpa(activity,isAgree);
    }


    /**
     * 使用美国CCPA 隐私协议
     * @deprecated 已废弃 使用 {@link FORADS#setIsAgreePrivacyAboutCcpa(Activity, boolean)} 代替
     * @param activity
     * @param iabusPrivacyString
     */
    @Deprecated
    public static void setIABUSPrivacyString(Activity activity, String iabusPrivacyString){
        FORADSSDKLogical.setIABUSPrivacyString(activity, iabusPrivacyString);
    }

    /**
     * 是否同意美国CCPA 隐私协议
     * @param activity
     * @param isAgree 是否同意
     */
    public static void setIsAgreePrivacyAboutCcpa(Activity activity, boolean isAgree){
        FORADSSDKLogical.setIsAgreePrivacyAboutCcpa(activity,isAgree);
    }

    /**
     * 是否同意欧盟隐私协议
     * @param activity
     * @param isAgree 是否同意
     */
    public static void setIsAgreePrivacyAboutGdpr(Activity activity, boolean isAgree){
        FORADSSDKLogical.setIsAgreePrivacyAboutGdpr(activity,isAgree);
    }

    /**
     * 获取美国 CCPA 隐私协议的授权状态
     * @param activity
     */
    public static int getConsentStateAboutCcpa(Activity activity){
       return FORADSSDKLogical.getConsentStateAboutCcpa(activity);
    }

    /**
     * 获取欧盟 GDPR 隐私协议的授权状态
     * @param activity
     */
    public static int getConsentStateAboutGdpr(Activity activity){
       return FORADSSDKLogical.getConsentStateAboutGdpr(activity);
    }
}
