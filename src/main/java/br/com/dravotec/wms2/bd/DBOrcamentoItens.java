/*
 * Reads, writes and deletes order item rows in the local SQLite table ORCAMENTO_ITN. Writes copy
 * the item's quantities, codes and supplier fields into ContentValues and hand them to
 * BancoDeDados with the replace conflict strategy. Reads build a WHERE clause by appending AND
 * conditions to a 1=1 seed, one for each filter that is set. They then join products and sections,
 * and map each cursor row back into an OrcamentoItem. Text spliced into SQL literals goes through
 * escaparAspas first, and every method is static.
 */
package br.com.dravotec.wms2.bd;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import br.com.dravotec.wms2.beans.Empresa;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.OrcamentoItem;

import java.util.ArrayList;

public class DBOrcamentoItens {

    /**
     * Private constructor, so the class is reached only through its static methods.
     */
    private DBOrcamentoItens() {
    }

    // Duplica aspas simples para que o valor possa ser usado dentro de um literal SQL
    private static String escaparAspas(String valor) {
        // A null value stays null, and any other value has each quote doubled, so a'b becomes
        // a''b, which SQLite reads back as a'b inside quotes.
        return valor == null ? null : valor.replace("'", "''");
    }

    /**
     * Copies the item's fields into column/value pairs and asks BancoDeDados.update for
     * CONFLICT_REPLACE. Under that strategy SQLite replaces a row that clashes on a unique key
     * instead of rejecting it. Returns whatever that call returns.
     */
    public static long gravarOrcamentoItem(OrcamentoItem orcamentoItem) {
        Global.incFunc();
        ContentValues dados = new ContentValues();
        dados.put("CODIGO_ORC_INTERNO", orcamentoItem.getCODIGO_ORC_INTERNO());
        dados.put("COD_EMP", orcamentoItem.getCOD_EMP());
        dados.put("COD_PED", orcamentoItem.getCOD_PED());
        dados.put("DIGITO", orcamentoItem.getDIGITO());
        dados.put("COD_PROD", orcamentoItem.getCOD_PROD());
        dados.put("QTD", orcamentoItem.getQTD());
        dados.put("QTD_CORTE", orcamentoItem.getQTD_CORTE());
        dados.put("QTD_CONFERIDO", orcamentoItem.getQTD_CONFERIDO());
        dados.put("QTD_CONFERIDO_LOCAL", orcamentoItem.getQTD_CONFERIDO_LOCAL());
        dados.put("QTD_FALTA", orcamentoItem.getQTD_FALTA());
        dados.put("QTD_FALTA_LOCAL", orcamentoItem.getQTD_FALTA_LOCAL());
        dados.put("QTD_FALTA_CONFERENCIA", orcamentoItem.getQTD_FALTA_CONFERENCIA());
        dados.put("QTD_FALTA_CONFERENCIA_LOCAL", orcamentoItem.getQTD_FALTA_CONFERENCIA_LOCAL());

        dados.put("SINCRONIZADO", orcamentoItem.getSINCRONIZADO());
        dados.put("ULTIMA_CONFERENCIA", orcamentoItem.getULTIMA_CONFERENCIA());
        dados.put("ORDEM", orcamentoItem.getORDEM());
        dados.put("CODIGO_BIPADO", orcamentoItem.getCODIGO_BIPADO());

        dados.put("COD_FORN", orcamentoItem.getCOD_FORN());
        dados.put("SEP_FUNC_FORN", orcamentoItem.getSEP_FUNC_FORN());
        dados.put("CONF_FUNC_FORN", orcamentoItem.getCONF_FUNC_FORN());

        return BancoDeDados.update("ORCAMENTO_ITN", null, dados, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Lists the items matching every filter that is set, all joined with AND. Null or empty
     * strings and false flags add no condition, so passing nothing lists the whole table. The
     * result is never null, because a null or empty cursor gives an empty list.
     */
    public static ArrayList<OrcamentoItem> getOrcamentoItens(String codigoOrcInterno, String codProd,
                                                             String codsecao, String situacao,
                                                             String codFornecedor, boolean separacaoLocal, boolean conferenciaLocal
    ) {
        Global.incFunc();
        Global.getGlobal().getLocalEstoque().getID_LOCAL_ESTOQUE();
        // Seeding with 1=1 lets each later filter begin with AND, whichever earlier filters
        // applied.
        String filtro = " 1=1 ";
        if (codigoOrcInterno != null && !codigoOrcInterno.isEmpty()) {
            filtro = " 1=1 " +
                    " AND ITN.CODIGO_ORC_INTERNO = '" + escaparAspas(codigoOrcInterno) + "'";
        }

        if (codProd != null && !codProd.isEmpty()) {
            filtro += " AND ITN.COD_PROD = '" + escaparAspas(codProd) + "'";
        }

        // When TIPO_PESQUISA_SECAO is 0, codsecao is matched against the section code, and with
        // any other value it is matched against RUA. These conditions test columns from the
        // left-joined tables, so an item with no product or section row fails them.
        if (codsecao != null && !codsecao.isEmpty()) {
            if (Global.getGlobal().getConfiguracao().getTIPO_PESQUISA_SECAO().equals(0)) {
                filtro += " AND SEC.COD_SEC = '" + escaparAspas(codsecao) + "'";
            } else {
                filtro += " AND SEC.RUA = '" + escaparAspas(codsecao) + "'";
            }
        }
        if (codFornecedor != null && !codFornecedor.isEmpty()) {
            filtro += " AND P.COD_FORN = '" + escaparAspas(codFornecedor) + "'";
        }

        // P keeps items whose recorded quantities do not balance QTD + QTD_CORTE. With
        // separacaoFaltaCortaAutomaticamente on, QTD_FALTA is left out of the sum. Example: QTD
        // 10, QTD_CORTE 0, QTD_CONFERIDO 6, QTD_FALTA 4, others 0. Without the option 6+4-10 = 0,
        // so the item is excluded; with it 6-10 = -4, so it is listed. Values other than P, S, F
        // and F2 add no condition.
        if (situacao != null && !situacao.isEmpty()) {
            if (situacao.equals("P") && Global.getGlobal().getEmpresa().separacaoFaltaCortaAutomaticamente()) {
                filtro += " AND ((ITN.QTD_CONFERIDO " +
                        "           + ITN.QTD_CONFERIDO_LOCAL " +
                        "           + ITN.QTD_FALTA_LOCAL " +
                        "           + ITN.QTD_FALTA_CONFERENCIA " +
                        "           + ITN.QTD_FALTA_CONFERENCIA_LOCAL) - (ITN.QTD + ITN.QTD_CORTE)) != 0";
            } else if (situacao.equals("P")) {
                filtro += " AND ((ITN.QTD_CONFERIDO " +
                        "           + ITN.QTD_CONFERIDO_LOCAL " +
                        "           + ITN.QTD_FALTA " +
                        "           + ITN.QTD_FALTA_LOCAL " +
                        "           + ITN.QTD_FALTA_CONFERENCIA " +
                        "           + ITN.QTD_FALTA_CONFERENCIA_LOCAL) - (ITN.QTD + ITN.QTD_CORTE)) != 0";
            } else if (situacao.equals("S")) {
                // S keeps items with any conferred quantity, local or not.
                filtro += " AND (ITN.QTD_CONFERIDO + ITN.QTD_CONFERIDO_LOCAL ) != 0.0 ";
            } else if (situacao.equals("F")) {
                // F keeps items with any separation shortage, local or not.
                filtro += " AND (ITN.QTD_FALTA + ITN.QTD_FALTA_LOCAL) != 0.0 ";
            } else if (situacao.equals("F2")) {
                // F2 widens F by also counting conference shortages, so an item whose only nonzero
                // value is QTD_FALTA_CONFERENCIA is kept.
                filtro += " AND (ITN.QTD_FALTA_CONFERENCIA + ITN.QTD_FALTA_CONFERENCIA_LOCAL + ITN.QTD_FALTA + ITN.QTD_FALTA_LOCAL) != 0.0 ";
            }
        }

        // Both flags may be set, and then both conditions must hold. For example, an item with
        // only QTD_CONFERIDO_LOCAL above zero passes both.
        if (separacaoLocal) {
            filtro += " AND (ITN.QTD_CONFERIDO_LOCAL > 0.0 OR ITN.QTD_FALTA_LOCAL > 0.0) ";
        }
        if (conferenciaLocal) {
            filtro += " AND (ITN.QTD_CONFERIDO_LOCAL > 0.0 OR ITN.QTD_FALTA_CONFERENCIA_LOCAL > 0.0) ";
        }

        Empresa.isMONGOIOS();
        // The left joins keep items lacking a product or section row. GROUP BY collapses rows the
        // joins may repeat to one per order and product. Rows sort by ORDEM first, then section
        // and product descriptions, then larger ULTIMA_CONFERENCIA values first.
        String sql = "SELECT ITN.*  FROM ORCAMENTO_ITN ITN " +
                "   LEFT OUTER JOIN PRODUTOS P ON (P.COD_PROD=ITN.COD_PROD) " +
                "   LEFT OUTER JOIN SECAO SEC ON (SEC.COD_SEC=P.COD_SEC) " +
                " WHERE " + filtro
                + " GROUP BY ITN.CODIGO_ORC_INTERNO, ITN.COD_PROD " +
                " ORDER BY " +
                " ITN.ORDEM, SEC.DESCRICAO2, SEC.DESCRICAO, P.DESCRICAO, ITN.ULTIMA_CONFERENCIA DESC ";

        Log.i("SQL BDITENS", sql);
        ArrayList<OrcamentoItem> itens = new ArrayList<OrcamentoItem>();
        Cursor cursor = BancoDeDados.query(sql);
        OrcamentoItem item;
        try {
            if (cursor != null) {

                // moveToFirst returns false on an empty cursor, so the body never runs and the
                // list stays empty.
                for (boolean temRegistro = cursor.moveToFirst(); temRegistro; temRegistro = cursor.moveToNext()) {
                    item = new OrcamentoItem();
                    item.setCODIGO_ORC_INTERNO(cursor.getString(cursor.getColumnIndex("CODIGO_ORC_INTERNO")));
                    item.setCOD_EMP(cursor.getInt(cursor.getColumnIndex("COD_EMP")));
                    item.setCOD_PED(cursor.getInt(cursor.getColumnIndex("COD_PED")));

                    item.setDIGITO(cursor.getString(cursor.getColumnIndex("DIGITO")));
                    item.setCOD_PROD(cursor.getString(cursor.getColumnIndex("COD_PROD")));

                    item.setQTD(cursor.getDouble(cursor.getColumnIndex("QTD")));
                    item.setQTD_CORTE(cursor.getDouble(cursor.getColumnIndex("QTD_CORTE")));
                    item.setQTD_CONFERIDO(cursor.getDouble(cursor.getColumnIndex("QTD_CONFERIDO")));
                    item.setQTD_CONFERIDO_LOCAL(cursor.getDouble(cursor.getColumnIndex("QTD_CONFERIDO_LOCAL")));
                    item.setQTD_FALTA(cursor.getDouble(cursor.getColumnIndex("QTD_FALTA")));
                    item.setQTD_FALTA_LOCAL(cursor.getDouble(cursor.getColumnIndex("QTD_FALTA_LOCAL")));
                    item.setQTD_FALTA_CONFERENCIA(cursor.getDouble(cursor.getColumnIndex("QTD_FALTA_CONFERENCIA")));
                    item.setQTD_FALTA_CONFERENCIA_LOCAL(cursor.getDouble(cursor.getColumnIndex("QTD_FALTA_CONFERENCIA_LOCAL")));

                    item.setULTIMA_CONFERENCIA(cursor.getLong(cursor.getColumnIndex("ULTIMA_CONFERENCIA")));

                    item.setSINCRONIZADO(cursor.getString(cursor.getColumnIndex("SINCRONIZADO")));
                    item.setORDEM(cursor.getInt(cursor.getColumnIndex("ORDEM")));
                    item.setCODIGO_BIPADO(cursor.getString(cursor.getColumnIndex("CODIGO_BIPADO")));

                    item.setCOD_FORN(cursor.getString(cursor.getColumnIndex("COD_FORN")));
                    item.setSEP_FUNC_FORN(cursor.getString(cursor.getColumnIndex("SEP_FUNC_FORN")));
                    item.setCONF_FUNC_FORN(cursor.getString(cursor.getColumnIndex("CONF_FUNC_FORN")));

                    itens.add(item);
                }
            }
        } finally {
            // Placed in finally, so the cursor is closed even when reading a column throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return itens;
    }

    /**
     * Deletes the rows matching both the item's order code and product code, and ignores the
     * item's other fields. Returns true when at least one row was removed.
     */
    public static boolean apagarVendaIten(OrcamentoItem orcamentoItem) {
        Global.incFunc();
        long qtd_linhas = BancoDeDados.delete
                ("ORCAMENTO_ITN",
                        "CODIGO_ORC_INTERNO ='" + escaparAspas(orcamentoItem.getCODIGO_ORC_INTERNO()) + "' and " +
                                "COD_PROD='" + escaparAspas(orcamentoItem.getCOD_PROD()) + "' ", null);
        return qtd_linhas > 0;
    }

}
