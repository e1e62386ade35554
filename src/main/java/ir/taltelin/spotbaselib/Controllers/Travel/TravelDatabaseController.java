/*
 * Keeps a local log of location points per travel in the TravelTrack table of the app.sqlite
 * database and reads them back. addTrackData turns a platform or model location into one row
 * stamped with the travel's id, state code and the current time. getTrackDataWithCondition builds
 * a raw SELECT from optional where and order fragments and maps each row into a TravelTrackData.
 * Every method opens its own connection and closes it in a finally block, and only the insert runs
 * between lock and unlock. createTable supplies the schema the other methods rely on.
 */
package ir.taltelin.spotbaselib.Controllers.Travel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import ir.taltelin.spotbaselib.Managers.Database.CreatesTable;
import ir.taltelin.spotbaselib.Managers.Database.DatabaseManager;
import ir.taltelin.spotbaselib.Managers.Tools.Logger.Logger;
import ir.taltelin.spotbaselib.Models.Travel;
import ir.taltelin.spotbaselib.Models.TravelTrackData;

import java.util.ArrayList;

public class TravelDatabaseController extends DatabaseManager {

    TravelDatabaseController(Context context) {
        super(context);
    }

    public boolean addTrackData(Travel travel, Location currentLocation) {
        // The float accuracy widens to double. The model location gets id 0 and null for its
        // second field. A missing location counts as no fix, as in the overload below.
        if (currentLocation == null)
            return true;
        return addTrackData(travel, new ir.taltelin.spotbaselib.Models.Location(0, null, currentLocation.getLatitude(), currentLocation.getLongitude()), currentLocation.getAccuracy());
    }

    /**
     * Returns true without writing when the location is null or exactly at 0,0, which counts as no
     * fix. Otherwise it returns true only after a successful insert; any exception, including one
     * from a null travel or state, is logged and yields false.
     */
    public boolean addTrackData(Travel travel, ir.taltelin.spotbaselib.Models.Location currentLocation, double accuracy) {
        if (currentLocation == null || (currentLocation.getLatitude() == 0 && currentLocation.getLongitude() == 0))
            return true;

        // Taken before the try, so the finally block always releases it, even when openDB throws.
        lock();
        SQLiteDatabase db = null;
        boolean status = false;
        try {
            db = openDB("app.sqlite", SQLiteDatabase.CREATE_IF_NECESSARY, DatabaseType.AppDb);
            ContentValues cv = new ContentValues();
            cv.put("travelId", travel.getId());
            cv.put("travelState", travel.getState().getCode());
            cv.put("latitude", currentLocation.getLatitude());
            cv.put("longitude", currentLocation.getLongitude());
            cv.put("accuracy", accuracy);
            // Wall-clock milliseconds at insert time, not the location's own fix time; reads sort
            // on this.
            cv.put("time", System.currentTimeMillis());

            // insertOrThrow raises on failure, so a rejected row reaches the catch and status
            // stays false.
            db.insertOrThrow(getTableName(), null, cv);

            status = true;
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            unlock();
            if (db != null)
                db.close();
        }
        return status;
    }

    public ArrayList<TravelTrackData> getTrackDataFromStartToFinish(int travelId) {
        // For travel 42 this becomes "where  travelId=42 and travelState>=" followed by the
        // Started code. Only points recorded once the travel reached Started or a higher code are
        // returned, oldest first.
        return getTrackDataWithCondition(" travelId=" + travelId + " and travelState>=" + Travel.State.Started.getCode(), " time ASC");
    }

    public boolean truncateTrackData() {
        SQLiteDatabase db = null;
        boolean status = false;
        try {
            db = openDB("app.sqlite", SQLiteDatabase.CREATE_IF_NECESSARY, DatabaseType.AppDb);
            // Removes the rows of every travel, not just one, and runs without taking the lock.
            db.execSQL("delete from " + getTableName());

            status = true;
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            if (db != null)
                db.close();
        }
        return status;
    }

    public ArrayList<TravelTrackData> getTrackDataWithCondition(String where, String order) {
        SQLiteDatabase db = null;
        ArrayList<TravelTrackData> travelTrackDatas = null;
        Cursor c = null;
        try {
            db = openDB("app.sqlite", SQLiteDatabase.CREATE_IF_NECESSARY, DatabaseType.AppDb);

            // Null or blank clauses become empty; others get the keyword prefixed unless they
            // already start with it, and that check is case-sensitive.
            if (where == null || where.trim().equals(""))
                where = "";
            else if (!where.trim().startsWith("where"))
                where = "where " + where;

            if (order == null || order.trim().equals(""))
                order = "";
            else if (!order.trim().startsWith("order by"))
                order = "order by " + order;
            c = db.rawQuery("Select id, travelId, travelState, latitude, longitude, accuracy, time from " + getTableName() + " " + where + " " + order, null);
            // Created before the loop, so an error mid-read returns the rows collected so far. A
            // failure before this point returns null, and no matching rows gives an empty list.
            travelTrackDatas = new ArrayList<>();
            while (c.moveToNext()) {
                TravelTrackData travelTrackData = new TravelTrackData();
                // Column indexes follow the order of the SELECT list above.
                travelTrackData.setId(c.getInt(0));
                travelTrackData.setTravelId(c.getInt(1));
                travelTrackData.setTravelState(c.getInt(2));

                travelTrackData.setLocation(c.getDouble(3), c.getDouble(4));
                travelTrackData.setAccuracy(c.getDouble(5));

                travelTrackData.setTime(c.getLong(6));

                travelTrackDatas.add(travelTrackData);
            }
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            if (c != null)
                c.close();
            if (db != null)
                db.close();
        }
        return travelTrackDatas;
    }

    @CreatesTable
    public static boolean createTable(SQLiteDatabase db) {
        boolean status = false;
        try {
            // "if not exists" makes repeat calls harmless when the table is already there.
            String createTableSql = "create table if not exists TravelTrack (id INTEGER PRIMARY KEY AUTOINCREMENT, travelId INTEGER, travelState INTEGER, latitude REAL, longitude REAL, accuracy REAL, time INTEGER);  ";
            db.execSQL(createTableSql);
            status = true;
        } catch (Exception e) {
            Logger.logException(e);
        }
        Logger.log("Travel db controller", "CreateTable: " + status);
        return status;
    }

    @Override
    public String getTableName() {
        return "TravelTrack";
    }
}
