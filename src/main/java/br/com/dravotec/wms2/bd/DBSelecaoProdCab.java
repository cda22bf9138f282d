package br.com.dravotec.wms2.bd;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.SelecaoProdCab;
import br.com.dravotec.wms2.validacoes.f;

/**
 * Static helpers for SELECAO_PROD_CAB, the product selection headers.
 */
public class DBSelecaoProdCab {

    /**
     * Metodo que ir√° gravar a sele√ß√£o dos produtos.
     *
     * @param head o cabe√ßario da sele√ß√£o dos produtos.
     * @return long, o resultado da gravacao.
     */
    public static long gravar(SelecaoProdCab head) {
        Global.incFunc();
        ContentValues params = new ContentValues();
        // The key column here is named ID, while the bean calls it ID_SELECAO_PROD_CAB; get reads
        // ID back into the same field.
        params.put("ID", head.getID_SELECAO_PROD_CAB());
        params.put("COD_FUNC", head.getCOD_FUNC());
        params.put("NOME_FUNC", head.getNOME_FUNC());
        params.put("TIPO", head.getTIPO());
        params.put("SITUACAO", head.getSITUACAO());
        params.put("OBS", head.getOBS());
        params.put("ID_LOCAL_ESTOQUE", head.getID_LOCAL_ESTOQUE());
        params.put("COD_EMP", head.getCOD_EMP());
        // The registration date is stored with its time, matching the with-time parser used in
        // get.
        params.put("DATA_CADASTRO", f.converterDateEmStringComHoraFormatoBanco(head.getDATA_CADASTRO()));
        return BancoDeDados.update("SELECAO_PROD_CAB", null, params, SQLiteDatabase.CONFLICT_REPLACE);
    }


    /**
     * Metodo que ir√° trazer o "get" da sele√ß√£o dos produtos.
     *
     * @param id inteiro, id refente ao cabe√ßario do produto.
     * @return "SelecaoProdCab" ,a sele√ß√£o cadastrada, ou null.
     */
    public static SelecaoProdCab get(int id) {
        Global.incFunc();
        SelecaoProdCab retorno;
        String sql = "SELECT * FROM SELECAO_PROD_CAB WHERE ID = " + id;
        Cursor cursor = BancoDeDados.query(sql);
        // No cursor or no rows gives null; with several rows only the first is read.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            retorno = new SelecaoProdCab();
            retorno.setID_SELECAO_PROD_CAB(cursor.getInt(cursor.getColumnIndex("ID")));
            retorno.setCOD_FUNC(cursor.getString(cursor.getColumnIndex("COD_FUNC")));
            retorno.setNOME_FUNC(cursor.getString(cursor.getColumnIndex("NOME_FUNC")));
            retorno.setTIPO(cursor.getString(cursor.getColumnIndex("TIPO")));
            retorno.setSITUACAO(cursor.getString(cursor.getColumnIndex("SITUACAO")));
            retorno.setOBS(cursor.getString(cursor.getColumnIndex("OBS")));
            retorno.setID_LOCAL_ESTOQUE(cursor.getInt(cursor.getColumnIndex("ID_LOCAL_ESTOQUE")));
            retorno.setCOD_EMP(cursor.getInt(cursor.getColumnIndex("COD_EMP")));
            retorno.setDATA_CADASTRO(f.converterStringEmDateComHoraFormatoBanco(cursor.getString(cursor.getColumnIndex("DATA_CADASTRO"))));
        } else {
            retorno = null;
        }
        if (cursor != null) {
            cursor.close();
        }
        return retorno;
    }

    /**
     * Metodo para apagar todas as selecoes de produtos.
     */
    public static void deletar() {
        Global.incFunc();
        // Deletes every selection header; "1=1" matches all rows.
        BancoDeDados.delete("SELECAO_PROD_CAB", "1=1", null);
    }
}
