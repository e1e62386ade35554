/*
 * Checks under Robolectric that the application's start-up job builds DBs/app.sqlite with exactly
 * three tables, that DatabaseManager.createTables returns false when it cannot write, and that an
 * unsynced local address is replaced rather than duplicated when its server copy arrives. The
 * tests call tables() as their probe and poll it through AppTestBase.waitUntil until three tables
 * exist, because the job may still be running when a test begins.
 */
package ir.co.selvizo.spotcargodriver.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import ir.co.selvizo.spotcargodriver.AppTestBase;
import ir.taltelin.spotbaselib.Controllers.Adress.AddressController;
import ir.taltelin.spotbaselib.Controllers.Adress.AddressDatabaseController;
import ir.taltelin.spotbaselib.Managers.Database.DatabaseManager;
import ir.taltelin.spotbaselib.Managers.Tools.SettingsManager;
import ir.taltelin.spotbaselib.Models.Address;
import ir.taltelin.spotbaselib.Models.Location;
import ir.taltelin.spotbaselib.Models.User;

/** J0: the Application's start-up database job. */
@RunWith(RobolectricTestRunner.class)
public class StartUpDatabaseTest {

    /** The tables of app.sqlite, or an empty set while the start-up job has not yet made them. */
    private static Set<String> tables(File file) {
        // A TreeSet keeps the names sorted, so toString always gives the same order, such as
        // "[Addresses, Regions, TravelTrack]", whatever order the tables were created in.
        Set<String> names = new TreeSet<>();
        // Until the job has made the file, the probe reports no tables, so it never opens or
        // creates a file that does not exist yet.
        if (!file.exists())
            return names;
        // The file is opened read-only so the probe never writes to the database the job is
        // building. The query leaves out SQLite's own tables and Android's android_metadata, so
        // only the app's tables are counted.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery("select name from sqlite_master where type = 'table' and name not like 'sqlite%' and name <> 'android_metadata'", null)) {
            while (cursor.moveToNext())
                names.add(cursor.getString(0));
        } catch (RuntimeException stillBeingWritten) {
            // Any names read before the failure are dropped and an empty set is returned, so
            // waitUntil tries again instead of seeing a partial count.
            names.clear();
        }
        return names;
    }

    @Test
    public void startCreatesTheDatabaseInTheProjectFolder() {
        // This confirms that the running application is ApplicationDelegate, so the start-up job
        // under test is the one that actually ran.
        assertTrue(RuntimeEnvironment.getApplication() instanceof ApplicationDelegate);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DBs/app.sqlite");
        // The exact comparison below runs only after all three tables exist.
        AppTestBase.waitUntil(() -> tables(file).size() == 3);
        assertEquals("[Addresses, Regions, TravelTrack]", tables(file).toString());
    }

    @Test
    public void aTableThatCannotBeCreatedFailsTheCreation() {
        // This local subclass lets the test call createTables directly on a database that the test
        // supplies.
        class Manager extends DatabaseManager {
            Manager() {
                super(RuntimeEnvironment.getApplication());
            }

            @Override
            public String getTableName() {
                return null;
            }

            boolean create(SQLiteDatabase db) {
                return createTables(db, DatabaseType.AppDb);
            }
        }
        // An empty database file is created and closed first, because a read-only open needs an
        // existing file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "empty.sqlite");
        SQLiteDatabase.openOrCreateDatabase(file, null).close();
        try (SQLiteDatabase readOnly = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            // Every create statement fails on a read-only connection, so createTables has to
            // return false here; if it threw instead, the test would fail.
            assertFalse(new Manager().create(readOnly));
        }
    }

    @Test
    public void aServerCopyOfAnUnsyncedAddressTakesItsRow() {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DBs/app.sqlite");
        AppTestBase.waitUntil(() -> tables(file).size() == 3);
        // A current user with id 7 is set before the controller is used.
        SettingsManager.setCurrentUser(User.fromJson("{\"id\":7}"));
        AddressDatabaseController addresses = new AddressController(RuntimeEnvironment.getApplication()).getAddressDbController();
        Address local = new Address();
        local.setName("Home");
        local.setLocation(new Location(35.7, 51.4));
        assertTrue(addresses.addAddress(local));
        // The JSON round trip gives a copy of the local address that differs only in its server
        // id, 5. One row with id 5 afterwards means the copy took the local row instead of adding
        // a second one.
        Address synced = Address.fromJson(local.toJson());
        synced.setId(5);
        // The singleton list is wrapped in an ArrayList so the method receives a modifiable list
        // of that type.
        assertTrue(addresses.addAddressFromServer(new ArrayList<>(Collections.singletonList(synced))));
        assertEquals(1, addresses.getWholeAddresses().size());
        assertEquals(5, addresses.getWholeAddresses().get(0).getId());
    }
}
