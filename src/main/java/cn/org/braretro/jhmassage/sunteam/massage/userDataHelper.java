/*
 * Opens the SQLite file userinfo6.db at schema version 1; onCreate creates usertable with an
 * autoincrement _id and an sname text column, and onUpgrade does nothing.
 */
package cn.org.braretro.jhmassage.sunteam.massage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class userDataHelper extends SQLiteOpenHelper {

	public userDataHelper(Context context) {
		super(context, DB_NAME, null, version);
	}

	private static final String DB_NAME = "userinfo6.db";
	private static final int version = 1;

	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL("create table usertable(" +
					"_id integer primary key autoincrement," +
					"sname text);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
