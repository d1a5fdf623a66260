/*
 * String form of GetProductsCallback, in which ids and products arrive as JSON text and onFailed
 * carries no detail.
 */
package com.welvimex.www.callbacks;

/**
 * 
 * @Description: 给Unity调用的商品信息查询回调（名称Unity侧在用，保持原样），结果为{"keys":[...],"values":[...]}形式的JSON字符串
 *
 */
public interface UntiyGetProductsCallback {
	public void onProductsInfo(String products);

	public void onFailed();
}
