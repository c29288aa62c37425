/*
 * Stores trip statistics in a local SQLite file. The tables average speed, average fuel and
 * travelled distance are created by the constructor, not by the empty onCreate, so each new helper
 * opens the file for writing and creates any missing table. getTotalDistance sums the distance
 * table, and getFirstDate and dropTable act on any table named by the caller.
 */
package app.ecu;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        // Version 1 with an empty onUpgrade, so changes to the table layout are not migrated.
        super(context, "appdb.db", null, 1);
        SQLiteDatabase mySql = this.getWritableDatabase();
        mySql.execSQL("CREATE TABLE IF NOT EXISTS avgspeed (id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, avgvalue REAL);");
        mySql.execSQL("CREATE TABLE IF NOT EXISTS avgfuel (id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, avgvalue REAL);");
        mySql.execSQL("CREATE TABLE IF NOT EXISTS traveleddist (id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, sumvalue INTEGER);");
        mySql.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public int getTotalDistance() {
        int result = 0;
        // Sums every row, for example rows 120 and 35 give 155. With no rows, SUM still returns
        // one row holding NULL.
        String selectQuery = "SELECT SUM(sumvalue) from traveleddist;";
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        try {
            if (cursor.moveToFirst()) {
                result = cursor.getInt(0);
            }
        } catch (SQLiteException sex) {
            Log.d("SQExce", "Catch SQLite getAllDistance exception: " + sex.getLocalizedMessage());
        } finally {
            cursor.close();
        }
        return result;
    }

    public String getFirstDate(String trackTable) {
        String result = "";
        // Without ORDER BY, SQLite does not fix which row LIMIT 1 returns. An empty table gives
        // "".
        String selectQuery = "SELECT date FROM " + quoteIdentifier(trackTable) + " LIMIT 1;";
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            result = cursor.getString(0);
        }
        cursor.close();
        return result;
    }

    public void dropTable(String trackTable) {
        SQLiteDatabase mySql = this.getWritableDatabase();
        // No IF EXISTS, so dropping a table that does not exist throws SQLiteException to the
        // caller.
        mySql.execSQL("DROP TABLE " + quoteIdentifier(trackTable) + ";");
    }

    // Table names cannot be bound as query arguments, so they are quoted as SQL identifiers
    private static String quoteIdentifier(String name) {
        // Doubles inner quotes, so my"t becomes "my""t". A null name becomes "null".
        return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
    }

}
