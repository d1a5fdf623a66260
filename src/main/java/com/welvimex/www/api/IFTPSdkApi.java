package com.welvimex.www.api;

import android.app.Activity;

import com.welvimex.www.callbacks.GetProductsCallback;
import com.welvimex.www.callbacks.PaymentCallback;
import com.welvimex.www.callbacks.PaymentCallbackForUnity;
import com.welvimex.www.callbacks.ReissueCallback;
import com.welvimex.www.callbacks.ReissueCallbackForUnity;
import com.welvimex.www.callbacks.UnityGetSubsOrdersCallback;
import com.welvimex.www.callbacks.UntiyGetProductsCallback;

import java.util.List;

/**
 * 
 * @Description: SDK对外接口类，WELVIMEX.getApi()可以得到该接口，通过此接口支持购买，需要订阅的切换，订阅恢复功能
 *
 */
public interface IFTPSdkApi {

	/**
	 * 
	 * <p>Description: 内购</p>	   
	 * @param activity 购买时Activity
	 * @param productId 商品ID
	 * @param payload 附加参数
	 * @param times
	 * @param product_type 商品类型
	 * @param callback 回调
	 */  
	public void pay(final Activity activity, final String productId, String payload, int times,String product_type, PaymentCallback callback);
	
	/**
	 * 
	 * <p>Description: 内购</p>	   
	 * @param activity 购买时Activity
	 * @param productId 商品ID
	 * @param payload 附加参数
	 * @param times
	 * @param product_type 商品类型
	 * @param callback 回调
	 */  
	public void pay(final Activity activity, final String productId, String payload, int times,String product_type, PaymentCallbackForUnity callback);
	
	/**
	 * 
	 * <p>Description: 补单</p> 
	 * @param activity 当前Activity
	 * @param callback 回调
	 */  
	public void reissuePurchase(Activity activity, ReissueCallback callback);
	
	/**
	 * 
	 * <p>Description: 补单</p> 
	 * @param activity 当前Activity
	 * @param callback 回调
	 */  
	public void reissuePurchase(Activity activity, ReissueCallbackForUnity callback);
	
	/**
	 * 
	 * <p>Description: 获取当前应用所有的订阅订单</p>	   
	 * @param activity 当前Activity
	 * @param usersubsCallback 回调
	 */  
	public void getSubsOrdersInGoogleAccount(Activity activity,UnityGetSubsOrdersCallback usersubsCallback);
	/**
	 * 
	 * <p>Description: 获取本地DB保存的订单中有效的订阅订单</p>	 * @param activity 当前Activity
	 * @param usersubsCallback 回调
	 */  
	public void getSubsOrders(Activity activity,final UnityGetSubsOrdersCallback usersubsCallback);
	
	/**
	 * 
	 * <p>Description: 获取商品信息</p>	   
	 * @param activity 当前Activity
	 * @param inAppSkuList 内购商品id
	 * @param subsSkuList 订阅商品id
	 * @param callback 回调
	 */  
	public void getProductItemsInfo(Activity activity,List<String> inAppSkuList,List<String> subsSkuList,GetProductsCallback callback);
	
	/**
	 * 
	 * <p>Description: 获取商品信息</p>	   
	 * @param activity 当前Activity
	 * @param itemType 内购商品id，JSON {"target":[id,...]}
	 * @param skuList 订阅商品id，JSON {"target":[id,...]}
	 * @param callback 回调
	 */  
	public void getProductItemsInfo(Activity activity,String itemType,String skuList,UntiyGetProductsCallback callback);

}
