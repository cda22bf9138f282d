/*
 * Saves and loads a replenishment header in REPOSICAO_CAB. gravar turns the registration date into
 * database text through f and writes every field, the id included, with REPLACE conflict
 * resolution; get reads one row by ID_REPOSICAO_CAB and parses the date text back into a date;
 * deletar empties the table.
 */
package br.com.dravotec.wms2.bd;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.ReposicaoCab;
import br.com.dravotec.wms2.validacoes.f;

public class DBReposicaoCab {

    /**
     * Metodo respons√°vel por gravar.
     *
     * @param reposicaoCab  ,o objeto header da reposi√ß√£o.
     * @return o resultado da gravacao.
     */
    public static long gravar(ReposicaoCab reposicaoCab) {
        Global.incFunc();
        ContentValues params = new ContentValues();
        // The id is always written, so the caller must supply it; saving a header whose id already
        // exists replaces that row.
        params.put("ID_REPOSICAO_CAB", reposicaoCab.getID_REPOSICAO_CAB());
        params.put("COD_FUNC_CADASTRO" , reposicaoCab.getCOD_FUNC_CADASTRO());
        params.put("NOME_FUNC" , reposicaoCab.getNOME_FUNC());
        params.put("STATUS" , reposicaoCab.getSTATUS());
        params.put("DESCRICAO" , reposicaoCab.getDESCRICAO());
        // DATA_CADASTRO is stored as text, so get must convert it back with f when reading.
        params.put("DATA_CADASTRO" , f.converterDateEmStringFormatoBanco(reposicaoCab.getDATA_CADASTRO()));
        params.put("PESO_TOTAL" , reposicaoCab.getPESO_TOTAL());
        return	BancoDeDados .update("REPOSICAO_CAB", null, params, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Metodo respons√°vel por retornar o reposicaoCab.
     *
     * @param id INTEIRO, valor como id para verificar o header.
     * @return "ReposicaoCab" ,o header encontrado, ou null.
     */
    public static ReposicaoCab get(int id) {
        Global.incFunc();
        ReposicaoCab retorno;
        // The int id is concatenated straight into the SQL, with no quoting.
        String sql = "SELECT * FROM REPOSICAO_CAB WHERE ID_REPOSICAO_CAB = " + id;
        Cursor cursor = BancoDeDados.query(sql);

        // The getCount check guarantees moveToFirst lands on a row; a null or empty cursor gives
        // null. If several rows shared the id, only the first would be read.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            //criar o objeto
            retorno = new ReposicaoCab();
            retorno.setID_REPOSICAO_CAB(cursor.getInt(cursor.getColumnIndex("ID_REPOSICAO_CAB")));
            retorno.setCOD_FUNC_CADASTRO(cursor.getString(cursor.getColumnIndex("COD_FUNC_CADASTRO")));
            retorno.setNOME_FUNC(cursor.getString(cursor.getColumnIndex("NOME_FUNC")));
            retorno.setSTATUS(cursor.getString(cursor.getColumnIndex("STATUS")));
            retorno.setDESCRICAO(cursor.getString(cursor.getColumnIndex("DESCRICAO")));
            retorno.setDATA_CADASTRO(f.converterStringEmDateComHoraFormatoBanco(cursor.getString(cursor.getColumnIndex("DATA_CADASTRO"))));
            retorno.setPESO_TOTAL(cursor.getDouble(cursor.getColumnIndex("PESO_TOTAL")));
        } else
            retorno = null;

        // Runs on both branches, so the cursor is closed whether or not a row was found.
        if (cursor != null) {
            cursor.close();
        }
        return retorno;
    }

    /**
     * Metodo que ira√° deletar.
     */
    public static void deletar() {
        Global.incFunc();
        // The "1=1" condition matches every row; unlike DBReenderecamentoCab.apagar, the
        // SQLITE_SEQUENCE entry is not reset.
        BancoDeDados.delete("REPOSICAO_CAB", "1=1", null);
    }

}
