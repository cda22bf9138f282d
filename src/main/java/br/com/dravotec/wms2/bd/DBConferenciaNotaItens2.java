/*
 * Reads and writes note-checking item rows in the CONF_ITN table, and builds per-street progress
 * lines for one header. gravar copies every item field to BancoDeDados.update. list builds a
 * filtered join of header, item, product, section and supplier rows and turns each cursor row into
 * a ConferenciaNotaItem2. get reuses list with an item id and returns its first row. list and
 * getRuas both choose which product column links to SECAO from the stock location held by Global,
 * so their street and section values come from the same column.
 */
package br.com.dravotec.wms2.bd;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import br.com.dravotec.wms2.beans.AutoCompleteItem;
import br.com.dravotec.wms2.beans.ConferenciaNotaItem2;
import br.com.dravotec.wms2.beans.Empresa;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.validacoes.f;

import java.util.ArrayList;

import org.joda.time.LocalDate;

public class DBConferenciaNotaItens2 {

    /**
     * All members are static; the private constructor stops instances from being created.
     */
    private DBConferenciaNotaItens2() {
    }

    /**
     * Puts every item field into ContentValues under its CONF_ITN column name and hands it to
     * BancoDeDados.update with a null where clause, returning that call's long result.
     */
    public static long gravar(ConferenciaNotaItem2 obj) {
        Global.incFunc();
        ContentValues args = new ContentValues();
        args.put("ID_CONF_ITN", obj.getID_CONF_ITN());
        args.put("ID_CONF_CAB", obj.getID_CONF_CAB());
        args.put("COD_PROD", obj.getCOD_PROD());
        args.put("QTD", obj.getQTD());

        args.put("QTD_CONTAGEM", obj.getQTD_CONTAGEM());
        args.put("QTD_FALTA", obj.getQTD_FALTA());
        args.put("QTD_RECONTAGEM", obj.getQTD_RECONTAGEM());
        args.put("QTD_ENDERECADA", obj.getQTD_ENDERECADA());

        args.put("ULTIMA_CONTAGEM", obj.getULTIMA_CONTAGEM());
        args.put("TIPO", obj.getTIPO());
        //  SO ENTRA SE FOR DIFERENTE DE NULL
        if (obj.getDATA_VENCIMENTO() != null) {
            // When the date is null the key is left out of args entirely, so ContentValues carries
            // nothing for DATA_VENCIMENTO; otherwise the LocalDate is turned into a java.util.Date
            // before being formatted.
            args.put("DATA_VENCIMENTO", f.converterDateEmStringFormatoBanco(obj.getDATA_VENCIMENTO().toDate()));
        }
        return BancoDeDados.update("CONF_ITN", null, args, 5);
    }

    /**
     * Passes 0 as the header id and empty strings for every text filter, so list adds only the
     * item-id condition; returns the first row in list's ordering, or null when nothing matches.
     */
    public static ConferenciaNotaItem2 get(int ID_CONF_ITN, String SECAO_RUA) {
        Global.incFunc();
        ArrayList<ConferenciaNotaItem2> l = DBConferenciaNotaItens2.list(0, ID_CONF_ITN, "", "", "", "", "", "", SECAO_RUA);
        if (l.size() > 0) {
            return l.get(0);
        } else {
            return null;
        }
    }

