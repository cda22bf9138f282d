/*
 * Stores and queries per-item check quantities for a trip, where each VIAGEM2_ITN row is tied to a
 * VIAGEM2_DEV row by ID_DEVOLUCAO_ITN. gravar writes one item through BancoDeDados with
 * replace-on-conflict. list builds raw SQL that unions the dated VIAGEM2_ITN rows with one balance
 * row per VIAGEM2_DEV entry, then filters and sorts that union by product, supplier and section.
 * get narrows list to a single match, and apagarVendaIten deletes by trip and product. Every
 * method first calls Global.incFunc(), and string filters are spliced into the SQL with single
 * quotes doubled.
 */
package br.com.dravotec.wms2.bd;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.dravotec.wms2.beans.Empresa;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.Viagem2Item;
import br.com.dravotec.wms2.validacoes.f;

import java.util.ArrayList;

import org.joda.time.LocalDate;

/**
 * Holds only static methods; the private constructor keeps it from being instantiated.
 */
public class DBViagem2Itens {
    private DBViagem2Itens() {
    }

    /**
     * Copies the item's fields into a ContentValues and hands them to BancoDeDados.update on
     * VIAGEM2_ITN with CONFLICT_REPLACE, returning that call's result.
     */
    public static long gravar(Viagem2Item item) {
        Global.incFunc();
        ContentValues values = new ContentValues();
        values.put("COD_VIAGEM", item.getCOD_VIAGEM());
        values.put("COD_PROD", item.getCOD_PROD());
        values.put("ID_DEVOLUCAO_ITN", item.getID_DEVOLUCAO_ITN());
        values.put("QTD_CONFERIDO", item.getQTD_CONFERIDO());
        values.put("QTD_AVARIA", item.getQTD_AVARIA());
        values.put("QTD_SOBRA", item.getQTD_SOBRA());
        values.put("QTD_FALTA", item.getQTD_FALTA());
        values.put("ULTIMA_CONFERENCIA", item.getULTIMA_CONFERENCIA());
        values.put("COD_FUNC", item.getCOD_FUNC());
        // A null expiry date leaves DATA_VENCIMENTO out of the values instead of writing it; a set
        // date is stored in the database string format that list later parses back.
        if (!(item.getDATA_VENCIMENTO() == null)) {
            values.put("DATA_VENCIMENTO", f.converterDateEmStringFormatoBanco(item.getDATA_VENCIMENTO().toDate()));
        }
        return BancoDeDados.update("VIAGEM2_ITN", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Reuses list with only the trip, ID_DEVOLUCAO_ITN and date filters, and returns an item only
     * when exactly one row comes back; zero or several matches both give null. With a null date
     * and isMostrarSemVencimento true, only an undated balance row can match.
     */
    public static Viagem2Item get(String codVIagem, int idDevolucao, LocalDate DATA_VENCIMENTO, boolean isMostrarSemVencimento) {
        Global.incFunc();
        ArrayList<Viagem2Item> lista = DBViagem2Itens.list(codVIagem, idDevolucao, "", "", DATA_VENCIMENTO, isMostrarSemVencimento, "", "", false);
        if (lista.size() == 1) {
            return lista.get(0);
        }
        return null;
    }

    /**
     * Builds three WHERE fragments: COD_VIAGEM_ID for the dated VIAGEM2_ITN branch, COD_VIAGEM_DEV
     * for the VIAGEM2_DEV balance branch, and COD_SEC_ITN for the outer query over their union.
     * Each starts as "1=1" so every later condition can be appended with AND. Null or empty
     * strings and an idDevolucao of zero or less add no filter.
     */
    public static ArrayList<Viagem2Item> list(String codVIagem, int idDevolucao, String codProd, String secao, LocalDate DATA_VENCIMENTO, boolean isMostrarSemVencimento, String Situacao, String CodForn, boolean isMostarSoConferidos) {
        Global.incFunc();

        String COD_VIAGEM_ID = "";
        String COD_VIAGEM_DEV = "";

        String COD_SEC_ITN = " 1=1 ";


        // The dated branch always requires a non-null DATA_VENCIMENTO, so undated VIAGEM2_ITN rows
        // reach the result only through the balance branch.
        if (codVIagem == null || codVIagem.isEmpty()) {
            COD_VIAGEM_ID = " 1=1 AND I.DATA_VENCIMENTO IS NOT NULL ";
            COD_VIAGEM_DEV = " 1=1 ";
        } else {
            COD_VIAGEM_ID = " 1=1 AND I.DATA_VENCIMENTO IS NOT NULL  AND I.COD_VIAGEM = '" + codVIagem.replace("'", "''") + "'";
            COD_VIAGEM_DEV = " 1=1  AND D.COD_VIAGEM = '" + codVIagem.replace("'", "''") + "'";
        }

        if (idDevolucao > 0) {
            COD_VIAGEM_ID += " AND I.ID_DEVOLUCAO_ITN = " + idDevolucao;
            COD_VIAGEM_DEV += " AND D.ID_DEVOLUCAO_ITN = " + idDevolucao;
        }

        if (!(codProd == null || codProd.isEmpty())) {
            COD_VIAGEM_ID += " AND I.COD_PROD = '" + codProd.replace("'", "''") + "'";
            COD_VIAGEM_DEV += " AND D.COD_PROD = '" + codProd.replace("'", "''") + "'";
        }
        // TIPO_PESQUISA_SECAO decides whether secao is matched against the product's section code
        // (0) or the section's RUA (any other value).
        if (secao != null && !secao.isEmpty()) {
            if (Global.getGlobal().getConfiguracao().getTIPO_PESQUISA_SECAO().equals(0)) {//0=COD_SEC 1=RUA
                COD_SEC_ITN = " 1=1  AND P.COD_SEC = '" + secao.replace("'", "''") + "'";
            } else {
                COD_SEC_ITN = " 1=1  AND SEC.RUA = '" + secao.replace("'", "''") + "'";
            }
        }
        if (!(CodForn == null || CodForn.isEmpty())) {
            COD_SEC_ITN += " AND P.COD_FORN = '" + CodForn.replace("'", "''") + "'";
        }

        // C, A, F and S keep rows with a positive conferred, damaged, missing or surplus quantity;
        // P keeps rows where conferred plus damaged plus missing differs from QTD_DEV; any other
        // code adds nothing. Since the dated branch computes QTD_DEV as that same sum, P can only
        // keep balance rows, e.g. a remaining QTD_DEV of 3 with 0 checked.
        if (!(Situacao == null || Situacao.isEmpty())) {
            if (Situacao.equals("C")) {
                COD_SEC_ITN += " AND (ITN.QTD_CONFERIDO ) > 0.0 ";
            } else if (Situacao.equals("A")) {
                COD_SEC_ITN += " AND (ITN.QTD_AVARIA) > 0.0 ";
            } else if (Situacao.equals("F")) {
                COD_SEC_ITN += " AND (ITN.QTD_FALTA) > 0.0 ";
            } else if (Situacao.equals("S")) {
                COD_SEC_ITN += " AND (ITN.QTD_SOBRA) > 0.0 ";
            } else if (Situacao.equals("P")) {
                COD_SEC_ITN += " AND (ITN.QTD_CONFERIDO + ITN.QTD_AVARIA + ITN.QTD_FALTA) != ITN.QTD_DEV";
            }
        }

        // A given date keeps only dated rows with exactly that date and switches the balance
        // branch off with 1=2. With no date and isMostrarSemVencimento set, the added IS NULL
        // contradicts the dated branch's IS NOT NULL, so only balance rows remain; with no date
        // and the flag clear, both branches contribute.
        if (DATA_VENCIMENTO != null) {
            COD_VIAGEM_ID += " AND I.DATA_VENCIMENTO='" + f.converterDateEmStringFormatoBanco(DATA_VENCIMENTO.toDate()) + "' ";
            COD_VIAGEM_DEV += " AND 1=2 ";
        } else if (DATA_VENCIMENTO == null && isMostrarSemVencimento) {
            COD_VIAGEM_ID += " AND I.DATA_VENCIMENTO IS NULL ";
        }

        if (isMostarSoConferidos) {
            COD_VIAGEM_ID += " AND I.QTD_CONFERIDO > 0";
            COD_VIAGEM_DEV += " AND I.QTD_CONFERIDO > 0";
        }

        Empresa.isMONGOIOS();

        // itens já conferidos com vencimento + saldo das devoluções ainda sem vencimento
        String SQL2 = "SELECT I.COD_VIAGEM,I.ID_DEVOLUCAO_ITN,I.COD_PROD,I.DATA_VENCIMENTO,                 " +
                "I.QTD_CONFERIDO,I.QTD_AVARIA,I.QTD_SOBRA,I.QTD_FALTA,                  " +
                "I.COD_FUNC,I.ULTIMA_CONFERENCIA,                 " +
                "D.COD_BORD,D.COD_PED,D.COD_EMP,D.DIGITO,D.TIPO_FAT,D.COD_FORM,D.COD_MOTIVO,                  " +
                "D.APELIDO, D.FANT_CLI,D.DATA_DEVOLUCAO,D.MOTIVO_DESCRICAO,D.OBS,                  " +
                "I.QTD_CONFERIDO+I.QTD_AVARIA+I.QTD_FALTA AS QTD_DEV  FROM VIAGEM2_ITN I    " +
                "LEFT OUTER JOIN VIAGEM2_DEV D ON (D.ID_DEVOLUCAO_ITN=I.ID_DEVOLUCAO_ITN) WHERE " + COD_VIAGEM_ID +

                " UNION ALL " +

                "SELECT  D.COD_VIAGEM,D.ID_DEVOLUCAO_ITN,D.COD_PROD,NULL,         " +
                "COALESCE(I.QTD_CONFERIDO,0),COALESCE(I.QTD_AVARIA,0),COALESCE(I.QTD_SOBRA,0),COALESCE(I.QTD_FALTA,0),         " +
                "I.COD_FUNC,I.ULTIMA_CONFERENCIA,         " +
                "D.COD_BORD,D.COD_PED,D.COD_EMP,D.DIGITO,D.TIPO_FAT,D.COD_FORM,D.COD_MOTIVO,          " +
                "D.APELIDO, D.FANT_CLI,D.DATA_DEVOLUCAO,D.MOTIVO_DESCRICAO,D.OBS,          " +
                "D.QTD_DEV - (SELECT COALESCE(SUM(V2.QTD_CONFERIDO+V2.QTD_AVARIA+V2.QTD_FALTA),0)                       " +
                "FROM VIAGEM2_ITN V2                       " +
                "WHERE V2.ID_DEVOLUCAO_ITN=D.ID_DEVOLUCAO_ITN                          " +
                "AND V2.DATA_VENCIMENTO IS NOT NULL ) FROM VIAGEM2_DEV D    " +
                "LEFT OUTER JOIN VIAGEM2_ITN I ON (I.ID_DEVOLUCAO_ITN=D.ID_DEVOLUCAO_ITN AND I.DATA_VENCIMENTO IS NULL) WHERE " + COD_VIAGEM_DEV;

        // The union's second branch reports, per VIAGEM2_DEV row, QTD_DEV minus everything already
        // booked on dated VIAGEM2_ITN rows of that ID_DEVOLUCAO_ITN: QTD_DEV 10 with dated rows
        // summing 4 and 3 yields 3. This outer query joins the union to products, suppliers and
        // sections so the COD_SEC_ITN filters can apply, groups on trip, product, date and
        // devolution id so each combination appears once, and sorts by section and product
        // descriptions with the latest conference first.
        String SQL = "SELECT ITN.*  " +
                "FROM (" + SQL2 + ") ITN    " +
                "LEFT OUTER JOIN PRODUTOS P ON (P.COD_PROD=ITN.COD_PROD)    " +
                "LEFT OUTER JOIN FORNECEDORES F ON (F.COD_FORN=P.COD_FORN)    " +
                "LEFT OUTER JOIN SECAO SEC ON (SEC.COD_SEC=P.COD_SEC)  " +
                "WHERE " + COD_SEC_ITN +
                " GROUP BY ITN.COD_VIAGEM, ITN.COD_PROD, ITN.DATA_VENCIMENTO, ITN.ID_DEVOLUCAO_ITN  " +
                "ORDER BY  SEC.DESCRICAO2, SEC.DESCRICAO, P.DESCRICAO, ITN.ULTIMA_CONFERENCIA DESC ";

        ArrayList<Viagem2Item> lista = new ArrayList<>();
        // A null cursor yields an empty list; otherwise the finally block closes the cursor even
        // if a column read throws.
        Cursor c = BancoDeDados.query(SQL);

        if (c != null) {
            try {

                for (boolean temdados = c.moveToFirst(); temdados; temdados = c.moveToNext()) {
                    Viagem2Item item = new Viagem2Item();

                    item.setCOD_PROD(c.getString(c.getColumnIndex("COD_PROD")));
                    item.setCOD_VIAGEM(c.getString(c.getColumnIndex("COD_VIAGEM")));
                    item.setID_DEVOLUCAO_ITN(c.getInt(c.getColumnIndex("ID_DEVOLUCAO_ITN")));
                    item.setCOD_FUNC(c.getString(c.getColumnIndex("COD_FUNC")));
                    item.setQTD_CONFERIDO(c.getDouble(c.getColumnIndex("QTD_CONFERIDO")));
                    item.setQTD_AVARIA(c.getDouble(c.getColumnIndex("QTD_AVARIA")));
                    item.setQTD_SOBRA(c.getDouble(c.getColumnIndex("QTD_SOBRA")));
                    item.setQTD_FALTA(c.getDouble(c.getColumnIndex("QTD_FALTA")));

                    item.setULTIMA_CONFERENCIA(c.getLong(c.getColumnIndex("ULTIMA_CONFERENCIA")));

                    // The date is set only when the column is non-null and passes f.isValidDate,
                    // so balance rows (selected with NULL) and unparseable strings leave the
                    // item's date unset.
                    if (!c.isNull(c.getColumnIndex("DATA_VENCIMENTO"))) {
                        if (f.isValidDate(c.getString(c.getColumnIndex("DATA_VENCIMENTO")))) {
                            item.setDATA_VENCIMENTO(new LocalDate(f.converterStringEmDateSemHoraFormatoBanco(c.getString(c.getColumnIndex("DATA_VENCIMENTO")))));
                        }
                    }

                    // QTD_DEV is the computed column: the row's own sum for dated rows, the
                    // remaining balance for balance rows.
                    item.setQtd_dev(c.getDouble(c.getColumnIndex("QTD_DEV")));

                    lista.add(item);
                }
            } finally {
                c.close();
            }
        }

        return lista;
    }

    /**
     * Deletes every VIAGEM2_ITN row with the item's trip and product, whatever its
     * ID_DEVOLUCAO_ITN or expiry date, and reports true when at least one row was removed.
     */
    public static boolean apagarVendaIten(Viagem2Item viagem2Item) {
        Global.incFunc();
        String where = "COD_VIAGEM =" + "'" + String.valueOf(viagem2Item.getCOD_VIAGEM()).replace("'", "''") + "'" + " and " + "COD_PROD=" + "'" + String.valueOf(viagem2Item.getCOD_PROD()).replace("'", "''") + "'" + " ";
        int n = (int) BancoDeDados.delete("VIAGEM2_ITN", where, null);
        return n > 0;
    }
}
