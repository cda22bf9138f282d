/*
 * Stores, filters and deletes VIAGEM2_DEV rows and computes their pending quantities. gravar maps
 * a Viagem2Devolucao to ContentValues for BancoDeDados.update. list assembles a WHERE clause from
 * optional filters, escaping string values with escapar, and joins the product, supplier and
 * section tables so those filters can apply; it rebuilds each row by column name, and get narrows
 * list to a single id. The two qtdPendente methods subtract the summed QTD_CONFERIDO, QTD_AVARIA
 * and QTD_FALTA of linked VIAGEM2_ITN rows from QTD_DEV, either per row or per product. Every
 * cursor the class opens is closed in a finally block.
 */
package br.com.dravotec.wms2.bd;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import br.com.dravotec.wms2.beans.Empresa;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.Viagem2Devolucao;
import br.com.dravotec.wms2.validacoes.f;

import java.util.ArrayList;

public class DBViagem2Devolucoes {

    /**
     * Private, so the class is used only through its static methods.
     */
    private DBViagem2Devolucoes() {
    }

    /**
     * Grava o registro da devolucao.
     */
    public static long gravar(Viagem2Devolucao devolucao) {

        Global.incFunc();

        ContentValues valores = new ContentValues();
        valores.put("ID_DEVOLUCAO_ITN", devolucao.getID_DEVOLUCAO_ITN());
        valores.put("COD_VIAGEM", devolucao.getCOD_VIAGEM());
        valores.put("COD_PROD", devolucao.getCOD_PROD());
        valores.put("QTD_DEV", devolucao.getQTD_DEV());

        valores.put("COD_BORD", devolucao.getCOD_BORD());
        valores.put("COD_PED", devolucao.getCOD_PED());
        valores.put("COD_EMP", devolucao.getCOD_EMP());
        valores.put("DIGITO", devolucao.getDIGITO());
        valores.put("COD_CLI", devolucao.getCOD_CLI());
        valores.put("TIPO_FAT", devolucao.getTIPO_FAT());
        valores.put("COD_FORM", devolucao.getCOD_FORM());
        valores.put("ID_DEVOLUCAO", devolucao.getID_DEVOLUCAO());
        valores.put("TIPO_DEV", devolucao.getTIPO_DEV());
        valores.put("COD_MOTIVO", devolucao.getCOD_MOTIVO());
        valores.put("COD_RESP", devolucao.getCOD_RESP());
        valores.put("OBS", devolucao.getOBS());
        valores.put("APELIDO", devolucao.getAPELIDO());
        valores.put("FANT_CLI", devolucao.getFANT_CLI());
        valores.put("MOTIVO_DESCRICAO", devolucao.getMOTIVO_DESCRICAO());
        // A null date leaves the DATA_DEVOLUCAO key out of valores, so the converter is only given
        // a non-null Date.
        if (devolucao.getDATA_DEVOLUCAO() != null)
            valores.put("DATA_DEVOLUCAO", f.converterDateEmStringFormatoBanco(devolucao.getDATA_DEVOLUCAO()));

        // Same call shape as for the trip table: a null second argument and the fixed value 5,
        // with the long from update returned as is.
        return BancoDeDados.update("VIAGEM2_DEV", null, valores, 5);

    }

    /**
     * Retorna somente um determinado registro
     */
    public static Viagem2Devolucao get(int idDevolucaoItn) {
        Global.incFunc();

        // Empty strings disable every text filter, leaving only the id. Exactly one row is
        // required, and none or several rows give null. An id of 0 or less adds no id filter, so
        // get(0) returns null on a three-row table but returns the only row of a one-row table.
        ArrayList<Viagem2Devolucao> devolucoes = list(idDevolucaoItn, "", "", "", "", "");
        if (devolucoes.size() == 1) {
            return devolucoes.get(0);
        }

        return null;
    }

