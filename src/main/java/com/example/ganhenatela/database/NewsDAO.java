/*
 * Keeps news items with an attached question in SQLite and tracks which ones the user answered.
 * insert stores an item, and getNews returns the first item whose response is still NULL. answer
 * records a response, and getPoints sums the points of answered items. Answering therefore moves
 * an item out of getNews and into the point total.
 */
package com.example.ganhenatela.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.ganhenatela.models.News;

public class NewsDAO {

    private SQLiteDatabase write;
    private SQLiteDatabase read;

    private com.example.ganhenatela.database.Connection connection;

    public NewsDAO(Context context){
        connection = new com.example.ganhenatela.database.Connection(context);
        write = connection.getWritableDatabase();
        read = connection.getReadableDatabase();
    }

    public long insert(News news){
        ContentValues content = new ContentValues();
        content.put("id",news.getId());
        content.put("title",news.getTitle());
        // The stored image_dir gets the same fixed host prefix as advertisements, and the getters
        // return it as stored.
        content.put("image_dir", "https://api.example" + news.getImage_dir());
        content.put("content",news.getContent());
        content.put("points",news.getPoints());
        content.put("question",news.getQuestion());

        long id = write.insert("news", null, content);

        return id;
    }

    public News getNews(){
        String sql = "SELECT id, title, image_dir, content, points, question FROM news WHERE response IS NULL";

        Cursor cursor = read.rawQuery(sql,null);

        News news = new News();
        // With no matching row the returned News is default-constructed, not null.
        if(cursor.moveToFirst()) {
            news.setId(Integer.parseInt(cursor.getString(0)));
            news.setTitle(cursor.getString(1));
            news.setImage_dir(cursor.getString(2));
            news.setContent(cursor.getString(3));
            news.setPoints(Integer.parseInt(cursor.getString(4)));
            news.setQuestion(cursor.getString(5));
        }

        cursor.close();

        return news;
    }

    public News getById(int id) {
        String sql = "SELECT id, title, image_dir, content, points, question FROM news WHERE id = " + id;

        Cursor cursor = read.rawQuery(sql,null);

        News news = new News();
        if(cursor.moveToFirst()) {
            news.setId(Integer.parseInt(cursor.getString(0)));
            news.setTitle(cursor.getString(1));
            news.setImage_dir(cursor.getString(2));
            news.setContent(cursor.getString(3));
            news.setPoints(Integer.parseInt(cursor.getString(4)));
            news.setQuestion(cursor.getString(5));
        }

        cursor.close();

        return news;
    }

    public void answer(int id, int response){
        ContentValues contentValues = new ContentValues();
        contentValues.put("response", response);

        // Any response value, 0 included, counts as answered, because only NULL is treated as
        // pending.
        write.update("news", contentValues, "id = " + id ,null);
    }

    public Boolean contain(Integer id){
        String sql = "SELECT id from news where id = " + id;
        Cursor cursor = read.rawQuery(sql,null);

        if (cursor.moveToFirst()){
            cursor.close();
            return true;
        }

        cursor.close();
        return false;
    }

    public int getPoints() {
        // A SUM over no answered rows is NULL, which maps to 0.
        Cursor cursor = read.rawQuery("SELECT SUM(points) FROM news WHERE response IS NOT NULL",null);

        if(cursor.moveToFirst() && cursor.getString(0) != null) {
            int points = Integer.parseInt(cursor.getString(0));
            cursor.close();
            return points;
        }else{
            cursor.close();
            return 0;
        }
    }

    /**
     * Leaves other tables untouched; answered state is lost along with the rows.
     */
    public void deleteAll() {
        String sql = "DELETE FROM news";
        read.execSQL(sql);
    }
}
