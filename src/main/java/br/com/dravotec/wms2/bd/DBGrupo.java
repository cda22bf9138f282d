/*
 * Stores and loads product groups in the GRUPOS table through BancoDeDados, mapping COD_GRUP and
 * DESCRICAO to and from GrupoProduto.
 */
package br.com.dravotec.wms2.bd;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.GrupoProduto;

public class DBGrupo {

    // Salva um grupo
    public static long gravarGrupo(GrupoProduto grupo){
        // Writes code and description via BancoDeDados.update and returns that call's long result.
        Global.incFunc();
        ContentValues valores = new ContentValues();
        valores.put("COD_GRUP",grupo.getCOD_GRUP());
        valores.put("DESCRICAO",grupo.getDESCRICAO());
        return BancoDeDados.update("GRUPOS", null, valores, 5);
    }

    // Carrega um grupo
    public static GrupoProduto getGrupo(String codigo){
        Global.incFunc();
        // Stays null when the cursor is null or empty, so an unknown code yields null; only the
        // first row is mapped.
        GrupoProduto retorno = null;
        Cursor cursor = BancoDeDados.query("SELECT * FROM GRUPOS WHERE COD_GRUP = "+DatabaseUtils.sqlEscapeString(String.valueOf(codigo)));
        if(cursor != null && cursor.getCount() > 0){
            cursor.moveToFirst();
            retorno = new GrupoProduto();
            retorno.setCOD_GRUP(cursor.getString(cursor.getColumnIndex("COD_GRUP")));
            retorno.setDESCRICAO(cursor.getString(cursor.getColumnIndex("DESCRICAO")));
        }
        // Closed in both the found and the not-found case.
        if(cursor != null){
            cursor.close();
        }
        return retorno;
    }

}
