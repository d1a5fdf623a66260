/*
 * Central client for the payment server. On the first getInstance call after the SDK reports it is
 * initialised, it builds one FtRetrofit connection with a 10-second connect timeout, MD5 header
 * signing, and the device and app parameter groups. It then creates the WELVIMEXServiceApi proxy
 * that all request methods share. The base URL is tmp_httpUrl when that is set and httpUrl
 * otherwise. Request methods pass their callback straight to the proxy, except the two
 * subscription lookups. Those wrap it in GetSubsOrdersResponse, which turns the server's JSON into
 * a success or failure string.
 */
package com.welvimex.www.http;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.ftcomm.www.http.FtRequest;
import com.ftcomm.www.http.FtResponse;
import com.ftcomm.www.http.FtRetrofit;
import com.ftcomm.www.http.IFtHttpCallBack;
import com.welvimex.www.callbacks.UnityGetSubsOrdersCallback;
import com.welvimex.www.googlepay.GooglePay;
import com.welvimex.www.logical.WELVIMEXLogical;
import com.welvimex.www.models.FTPConfig;
import com.welvimex.www.models.FtOrder;
import com.welvimex.www.utils.JSONUtil;
import com.welvimex.www.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// All SDK HTTP requests
public class FTPHttpAgency {

	// Release http interface URL
	public static String httpUrl = "https://payment.sdkhost.example";

	private static WELVIMEXServiceApi api;

	/**
	 * Override for the base URL. It is read when the connection is first built, and setTmp_httpUrl
	 * also pushes it into a connection that already exists.
	 */
	private static String tmp_httpUrl;

	public static long timeDif = 0L;

	public static String getTmp_httpUrl() {
		return tmp_httpUrl;
	}

	/**
	 * Setting this before the first getInstance call changes the URL the connection starts with.
	 * Setting it afterwards retargets the live connection.
	 */
	public static void setTmp_httpUrl(String tmp_httpUrl) {
		FTPHttpAgency.tmp_httpUrl = tmp_httpUrl;

		if (mFTRetrofit != null) {
			mFTRetrofit.setBaseUrl(tmp_httpUrl);
		}
	}

	private static FTPHttpAgency mFTPHttpAgency = null;

	private static FtRetrofit mFTRetrofit;

	private FTPHttpAgency() {
	}

