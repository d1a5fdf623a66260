/*
 * Tracks whether the app is in the foreground and relays each transition to registered
 * LifecycleCallback listeners. A screen-off broadcast or a TRIM_MEMORY_UI_HIDDEN trim marks the
 * app as background, and the next Activity resume marks it as foreground again. A per-class count
 * of live Activities triggers onActivityDestroy when a class's count drops below one. Listeners
 * are added and removed through messages to a dedicated HandlerThread, while notifications walk
 * the list under a shared lock. None of this is relayed until ApplicationContext.isInit is true.
 */
package com.calrono.www.context;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.calrono.www.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ForadsApplication {

    /**
     * Set by the screen-off receiver and by the UI-hidden trim, and cleared by the next resume. It
     * is the only thing that decides whether a resume counts as entering the foreground.
     */
    private static boolean isBackground = false;

    private static ForadsApplication mFTDApplication = null;

    private static String TAG = "ForadsApplication";

    //定义用户接口，回调时通知用户
    public interface LifecycleCallback {
        public void onApplicationResume();

        public void onApplicationPause();

        public void onApplicationExit();

        public void onActivityDestroy(Activity activity);
    }

    /**
     * Changed only on the handler thread, and always under sycCallbacksListObj, which the notify
     * methods also hold while iterating.
     */
    private static ArrayList<LifecycleCallback> lifecycleCallbacksList = new ArrayList<>();

    //按Activity类名记录存活的实例数
    public static HashMap<String, Integer> activityNums = new HashMap<>();

    /**
     * Only read in log output within this class.
     */
    public static boolean isLaunching = false;

    public static ForadsApplication getInstance() {
        if (mFTDApplication == null) {
            mFTDApplication = new ForadsApplication();
        }
        return mFTDApplication;
    }

    //监听前后台切换 和设置监听屏幕
    private void listenForForeground(final Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }


            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }


            @Override
            public void onActivityResumed(Activity activity) {
                LogUtil.i(TAG, activity.getLocalClassName() + " >> onActivityResumed | isBackground = " + isBackground);
                // Only the first resume after going to the background sends a notice; resumes
                // while already in the foreground do nothing.
                if (isBackground) {
                    isBackground = false;
                    LogUtil.i(TAG, "应用进入前台");
                    notifyForeground(application);
                }

            }


            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                String activityName = activity.getLocalClassName();
                LogUtil.i(TAG, activityName + " >> onActivityDestroyed");
                // The key is the local class name, so instances of one class share a counter.
                // Example: two instances created gives 2; destroying one gives 1 and no notice;
                // destroying the second gives 0 and onDestroy fires. A destroy with no recorded
                // create stores 0 and fires at once.
                if (activityNums.containsKey(activityName)) {
                    int num = activityNums.get(activityName);
                    activityNums.put(activityName, num - 1);
                } else {
                    activityNums.put(activityName, 0);
                }
                if (activityNums.get(activityName) < 1) {
                    ForadsApplication.this.onDestroy(activity);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                String activityName = activity.getLocalClassName();
                LogUtil.i(TAG, activityName + " >> onActivityCreated");
                if (activityNums.containsKey(activityName)) {
                    int num = activityNums.get(activityName);
                    activityNums.put(activityName, num + 1);
                } else {
                    activityNums.put(activityName, 1);
                }
            }
        });
    }


    private static BroadcastReceiver mScreenTurningOffReceiver;

    //监听屏幕关闭
    private void listenForScreenTurningOff(final Application application) {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        // The receiver is built once and reused, so notifyBackground unregisters the same object
        // that was registered earlier.
        if (mScreenTurningOffReceiver == null) {
            mScreenTurningOffReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    isBackground = true;
                    LogUtil.i(TAG, "屏幕关闭");
                    notifyBackground(application);
                }
            };
        }
        LogUtil.i(TAG, "listenForScreenTurningOff >> 注册息屏监听");
        // Registered on every entry to the foreground and unregistered in notifyBackground, so one
        // registration is active per foreground period.
        application.registerReceiver(mScreenTurningOffReceiver, intentFilter);
    }

    private void listenTrimMemory(final Application application){
        application.registerComponentCallbacks(new ComponentCallbacks2() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {

            }

            @Override
            public void onLowMemory() {

            }

            @Override
            public void onTrimMemory(int level) {

                // Other trim levels are ignored. UI_HIDDEN is the level the system sends when all
                // of the app's UI has been hidden.
                if (level == TRIM_MEMORY_UI_HIDDEN) {

                    isBackground = true;
                    LogUtil.i(TAG, "onTrimMemory >> 应用进入后台");
                    notifyBackground(application);
                }
            }


        });
    }

    // 通知前台
    public void notifyForeground(Application application) {
        // The caller has already cleared isBackground, so a transition that arrives before init is
        // not replayed later, and the screen-off receiver is not registered.
        if (ApplicationContext.isInit == false) {
            LogUtil.print("PeldeVo not init.");
            return;
        }
        //注册息屏监听
        listenForScreenTurningOff(application);
        onResume();
    }

    // 通知后台
    public void notifyBackground(Application application) {
        if (ApplicationContext.isInit == false) {
            LogUtil.print("PeldeVo not init.");
            return;
        }
        //解注息屏监听
        if (application != null) {
            try {
                // Unregistering a receiver that is not registered throws IllegalArgumentException,
                // which is swallowed here. That happens, for example, when a UI-hidden trim
                // follows a screen-off that has already unregistered it.
                application.unregisterReceiver(mScreenTurningOffReceiver);
            } catch (Exception e) {
                //ignore
            }
        }
        onPause();
    }

    public void init(Application app) {
        // Starting state comes from whether the stored Activity is the top task; with no Activity
        // it starts as background, so the first resume counts as entering the foreground. In the
        // foreground the screen-off receiver is registered now, as no foreground notice will.
        if (isForeground(ApplicationContext.mActivity)) {
            isBackground = false;
            listenForScreenTurningOff(app);
        } else {
            isBackground = true;
        }
        listenForForeground(app);
        listenTrimMemory(app);
    }


    /**
     * Lock shared by the handler's add and remove and by every notify loop, so the list cannot
     * change during an iteration.
     */
    private static Object sycCallbacksListObj = new Object();

    /**
     * Listeners run on the thread that delivered the event. Null entries are skipped.
     */
    private synchronized void onResume() {
        LogUtil.print("onApplicationResume ---- isLaunching=" + isLaunching);

        synchronized (sycCallbacksListObj) {
            Iterator<LifecycleCallback> iterator = lifecycleCallbacksList.iterator();
            while (iterator.hasNext()) {
                LifecycleCallback callback = iterator.next();
                if (callback != null) {
                    callback.onApplicationResume();
                }
            }
        }
    }

    private synchronized void onPause() {
        LogUtil.print("onApplicationPause ---- isLaunching=" + isLaunching);

        synchronized (sycCallbacksListObj) {
            Iterator<LifecycleCallback> iterator = lifecycleCallbacksList.iterator();
            while (iterator.hasNext()) {
                LifecycleCallback callback = iterator.next();
                if (callback != null) {
                    callback.onApplicationPause();
                }

            }
        }
    }

    private synchronized void onDestroy(Activity activity) {
        LogUtil.print("onActivityDestory ---- isLaunching=" + isLaunching);

        synchronized (sycCallbacksListObj) {
            Iterator<LifecycleCallback> iterator = lifecycleCallbacksList.iterator();
            while (iterator.hasNext()) {
                LifecycleCallback callback = iterator.next();
                if (callback != null) {
                    callback.onActivityDestroy(activity);
                }
            }
        }

    }

    /**
     * Public, and no lifecycle event in this class calls it, so it only fires when code invokes it
     * directly.
     */
    public synchronized void onApplicationExit() {
        LogUtil.print("onApplicationDestory ---- isLaunching" + isLaunching);
        synchronized (sycCallbacksListObj) {
            Iterator<LifecycleCallback> iterator = lifecycleCallbacksList.iterator();
            while (iterator.hasNext()) {
                LifecycleCallback callback = iterator.next();
                if (callback != null) {
                    callback.onApplicationExit();
                }
            }
        }
    }

    private static LifecycleCallbacksListHandler mLifecycleCallbacksListHandler;

    /**
     * Runs on its own looper, so all adds and removes are handled one at a time, in the order they
     * were sent.
     */
    static class LifecycleCallbacksListHandler extends Handler {
        private static final String TAG = "LifecycleCallbacksListHandler";
        public static final int ADD_LIFECYCLECALLBACK = 10;
        public static final int REMOVE_LIFECYCLECALLBACK = 11;

        public LifecycleCallbacksListHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive before init are dropped rather than kept, so a listener added
            // before init is never registered.
            if (ApplicationContext.isInit == false) {
                LogUtil.print("FORSdk not init.");
                return;
            }
            // Anything that is not a LifecycleCallback, null included, is ignored.
            if (msg.obj == null || !(msg.obj instanceof LifecycleCallback)) {
                return;
            }
            switch (msg.what) {
                case ADD_LIFECYCLECALLBACK:
                    // Duplicate adds are ignored. The contains check sits outside the lock because
                    // the list is only changed on this handler thread.
                    if (!lifecycleCallbacksList.contains(msg.obj)) {
                        synchronized (sycCallbacksListObj) {
                            lifecycleCallbacksList.add((LifecycleCallback) msg.obj);
                        }
                    }
                    break;
                case REMOVE_LIFECYCLECALLBACK:
                    synchronized (sycCallbacksListObj) {
                        lifecycleCallbacksList.remove(msg.obj);
                    }
                    break;
            }
        }
    }

    static class LifecycleCallbacksListThread extends HandlerThread {

        public LifecycleCallbacksListThread(String name) {
            super(name);
        }
    }

    public synchronized void addLifecycleCallback(LifecycleCallback callback) {
        // The thread is created lazily by whichever of add or remove runs first. getLooper blocks
        // until the thread's looper is ready.
        if (mLifecycleCallbacksListHandler == null) {

            LifecycleCallbacksListThread handlerThread = new LifecycleCallbacksListThread("LifecycleCallbacksListThread");
            handlerThread.start();
            mLifecycleCallbacksListHandler = new LifecycleCallbacksListHandler(handlerThread.getLooper());
        }
        Message msg = Message.obtain();
        msg.obj = callback;
        msg.what = LifecycleCallbacksListHandler.ADD_LIFECYCLECALLBACK;
        // The add is asynchronous: the callback is not yet in the list when this method returns,
        // so a notification right after it can miss the new listener.
        mLifecycleCallbacksListHandler.sendMessage(msg);
    }

    public synchronized void removeLifecycleCallback(LifecycleCallback callback) {
        if (mLifecycleCallbacksListHandler == null) {

            LifecycleCallbacksListThread handlerThread = new LifecycleCallbacksListThread("LifecycleCallbacksListThread");
            handlerThread.start();
            mLifecycleCallbacksListHandler = new LifecycleCallbacksListHandler(handlerThread.getLooper());
        }
        Message msg = Message.obtain();
        msg.obj = callback;
        msg.what = LifecycleCallbacksListHandler.REMOVE_LIFECYCLECALLBACK;
        mLifecycleCallbacksListHandler.sendMessage(msg);
    }

    /**
     * Compares the exact class name of the given Activity with the top activity of the single task
     * that getRunningTasks(1) returns. A subclass instance whose top entry names a different class
     * gives false, and so does a null Activity.
     */
    public static boolean isForeground(Activity context) {
        if (context == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName cpn = list.get(0).topActivity;
            if (context.getClass().getName().equals(cpn.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
