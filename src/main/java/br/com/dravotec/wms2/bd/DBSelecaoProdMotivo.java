/*
 * Maps rows of SELECAO_PROD_MOTIVO to SelecaoProdMotivo beans and back. gravar hands ID, DESCRICAO
 * and TIPO to BancoDeDados.update, list builds a filtered SELECT and reads every row, get reuses
 * list for a lookup by id, and deletar empties the table.
 */
package br.com.dravotec.wms2.bd;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.SelecaoProdMotivo;
import br.com.dravotec.wms2.validacoes.f;

import java.util.ArrayList;

public class DBSelecaoProdMotivo {

    public static long gravar(SelecaoProdMotivo selecaoProdMotivo){
        Global.incFunc();
        ContentValues dados = new ContentValues();
        dados.put("ID", 			selecaoProdMotivo.getID());
        dados.put("DESCRICAO", 		selecaoProdMotivo.getDESCRICAO());
        dados.put("TIPO", 	        selecaoProdMotivo.getTIPO());
        return BancoDeDados.update("SELECAO_PROD_MOTIVO", null, dados, 5);
    }

    public static SelecaoProdMotivo get(int id){
        Global.incFunc();
        // An empty tipo drops the TIPO filter, so only the id filters; with an id of 0 or below no
        // filter applies at all, and a row comes back only when the table holds exactly one.
        ArrayList<SelecaoProdMotivo> lista = DBSelecaoProdMotivo.list("", id);
        // Zero matches and more than one match both give null.
        if (lista.size()==1){
            return lista.get(0);
        }else{
            return null;
        }
    }

    public static ArrayList<SelecaoProdMotivo> list(String tipo, int idMotivo){
        Global.incFunc();
        ArrayList<SelecaoProdMotivo> lista = new ArrayList<SelecaoProdMotivo>();

        String sql = "";
        if (!f.isNullOrEmpty(tipo)){
            // The "1=1" lets every later filter start with AND, and single quotes are doubled;
            // tipo "P" with idMotivo 3 gives WHERE 1=1 AND TIPO='P' AND ID=3.
            sql = "SELECT * FROM SELECAO_PROD_MOTIVO WHERE  1=1  AND TIPO='" + tipo.replace("'", "''") + "'";
        }else{
            sql = "SELECT * FROM SELECAO_PROD_MOTIVO WHERE  1=1 ";
        }
        if (idMotivo > 0){
            sql += " AND ID=" + idMotivo;
        }

        Cursor cursor =  BancoDeDados.query(sql);
        // A null cursor or zero rows leave the list empty.
        if (cursor != null && cursor.getCount() > 0) {
            boolean passei = cursor.moveToFirst();
            while (passei) {
                SelecaoProdMotivo selecaoProdMotivo = new SelecaoProdMotivo();
                selecaoProdMotivo.setID 				(cursor.getInt(   cursor.getColumnIndex("ID")));
                selecaoProdMotivo.setTIPO 			    (cursor.getString(cursor.getColumnIndex("TIPO")));
                selecaoProdMotivo.setDESCRICAO 			(cursor.getString(cursor.getColumnIndex("DESCRICAO")));
                lista.add(selecaoProdMotivo);
                passei = cursor.moveToNext();
            }
        }
        return lista;
    }

    public static void deletar(){
        Global.incFunc();
        BancoDeDados.delete("SELECAO_PROD_MOTIVO", " 1=1 ", null);

    }

}
