package ir.co.selvizo.spotcargodriver.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

import ir.co.selvizo.spotcargodriver.AppTestBase;

/** J0: the Application's start-up database job. */
@RunWith(RobolectricTestRunner.class)
public class StartUpDatabaseTest {

    /** The tables of app.sqlite, or an empty set while the start-up job has not yet made them. */
    private static Set<String> tables(File file) {
        Set<String> names = new TreeSet<>();
        if (!file.exists())
            return names;
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery("select name from sqlite_master where type = 'table' and name not like 'sqlite%' and name <> 'android_metadata'", null)) {
            while (cursor.moveToNext())
                names.add(cursor.getString(0));
        } catch (RuntimeException stillBeingWritten) {
            names.clear();
        }
        return names;
    }

    @Test
    public void startCreatesTheDatabaseInTheProjectFolder() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ApplicationDelegate);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DBs/app.sqlite");
        AppTestBase.waitUntil(() -> tables(file).size() == 3);
        assertEquals("[Addresses, Regions, TravelTrack]", tables(file).toString());
    }
}
