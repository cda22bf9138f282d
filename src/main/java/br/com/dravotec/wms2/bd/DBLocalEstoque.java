/*
 * Stores and lists stock locations of LOCAL_ESTOQUE through BancoDeDados. get delegates to list
 * without the user filter and returns the first row or null. list builds an optional id condition
 * and, when asked, limits results to locations open to everyone or assigned to the current user in
 * LOCAL_ESTOQUE_FUNC.
 */
package br.com.dravotec.wms2.bd;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.LocalEstoque;

import java.util.ArrayList;

public class DBLocalEstoque {

    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private DBLocalEstoque(){}

    public static long gravarLocalEstoque(LocalEstoque local){
        Global.incFunc();
        ContentValues valores = new ContentValues();
        valores.put("ID_LOCAL_ESTOQUE",local.getID_LOCAL_ESTOQUE());
        valores.put("DESCRICAO",local.getDESCRICAO());
        valores.put("BLOQ_FUNC",local.getBLOQ_FUNC());
        return BancoDeDados.update("LOCAL_ESTOQUE", null, valores, 5);
    }

    public static LocalEstoque get(int idLocalEstoque){
        // An id of zero or below drops the id condition, so the first location of the unfiltered
        // query is returned.
        Global.incFunc();
        ArrayList<LocalEstoque> locais = list(idLocalEstoque, false);
        return (locais.size() > 0 ? locais.get(0) : null );
    }

    public static ArrayList<LocalEstoque> list(int idLocalEstoque, boolean filtrarUsuario){
        Global.incFunc();
        ArrayList<LocalEstoque> retorno = new ArrayList<LocalEstoque>();
        // With filtrarUsuario, a location passes when BLOQ_FUNC is null or N, or when a
        // LOCAL_ESTOQUE_FUNC row links it to the user's COD_FUNC. The join can give one row per
        // linked user, and GROUP BY L.ID_LOCAL_ESTOQUE folds them back to one.
        String clausula = " 1=1 ";
        if(idLocalEstoque > 0){
            clausula += " AND L.ID_LOCAL_ESTOQUE="+idLocalEstoque;
        }
        // Efetua a consulta a base de dados
        String sql = "SELECT L.* "
                + "         FROM LOCAL_ESTOQUE L "
                + "           LEFT OUTER JOIN LOCAL_ESTOQUE_FUNC F ON (F.ID_LOCAL_ESTOQUE=L.ID_LOCAL_ESTOQUE) "
                + "         WHERE "+(filtrarUsuario ? clausula += " AND ((L.BLOQ_FUNC IS NULL OR L.BLOQ_FUNC = 'N') OR F.COD_FUNC="+DatabaseUtils.sqlEscapeString(String.valueOf(Global.getGlobal().getUsuario().getCOD_FUNC()))+") " : clausula)
                + "         GROUP BY L.ID_LOCAL_ESTOQUE";

        Cursor cursor = BancoDeDados.query(sql);
        if (cursor != null && cursor.getCount() > 0) {
            // The cursor already sits on the first row, so the loop starts true from getCount and
            // advances with moveToNext until that returns false.
            cursor.moveToFirst();
            // Percorre os locais de estoque
            for (boolean cont=cursor.getCount() > 0; cont; cont=cursor.moveToNext()) {
                // Cria o item e alimenta com os dados
                LocalEstoque _obj = new LocalEstoque();
                _obj.setID_LOCAL_ESTOQUE(cursor.getInt(cursor.getColumnIndex("ID_LOCAL_ESTOQUE")));
                _obj.setDESCRICAO(cursor.getString(cursor.getColumnIndex("DESCRICAO")));
                _obj.setBLOQ_FUNC(cursor.getString(cursor.getColumnIndex("BLOQ_FUNC")));
                retorno.add(_obj);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return retorno;
    }

    public static void apagarLocalEstoque(){
        // Removes every stock location row.
        Global.incFunc();
        // Apaga todos os locais de estoque
        String sql = "DELETE FROM LOCAL_ESTOQUE";
        BancoDeDados.execSQL(sql);
    }
}
