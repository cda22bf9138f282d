/*
 * Reads, writes and deletes load headers in the CARGA table, one load per COD_BORD. gravarCarga
 * copies every Carga field into a ContentValues and passes it to BancoDeDados.update with SQLite's
 * replace-on-conflict strategy. getCarga runs an escaped SELECT by COD_BORD and maps the row back
 * into a new Carga. deletarCarga removes the load's items in CARGA_ITN before the header. The
 * class holds no state, cannot be instantiated, and does all its database work through
 * BancoDeDados.
 */
package br.com.dravotec.wms2.bd;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import br.com.dravotec.wms2.beans.Carga;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.validacoes.f;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class DBCarga {

    /**
     * Private constructor, since the class only offers static methods.
     */
    private DBCarga()
    {}

    public static long gravarCarga(Carga cargaArg)
    {
        // Convenience overload that supplies the writable database from
        // BancoDeDados.getInstancia().
        return gravarCarga(cargaArg, BancoDeDados.getInstancia().getWritableDatabase());
    }

    /**
     * Builds one ContentValues holding all Carga columns and writes it as a single row. DATA is
     * passed through f before it is stored. CONFLICT_REPLACE is SQLite's strategy of replacing the
     * old row when a unique or primary key clashes, instead of failing. The long returned is
     * whatever BancoDeDados.update returns.
     */
    public static long gravarCarga(Carga cargaArg,SQLiteDatabase db)
    {
        Global.incFunc();
        Carga carga = cargaArg;
        ContentValues cv = new ContentValues();

        cv.put("COD_BORD",               carga.getCOD_BORD());
        cv.put("COD_EMP",                 carga.getCOD_EMP());
        cv.put("COD_VEND",               carga.getCOD_VEND());
        cv.put("COD_CONFERENTE",         carga.getCOD_CONFERENTE());
        cv.put("NOME_RESP",              carga.getNOME_RESP());
        cv.put("OBS1",                   carga.getOBS1());
        cv.put("OBS2",                   carga.getOBS2());
        cv.put("OBS3",                   carga.getOBS3());
        cv.put("TIPO",                   carga.getTIPO());
        cv.put("SITUACAO",               carga.getSITUACAO());
        cv.put("STATUS",                 carga.getSTATUS());
        cv.put("SEPARADO",               carga.getSEPARADO());
        cv.put("CONFERIDO",              carga.getCONFERIDO());
        cv.put("ULTIMO_PRODUTO",         carga.getULTIMO_PRODUTO());
        cv.put("EM_SEPARACAO",           carga.getEM_SEPARACAO());
        cv.put("ID_DOCA",                carga.getID_DOCA());
        cv.put("NR_CAIXAS",              carga.getNR_CAIXAS());
        cv.put("DATA",       f.converterDateEmStringFormatoBanco(carga.getDATA()));


        if (carga.getTIPO()!=null)
        {
            cv.put("TIPO", carga.getTIPO());
        }
        if (carga.getSTATUS()!=null)
        {
            cv.put("STATUS", carga.getSTATUS());
        }
        if (carga.getSITUACAO()!=null)
        {
            cv.put("SITUACAO", carga.getSITUACAO());
        }

        return BancoDeDados.update("CARGA", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }    
    /**
     * Looks up a load by COD_BORD, quoted with DatabaseUtils.sqlEscapeString so quotes inside the
     * code cannot break the statement. Returns null when no row matches. If several rows match,
     * each one overwrites the previous Carga and the last row read is returned.
     */
    public static Carga getCarga(String COD_BORD) {
        Global.incFunc();
        Calendar cal = new GregorianCalendar();
        cal.add(Calendar.DATE, -2);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String dataMinima = sdf.format(cal.getTime());
        Cursor cursor = BancoDeDados.query(
                " SELECT * FROM CARGA C   " +
                        "WHERE C.COD_BORD=" + DatabaseUtils.sqlEscapeString(COD_BORD) + " ");
        Carga carga = null;

        if(cursor!=null){
            // On an empty result moveToFirst is false, so the body never runs and carga stays
            // null.
            for(boolean primeiro=cursor.moveToFirst(); primeiro; primeiro=cursor.moveToNext()){
                carga = new Carga();
                
                carga.setCOD_BORD(           cursor.getString(cursor.getColumnIndex("COD_BORD")));
                carga.setCOD_EMP(               cursor.getInt(cursor.getColumnIndex("COD_EMP")));
                carga.setCOD_VEND(           cursor.getString(cursor.getColumnIndex("COD_VEND")));
                carga.setNOME_RESP(          cursor.getString(cursor.getColumnIndex("NOME_RESP")));
                carga.setCOD_CONFERENTE(     cursor.getString(cursor.getColumnIndex("COD_CONFERENTE")));
                carga.setOBS1(               cursor.getString(cursor.getColumnIndex("OBS1")));
                carga.setOBS2(               cursor.getString(cursor.getColumnIndex("OBS2")));
                carga.setOBS3(               cursor.getString(cursor.getColumnIndex("OBS3")));
                // DATA is read with getString and parsed by f before it is set. COD_EMP, ID_DOCA
                // and NR_CAIXAS are read as ints and the remaining columns as strings.
                carga.setDATA(f.converterStringEmDateSemHoraFormatoBanco(
                        cursor.getString(cursor.getColumnIndex("DATA")))
                );
                carga.setTIPO(               cursor.getString(cursor.getColumnIndex("TIPO")));
                carga.setSTATUS(             cursor.getString(cursor.getColumnIndex("STATUS")));
                carga.setSITUACAO(           cursor.getString(cursor.getColumnIndex("SITUACAO")));
                carga.setSEPARADO(           cursor.getString(cursor.getColumnIndex("SEPARADO")));
                carga.setCONFERIDO(          cursor.getString(cursor.getColumnIndex("CONFERIDO")));
                carga.setULTIMO_PRODUTO(     cursor.getString(cursor.getColumnIndex("ULTIMO_PRODUTO")));
                carga.setEM_SEPARACAO(       cursor.getString(cursor.getColumnIndex("EM_SEPARACAO")));
                carga.setID_DOCA(               cursor.getInt(cursor.getColumnIndex("ID_DOCA")));
                carga.setNR_CAIXAS(             cursor.getInt(cursor.getColumnIndex("NR_CAIXAS")));
            }

        }
        cursor.close();

        return carga;
    }

    /**
     * Deletes the load's items from CARGA_ITN first, then its header from CARGA, both matched on
     * COD_BORD as a bound ? argument. These are two separate calls, so if the second one fails the
     * items are already gone while the header remains.
     */
    public static void deletarCarga(String COD_BORD) {
        Global.incFunc();
        BancoDeDados.delete("CARGA_ITN",
                "COD_BORD=?", new String[]{COD_BORD});
        BancoDeDados.delete("CARGA",
                "COD_BORD=?", new String[]{COD_BORD});
    }
}
