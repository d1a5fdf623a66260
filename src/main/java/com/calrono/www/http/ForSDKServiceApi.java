package com.calrono.www.http;

import com.ftcomm.www.http.IFtHttpCallBack;
import com.ftcomm.www.http.annotation.HttpCallback;
import com.ftcomm.www.http.annotation.HttpHandleTag;
import com.ftcomm.www.http.annotation.HttpKeyName;
import com.ftcomm.www.http.annotation.HttpPost;
import com.ftcomm.www.http.annotation.HttpTransData;
import com.ftcomm.www.http.annotation.RemoveParams;

import org.json.JSONArray;

/**
 * FT通讯接口
 * */


public interface ForSDKServiceApi {
	
	/**
	 * 初始化请求
	 * @param rkey
	 * @param ver
	 * @param platforms
	 * @param handlerTag
	 **/

	@HttpPost("/order")
	public void init(
			@HttpKeyName("key")String rkey,
			@HttpKeyName("ver")String ver,
			@HttpKeyName("platforms")JSONArray platforms,
			@HttpHandleTag()int handlerTag);
	
	/**
	 * 事件统计请求:load
	 * @param id
	 * @param bid
	 * @param action
	 * @param appid
	 * @param appver
	 * @param pos_id
	 * @param start_time
	 * @param end_time
	 * @param rule_id
	 * @param group_id
	 * @param ad_type
	 * @param platforms
	 * @param handlerTag
	 **/
	
	@HttpPost("/track")
	@RemoveParams({"geo","app"})
	public void sendEvent_load(
			@HttpKeyName("id")String id,
			@HttpKeyName("bid")String bid,
			@HttpKeyName("action")String action,
			@HttpKeyName("appid")String appid,
			@HttpKeyName("appver")String appver,
			@HttpKeyName("pos_id")String pos_id,
			@HttpKeyName("start_time")long start_time,
			@HttpKeyName("end_time")long end_time,
			@HttpKeyName("rule_id")String rule_id,
			@HttpKeyName("group_id")String group_id,
			@HttpKeyName("ad_type")String ad_type,
			@HttpKeyName("platforms")JSONArray platforms,
			@HttpHandleTag()int handlerTag);
	
	/**
	 * 事件统计请求:precess
	 * @param id
	 * @param bid
	 * @param action
	 * @param appid
	 * @param appver
	 * @param pos_id
	 * @param platform_id
	 * @param platform_pos_id
	 * @param rule_id
	 * @param group_id
	 * @param conduct
	 * @param duration
	 * @param type
	 * @param ad_type
	 * @param handlerTag
	 **/
	@HttpPost("/track")
	@RemoveParams({"geo","app"})
	public void sendEvent_precess(
			@HttpKeyName("id")String id,
			@HttpKeyName("bid")String bid,
			@HttpKeyName("action")String action,
			@HttpKeyName("appid")String appid,
			@HttpKeyName("appver")String appver,
			@HttpKeyName("pos_id")String pos_id,
			@HttpKeyName("platform_id")String platform_id,
			@HttpKeyName("platform_pos_id")String platform_pos_id,
			@HttpKeyName("rule_id")String rule_id,
			@HttpKeyName("group_id")String group_id,
			@HttpKeyName("conduct")String conduct,
			@HttpKeyName("duration")int duration,
			@HttpKeyName("type")String type,
			@HttpKeyName("ad_type")String ad_type,
			@HttpHandleTag()int handlerTag);
	
	/**
	 * 事件统计请求:show
	 * @param id
	 * @param bid
	 * @param action
	 * @param appid
	 * @param appver
	 * @param pos_id
	 * @param platform_id
	 * @param platform_pos_id
	 * @param type
	 * @param cost
	 * @param rule_id
	 * @param group_id
	 * @param notification_data
	 * @param ad_type
	 * @param handlerTag
	 **/
	@HttpPost("/track")
	@RemoveParams({"geo","app"})
	public void sendEvent_show(
			@HttpKeyName("id")String id,
			@HttpKeyName("bid")String bid,
			@HttpKeyName("action")String action,
			@HttpKeyName("appid")String appid,
			@HttpKeyName("appver")String appver,
			@HttpKeyName("pos_id")String pos_id,
			@HttpKeyName("platform_id")String platform_id,
			@HttpKeyName("platform_pos_id")String platform_pos_id,
			@HttpKeyName("type")String type,
			@HttpKeyName("cost")String cost,
			@HttpKeyName("rule_id")String rule_id,
			@HttpKeyName("group_id")String group_id,
			@HttpKeyName("notification_data")String notification_data,
			@HttpKeyName("ad_type")String ad_type,
			@HttpHandleTag()int handlerTag);
	
	/**
	 * 事件统计请求:click
	 * @param id
	 * @param bid
	 * @param action
	 * @param appid
	 * @param appver
	 * @param pos_id
	 * @param platform_id
	 * @param platform_pos_id
	 * @param type
	 * @param rule_id
	 * @param group_id
	 * @param ad_type
	 * @param handlerTag
	 **/
	@HttpPost("/track")
	@RemoveParams({"geo","app"})
	public void sendEvent_click(
			@HttpKeyName("id")String id,
			@HttpKeyName("bid")String bid,
			@HttpKeyName("action")String action,
			@HttpKeyName("appid")String appid,
			@HttpKeyName("appver")String appver,
			@HttpKeyName("pos_id")String pos_id,
			@HttpKeyName("platform_id")String platform_id,
			@HttpKeyName("platform_pos_id")String platform_pos_id,
			@HttpKeyName("type")String type,
			@HttpKeyName("rule_id")String rule_id,
			@HttpKeyName("group_id")String group_id,
			@HttpKeyName("ad_type")String ad_type,
			@HttpHandleTag()int handlerTag);
	
	/**
	 * 广告配置下发
	 * @param rkey
	 * @param ver
	 * @param ads
	 * @param platforms
	 * @param handlerTag：处理标志
	 * @param transData：透传数据
	 **/
	
	@HttpPost("/order")
	public void getAdConfig(@HttpKeyName("key")String rkey,
			@HttpKeyName("ver")String ver,
			@HttpKeyName("ads")@HttpTransData()JSONArray ads,
			@HttpKeyName("platforms")JSONArray platforms,
			@HttpHandleTag()int handlerTag,
			@HttpTransData()String transData);
	
	/**
	 * 二次下发
	 * @param rkey
	 * @param app_id
	 * @param platforms
	 * @param mCallBack
	 */
	@HttpPost("/order/init")
	@RemoveParams({"geo","app","device","ext"})
	public void getAdByPlatfoms(
			@HttpKeyName("key")String rkey,
			@HttpKeyName("app_id")String app_id,
			@HttpKeyName("platforms")JSONArray platforms,
			@HttpCallback()IFtHttpCallBack mCallBack);
	
}
