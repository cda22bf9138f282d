/*
 * Stores and queries the per-section count rows of a balance in BALANCO_SEC and builds progress
 * summaries by street and by section. Writing maps a BalancoItemSecaoVencimento bean to columns.
 * getBalancoItens turns optional filters into a WHERE clause over BALANCO_CAB joined to sections,
 * products and suppliers, then maps each row back to a bean; get reuses it to fetch a single row.
 * The two summary methods count counted rows against total rows and return AutoCompleteItem
 * entries keyed by street or section code, with the progress shown as text.
 */
package br.com.dravotec.wms2.bd;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import br.com.dravotec.wms2.beans.AutoCompleteItem;
import br.com.dravotec.wms2.beans.BalancoItemSecaoVencimento;
import br.com.dravotec.wms2.beans.Empresa;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.validacoes.f;

import java.util.ArrayList;

import org.joda.time.LocalDate;

public class DBBalancoItensSecoesVencimentos {

    /**
     * NÃO PERMITE INSTANCIAR A CLASSE
     */
    private DBBalancoItensSecoesVencimentos() {
    }

    public static long gravarBalancoItemSecaoVencimento(BalancoItemSecaoVencimento itemSecaoVenc) {
        Global.incFunc();
        // Columns mirror the bean fields one to one and are written through the same update call
        // used for headers, here targeting BALANCO_SEC.
        ContentValues values = new ContentValues();
        values.put("ID_BALANCO_SEC", itemSecaoVenc.getID_BALANCO_SEC());
        values.put("ID_BALANCO_ITN", itemSecaoVenc.getID_BALANCO_ITN());
        values.put("ID_BALANCO_CAB", itemSecaoVenc.getID_BALANCO_CAB());
        values.put("CODIGO", itemSecaoVenc.getCODIGO());
        values.put("COD_PROD", itemSecaoVenc.getCOD_PROD());
        values.put("COD_SEC", itemSecaoVenc.getCOD_SEC());
        values.put("SECAO_DESC", itemSecaoVenc.getSECAO_DESC());
        values.put("SECAO_ID_LOCAL_ESTOQUE", itemSecaoVenc.getSECAO_ID_LOCAL_ESTOQUE());
        values.put("SECAO_RUA", itemSecaoVenc.getSECAO_RUA());
        values.put("ID_ESTOQUE_AEREO", itemSecaoVenc.getID_ESTOQUE_AEREO());
        // DATA_VENCIMENTO is a Joda LocalDate, converted to java.util.Date before formatting, and
        // it is left out of the values when null.
        if (itemSecaoVenc.getDATA_VENCIMENTO()!=null){
            values.put("DATA_VENCIMENTO", f.converterDateEmStringFormatoBanco(itemSecaoVenc.getDATA_VENCIMENTO().toDate()));
        }
        values.put("VENC_INDETERMINADO", itemSecaoVenc.getVENC_INDETERMINADO());
        values.put("NR_LOTE", itemSecaoVenc.getNR_LOTE());
        values.put("QTD_ATU_B", itemSecaoVenc.getQTD_ATU_B());
        values.put("QTD_CONTAGEM", itemSecaoVenc.getQTD_CONTAGEM());
        values.put("QTD_RECONTAGEM", itemSecaoVenc.getQTD_RECONTAGEM());
        values.put("ULTIMA_CONTAGEM", itemSecaoVenc.getULTIMA_CONTAGEM());
        values.put("ESTOQUE_ZERADO", itemSecaoVenc.getESTOQUE_ZERADO());
        values.put("TIPO", itemSecaoVenc.getTIPO());
        values.put("CONTADO", itemSecaoVenc.getCONTADO());
        values.put("COD_FUNC_CONTADO", itemSecaoVenc.getCOD_FUNC_CONTADO());
        values.put("SECAO_LADO", itemSecaoVenc.getSECAO_LADO());
        return BancoDeDados.update("BALANCO_SEC", null, values, 5);
    }

