/*
 * Stores advertisements in the local SQLite database and picks the next one a user may view. Ads
 * are inserted or updated from Advertisement models, and user_advertisements rows link them to
 * pending or completed views. getAdvertisements chooses an ad by combining a global 300-second gap
 * stored in the onboarding table with each ad's own interval. viewed then stamps both timestamps,
 * so the next choice waits again. Point totals come from completed user_advertisements rows. Each
 * instance opens its own Connection and keeps separate read and write handles.
 */
package com.example.ganhenatela.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.example.ganhenatela.models.Advertisement;
import com.example.ganhenatela.models.UserAdvertisementMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AdvertisementDAO {

    private SQLiteDatabase write;
    private SQLiteDatabase read;

    private com.example.ganhenatela.database.Connection connection;

    public AdvertisementDAO(Context context){
        connection = new com.example.ganhenatela.database.Connection(context);
        write = connection.getWritableDatabase();
        read = connection.getReadableDatabase();
    }

    /**
     * Only tests whether a row with this id exists; the selected columns are never read.
     */
    public Boolean contain(Integer id){
        String sql = "SELECT id, points, seconds, interval, quantity, quantity_users, provisioned, last_viewed, name, image_dir from advertisements where id = " + id;
        Cursor cursor = read.rawQuery(sql,null);

        if (cursor.moveToFirst()){
            cursor.close();
            return true;
        }

        cursor.close();
        return false;
    }

    public long insert(Advertisement advertisement) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", advertisement.getId());
        contentValues.put("name", advertisement.getName());
        // The stored image_dir is the model path behind a fixed host prefix; updateImageDir can
        // later replace it with a local file path.
        contentValues.put("image_dir", "https://api.example" + advertisement.getImage_dir());
        contentValues.put("interval", advertisement.getInterval());
        contentValues.put("points", advertisement.getPoints());
        contentValues.put("seconds", advertisement.getSeconds());
        contentValues.put("quantity",advertisement.getQuantity());
        contentValues.put("quantity_users",advertisement.getQuantity_users());
        contentValues.put("provisioned",advertisement.getProvisioned());
        contentValues.put("link",advertisement.getLink());
        contentValues.put("created_at",advertisement.getCreated_at());
        contentValues.put("updated_at",advertisement.getUpdated_at());
        contentValues.put("google_ad",advertisement.getGoogle_ad());

        // Returns the new row id, or -1 when SQLite rejects the row, for example on a duplicate
        // id. status is not written, so new ads get the column default of 1 and count as active.
        long id = write.insert("advertisements", null, contentValues);

        return id;
    }

    /**
     * Overwrites every column except id, last_viewed and google_ad, matched on the model's id;
     * nothing changes if that id is absent.
     */
    public void update(Advertisement advertisement) {
        ContentValues content = new ContentValues();
        content.put("name", advertisement.getName());
        content.put("image_dir", "https://api.example" + advertisement.getImage_dir());
        content.put("interval", advertisement.getInterval());
        content.put("points", advertisement.getPoints());
        content.put("seconds", advertisement.getSeconds());
        content.put("quantity",advertisement.getQuantity());
        content.put("quantity_users",advertisement.getQuantity_users());
        content.put("provisioned",advertisement.getProvisioned());
        content.put("link",advertisement.getLink());
        content.put("status",advertisement.getStatus());
        content.put("created_at",advertisement.getCreated_at());
        content.put("updated_at",advertisement.getUpdated_at());

        write.update("advertisements",content,"id = ?",new String[]{Integer.toString(advertisement.getId())});
    }

    public void updateStatus(int id,  int status) {
        ContentValues content = new ContentValues();
        content.put("status", status);

        write.update("advertisements",content,"id = ?",new String[]{Integer.toString(id)});
    }

    public UserAdvertisementMessage getAdvertisements() {
        UserAdvertisementMessage message = new UserAdvertisementMessage();

        // Both values are Unix seconds. last_viewed_ad is set by viewed(), so adding 300 gives the
        // earliest time the next ad may appear.
        String sql = "SELECT (last_viewed_ad + 300), strftime('%s','now') FROM onboarding";
        Cursor cursor = read.rawQuery(sql, null);
        cursor.moveToFirst();

        Integer last_viewed_ad = 0;

        // An empty or non-numeric value leaves last_viewed_ad at 0, which lets ads through at
        // once.
        if(!TextUtils.isEmpty(cursor.getString(0)) && TextUtils.isDigitsOnly(cursor.getString(0))){
            last_viewed_ad = Integer.parseInt(cursor.getString(0));
        }
        Integer now = Integer.parseInt(cursor.getString(1));
        cursor.close();

        // Example: an ad last viewed at 1000 gives 1300; at now 1300 no ad is chosen, and at 1301
        // the search runs.
        if(last_viewed_ad < now){
            // Selects pending rows (user status 0) of active ads (ad status 1), one per
            // advertisement through GROUP BY; column 6 is when that ad's own interval ends.
            sql = "SELECT user_advertisements.id, advertisements.id, advertisements.image_dir, advertisements.points, advertisements.seconds, advertisements.link, (advertisements.last_viewed + advertisements.interval), strftime('%s','now'), advertisements.google_ad FROM user_advertisements JOIN advertisements ON advertisements.id = user_advertisements.advertisement_id WHERE user_advertisements.status = 0 AND advertisements.status = 1 GROUP BY user_advertisements.advertisement_id";
            Cursor cursor1 =  read.rawQuery(sql,null);
            cursor1.moveToFirst();

            Integer availableAt = 0;
            Integer currentTime = 0;
            Boolean loaded = false;
            while (!cursor1.isAfterLast()) {
                availableAt = Integer.parseInt(cursor1.getString(6));
                currentTime = Integer.parseInt(cursor1.getString(7));

                // Only the first ad whose interval has passed is copied; later rows are still
                // iterated but ignored once loaded is set. Example: last_viewed 1000 with interval
                // 60 gives 1060, which is eligible only from now 1061 on.
                if(availableAt < currentTime && !loaded){
                    // A NULL google_ad, such as on rows that existed before that column was added,
                    // is treated as 0.
                    int google_ad = cursor1.getString(8) == null ? 0 : Integer.parseInt(cursor1.getString(8));

                    message.setId(Long.parseLong(cursor1.getString(0)));
                    message.setAdvertisementId(Integer.parseInt(cursor1.getString(1)));
                    message.setImage_dir(cursor1.getString(2));
                    message.setPoints(Integer.parseInt(cursor1.getString(3)));
                    message.setSeconds(Integer.parseInt(cursor1.getString(4)));
                    message.setLink(cursor1.getString(5));
                    message.setGoogle_ad(google_ad);
                    loaded = true;
                }
                cursor1.moveToNext();
            }
            cursor1.close();
        }

        // If the gap has not passed or no ad qualifies, the message comes back with its fields
        // unset.
        return message;
    }

    /**
     * Stamps both timers that getAdvertisements reads: the ad's own interval and the global gap on
     * onboarding row 1.
     */
    public void viewed(int advertisement_id){
        write.execSQL("UPDATE advertisements set last_viewed = strftime('%s','now') WHERE id = "+ advertisement_id);
        write.execSQL("UPDATE onboarding set last_viewed_ad = strftime('%s','now') WHERE id = 1");
    }

    public int getPoints() {
        // Sums the advertisement's current points once per completed row, so an ad completed twice
        // counts twice. A SUM over no rows is NULL and yields 0.
        Cursor cursor = read.rawQuery("SELECT SUM(advertisements.points) FROM user_advertisements JOIN advertisements ON advertisements.id = user_advertisements.advertisement_id WHERE user_advertisements.status = 1",null);

        if(cursor.moveToFirst() && cursor.getString(0) != null) {
            int points = Integer.parseInt(cursor.getString(0));
            cursor.close();
            return points;
        }else{
            cursor.close();
            return 0;
        }
    }

    public void updateImageDir(Integer id, File image){
        // Uses bound arguments and replaces the remote image path with the local file's absolute
        // path.
        write.execSQL("UPDATE advertisements set image_dir = ? WHERE id = ?", new Object[]{image.getAbsolutePath(), id});
    }

    public List<Integer> getAllIds() {
        Cursor cursor = read.rawQuery("SELECT id FROM advertisements",null);

        // Stays empty when the table has no rows.
        List<Integer> ids = new ArrayList<Integer>();

        if(cursor.moveToFirst()) {
            do{
                ids.add(Integer.parseInt(cursor.getString(0)));
            }while (cursor.moveToNext());
        }
        cursor.close();

        return ids;
    }

    /**
     * Clears advertisements only; user_advertisements rows stay, and without a matching ad they
     * drop out of the joins above.
     */
    public void deleteAll() {
        String sql = "DELETE FROM advertisements";
        read.execSQL(sql);
    }
}
