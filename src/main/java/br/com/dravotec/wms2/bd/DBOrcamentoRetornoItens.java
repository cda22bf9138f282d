package br.com.dravotec.wms2.bd;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import br.com.dravotec.wms2.beans.Empresa;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.OrcamentoRetornoItem;
import br.com.dravotec.wms2.validacoes.f;

import java.util.ArrayList;

import org.joda.time.LocalDate;

/**
 * Static helpers that read and write ORCAMENTO_RETORNO_ITN; the private constructor keeps it from
 * being instantiated.
 */
public class DBOrcamentoRetornoItens {

    private DBOrcamentoRetornoItens() {
    }

    /**
     * metodo que ir√° gravar o itens do orcamento retorno.
     *
     * @param item ,o intem
     * @return o resultado da gravacao.
     */
    public static long gravar(OrcamentoRetornoItem item) {
        Global.incFunc();
        ContentValues params = new ContentValues();
        params.put("CODIGO_ORC_INTERNO", item.getCODIGO_ORC_INTERNO());
        params.put("COD_EMP", item.getCOD_EMP());
        params.put("COD_PED", item.getCOD_PED());
        params.put("DIGITO", item.getDIGITO());
        params.put("COD_PROD", item.getCOD_PROD());
        params.put("QTD_CONFERIDO", item.getQTD_CONFERIDO());
        params.put("QTD_AVARIA", item.getQTD_AVARIA());
        params.put("QTD_FALTA", item.getQTD_FALTA());
        params.put("ULTIMA_CONFERENCIA", item.getULTIMA_CONFERENCIA());
        params.put("COD_FUNC", item.getCOD_FUNC());
        // A null expiry date leaves DATA_VENCIMENTO out of the values, so the column gets its
        // default rather than a formatted string.
        if (item.getDATA_VENCIMENTO() != null) {
            params.put("DATA_VENCIMENTO", f.converterDateEmStringFormatoBanco(item.getDATA_VENCIMENTO().toDate()));
        }
        // With CONFLICT_REPLACE a row whose key matches an existing one replaces it, so saving the
        // same item again overwrites it instead of failing.
        return BancoDeDados.update("ORCAMENTO_RETORNO_ITN", null, params, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * metodo que ir√° trazer um item do orcamento retorno.
     *
     * @param codigoOrcInterno ,valor de cod interno.
     * @param codProd          ,o cod do produto.
     * @param dt1              ,data de vencimento
     * @return o item encontrado, ou null se nao houver exatamente um.
     */
    public static OrcamentoRetornoItem get(String codigoOrcInterno, String codProd, LocalDate dt1) {
        Global.incFunc();
        // Passing dt1 == null as primeiraPesquisa makes a lookup without a date match only rows
        // whose DATA_VENCIMENTO IS NULL, not every date of the product.
        ArrayList<OrcamentoRetornoItem> lista = DBOrcamentoRetornoItens.list(codigoOrcInterno, codProd,
                "", "", "", dt1, dt1 == null);
        // Zero matches or several matches (same product with different dates) both give null, so
        // callers cannot tell the two apart.
        if (lista.size() == 1)
            return lista.get(0);
        else
            return null;
    }

    /**
     * metodo que ir√° listar os itens do orcamento retorno. trazendo de acordo
     * com o filtro da sele√ß√£o.
     *
     * @param codigoOrcInterno , valor de cod interno.
     * @param codProd          , o cod do produto.
     * @param secao            , a se√ß√£o.
     * @param filtro           , o filtro.
     * @param codFornecedor    , o codigo do fornecedor.
     * @param dt1              , data de vencimento.
     * @param primeiraPesquisa, sem data, traz apenas itens sem vencimento.
     * @return "ArrayList" da lista de itens do orcamento.
     */
    public static ArrayList<OrcamentoRetornoItem> list(String codigoOrcInterno, String codProd, String secao,
                                                       String filtro, String codFornecedor, LocalDate dt1, boolean primeiraPesquisa) {
        Global.incFunc();
        // " 1=1 " lets every later filter be appended with " AND ..." whether or not an earlier
        // one was added.
        String where = " 1=1 ";
        if ((codigoOrcInterno != null) && (!codigoOrcInterno.isEmpty())) {
            where += " AND ITN.CODIGO_ORC_INTERNO = " + DatabaseUtils.sqlEscapeString(codigoOrcInterno);
        }
        if (codProd != null && !codProd.isEmpty()) {
            where += " AND ITN.COD_PROD = " + DatabaseUtils.sqlEscapeString(codProd);
        }
        if (secao != null && !secao.isEmpty()) {
            // TIPO_PESQUISA_SECAO 0 filters by the product's P.COD_SEC, any other value by SEC.RUA.
            if (Global.getGlobal().getConfiguracao().getTIPO_PESQUISA_SECAO() == 0)
                where += " AND P.COD_SEC = " + DatabaseUtils.sqlEscapeString(secao);
            else where += " AND SEC.RUA = " + DatabaseUtils.sqlEscapeString(secao);

        }
        if ((codFornecedor != null) && (!codFornecedor.isEmpty())) {
            where += " AND P.COD_FORN = " + DatabaseUtils.sqlEscapeString(codFornecedor);
        }
        // Only "C", "A" and "F" filter; any other non-empty value adds no condition and lists all
        // quantities.
        if ((filtro != null) && (!filtro.isEmpty())) {
            if (filtro.equals("C")) {
                //Quantidades conferidas
                where += " AND (ITN.QTD_CONFERIDO) > 0.0 ";
            } else if (filtro.equals("A")) {
                where += " AND (ITN.QTD_AVARIA) > 0.0 ";
            } else if (filtro.equals("F")) {
                where += " AND (ITN.QTD_FALTA) > 0.0 ";
            }
        }
        // A date matches one expiry exactly; with no date, primeiraPesquisa false applies no date
        // filter, true keeps only undated rows.
        if (dt1 != null) {
            where += " AND ITN.DATA_VENCIMENTO='" + f.converterDateEmStringFormatoBanco(dt1.toDate()) + "' ";
        } else if (dt1 == null && primeiraPesquisa) {
            where += " AND ITN.DATA_VENCIMENTO IS NULL " ;
        }
        Empresa.isMONGOIOS();
        // The LEFT joins keep items whose product, supplier or section is missing; GROUP BY leaves
        // one row per order, product and expiry date.
        String sql = "SELECT ITN.*  FROM ORCAMENTO_RETORNO_ITN ITN    LEFT OUTER JOIN PRODUTOS P ON (P.COD_PROD=ITN.COD_PROD)    LEFT OUTER JOIN FORNECEDORES F ON (F.COD_FORN=P.COD_FORN)    LEFT OUTER JOIN SECAO SEC ON (SEC.COD_SEC=P.COD_SEC)  WHERE "
                + where + " GROUP BY ITN.CODIGO_ORC_INTERNO, ITN.COD_PROD, ITN.DATA_VENCIMENTO  ORDER BY  SEC.DESCRICAO2, SEC.DESCRICAO, P.DESCRICAO, ITN.ULTIMA_CONFERENCIA DESC ";
        ArrayList<OrcamentoRetornoItem> retorno = new ArrayList<OrcamentoRetornoItem>();
        Cursor cursor = BancoDeDados.query(sql);
        try {
            if (cursor != null) { // se n√£o estiver nulo
                for (boolean hasNext = cursor.moveToFirst(); hasNext; hasNext = cursor.moveToNext()) { // se for proximo ent√£o
                    OrcamentoRetornoItem item = new OrcamentoRetornoItem();
                    item.setCODIGO_ORC_INTERNO(cursor.getString(cursor
                            .getColumnIndex("CODIGO_ORC_INTERNO")));
                    item.setCOD_EMP(cursor.getInt(cursor.getColumnIndex("COD_EMP")));
                    item.setCOD_PED(cursor.getInt(cursor.getColumnIndex("COD_PED")));
                    item.setDIGITO(cursor.getString(cursor.getColumnIndex("DIGITO")));
                    item.setCOD_PROD(cursor.getString(cursor.getColumnIndex("COD_PROD")));
                    item.setCOD_FUNC(cursor.getString(cursor.getColumnIndex("COD_FUNC")));
                    item.setQTD_CONFERIDO(cursor.getDouble(cursor.getColumnIndex("QTD_CONFERIDO")));
                    item.setQTD_AVARIA(cursor.getDouble(cursor.getColumnIndex("QTD_AVARIA")));
                    item.setQTD_FALTA(cursor.getDouble(cursor.getColumnIndex("QTD_FALTA")));
                    item.setULTIMA_CONFERENCIA(cursor.getLong(cursor
                            .getColumnIndex("ULTIMA_CONFERENCIA")));
                    // A stored date that is NULL or fails isValidDate leaves DATA_VENCIMENTO unset
                    // on the item instead of failing the parse.
                    if (!cursor.isNull(cursor.getColumnIndex("DATA_VENCIMENTO")) && f.isValidDate(cursor.getString(cursor.getColumnIndex("DATA_VENCIMENTO")))) {
                        item.setDATA_VENCIMENTO(new LocalDate(f.converterStringEmDateSemHoraFormatoBanco(cursor.getString(cursor.getColumnIndex("DATA_VENCIMENTO")))));
                    }
                    retorno.add(item);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return retorno;
    }

}
