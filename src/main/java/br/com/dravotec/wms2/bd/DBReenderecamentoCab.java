/*
 * Keeps one re-addressing header in REENDERECAMENTO_CAB: gravar writes its street, block, starting
 * apartment and stock location, get reads back the first row found, and apagar clears both the
 * header table and its item table REENDERECAMENTO_ITN. Because get takes only the first row and
 * apagar empties everything, the code treats the table as holding a single current header, which
 * is saved, read and then cleared as a unit.
 */
package br.com.dravotec.wms2.bd;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.ReenderecamentoCab;

public class DBReenderecamentoCab {

    /**
     * Metodo que ir√° gravar o reenderedecamento cab.
     *
     * @param head o cabe√ßario do reenderedecamento.
     * @return long, o resultado da gravacao.
     */
    public static long gravar(ReenderecamentoCab head) {
        Global.incFunc();
        ContentValues params = new ContentValues();
        // verifica o id 
        if (head.getID_CAB() > 0) {
            params.put("ID_CAB", head.getID_CAB());
        }
        params.put("RUA", head.getRUA());
        params.put("BLOCO", head.getBLOCO());
        params.put("APART_INI", head.getAPART_INI());
        params.put("ID_LOCAL_ESTOQUE", head.getID_LOCAL_ESTOQUE());
        // The REPLACE conflict mode means a header saved again with an existing ID_CAB overwrites
        // that row instead of failing.
        return BancoDeDados.update("REENDERECAMENTO_CAB", null, params, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Metodo que ir√° retornar o "get" do Reenderedecamento.
     *
     * @return "ReenderecamentoCab"  com reenderecamento, ou null.
     */
    public static ReenderecamentoCab get() {
        Global.incFunc();
        // No WHERE or ORDER BY, so only the first row SQLite returns is read and any others are
        // ignored.
        String sql = "SELECT * FROM REENDERECAMENTO_CAB";
        Cursor cursor = BancoDeDados.query(sql);
        if (cursor != null) { // se n√£o estiver nulo
            if (cursor.moveToFirst()) {
                ReenderecamentoCab head = new ReenderecamentoCab();
                head.setID_CAB(cursor.getInt(cursor.getColumnIndex("ID_CAB")));
                head.setRUA(cursor.getString(cursor.getColumnIndex("RUA")));
                head.setBLOCO(cursor.getString(cursor.getColumnIndex("BLOCO")));
                head.setAPART_INI(cursor.getString(cursor.getColumnIndex("APART_INI")));
                head.setID_LOCAL_ESTOQUE(cursor.getInt(cursor.getColumnIndex("ID_LOCAL_ESTOQUE")));
                cursor.close();
                return head;
            }
            cursor.close();
        }
        return null;
    }

    /**
     * Metodo que ir√° apagar o reenderecamento.
     */
    public static void apagar() {
        Global.incFunc();
        // Items go together with the header, so no REENDERECAMENTO_ITN row is left pointing at a
        // removed ID_CAB.
        String sql = "DELETE FROM REENDERECAMENTO_ITN";
        BancoDeDados.execSQL(sql);
        sql = "DELETE FROM REENDERECAMENTO_CAB";
        BancoDeDados.execSQL(sql);
        // Removing the SQLITE_SEQUENCE entries resets the AUTOINCREMENT counters, so ids of the
        // next header and items start again from 1.
        sql = "DELETE FROM SQLITE_SEQUENCE WHERE NAME='REENDERECAMENTO_ITN'";
        BancoDeDados.execSQL(sql);
        sql = "DELETE FROM SQLITE_SEQUENCE WHERE NAME='REENDERECAMENTO_CAB'";
        BancoDeDados.execSQL(sql);
    }
}
