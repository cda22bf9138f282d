/*
 * Maps rows of the DOCA table to Doca beans and back. gravar writes both columns through
 * BancoDeDados.update, and list runs a query with an optional id filter and returns the rows
 * sorted by name. getDoca narrows that list to one doca, and deletar empties the table.
 */
package br.com.dravotec.wms2.bd;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.dravotec.wms2.beans.Doca;
import br.com.dravotec.wms2.beans.Global;

import java.util.ArrayList;

public class DBDoca {

     public static long gravar(Doca doca) {

        ContentValues cv = new ContentValues();
        cv.put("ID_DOCA",doca.getID_DOCA());
        cv.put("NOME_DOCA", doca.getNOME_DOCA());

        return BancoDeDados.update("DOCA", null, cv, 5);

    }

    public static Doca getDoca(int ID_DOCA){
        Global.incFunc();
        ArrayList<Doca> docas =list(ID_DOCA);
        // Gives a result only when exactly one row matches. With ID_DOCA of 0 or less there is no
        // filter, so a doca comes back only if the table holds a single row.
        if(docas.size() == 1)
            return docas.get(0);
        return null;
    }

    public static ArrayList<Doca> list(int ID_DOCA){
        Global.incFunc();
        ArrayList<Doca> listDoca  = new ArrayList<>();
        String where = " 1=1 ";
        // An id of zero or less adds no clause. The " 1=1 " base lets each optional clause start
        // with AND.
        if(ID_DOCA > 0)
              where+= " AND ID_DOCA = " +ID_DOCA;

        Cursor cursor = BancoDeDados.query("SELECT * FROM DOCA WHERE " + where+ " ORDER BY NOME_DOCA");

        if ((cursor != null) && (cursor.getCount() > 0)) {

            for(boolean hasItem = cursor.moveToFirst(); hasItem; hasItem = cursor.moveToNext()) {

            Doca doca = new Doca();

            doca.setID_DOCA(cursor.getInt(cursor.getColumnIndex("ID_DOCA")));
            doca.setNOME_DOCA(cursor.getString(cursor.getColumnIndex("NOME_DOCA")));

            listDoca.add(doca);
            }

        }
         cursor.close();
        return listDoca;
    }

    public static void deletar(){
        Global.incFunc();
        BancoDeDados.delete("DOCA", "1=1", null);
    }



}
