/*
 * Writes and queries section-to-product links in SECAO_PROD, optionally filtered by section code
 * and product code, and empties the staging table SECAO_PROD_TEMP.
 */
package br.com.dravotec.wms2.bd;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.SecaoProd2;

import java.util.ArrayList;

public class DBSecaoProd2 {


    /**
     * Statement that removes every row of SECAO, with no key filter.
     */
    public static String APAGAR_TABELA_SECAO = "DELETE FROM SECAO";

    /**
     * Only static members exist, so instances are never created.
     */
    private DBSecaoProd2() {
    }


    public static long gravarSecaoProd2(SecaoProd2 secaoProd) {
        Global.incFunc();
        ContentValues params = new ContentValues();
        params.put("COD_SEC", secaoProd.getCOD_SEC());
        params.put("COD_PROD", secaoProd.getCOD_PROD());
        // REPLACE conflict mode: a link that conflicts on a unique key overwrites the existing
        // row.
        return BancoDeDados.update("SECAO_PROD", null, params, SQLiteDatabase.CONFLICT_REPLACE);
    }



    public static ArrayList<SecaoProd2> getSecaoProd2(String secao, String cod_prod){
        Global.incFunc();
        // Seeding with 1=1 lets each filter be appended with AND. Null or empty arguments add
        // nothing, so getSecaoProd2(null, null) returns all rows; getSecaoProd2("01", "") builds
        // WHERE 1=1 AND SP.COD_SEC='01', sqlEscapeString quoting the value and doubling any inner
        // quote.
        String where = " 1=1 ";
        if ((secao != null) && (!secao.isEmpty())) {
            where += " AND SP.COD_SEC=" + DatabaseUtils.sqlEscapeString(secao);
        }
        if ((cod_prod != null) && (!cod_prod.isEmpty())) {
            where += " AND SP.COD_PROD=" + DatabaseUtils.sqlEscapeString(cod_prod);
        }

        ArrayList<SecaoProd2> retorno = new ArrayList<SecaoProd2>();
        String sql = " SELECT SP.*  FROM  SECAO_PROD SP  "
                + " WHERE " + where;
        Cursor cursor = BancoDeDados.query(sql);
        boolean hasNext = true;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // The second moveToFirst seeds the loop flag; the loop stops once moveToNext returns
            // false after the last row.
            hasNext = cursor.moveToFirst();
            while (hasNext) {
                SecaoProd2 secaProd1 = new SecaoProd2();
                secaProd1.setCOD_SEC(cursor.getString(cursor.getColumnIndex("COD_SEC")));
                secaProd1.setCOD_PROD(cursor.getString(cursor.getColumnIndex("COD_PROD")));
                retorno.add(secaProd1);
                hasNext = cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return retorno;


    }


    /**
     * Deletes every row of SECAO_PROD_TEMP whatever section or product it holds.
     */
    public static void apagarSecaoProd2Temp() {
        Global.incFunc();
        String sql = "DELETE FROM SECAO_PROD_TEMP  "
                + " WHERE 1=1 ";
        BancoDeDados.execSQL(sql);
    }


}