    /**
     * Each filter adds a condition only when set: an id above 0, or a string that is neither null
     * nor empty. Text values are quoted with DatabaseUtils.sqlEscapeString. FILTRO chooses one of
     * five fixed predicates.
     */
    public static ArrayList<ConferenciaNotaItem2> list(int ID_CONF_CAB, int ID_CONF_ITN, String COD_PROD, String SECAO, String RUA, String FILTRO, String COD_FORN, String TIPO, String SECAO_RUA) {
        Global.incFunc();
        // define quais campos do database de  Secoes (S) sera enviado para o db
        String cod_sec = "COD_SEC";
        // A location id of 1 or lower uses the plain COD_SEC column; a location id of 3, for
        // example, joins sections on P.COD_SEC3.
        if (Global.getGlobal().getLocalEstoque().getID_LOCAL_ESTOQUE() > 1) {
            cod_sec = "COD_SEC" + Global.getGlobal().getLocalEstoque().getID_LOCAL_ESTOQUE();
        }

        String where = " 1=1 ";
        // This is the first condition, so assigning instead of appending drops nothing.
        if (ID_CONF_CAB > 0) {
            where = " 1=1 " + " AND CAB.ID_CONF_CAB = " + ID_CONF_CAB;
        }
        if (ID_CONF_ITN > 0) {
            where += " AND ITN.ID_CONF_ITN = " + ID_CONF_ITN;
        }
        if (COD_PROD != null && !COD_PROD.isEmpty()) {
            where += " AND ITN.COD_PROD = " + DatabaseUtils.sqlEscapeString(COD_PROD);
        }
        if (SECAO != null && !SECAO.isEmpty()) {
            where += " AND S.COD_SEC = " + DatabaseUtils.sqlEscapeString(SECAO);
        }
        if (RUA != null && !RUA.isEmpty()) {
            where += " AND S.RUA = " + DatabaseUtils.sqlEscapeString(RUA);
        }
        if (COD_FORN != null && !COD_FORN.isEmpty()) {
            where += " AND P.COD_FORN = " + DatabaseUtils.sqlEscapeString(COD_FORN);
        }
        if (TIPO != null && !TIPO.isEmpty()) {
            where += " AND ITN.TIPO = " + DatabaseUtils.sqlEscapeString(TIPO);
        }
        if (FILTRO != null && !FILTRO.isEmpty()) {
            // F keeps rows with QTD_FALTA > 0, C keeps QTD_CONTAGEM > 0, E keeps QTD_ENDERECADA >
            // 0, and EP keeps rows whose QTD_CONTAGEM differs from QTD_ENDERECADA; an unknown code
            // adds nothing. For CP with QTD 10, QTD_CONTAGEM 7 and QTD_FALTA 3, a header with
            // CONFERENCIA_CEGA 'S' still lists the item because 10 != 7, while one with 'N' drops
            // it because 7 + 3 = 10. Any row that has a DATA_VENCIMENTO is excluded in both cases.
            if (FILTRO.equals("F")) {
                where += " AND ITN.QTD_FALTA > 0 ";

            } else if (FILTRO.equals("C")) {
                where += " AND ITN.QTD_CONTAGEM > 0.0 ";

            } else if (FILTRO.equals("E")) {
                where += " AND ITN.QTD_ENDERECADA > 0.0 ";

            } else if (FILTRO.equals("CP")) {
                // APRENAS PENDENTES, ITENS QUE FALTAM SER CONFERIDOS OU SEJA -> ITENS QUE A CONTAGEM E FALTA SEJA DIFERENTE DA QUANTIDADE DA NOTA
                // SE CONF_CAB.CONFERENCIA_CEGA = 'S" ENTÃO SIGNIFICA QUE CADA OPERADOR VAI FAZER SUA PROPRIA CONTAGEM ENTÃO  QUANDO A CONTAGEM ESTIVER IGUAL A QTD DA NOTA
                // JA DEVERIA ESTAR OK, NESTE CASO NAO CONSIDERO A FALTA POIS A FALTA PODE SER ZERO E NAO ESTA OK POR ISSO SE CEGA IGNORO A QTD DE FALTA
                where += " AND ITN.DATA_VENCIMENTO IS NULL ";
                where += " AND (  (CAB.CONFERENCIA_CEGA='S' AND ITN.QTD != ITN.QTD_CONTAGEM ) "
                        + "       OR   (CAB.CONFERENCIA_CEGA='N' AND ITN.QTD != (ITN.QTD_CONTAGEM + ITN.QTD_FALTA) )"
                        + " ) ";
            } else if (FILTRO.equals("EP")) {
                where += " AND ITN.QTD_CONTAGEM != ITN.QTD_ENDERECADA  ";
            }
        }

        Empresa.isMONGOIOS();


        // CONF_CAB drives the LEFT OUTER JOINs, so a header with no items still returns one row
        // whose ITN columns are null. Rows are sorted by section descriptions, then product
        // description, then highest ULTIMA_CONTAGEM first.
        String sql = "SELECT ITN.*  "
                + " FROM CONF_CAB CAB "
                + "   LEFT OUTER JOIN CONF_ITN ITN ON (ITN.ID_CONF_CAB=CAB.ID_CONF_CAB) "
                + "   LEFT OUTER JOIN PRODUTOS P ON (P.COD_PROD=ITN.COD_PROD) "
                + "   LEFT OUTER JOIN SECAO S ON (S.COD_SEC=P." + cod_sec + ") "
                + "   LEFT OUTER JOIN FORNECEDORES F ON (F.COD_FORN=P.COD_FORN)"
                + " WHERE " + where
                + " ORDER BY  "
                + " S.DESCRICAO2, S.DESCRICAO, P.DESCRICAO, ITN.ULTIMA_CONTAGEM DESC ";
        Log.i("SQL BDITENS", sql);
        ArrayList<ConferenciaNotaItem2> list = new ArrayList<>();
        Cursor c = BancoDeDados.query(sql);
        try {
            if (c != null) {
                // looping indicando a linha inicial do cursor
                for (boolean hasItem = c.moveToFirst(); hasItem; hasItem = c.moveToNext()) {
                    ConferenciaNotaItem2 obj = new ConferenciaNotaItem2();
                    obj.setID_CONF_ITN(c.getInt(c.getColumnIndex("ID_CONF_ITN")));
                    obj.setID_CONF_CAB(c.getInt(c.getColumnIndex("ID_CONF_CAB")));
                    obj.setCOD_PROD(c.getString(c.getColumnIndex("COD_PROD")));
                    obj.setQTD(c.getDouble(c.getColumnIndex("QTD")));
                    obj.setQTD_CONTAGEM(c.getDouble(c.getColumnIndex("QTD_CONTAGEM")));
                    obj.setQTD_FALTA(c.getDouble(c.getColumnIndex("QTD_FALTA")));
                    obj.setQTD_RECONTAGEM(c.getDouble(c.getColumnIndex("QTD_RECONTAGEM")));
                    obj.setQTD_ENDERECADA(c.getDouble(c.getColumnIndex("QTD_ENDERECADA")));
                    obj.setULTIMA_CONTAGEM(c.getLong(c.getColumnIndex("ULTIMA_CONTAGEM")));
                    obj.setTIPO(c.getString(c.getColumnIndex("TIPO")));

                    // CAMPOS OPCIONAIS
                    if (!c.isNull(c.getColumnIndex("DATA_VENCIMENTO"))) {
                        // A stored date string that fails the isValidDate check leaves
                        // DATA_VENCIMENTO unset on the bean, the same as a NULL column.
                        if (f.isValidDate(c.getString(c.getColumnIndex("DATA_VENCIMENTO")))) {
                            obj.setDATA_VENCIMENTO(new LocalDate(f.converterStringEmDateSemHoraFormatoBanco(c.getString(c.getColumnIndex("DATA_VENCIMENTO")))));
                        }
                    }

                    list.add(obj);
                }
            }
        } finally {
            // The finally block closes the cursor even when reading a row throws.
            if (c != null) {
                c.close();
            }
        }

        return list;
    }

