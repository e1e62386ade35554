package ir.taltelin.spotbaselib.Managers.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ir.taltelin.spotbaselib.Managers.FileSystem.FileManager;
import ir.taltelin.spotbaselib.Managers.Tools.Logger.Logger;
import ir.taltelin.spotbaselib.Managers.Tools.Reflection;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class DatabaseManager {

    /**
     * This lock is static, so every DatabaseManager instance shares it; callers must pair lock
     * with unlock.
     */
    private static final Lock lock = new ReentrantLock();
    public static final String APP_DB_NAME = "app.sqlite";
    public static final String DB_NOT_FOUND = "_DB_NOT_FOUND_";
    protected Context context = null;
    public enum DatabaseType { AppDb }

    public DatabaseManager(Context context) {
        this.context = context;
    }

    /**
     * <p>lock</p>
     * For locking database queries
     */
    protected void lock(){
        try {
            lock.lock();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * <p>unlock</p>
     * For unlocking database queries
     */
    protected void unlock(){
        // Unlocking on a thread that does not hold the lock throws IllegalMonitorStateException,
        // and it is only printed here.
        try {
            lock.unlock();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns getDBpath
     *
     * @param context context
     * @return String getDBpath
     */
    public static String getDBpath(Context context) {
        return FileManager.getProjectFolder( context ) + "DBs/" ;
    }

    /**
     * Returns path to databases
     *
     * @return String path
     */
    protected String getDBpath() {
        return getDBpath(context);
    }

    /**
     * Creates DB if not exist
     *
     * @param Dbname Database name
     * @param databaseType Database type
     * @return Boolean - Is database created
     */
    public boolean createDB(String Dbname , DatabaseType databaseType) {
        // Returns true without opening the file when it already exists, and false for
        // DB_NOT_FOUND.
        boolean Result = false;
        SQLiteDatabase dbase = null;
            if(Dbname.equals(DB_NOT_FOUND)) {
                return Result;
            }
            try {
                Result = true;
                boolean DbIsExist = new File(getDBpath() + Dbname).exists();
                if (DbIsExist == false) {
                    boolean Folderstatus = false;
                    // Tries up to three times to create the folder before giving up.
                    for (int i = 0; i < 3; i++) {
                        Folderstatus = FileManager.makeDir(getDBpath());
                        if (Folderstatus)
                            break;
                    }
                    if (Folderstatus) {

                        // The copy always uses app.sqlite; for any other name, CREATE_IF_NECESSARY
                        // then creates an empty file.
                        copyAppDbFromAssets( getDBpath() );
                        dbase = SQLiteDatabase.openDatabase(getDBpath() + Dbname, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
                        // createTables returns false when a table could not be created.
                        Result = createTables( dbase , databaseType );

                    } else {
                        // Thrown only so that the catch below turns it into a false result.
                        throw new Exception("Cannot create database path");
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                Result = false;
            }finally {
                if(dbase != null)
                    try {
                        close(dbase);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
            return Result;
    }

    //==============================================================================================
    private void copyAppDbFromAssets( String path ) throws Exception
    {
        String databasePath = getDBpath() + APP_DB_NAME;

        File file = new File( databasePath );
        // An app.sqlite that already exists is never overwritten.
        if( file.exists( ) )
            return;

        FileManager.copyFromAssets( context, path, "Files/" , APP_DB_NAME );
    }

    /**
     * Returns database name of a user
     *
     * @param UserId User id
     * @param UserName User name
     * @return String Database name
     */
    public static String getUserDatabase(int UserId,String UserName) {
        // For example, id 7 and name "bob" give "DB_bob_7".
        StringBuilder name = new StringBuilder();
        name.append("DB_");
        name.append(UserName);
        name.append("_");
        name.append(UserId);
        return name.toString();
    }

    protected boolean createTables(SQLiteDatabase dbase , DatabaseType databaseType){
        boolean result = true;

        if(databaseType == DatabaseType.AppDb) {

            // Searches every DatabaseManager subclass under "ir.taltelin". A failure in one class is
            // printed and does not stop the others, but makes the result false.
            Set<Class> classes = Reflection.getClassesOfType(DatabaseManager.class, "ir.taltelin", context, true);
            if (classes != null) {
                for ( Class cClass : classes ) {
                    try {
                        Method methods [] = cClass.getMethods();
                        for (Method method : methods ) {
                            if (method.isAnnotationPresent(CreatesTable.class)) {
                                // Only the first marked method of each class runs, with the
                                // database as its single argument.
                                if (Boolean.FALSE.equals(method.invoke(this, dbase)))
                                    result = false;
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = false;
                    }
                }
            }

        }
        return result;
    }



    //==============================================================================================
    /**
     * Returns opened database
     *
     * @param dbName Database name
     * @param openFlag Opening flag
     * @param dbType Database type
     * @return SQLiteDatabase sqLiteDatabase
     */
    public synchronized SQLiteDatabase openDB(String dbName, int openFlag, DatabaseType dbType) throws DatabaseNotFoundException
    {
        // Makes sure the file exists before opening it; a false result from createDB becomes
        // DatabaseNotFoundException.
        if (createDB(dbName, dbType) == false)
            throw new DatabaseNotFoundException(dbName);

        return SQLiteDatabase.openDatabase( getDBpath() + dbName, null, openFlag);
    }

    /**
     * Closes database
     *
     * @param dbase Database which is opened
     */
    public synchronized void close(SQLiteDatabase dbase) {
        if (dbase != null)
            dbase.close();
        System.gc();
    }

    /**
     * Checks if database is exists
     *
     * @param DBname Database name
     * @return Boolean - Database is available
     */
    public boolean isExists(String DBname) {
        return FileManager.isExist(getDBpath(context) + DBname);
    }

    /**
     * Runs query
     *
     * @param sqLiteDatabase SQLiteDatabase
     * @param sql String query
     * @return Cursor result
     */
    public synchronized Cursor doQuery(SQLiteDatabase sqLiteDatabase , String sql) {
        // The caller owns the returned cursor and must close it.
        return sqLiteDatabase.rawQuery(sql, null);
    }

    /**
     * Executes query on database
     *
     * @param SQLitedatabase Database instance
     * @param sql String SQL query
     * @throws Exception
     */
    public void execSql(SQLiteDatabase SQLitedatabase , String sql) throws Exception {
        // For example, "CREATE ...;INSERT ...;" runs two statements, because split drops trailing
        // empty strings. A semicolon inside a literal would also split the statement.
        String[] queries = sql.split(";");
        for (int i = 0; i < queries.length; i++)
            SQLitedatabase.execSQL(queries[i]);
    }

    /**
     * Creates the app database and its tables
     *
     * @param onBackground If creates database on background thread
     */
    public static void initialize(final Context context, boolean onBackground) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // This anonymous subclass exists only to satisfy the abstract getTableName.
                DatabaseManager databaseManager = new DatabaseManager(context) {
                    @Override
                    public String getTableName() {
                        return null;
                    }
                };

                try {
                    // The database is opened only to force its creation and is closed right away;
                    // errors are logged, not thrown.
                    databaseManager.openDB(APP_DB_NAME, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY, DatabaseType.AppDb).close();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        };
        // When onBackground is false, the caller's thread is blocked until creation finishes.
        if (onBackground)
            new Thread( runnable ).start();
        else
            runnable.run();
    }

    public abstract String getTableName();

    //==============================================================================================
    public static class DatabaseNotFoundException extends Exception
    {
        public String DatabaseFilename = "";

        public DatabaseNotFoundException(String databaseFilename)
        {
            super();
            DatabaseFilename = databaseFilename;
        }

        public String retrieveDatabaseRealName()
        {
            return DatabaseFilename;
        }
    }
}
