/*
 * Reads and writes invoice item lines in NOTA_FISCAL_ITN, each tying an invoice id to a product
 * code with ordered and counted quantities. getNotaFiscalItens builds a dynamic WHERE clause from
 * optional invoice, product, section and situation filters and maps each row to a NotaFiscalItem.
 * getNotaFiscalItem reuses that query to fetch one line, and gravarNotaFiscalItem stores one line
 * with the replace strategy.
 */
package br.com.dravotec.wms2.bd;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.dravotec.wms2.beans.Empresa;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.NotaFiscalItem;

import java.util.ArrayList;

public class DBNotaFiscalItem {

    /*Construto privado para que não haja instância da classe */
    private DBNotaFiscalItem(){
    }

    public static long gravarNotaFiscalItem(NotaFiscalItem pNotaFiscalItem){
        Global.incFunc();
        long resultId;

        ContentValues values = new ContentValues();

        // Writes the same six columns that getNotaFiscalItens reads back.
        values.put("ID_NOTA_FISCAL", pNotaFiscalItem.getID_NOTA_FISCAL());
        values.put("COD_PROD", pNotaFiscalItem.getCOD_PROD());
        values.put("QTD", pNotaFiscalItem.getQTD());
        values.put("QTD_CONFERIDO", pNotaFiscalItem.getQTD_CONFERIDO());
        values.put("QTD_CONFERIDO_LOCAL", pNotaFiscalItem.getQTD_CONFERIDO_LOCAL());
        values.put("ULTIMA_CONFERENCIA", pNotaFiscalItem.getULTIMA_CONFERENCIA());

        resultId = BancoDeDados.update("NOTA_FISCAL_ITN",
                null,
                values,
                SQLiteDatabase.CONFLICT_REPLACE);

        return resultId;
    }

    public static NotaFiscalItem getNotaFiscalItem(int pID_NOTA_FISCAL,String pCOD_PROD){
        Global.incFunc();
        NotaFiscalItem notaFiscalItem=null;
        ArrayList<NotaFiscalItem> iten;

        iten = getNotaFiscalItens(pID_NOTA_FISCAL,pCOD_PROD,"","");

        // Empty section and situation arguments switch those filters off; zero matches and more
        // than one both give null, so a product listed twice on one invoice is not returned.
        if (iten.size() == 1)
            notaFiscalItem =iten.get(0);

        return notaFiscalItem;
    }

    public static ArrayList<NotaFiscalItem> getNotaFiscalItens(int pID_NOTA_FISCAL,String pCOD_PROD,String pCOD_SEC,String pSituacao) {
        Global.incFunc();
        String sql;
        String filtro="";
        Cursor cursor=null;

        /* Variavel que armazena os itens de nota fiscal retornados do banco de dados */
        ArrayList<NotaFiscalItem> notasFiscaisItens = new ArrayList<NotaFiscalItem>();

        // An invoice id of zero or less drops the invoice filter and searches every invoice.
        if (pID_NOTA_FISCAL > 0)
            filtro = " 1=1  AND ITN.ID_NOTA_FISCAL = "+pID_NOTA_FISCAL;
        else
            filtro = " 1=1 ";

        if (pCOD_PROD != null && !pCOD_PROD.isEmpty())
            filtro +=" AND ITN.COD_PROD = '"+pCOD_PROD.replace("'", "''")+"'";

        // A non-empty section filters on the product's section code when the configured search
        // type is 0, and on the section's RUA otherwise; since the joins are outer, an item with
        // no matching product or section drops out once this filter applies.
        if (pCOD_SEC != null && !pCOD_SEC.isEmpty())
            if (Global.getGlobal().getConfiguracao().getTIPO_PESQUISA_SECAO().equals(0))
                filtro +=" AND P.COD_SEC = '"+pCOD_SEC.replace("'", "''")+"'";
            else
                filtro +=" AND SEC.RUA = '"+pCOD_SEC.replace("'", "''")+"'";

        //Filtro conforme a situação
        if (pSituacao != null && !pSituacao.isEmpty())
            if (pSituacao.equals("P")) //Pendentes
                filtro = filtro + " AND (ITN.QTD_CONFERIDO + ITN.QTD_CONFERIDO_LOCAL < ITN.QTD) ";
            else if (pSituacao.equals("S")) //Separado parcial
                filtro = filtro + " AND (ITN.QTD_CONFERIDO + ITN.QTD_CONFERIDO_LOCAL) > 0 ";
            else if (pSituacao.equals("O"))//Ok
                filtro = filtro + " AND (ITN.QTD_CONFERIDO + ITN.QTD_CONFERIDO_LOCAL) >= ITN.QTD ";

        NotaFiscalItem notaFiscalItem;

        //Verifica a empresa em que o programa está rodando
        boolean isMongoios = Empresa.isMONGOIOS();

        // Only item columns are selected; the product and section joins feed the filters and the
        // ordering, which sorts by section and product descriptions and then puts the highest
        // ULTIMA_CONFERENCIA first.
        sql = "" +
                "SELECT ITN.*  " +
                "FROM NOTA_FISCAL_ITN ITN " +
                "   LEFT OUTER JOIN PRODUTOS P ON (P.COD_PROD=ITN.COD_PROD) " +
                "   LEFT OUTER JOIN FORNECEDORES F ON (F.COD_FORN=P.COD_FORN) " +
                "   LEFT OUTER JOIN SECAO SEC ON (SEC.COD_SEC=P.COD_SEC) " +
                " WHERE " + filtro +
                " ORDER BY  SEC.DESCRICAO2, SEC.DESCRICAO, P.DESCRICAO, ITN.ULTIMA_CONFERENCIA DESC ";

        cursor = BancoDeDados.query(sql);
        if (cursor != null) {
            boolean possuiRegistros = cursor.moveToFirst();

            while (possuiRegistros) {
                notaFiscalItem = new NotaFiscalItem();
                notaFiscalItem.setID_NOTA_FISCAL(cursor.getInt(cursor.getColumnIndex("ID_NOTA_FISCAL")));
                notaFiscalItem.setCOD_PROD(cursor.getString(cursor.getColumnIndex("COD_PROD")));
                notaFiscalItem.setQTD(cursor.getDouble(cursor.getColumnIndex("QTD")));
                notaFiscalItem.setQTD_CONFERIDO(cursor.getDouble(cursor.getColumnIndex("QTD_CONFERIDO")));
                notaFiscalItem.setQTD_CONFERIDO_LOCAL(cursor.getDouble(cursor.getColumnIndex("QTD_CONFERIDO_LOCAL")));
                notaFiscalItem.setULTIMA_CONFERENCIA(cursor.getInt(cursor.getColumnIndex("ULTIMA_CONFERENCIA")));

                notasFiscaisItens.add(notaFiscalItem);
                possuiRegistros = cursor.moveToNext();
            }
        }

        cursor.close();
        return notasFiscaisItens;
    }
}
