/*
 * Wraps one SQLite file per path number, holding day records in table workinfo keyed by user id
 * and record id. The constructor opens or creates both the file and the table, so any method can
 * run right after it, and closeDb ends the use. Callers choose ids themselves: getMaxId gives the
 * highest used, find reads one record, add inserts and update rewrites by the id pair. values maps
 * a userinfo to columns for both writes.
 */
package cn.org.braretro.jhmassage.sunteam.massage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The day records, kept per user id and record id in the database numbered by path.
 */
public class GetDbInfo {
    private final SQLiteDatabase db;

    public GetDbInfo(Context context, int path) {
        // Path 0 opens massagework0.db, and each path value is a separate file with its own
        // records.
        db = context.openOrCreateDatabase("massagework" + path + ".db", Context.MODE_PRIVATE, null);
        // The composite primary key makes a second add with the same user id and record id fail.
        // SQLiteDatabase.insert reports that by returning -1, not by throwing.
        db.execSQL("create table if not exists workinfo(userid integer, id integer, year integer, "
                + "month integer, day integer, forwork real, overwork real, money integer, "
                + "primary key(userid, id));");
    }

    /**
     * The largest record id of the user, 0 when there is none.
     */
    public int getMaxId(int userId) {
        // max over no rows is NULL, and getInt reads it as 0, so a user with no records gives 0.
        Cursor cursor = db.rawQuery("select max(id) from workinfo where userid = ?",
                new String[]{String.valueOf(userId)});
        cursor.moveToFirst();
        int maxId = cursor.getInt(0);
        cursor.close();
        return maxId;
    }

    /**
     * The record, or an empty one (all zero) when there is none.
     */
    public userinfo find(int userId, int id) {
        userinfo info = new userinfo();
        Cursor cursor = db.rawQuery("select year, month, day, forwork, overwork, money from workinfo "
                + "where userid = ? and id = ?", new String[]{String.valueOf(userId), String.valueOf(id)});
        // With no match the fields keep their defaults, so year, month and day are 0 and never
        // equal a real date.
        if (cursor.moveToFirst()) {
            info.setid(id);
            info.setYear(cursor.getInt(0));
            info.setMonth(cursor.getInt(1));
            info.setDay(cursor.getInt(2));
            info.setforwork(cursor.getDouble(3));
            info.setoverwork(cursor.getDouble(4));
            info.setMoney(cursor.getInt(5));
        }
        cursor.close();
        return info;
    }

    public void add(userinfo info, int userId) {
        db.insert("workinfo", null, values(info, userId));
    }

    public void update(userinfo info, int userId) {
        // The row is chosen by userId and info's id, and a missing row makes update change
        // nothing.
        db.update("workinfo", values(info, userId), "userid = ? and id = ?",
                new String[]{String.valueOf(userId), String.valueOf(info.getid())});
    }

    public void closeDb() {
        db.close();
    }

    private static ContentValues values(userinfo info, int userId) {
        ContentValues values = new ContentValues();
        values.put("userid", userId);
        values.put("id", info.getid());
        values.put("year", info.getYear());
        values.put("month", info.getMonth());
        values.put("day", info.getDay());
        values.put("forwork", info.getforwork());
        values.put("overwork", info.getoverwork());
        values.put("money", info.getMoney());
        return values;
    }
}
