/*
 * Manages staging copies of sections and section-product links in SECAO_TEMP and SECAO_PROD_TEMP:
 * rows are saved one at a time with REPLACE conflict resolution, a section can be looked up by
 * code, links can be listed by section, a single link can be removed, and both tables can be
 * cleared together. The tables mirror the shape of SECAO_PROD handled by DBSecaoProd2.
 */
package br.com.dravotec.wms2.bd;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.Secao;
import br.com.dravotec.wms2.beans.SecaoProd2;

import java.util.ArrayList;

public class DBSecaoTemp2 {
    private DBSecaoTemp2() {
    }

    /**
     * REPLACE mode: saving a section that conflicts on a unique key overwrites the stored row.
     */
    public static long gravarSecaoTemp(Secao secao) {
        Global.incFunc();
        ContentValues params = new ContentValues();
        params.put("COD_SEC", secao.getCOD_SEC());
        params.put("DESCRICAO", secao.getDESCRICAO());
        return BancoDeDados.update("SECAO_TEMP", null, params, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Same REPLACE behaviour for a staged section-product link.
     */
    public static long gravarSecaoProd2Temp(SecaoProd2 secaoProdTemp) {
        Global.incFunc();
        ContentValues params = new ContentValues();
        params.put("COD_SEC", secaoProdTemp.getCOD_SEC());
        params.put("COD_PROD", secaoProdTemp.getCOD_PROD());
        return BancoDeDados.update("SECAO_PROD_TEMP", null, params, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static Secao getSecaoTemp(String secao) {
        Global.incFunc();
        // A null or empty code adds no filter, so every staged section is matched.
        String where = " 1=1 ";
        if ((secao != null) && (!secao.isEmpty())) {
            where += " AND S.COD_SEC=" + DatabaseUtils.sqlEscapeString(secao);
        }

        ArrayList<Secao> retorno = new ArrayList<Secao>();
        // GROUP BY S.COD_SEC yields one row per code even if the table holds duplicates.
        String sql = " SELECT S.*  FROM SECAO_TEMP S "
                + " WHERE " + where
                + " GROUP BY S.COD_SEC";
        Cursor cursor = BancoDeDados.query(sql);
        boolean hasNext = true;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            hasNext = cursor.moveToFirst();
            while (hasNext) {
                Secao s = new Secao();
                s.setCOD_SEC(cursor.getString(cursor.getColumnIndex("COD_SEC")));
                s.setDESCRICAO(cursor.getString(cursor.getColumnIndex("DESCRICAO")));
                retorno.add(s);
                hasNext = cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        // Only the first row is returned, or null when none match; with no code given, the query
        // has no ORDER BY, so which section comes first is not fixed.
        return retorno.size() > 0 ? retorno.get(0) : null;
    }

    /**
     * Clears both staging tables together, so no staged link survives its sections.
     */
    public static void apagarSecoesTemp() {
        Global.incFunc();
        String sql = "DELETE FROM SECAO_TEMP";
        BancoDeDados.execSQL(sql);

        sql = "DELETE FROM SECAO_PROD_TEMP";
        BancoDeDados.execSQL(sql);
    }

    public static void apagarSecaoProd2Temp(String secao, String produto) {
        Global.incFunc();
        // String.valueOf turns a null argument into the text "null", so apagarSecaoProd2Temp("A1",
        // null) builds COD_SEC = 'A1' AND COD_PROD = 'null' and removes only a row whose product
        // code is literally that text, rather than skipping the filter.
        String sql = "DELETE FROM SECAO_PROD_TEMP  "
                + " WHERE 1=1 "
                + " AND COD_SEC = " + DatabaseUtils.sqlEscapeString(String.valueOf(secao)) + " "
                + " AND COD_PROD = " + DatabaseUtils.sqlEscapeString(String.valueOf(produto));

        BancoDeDados.execSQL(sql);
    }

    public static ArrayList<SecaoProd2> getSecoesProdTemp(String secao) {
        Global.incFunc();
        String where = " 1=1 ";
        // A null or empty section lists every staged link.
        if ((secao != null) && (!secao.isEmpty())) {
            where += " AND S.COD_SEC=" + DatabaseUtils.sqlEscapeString(secao);
        }

        ArrayList<SecaoProd2> retorno = new ArrayList<SecaoProd2>();
        String sql = " SELECT S.*  FROM SECAO_PROD_TEMP S "
                + " WHERE " + where;
        Cursor cursor = BancoDeDados.query(sql);
        boolean hasNext = true;
        // The count check means an empty or null cursor returns an empty list, never null.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            hasNext = cursor.moveToFirst();
            while (hasNext) {
                SecaoProd2 s = new SecaoProd2();
                s.setCOD_SEC(cursor.getString(cursor.getColumnIndex("COD_SEC")));
                s.setCOD_PROD(cursor.getString(cursor.getColumnIndex("COD_PROD")));
                retorno.add(s);
                hasNext = cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return retorno;
    }
}
