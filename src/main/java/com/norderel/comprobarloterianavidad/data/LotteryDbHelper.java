/*
 * Creates and opens the BBDD_LOTERIAS SQLite database at schema version 1, which holds a single
 * T_LOTERIAS table whose column names come from COLUMNS.
 */
package com.norderel.comprobarloterianavidad.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LotteryDbHelper extends SQLiteOpenHelper {

    /**
     * The index order here sets the table's column order, which LotteryDao relies on when it reads
     * by position and writes by index.
     */
    public static final String[] COLUMNS = {"_id", "LOTERIA", "ANYO", "NUMERO", "IMPORTE", "PREMIO"};

    public LotteryDbHelper(Context context) {
        super(context, "BBDD_LOTERIAS", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database does not exist yet; the autoincrement _id gives each ticket
        // the key used for deletion.
        db.execSQL("CREATE TABLE T_LOTERIAS(" +
                COLUMNS[0] + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                COLUMNS[1] + " TEXT," +
                COLUMNS[2] + " INTEGER," +
                COLUMNS[3] + " TEXT, " +
                COLUMNS[4] + " REAL, " +
                COLUMNS[5] + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
