/*
 * Stores and queries load items in CARGA_ITN, where each item carries its CODIGO_INTERNO and is
 * tied to a load through COD_BORD. gravarCargaItem writes a whole CargaItem with
 * replace-on-conflict. getCargaItens builds a WHERE clause from optional filters and a status
 * code, then joins each item to its load header, product, supplier and section. It maps each row
 * back to a CargaItem in a fixed picking order. apagarVendaIten removes the rows for one product
 * of one load. Writes and reads use the same column names, so a new field must be added to both
 * mappings.
 */
package br.com.dravotec.wms2.bd;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import br.com.dravotec.wms2.beans.CargaItem;
import br.com.dravotec.wms2.beans.Empresa;
import br.com.dravotec.wms2.beans.Global;

import java.util.ArrayList;

public class DBCargaItens {

    private DBCargaItens() {
    }

    /**
     * Copies every item column into one ContentValues and writes it through BancoDeDados.update
     * with CONFLICT_REPLACE, so a clash on a unique key replaces the stored row. This covers the
     * eight quantity counters and the SEP_/CONF_ assignment columns. EM_SEPARACAO is not written
     * here, because reads take it from the CARGA header.
     */
    public static long gravarCargaItem(CargaItem carga) {
        Global.incFunc();
        CargaItem cargaItem = carga;
        ContentValues cv = new ContentValues();

        cv.put("CODIGO_INTERNO"                 , cargaItem.getCODIGO_INTERNO());
        cv.put("COD_BORD"                       , cargaItem.getCOD_BORD());
        cv.put("COD_PROD"                       , cargaItem.getCOD_PROD());

        cv.put("QTD"                            , cargaItem.getQTD());
        cv.put("QTD_CORTE"                      , cargaItem.getQTD_CORTE());
        cv.put("QTD_CONFERIDO"                  , cargaItem.getQTD_CONFERIDO());
        cv.put("QTD_CONFERIDO_LOCAL"            , cargaItem.getQTD_CONFERIDO_LOCAL());
        cv.put("QTD_FALTA"                      , cargaItem.getQTD_FALTA());
        cv.put("QTD_FALTA_LOCAL"                , cargaItem.getQTD_FALTA_LOCAL());
        cv.put("QTD_FALTA_CONFERENCIA"          , cargaItem.getQTD_FALTA_CONFERENCIA());
        cv.put("QTD_FALTA_CONFERENCIA_LOCAL"    , cargaItem.getQTD_FALTA_CONFERENCIA_LOCAL());

        cv.put("GELADO"                         , cargaItem.getGELADO());
        cv.put("SINCRONIZADO"                   , cargaItem.getSINCRONIZADO());
        cv.put("ULTIMA_CONFERENCIA"             , cargaItem.getULTIMA_CONFERENCIA());
        cv.put("ORDEM"                          , cargaItem.getORDEM());
        cv.put("CODIGO_BIPADO"                  , cargaItem.getCODIGO_BIPADO());
        cv.put("COD_FORN"                       , cargaItem.getCOD_FORN());
        cv.put("COD_SEC"                        , cargaItem.getCOD_SEC());
        cv.put("RUA"                            , cargaItem.getRUA());
        cv.put("BLOCO"                          , cargaItem.getBLOCO());
        cv.put("RUA_BLOCO"                      , cargaItem.getRUA_BLOCO());
        cv.put("SEP_FUNC_FORN"                  , cargaItem.getSEP_FUNC_FORN());
        cv.put("CONF_FUNC_FORN"                 , cargaItem.getCONF_FUNC_FORN());
        cv.put("SEP_FUNC_RUA"                   , cargaItem.getSEP_FUNC_RUA());
        cv.put("CONF_FUNC_RUA"                  , cargaItem.getCONF_FUNC_RUA());
        cv.put("SEP_FUNC_RUA_BLOCO"             , cargaItem.getSEP_FUNC_RUA_BLOCO());
        cv.put("CONF_FUNC_RUA_BLOCO"            , cargaItem.getCONF_FUNC_RUA_BLOCO());
        cv.put("SEP_FUNC"                       , cargaItem.getSEP_FUNC());
        cv.put("CONF_FUNC"                      , cargaItem.getCONF_FUNC());

        return BancoDeDados.update("CARGA_ITN", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Returns the items that match every non-empty filter, combined with AND. A null or empty
     * string argument adds no condition, so all nulls with both flags false returns every item. No
     * matching rows, or a null cursor, gives an empty list, never null.
     */
    public static ArrayList<CargaItem> getCargaItens(String COD_BORD,
                                                     String COD_PROD,
                                                     String GELADO,
                                                     String COD_SEC,
                                                     String STATUS,
                                                     String COD_FORN,
                                                     String RUA,
                                                     String BLOCO,
                                                     boolean apenasSeparacaoLocal,
                                                     boolean apenasConferenciaLocal)
    {
        Global.incFunc();
        // Create a list of itens
        ArrayList<CargaItem> cargaItens = new ArrayList<CargaItem>();
        // Starting from the always-true 1=1 lets each optional condition be appended as " AND ..."
        // without tracking whether it is the first one.
        String filtro = " 1=1 ";
        Global.getGlobal().getLocalEstoque().getID_LOCAL_ESTOQUE();

        // Each string filter value is quoted with sqlEscapeString before it is concatenated into
        // the SQL.
        if (COD_BORD != null && !(COD_BORD.isEmpty()))
            filtro += " AND ITN.COD_BORD = " + DatabaseUtils.sqlEscapeString(COD_BORD);
        if (COD_PROD != null && !COD_PROD.isEmpty())
        {
            filtro += " AND ITN.COD_PROD = " + DatabaseUtils.sqlEscapeString(COD_PROD) + " ";
        }
        if (GELADO != null && !GELADO.isEmpty())
            filtro += " AND ITN.GELADO = " + DatabaseUtils.sqlEscapeString(GELADO) + " ";
        if (COD_SEC != null && !COD_SEC.isEmpty())
        {
        // How COD_SEC is matched depends on the configured TIPO_PESQUISA_SECAO. When it equals 0,
        // COD_SEC is compared with the item's section code. Otherwise it is compared with ITN.RUA,
        // so if RUA is also given, both conditions apply to the same column.
        if (Global.getGlobal().getConfiguracao().getTIPO_PESQUISA_SECAO().equals(0))
            filtro += " AND ITN.COD_SEC = " + DatabaseUtils.sqlEscapeString(COD_SEC);
        else
            filtro += " AND ITN.RUA = " + DatabaseUtils.sqlEscapeString(COD_SEC);
        }

        // The supplier comes from the joined PRODUTOS row, not from ITN.COD_FORN. An item with no
        // matching PRODUTOS row has a NULL P.COD_FORN, so it is excluded whenever this filter is
        // set.
        if (COD_FORN != null && !(COD_FORN.isEmpty()))
            filtro += " AND P.COD_FORN = " + DatabaseUtils.sqlEscapeString(COD_FORN);

        if (RUA != null && !(RUA.isEmpty()))
            filtro += " AND ITN.RUA = " + DatabaseUtils.sqlEscapeString(RUA);
        if (BLOCO != null && !(BLOCO.isEmpty()))
            filtro += " AND ITN.BLOCO = " + DatabaseUtils.sqlEscapeString(BLOCO);

        // STATUS picks one progress condition. Any value other than SP, CP, S, F or F2 adds
        // nothing.
        if (STATUS != null && !STATUS.isEmpty())
        {
            if (STATUS.equals("SP"))
            {
                // SP keeps items that still have an open quantity. The value is QTD minus both
                // conferred columns, plus an adjustment. The adjustment is 0 when the cut exceeds
                // the sum of the four shortage columns, and otherwise the cut minus that sum (zero
                // or negative). Example: QTD 10, conferred 9, cut 1, shortages 2 gives 1 + (1 - 2)
                // = 0, so the item is dropped. With a cut of 3 it gives 1 + 0 = 1, so the item is
                // kept.
                filtro += " AND (      (ITN.QTD - (ITN.QTD_CONFERIDO + ITN.QTD_CONFERIDO_LOCAL))       " +
                        " + (CASE WHEN ITN.QTD_CORTE > (ITN.QTD_FALTA + ITN.QTD_FALTA_LOCAL + ITN.QTD_FALTA_CONFERENCIA + ITN.QTD_FALTA_CONFERENCIA_LOCAL) " +
                        "               THEN 0 " +
                        "ELSE ITN.QTD_CORTE - (ITN.QTD_FALTA + ITN.QTD_FALTA_LOCAL + ITN.QTD_FALTA_CONFERENCIA + ITN.QTD_FALTA_CONFERENCIA_LOCAL) " +
                        "             END ) != 0 )   ";
            }
            else if (STATUS.equals("CP"))
            {
                // CP keeps items whose count is not closed. When COALESCE(QTD_CORTE,0) is 0,
                // conferred plus all four shortages is compared with QTD + QTD_CORTE. Example: QTD
                // 10, conferred 7, shortages 3 gives 10 - 10 = 0, so the item is dropped. With a
                // cut, only the conferred total is compared with QTD: for QTD 10 and cut 2,
                // conferred 8 keeps the item and conferred 10 drops it.
                filtro += " AND (CASE WHEN COALESCE(ITN.QTD_CORTE,0) = 0 THEN " +
                        " ((ITN.QTD_CONFERIDO " +
                        "           + ITN.QTD_CONFERIDO_LOCAL " +
                        "           + ITN.QTD_FALTA " +
                        "           + ITN.QTD_FALTA_LOCAL " +
                        "           + ITN.QTD_FALTA_CONFERENCIA " +
                        "           + ITN.QTD_FALTA_CONFERENCIA_LOCAL) - (ITN.QTD + ITN.QTD_CORTE)) != 0 " +
                        "            ELSE (ITN.QTD_CONFERIDO + ITN.QTD_CONFERIDO_LOCAL)  != ITN.QTD " +
                        "             END )   ";
            }
            else if (STATUS.equals("S"))
            {
                // S keeps items with any quantity in QTD_CONFERIDO or QTD_CONFERIDO_LOCAL.
                filtro += " AND (ITN.QTD_CONFERIDO + ITN.QTD_CONFERIDO_LOCAL ) != 0.0 ";
            }
            else if (STATUS.equals("F"))
            {
                // F looks only at the two separation shortage columns. F2 below also adds the two
                // conference shortage columns.
                filtro += " AND (ITN.QTD_FALTA + ITN.QTD_FALTA_LOCAL) != 0.0 ";
            }
            else if (STATUS.equals("F2"))
            {
                filtro += " AND (ITN.QTD_FALTA_CONFERENCIA + ITN.QTD_FALTA_CONFERENCIA_LOCAL + ITN.QTD_FALTA + ITN.QTD_FALTA_LOCAL) != 0.0 ";
            }
        }

        // The two local-only flags are independent. When both are set their conditions are ANDed,
        // so an item needs either a positive QTD_CONFERIDO_LOCAL, or both a positive local
        // separation shortage and a positive local conference shortage.
        if (apenasSeparacaoLocal)
            filtro += " AND (ITN.QTD_CONFERIDO_LOCAL > 0.0 OR ITN.QTD_FALTA_LOCAL > 0.0) ";

        if (apenasConferenciaLocal)
            filtro += " AND (ITN.QTD_CONFERIDO_LOCAL > 0.0 OR ITN.QTD_FALTA_CONFERENCIA_LOCAL > 0.0) ";

        Empresa.isMONGOIOS();

        // The LEFT OUTER JOINs keep items whose header, product, supplier or section row is
        // missing. Selecting ITN.* plus only CAB.EM_SEPARACAO keeps column names unique for
        // getColumnIndex below. GROUP BY ITN.CODIGO_INTERNO yields one row per item even when a
        // join matches several rows. Rows are ordered by ORDEM, then section descriptions, then
        // product description, with the most recently conferred first.
        final String sql = "SELECT ITN.*, CAB.EM_SEPARACAO " +
                " FROM CARGA_ITN ITN " +
                "   LEFT OUTER JOIN CARGA CAB ON (CAB.COD_BORD=ITN.COD_BORD) " +
                "   LEFT OUTER JOIN PRODUTOS P ON (P.COD_PROD=ITN.COD_PROD) " +
                "   LEFT OUTER JOIN FORNECEDORES F ON (F.COD_FORN=P.COD_FORN) " +
                "   LEFT OUTER JOIN SECAO SEC ON (SEC.COD_SEC=P.COD_SEC) " +
                " WHERE " + filtro +
                " GROUP BY ITN.CODIGO_INTERNO " +
                " ORDER BY " +
                " ITN.ORDEM," +
                " SEC.DESCRICAO2," +
                " SEC.DESCRICAO," +
                " P.DESCRICAO," +
                " ITN.ULTIMA_CONFERENCIA DESC ";

        // Logs the complete statement, filter values included, at info level under the tag SQL
        // BDITENS.
        Log.i("SQL BDITENS", sql);


        Cursor cursor = BancoDeDados.query(sql);

        if (cursor != null)
        {
            try {
                // Each row becomes a new CargaItem. Quantities are read as doubles,
                // ULTIMA_CONFERENCIA as a long, ORDEM as an int, and the remaining columns as
                // strings.
                for (boolean primeiro = cursor.moveToFirst(); primeiro; primeiro = cursor.moveToNext()) {
                    CargaItem cargaItem = new CargaItem();

                    cargaItem.setCOD_PROD(cursor.getString(cursor.getColumnIndex("COD_PROD")));
                    cargaItem.setCOD_BORD(cursor.getString(cursor.getColumnIndex("COD_BORD")));

                    cargaItem.setQTD(cursor.getDouble(cursor.getColumnIndex("QTD")));
                    cargaItem.setQTD_CORTE(cursor.getDouble(cursor.getColumnIndex("QTD_CORTE")));
                    cargaItem.setQTD_CONFERIDO(cursor.getDouble(cursor.getColumnIndex("QTD_CONFERIDO")));
                    cargaItem.setQTD_CONFERIDO_LOCAL(cursor.getDouble(cursor.getColumnIndex("QTD_CONFERIDO_LOCAL")));
                    cargaItem.setQTD_FALTA(cursor.getDouble(cursor.getColumnIndex("QTD_FALTA")));
                    cargaItem.setQTD_FALTA_LOCAL(cursor.getDouble(cursor.getColumnIndex("QTD_FALTA_LOCAL")));
                    cargaItem.setQTD_FALTA_CONFERENCIA(cursor.getDouble(cursor.getColumnIndex("QTD_FALTA_CONFERENCIA")));
                    cargaItem.setQTD_FALTA_CONFERENCIA_LOCAL(cursor.getDouble(cursor.getColumnIndex("QTD_FALTA_CONFERENCIA_LOCAL")));

                    cargaItem.setULTIMA_CONFERENCIA(cursor.getLong(cursor.getColumnIndex("ULTIMA_CONFERENCIA")));
                    cargaItem.setSINCRONIZADO(cursor.getString(cursor.getColumnIndex("SINCRONIZADO")));
                    cargaItem.setORDEM(cursor.getInt(cursor.getColumnIndex("ORDEM")));
                    cargaItem.setGELADO(cursor.getString(cursor.getColumnIndex("GELADO")));
                    cargaItem.setCODIGO_BIPADO(cursor.getString(cursor.getColumnIndex("CODIGO_BIPADO")));
                    cargaItem.setCOD_FORN(cursor.getString(cursor.getColumnIndex("COD_FORN")));
                    cargaItem.setCOD_SEC(cursor.getString(cursor.getColumnIndex("COD_SEC")));
                    cargaItem.setRUA(cursor.getString(cursor.getColumnIndex("RUA")));
                    cargaItem.setBLOCO(cursor.getString(cursor.getColumnIndex("BLOCO")));
                    cargaItem.setRUA_BLOCO(cursor.getString(cursor.getColumnIndex("RUA_BLOCO")));
                    cargaItem.setSEP_FUNC_FORN(cursor.getString(cursor.getColumnIndex("SEP_FUNC_FORN")));
                    cargaItem.setCONF_FUNC_FORN(cursor.getString(cursor.getColumnIndex("CONF_FUNC_FORN")));
                    cargaItem.setSEP_FUNC_RUA(cursor.getString(cursor.getColumnIndex("SEP_FUNC_RUA")));
                    cargaItem.setCONF_FUNC_RUA(cursor.getString(cursor.getColumnIndex("CONF_FUNC_RUA")));
                    cargaItem.setSEP_FUNC_RUA_BLOCO(cursor.getString(cursor.getColumnIndex("SEP_FUNC_RUA_BLOCO")));
                    cargaItem.setCONF_FUNC_RUA_BLOCO(cursor.getString(cursor.getColumnIndex("CONF_FUNC_RUA_BLOCO")));
                    cargaItem.setSEP_FUNC(cursor.getString(cursor.getColumnIndex("SEP_FUNC")));
                    cargaItem.setCONF_FUNC(cursor.getString(cursor.getColumnIndex("CONF_FUNC")));
                    cargaItem.setEM_SEPARACAO(cursor.getString(cursor.getColumnIndex("EM_SEPARACAO")));

                    cargaItens.add(cargaItem);
                }
            } catch (Throwable e) {
                // If mapping fails, the cursor is closed before the error is rethrown. On the
                // normal path it is closed after the try.
                if (cursor != null)
                    cursor.close();
                throw e;
            }
        }
        if (cursor != null)
            cursor.close();

        return cargaItens;
    }

    /**
     * Removes every CARGA_ITN row for the item's COD_BORD and COD_PROD pair, both bound as ?
     * arguments, so duplicate rows for that product are all deleted. Returns true when the delete
     * reports more than zero rows.
     */
    public static boolean apagarVendaIten(CargaItem carga) {
        Global.incFunc();
        return BancoDeDados.delete("CARGA_ITN",
                "COD_BORD = ? and COD_PROD = ? ",
                new String[]{carga.getCOD_BORD(), carga.getCOD_PROD()}) > 0;
    }

}
