/*
 * Stores the signed-in user's addresses in the Addresses table of the local app.sqlite database
 * and tracks sync with a server through two per-row flags, isSynced and isDeleted. Local inserts
 * are stored unsynced, while rows built from server data are stored already synced.
 * markAsSyncedwithAddress later copies server ids and data onto local rows, matched by a createdAt
 * within one second. Deletes are soft: rows are only flagged, and the flags decide what the sync
 * queries return. Each method opens the database, does one job and closes it. Most statements
 * filter by the user id captured in the constructor, and reads rebuild each Address from the row's
 * JSON data column.
 */
package ir.taltelin.spotbaselib.Controllers.Adress;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.annotation.Nullable;

import ir.taltelin.spotbaselib.Managers.Database.CreatesTable;
import ir.taltelin.spotbaselib.Managers.Database.DatabaseManager;
import ir.taltelin.spotbaselib.Managers.Tools.DateTime.DateManager;
import ir.taltelin.spotbaselib.Managers.Tools.Logger.Logger;
import ir.taltelin.spotbaselib.Managers.Tools.Math;
import ir.taltelin.spotbaselib.Managers.Tools.SettingsManager;
import ir.taltelin.spotbaselib.Managers.Tools.StringManager;
import ir.taltelin.spotbaselib.Models.Address;
import ir.taltelin.spotbaselib.Models.Location;
import ir.taltelin.spotbaselib.Models.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class AddressDatabaseController extends DatabaseManager {

    public final static String tableName = "Addresses";

    /**
     * Log tag used for every Log.i call in this class.
     */
    private final String TAG = "D A T A base";

    /**
     * Stays 0 when nobody is signed in; the sync delete methods return early when it is below 1.
     */
    public int user_id = 0;
    /**
     * Snapshot of the current user taken once at construction, so a later sign-in is not seen by
     * this instance; while null, inserts and reads do nothing.
     */
    public  User user = null;

    /**
     * Package-private, so instances are created from this package; the user is taken only if one
     * exists with an id above 0.
     */
    AddressDatabaseController(Context context) {
        super(context);
        if (SettingsManager.getCurrentUser() != null && SettingsManager.getCurrentUser().getId()>0) {
            user_id = SettingsManager.getCurrentUser().getId();
            user = SettingsManager.getCurrentUser();
        }
    }

    /**
     * Stops at the first failure because of the short-circuit &&: for [a, b, c] where b fails, c
     * is never inserted and the result is false.
     */
    public boolean addAddresses(ArrayList<Address> arrayList) {
        boolean res = true;
        for (Address address : arrayList) {
            res = res && addAddress(address);
        }
        return res;
    }

    /**
     * Inserts one row flagged unsynced and not deleted; returns false without a signed-in user or
     * on any exception, including a missing location.
     */
    public boolean addAddress(Address address) {
        SQLiteDatabase db = null;
        boolean result = false;
        if (user != null) {
            //here user must login
            try {
                db = this.openDB("app.sqlite", SQLiteDatabase.CREATE_IF_NECESSARY, DatabaseType.AppDb);

                // Runs the create-if-not-exists statement before each insert, so the first write
                // works on a fresh database.
                tableInitializer(db);//if the table doesn't exists, create it

                ContentValues values = new ContentValues();
                // Overwrites the caller's createdAt with the current time; this value is what the
                // one-second createdAt matching in later updates and lookups compares against.
                address.setCreatedAt(DateManager.getTimestamp());
                String updated_at = DateManager.getTimestamp();

                values.put("id", address.getId());
                values.put("isSynced", 0);
                values.put("isDeleted", 0);
                values.put("searchString", address.getSearchString());
                values.put("latitude", address.getLocation().getLatitude());
                values.put("longitude", address.getLocation().getLongitude());
                values.put("data", address.toJson().toString());
                values.put("createdAt", address.getCreatedAt());
                values.put("updatedAt", updated_at);
                values.put("user_id", user_id);

                // insertOrThrow raises on failure, so reaching the next line means the row was
                // written; the returned row id is only logged.
                Long valueResult = db.insertOrThrow(tableName, null, values);

                result = true;
                Log.i(TAG, "addAddress = " + values.toString() + "result = " + valueResult);

            } catch (Exception ex) {
                Log.i(TAG, "Exception addAddress = " + ex.toString());
                Logger.logException(ex);
                result = false;
            } finally {
                if (db != null)
                    db.close();
            }
        }
        return result;
    }

    /**
     * Inserts server addresses that have no local match, flagged synced. Returns true when nothing
     * is new, and false when new rows exist but no user is signed in or an insert fails.
     */
    synchronized public boolean addAddressFromServer(ArrayList<Address> newAddresses) {
        SQLiteDatabase db = null;
        boolean result = false;
        HashMap<String,Address> destHashMap = new HashMap<>();

        for (int i = 0; i < newAddresses.size(); i++) {

           // isExistAddress may itself rewrite a local row that matches by createdAt, and reports
           // 1 when it cannot check, so such addresses are skipped here.
           int isExistCount = isExistAddress(newAddresses.get(i));

            if (isExistCount < 1) {
                Log.i(TAG, "isExist = false " + newAddresses.get(i));
                // Keyed by createdAt, so two new addresses with the same createdAt string collapse
                // into one, and the later one in the list wins.
                destHashMap.put(newAddresses.get(i).getCreatedAt(), newAddresses.get(i));
            } else {
                Log.i(TAG, "isExist = true " + newAddresses.get(i));
            }
        }

        if (destHashMap.size() >= 1) {
            if (user != null) {
                //here user must login
                try {
                    db = this.openDB("app.sqlite", SQLiteDatabase.CREATE_IF_NECESSARY, DatabaseType.AppDb);

                    Iterator<Address> addressIterator = destHashMap.values().iterator();

                    while (addressIterator.hasNext()) {
                        Address address = addressIterator.next();
                        ContentValues values = new ContentValues();

                        // Only server addresses missing a createdAt get the current time; others
                        // keep the server value so later matching still works.
                        if (address.getCreatedAt() == null || address.getCreatedAt().equals("")) {
                            address.setCreatedAt(DateManager.getTimestamp());
                        }

                        String timestamp = DateManager.getTimestamp();
                        values.put("id", address.getId());
                        values.put("isSynced", 1);
                        values.put("isDeleted", 0);
                        values.put("searchString", address.getSearchString());
                        values.put("latitude", address.getLocation().getLatitude());
                        values.put("longitude", address.getLocation().getLongitude());
                        values.put("data", address.toJson().toString());
                        values.put("createdAt", address.getCreatedAt());
                        values.put("updatedAt", timestamp);
                        values.put("user_id", user_id);

                        // A failure here leaves rows already inserted in this loop in place, but
                        // the method still returns false.
                        Long valueResult = db.insertOrThrow(tableName, null, values);
                        Log.i(TAG, "addAddressFromServer = " + values.toString() + "result = " + valueResult);
                        result = true;
                    }

                } catch (Exception ex) {
                    Log.i(TAG, "Exception addAddressFromServer = " + ex.toString());
                    Logger.logException(ex);
                    result = false;
                } finally {
                    if (db != null)
                        db.close();
                }

            }
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Soft delete: flags the row deleted and unsynced so the deletion is later reported to the
     * server. A null address counts as success; the row must match user, id and a createdAt within
     * one second.
     */
    public boolean requestDeleteAddress(Address adr) {
        SQLiteDatabase db = null;
        boolean result = false;
        if (adr == null) {
            result = true;
            return result;
        }

        try {
            {
                String sql = "UPDATE Addresses SET isDeleted = 1 , isSynced = 0 where user_id=" + user_id + " AND " + checkCreatedAt(adr) + " And id=" + adr.getId();
                db = openDB("app.sqlite", SQLiteDatabase.CREATE_IF_NECESSARY, DatabaseType.AppDb);
                db.execSQL(sql);

                result = true;

                Log.i(TAG, "requestDeleteAddress = " + sql);
            }
        } catch (Exception ex) {
            Log.i(TAG, "Exception requestDeleteAddress = " + ex.toString());
            Logger.logException(ex);
        } finally {
            if (db != null)
                db.close();
        }
        return result;
    }

    /**
     * Lists server ids of rows deleted locally but not yet reported; rows with id -1 were never on
     * the server and are left out. Ids come from the parsed JSON data, and the list is empty when
     * no user is signed in.
     */
    public ArrayList<Long> getIdToSyncDeletedAddressesWithServer() {
        ArrayList<Long> resultArrayList = new ArrayList<Long>();
        ArrayList<Address> deletedAddresses = getAddressList("isSynced=0 AND isDeleted=1 AND id>-1 ", null);

        if (deletedAddresses == null || deletedAddresses.size() < 1) {
            return resultArrayList;
        } else {
            for (int i = 0; i < deletedAddresses.size(); i++) {
                resultArrayList.add(deletedAddresses.get(i).getId());
            }
        }

        return resultArrayList;
    }

    /**
     * Applies deletions made on the server: matching rows are flagged deleted and already synced,
     * so they are not reported back.
     */
    public boolean deleteAddressesSyncServer(ArrayList<Address> serverAdd) {
        boolean result = false;

        if (serverAdd == null || serverAdd.size() == 0 || user_id < 1) {
            return true;
        }

        SQLiteDatabase db = null;

        try {
            // The first id seeds the list and the loop starts at 0 again, so ids [5, 7] give
            // "(5,5,7)"; the repeat does not change what IN matches.
            String idsStr = "(" + serverAdd.get(0).getId();

            for (int i = 0; i < serverAdd.size(); i++) {
                idsStr += "," + serverAdd.get(i).getId();
            }
            idsStr += ")";

            String editQuery = "update Addresses set isDeleted=1, isSynced=1 where user_id = " + user_id + " And id in " + idsStr;
            db = openDB("app.sqlite", SQLiteDatabase.CREATE_IF_NECESSARY, DatabaseType.AppDb);
            db.execSQL(editQuery);
            result = true;

        } catch (Exception ex) {
            Log.i(TAG, "Exception = " + ex.toString());
            Logger.logException(ex);

        } finally {
            if (db != null)
                db.close();
        }

        return result;

    }


    /**
     * Same as deleteAddressesSyncServer but takes raw ids; null, empty or no user returns true
     * without touching the database.
     */
    public boolean deleteAddressesWithIdsSyncServer(ArrayList<Long> idsToDelete) {
        boolean result = false;

        if (idsToDelete == null || idsToDelete.size() == 0 || user_id < 1) {
            return true;
        }

        SQLiteDatabase db = null;
        try {
            String idsStr = "(" + String.valueOf(idsToDelete.get(0));

            for (int i = 0; i < idsToDelete.size(); i++) {
                idsStr += "," + String.valueOf(idsToDelete.get(i));
            }
            idsStr += ")";

            String editQuery = "update Addresses set isDeleted=1, isSynced=1 where user_id = " + user_id + " And id in " + idsStr;

            db = openDB("app.sqlite", SQLiteDatabase.CREATE_IF_NECESSARY, DatabaseType.AppDb);
            db.execSQL(editQuery);

            Log.i(TAG, "deleteAddressesWithIdsSyncServer = " + editQuery);
            result = true;
        } catch (Exception ex) {
            Log.i(TAG, "Exception deleteAddressesWithIdsSyncServer = " + ex.toString());
            Logger.logException(ex);

        } finally {
            if (db != null)
                db.close();
        }

        return result;

    }

    /**
     * Finds saved addresses at about the same spot: the stored columns are rounded by SQLite to
     * three decimals and compared with the values passed through Math.round(…, 3). Returns null
     * for a null location.
     */
    public ArrayList<Address> getAddressesMatchLocation(Location loc) {
        ArrayList<Address> resultArrayList = null;

        if (loc != null) {
            double latitude = Math.round(loc.getLatitude(), 3);
            double longitude = Math.round(loc.getLongitude(), 3);

            resultArrayList = getAddressList(String.format(Locale.ENGLISH, "isDeleted=0 and round(latitude,3)=%1$s and round(longitude,3)=%2$s", Double.toString(latitude), Double.toString(longitude)), null);
        }
        return resultArrayList;
    }

    /**
     * Non-deleted addresses in insertion-time order, oldest first.
     */
    public ArrayList<Address> getAvailableAddresses() {
        return getAddressList("isDeleted=0", "createdAt ASC");
    }

    /**
     * Every row of the user, including soft-deleted ones.
     */
    public ArrayList<Address> getWholeAddresses() {
        return getAddressList(null, null);
    }

    public ArrayList<Address> getSyncedAddresses() {
        return getAddressList("isSynced=1", null);
    }

    public ArrayList<Address> getNotSyncedAddresses() {
        // A new or edited address keeps id -1 until the server assigns one, see updateAddress.
        return getAddressList("isSynced=0 And isDeleted=0 And id=-1", null);
    }

    /**
     * An empty query returns all available addresses instead of matching everything with LIKE.
     */
    public ArrayList<Address> findAddresses(String searchString) {
        if (searchString == null || searchString.equals("")) {
            return getAvailableAddresses();
        }

        // The key is normalised the same way stored searchString values are expected to be, so
        // LIKE can compare them.
        String searchKey = StringManager.stripPersianStringForSearch(searchString,true,false);
        // quotes are doubled so the key stays inside the SQL string literal
        if (searchKey != null) {
            searchKey = searchKey.replace("'", "''");
        }

        // Substring match: key "ab" gives "searchString like '%ab%' and isDeleted=0", and
        // getAddressList then adds the user filter in front.
        return getAddressList("searchString like '%" + searchKey + "%' and isDeleted=0", null);
    }

    /**
     * Central reader: returns null with no user, or when the query fails before the list exists.
     * If parsing fails mid-way, the rows read so far are returned.
     */
    private ArrayList<Address> getAddressList(@Nullable String whereClause, @Nullable String orderby) {
        if (user == null) return null;
        SQLiteDatabase db = null;
        ArrayList<Address> resultArray = null;
        Cursor cursor = null;
        String finalWhereClause = "";
        try {
            db = this.openDB("app.sqlite", SQLiteDatabase.CREATE_IF_NECESSARY, DatabaseType.AppDb);
            if (whereClause == null || whereClause.trim().equals("")) {
                finalWhereClause = "where user_id = " + user_id;
            } else {
                // "isDeleted=0" becomes " where user_id = 5 and isDeleted=0 ". A clause that
                // already starts with "where" has each "where" in it replaced, injecting the user
                // filter.
                finalWhereClause = " " + (whereClause.trim().startsWith("where") ? whereClause.trim().replace("where", "where user_id = " + user_id + " and ") : "where user_id = " + user_id + " and " + whereClause) + " ";
            }

            String orderBy = "";
            if (orderby != null && !orderby.trim().equals("")) {
                // "createdAt ASC" becomes " order by createdAt ASC "; a value already starting
                // with "order" is used as given.
                orderBy = " " + (orderby.trim().startsWith("order") ? orderby : "order by " + orderby) + " ";
            }

            cursor = db.rawQuery("select data from " + tableName + " " + finalWhereClause + orderBy, null);
            // dumpCursorToString returns the cursor to its prior position, so the loop below still
            // starts before the first row.
            Log.i(TAG, "getAddressList => For whereClause = " + finalWhereClause + " result = " + DatabaseUtils.dumpCursorToString(cursor));

            resultArray = new ArrayList<Address>();
            while (cursor.moveToNext()) {
                // Rows whose JSON gives no Address are skipped rather than added as null.
                Address addr = Address.fromJson(cursor.getString(0));
                if (addr != null) {
                    resultArray.add(addr);
                }
            }
        } catch (Exception ex) {
            Log.i(TAG, "Exception getAddressList = " + ex.toString());
            Logger.logException(ex);
        } finally {
            if (cursor != null)
                cursor.close();

            if (db != null)
                db.close();
        }
        return resultArray;
    }

    /**
     * An edit is done as a soft delete of the old row plus a fresh insert. The delete is reported
     * to the server, and the new copy goes up as a new address because its id is -1 and its
     * createdAt is reset to now. Only the insert's result is returned.
     */
    public boolean updateAddress(Address adr) {
        if (adr == null) return true;
        requestDeleteAddress(adr);
        adr.setId(-1L);
        return addAddress(adr);
    }

    /**
     * Called once the server has stored a local address. It writes the server's id and data onto
     * non-deleted rows of this user whose createdAt is within one second. The id is not part of
     * the match, so a row still holding -1 gets the real id. Returns the number of rows changed,
     * or 0 on error.
     */
    public int markAsSyncedwithAddress(Address address) {

        int count = 0;
        SQLiteDatabase db = null;
        try {
            db = this.openDB("app.sqlite", SQLiteDatabase.CREATE_IF_NECESSARY, DatabaseType.AppDb);
            ContentValues values = new ContentValues();

            String timestamp = DateManager.getTimestamp();

            values.put("id", address.getId());
            values.put("isSynced", 1);
            values.put("updatedAt", timestamp);
            values.put("searchString", address.getSearchString());
            values.put("latitude", address.getLocation().getLatitude());
            values.put("longitude", address.getLocation().getLongitude());
            values.put("data", address.toJson().toString());

            String where = checkCreatedAt(address) + " AND user_id = " + user_id + " AND isDeleted=0";

            int valueResult = db.update(tableName, values, where, null);
            Log.i(TAG, "markAsSyncedwithAddress => " + address.toString());
            Log.i(TAG, "markAsSyncedwithAddress => For whereClause = " + checkCreatedAt(address) + " AND user_id =" + user_id + " result = " + valueResult);
            count += valueResult;

        } catch (Exception ex) {
            Log.i(TAG, "Exception markAsSyncedwithAddress = " + ex.toString());
            Logger.logException(ex);
        } finally {
            if (db != null)
                db.close();
        }

        return count;
    }

    /**
     * Confirms that reported deletions reached the server by setting isSynced on deleted rows with
     * these ids. The statement has no user filter. An empty or null list returns true.
     */
    public boolean markAsSyncedDeletedAddress(ArrayList<Long> ids) {
        boolean res = false;
        if (ids == null || ids.size() == 0) return true;

        String idsStr = "(" + String.valueOf(ids.get(0));
        for (int i = 0; i < ids.size(); i++) {
            idsStr += "," + String.valueOf(ids.get(i));
        }
        idsStr += ")";
        String editQuery = "update Addresses set isSynced=1 where id in" + idsStr + " AND isDeleted=1";

        SQLiteDatabase db = null;
        try {
            db = this.openDB("app.sqlite", SQLiteDatabase.CREATE_IF_NECESSARY, DatabaseType.AppDb);
            db.execSQL(editQuery);
            res = true;
            Log.i(TAG, "markAsSyncedDeletedAddress => For whereClause = " + editQuery);
        } catch (Exception ex) {
            Log.i(TAG, "Exception markAsSyncedDeletedAddress = " + ex.toString());
            Logger.logException(ex);
        } finally {
            if (db != null)
                db.close();
        }
        return res;
    }

    public boolean removeSyncedDeletedAddresses() {
        return false;
    }

    /**
     *
     * @param address
     * @return number of adress if exist , 0 not
     */
    private int isExistAddress(Address address) {
        // Starts at 1, so with no user or a failed query the address is treated as existing and
        // addAddressFromServer will not insert it.
        int count = 1;

        Cursor cursor = null;
        SQLiteDatabase db = null;
        if (user != null) {
            try {
                db = this.openDB("app.sqlite", SQLiteDatabase.CREATE_IF_NECESSARY, DatabaseType.AppDb);

                String where = "where user_id = " + user_id + " AND " + checkCreatedAt(address)
                        + " AND id = " + address.getId();
                cursor = db.rawQuery("select * from " + tableName + " " + where, null);
                Log.i(TAG, "isExistAddress => For whereClause = " + where + " result = "
                        + cursor.getCount() + " description result = " + DatabaseUtils.dumpCursorToString(cursor));

                count = cursor.getCount();

            } catch (Exception ex) {
                Log.i(TAG, "Exception isExistAddress = " + ex.toString());
                Logger.logException(ex);
            } finally {
                if (cursor != null)
                    cursor.close();
                if (db != null)
                    db.close();
            }
        }
        // Before reporting "not found", rows with the same createdAt (within one second) but a
        // different id are rewritten with this address's id and marked synced, and then count as
        // existing. The lookup above also requires the id, but this update does not.
        if (count == 0) {
            count = markAsSyncedwithAddress(address);
        }
        return count;
    }
    
    /**
     * Builds a condition true when the stored createdAt is less than one second from the
     * address's: julianday differences are in days, and times 86400000 turns them into
     * milliseconds. For example, 12:00:00.200 and 12:00:00.900 differ by 700 and match. A null
     * createdAt becomes the quoted text 'null', which julianday cannot parse, so nothing matches.
     */
    private String checkCreatedAt(Address address) {
        return  "abs((julianday(createdAt)-julianday(" + DatabaseUtils.sqlEscapeString(String.valueOf(address.getCreatedAt())) + "))*86400000) < 1000";
    }

    @CreatesTable
    public static boolean tableInitializer(SQLiteDatabase db) {
        boolean result = false;
        try {
            String createTbl = "create table if not exists " + tableName + " (" +
                    "id INTEGER ," +
                    " isSynced INTEGER," +
                    " isDeleted INTEGER," +
                    " searchString TEXT," +
                    "latitude REAL," +
                    " longitude REAL," +
                    " data TEXT," +
                    " createdAt TEXT," +
                    " user_id INTEGER," +
                    " updatedAt TEXT);  ";
            db.execSQL(createTbl);
            result = true;
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        return result;
    }

    @Override
    public String getTableName() {
        return tableName;
    }
}
