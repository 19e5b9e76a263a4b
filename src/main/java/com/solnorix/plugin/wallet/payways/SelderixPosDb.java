/*
 * Keeps a local SQLite record of POS orders, one row per order number with the org number, the
 * amount and the save time. getInstance hands out one process-wide instance, and the file sits at
 * a fixed path under external storage. Every public method opens the database, does its work and
 * closes it before returning, so no connection is held between calls. save calls findByOrderNo
 * first, so saving the same order number again leaves the first row and its time unchanged.
 */
package com.solnorix.plugin.wallet.payways;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.zalvonix.wallet.http.util.JsonUtils;
import com.solnorix.plugin.wallet.entity.PosData;
import com.solnorix.plugin.wallet.util.WalletLog;

import java.util.ArrayList;
import java.util.List;

public class SelderixPosDb extends SQLiteOpenHelper
{
	private static SelderixPosDb instance;

	private static final String dbPath = Environment.getExternalStorageDirectory()
			.getPath() + "/Android/data/com.zalvonix.wallet/wallet_selderix_pos.db";
	private static final String tableName = "selderix_pos";

	/**
	 * The lock is taken only while instance is null. The context from the first call is the one
	 * kept, and contexts passed later are ignored.
	 */
	public static SelderixPosDb getInstance(Context context)
	{
		if (instance == null)
		{
			synchronized (SelderixPosDb.class)
			{
				if (instance == null)
				{
					instance = new SelderixPosDb(context);
				}
			}
		}
		return instance;
	}

	public SelderixPosDb(Context context)
	{
		// A full path given as the name makes SQLiteOpenHelper open that exact file. With version
		// 1, onUpgrade runs only once this number is raised.
		super(context, dbPath, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		if (db != null)
		{
			final String orderNo = "order_no";
			final String orgNo = "fi_no";
			final String amount = "amount";
			final String time = "time";
			// order_no is the primary key, so there is at most one row per order. These column
			// names must match the ones used in save and in the queries.
			String createTableSql = "CREATE TABLE " + tableName + " ("
					+ orderNo + " TEXT PRIMARY KEY, "
					+ orgNo + " TEXT, "
					+ amount + " DOUBLE, "
					+ time + " LONG)";
			db.execSQL(createTableSql);
			WalletLog.logInfo("create table: \n" + createTableSql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// An upgrade drops the table and recreates it empty, so all stored orders are lost.
		if (db != null)
		{
			// 删除旧表
			db.execSQL("DROP TABLE IF EXISTS " + tableName);

			// 新建表
			onCreate(db);
		}
	}

	/**
	 * 保存订单，已存在时不再保存
	 */
	public void save(String orderNo, String orgNo, double amount)
	{
		// Without this check, the replace below would overwrite the existing row and reset its
		// time.
		if (findByOrderNo(orderNo) != null)
		{
			WalletLog.logChunked("SelderixPosDb", String.format("had saved:\norderNo:%s\nfiNo:%s\namount:%f",
					orderNo, orgNo, amount));
			return;
		}

		final String ORDER_NO = "order_no";
		final String ORG_NO = "fi_no";
		final String AMOUNT = "amount";
		final String TIME = "time";
		ContentValues contentValues = new ContentValues();
		contentValues.put(TIME, System.currentTimeMillis());
		contentValues.put(ORG_NO, orgNo);
		contentValues.put(ORDER_NO, orderNo);
		contentValues.put(AMOUNT, amount);

		SQLiteDatabase db = getWritableDatabase();
		// replace inserts the row, or swaps out any row that already has the same order_no key.
		db.replace(tableName, null, contentValues);
		db.close();

		WalletLog.logChunked("SelderixPosDb", String.format("save:\norderNo:%s\nfiNo:%s\namount:%f",
				orderNo, orgNo, amount));
	}

	/**
	 * 删除订单
	 */
	public void delete(String orderNo)
	{
		final String ORDER_NO = "order_no";
		SQLiteDatabase db = getWritableDatabase();
		// Deleting an order number that is not stored removes nothing and raises no error.
		db.delete(tableName, ORDER_NO + "=?", new String[]{orderNo});
		db.close();
		WalletLog.logChunked("SelderixPosDb", String.format("delete:%s", orderNo));
	}

	/**
	 * 查询订单
	 */
	public PosData findByOrderNo(String orderNo)
	{
		PosData selderixPos = null;
		SQLiteDatabase db = getReadableDatabase();
		// String.valueOf turns a null order number into the text "null", so the query still runs
		// and matches only a row with that literal key.
		Cursor cursor = db.rawQuery("SELECT * FROM " + tableName + " WHERE order_no = ?",
				new String[]{String.valueOf(orderNo)});
		if (cursor != null)
		{
			// Because order_no is unique, a count of 1 means the order was found; zero rows leaves
			// the result null.
			if (cursor.getCount() == 1)
			{
				cursor.moveToFirst();
				selderixPos = new PosData(cursor.getString(cursor.getColumnIndex("order_no")),
						cursor.getString(cursor.getColumnIndex("fi_no")),
						cursor.getDouble(cursor.getColumnIndex("amount")),
						cursor.getLong(cursor.getColumnIndex("time")));
			}
			cursor.close();
		}
		db.close();
		if (selderixPos != null)
		{
			WalletLog.logChunked("SelderixPosDb", String.format("query:%s", JsonUtils.toJson(selderixPos)));
		}
		else
		{
			WalletLog.logChunked("SelderixPosDb", String.format("query:%s is null", orderNo));
		}
		return selderixPos;
	}

	public List<PosData> findAll()
	{
		List<PosData> selderixPos = new ArrayList<>();
		SQLiteDatabase db = getReadableDatabase();
		// Rows come newest first, ordered by the millisecond time written in save. An empty table
		// gives an empty list, never null.
		Cursor cursor = db.rawQuery("SELECT * FROM " + tableName + " ORDER BY time DESC", null);
		if (cursor != null)
		{
			if (cursor.getCount() > 0)
			{
				while (cursor.moveToNext())
				{
					selderixPos.add(new PosData(cursor.getString(cursor.getColumnIndex("order_no")),
							cursor.getString(cursor.getColumnIndex("fi_no")),
							cursor.getDouble(cursor.getColumnIndex("amount")),
							cursor.getLong(cursor.getColumnIndex("time"))));
				}
			}
			cursor.close();
		}
		db.close();
		WalletLog.logChunked("SelderixPosDb", String.format("getData:%s", JsonUtils.toJson(selderixPos)));
		return selderixPos;
	}

	public long count()
	{
		long count = 0;
		SQLiteDatabase db = getReadableDatabase();
		// COUNT(*) always yields exactly one row, so reading column 0 after moveToFirst gives the
		// total, which is 0 for an empty table.
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + tableName, null);
		if (cursor != null)
		{
			cursor.moveToFirst();
			count = cursor.getLong(0);
			cursor.close();
		}
		db.close();
		WalletLog.logChunked("SelderixPosDb", "getData:" + count);
		return count;
	}

}
