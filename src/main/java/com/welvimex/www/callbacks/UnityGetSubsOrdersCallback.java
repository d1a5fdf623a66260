package com.welvimex.www.callbacks;

/**
 * 
 * @Description: 用于给Unity调用的订阅内购查询接口，返回数据类型为JSON类型，如果有该订阅存在，Unity可以根据这些信息去恢复订阅
 *
 */
public interface UnityGetSubsOrdersCallback {
	/**
	 * 
	 * <p>Description: 查询成功回调</p>	 * @param subsParams
	 */  
	public void onSuccess(String subsParams);
	
	/**
	 * 
	 * <p>Description: 查询失败回调</p>	   
	 * @param msg
	 */  
	public void onFailed(String msg);
}
