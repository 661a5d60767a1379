/*
 * Keeps the user names in usertable of userDataHelper's database through static methods.
 * setActivity must run first, because both database methods open the database with the stored
 * activity as context. getUserListItem seeds an empty table with three default names before
 * reading, and setCustomUser renames by matching the old name. Each of the two opens and closes
 * its own connection.
 */
package cn.org.braretro.jhmassage.sunteam.massage;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import java.util.ArrayList;

/**
 * The user names, kept in userDataHelper's usertable.
 */
public class CustomDefineUser {
    /**
     * The name being renamed.
     */
    public static String curUserName;
    private static Activity mActivity;
    private static Handler mHandler;
    private static final String[] DEFAULT_USERS = {"用户1", "用户2", "用户3"};

    public static void setActivity(Activity activity, Handler handler) {
        mActivity = activity;
        mHandler = handler;
    }

    /**
     * The names in table order; an empty table is first filled with the default names.
     */
    public static ArrayList<String> getUserListItem() {
        SQLiteDatabase db = new userDataHelper(mActivity).getWritableDatabase();
        // Seeding happens only on an empty table, so the defaults appear on first use and are not
        // added again once any row exists.
        if (DatabaseUtils.queryNumEntries(db, "usertable") == 0) {
            for (String name : DEFAULT_USERS) {
                ContentValues values = new ContentValues();
                values.put("sname", name);
                db.insert("usertable", null, values);
            }
        }
        ArrayList<String> names = new ArrayList<String>();
        // Rows come back in _id order.
        Cursor cursor = db.query("usertable", new String[]{"sname"}, null, null, null, null, "_id");
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        cursor.close();
        db.close();
        return names;
    }

    public static void setCustomUser(String oldName, String newName) {
        SQLiteDatabase db = new userDataHelper(mActivity).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("sname", newName);
        // Every row holding the old name is renamed, and a name that isn't present changes
        // nothing.
        db.update("usertable", values, "sname = ?", new String[]{oldName});
        db.close();
    }
}
