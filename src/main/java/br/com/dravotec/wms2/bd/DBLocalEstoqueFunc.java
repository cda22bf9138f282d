/*
 * Stores and reads LOCAL_ESTOQUE_FUNC rows, each pairing a stock location id with an employee
 * code. gravar writes one pair through BancoDeDados.update, list rebuilds beans from a filtered
 * SELECT, and apagar empties the table; every method first calls Global.incFunc.
 */
package br.com.dravotec.wms2.bd;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.LocalEstoqueFunc;

import java.util.ArrayList;
import java.util.List;

public class DBLocalEstoqueFunc {
    /**
     * Holds the same DELETE statement that apagar runs as an inline literal.
     */
    public static String APAGAR_TABELA_LOCAL_ESTOQUE_FUNC="DELETE FROM LOCAL_ESTOQUE_FUNC";

    public static long gravar(LocalEstoqueFunc pLocalEstoqueFunc) {
        Global.incFunc();
        long resultId = 0;

        ContentValues values = new ContentValues();

        values.put("ID_LOCAL_ESTOQUE", pLocalEstoqueFunc.getID_LOCAL_ESTOQUE());
        values.put("COD_FUNC", pLocalEstoqueFunc.getCOD_FUNC());

        // Passes SQLite's replace strategy, so a pair that clashes with a unique key on the table
        // replaces the stored row instead of failing.
        resultId = BancoDeDados.update("LOCAL_ESTOQUE_FUNC", null,
                values, SQLiteDatabase.CONFLICT_REPLACE);

        return resultId;
    }

    public static List<LocalEstoqueFunc> list(int pIdLocalEstoque,String pCodFunc) {
        Global.incFunc();
        List<LocalEstoqueFunc> locaisEstoque = new ArrayList<LocalEstoqueFunc>();
        Cursor cursor;
        LocalEstoqueFunc localEstoqueFunc;
        // The constant true term lets each optional condition start with AND; an id of zero or
        // less plus a null or empty code returns all rows. Example: list(3, "A'B") builds  1=1
        // AND ID_LOCAL_ESTOQUE=3 AND COD_FUNC='A''B'.
        String filtro = " 1=1 ";

        if (pIdLocalEstoque > 0)
            filtro += " AND ID_LOCAL_ESTOQUE=" + pIdLocalEstoque;

        if (pCodFunc!= null && !pCodFunc.isEmpty())
            filtro += " AND COD_FUNC='"+pCodFunc.replace("'", "''")+"'";

        cursor = BancoDeDados.query("SELECT * FROM LOCAL_ESTOQUE_FUNC WHERE " + filtro);

        // A null cursor or a query with no rows yields an empty list, never null.
        if (cursor != null) {
            boolean possuiRegistros = cursor.moveToFirst();
            while (possuiRegistros) {
                localEstoqueFunc = new LocalEstoqueFunc();
                localEstoqueFunc.setCOD_FUNC(cursor.getString(cursor.getColumnIndex("COD_FUNC")));
                localEstoqueFunc.setID_LOCAL_ESTOQUE(cursor.getInt(cursor.getColumnIndex("ID_LOCAL_ESTOQUE")));
                locaisEstoque.add(localEstoqueFunc);
                possuiRegistros = cursor.moveToNext();
            }
            cursor.close();
        }

        return locaisEstoque;
    }

    public static void apagar(){
        Global.incFunc();
        BancoDeDados.execSQL("DELETE FROM LOCAL_ESTOQUE_FUNC");
    }
}
