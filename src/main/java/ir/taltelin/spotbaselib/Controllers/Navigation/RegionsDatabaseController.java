/*
 * Reads and writes rows of the Regions table in the app database through openDB from
 * DatabaseManager, opening a connection for each call and closing it in finally. Queries map each
 * row onto a Region by column position. Deletes and inserts report success as a boolean and log
 * exceptions rather than throwing them.
 */
package ir.taltelin.spotbaselib.Controllers.Navigation;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ir.taltelin.spotbaselib.Application.ApplicationDelegate;
import ir.taltelin.spotbaselib.Controllers.Navigation.Models.Region;
import ir.taltelin.spotbaselib.Managers.Database.DatabaseManager;
import ir.taltelin.spotbaselib.Managers.Tools.Logger.Logger;

import java.util.ArrayList;
import java.util.Locale;

public class RegionsDatabaseController extends DatabaseManager {
    RegionsDatabaseController() {
        super(ApplicationDelegate.getContext());
    }

    @Override
    public String getTableName() {
        return null;
    }

    public ArrayList<Region> getParentRegionsForPoint(double lat, double lon) {
        // Matches only the stored bounding box, with strict comparisons, so a point exactly on an
        // edge is not returned. Double.toString always writes a dot decimal, so lat 35.7 and lon
        // 51.4 give "where 35.7 < ne_lat and 35.7 > sw_lat and 51.4 < ne_lon and 51.4 > sw_lon".
        return getRegions(String.format(Locale.ENGLISH, "where %1$s < ne_lat and %1$s > sw_lat and %2$s < ne_lon and %2$s > sw_lon", Double.toString(lat), Double.toString(lon)));
    }

    public ArrayList<Region> getRegions(String condition) {
        SQLiteDatabase db = null;
        Cursor rs = null;
        ArrayList<Region> result = new ArrayList<>();
        try {
            // A null or blank condition reads every row. Text already starting with "where" is
            // used as it stands, and anything else gets the keyword put in front.
            if (condition == null || condition.trim().equals("")) {
                condition = "";
            } else if (!condition.startsWith("where")) {
                condition = " where " + condition;
            }

            db = openDB("app.sqlite", SQLiteDatabase.CREATE_IF_NECESSARY, DatabaseType.AppDb);
            rs = db.rawQuery("select id,intl_name,fa_name,polygon,ne_lat,ne_lon,sw_lat,sw_lon from Regions " + condition, null);
            // The indexes follow the select list order, so changing the column list means changing
            // these reads. isDeleted is not loaded and keeps false. On an exception the rows read
            // so far are still returned.
            while (rs.moveToNext()) {
                Region region = new Region();
                region.id = rs.getInt(0);
                region.intl_name = rs.getString(1);
                region.fa_name = rs.getString(2);
                region.encodedPolygon = rs.getString(3);
                region.ne_lat = rs.getDouble(4);
                region.ne_lon = rs.getDouble(5);
                region.sw_lat = rs.getDouble(6);
                region.sw_lon = rs.getDouble(7);

                result.add(region);
            }
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            if (db != null) {
                db.close();
            }
            if (rs != null) {
                rs.close();
            }
        }
        return result;
    }

    public boolean truncate() {
        return remove(null);
    }

    public boolean remove(ArrayList<Integer> ids) {
        SQLiteDatabase db = null;
        try {
            db = openDB("app.sqlite", SQLiteDatabase.CREATE_IF_NECESSARY, DatabaseType.AppDb);
            String deleteQuery = "delete from Regions";
            // A null or empty list leaves no where clause and deletes every row, which truncate
            // relies on. Ids 3 and 7 give "delete from Regions where id in (3,7)".
            if (ids != null && ids.size() > 0) {
                String whereClause = " where id in (" + String.valueOf(ids.get(0));
                for (int i = 1; i < ids.size(); i++)
                    whereClause += "," + String.valueOf(ids.get(i));
                whereClause += ")";
                deleteQuery += whereClause;
            }

            db.execSQL(deleteQuery);
        } catch (Exception e) {
            Logger.logException(e);
            return false;
        } finally {
            if (db != null)
                db.close();
        }

        return true;
    }

    public boolean insert(ArrayList<Region> regions) {
        SQLiteDatabase db = null;
        try {
            db = openDB("app.sqlite", SQLiteDatabase.CREATE_IF_NECESSARY, DatabaseType.AppDb);
            for (Region r : regions) {
                // For a region whose four bounds are zero, getBounds computes a box from the
                // polygon, so the stored box columns can be matched by getParentRegionsForPoint.
                double[] bounds = r.getBounds();
                // Rows are written one at a time without a transaction, so a failure partway
                // leaves the earlier rows stored while the method returns false.
                db.execSQL("insert or replace into Regions (id,intl_name,fa_name,polygon,ne_lat,ne_lon,sw_lat,sw_lon) values (?,?,?,?,?,?,?,?)",
                        new Object[]{
                                r.getId(),
                                r.getInternationalName(),
                                r.getPersianName(),
                                r.getEncodedRegionData(),
                                bounds[0],
                                bounds[1],
                                bounds[2],
                                bounds[3]
                        });
            }
        } catch (Exception e) {
            Logger.logException(e);
            return false;
        } finally {
            if (db != null)
                db.close();
        }

        return true;
    }
}
