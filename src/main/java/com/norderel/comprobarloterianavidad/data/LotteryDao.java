/*
 * Reads, adds and removes saved tickets in the T_LOTERIAS table through LotteryDbHelper, turning
 * each row into a LotteryTicket. Column positions come from LotteryDbHelper.COLUMNS, so both
 * loadAll and insert depend on that order.
 */
package com.norderel.comprobarloterianavidad.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norderel.comprobarloterianavidad.LotteryTicket;

import java.util.ArrayList;

public class LotteryDao {

    LotteryDbHelper helper;

    public LotteryDao(Context dbContext) {
        helper = new LotteryDbHelper(dbContext);
    }

    public ArrayList<LotteryTicket> loadAll(){
        ArrayList<LotteryTicket> items = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM T_LOTERIAS", new String[]{});

        // Añadir todas las entradas obtenidas de la BBDD al ArrayList
        while (cursor.moveToNext()) {
            // Columns are read by position in the order _id, LOTERIA, ANYO, NUMERO, IMPORTE,
            // PREMIO, which must match both the table definition and the LotteryTicket
            // constructor.
            items.add(new LotteryTicket(cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getInt(2),
                    cursor.getString(3),
                    cursor.getFloat(4),
                    cursor.getString(5)));
        }
        // Only the cursor is closed here; the readable database stays open until close() is
        // called.
        cursor.close();

        return  items;
    }



    public void deleteById(int id) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // The int id is joined into the where clause; an id that has no row deletes nothing.
        db.delete("T_LOTERIAS", "_id="+id, null);
        db.close();
    }

    public void insert(String name, int year, String number, float amount) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(LotteryDbHelper.COLUMNS[1], name);
        contentValues.put(LotteryDbHelper.COLUMNS[2], year);
        contentValues.put(LotteryDbHelper.COLUMNS[3], number);
        contentValues.put(LotteryDbHelper.COLUMNS[4], amount);
        // Every new ticket starts with this non-numeric prize text, which the adapter shows
        // unchanged because it does not parse as a number.
        contentValues.put(LotteryDbHelper.COLUMNS[5], "Premio pendiente de comprobación");

        db.insert("T_LOTERIAS", null, contentValues);
        db.close();
    }

    /**
     * Closes any database the helper still holds open, such as the one loadAll leaves open.
     */
    public void close() {
        helper.close();
    }
}
