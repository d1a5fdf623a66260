/*
 * Computes the request signature, sent under the name "sign". It collects the parameter values,
 * leaving out the sign, ext and device keys, sorts them as strings and hashes them with MD5Util.
 * The keys never enter the string, so only the set of values affects the result. getSign, which
 * the HTTP layer calls through ISignWay, uses the JSONObject form. The HashMap overload and main
 * build their value list from plain strings.
 */
package com.welvimex.www.http;

import android.text.TextUtils;

import com.ftcomm.www.http.ISignWay;
import com.welvimex.www.utils.LogUtil;
import com.welvimex.www.utils.MD5Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Request signature (MD5 of the sorted parameter values)
public class HeaderSignWay implements ISignWay{
    @Override
    public String getSignName() {
        return "sign";
    }

    @Override
    public String getSign(JSONObject jsonObject) {
        return getSign1(jsonObject);
    }

	/**
	 * Builds the signature from the sorted parameter values joined by "|"
	 */
	public static String getSign1(JSONObject mapParam) {

		// Keys are matched case-insensitively, so "Sign" or "EXT" are skipped as well.
		String[] unSignParams = { "sign", "ext","device" };

		ArrayList<String> tmplist = new ArrayList<String>();

		// Sign not involved in the parameters
		boolean isOK = false;

		for (Iterator it = mapParam.keys(); it.hasNext();) {
			isOK = false;
			String key = it.next().toString();

			for (String unSign : unSignParams) {
				if (unSign.equalsIgnoreCase(key)) {
					isOK = true;
					break;
				}
			}

			if (isOK) {
				continue;
			}

			try {

				// Array elements are concatenated with no separator and empty elements are
				// dropped, so ["a","","b"] contributes "ab". An array whose elements are all empty
				// adds no value at all.
				if (mapParam.get(key) instanceof JSONArray) {
					JSONArray jsonArray = mapParam.getJSONArray(key);
					StringBuilder lineBuilder = new StringBuilder();
					for(int i=0;i<jsonArray.length();i++){
						if(!TextUtils.isEmpty(jsonArray.getString(i))){
							lineBuilder.append(jsonArray.getString(i));
						}
					}
					if(lineBuilder.length()>0){
						tmplist.add(lineBuilder + "");
					}
				} else {
					Object value = mapParam.get(key);
					if (value != null) {
						tmplist.add(value + "");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Sort values
		Object[] objects = tmplist.toArray();
		// Values are sorted in String order, not numeric order, so "1001" comes before "123". For
		// example, the values 123, 200 and USD are joined as "123|200|USD" before hashing.
		Arrays.sort(objects);

		String signString = TextUtils.join("|", objects);
		LogUtil.print("signString>>>>" + signString);

		return MD5Util.toMD5(signString.toString());
	}

	public static String getSign1(HashMap<String, String> mapParam) {

		String[] unSignParams = { "sign", "ext","device" };

		ArrayList<String> tmplist = new ArrayList<String>();

		// Sign not involved in the parameters
		boolean isOK = false;

		for (Iterator<String> it = mapParam.keySet().iterator(); it.hasNext();) {

			isOK = false;
			String key = it.next().toString();

			for (String unSign : unSignParams) {
				if (unSign.equalsIgnoreCase(key)) {
					isOK = true;
					break;
				}
			}

			if (isOK) {
				continue;
			}

			try {

				// Values are added as they are stored. The HashMap's key order has no effect,
				// because the list is sorted next.
				tmplist.add(mapParam.get(key));

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// Sort values
		Object[] objects = tmplist.toArray();
		Arrays.sort(objects);

		StringBuilder sbSignStringBuilder = new StringBuilder();
		for (int i = 0; i < objects.length; i++) {
			sbSignStringBuilder.append(objects[i]).append("|");
		}
		System.out.println("before signString>>>>" + sbSignStringBuilder);
		
		sbSignStringBuilder.replace(sbSignStringBuilder.length(), sbSignStringBuilder.length(), "");
		System.out.println("after signString>>>>" + sbSignStringBuilder);

		return MD5Util.toMD5(sbSignStringBuilder.toString());
	}

	/**
	 * With sign, ext and device skipped, the eight remaining values sort as 1, 100009, 1001, 123,
	 * 123456789, 180, 200, PSU before hashing.
	 */
	public static void main(String[] args) {

		try {

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("app_id", "100009");
			params.put("user_id", "123");
			params.put("product_id", "1001");
			params.put("price", "200");
			params.put("base_price", "180");
			params.put("currency", "PSU");
			params.put("time", "123456789");
			params.put("system", "1");
			params.put("sign", "111111");
			params.put("ext", "222222");
			params.put("device", "555");

			System.out.println(getSign1(params));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
