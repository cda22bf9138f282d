/*
 * Persists order headers in ORCAMENTO_CAB, keyed by the text code CODIGO_ORC_INTERNO, and deletes
 * them together with their ORCAMENTO_ITN lines. gravarOrcamento turns an Orcamento bean into
 * column values and passes them to BancoDeDados.update with the replace strategy; getOrcamento
 * runs the reverse mapping over the same 26 columns, so a new field has to be added to both.
 * Lookups by company, order number and digit first derive the internal code and then go through
 * the text-code lookup. Dates travel as text through the f conversion helpers.
 */
package br.com.dravotec.wms2.bd;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.Orcamento;
import br.com.dravotec.wms2.validacoes.f;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DBOrcamento {

    /**
     * Private so the class is used only through its static methods.
     */
    private DBOrcamento() {
    }

    public static long gravarOrcamento(Orcamento pOrcamento) {
        // Delegates to the two-argument form, supplying the writable database obtained from
        // BancoDeDados.getInstancia().
        return gravarOrcamento(pOrcamento, BancoDeDados.getInstancia().getWritableDatabase());
    }

    /**
     * Writes all 26 columns that getOrcamento reads, the three dates as text from
     * f.converterDateEmStringFormatoBanco.
     */
    public static long gravarOrcamento(Orcamento pOrcamento, SQLiteDatabase db){
        Global.incFunc();
        long resultId;
        ContentValues values = new ContentValues();

        // CODIGO_ORC_INTERNO is the value every read and delete in this class matches on.
        values.put("CODIGO_ORC_INTERNO", pOrcamento.getCODIGO_ORC_INTERNO());
        values.put("COD_EMP", pOrcamento.getCOD_EMP());
        values.put("COD_PED", pOrcamento.getCOD_PED());
        values.put("DIGITO", pOrcamento.getDIGITO());
        values.put("DT_PEDIDO", f.converterDateEmStringFormatoBanco(pOrcamento.getDT_PEDIDO()));
        values.put("DT_CADASTRO", f.converterDateEmStringFormatoBanco(pOrcamento.getDT_CADASTRO()));
        values.put("DT_RECEPCAO", f.converterDateEmStringFormatoBanco(pOrcamento.getDT_RECEPCAO()));
        values.put("COD_CLI", pOrcamento.getCOD_CLI());
        values.put("COD_VEN", pOrcamento.getCOD_VEN());
        values.put("ID_LOCAL_ESTOQUE", pOrcamento.getID_LOCAL_ESTOQUE());
        values.put("OBS", pOrcamento.getOBS());
        values.put("NOME_CLI", pOrcamento.getNOME_CLI());
        values.put("FANT_CLI", pOrcamento.getFANT_CLI());
        values.put("NOME_FUNC", pOrcamento.getNOME_FUNC());
        values.put("APELIDO", pOrcamento.getAPELIDO());
        values.put("STATUS", pOrcamento.getSTATUS());
        values.put("ST_ESTOQUE", pOrcamento.getST_ESTOQUE());
        values.put("STATUS", pOrcamento.getSTATUS());
        values.put("TOTAL_LIQUIDO", pOrcamento.getTOTAL_LIQUIDO());
        values.put("TIPO_FAT", pOrcamento.getTIPO_FAT());
        values.put("ULTIMO_PRODUTO", pOrcamento.getULTIMO_PRODUTO());
        values.put("GRUPO", pOrcamento.getGRUPO());
        values.put("GRUPO_DESC", pOrcamento.getGRUPO_DESC());
        values.put("COD_TRANSP", pOrcamento.getCOD_TRANSP());
        values.put("NOME_TRANSP", pOrcamento.getNOME_TRANSP());
        values.put("FANT_TRANSP", pOrcamento.getFANT_TRANSP());
        values.put("NOM_SEPARADOR",pOrcamento.getNOM_SEPARADOR());

        // With CONFLICT_REPLACE a header clashing on a unique key replaces the stored row whole,
        // so columns left unset on the bean are overwritten.
        resultId = BancoDeDados.update("ORCAMENTO_CAB", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return resultId;
    }

    public static Orcamento getOrcamento(int pCOD_EMP,int pCOD_PED,String pDIGITO) {
        Global.incFunc();
        // Orcamento.toCodigoOrcInterno composes the internal code from company, order and digit,
        // so both lookups reach the same row; Global.incFunc runs here and once more in the
        // delegate.
        String CODIGO_ORC_INTERNO= Orcamento.toCodigoOrcInterno(pCOD_EMP,pCOD_PED,pDIGITO);
        return getOrcamento(CODIGO_ORC_INTERNO);
    }

    public static Orcamento getOrcamento(String pCODIGO_ORC_INTERNO) {
        Global.incFunc();
        Orcamento orcamento = null;
        String filtro;

        //Calcula a data atual - 2 dias
        Calendar dataCal = new GregorianCalendar();
        dataCal.add(Calendar.DAY_OF_MONTH, -2);

        // The code passes through f.adicionarAspasSimples before going into the WHERE clause,
        // where it is compared with CODIGO_ORC_INTERNO.
        filtro= "C.CODIGO_ORC_INTERNO="+ f.adicionarAspasSimples(pCODIGO_ORC_INTERNO);


        String sql = "" +
                " SELECT * FROM ORCAMENTO_CAB C " +
                "  WHERE "+filtro+" ";

        Cursor cursor = BancoDeDados.query(sql);
        if (cursor != null) {
            boolean possuiRegistros = cursor.moveToFirst();

            // Each row overwrites orcamento, so the last row read wins; null comes back when no
            // header has that code.
            while (possuiRegistros) {
                orcamento = new Orcamento();
                orcamento.setCODIGO_ORC_INTERNO(cursor.getString(cursor.getColumnIndex("CODIGO_ORC_INTERNO")));
                orcamento.setCOD_EMP(cursor.getInt(cursor.getColumnIndex("COD_EMP")));
                orcamento.setCOD_PED(cursor.getInt(cursor.getColumnIndex("COD_PED")));
                orcamento.setDIGITO(cursor.getString(cursor.getColumnIndex("DIGITO")));
                // The three dates are parsed back with f.converterStringEmDateSemHoraFormatoBanco,
                // and TOTAL_LIQUIDO further down is the only column read as a double.
                orcamento.setDT_PEDIDO(f.converterStringEmDateSemHoraFormatoBanco(cursor.getString(cursor.getColumnIndex("DT_PEDIDO"))));
                orcamento.setDT_CADASTRO(f.converterStringEmDateSemHoraFormatoBanco(cursor.getString(cursor.getColumnIndex("DT_CADASTRO"))));
                orcamento.setDT_RECEPCAO(f.converterStringEmDateSemHoraFormatoBanco(cursor.getString(cursor.getColumnIndex("DT_RECEPCAO"))));
                orcamento.setCOD_CLI(cursor.getString(cursor.getColumnIndex("COD_CLI")));
                orcamento.setCOD_VEN(cursor.getString(cursor.getColumnIndex("COD_VEN")));
                orcamento.setID_LOCAL_ESTOQUE(cursor.getInt(cursor.getColumnIndex("ID_LOCAL_ESTOQUE")));
                orcamento.setOBS(cursor.getString(cursor.getColumnIndex("OBS")));
                orcamento.setNOME_CLI(cursor.getString(cursor.getColumnIndex("NOME_CLI")));
                orcamento.setFANT_CLI(cursor.getString(cursor.getColumnIndex("FANT_CLI")));
                orcamento.setNOME_FUNC(cursor.getString(cursor.getColumnIndex("NOME_FUNC")));
                orcamento.setAPELIDO(cursor.getString(cursor.getColumnIndex("APELIDO")));
                orcamento.setSTATUS(cursor.getString(cursor.getColumnIndex("STATUS")));
                orcamento.setGRUPO(cursor.getString(cursor.getColumnIndex("GRUPO")));
                orcamento.setGRUPO_DESC(cursor.getString(cursor.getColumnIndex("GRUPO_DESC")));
                orcamento.setST_ESTOQUE(cursor.getString(cursor.getColumnIndex("ST_ESTOQUE")));
                orcamento.setTIPO_FAT(cursor.getString(cursor.getColumnIndex("TIPO_FAT")));
                orcamento.setTOTAL_LIQUIDO(cursor.getDouble(cursor.getColumnIndex("TOTAL_LIQUIDO")));
                orcamento.setULTIMO_PRODUTO(cursor.getString(cursor.getColumnIndex("ULTIMO_PRODUTO")));
                orcamento.setCOD_TRANSP(cursor.getString(cursor.getColumnIndex("COD_TRANSP")));
                orcamento.setNOME_TRANSP(cursor.getString(cursor.getColumnIndex("NOME_TRANSP")));
                orcamento.setFANT_TRANSP(cursor.getString(cursor.getColumnIndex("FANT_TRANSP")));
                orcamento.setNOM_SEPARADOR(cursor.getString(cursor.getColumnIndex("NOM_SEPARADOR")));
                possuiRegistros = cursor.moveToNext();
            }
        }

        cursor.close();
        return orcamento;
    }

    public static void deletarOrcamento(String pCODIGO_ORC_INTERNO) {
        Global.incFunc();
        // Apostrophes are doubled so the code stays inside the quoted literal: A'1 becomes
        // CODIGO_ORC_INTERNO='A''1', and a null code becomes the text null inside the quotes.
        String codigo = pCODIGO_ORC_INTERNO == null ? null : pCODIGO_ORC_INTERNO.replace("'", "''");
        // primeiro o item depois o cabeçalho
        BancoDeDados.delete("ORCAMENTO_ITN", "CODIGO_ORC_INTERNO='" + codigo+"'", null);
        // Uses the same condition as the item delete above, so header and lines are removed by the
        // identical code.
        BancoDeDados.delete("ORCAMENTO_CAB", "CODIGO_ORC_INTERNO='" + codigo+"'", null);
    }
}
