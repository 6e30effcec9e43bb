/*
 * Stores opinion polls locally and tracks through status whether each was answered.
 * getOpinionPolls returns the first poll with status 0, and answer sets a new status. getPoints
 * sums the points of polls whose status is not 0. Answering with a nonzero status therefore moves
 * a poll from pending to counted.
 */
package com.example.ganhenatela.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.ganhenatela.models.OpinionPoll;

public class OpinionPollDAO {
    private SQLiteDatabase write;
    private SQLiteDatabase read;

    private com.example.ganhenatela.database.Connection connection;

    public OpinionPollDAO(Context context){
        this.connection = new Connection(context);
        this.write = connection.getWritableDatabase();
        this.read = connection.getReadableDatabase();
    }

    /**
     * status is omitted, so it defaults to 0 (pending); google_ad is not written and stays NULL.
     */
    public long insert(OpinionPoll opinionPoll){
        ContentValues content = new ContentValues();
        content.put("id",opinionPoll.getId());
        content.put("title",opinionPoll.getTitle());
        content.put("points",opinionPoll.getPoints());

        long id = write.insert("opinion_polls", null, content);

        return id;
    }

    public OpinionPoll getOpinionPolls() {
        String sql = "SELECT id, title, points FROM opinion_polls WHERE status = 0";

        Cursor cursor = read.rawQuery(sql,null);

        OpinionPoll opinionPoll = new OpinionPoll();
        // An empty result leaves the returned OpinionPoll default-constructed.
        if(cursor.moveToFirst()) {
            opinionPoll.setId(Integer.parseInt(cursor.getString(0)));
            opinionPoll.setTitle(cursor.getString(1));
            opinionPoll.setPoints(Integer.parseInt(cursor.getString(2)));
        }

        cursor.close();

        return opinionPoll;
    }

    public OpinionPoll getById(int id) {
        String sql = "SELECT id, title, points FROM opinion_polls WHERE id = " + id;

        Cursor cursor = read.rawQuery(sql,null);

        OpinionPoll opinionPoll = new OpinionPoll();
        if(cursor.moveToFirst()) {
            opinionPoll.setId(Integer.parseInt(cursor.getString(0)));
            opinionPoll.setTitle(cursor.getString(1));
            opinionPoll.setPoints(Integer.parseInt(cursor.getString(2)));
        }

        cursor.close();

        return opinionPoll;
    }

    /**
     * Passing 0 keeps the poll pending; any other value counts it in getPoints.
     */
    public void answer(int id, int status){
        ContentValues contentValues = new ContentValues();
        contentValues.put("status", status);

        write.update("opinion_polls", contentValues, "id = " + id ,null);
    }

    public Boolean contain(Integer id){
        String sql = "SELECT id FROM opinion_polls where id = " + id;
        Cursor cursor = read.rawQuery(sql,null);

        if (cursor.moveToFirst()){
            cursor.close();
            return true;
        }

        cursor.close();
        return false;
    }

    public int getPoints() {
        // Example: polls of 10 and 20 points with status 1 and one of 5 points with status 0 give
        // 30; with no such rows the NULL sum is returned as 0.
        Cursor cursor = read.rawQuery("SELECT SUM(points) FROM opinion_polls WHERE status != 0",null);

        if(cursor.moveToFirst() && cursor.getString(0) != null) {
            int points = Integer.parseInt(cursor.getString(0));
            cursor.close();
            return points;
        }else{
            cursor.close();
            return 0;
        }
    }

    public void deleteAll() {
        String sql = "DELETE FROM opinion_polls";
        read.execSQL(sql);
    }
}
