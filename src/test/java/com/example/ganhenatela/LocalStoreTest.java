/*
 * Builds gnt.db by hand at each older schema version and then lets the app open it, so its upgrade
 * path runs. It checks that the queries the other tests rely on work as on a store created from
 * scratch. storeOfVersion writes the tables and a few viewed-ad rows and sets the schema version.
 * The loop then signs in, stores an invitation code, syncs ads and answers a poll on each store.
 * For versions 1 and 2 it also checks the points the upgrade backfills into user_advertisements.
 */
package com.example.ganhenatela;

import static com.example.ganhenatela.AdvertisementTest.sql;
import static com.example.ganhenatela.AdvertisementTest.syncAds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import com.example.ganhenatela.database.AdvertisementDAO;
import com.example.ganhenatela.database.OpinionPollDAO;
import com.example.ganhenatela.database.UserDAO;
import com.example.ganhenatela.models.OpinionPoll;

import org.junit.Test;

import java.io.IOException;

/**
 * Job 27: gnt.db as created at version 4 and as upgraded from the schemas of versions 1 to 3.
 */
public class LocalStoreTest extends AppTest {

    /** The version-4 schema without what onUpgrade adds for the given version. */
    private void storeOfVersion(int version) {
        // The file is opened straight through SQLiteDatabase rather than the app's helper, so
        // neither onCreate nor onUpgrade runs while the old schema is written.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("gnt.db"), null);
        db.execSQL("CREATE TABLE user(id integer primary key autoincrement, name varchar(255), email varchar(255), datebirth int, cellphone varchar(11), ddd varchar(3), genre varchar(20), operator varchar(20), uid varchar(255), token text, points int default 0, profile_photo_url varchar(255), migrated int default 0)");
        db.execSQL("CREATE TABLE onboarding(id integer primary key autoincrement, viewed int default 0, last_viewed_ad int default 0)");
        db.execSQL("CREATE TABLE advertisements(id integer primary key autoincrement, name varchar(255), image_dir varchar(255), points int, seconds int, interval int, quantity int, quantity_users int, provisioned int, last_viewed int default 0, link varchar(255), status int default 1, created_at varchar(100), updated_at varchar(100))");
        // Only the version-3 store already has a points column on user_advertisements; earlier
        // versions are expected to get it from the upgrade.
        db.execSQL("CREATE TABLE user_advertisements(id integer primary key autoincrement, advertisement_id int, status int default 0, status_server int default 0" + (version == 3 ? ", points int)" : ")"));
        db.execSQL("CREATE TABLE redeems(id integer primary key autoincrement, user_id int, redeem_type_id int, value int, cellphone varchar(14), status int default(null))");
        db.execSQL("CREATE TABLE news(id integer primary key autoincrement, title varchar(100), image_dir varchar(255), content text, points int, question varhcar(255), response int)");
        // Viewed rows the upgrade to 3 backfills: an ad's points, 80 for ads 175 to 186, none without an ad.
        db.execSQL("INSERT INTO advertisements(id, points, seconds, interval) VALUES (9, 30, 5, 600), (180, 10, 5, 600)");
        // Row 901 refers to ad 9, row 902 to ad 180, and row 903 to ad 500, which has no row in
        // advertisements.
        db.execSQL("INSERT INTO user_advertisements(id, advertisement_id, status) VALUES (901, 9, 1), (902, 180, 1), (903, 500, 1)");
        // setVersion writes the schema version that SQLiteOpenHelper compares with its own on the
        // next open, so onUpgrade starts from this version.
        db.setVersion(version);
        db.close();
    }

    @Test
    public void theJobsQueriesWorkOnANewStoreAndOnEveryUpgradedOne() throws IOException {
        // Version 0 leaves no file at all, so the store is created fresh, while versions 1 to 3
        // start from the hand-built schema. Deleting the file each round keeps the rounds
        // independent.
        for (int version = 0; version <= 3; version++) {
            app.deleteDatabase("gnt.db");
            if (version > 0) {
                storeOfVersion(version);
            }
            signInDemo();
            new UserDAO(app).insertInvitationCode(1, "DEMO1234");
            // The hand-built user table has no invitation_code column, so this read only succeeds
            // if creation or upgrade added it.
            assertEquals("DEMO1234", sql(app, "SELECT invitation_code FROM user"));
            syncAds(this);
            assertEquals(1, new AdvertisementDAO(app).getAdvertisements().getAdvertisementId());

            // storeOfVersion creates no poll table, so these calls also check that creation or
            // upgrade provides one.
            OpinionPollDAO polls = new OpinionPollDAO(app);
            OpinionPoll poll = new OpinionPoll();
            poll.setId(1);
            poll.setTitle("Qual operadora você usa no dia a dia?");
            poll.setPoints(200);
            polls.insert(poll);
            assertEquals(200, polls.getOpinionPolls().getPoints());
            polls.answer(1, 1);
            // After poll 1 is answered, no pending poll is left, which is reported as an empty
            // poll with id 0, and its 200 points count toward the answered total.
            assertEquals(0, polls.getOpinionPolls().getId());
            assertEquals(200, polls.getPoints());

            // A version-3 store is already past the backfill, so only versions 1 and 2 are
            // checked. Row 901 takes ad 9's 30 points, row 902 takes 80 because ad 180 falls
            // within 175 to 186, and row 903 stays NULL because ad 500 does not exist.
            if (version == 1 || version == 2) {
                assertEquals("30", sql(app, "SELECT points FROM user_advertisements WHERE id = 901"));
                assertEquals("80", sql(app, "SELECT points FROM user_advertisements WHERE id = 902"));
                assertNull(sql(app, "SELECT points FROM user_advertisements WHERE id = 903"));
            }
        }
    }
}
