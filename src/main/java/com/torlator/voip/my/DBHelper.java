/*
 * Stores the app's local data in one SQLite database: key/value settings, a call log, favourite
 * numbers and notification read flags, each in its own table. Each public method opens the
 * database through the helper, runs one insert, update, delete or query, and turns cursor rows
 * into entity objects where it returns a list. Some methods catch and log errors and return a
 * default such as false, 0 or an empty list, while others let exceptions reach the caller.
 * Settings are written as separate rows, so updateConfig only changes a key that insertConfig has
 * already added.
 */
package com.torlator.voip.my;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.torlator.voip.entity.Config;
import com.torlator.voip.entity.Contact;
import com.torlator.voip.entity.Notification;
import com.torlator.voip.entity.Recent;

import java.util.ArrayList;
import java.util.HashMap;

public class DBHelper extends SQLiteOpenHelper {

    private HashMap hp;
    private String TAG = "DBHelper";
    public static final String DATABASE_NAME = "mydb.db";

    /**
     * Schema version is fixed at 1, so onUpgrade runs only when a higher number is passed here.
     */
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All four CREATE statements share one try, so if one throws, the tables after it are not
        // created and the error is only logged.
        try
        {
            Log.i("DBHelper", "onCreate");
            db.execSQL(
                    "create table config (id integer primary key, key text, value text)"
            );
            db.execSQL(
                    "create table recents (id integer primary key, name text, mobile text, create_date text, type text, period text)"
            );
            db.execSQL(
                    "create table favorites (id integer primary key, contact_name text, phone text)"
            );

            db.execSQL(
                    "create table notis (id integer primary key, read text)"
            );
        }catch (Exception ex)
        {
            Log.e(TAG, ex.toString());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("DBHelper", "DROP TABLE IF EXISTS config");
        // Only the config table is dropped, so settings come back empty while the call log,
        // favourites and notifications keep their rows; re-running onCreate then hits the tables
        // that still exist, and its catch logs that.
        db.execSQL("DROP TABLE IF EXISTS config");
        onCreate(db);
    }

    /**
     * Returns true when the config table has at least one row, whatever the keys are, and false
     * both for an empty table and when the count query throws.
     */
    public boolean hasDefaultConfig(){

        boolean result = false;
        try
        {
            SQLiteDatabase db = this.getReadableDatabase();
            int numRows = (int)DatabaseUtils.queryNumEntries(db, "config");

            if(numRows > 0)
                result = true;

        }catch (Exception ex)
        {
            Log.e(TAG, ex.toString());
        }

        return result;
    }

    /**
     * Adds a new row on every call without checking for an existing key, so calling it twice with
     * the same key leaves two rows; the return value is true even if the insert fails.
     */
    public boolean insertConfig (String k, String v)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put("key", k);
        contentValues.put("value", v);

        db.insert("config", null, contentValues);

