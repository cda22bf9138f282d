/*
 * Persists invoice headers in the NOTA_FISCAL table and removes them together with their
 * NOTA_FISCAL_ITN lines. gravarNotaFiscal maps a NotaFiscal bean onto column values and hands them
 * to BancoDeDados.update with the replace strategy, while getNotaFiscal reverses the same mapping
 * column for column, so a new field has to be added in both places. Dates cross the boundary as
 * text, converted by f on the way in and on the way out. All access goes through static methods.
 */
package br.com.dravotec.wms2.bd;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.NotaFiscal;
import br.com.dravotec.wms2.validacoes.f;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class DBNotaFiscal {

    /**
     * Private so the class is used only through its static methods.
     */
    private DBNotaFiscal() {
    }

    // grava ou altera a nota fiscal
    public static long gravarNotaFiscal(NotaFiscal notaFiscal) {
        Global.incFunc();
        long resultId;
        ContentValues values = new ContentValues();

        // The id is put only when positive; for a new invoice with id 0 the column is left out of
        // the row, leaving its value to the table definition.
        if (notaFiscal.getID() > 0)
            values.put("ID_NOTA_FISCAL", notaFiscal.getID());

        values.put("CHAVE", notaFiscal.getCHAVE());
        values.put("NR_DOC", notaFiscal.getNR_DOC());
        values.put("OBS", notaFiscal.getOBS());
        values.put("COD_EMP", notaFiscal.getCOD_EMP());
        values.put("DIGITO", notaFiscal.getDIGITO());
        // DATA is written as the text produced by f.converterDateEmStringFormatoBanco, the form
        // getNotaFiscal parses back.
        values.put("DATA", f.converterDateEmStringFormatoBanco(notaFiscal.getDATA()));
        values.put("COD_FORN", notaFiscal.getCOD_FORN());
        values.put("NOME_FORN", notaFiscal.getNOME_FORN());
        values.put("CONFERIDO", notaFiscal.getCONFERIDO());
        values.put("TOTAL_ITENS", notaFiscal.getTOTAL_ITENS());
        values.put("DATA", f.converterDateEmStringFormatoBanco(notaFiscal.getDATA()));
        values.put("IMAGEM1", notaFiscal.getIMAGEM1());
        values.put("IMAGEM2", notaFiscal.getIMAGEM2());
        values.put("IMAGEM3", notaFiscal.getIMAGEM3());
        values.put("IMAGEM4", notaFiscal.getIMAGEM4());
        values.put("OBS_CONFERENCIA", notaFiscal.getOBS_CONFERENCIA());

        // With CONFLICT_REPLACE a row clashing on a unique key is replaced whole, so any column
        // left unset on the bean is overwritten rather than kept.
        resultId = BancoDeDados.update("NOTA_FISCAL", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return resultId;
    }

    public static NotaFiscal getNotaFiscal(int pID_NOTA_FISCAL) {
        Global.incFunc();
        NotaFiscal notaFiscal = null;
        //Calcula a data atual - 2 dias
        Calendar dataCal = new GregorianCalendar();
        dataCal.add(Calendar.DAY_OF_MONTH, -2);
        String dataSQL = new SimpleDateFormat("yyyy-MM-dd").format(dataCal.getTime());

        // The id is an int, so it is concatenated without quotes.
        String sql = "" +
                " SELECT C.* " +
                " FROM NOTA_FISCAL C " +
                "  WHERE C.ID_NOTA_FISCAL=" + pID_NOTA_FISCAL;

        Cursor cursor = BancoDeDados.query(sql);
        if (cursor != null) {
            boolean possuiRegistros = cursor.moveToFirst();

            // Each row overwrites notaFiscal, so the last row read is returned; the result is null
            // when no row has that id.
            while (possuiRegistros) {
                notaFiscal = new NotaFiscal();
                notaFiscal.setID(cursor.getInt(cursor.getColumnIndex("ID_NOTA_FISCAL")));
                notaFiscal.setCHAVE(cursor.getString(cursor.getColumnIndex("CHAVE")));
                notaFiscal.setNR_DOC(cursor.getString(cursor.getColumnIndex("NR_DOC")));
                notaFiscal.setOBS(cursor.getString(cursor.getColumnIndex("OBS")));
                notaFiscal.setCOD_EMP(cursor.getInt(cursor.getColumnIndex("COD_EMP")));
                notaFiscal.setDIGITO(cursor.getString(cursor.getColumnIndex("DIGITO")));
                notaFiscal.setDATA(f.converterStringEmDateSemHoraFormatoBanco(cursor.getString(cursor.getColumnIndex("DATA"))));
                notaFiscal.setCOD_FORN(cursor.getString(cursor.getColumnIndex("COD_FORN")));
                notaFiscal.setNOME_FORN(cursor.getString(cursor.getColumnIndex("NOME_FORN")));
                notaFiscal.setCONFERIDO(cursor.getString(cursor.getColumnIndex("CONFERIDO")));
                notaFiscal.setTOTAL_ITENS(cursor.getInt(cursor.getColumnIndex("TOTAL_ITENS")));
                notaFiscal.setIMAGEM1(cursor.getString(cursor.getColumnIndex("IMAGEM1")));
                notaFiscal.setIMAGEM2(cursor.getString(cursor.getColumnIndex("IMAGEM2")));
                notaFiscal.setIMAGEM3(cursor.getString(cursor.getColumnIndex("IMAGEM3")));
                notaFiscal.setIMAGEM4(cursor.getString(cursor.getColumnIndex("IMAGEM4")));
                notaFiscal.setOBS_CONFERENCIA(cursor.getString(cursor.getColumnIndex("OBS_CONFERENCIA")));
                possuiRegistros = cursor.moveToNext();
            }
        }

        cursor.close();
        return notaFiscal;
    }

    public static void deletarNotaFiscal(int ID_NOTA_FISCAL) {
        Global.incFunc();
        // Items go first, so no NOTA_FISCAL_ITN line is left referring to a header already
        // removed; both deletes match on the same id.
        BancoDeDados.delete("NOTA_FISCAL_ITN", "ID_NOTA_FISCAL=" + ID_NOTA_FISCAL, null);
        BancoDeDados.delete("NOTA_FISCAL", "ID_NOTA_FISCAL=" + ID_NOTA_FISCAL, null);
    }
}
