/*
 * Finds and starts the ad-network SDK managers bundled in the app. init() runs initPlatform first,
 * which reads each Platform's init key and enable switch from app metadata. It then runs
 * initIntegratedPlatforms, which loads each <package>.<Name>Manager class by reflection and calls
 * its static getInstance. Managers whose SDK is present and enabled are initialised, registered
 * for lifecycle callbacks and kept in alivePlatformManagers, and their platform ids go into
 * integratedPlatforms. addPlatform and removePlatform edit that list under a lock.
 */
package com.calrono.www.platforms;

import android.text.TextUtils;

import com.calrono.www.context.ApplicationContext;
import com.calrono.www.context.ForadsApplication;
import com.calrono.www.utils.LogUtil;
import com.ftcomm.www.utils.FtUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

public class PlatformManagerFactory {
    private static final Object lockIntegratedPlatforms = new Object();
    private ArrayList<String> integratedPlatforms = new ArrayList<>();
    private ArrayList<IPlatformManagerApi> alivePlatformManagers = new ArrayList<>();

    /**
     * Holder idiom: the singleton is created on first use of getInstance, and class initialisation
     * makes that thread-safe.
     */
    private static class PlatformsFactoryHolder {
        private static final PlatformManagerFactory INSTANCE = new PlatformManagerFactory();
    }

    private PlatformManagerFactory() {
    }

    public static final PlatformManagerFactory getInstance() {
        return PlatformManagerFactory.PlatformsFactoryHolder.INSTANCE;
    }

    public void init() {
        this.initPlatform();
        this.initIntegratedPlatforms();
    }

    private void initIntegratedPlatforms() {
        for (Platform platform : Platform.values()) {
            try {
                // 反射获取 <包名>.<平台名>Manager 的单例
                String className = platform.getName() + "Manager";
                // For example, package "a.b" and name "Foo" give "a.b.FooManager".
                String path = platform.getPackageName() + "." + className;
                Method method = Class.forName(path).getDeclaredMethod("getInstance");
                IPlatformManagerApi platformManagerApi = (IPlatformManagerApi)method.invoke(null);
                platformManagerApi.setPlatForm(platform);
                platform.setSdkVer(platformManagerApi.getSDKVersion());
                // A platform whose SDK reports invalid is marked so, and PlatformBaseAd.load then
                // fails it with PLATFORM_IS_NOT_ENABLE.
                if (!platformManagerApi.isSdkValid()) {
                    LogUtil.sendMessageReceiver("没有集成 " + platform);
                    platform.setSDKValid(false);
                } else {
                    platform.setSDKValid(true);
                    // A network switched off is not initialised, except in debug mode, where the
                    // test screen can switch it back on while the app runs.
                    if (!platformManagerApi.isEnable() || (!platform.isEnable() && !ApplicationContext.isDebug)) {
                        LogUtil.sendMessageReceiver(platform + " 不可用");
                        platform.setEnable(false);
                    } else {
                        String id = platform.getId();
                        // In debug mode a disabled platform is still initialised, but its id is
                        // listed only if it is enabled.
                        if (!this.integratedPlatforms.contains(id) && platform.isEnable()) {
                            this.integratedPlatforms.add(id);
                        }

                        platformManagerApi.init();
                        ForadsApplication.getInstance().addLifecycleCallback(platformManagerApi);
                        this.alivePlatformManagers.add(platformManagerApi);
                    }
                }
            } catch (Exception e) {
                // Any reflection failure (missing class, no getInstance, failed cast) marks the
                // SDK as invalid.
                e.printStackTrace();
                LogUtil.sendMessageReceiver("没有集成 " + platform);
                platform.setSDKValid(false);
            }
        }

    }

    public void removePlatform(String platformName) {
        synchronized(lockIntegratedPlatforms) {
            if (this.integratedPlatforms != null && !this.integratedPlatforms.isEmpty()) {
                this.integratedPlatforms.remove(platformName);
            }

        }
    }

    public void addPlatform(String platformName) {
        synchronized(lockIntegratedPlatforms) {
            if (this.integratedPlatforms != null && !this.integratedPlatforms.contains(platformName)) {
                this.integratedPlatforms.add(platformName);
            }

        }
    }

    private void initPlatform() {
        for (Platform platform : Platform.values()) {
            try {
                // When a platform has an init key name, it is enabled only if that metadata value
                // is non-empty.
                if (!TextUtils.isEmpty(platform.getInitKeyMetaName())) {
                    String initKey = FtUtil.getAppStringMetaData(ApplicationContext.mActivity, platform.getInitKeyMetaName());
                    platform.setInitKey(initKey);
                    platform.setEnable(!TextUtils.isEmpty(initKey));
                }

                if (platform.isEnable()) {
                    // A non-empty enable switch overrides the result through parseBoolean; a
                    // missing switch leaves the platform enabled.
                    String enable = FtUtil.getAppStringMetaData(ApplicationContext.mActivity, platform.getEnableSwithKey());
                    if (!TextUtils.isEmpty(enable)) {
                        platform.setEnable(Boolean.parseBoolean(FtUtil.getAppStringMetaData(ApplicationContext.mActivity, platform.getEnableSwithKey())));
                    } else {
                        platform.setEnable(true);
                    }
                }

                Platform.readState();
            } catch (Exception e) {
                e.printStackTrace();
                // A failure while reading metadata leaves the platform enabled.
                platform.setEnable(true);
            }
        }

    }

    public ArrayList<String> getIntegratedPlatforms() {
        // Returns the live list, not a copy, and reads it without the lock.
        return this.integratedPlatforms;
    }

    public IPlatformManagerApi getPlatFormManagerByPlatForm(Platform platform) {
        if(platform == null){
            return  null;
        }
        Iterator<IPlatformManagerApi> iterator = this.alivePlatformManagers.iterator();

        IPlatformManagerApi platformManagerApi;
        // Returns the first live manager whose class package equals the platform's package, or
        // logs and returns null if none matches.
        do {
            if (!iterator.hasNext()) {
                LogUtil.sendMessageReceiver(platform.getName() + "不可用");
                return null;
            }

            platformManagerApi = iterator.next();
        } while(!platformManagerApi.getClass().getPackage().getName().equals(platform.getPackageName()));

        return platformManagerApi;
    }
}
