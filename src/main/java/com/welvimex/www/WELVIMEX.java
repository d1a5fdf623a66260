/*
 * Exposes the SDK entry points: the init methods pass the Activity (and, in the longer form,
 * credentials and a user id) to WELVIMEXLogical and FTPConfig. getApi returns a dynamic proxy of
 * IFTPSdkApi that forwards each call by reflection to every non-null target in a fixed list, which
 * here holds only the WELVIMEXLogical singleton.
 */
package com.welvimex.www;

import android.app.Activity;

import com.welvimex.www.api.IFTPSdkApi;
import com.welvimex.www.logical.WELVIMEXLogical;
import com.welvimex.www.models.FTPConfig;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 
 * @Description:SDK主类，外部可以通过该类的getApi方法获取IFTPSdkApi接口，调用其它相应的支付功能
 *
 */
public class WELVIMEX implements InvocationHandler {

	/**
	 * Filled when getApi first creates the handler, so the WELVIMEXLogical instance current at
	 * that moment serves the proxy for its whole life.
	 */
	private Object[] objects = new Object[] { WELVIMEXLogical.getInstance() };
	private static IFTPSdkApi mApi = null;

	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String ITEM_TYPE_SUBS = "subs";

	private WELVIMEX() {
	}

	/**
	 * 
	 * <p>Description: 初始化SDK</p>	   
	 * @param activity
	 */  
	synchronized static public void init(Activity activity) {
		WELVIMEXLogical.init(activity);
	}

	/**
	 * 
	 * <p>Description: 初始化SDK</p>	   
	 * @param activity 当前Activity
	 * @param auth_id  appId
	 * @param auth_key  appkey
	 * @param user_id  用户id
	 * @param isSoft  是否是软件接入
	 */  
	synchronized public static void init(Activity activity, String auth_id, String auth_key, String user_id, boolean isSoft) {		
		// Stored before WELVIMEXLogical.init runs, so the user id is already set when that init
		// executes.
		WELVIMEXLogical.USER_ID = user_id;
		FTPConfig logicConfig = FTPConfig.getInstance(activity);
		logicConfig.init(auth_id,null,auth_key,isSoft);
		
		WELVIMEXLogical.init(activity);
	}

	/**
	 * 
	 * <p>Description: 获取接口类，外部可以通过该类来调用支付相关功能</p>	   
	 * @return
	 */  
	public static IFTPSdkApi getApi() {
		if (mApi == null) {
			InvocationHandler invocationHandler = new WELVIMEX();
			mApi = (IFTPSdkApi) Proxy.newProxyInstance(
					IFTPSdkApi.class.getClassLoader(),
					new Class<?>[] { IFTPSdkApi.class }, invocationHandler);
		}
		return mApi;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {
		// The same method and arguments go to each target in turn; return values are dropped and
		// null is returned, which fits because every IFTPSdkApi method is void.
		for (Object target : objects) {
			if (target != null)
				method.invoke(target, args);
		}
		return null;
	}
}
