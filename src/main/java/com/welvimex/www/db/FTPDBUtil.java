/*
 * Reads and writes the purchase_order table defined by FTPDatabaseHelper through a lazily created
 * singleton holding one database handle. Each synchronized method first runs the CREATE TABLE IF
 * NOT EXISTS statement, so the table is present even if it was never created or was dropped, and
 * only then inserts, queries or deletes. Every query hands its cursor to dealMissOrderCursor,
 * which maps rows to FtOrder objects and closes the cursor.
 */
package com.welvimex.www.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvimex.www.models.FtOrder;

import java.util.ArrayList;

/**
 * 
 * @Description: 数据库操作工具类
 *
 */
public class FTPDBUtil {

	/**
	 * Opened once in the constructor via getReadableDatabase and shared by every method, inserts
	 * and deletes included.
	 */
	private FTPDatabaseHelper myOpenHlper;
	private SQLiteDatabase db;
	private static FTPDBUtil mFTDDBUtil;

	private FTPDBUtil(){
		myOpenHlper=FTPDatabaseHelper.getInstance();
		db = myOpenHlper.getReadableDatabase();
	}

	/**
	 * Created on the first call; the constructor opens the database through FTPDatabaseHelper, so
	 * that helper's context must already be set.
	 */
	public static FTPDBUtil getInstance(){
		if(null == mFTDDBUtil){
			mFTDDBUtil = new FTPDBUtil();
		}
		return mFTDDBUtil;
	}

