/*
 * Records point redemptions and totals the points spent. Rows inserted here have a NULL status,
 * which getPointsRedeemed counts alongside status 1 until updateStatus sets some other value.
 */
package com.example.ganhenatela.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.ganhenatela.models.Redeem;

public class RedeemDAO {

    private SQLiteDatabase write;
    private SQLiteDatabase read;

    private com.example.ganhenatela.database.Connection connection;

    public RedeemDAO(Context context){
        connection = new com.example.ganhenatela.database.Connection(context);
        write = connection.getWritableDatabase();
        read = connection.getReadableDatabase();
    }

    public long insert(Redeem redeem){
        ContentValues content = new ContentValues();
        content.put("id", redeem.getId());
        content.put("user_id", redeem.getUser_id());
        content.put("redeem_type_id", redeem.getRedeem_type_id());
        content.put("value", redeem.getValue());
        content.put("cellphone", redeem.getCellphone());

        long id = write.insert("redeems", null, content);

        return id;
    }

    public int getPointsRedeemed() {
        // Example: values of 100 with NULL status, 50 with status 1 and 30 with status 2 sum to
        // 150; with no rows the result is 0.
        Cursor cursor = read.rawQuery("SELECT SUM(value) FROM redeems WHERE (status = 1 OR status IS NULL)",null);

        if(cursor.moveToFirst() && cursor.getString(0) != null) {
            int points = Integer.parseInt(cursor.getString(0));
            cursor.close();
            return points;
        }else{
            cursor.close();
            return 0;
        }
    }

    public void updateStatus(int id, int status) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("status", status);

        write.update("redeems",contentValues,"id = " + id ,null);
    }

    /**
     * Removes every redemption, so getPointsRedeemed returns 0 afterward.
     */
    public void deleteAll() {
        String sql = "DELETE FROM redeems";
        read.execSQL(sql);
    }
}
