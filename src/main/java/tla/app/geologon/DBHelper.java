/*
 * Keeps small chat-related tables in "geocare.db", a database separate from the "Geologon" one the
 * activities open directly: group ids with a status, a per-employee message count and a user
 * table. Each method opens a readable or writable database itself. The count methods work as a
 * cycle: insertmcount adds one, getmcount reads, resetmcount sets zero.
 */
package tla.app.geologon;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "geocare.db";


    public DBHelper(Context context) {
        // Schema version 1; raising it makes existing installs run onUpgrade.
        super(context, DATABASE_NAME, null, 1);
    }

    /**
     * "if not exists" lets onUpgrade call this again without failing on the tables it kept.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL("create table if not exists groups (gid varchar,status varchar)");
        db.execSQL("create table if not exists msg_count (empid varchar ,mcount int ) ");
        db.execSQL("create table if not exists user (empid varchar)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Only user is dropped and recreated; groups and msg_count keep their rows across an
        // upgrade.
        db.execSQL("DROP TABLE IF EXISTS user");
        onCreate(db);

    }

    public int numberOfRows() {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "user");
    }

    public boolean insertgroups(String id, String status) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("gid", id);
        contentValues.put("status", status);
        // Returns true whatever insert reports; the table has no key, so the same gid can be added
        // more than once.
        db.insert("groups", null, contentValues);
        return true;
    }

    public boolean deletetable(String table) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The caller names the table, such as groups or msg_count.
        db.delete(table, "", null);
        return true;
    }

    /**
     * A row with mcount 4 becomes 5; with no row for mempid, a row with 1 is inserted. If several
     * rows share the empid, each pass updates all of them, so they end at the last row's count
     * plus one. Errors are only printed, and the result is true either way.
     */
    public boolean insertmcount(String mempid) {
        try {
            int count;
        /*-------------Incrementing chat message count, or starting it at one--------------*/
            SQLiteDatabase db = this.getWritableDatabase();

            Cursor c = db.rawQuery("select mcount from msg_count where empid=?", new String[]{String.valueOf(mempid)});

            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        count = c.getInt(c.getColumnIndex("mcount")) + 1;
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("mcount", count);
                        db.update("msg_count", contentValues, "empid = ? ", new String[]{mempid});
                    } while (c.moveToNext());
                } else {
                    count = 1;
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("empid", mempid);
                    contentValues.put("mcount", count);
                    db.insert("msg_count", null, contentValues);
                }
                c.close();
            } else {
                count = 1;
                ContentValues contentValues = new ContentValues();
                contentValues.put("empid", mempid);
                contentValues.put("mcount", count);
                db.insert("msg_count", null, contentValues);
            }

            System.out.println("Count inserted or updated successfully: " + count);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Returns the last matching row's count, or 0 when there is no row or the query fails.
     */
    public int getmcount(String mempid) {
        int count = 0;
        try {

        /*-------------Reading chat message count--------------*/
            SQLiteDatabase db = this.getWritableDatabase();

            Cursor c = db.rawQuery("select mcount from msg_count where empid=?", new String[]{String.valueOf(mempid)});

            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        count = c.getInt(c.getColumnIndex("mcount"));
                    } while (c.moveToNext());
                }
                c.close();
            } else count = 0;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    public boolean resetmcount(String mempid) {
        try {

        /*-------------Resetting chat message count to zero--------------*/
            SQLiteDatabase db = this.getWritableDatabase();
            // The int column has INTEGER affinity, so the text '0' is stored as the number 0.
            // Without a row nothing changes, and the next insertmcount starts at 1 either way.
            db.execSQL("update msg_count set mcount='0' where empid=?", new Object[]{String.valueOf(mempid)});

            System.out.println("Count inserted or updated successfully");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public ArrayList<String> getgroups() {

        SQLiteDatabase db = this.getReadableDatabase();
        // Exact match on 'Yes': rows with 'yes' or 'YES' are left out under SQLite's default
        // comparison.
        Cursor res = db.rawQuery("select * from groups where status='Yes'", null);
        res.moveToFirst();

        ArrayList<String> grplist = new ArrayList<>();
        // On an empty result isAfterLast is true at once, so an empty list is returned.
        while (res.isAfterLast() == false) {


            String gid = res.getString(res.getColumnIndex("gid"));
            grplist.add(gid);
            res.moveToNext();

        }
        res.close();
        return grplist;

    }

}