    /**
     * Lista de Viagem2Devolucao conforme os filtros informados
     */
    public static ArrayList<Viagem2Devolucao> list(int idDevolucaoItn, String codviagem, String codProd, String secao, String situacao, String codFornecedor) {
        Global.incFunc();

        StringBuilder where = new StringBuilder();
        String idDevolucaoString = " 1=1 ";

        // Only positive ids are filtered; the int is appended directly because it cannot contain
        // quotes.
        if (idDevolucaoItn > 0) {
            idDevolucaoString += " AND ITN.ID_DEVOLUCAO_ITN = " + idDevolucaoItn;
        }

        where.append(idDevolucaoString);

        // Each text filter is skipped when null or empty, so passing "" means no restriction on
        // that column.
        if (codviagem != null && !codviagem.isEmpty()) {
            where.append(" AND ITN.COD_VIAGEM").append(" = '").append(escapar(codviagem)).append("'");
        }

        if (codProd != null && !codProd.isEmpty()) {
            where.append(" AND ITN.COD_PROD = '").append(escapar(codProd)).append("'");
        }

        // Filtro por seção conforme o tipo de pesquisa configurado
        if (secao != null && !secao.isEmpty()) {
            // A search-type setting of 0 matches the section code; any other value matches the RUA
            // column instead, using the same escaped text.
            if (Global.getGlobal().getConfiguracao().getTIPO_PESQUISA_SECAO().equals(0)) {
                where.append(" AND SEC.COD_SEC = '").append(escapar(secao)).append("'");
            } else {
                where.append(" AND SEC.RUA = '").append(escapar(secao)).append("'");
            }
        }

        if (codFornecedor != null && !codFornecedor.isEmpty()) {
            where.append(" AND P.COD_FORN = '").append(escapar(codFornecedor)).append("'");
        }

        // Ajuste especial para situacao.
        if (situacao != null && !situacao.isEmpty()) {
            // Only "C" selects rows whose QTD_CONFERIDO plus QTD_CONFERIDO_LOCAL is above zero;
            // every other non-empty value selects rows where that sum is exactly zero.
            if (situacao.equals("C")) {
                where.append(" AND (").append("ITN.QTD_CONFERIDO + ITN.QTD_CONFERIDO_LOCAL ) > 0.0 ");
            } else {
                where.append(" AND (").append("ITN.QTD_CONFERIDO + ITN.QTD_CONFERIDO_LOCAL ) = 0.0 ");
            }
        }

        Empresa.isMONGOIOS();
        StringBuilder sql = new StringBuilder();
        // The LEFT OUTER JOINs keep items that have no matching product or section, but a
        // non-empty secao or codFornecedor filter then drops them because their joined columns are
        // null. GROUP BY ITN.ID_DEVOLUCAO_ITN returns each item only once, even when a join
        // matches several rows.
        sql.append("").append("SELECT ITN.* ").append(" FROM ").append("VIAGEM2_DEV").append(" ITN").append(" LEFT OUTER JOIN PRODUTOS P ON (P.COD_PROD=ITN.COD_PROD)")
                .append(" LEFT OUTER JOIN FORNECEDORES F ON (F.COD_FORN=P.COD_FORN)").append(" LEFT OUTER JOIN SECAO SEC ON (SEC.COD_SEC=P.COD_SEC)").append(" WHERE ").append(where)
                .append(" GROUP BY ITN.ID_DEVOLUCAO_ITN").append(" ORDER BY ");
        // DESC applies only to P.DESCRICAO, and the section descriptions sort ascending, so within
        // one section product Z comes before product A.
        sql.append(" SEC.DESCRICAO2, SEC.DESCRICAO, P.DESCRICAO DESC ");

        // The finished SQL is written to the Android log at info level under the tag SQL BDITENS.
        Log.i("SQL BDITENS", sql.toString());
        ArrayList<Viagem2Devolucao> devolucoes = new ArrayList<Viagem2Devolucao>();

        Cursor c = BancoDeDados.query(sql.toString());
        try {
            if (c != null) {
                for (boolean existeRegistro = c.moveToFirst(); existeRegistro; existeRegistro = c.moveToNext()) {
                    Viagem2Devolucao devolucao = new Viagem2Devolucao();
                    devolucao.setID_DEVOLUCAO_ITN(c.getInt(c.getColumnIndex("ID_DEVOLUCAO_ITN")));
                    devolucao.setCOD_VIAGEM(c.getString(c.getColumnIndex("COD_VIAGEM")));
                    devolucao.setCOD_PROD(c.getString(c.getColumnIndex("COD_PROD")));
                    devolucao.setQTD_DEV(c.getDouble(c.getColumnIndex("QTD_DEV")));
                    devolucao.setCOD_BORD(c.getString(c.getColumnIndex("COD_BORD")));
                    devolucao.setCOD_PED(c.getInt(c.getColumnIndex("COD_PED")));
                    devolucao.setCOD_EMP(c.getInt(c.getColumnIndex("COD_EMP")));
                    devolucao.setDIGITO(c.getString(c.getColumnIndex("DIGITO")));
                    devolucao.setCOD_CLI(c.getString(c.getColumnIndex("COD_CLI")));
                    devolucao.setTIPO_FAT(c.getString(c.getColumnIndex("TIPO_FAT")));
                    devolucao.setCOD_FORM(c.getString(c.getColumnIndex("COD_FORM")));
                    devolucao.setID_DEVOLUCAO(c.getInt(c.getColumnIndex("ID_DEVOLUCAO")));
                    devolucao.setTIPO_DEV(c.getString(c.getColumnIndex("TIPO_DEV")));
                    devolucao.setCOD_MOTIVO(c.getString(c.getColumnIndex("COD_MOTIVO")));
                    devolucao.setCOD_RESP(c.getString(c.getColumnIndex("COD_RESP")));
                    devolucao.setOBS(c.getString(c.getColumnIndex("OBS")));
                    devolucao.setAPELIDO(c.getString(c.getColumnIndex("APELIDO")));
                    devolucao.setFANT_CLI(c.getString(c.getColumnIndex("FANT_CLI")));
                    devolucao.setMOTIVO_DESCRICAO(c.getString(c.getColumnIndex("MOTIVO_DESCRICAO")));
                    // The date is set only when the column is non-null and passes f.isValidDate;
                    // otherwise it is left unset on the bean.
                    if (!c.isNull(c.getColumnIndex("DATA_DEVOLUCAO")) && f.isValidDate(c.getString(c.getColumnIndex("DATA_DEVOLUCAO")))) {
                        devolucao.setDATA_DEVOLUCAO(f.converterStringEmDateComHoraFormatoBanco(c.getString(c.getColumnIndex("DATA_DEVOLUCAO"))));
                    }
                    devolucoes.add(devolucao);
                }
            }
        } finally {
            if (c != null)
                c.close();
        }

        return devolucoes;
    }


