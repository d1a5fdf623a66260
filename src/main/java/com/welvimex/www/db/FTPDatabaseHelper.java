/*
 * Defines the purchase_order schema and opens the SQLite database through a lazily created,
 * double-checked singleton. A new database gets the table and then runs the 2-to-3 step; an
 * existing database below version 3 runs each step from its version upward, and step 2 drops the
 * older ftp_miss_order table and creates purchase_order. The column name constants are shared with
 * FTPDBUtil.
 */
package com.welvimex.www.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welvimex.www.logical.WELVIMEXLogical;
import com.welvimex.www.utils.LogUtil;

/**
 * 
 * @Description: 创建订单数据库
 *
 */
public class FTPDatabaseHelper extends SQLiteOpenHelper {

	//使其是单例模式
	private static FTPDatabaseHelper mHelper;

	/**
	 * c :channel p:platform u:unique
	 */
	protected  static String ORDER_TABALENAME = "purchase_order";
	protected  static String ORDER_FIELD_CHANNEL = "channel";
	protected  static String ORDER_FIELD_TYPE = "type";
	protected  static String ORDER_FIELD_STATUS = "status";
	protected  static String ORDER_FIELD_P_ORDER_ID = "p_order_id";
	protected  static String ORDER_FIELD_C_ORDER_ID = "c_order_id";
	protected  static String ORDER_FIELD_PRODUCT_ID = "product_id";
	protected  static String ORDER_FIELD_USER_ID = "user_id";
	protected  static String ORDER_FIELD_C_TOKEN = "c_token";
	protected  static String ORDER_FIELD_C_ORIGINAL_JSON = "c_original_json";
	protected  static String ORDER_FIELD_BASE_PRICE = "base_price";
	protected  static String ORDER_FIELD_PRICE = "price";
	protected  static String ORDER_FIELD_CURRENCY_CODE = "currency_code";
	protected  static String ORDER_FIELD_PAYLOAD = "payload";

	//创建表
	protected static final  String CREATETABLE = "CREATE TABLE if not exists " + ORDER_TABALENAME
			+ "(id INTEGER PRIMARY KEY AUTOINCREMENT," 
			+ ORDER_FIELD_P_ORDER_ID + " TEXT UNIQUE, "
			+ ORDER_FIELD_CHANNEL + " TEXT , "
			+ ORDER_FIELD_TYPE + " TEXT , "
			+ ORDER_FIELD_STATUS + " TEXT , "
			+ ORDER_FIELD_C_ORDER_ID+ " TEXT UNIQUE, "
			+ ORDER_FIELD_PRODUCT_ID + " TEXT , "
			+ ORDER_FIELD_PAYLOAD + " TEXT , "
			+ ORDER_FIELD_CURRENCY_CODE + " TEXT , "
			+ ORDER_FIELD_BASE_PRICE + " INT , "
			+ ORDER_FIELD_PRICE + " INT , "
			+ ORDER_FIELD_USER_ID + " TEXT , "
			+ ORDER_FIELD_C_TOKEN + " TEXT , "
			+ ORDER_FIELD_C_ORIGINAL_JSON + " TEXT)";

	/**
	 * Raising VERSION needs a new case in onUpgrade, because the loop skips any version number it
	 * has no case for.
	 */
	private static final String DBNAME = "FTPSDKDB";
	//表版本
	private static final int VERSION = 3;

	public static FTPDatabaseHelper getInstance(){
		if(mHelper == null){
			// The second check inside the lock keeps two threads that both saw null from each
			// creating a helper.
			synchronized(FTPDatabaseHelper.class){
				if(mHelper == null){
					mHelper = new FTPDatabaseHelper();
				}
			}
		}
		return mHelper;
	}

	private FTPDatabaseHelper() {
		// WELVIMEXLogical.appContext must be set before the first getInstance call, which in turn
		// must come before any FTPDBUtil use.
		super(WELVIMEXLogical.appContext, DBNAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATETABLE);
		// onCreate runs only for a brand-new database; the extra 2-to-3 step then drops a leftover
		// ftp_miss_order table if one exists, and its CREATE does nothing because the table
		// already exists.
		onUpgrade(db, 2, 3);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogUtil.i("FTPDatabaseHelper", "oldVersion="+oldVersion+" | newVersion="+newVersion);
		// Steps run in ascending order from oldVersion to newVersion minus one; for example, old 1
		// and new 3 run case 1 and then case 2.
		for (int i = oldVersion; i < newVersion; i++) {
			switch(i) {
			case 1:
				upgrade1Version2(db);
				break;
			case 2:
				upgrade2Version3(db);
				break;
			}
		}
	}

	/**
	 * 删除旧表ftp_miss_order并创建订单表
	 * 
	 */
	private void upgrade2Version3(SQLiteDatabase db) {
		db.execSQL("DROP TABLE if exists ftp_miss_order ");
		db.execSQL(CREATETABLE);
	}
	
	private void upgrade1Version2(SQLiteDatabase db) {
	}

	/**
	 * 
	 * <p>Description: 判断表是否存在</p>	   
	 * @param db    android数据库类
	 * @param tableName 表名
	 * @return
	 */
	public static boolean tableIsExists(SQLiteDatabase db, String tableName) {
		Cursor cursor = null;  
		try{
			// Counts sqlite_master entries of type table with the bound name; the method returns
			// true only for a positive count, and false when there is no row, a zero count or an
			// exception.
			String sql = "select count(*) as c from sqlite_master where type ='table' and name = ?";
			cursor = db.rawQuery(sql, new String[]{tableName});  
			if(cursor.moveToNext()){  
				int count = cursor.getInt(0);  
				if(count > 0) {  
					return true;
				} else { 
					return false;
				}
			}
			return false;
		} catch (Exception e) { 
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return false; 
	}

}