    /**
     * Deletes only the row that matches both the item id and the header id, and returns true when
     * at least one row was removed.
     */
    public static boolean apagar(ConferenciaNotaItem2 obj) {
        Global.incFunc();
        String where = "ID_CONF_ITN =" + obj.getID_CONF_ITN() + " and ID_CONF_CAB=" + obj.getID_CONF_CAB() + " ";
        return BancoDeDados.delete("CONF_ITN", where, null) > 0;
    }

    /**
     * Returns one TODAS entry followed by one entry for each non-empty street. The key is the
     * street, and the value shows items counted against total items with a truncated percentage.
     */
    public static ArrayList<AutoCompleteItem> getRuas(int ID_CONF_CAB) {
        Global.incFunc();
        // define quais campos do database de  Secoes (S) sera enviado para o db
        String cod_sec = "COD_SEC";
        if (Global.getGlobal().getLocalEstoque().getID_LOCAL_ESTOQUE() > 1) {
            cod_sec = "COD_SEC" + Global.getGlobal().getLocalEstoque().getID_LOCAL_ESTOQUE();
        }

        String where = " 1=1 ";
        // The filter uses the ITN alias because neither subquery joins CONF_CAB.
        if (ID_CONF_CAB > 0) {
            where = " 1=1 " + " AND ITN.ID_CONF_CAB = " + ID_CONF_CAB;
        }

        // The first SELECT aggregates without GROUP BY, so it always gives exactly one TODAS row,
        // even with no matching items (CONTADO 0 through COALESCE, TOTAL 0). The second groups by
        // street and drops items whose product or section is missing or whose RUA is empty. The
        // CASE in ORDER BY puts TODAS first, then the streets in alphabetical order.
        String sql = "SELECT Q.* "
                + " FROM ( "
                + " SELECT 'TODAS' AS RUA, "
                + "   COALESCE(SUM(CASE WHEN ITN.QTD_CONTAGEM > 0.0 THEN 1 ELSE 0 END), 0) AS CONTADO, "
                + "   COUNT(ITN.ID_CONF_ITN) AS TOTAL  "
                + " FROM CONF_ITN ITN "
                + " WHERE " + where
                + " UNION ALL "
                + " SELECT S.RUA, "
                + "   COALESCE(SUM(CASE WHEN ITN.QTD_CONTAGEM > 0.0 THEN 1 ELSE 0 END), 0) AS CONTADO, "
                + "   COUNT(ITN.ID_CONF_ITN) AS TOTAL  "
                + " FROM CONF_ITN ITN  "
                + "   LEFT OUTER JOIN PRODUTOS P ON (P.COD_PROD=ITN.COD_PROD) "
                + "   LEFT OUTER JOIN SECAO S ON (S.COD_SEC=P." + cod_sec + ") "
                + " WHERE S.RUA IS NOT NULL AND S.RUA != '' AND " + where
                + " GROUP BY S.RUA "
                + " ) AS Q "
                + " ORDER BY "
                + " CASE WHEN Q.RUA='TODAS' THEN 0 ELSE 1 END, Q.RUA ";

        ArrayList<AutoCompleteItem> list = new ArrayList<>();
        Cursor c = BancoDeDados.query(sql);
        try {
            if (c != null) {
                // looping indicando a linha inicial do cursor
                for (boolean hasItem = c.moveToFirst(); hasItem; hasItem = c.moveToNext()) {
                    AutoCompleteItem obj = new AutoCompleteItem();
                    String RUA = c.getString(c.getColumnIndex("RUA"));
                    double TOTAL = c.getDouble(c.getColumnIndex("TOTAL"));
                    double CONTADO = c.getDouble(c.getColumnIndex("CONTADO"));
                    double percent = 0;
                    // The guard keeps percent at 0 for a zero total, where 0.0 / 0.0 would give
                    // NaN.
                    if (TOTAL > 0) {
                        percent = (double) (CONTADO / TOTAL) * 100;
                    }
                    // A street A with 3 of 8 items counted has percent 37.5 and shows as "A -  3 /
                    // 8 ( 37% )", because the int casts truncate.
                    String desc = RUA + " -  " + (int) CONTADO + " / " + (int) TOTAL + " ( " + (int) percent + "% )";
                    obj.key = RUA;
                    obj.valor = desc;
                    list.add(obj);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return list;
    }
}
