/*
 * Stores per-user advertisement records in the SQLite table user_advertisements, through a
 * writable and a readable handle opened from one Connection. A record starts from insert with
 * status and status_server at 0. viewed sets status to 1 and stores its points. getToSend lists
 * viewed records not yet sent, and viewedServer deletes them once their ids are passed back.
 * getPoints totals the points of viewed records, while countByAdvertisementId and
 * getProvisionedsByAdvertismenet look records up by advertisement id.
 */
package com.example.ganhenatela.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class UserAdvertisementDAO {

    private Connection con;
    private SQLiteDatabase db;
    private SQLiteDatabase dbr;

    public UserAdvertisementDAO(Context context){
        con = new Connection(context);
        db = con.getWritableDatabase();
        dbr = con.getReadableDatabase();
    }

    public  long insert(int advertisement_id, long user_advertisements_id){
        ContentValues values = new ContentValues();
        values.put("id", user_advertisements_id); //id = id do anúncio no fornecido
        values.put("advertisement_id", advertisement_id);
        values.put("status", 0);
        values.put("status_server", 0);
        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails, and that value
        // is returned unchanged.
        long id = db.insert("user_advertisements", null, values);
        return id;
    }

    public int countByAdvertisementId(int advertisement_id){
        // count() always yields one row, so the return of 0 below is reached only if the cursor is
        // empty.
        String sql ="SELECT count(id) FROM user_advertisements WHERE advertisement_id = "+advertisement_id;
        Cursor cursor = dbr.rawQuery(sql, null);
        if(cursor.moveToFirst()){
            int count = Integer.parseInt(cursor.getString(0));
            cursor.close();
            return count;
        }
        cursor.close();
        return 0;

    }

    public void viewed(long user_advertisements_id, int points){
        ContentValues values = new ContentValues();
        values.put("status", 1);
        values.put("points", points);
        // Only the row whose id matches is updated; an unknown id changes nothing.
        db.update("user_advertisements", values, "id = "+user_advertisements_id, null);
    }

    public List<Integer> getToSend(){
        // Selects rows that were viewed (status 1) but not yet sent (status_server 0).
        String sql = "SELECT id FROM user_advertisements WHERE status = 1 AND status_server = 0";
        Cursor cursor = dbr.rawQuery(sql, null);
        List ids = new ArrayList();
        //pega os ids dos provisionados não enviados ao servidor e visualizados (Status == 1)
        if(cursor.moveToFirst()){
            do{
               ids.add(Integer.parseInt(cursor.getString(0)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return ids;
    }

    public void viewedServer(List<Integer> ids){
        // For ids [3, 7] the loop builds "(3, 7, " and the trailing "0)" closes it as "(3, 7, 0)";
        // an empty list still gives the valid "(0)".
        String ids_string = "(";
        for (Integer id:
                ids) {
            ids_string += id +", ";
        }
        ids_string += "0)";
        dbr.execSQL("DELETE FROM user_advertisements WHERE id IN "+ids_string);
    }

    public Integer[] getProvisionedsByAdvertismenet(int id){
        String sql = "SELECT id FROM user_advertisements WHERE advertisement_id = "+id;
        Cursor cursor = dbr.rawQuery(sql, null);

        // The array is sized from the cursor's row count, so each row fills exactly one slot.
        Integer ids[] = new Integer[cursor.getCount()];
        int count = 0;
        if(cursor.moveToFirst()){
            do{
                ids[count] = Integer.parseInt(cursor.getString(0));
                count++;
            } while (cursor.moveToNext());
        }
        cursor.close();
        return ids;
    }

    public int getPoints(){
        String sql = "SELECT SUM(points) FROM user_advertisements WHERE user_advertisements.status = 1";
        Cursor cursor = dbr.rawQuery(sql, null);

        int points = 0;
        if(cursor.moveToFirst()){
            // SUM over no matching rows returns NULL, so points stays 0 in that case.
            if(cursor.getString(0) != null){
                points = Integer.parseInt(cursor.getString(0));
            }
        }
        cursor.close();
        return points;
    }

    public void deleteAll(){
        // Deletes every row, whatever its status.
        dbr.execSQL("DELETE FROM user_advertisements");
    }
}