        return true;
    }

    /**
     * Walks every config row and copies each recognised key's value into the matching Config
     * field, so fields for keys that have no row keep their default.
     */
    public Config getAllConfig()
    {
        Config config = new Config();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from config", null );

        res.moveToFirst();

        while(res.isAfterLast() == false){
            String k = res.getString(res.getColumnIndex("key"));
            String v = res.getString(res.getColumnIndex("value"));

            // Keys are matched ignoring case, so a stored key "online" still fills ONLINE; rows
            // whose key matches none of these ten are skipped, and when a key has several rows the
            // one read last wins.
            if(k.equalsIgnoreCase("ONLINE"))
                config.setONLINE(v);
            else if(k.equalsIgnoreCase("USERNAME"))
                config.setUSERNAME(v);
            else if(k.equalsIgnoreCase("VERSION"))
                config.setVERSION(v);
            else if(k.equalsIgnoreCase("LAST_UPDATE"))
                config.setLAST_UPDATE(v);
            else if(k.equalsIgnoreCase("PASSWORD"))
                config.setPASSWORD(v);
            else if(k.equalsIgnoreCase("CALL_FORWARD"))
                config.setCALL_FORWARD(v);
            else if(k.equalsIgnoreCase("CALL_FORWARD_TO"))
                config.setCALL_FORWARD_TO(v);
            else if(k.equalsIgnoreCase("CALL_FORWARD_TYPE"))
                config.setCALL_FORWARD_TYPE(v);
            else if(k.equalsIgnoreCase("LANG"))
                config.setLANG(v);
            else if(k.equalsIgnoreCase("AUTO_STARTUP"))
                config.setAUTO_STARTUP(v);

            res.moveToNext();
        }
        res.close();

        return config;
    }

    /**
     * Changes the value of every row whose key equals k; SQLite compares text case-sensitively
     * here, and when no row has the key nothing is written, yet true is still returned.
     */
    public boolean updateConfig (String k, String v)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("value", v);
        db.update("config", contentValues, "key = ? ", new String[] { k } );
        return true;
    }

    /**
     * Returns the new row id, or 0 if anything throws; Android's insert reports a rejected row as
     * -1 rather than throwing, and that -1 is returned as is.
     */
    public int insertRecent (String name, String mobile, String create_date, String type, String period)
    {
        Log.i(TAG, "Call insertRecent["+name+"]["+mobile+"]["+create_date+"]["+type+"]["+period+"]");

        int result = 0;

        try
        {
            String periodValue = "";
            // An empty period is stored as "00:00:00", so insertRecent("a", "a", d, "OUT", "")
            // saves period "00:00:00"; a null period throws here and the method returns 0.
            if(period.equalsIgnoreCase(""))
                periodValue = "00:00:00";
            else
                periodValue = period;

            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();

            contentValues.put("name", name);
            contentValues.put("mobile", mobile);
            contentValues.put("create_date", create_date);
            contentValues.put("type", type);
            contentValues.put("period", periodValue);

            long id = db.insert("recents", null, contentValues);

            Log.i(TAG, "Recent ID[" + id + "]");

            result = (int)id;
        }catch (Exception ex)
        {
            Log.e(TAG, ex.toString());
        }

        return result;
    }

    /**
     * The returned cursor stays open and is positioned before the first row; the caller must move
     * and close it.
     */
    public Cursor getRecent(int id)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from recents where id="+id+"", null );
        return res;
    }

    public ArrayList<Recent> getRecentByMobile(String mobile)
    {
        ArrayList<Recent> recents = new ArrayList<Recent>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Newest entries come first because ids grow with each insert.
        Cursor res =  db.rawQuery( "SELECT * FROM recents WHERE mobile=? ORDER BY id DESC", new String[]{ String.valueOf(mobile) } );
        res.moveToFirst();

        while(res.isAfterLast() == false){

            Recent recent = new Recent(res.getInt(res.getColumnIndex("id")),
                    res.getString(res.getColumnIndex("name")),
                    res.getString(res.getColumnIndex("mobile")),
                    res.getString(res.getColumnIndex("create_date")),
                    res.getString(res.getColumnIndex("type")),
                    res.getString(res.getColumnIndex("period")));

            recents.add(recent);
            res.moveToNext();
        }
        res.close();

        return recents;
    }

    public int numberOfRows(){

        SQLiteDatabase db = this.getReadableDatabase();
        int numRows = (int)DatabaseUtils.queryNumEntries(db, "recents");

        return numRows;
    }

    /**
     * Overwrites all five columns, so a null argument stores null in that column; errors are
     * logged, and true is returned either way.
     */
    public boolean updateRecent (Integer id, String name, String mobile, String create_date, String type, String period)
    {
        Log.i(TAG, "Call updateRecent["+id+"]["+name+"]["+mobile+"]["+create_date+"]["+type+"]["+period+"]");

        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("name", name);
            contentValues.put("mobile", mobile);
            contentValues.put("create_date", create_date);
            contentValues.put("type", type);
            contentValues.put("period", period);
            db.update("recents", contentValues, "id = ? ", new String[]{Integer.toString(id)});
        }catch (Exception ex)
        {
            Log.e(TAG, ex.toString());
        }

        return true;
    }

    public boolean updateRecentPeriod (Integer id, String period)
    {
        Log.i(TAG, "Call updateRecentPeriod["+id+"]["+period+"]");

        try
        {
            Log.i(TAG, "updateRecentPeriod ID["+id+"]Period["+period+"]");
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();

            String periodValue = "";
            // The placeholder text "calling..." (any case) is stored as "00:00:00", so a call that
            // never reports a duration still gets a zero time.
            if(period.equalsIgnoreCase("calling..."))
                periodValue = "00:00:00";
            else
                periodValue = period;

            contentValues.put("period", periodValue);
            db.update("recents", contentValues, "id = ? ", new String[]{Integer.toString(id)});
        }catch (Exception ex)
        {
            Log.e(TAG, ex.toString());
        }

        return true;
    }

    public Integer deleteRecent (Integer id)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("recents", "id = ? ", new String[]{Integer.toString(id)});
    }

    public Integer deleteAllRecent ()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns the number of rows deleted.
        return db.delete("recents", "", new String[]{});
    }

    /**
     * Collapses the log to one entry per name and type pair; for example, three outgoing calls to
     * the same name give one entry whose qty is 3.
     */
    public ArrayList<Recent> getAllRecent()
    {
        ArrayList<Recent> recents = new ArrayList<Recent>();

        try
        {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor res =  db.rawQuery( "SELECT id, name, count(*) as qty, mobile, create_date, type, period FROM recents GROUP BY "
                    + " name, type ORDER BY id DESC", null );
            res.moveToFirst();

            while(res.isAfterLast() == false){

                // The group's qty count goes into the constructor slot that getRecentByMobile
                // fills with the row id, so these Recent objects carry a count there.
                Recent recent = new Recent(res.getInt(res.getColumnIndex("qty")),
                        res.getString(res.getColumnIndex("name")),
                        res.getString(res.getColumnIndex("mobile")),
                        res.getString(res.getColumnIndex("create_date")),
                        res.getString(res.getColumnIndex("type")),
                        res.getString(res.getColumnIndex("period")));

                recents.add(recent);
                res.moveToNext();
            }
            res.close();

        }catch (Exception ex)
        {
            Log.e(TAG, ex.toString());
        }

        return recents;
    }

    /**
     * No duplicate check, so adding the same contact twice creates two favourite rows with
     * different ids; the method always returns true.
     */
    public boolean insertFavorite (String name, String mobile)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put("contact_name", name);
        contentValues.put("phone", mobile);

        db.insert("favorites", null, contentValues);

        return true;
    }

    /**
     * Each row becomes a Contact whose phone list holds exactly one number, ordered by ascending
     * id, which is insertion order.
     */
    public ArrayList<Contact> getAllFavorite()
    {
        ArrayList<Contact> contacts = new ArrayList<Contact>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "SELECT id, contact_name, phone FROM favorites ORDER BY id", null );
        res.moveToFirst();

        while(res.isAfterLast() == false){

            Contact contact = new Contact();
            contact.setId(res.getInt(res.getColumnIndex("id")));
            contact.setContactName(res.getString(res.getColumnIndex("contact_name")));

            ArrayList<String> phones = new ArrayList<String>();
            phones.add(res.getString(res.getColumnIndex("phone")));

            contact.setPhone(phones);

            contacts.add(contact);
            res.moveToNext();
        }
        res.close();

        return contacts;
    }

    public Integer deleteFavorite (Integer id)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("favorites", "id = ? ", new String[]{Integer.toString(id)});
    }

    /**
     * The notification id becomes the primary key, so inserting the same id again is refused by
     * the insert call; the row starts unread ("N"), errors are silently dropped, and true is
     * always returned.
     */
    public boolean insertNoti (String id)
    {
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("id", id);
            contentValues.put("read", "N");

            db.insert("notis", null, contentValues);
        }catch (Exception ex)
        {

        }
        return true;
    }

    public ArrayList<Notification> getAllNoti()
    {
        ArrayList<Notification> notis = new ArrayList<Notification>();
        SQLiteDatabase db = this.getReadableDatabase();
        try
        {
            Cursor res =  db.rawQuery( "SELECT id, read FROM notis ORDER BY id DESC", null );
            res.moveToFirst();

            while(res.isAfterLast() == false){

                Notification noti = new Notification();
                noti.setId(res.getString(res.getColumnIndex("id")));
                noti.setRead(res.getString(res.getColumnIndex("read")));

                notis.add(noti);
                res.moveToNext();
            }
            res.close();
        }catch (Exception ex)
        {
            Log.e(TAG, ex.toString());
            // A failed read is taken to mean the notis table is missing, so it is created here and
            // an empty list is returned; if the table does exist, this CREATE throws out of the
            // method.
            db.execSQL(
                    "create table notis (id integer primary key, read text)"
            );
        }
        return notis;
    }

    /**
     * Marks one notification as read by setting "Y"; returns true whether or not a row matched.
     */
    public boolean updateNoti (Integer id)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("read", "Y");
        db.update("notis", contentValues, "id = ? ", new String[]{Integer.toString(id)});
        return true;
    }
}
