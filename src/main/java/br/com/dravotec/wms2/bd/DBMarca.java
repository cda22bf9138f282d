/*
 * Writes and reads brand rows in the MARCAS table, each holding a brand code and its description.
 */
package br.com.dravotec.wms2.bd;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.Marca;

public class DBMarca {
    public static long gravarMarca(Marca marca) {
        Global.incFunc();
        long resultId = 0;

        ContentValues values = new ContentValues();
        values.put("COD_MARCA",marca.getCOD_MARCA());
        values.put("DESCRICAO",marca.getDESCRICAO());

        resultId = BancoDeDados.update("MARCAS",null,values,SQLiteDatabase.CONFLICT_REPLACE);

        return resultId;
    }

    public static Marca getMarca(String pCodMarca) {
        Global.incFunc();

        Marca marca = null;

        // The code is embedded as a quoted literal with apostrophes doubled; a null code
        // concatenates as the text null, so the query looks for a brand whose code is literally
        // that text.
        Cursor cursor = BancoDeDados.query("SELECT * FROM MARCAS WHERE COD_MARCA = '"
                + (pCodMarca == null ? null : pCodMarca.replace("'", "''")) + "'");

        if (cursor != null && cursor.getCount() > 0) {
            boolean possuiRegistros = cursor.moveToFirst();

            // Only the first row is read; the result stays null when nothing matches.
            if (possuiRegistros) {
                marca = new Marca();
                marca.setCOD_MARCA(cursor.getString(cursor.getColumnIndex("COD_MARCA")));
                marca.setDESCRICAO(cursor.getString(cursor.getColumnIndex("DESCRICAO")));
            }
        }

        cursor.close();
        return marca;
    }
}
