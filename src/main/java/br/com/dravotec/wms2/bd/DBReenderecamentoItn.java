package br.com.dravotec.wms2.bd;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.ReenderecamentoItn;

import java.util.ArrayList;

/**
 * Static helpers for REENDERECAMENTO_ITN rows, each tied to a header through ID_CAB.
 */
public class DBReenderecamentoItn {

    /**
     * Metodo que ir√° gravar os itens do reenderedecamento.
     *
     * @param item os itens do reenderedecamento.
     * @return long, o resultado da gravacao.
     */
    public static long gravar(ReenderecamentoItn item) {
        Global.incFunc();
        ContentValues params = new ContentValues();
        //verificar o id 
        if (item.getID_ITN() > 0) {
            params.put("ID_ITN", item.getID_ITN());
        }
        params.put("ID_CAB", item.getID_CAB());
        params.put("COD_PROD", item.getCOD_PROD());
        return BancoDeDados.update("REENDERECAMENTO_ITN", null, params, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Metodo que ir√° retornar o itens.
     *
     * @return "ArrayList" list de itens.
     */
    public static ArrayList<ReenderecamentoItn> list() {
        Global.incFunc();
        ArrayList<ReenderecamentoItn> retorno = new ArrayList<>();
        // Ordering by ID_ITN returns items in the order their keys were assigned.
        String sql = "SELECT * FROM REENDERECAMENTO_ITN ORDER BY ID_ITN ASC";
        Cursor cursor = BancoDeDados.query(sql);
        if (cursor != null) {
            for (boolean hasNext = cursor.moveToFirst(); hasNext; hasNext = cursor.moveToNext()) {
                ReenderecamentoItn item = new ReenderecamentoItn();
                item.setID_ITN(cursor.getInt(cursor.getColumnIndex("ID_ITN")));
                item.setID_CAB(cursor.getInt(cursor.getColumnIndex("ID_CAB")));
                item.setCOD_PROD(cursor.getString(cursor.getColumnIndex("COD_PROD")));
                retorno.add(item);
            }
            cursor.close();
        }
        return retorno;
    }

    /**
     * Metodo que ir√° apagar o reenderedecamento por  um item especifico.
     *
     * @param idItn id referente ao Reenderedecamento.
     */
    public static void apagar(int idItn) {
        Global.incFunc();
        // idItn is an int, so joining it into the SQL cannot add other text; an ID with no row
        // deletes nothing.
        String sql = "DELETE FROM REENDERECAMENTO_ITN WHERE ID_ITN=" + idItn;
        BancoDeDados.execSQL(sql);
    }

}