    /**
     * Returns QTD_DEV minus the summed checked, damaged and missing quantities of all VIAGEM2_ITN
     * rows linked to this id. COALESCE turns missing sums into 0, so an item with no linked rows
     * yields its full QTD_DEV; for example, QTD_DEV 10 with linked totals of conferido 4, avaria 1
     * and falta 0 gives 5.
     */
    public static double qtdPendenteDevolucao(int idDevolucao) {
        Global.incFunc();
        StringBuilder sql = new StringBuilder();
        sql.append("");
        sql.append(" SELECT D.QTD_DEV - (COALESCE(SUM(I.QTD_CONFERIDO),0) + COALESCE(SUM(I.QTD_AVARIA),0) + COALESCE(SUM(I.QTD_FALTA),0) )");
        sql.append(" FROM " + "VIAGEM2_DEV" + " D ");
        sql.append(" LEFT OUTER JOIN " + "VIAGEM2_ITN" + " I ON (I.ID_DEVOLUCAO_ITN=D.ID_DEVOLUCAO_ITN) ");
        sql.append(" WHERE D.ID_DEVOLUCAO_ITN= " + idDevolucao);

        Cursor c = BancoDeDados.query(sql.toString());
        try {

            // Any row count other than one is reported as 0 pending.
            if (c.getCount() != 1) {
                return 0;
            }

            c.moveToFirst();
            return c.getDouble(0);
        } finally {
            c.close();
        }
    }


    /**
     * The subquery totals QTD_DEV over every VIAGEM2_DEV row of the product, and the outer sums
     * cover the item rows linked to all of them. For example, rows with QTD_DEV 6 and 4, plus
     * linked items with conferido 3 and 2 and falta 1, give 10 - 6 = 4.
     */
    public static double qtdPendenteProduto(String codProduto) {
        Global.incFunc();
        StringBuilder sql = new StringBuilder();
        sql.append("");
        sql.append(" SELECT (SELECT SUM(QTD_DEV) FROM VIAGEM2_DEV WHERE COD_PROD = D.COD_PROD) - (COALESCE(SUM(I.QTD_CONFERIDO),0) + COALESCE(SUM(I.QTD_AVARIA),0) + COALESCE(SUM(I.QTD_FALTA),0) )");
        sql.append(" FROM " + "VIAGEM2_DEV" + " D ");
        sql.append(" LEFT OUTER JOIN " + "VIAGEM2_ITN" + " I ON (I.ID_DEVOLUCAO_ITN=D.ID_DEVOLUCAO_ITN) ");
        sql.append(" WHERE D.COD_PROD= '" + escapar(codProduto) + "' ");
        // GROUP BY yields one row for the product, so a code with no VIAGEM2_DEV rows returns no
        // row and the count check below returns 0.
        sql.append(" GROUP BY D.COD_PROD ");

        Cursor c = BancoDeDados.query(sql.toString());
        try {

            if (c.getCount() != 1) {
                return 0;
            }

            c.moveToFirst();
            return c.getDouble(0);
        } finally {
            c.close();
        }
    }


    /**
     * Deletes by the bean's ID_DEVOLUCAO_ITN and returns true when at least one row was removed,
     * false when none matched.
     */
    public static boolean apagarVendaIten(Viagem2Devolucao devolucao) {
        Global.incFunc();
        int atualizados = (int) BancoDeDados.delete("VIAGEM2_DEV", "ID_DEVOLUCAO_ITN = " + devolucao.getID_DEVOLUCAO_ITN(), null);
        return atualizados > 0;
    }

    /**
     * Empties VIAGEM2_DEV only and returns false when the table was already empty.
     */
    public static boolean apagarTodos() {
        Global.incFunc();
        int atualizados = (int) BancoDeDados.delete("VIAGEM2_DEV", "1=1", null);

        return atualizados > 0;
    }

    // Duplica aspas simples para uso seguro dentro de literal SQL
    private static String escapar(String valor) {
        // A null value passes through as null.
        return valor == null ? null : valor.replace("'", "''");
    }

}
