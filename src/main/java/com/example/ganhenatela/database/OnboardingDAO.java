/*
 * Reads and writes the viewed flag of the onboarding table. getOnboarding returns the first row's
 * value, or a default Onboarding when the table is empty. last_viewed_ad on the same table is
 * handled by AdvertisementDAO.
 */
package com.example.ganhenatela.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.ganhenatela.models.Onboarding;

public class OnboardingDAO {

    private SQLiteDatabase write;
    private SQLiteDatabase read;

    private com.example.ganhenatela.database.Connection connection;

    public OnboardingDAO(Context context){
        connection = new com.example.ganhenatela.database.Connection(context);
        write = connection.getWritableDatabase();
        read = connection.getReadableDatabase();
    }

    public long insert(Onboarding onboarding){
        ContentValues content = new ContentValues();
        // Only viewed is written; SQLite assigns id, and last_viewed_ad starts at its default of
        // 0.
        content.put("viewed",onboarding.getViewed());

        long id = write.insert("onboarding", null, content);
        return id;
    }

    public Onboarding getOnboarding(){
        String sql = "SELECT viewed FROM onboarding";

        Cursor cursor = read.rawQuery(sql,null);

        Onboarding onboarding = new Onboarding();
        if(cursor.moveToFirst()) {
            onboarding.setViewed(Integer.parseInt(cursor.getString(0)));
        }

        cursor.close();

        return onboarding;
    }
}
