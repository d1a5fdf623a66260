/*
 * Receives the outcome of a product lookup: the products map on success, or onFailed with no
 * detail.
 */
package com.welvimex.www.callbacks;

import com.welvimex.www.models.PayProduct;

import java.util.Map;

/**
 * 
 * @Description: 商品信息查询回调，返回以商品ID为键的商品信息
 *
 */
public interface GetProductsCallback {
	public void onProductsInfo(Map<String, PayProduct> products);

	public void onFailed();
}
