/*
 * Opens the gnt.db SQLite database and defines the schema that every DAO uses. On a fresh install
 * onCreate builds all seven tables in their version 4 form. On older installs onUpgrade runs, in
 * order, each step whose threshold the stored version is below, so a database at version 1 gets
 * both the version 3 and the version 4 changes. A schema change has to be made in both methods and
 * paired with a higher version number, or fresh and upgraded databases will differ.
 */
package com.example.ganhenatela.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Connection extends SQLiteOpenHelper {

    private static final String name = "gnt.db";
    /**
     * Raising this makes onUpgrade run on devices that hold an older stored version.
     */
    private static final int version = 4;

    public Connection(Context context){
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "" +
                "CREATE TABLE user(" +
                        "id integer primary key autoincrement, " +
                        "name varchar(255), " +
                        "email varchar(255), " +
                        "datebirth int, " +
                        "cellphone varchar(11), " +
                        "ddd varchar(3), " +
                        "genre varchar(20), " +
                        "operator varchar(20), " +
                        "uid varchar(255), " +
                        "token text, " +
                        "points int default 0, " +
                        "profile_photo_url varchar(255), " +
                        "migrated int default 0, " +
                        "invitation_code varchar(10))";

        db.execSQL(sql);

        // Holds the global ad timestamp; AdvertisementDAO updates the row with id 1.
        sql = "" +
                "CREATE TABLE onboarding(" +
                "id integer primary key autoincrement, " +
                "viewed int default 0, " +
                "last_viewed_ad int default 0)";

        db.execSQL(sql);

        // status defaults to 1, the value AdvertisementDAO treats as active, and last_viewed
        // starts at 0 so a new ad is eligible at once.
        sql = "CREATE TABLE advertisements(" +
                "id integer primary key autoincrement, " +
                "name varchar(255), " +
                "image_dir varchar(255), " +
                "points int, " +
                "seconds int, " +
                "interval int, " +
                "quantity int, " +
                "quantity_users int, " +
                "provisioned int, " +
                "last_viewed int default 0, " +
                "link varchar(255), " +
                "status int default 1, " +
                "created_at varchar(100), " +
                "updated_at varchar(100), " +
                "google_ad int)";
        db.execSQL(sql);

        // In AdvertisementDAO's queries, status 0 marks a pending view and 1 a completed one.
        sql = "CREATE TABLE user_advertisements(" +
                "id integer primary key autoincrement, " +
                "advertisement_id int, " +
                "status int default 0, " +
                "status_server int default 0, " +
                "points int)";
        db.execSQL(sql);

        // status defaults to NULL, which RedeemDAO counts as redeemed alongside status 1.
        sql = "CREATE TABLE redeems(" +
                "id integer primary key autoincrement, " +
                "user_id int, " +
                "redeem_type_id int, " +
                "value int, " +
                "cellphone varchar(14), " +
                "status int default(null))";
        db.execSQL(sql);

        // response stays NULL until the item is answered; NewsDAO uses this to tell pending news
        // from answered news.
        sql = "CREATE TABLE news(" +
                "id integer primary key autoincrement, " +
                "title varchar(100), " +
                "image_dir varchar(255), " +
                "content text, " +
                "points int, " +
                "question varhcar(255), " +
                "response int)";

        db.execSQL(sql);

        sql = "CREATE TABLE opinion_polls(" +
                "id integer primary key autoincrement, " +
                "title varchar(100), " +
                "points int, " +
                "status int default 0, " +
                "google_ad int)";

        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Adds per-row points to user_advertisements and fills them from the linked advertisement;
        // rows whose advertisement is missing keep NULL.
        if (oldVersion < 3) {
            if (newVersion != oldVersion) {
                db.execSQL("ALTER TABLE user_advertisements ADD COLUMN points int");
                db.execSQL("UPDATE user_advertisements SET points = (SELECT points FROM advertisements WHERE id = user_advertisements.advertisement_id) WHERE EXISTS (SELECT points FROM advertisements WHERE id = user_advertisements.advertisement_id)");
                // Then overrides the copied value with a fixed 80 for advertisement ids 175
                // through 186.
                db.execSQL("UPDATE user_advertisements SET points = 80 WHERE advertisement_id BETWEEN 175 AND 186");
            }
        }

        // Runs for stored versions 1, 2 and 3.
        if (oldVersion < 4) {
            if (newVersion != oldVersion) {
                // IF NOT EXISTS skips creation when the table is already there; the ALTER
                // statements below have no such guard and fail if their column already exists.
                db.execSQL("CREATE TABLE IF NOT EXISTS opinion_polls(" +
                        "id integer primary key autoincrement, " +
                        "title varchar(100), " +
                        "points int, " +
                        "status int default 0, " +
                        "google_ad int)");

                db.execSQL("ALTER TABLE user ADD COLUMN invitation_code varchar(10)");

                db.execSQL("ALTER TABLE advertisements ADD COLUMN google_ad int");
            }
        }
    }


}