	/**
	 * 
	 * <p>Description: 向数据库插入新的订单</p>	   
	 * @param order
	 */  
	public synchronized void insertOrder(FtOrder order){
		// Any exception during the insert is caught and printed, so the caller cannot tell whether
		// the row was stored.
		try {
			//创建表
			db.execSQL(FTPDatabaseHelper.CREATETABLE);
			// Every column except the autoincrement id is filled. Because p_order_id and
			// c_order_id are both UNIQUE, CONFLICT_REPLACE removes any existing row sharing either
			// id and inserts this one with a fresh id, so a re-saved order moves to the newest
			// position.
			ContentValues values = new ContentValues();
			values.put(FTPDatabaseHelper.ORDER_FIELD_P_ORDER_ID, order.getP_order_id());
			values.put(FTPDatabaseHelper.ORDER_FIELD_USER_ID, order.getUser_id());
			values.put(FTPDatabaseHelper.ORDER_FIELD_C_ORDER_ID, order.getC_order_id());
			values.put(FTPDatabaseHelper.ORDER_FIELD_C_ORIGINAL_JSON, order.getC_original_json());
			values.put(FTPDatabaseHelper.ORDER_FIELD_PRODUCT_ID, order.getProduct_id());
			values.put(FTPDatabaseHelper.ORDER_FIELD_C_TOKEN, order.getC_token());
			values.put(FTPDatabaseHelper.ORDER_FIELD_TYPE, order.getType());
			values.put(FTPDatabaseHelper.ORDER_FIELD_STATUS, order.getStatus());
			values.put(FTPDatabaseHelper.ORDER_FIELD_CHANNEL, order.getChannel());
			values.put(FTPDatabaseHelper.ORDER_FIELD_BASE_PRICE, order.getBase_price());
			values.put(FTPDatabaseHelper.ORDER_FIELD_PRICE, order.getPrice());
			values.put(FTPDatabaseHelper.ORDER_FIELD_CURRENCY_CODE, order.getCurrency_code());
			values.put(FTPDatabaseHelper.ORDER_FIELD_PAYLOAD, order.getPayload());
			//CONFLICT_REPLACE(数据库冲突的时候，替换数据库中相应数据)
			db.insertWithOnConflict(FTPDatabaseHelper.ORDER_TABALENAME, null, values,SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * <p>Description: 查询所有订单</p>	 * @return
	 */  
	public synchronized ArrayList<FtOrder> selectOrder(){
		db.execSQL(FTPDatabaseHelper.CREATETABLE);
		// No ORDER BY is given, so rows come back in no guaranteed order; an empty table gives an
		// empty list.
		String sql = "select * from "+ FTPDatabaseHelper.ORDER_TABALENAME ;
		Cursor cursor = db.rawQuery(sql, null);
		return dealMissOrderCursor(cursor);
	}
	
	/**
	 * 
	 * <p>Description:查询用户ID订单 </p>	   
	 * @param user_id   用户ID
	 * @return
	 */  
	public synchronized ArrayList<FtOrder> selectOrderByUserId(String user_id){
		db.execSQL(FTPDatabaseHelper.CREATETABLE);
		String sql = "select * from "+ FTPDatabaseHelper.ORDER_TABALENAME + " where " + FTPDatabaseHelper.ORDER_FIELD_USER_ID + " = ?";
		// Concatenating with an empty string turns a null user_id into the text "null", so a null
		// id is bound as that literal and matches only rows stored with it instead of failing at
		// bind time.
		Cursor cursor = db.rawQuery(sql, new String[]{user_id+""});
		return dealMissOrderCursor(cursor);
	}
	/**
	 * 
	 * <p>Description: 查询用户ID,商品ID订单</p>	   
	 * @param user_id  用户ID
	 * @param product_id 商品ID
	 * @return
	 */  
	public synchronized ArrayList<FtOrder> selectOrderByUserIdAndProductId(String user_id,String product_id){
		db.execSQL(FTPDatabaseHelper.CREATETABLE);
		String sql = "select * from "+ FTPDatabaseHelper.ORDER_TABALENAME + " where " + FTPDatabaseHelper.ORDER_FIELD_USER_ID + " = ?" + " and "+ FTPDatabaseHelper.ORDER_FIELD_PRODUCT_ID +" = ?";
		Cursor cursor = db.rawQuery(sql, new String[]{user_id+"",product_id});
		return dealMissOrderCursor(cursor);
	}

	/**
	 * 
	 * <p>Description: 根据pOrderId查询订单</p>	   
	 * @param pOrderId
	 * @return
	 */  
	public synchronized FtOrder selectOrderByPOrderId(String pOrderId){
		db.execSQL(FTPDatabaseHelper.CREATETABLE);
		String sql = "select * from "+ FTPDatabaseHelper.ORDER_TABALENAME + " where "+FTPDatabaseHelper.ORDER_FIELD_P_ORDER_ID+" = ?";
		// p_order_id is UNIQUE in the schema, so at most one row can match; null is returned when
		// none does.
		Cursor cursor = db.rawQuery(sql, new String[]{pOrderId+""});
		ArrayList<FtOrder> orders =dealMissOrderCursor(cursor);
		if(orders.size()>0){
			return orders.get(0);
		}
		return null;
	}
	
	/**
	 * 
	 * <p>Description: 根据长度去查询订单</p>	   
	 * @param pageSize 查询订单的长度
	 * @return
	 */  
	public synchronized ArrayList<FtOrder> selectOrderLimit(int pageSize){
		db.execSQL(FTPDatabaseHelper.CREATETABLE);
		String columns[] = null;
		String selections = null;
		String[] selectionArgs = null;
		String groupby = null;
		// Null columns, selection and grouping mean all columns of all rows; ordering by id
		// descending with limit "0,N" (offset 0, N rows) returns the newest rows, e.g. pageSize 10
		// gives the ten rows with the highest ids.
		String having = null,
				orderBy = "id DESC",
				limit = "0,"+ pageSize;
		Cursor cursor = db.query(FTPDatabaseHelper.ORDER_TABALENAME, columns, selections, selectionArgs, groupby, having, orderBy, limit);
		return dealMissOrderCursor(cursor);
	}

	/**
	 * 
	 * <p>Description: 删除订单</p>	   
	 * @param pOrderId
	 */  
	public synchronized void deletePOrderById(String pOrderId){
		db.execSQL(FTPDatabaseHelper.CREATETABLE);
		// Removes the row with this p_order_id, if there is one; a missing row is not an error.
		db.delete(FTPDatabaseHelper.ORDER_TABALENAME, FTPDatabaseHelper.ORDER_FIELD_P_ORDER_ID + " = ?", new String[] { pOrderId+""});
	}

	/**
	 * 
	 * <p>Description: 对查询的cursor的信息进行处理，返回订单列表</p>	   
	 * @param cursor 查询到的cursor
	 * @return
	 */  
	protected synchronized static ArrayList<FtOrder> dealMissOrderCursor(Cursor cursor) {
		// Columns are found by name, so their position in the table does not matter.
		ArrayList<FtOrder> missOrders = new ArrayList<FtOrder>();
		FtOrder ft_order;
		try {
			// The cursor starts before the first row, so an empty result yields an empty list; an
			// exception stops the loop, is printed, and the orders mapped so far are still
			// returned.
			while (cursor.moveToNext()) {
				String user_id = cursor.getString(cursor.getColumnIndex(FTPDatabaseHelper.ORDER_FIELD_USER_ID));
				String channel = cursor.getString(cursor.getColumnIndex(FTPDatabaseHelper.ORDER_FIELD_CHANNEL));
				String p_order_id = cursor.getString(cursor.getColumnIndex(FTPDatabaseHelper.ORDER_FIELD_P_ORDER_ID));
				String product_id = cursor.getString(cursor.getColumnIndex(FTPDatabaseHelper.ORDER_FIELD_PRODUCT_ID));
				String type = cursor.getString(cursor.getColumnIndex(FTPDatabaseHelper.ORDER_FIELD_TYPE));
				String status = cursor.getString(cursor.getColumnIndex(FTPDatabaseHelper.ORDER_FIELD_STATUS));
				String c_order_id = cursor.getString(cursor.getColumnIndex(FTPDatabaseHelper.ORDER_FIELD_C_ORDER_ID));
				String c_token = cursor.getString(cursor.getColumnIndex(FTPDatabaseHelper.ORDER_FIELD_C_TOKEN));
				String c_original_json = cursor.getString(cursor.getColumnIndex(FTPDatabaseHelper.ORDER_FIELD_C_ORIGINAL_JSON));
				int price = cursor.getInt(cursor.getColumnIndex(FTPDatabaseHelper.ORDER_FIELD_PRICE));
				int base_price = cursor.getInt(cursor.getColumnIndex(FTPDatabaseHelper.ORDER_FIELD_BASE_PRICE));
				String currency_code = cursor.getString(cursor.getColumnIndex(FTPDatabaseHelper.ORDER_FIELD_CURRENCY_CODE));
				String payload = cursor.getString(cursor.getColumnIndex(FTPDatabaseHelper.ORDER_FIELD_PAYLOAD));

				ft_order = new FtOrder();
				ft_order.setC_order_id(c_order_id);
				ft_order.setC_original_json(c_original_json);
				ft_order.setC_token(c_token);
				ft_order.setChannel(channel);
				ft_order.setProduct_id(product_id);
				ft_order.setP_order_id(p_order_id);
				ft_order.setStatus(status);
				ft_order.setType(type);
				ft_order.setUser_id(user_id);
				ft_order.setBase_price(base_price);
				ft_order.setPrice(price);
				ft_order.setCurrency_code(currency_code);
				ft_order.setPayload(payload);
				missOrders.add(ft_order);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// The cursor is closed in every case, so callers must not use it after this call.
			if(cursor != null){
				cursor.close();
			}
		}
		return missOrders;
	}

}