	/**
	 * Returns null while WELVIMEXLogical.isInit is false, so callers must check the result.
	 * Nothing is cached in that case, so a later call made after initialisation still builds the
	 * client.
	 */
	public static synchronized FTPHttpAgency getInstance() {
		if (!WELVIMEXLogical.isInit) {
			LogUtil.print("WelviMex not init.");
			return null;
		}
		if (mFTPHttpAgency == null) {
			try {

				String url_temp = "";
				
				if (!TextUtils.isEmpty(tmp_httpUrl)) {
					
					url_temp = tmp_httpUrl;
				} else {
					
					url_temp = httpUrl;
				}

				LogUtil.sendMessageReceiver("HTTP URL: " + url_temp);
				
				// The device parameters are registered under the name "device". This is the same
				// key that HeaderSignWay leaves out of the signature and that several endpoints
				// strip with RemoveParams.
				mFTRetrofit = FtRetrofit.getConnection(url_temp).setConnectTimeoutMills(10 * 1000)
						.setHeaderSign(new HeaderSignWay()).addCommonparams("device", FTDeviceParams.getInstance(WELVIMEXLogical.appContext))
						.addCommonparams(FTPCommParams.getInstance(WELVIMEXLogical.appContext)).setmAspectResponse(null);

				api = mFTRetrofit.creatService(WELVIMEXServiceApi.class);
				mFTPHttpAgency = new FTPHttpAgency();
				
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return mFTPHttpAgency;
	}

	/**
	 * Pre order
	 */
	public void payOrderRegist(FtOrder order, IFtHttpCallBack mCallBack) {

		// A case-insensitive type of "subs" is sent as product_type "2", and every other type as
		// "1". The payload travels as "ext", which the signature excludes. Exceptions are only
		// printed here.
		try {
			api.payOrderRegist(order.getUser_id(), order.getProduct_id(),
					"subs".equalsIgnoreCase(order.getType()) ? "2" : "1", order.getPrice(), order.getBase_price(),
					order.getCurrency_code(), order.getPayload(), mCallBack);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends completed purchases to the server for verification
	 */
	public void verifyOrder(ArrayList<String> purchaseIds, ArrayList<String> orderIds, ArrayList<String> purchaseTokens,
			IFtHttpCallBack mCallBack) {
		// If any of the three lists is null or empty, the method returns without sending a request
		// and without calling mCallBack, so the caller gets no response at all.
		if (purchaseIds == null || purchaseIds.isEmpty() || orderIds == null || orderIds.isEmpty() || purchaseTokens == null || purchaseTokens.isEmpty())
			return;

		try {
			// Each list is sent as a JSON array, and HeaderSignWay concatenates the elements of
			// each array into one signed value.
			api.verifyOrder(new JSONArray(purchaseIds), new JSONArray(orderIds), new JSONArray(purchaseTokens), mCallBack);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests the subscription orders of WELVIMEXLogical.USER_ID with payment_type "1". Unlike
	 * payOrderRegist, the call is not wrapped in a try, so an exception from the proxy reaches the
	 * caller.
	 */
	public void getSubsOrders(UnityGetSubsOrdersCallback getSubOrdersCallback) {
		if (!WELVIMEXLogical.isInit) {
			LogUtil.print("WelviMex not init.");
			return;
		}
		api.getSubOrders(FTPConfig.getInstance(WELVIMEXLogical.appContext).getFTP().getAppId(), WELVIMEXLogical.USER_ID, "1", new GetSubsOrdersResponse(getSubOrdersCallback));
	}

	public void getSubsOrdersByOrderIds(UnityGetSubsOrdersCallback getSubOrdersCallback) {
		if (!WELVIMEXLogical.isInit) {
			LogUtil.print("WelviMex not init.");
			return;
		}
		// The order IDs come from the subscription purchases currently on the device. When there
		// are none, the caller gets onSuccess with an empty string and no request is made.
		GooglePay.getInstance().querySubsPurchases(new GooglePay.QueryPurchasesCallback() {
			@Override
			public void onResult(List<Purchase> purchases) {
				if (purchases != null && !purchases.isEmpty()) {
					JSONArray orderIds = new JSONArray();
					for (Purchase pur: purchases) {
						orderIds.put(pur.getOrderId());
					}

					api.getSubOrdersByOrderIds(orderIds, "1", new GetSubsOrdersResponse(getSubOrdersCallback));
				} else {
					getSubOrdersCallback.onSuccess("");
				}
			}
		});
	}

	/**
	 * Maps a response to exactly one callback. A non-200 status is passed on as its own text, a
	 * null response gives "-102", an empty body gives "-103", a body whose status is false gives
	 * its error_code, and unparsable JSON gives "-3000". The body must also contain error_code
	 * even on success, because it is read before status is checked; if it is missing, the result
	 * is "-3000".
	 */
	class GetSubsOrdersResponse implements IFtHttpCallBack {

		UnityGetSubsOrdersCallback getSubOrdersCallback;

		public GetSubsOrdersResponse(UnityGetSubsOrdersCallback getSubOrdersCallback) {
			this.getSubOrdersCallback = getSubOrdersCallback;
		}

		@Override
		public void onResponse(int status, FtRequest mFTRequest, FtResponse httpResponess, String callbackParpam) {

			LogUtil.print("getSubOrders >> \n" + httpResponess);

			if (getSubOrdersCallback == null) {
				return;
			}

			try {
				if (status != 200) {
					getSubOrdersCallback.onFailed(status + "");
					return;
				}

				if (httpResponess == null) {
					getSubOrdersCallback.onFailed("-102");
					return;
				}

				String responseStr = httpResponess.getBody();

				if (TextUtils.isEmpty(responseStr)) {
					getSubOrdersCallback.onFailed("-103");
					return;
				}

				JSONObject jsonObject = new JSONObject(responseStr);
				boolean responseStatus = jsonObject.getBoolean("status");
				String error_code = jsonObject.getString("error_code");
				if (responseStatus) {
					JSONArray data = jsonObject.getJSONArray("data");
					// The array goes through JSONUtil.lineToHump and is then wrapped under a
					// "target" key, so the caller receives {"target":[...]} as a string.
					data = JSONUtil.lineToHump(data);
					getSubOrdersCallback.onSuccess(new JSONObject().put("target", data).toString());
				} else {
					getSubOrdersCallback.onFailed(error_code);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				getSubOrdersCallback.onFailed("-3000");
			}

		}

	}

}
