/*
 * Exercises the ActiveAndroid models GestureLockInfo and DraftPojo: setUp initializes
 * ActiveAndroid on the Robolectric application before each test and tearDown disposes it
 * afterwards. The tests cover gesture-password insert, lookup, update and delete per user; a
 * second save of DraftPojo returning the same id; and the Select, From and Delete builders with
 * bound where arguments, ordering and counting.
 */
package cn.com.quarelor.ldbook.model;

import android.app.Application;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.activeandroid.query.Sqlable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The app's models on the ActiveAndroid stand-in: tables made from @Table/@Column serve both the
 * query builder and the models' own SQL; save inserts then updates; where values are bound.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActiveAndroidModelTest {

    @Before
    public void setUp() {
        // Must run before any model call, since every query below goes through the initialized
        // database.
        ActiveAndroid.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        ActiveAndroid.dispose();
    }

    @Test
    public void gestureLockPasswordLifecycle() {
        assertFalse(GestureLockInfo.Doesitexist("u1"));
        GestureLockInfo.insert("u1", "1478");
        GestureLockInfo.insert("u2", "2589");
        assertTrue(GestureLockInfo.Doesitexist("u1"));
        assertEquals("1478", GestureLockInfo.getPass("u1"));

        GestureLockInfo.updatePassword("u1", "3690");
        assertEquals("3690", GestureLockInfo.getPass("u1"));
        // Updating u1 leaves u2's row untouched.
        assertEquals("2589", GestureLockInfo.getPass("u2"));

        GestureLockInfo.delete("u1");
        assertFalse(GestureLockInfo.Doesitexist("u1"));
        // A user with no row yields the empty string, not null.
        assertEquals("", GestureLockInfo.getPass("u1"));
        assertTrue(GestureLockInfo.Doesitexist("u2"));
    }

    @Test
    public void saveInsertsOnceThenUpdatesTheSameRow() {
        DraftPojo draft = new DraftPojo();
        draft.setPid("p1");
        draft.setUserId("me");
        draft.setContent("first");
        draft.setTime(42L);
        Long id = draft.save();
        assertNotNull(id);

        // Quotes of both kinds must survive the round trip, which shows the saved values do not
        // break the generated SQL.
        draft.setContent("it's \"quoted\"");
        // A second save on the same object updates its row and returns the same id; getAll holding
        // one row confirms no second insert.
        assertEquals(id, draft.save());

        List<DraftPojo> all = DraftPojo.getAll();
        assertEquals(1, all.size());
        DraftPojo loaded = all.get(0);
        assertEquals(id, loaded.getId());
        assertEquals("it's \"quoted\"", loaded.getContent());
        assertEquals(42L, loaded.getTime());
        assertEquals("me", loaded.getUserId());
    }

    @Test
    public void whereBindsValuesAndDeleteRemovesOnlyMatches() {
        DraftPojo.insert("p1", "a", 1L, "me");
        DraftPojo.insert("p1", "b", 2L, "other");
        DraftPojo.insert("p2", "c", 3L, "me");

        DraftPojo mine = new Select().from(DraftPojo.class).where("pid=? and userid=?", "p1", "me").executeSingle();
        assertEquals("a", mine.getContent());
        // The quote-laden argument is bound as a plain value, so it matches no pid and the result
        // is null; spliced into the SQL it would match every row.
        assertNull(new Select().from(DraftPojo.class).where("pid=?", "' or '1'='1").executeSingle());

        // The two "me" rows have times 1 and 3; "time desc" puts the time 3 row, content "c",
        // first.
        List<DraftPojo> ordered = new Select().from(DraftPojo.class).where("userid=?", "me").orderBy("time desc").execute();
        assertEquals(2, ordered.size());
        assertEquals("c", ordered.get(0).getContent());

        // The custom Sqlable supplies only the "select count(Id) " head; From adds the table and
        // the where clause, and countTable reads 2 for the two "me" rows.
        int count = new From(DraftPojo.class, new Sqlable() {
            @Override
            public String toSql() {
                return "select count(Id) ";
            }
        }).where("userid=?", "me").countTable();
        assertEquals(2, count);

        // Removes both "me" rows, so only the p1 row of "other" remains.
        new Delete().from(DraftPojo.class).where("userid=?", "me").execute();
        List<DraftPojo> left = DraftPojo.getAll();
        assertEquals(1, left.size());
        assertEquals("other", left.get(0).getUserId());
    }
}
