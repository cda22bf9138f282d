/*
 * Stores and queries per-product check quantities of a trip in the single table VIAGEM_ITN. gravar
 * writes an item through BancoDeDados with replace-on-conflict; list assembles one WHERE clause
 * from optional trip, product, section, supplier, situation and date arguments, groups by trip,
 * product and expiry date, and maps each result row to a ViagemItem; get narrows list to one row.
 * Every method first calls Global.incFunc(), and string filters are spliced in with single quotes
 * doubled.
 */
package br.com.dravotec.wms2.bd;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.dravotec.wms2.beans.Empresa;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.ViagemItem;
import br.com.dravotec.wms2.validacoes.f;

import java.util.ArrayList;

import org.joda.time.LocalDate;

/**
 * Holds only static methods; the private constructor keeps it from being instantiated.
 */
public class DBViagemItens {
    private DBViagemItens() {
    }

    /**
     * Writes the same quantities as the VIAGEM2 variant plus CODIGO, with no devolution id; the
     * result is whatever BancoDeDados.update returns for VIAGEM_ITN with CONFLICT_REPLACE.
     */
    public static long gravar(ViagemItem item) {
        Global.incFunc();
        ContentValues values = new ContentValues();
        values.put("COD_VIAGEM", item.getCOD_VIAGEM());
        values.put("COD_PROD", item.getCOD_PROD());
        values.put("QTD_CONFERIDO", item.getQTD_CONFERIDO());
        values.put("QTD_AVARIA", item.getQTD_AVARIA());
        values.put("QTD_FALTA", item.getQTD_FALTA());
        values.put("QTD_SOBRA", item.getQTD_SOBRA());
        values.put("ULTIMA_CONFERENCIA", item.getULTIMA_CONFERENCIA());
        values.put("COD_FUNC", item.getCOD_FUNC());
        values.put("CODIGO", item.getCODIGO());
        // A null date is omitted from the values rather than written.
        if (!(item.getDATA_VENCIMENTO() == null)) {
            values.put("DATA_VENCIMENTO", f.converterDateEmStringFormatoBanco(item.getDATA_VENCIMENTO().toDate()));
        }
        return BancoDeDados.update("VIAGEM_ITN", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Passes isMostrarSemVencimento as DATA_VENCIMENTO == null, so a null date asks for the
     * undated row of that trip and product rather than every date. Returns the item only for
     * exactly one match, otherwise null.
     */
    public static ViagemItem get(String codVIagem, String codProd, LocalDate DATA_VENCIMENTO) {
        Global.incFunc();
        ArrayList<ViagemItem> lista = DBViagemItens.list(codVIagem, codProd, "", "", "", DATA_VENCIMENTO, DATA_VENCIMENTO == null);
        if (lista.size() == 1) {
            return lista.get(0);
        }
        return null;
    }

    /**
     * Every clause is appended to SQL_WHERE, which starts as "1=1" so the rest can each begin with
     * AND; null or empty strings add nothing.
     */
    public static ArrayList<ViagemItem> list(String codVIagem, String codProd, String secao, String Situacao, String CodForn, LocalDate DATA_VENCIMENTO, boolean isMostrarSemVencimento) {
        Global.incFunc();

        String SQL_WHERE = "";
        if (codVIagem == null || codVIagem.isEmpty()) {
            SQL_WHERE = " 1=1 ";
        } else {
            SQL_WHERE = " 1=1  AND ITN.COD_VIAGEM = '" + codVIagem.replace("'", "''") + "'";
        }
        if (!(codProd == null || codProd.isEmpty())) {
            SQL_WHERE += " AND ITN.COD_PROD = '" + codProd.replace("'", "''") + "'";
        }

        // TIPO_PESQUISA_SECAO 0 matches secao against the product's section code; any other value
        // matches it against the section's RUA.
        if (secao != null && !secao.isEmpty()) {
            if (Global.getGlobal().getConfiguracao().getTIPO_PESQUISA_SECAO().equals(0)) {//0=COD_SEC 1=RUA
                SQL_WHERE += " AND P.COD_SEC = '" + secao.replace("'", "''") + "'";
            } else {
                SQL_WHERE += " AND SEC.RUA = '" + secao.replace("'", "''") + "'";
            }
        }
        if (!(CodForn == null || CodForn.isEmpty())) {
            SQL_WHERE += " AND P.COD_FORN = '" + CodForn.replace("'", "''") + "'";
        }

        // Only C, A, S and F are recognised, each keeping rows with a positive conferred, damaged,
        // surplus or missing quantity; there is no P code here, and any other value adds no
        // filter.
        if (!(Situacao == null || Situacao.isEmpty())) {
            if (Situacao.equals("C")) {
                SQL_WHERE += " AND (ITN.QTD_CONFERIDO) > 0.0 ";
            } else if (Situacao.equals("A")) {
                SQL_WHERE += " AND (ITN.QTD_AVARIA) > 0.0 ";
            } else if (Situacao.equals("S")) {
                SQL_WHERE += " AND (ITN.QTD_SOBRA) > 0.0 ";
            } else if (Situacao.equals("F")) {
                SQL_WHERE += " AND (ITN.QTD_FALTA) > 0.0 ";
            }
        }


        // A date keeps rows with exactly that date in the database string format; no date with the
        // flag set keeps only undated rows; no date with the flag clear leaves dates unfiltered.
        if (DATA_VENCIMENTO != null) {
            SQL_WHERE += " AND ITN.DATA_VENCIMENTO='" + f.converterDateEmStringFormatoBanco(DATA_VENCIMENTO.toDate()) + "' ";
        } else if (DATA_VENCIMENTO == null && isMostrarSemVencimento) {
            SQL_WHERE += " AND ITN.DATA_VENCIMENTO IS NULL ";
        }

        Empresa.isMONGOIOS();

        // Products, suppliers and sections are left-joined so the P. and SEC. filters and the
        // description ordering work; an item without a product row still appears unfiltered but
        // fails any section or supplier filter, since those columns are then NULL. Grouping makes
        // each trip, product and date combination appear once.
        String SQL2 = "SELECT ITN.*  " +
                "FROM VIAGEM_ITN ITN    " +
                "LEFT OUTER JOIN PRODUTOS P ON (P.COD_PROD=ITN.COD_PROD)    " +
                "LEFT OUTER JOIN FORNECEDORES F ON (F.COD_FORN=P.COD_FORN)    " +
                "LEFT OUTER JOIN SECAO SEC ON (SEC.COD_SEC=P.COD_SEC)  " +
                "WHERE " + SQL_WHERE +
                " GROUP BY ITN.COD_VIAGEM, ITN.COD_PROD, ITN.DATA_VENCIMENTO  " +
                "ORDER BY  SEC.DESCRICAO2, SEC.DESCRICAO, P.DESCRICAO, ITN.ULTIMA_CONFERENCIA DESC ";

        ArrayList<ViagemItem> lista = new ArrayList<>();
        // A null cursor gives an empty list; the finally block closes the cursor even if a read
        // fails.
        Cursor c = BancoDeDados.query(SQL2);

        if (c != null) {
            try {

                for (boolean temdados = c.moveToFirst(); temdados; temdados = c.moveToNext()) {
                    ViagemItem item = new ViagemItem();

                    item.setCOD_PROD(c.getString(c.getColumnIndex("COD_PROD")));
                    item.setCOD_VIAGEM(c.getString(c.getColumnIndex("COD_VIAGEM")));
                    item.setCOD_FUNC(c.getString(c.getColumnIndex("COD_FUNC")));
                    item.setCODIGO(c.getString(c.getColumnIndex("CODIGO")));
                    item.setQTD_CONFERIDO(c.getDouble(c.getColumnIndex("QTD_CONFERIDO")));
                    item.setQTD_AVARIA(c.getDouble(c.getColumnIndex("QTD_AVARIA")));
                    item.setQTD_FALTA(c.getDouble(c.getColumnIndex("QTD_FALTA")));
                    item.setQTD_SOBRA(c.getDouble(c.getColumnIndex("QTD_SOBRA")));
                    item.setULTIMA_CONFERENCIA(c.getLong(c.getColumnIndex("ULTIMA_CONFERENCIA")));

                    // The date is set only when present and accepted by f.isValidDate; otherwise
                    // the item's date stays unset.
                    if (!c.isNull(c.getColumnIndex("DATA_VENCIMENTO"))) {
                        if (f.isValidDate(c.getString(c.getColumnIndex("DATA_VENCIMENTO")))) {
                            item.setDATA_VENCIMENTO(new LocalDate(f.converterStringEmDateSemHoraFormatoBanco(c.getString(c.getColumnIndex("DATA_VENCIMENTO")))));
                        }
                    }

                    lista.add(item);
                }
            } finally {
                c.close();
            }
        }

        return lista;
    }
}