    /**
     * Método para retornar um item de seção de balanço
     *
     * @param ID_BALANCO_SEC ID no banco de dados
     * @return item encontrado ou null
     */
    public static BalancoItemSecaoVencimento get(int ID_BALANCO_SEC, String key) {
        Global.incFunc();
        // Zero IDs and empty strings switch off every other filter, so only ITN.ID_BALANCO_SEC
        // narrows the query; the first row in the query's ordering is returned, or null when none
        // matches.
        ArrayList<BalancoItemSecaoVencimento> itens = getBalancoItens(0, 0, ID_BALANCO_SEC, "", "", "", "", "", "", key, 0, "", "");
        if (itens.size() > 0) {
            return itens.get(0);
        }
        return null;
    }

    /**
     * Método para retornar os itens de seção de um balanço conforme os filtros informados
     *
     * @return Lista de itens
     */
    public static ArrayList<BalancoItemSecaoVencimento> getBalancoItens(int ID_BALANCO_CAB_P, int ID_BALANCO_ITN_P, int ID_BALANCO_SEC_P, String COD_PROD_P, String COD_SEC_P, String SECAO_RUA_P, String SITUACAO_P, String COD_FORN_P, String TIPO_P, String KEY_P, int ID_LOCAL_ESTOQUE_P, String LADO_P, String NIVEL_P) {
        Global.incFunc();
        ArrayList<BalancoItemSecaoVencimento> itens = new ArrayList<>();

        // Starting with 1=1 lets every filter below be appended the same way as "AND ...", and
        // with no filters the clause is still valid and matches all rows.
        String WHERE = " 1=1 ";
        // Integer filters apply only when greater than zero, so 0 means no filter.
        if (ID_BALANCO_CAB_P > 0) {
            WHERE += " AND CAB.ID_BALANCO_CAB = " + ID_BALANCO_CAB_P;
        }
        if (ID_BALANCO_ITN_P > 0) {
            WHERE += " AND ITN.ID_BALANCO_ITN = " + ID_BALANCO_ITN_P;
        }
        if (ID_BALANCO_SEC_P > 0) {
            WHERE += " AND ITN.ID_BALANCO_SEC = " + ID_BALANCO_SEC_P;
        }
        // Text filters apply only when non-null and non-empty; single quotes are doubled before
        // quoting, so a code such as O'B becomes 'O''B' in the SQL.
        if (COD_PROD_P != null && !COD_PROD_P.isEmpty()) {
            WHERE += " AND ITN.COD_PROD = '" + COD_PROD_P.replace("'", "''") + "'";
        }
        if (COD_SEC_P != null && !COD_SEC_P.isEmpty()) {
            WHERE += " AND ITN.COD_SEC = '" + COD_SEC_P.replace("'", "''") + "'";
        }
        if (SECAO_RUA_P != null && !SECAO_RUA_P.isEmpty()) {
            WHERE += " AND ITN.SECAO_RUA = '" + SECAO_RUA_P.replace("'", "''") + "'";
        }
        if (COD_FORN_P != null && !COD_FORN_P.isEmpty()) {
            // COD_FORN belongs to the product, so this filter works through the PRODUTOS join.
            WHERE += " AND P.COD_FORN = '" + COD_FORN_P.replace("'", "''") + "'";
        }
        if (TIPO_P != null && !TIPO_P.isEmpty()) {
            WHERE += " AND ITN.TIPO = '" + TIPO_P.replace("'", "''") + "'";
        }
        if (ID_LOCAL_ESTOQUE_P > 0) {
            WHERE += " AND SEC.ID_LOCAL_ESTOQUE = " + ID_LOCAL_ESTOQUE_P;
        }
        if (LADO_P != null && !LADO_P.isEmpty()) {
            WHERE += " AND ITN.SECAO_LADO = '" + LADO_P.replace("'", "''") + "'";
        }
        if (NIVEL_P != null && !NIVEL_P.isEmpty()) {
            WHERE += " AND SEC.NIVEL = '" + NIVEL_P.replace("'", "''") + "'";
        }

        // Which flag counts as counted depends on the header: ITN.RECONTADO during a recount,
        // ITN.CONTADO otherwise. Any other SITUACAO value adds no condition.
        if (SITUACAO_P != null && !SITUACAO_P.isEmpty()) {
            if (SITUACAO_P.equals("S")) { // CONTADOS COM QUANTIDADE ZERO
                WHERE += " AND (CASE WHEN CAB.RECONTAGEM='S' THEN ITN.RECONTADO ELSE ITN.CONTADO END) = 'S'  ";
                // The quantity test always uses QTD_CONTAGEM, even during a recount.
                WHERE += " AND ITN.QTD_CONTAGEM = 0.0 ";
            } else if (SITUACAO_P.equals("C")) { // CONTADOS COM QUANTIDADE
                WHERE += " AND (CASE WHEN CAB.RECONTAGEM='S' THEN ITN.RECONTADO ELSE ITN.CONTADO END) = 'S'  ";
                WHERE += " AND ITN.QTD_CONTAGEM > 0.0 ";
            } else if (SITUACAO_P.equals("P")) { // PENDENTES
                // During a recount, an item whose first count is not 'S' is pending whatever its
                // recount flag says. When the chosen value ends up NULL, the SQL comparison is
                // unknown and the row is not returned as pending.
                WHERE += " AND (CASE "
                        +" WHEN CAB.RECONTAGEM = 'S' AND ITN.CONTADO !='S' THEN 'N' "
                        +" WHEN CAB.RECONTAGEM = 'S' THEN ITN.RECONTADO "
                        +" ELSE ITN.CONTADO END) != 'S'  ";
            }
        }
        Empresa.isMONGOIOS();
        // Every join is an outer join from the header, so a header with no BALANCO_SEC rows still
        // gives one row of NULL item columns unless an item filter removes it; only ITN columns
        // are selected.
        String sql = "SELECT ITN.*  "
                +" FROM BALANCO_CAB CAB "
                +"   LEFT OUTER JOIN BALANCO_SEC ITN ON (ITN.ID_BALANCO_CAB=CAB.ID_BALANCO_CAB) "
                +"   LEFT OUTER JOIN SECAO SEC ON (SEC.COD_SEC=ITN.COD_SEC) "
                +"   LEFT OUTER JOIN PRODUTOS P ON (P.COD_PROD=ITN.COD_PROD) "
                +"   LEFT OUTER JOIN FORNECEDORES F ON (F.COD_FORN=P.COD_FORN) "
                +" WHERE " + WHERE;
        // Grouping by the item keys collapses the duplicates that appear when a join matches
        // several SECAO, PRODUTOS or FORNECEDORES rows for one item.
        sql += " GROUP BY ITN.ID_BALANCO_SEC, ITN.ID_BALANCO_ITN, ITN.ID_BALANCO_CAB ";
        // Rows are ordered by section descriptions, then product description, and on ties by the
        // highest ULTIMA_CONTAGEM first.
        sql += " ORDER BY  SEC.DESCRICAO2, SEC.DESCRICAO, P.DESCRICAO, ITN.ULTIMA_CONTAGEM DESC ";
        Log.i("SQL BDITENS", "" + sql);
        Cursor cursor = BancoDeDados.query(sql);
        if (cursor != null) {
            // The finally block closes the cursor even if reading a column throws.
            try {
                for (boolean hasItem = cursor.moveToFirst(); hasItem; hasItem = cursor.moveToNext()) {
                    BalancoItemSecaoVencimento itemSecaoVenc = new BalancoItemSecaoVencimento();
                    itemSecaoVenc.setID_BALANCO_SEC(cursor.getInt(cursor.getColumnIndex("ID_BALANCO_SEC")));
                    itemSecaoVenc.setID_BALANCO_ITN(cursor.getInt(cursor.getColumnIndex("ID_BALANCO_ITN")));
                    itemSecaoVenc.setID_BALANCO_CAB(cursor.getInt(cursor.getColumnIndex("ID_BALANCO_CAB")));
                    itemSecaoVenc.setCODIGO(cursor.getString(cursor.getColumnIndex("CODIGO")));
                    itemSecaoVenc.setCOD_PROD(cursor.getString(cursor.getColumnIndex("COD_PROD")));
                    itemSecaoVenc.setCOD_SEC(cursor.getString(cursor.getColumnIndex("COD_SEC")));
                    itemSecaoVenc.setSECAO_ID_LOCAL_ESTOQUE(cursor.getInt(cursor.getColumnIndex("SECAO_ID_LOCAL_ESTOQUE")));
                    itemSecaoVenc.setSECAO_DESC(cursor.getString(cursor.getColumnIndex("SECAO_DESC")));
                    itemSecaoVenc.setSECAO_RUA(cursor.getString(cursor.getColumnIndex("SECAO_RUA")));
                    itemSecaoVenc.setID_ESTOQUE_AEREO(cursor.getInt(cursor.getColumnIndex("ID_ESTOQUE_AEREO")));
                    itemSecaoVenc.setQTD_ATU_B(cursor.getDouble(cursor.getColumnIndex("QTD_ATU_B")));
                    // The setter is called only for a non-null value that also passes the date
                    // check; otherwise the bean's DATA_VENCIMENTO is not touched.
                    if (!cursor.isNull(cursor.getColumnIndex("DATA_VENCIMENTO"))) {
                        if (f.isValidDate(cursor.getString(cursor.getColumnIndex("DATA_VENCIMENTO")))) {
                            itemSecaoVenc.setDATA_VENCIMENTO(new LocalDate(f.converterStringEmDateSemHoraFormatoBanco(cursor.getString(cursor.getColumnIndex("DATA_VENCIMENTO")))));
                        }
                    }
                    itemSecaoVenc.setVENC_INDETERMINADO(cursor.getString(cursor.getColumnIndex("VENC_INDETERMINADO")));
                    itemSecaoVenc.setNR_LOTE(cursor.getString(cursor.getColumnIndex("NR_LOTE")));
                    itemSecaoVenc.setQTD_CONTAGEM(cursor.getDouble(cursor.getColumnIndex("QTD_CONTAGEM")));
                    itemSecaoVenc.setQTD_RECONTAGEM(cursor.getDouble(cursor.getColumnIndex("QTD_RECONTAGEM")));
                    itemSecaoVenc.setULTIMA_CONTAGEM(cursor.getLong(cursor.getColumnIndex("ULTIMA_CONTAGEM")));
                    itemSecaoVenc.setESTOQUE_ZERADO(cursor.getString(cursor.getColumnIndex("ESTOQUE_ZERADO")));
                    itemSecaoVenc.setTIPO(cursor.getString(cursor.getColumnIndex("TIPO")));
                    itemSecaoVenc.setCONTADO(cursor.getString(cursor.getColumnIndex("CONTADO")));
                    itemSecaoVenc.setRECONTADO(cursor.getString(cursor.getColumnIndex("RECONTADO")));
                    itemSecaoVenc.setCOD_FUNC_CONTADO(cursor.getString(cursor.getColumnIndex("COD_FUNC_CONTADO")));
                    itemSecaoVenc.setSECAO_LADO(cursor.getString(cursor.getColumnIndex("SECAO_LADO")));
                    itens.add(itemSecaoVenc);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return itens;
    }

    /**
     * Método para apagar um item de seção de um balanço
     *
     * @param itemSecaoVenc item que será apagado
     * @return true se alguma linha foi apagada
     */
    public static boolean apagarBalancoItemSecaoVencimento(BalancoItemSecaoVencimento itemSecaoVenc) {
        Global.incFunc();
        // Both the section ID and the header ID must match, and the result is true when the delete
        // reports more than zero rows.
        return BancoDeDados.delete("BALANCO_SEC", "ID_BALANCO_SEC =" + itemSecaoVenc.getID_BALANCO_SEC() + " and ID_BALANCO_CAB=" + itemSecaoVenc.getID_BALANCO_CAB() + " ", null) > 0;
    }

    /**
     * Método para retornar as ruas do balanço com o andamento da contagem
     *
     * @return Lista de ruas
     */
    public static ArrayList<AutoCompleteItem> getRuasBalanco(int ID_BALANCO_CAB_P, int ID_LOCAL_ESTOQUE_P) {
        Global.incFunc();
        ArrayList<AutoCompleteItem> itens = new ArrayList<>();
        String sql = "";

        // WHERE filters item rows inside both halves of the union, while WHERE_RUA filters the
        // combined result, which is how the TODAS line can be dropped.
        String WHERE = " 1=1 ";
        String WHERE_RUA = " 1=1 ";
        if (ID_BALANCO_CAB_P > 0) {
            WHERE += " AND ITN.ID_BALANCO_CAB = " + ID_BALANCO_CAB_P;
        }

        // When this company check is true, the aggregate TODAS line is removed from the result.
        if (Empresa.isMATHEUZAO()) {
            WHERE_RUA += " AND Q.RUA != 'TODAS'";
        }
        if (ID_LOCAL_ESTOQUE_P > 0) {
            WHERE += " and ITN.SECAO_ID_LOCAL_ESTOQUE=" + ID_LOCAL_ESTOQUE_P;
        }
        // The first SELECT has aggregates and no GROUP BY, so it always yields exactly one TODAS
        // row, and COALESCE turns an empty SUM into 0. The second SELECT yields one row per
        // non-empty street. Progress counts only ITN.CONTADO='S', never the recount flag. With
        // ID_BALANCO_CAB_P at 0, the totals span every balance. TODAS sorts first, then the
        // streets by name.
        sql = "SELECT Q.*"
                +" FROM ("
                +"   SELECT 'TODAS' AS RUA, "
                +"    COALESCE(SUM(CASE WHEN ITN.CONTADO='S' THEN 1 ELSE 0 END), 0) AS CONTADO, "
                +"    COUNT(ITN.ID_BALANCO_SEC) AS TOTAL "
                +"   FROM BALANCO_CAB CAB "
                +"  LEFT OUTER JOIN BALANCO_SEC ITN ON (ITN.ID_BALANCO_CAB=CAB.ID_BALANCO_CAB) "
                +"  WHERE " + WHERE
                +" UNION ALL "
                +"  SELECT ITN.SECAO_RUA as RUA, "
                +"    COALESCE(SUM(CASE WHEN ITN.CONTADO='S' THEN 1 ELSE 0 END), 0) AS CONTADO, "
                +"    COUNT(ITN.ID_BALANCO_SEC) AS TOTAL "
                +"   FROM BALANCO_CAB CAB "
                +"   LEFT OUTER JOIN BALANCO_SEC ITN ON (ITN.ID_BALANCO_CAB=CAB.ID_BALANCO_CAB) "
                +"  WHERE ITN.SECAO_RUA IS NOT NULL AND ITN.SECAO_RUA != '' AND " + WHERE
                +" GROUP BY ITN.SECAO_RUA "
                +" ) AS Q "
                +" WHERE " + WHERE_RUA
                +"ORDER BY CASE WHEN Q.RUA='TODAS' THEN 0 ELSE 1 END, Q.RUA ";
        Log.i("SQL BDITENS", "" + sql);
        Cursor cursor = BancoDeDados.query(sql);
        if (cursor != null) {
            try {
                for (boolean hasItem = cursor.moveToFirst(); hasItem; hasItem = cursor.moveToNext()) {
                    AutoCompleteItem item = new AutoCompleteItem();
                    String RUA = cursor.getString(cursor.getColumnIndex("RUA"));
                    double TOTAL = cursor.getDouble(cursor.getColumnIndex("TOTAL"));
                    double CONTADO = cursor.getDouble(cursor.getColumnIndex("CONTADO"));
                    double PERCENTUAL = 0;
                    // Keeps the percentage at 0 for a line with no rows, and the int casts
                    // truncate it: 3 counted of 8 gives 37.5, shown as "R1 -  3 / 8 ( 37% )".
                    if (TOTAL > 0) {
                        PERCENTUAL = (CONTADO / TOTAL) * 100;
                    }
                    String descricao = RUA + " -  "+(int)CONTADO+" / "+(int)TOTAL+" ( "+(int)PERCENTUAL+"% )";
                    // For a street line the key equals ITN.SECAO_RUA, so it can be passed back as
                    // the street filter of getBalancoItens.
                    item.key = RUA;
                    item.valor = descricao;
                    itens.add(item);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return itens;
    }

    /**
     * Método para retornar as seções do balanço com o andamento da contagem
     *
     * @return Lista de seções
     */
    public static ArrayList<AutoCompleteItem> getSecoesBalanco(int ID_BALANCO_CAB_P, int ID_LOCAL_ESTOQUE_P) {
        Global.incFunc();
        ArrayList<AutoCompleteItem> itens = new ArrayList<>();
        String sql = "";

        String WHERE = " 1=1 ";
        // Same structure as the street summary but keyed by section code; here WHERE_RUA tests
        // Q.DESCRICAO.
        String WHERE_RUA = " 1=1 ";
        if (ID_BALANCO_CAB_P > 0) {
            WHERE += " AND ITN.ID_BALANCO_CAB = " + ID_BALANCO_CAB_P;
        }

        if (Empresa.isMATHEUZAO()) {
            WHERE_RUA += " AND Q.DESCRICAO != 'TODAS'";
        }
        if (ID_LOCAL_ESTOQUE_P > 0) {
            WHERE += " and ITN.SECAO_ID_LOCAL_ESTOQUE=" + ID_LOCAL_ESTOQUE_P;
        }
        // The TODAS line carries an empty COD_SEC. Section lines are grouped by code and both
        // descriptions, and a code with no SECAO row gets NULL descriptions, so its label starts
        // with "null". Order is TODAS first, then DESCRICAO2 and DESCRICAO.
        sql = "SELECT Q.*"
                +" FROM ("
                +"   SELECT '' AS COD_SEC, 'TODAS' AS DESCRICAO2,'TODAS' AS DESCRICAO, "
                +"    COALESCE(SUM(CASE WHEN ITN.CONTADO='S' THEN 1 ELSE 0 END), 0) AS CONTADO, "
                +"    COUNT(ITN.ID_BALANCO_SEC) AS TOTAL "
                +"   FROM BALANCO_CAB CAB "
                +"  LEFT OUTER JOIN BALANCO_SEC ITN ON (ITN.ID_BALANCO_CAB=CAB.ID_BALANCO_CAB) "
                +"  WHERE " + WHERE
                +" UNION ALL "
                +"  SELECT ITN.COD_SEC, S.DESCRICAO2, S.DESCRICAO, "
                +"    COALESCE(SUM(CASE WHEN ITN.CONTADO='S' THEN 1 ELSE 0 END), 0) AS CONTADO, "
                +"    COUNT(ITN.ID_BALANCO_SEC) AS TOTAL "
                +"   FROM BALANCO_CAB CAB "
                +"   LEFT OUTER JOIN BALANCO_SEC ITN ON (ITN.ID_BALANCO_CAB=CAB.ID_BALANCO_CAB) "
                +"   LEFT OUTER JOIN SECAO S ON (S.COD_SEC=ITN.COD_SEC) "
                +"  WHERE ITN.COD_SEC IS NOT NULL AND ITN.COD_SEC != '' AND " + WHERE
                +" GROUP BY ITN.COD_SEC, S.DESCRICAO2, S.DESCRICAO "
                +" ) AS Q "
                +" WHERE " + WHERE_RUA
                +"ORDER BY CASE WHEN Q.DESCRICAO='TODAS' THEN 0 ELSE 1 END, Q.DESCRICAO2, Q.DESCRICAO ";
        Log.i("SQL BDITENS", "" + sql);
        Cursor cursor = BancoDeDados.query(sql);
        if (cursor != null) {
            try {
                for (boolean hasItem = cursor.moveToFirst(); hasItem; hasItem = cursor.moveToNext()) {
                    AutoCompleteItem item = new AutoCompleteItem();
                    String COD_SEC = cursor.getString(cursor.getColumnIndex("COD_SEC"));
                    String DESCRICAO = cursor.getString(cursor.getColumnIndex("DESCRICAO"));
                    double TOTAL = cursor.getDouble(cursor.getColumnIndex("TOTAL"));
                    double CONTADO = cursor.getDouble(cursor.getColumnIndex("CONTADO"));
                    double PERCENTUAL = 0;
                    // Same guard and truncation as for streets; a section with 0 of 5 counted
                    // shows "( 0% )".
                    if (TOTAL > 0) {
                        PERCENTUAL = (CONTADO / TOTAL) * 100;
                    }
                    String descricao = DESCRICAO + " -  "+(int)CONTADO+" / "+(int)TOTAL+" ( "+(int)PERCENTUAL+"% )";
                    // The key is the section code; it is empty for the TODAS line, which
                    // getBalancoItens reads as no COD_SEC filter.
                    item.key = COD_SEC;
                    item.valor = descricao;
                    itens.add(item);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return itens;
    }

}
