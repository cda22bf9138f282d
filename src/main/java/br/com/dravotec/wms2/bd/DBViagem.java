/*
 * Persists Viagem beans in the VIAGEM table. gravarViagem flattens a trip, including start and end
 * position data, readings and four return images, into ContentValues for BancoDeDados.update.
 * getViagensBase runs a SELECT and rebuilds each bean column by column, getViagem is the
 * single-trip entry point on top of it, and apagarViagens clears VIAGEM together with VIAGEM_ITN.
 * Dates cross the boundary as text, written with f.converterDateEmStringComHoraFormatoBanco and
 * read with f.converterStringEmDateComHoraFormatoBanco, so both must use the same layout for a
 * saved trip to read back.
 */
package br.com.dravotec.wms2.bd;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.Viagem;
import br.com.dravotec.wms2.validacoes.f;

import java.util.ArrayList;
import java.util.List;

public class DBViagem {

    /**
     * Covers only VIAGEM; apagarViagens also empties VIAGEM_ITN.
     */
    public static String APAGAR_TABELA_VIAGEM = "DELETE FROM VIAGEM";

    /**
     * Every bean field is written, including the _INI and _FIM groups. A column added to VIAGEM
     * has to be put here and also read in getViagensBase, or its value is lost on the round trip.
     */
    public static long gravarViagem(Viagem viagem){
        Global.incFunc();
        ContentValues dados = new ContentValues();
        dados.put("COD_VIAGEM",         viagem.getCOD_VIAGEM());
        dados.put("COD_VEI",            viagem.getCOD_VEI());
        dados.put("ORIGEM",             viagem.getORIGEM());
        dados.put("DESTINO",            viagem.getDESTINO());
        dados.put("DT_SAIDA",           f.converterDateEmStringComHoraFormatoBanco(viagem.getDT_SAIDA()));
        dados.put("DT_CHEGADA",         f.converterDateEmStringComHoraFormatoBanco(viagem.getDT_CHEGADA()));
        dados.put("KM_SAIDA",           viagem.getKM_SAIDA());
        dados.put("KM_CHEGADA",         viagem.getKM_CHEGADA());
        dados.put("COD_MOTORISTA",      viagem.getCOD_MOTORISTA());
        dados.put("LATITUDE_INI",       viagem.getLATITUDE_INI());
        dados.put("LONGITUDE_INI",      viagem.getLONGITUDE_INI()); 
        dados.put("REDE_INI", 	        viagem.getREDE_INI());
        dados.put("GPS_INI", 		    viagem.getGPS_INI());
        dados.put("PRECISAO_INI", 	    viagem.getPRECISAO_INI()); 
        dados.put("LATITUDE_FIM",       viagem.getLATITUDE_FIM());
        dados.put("LONGITUDE_FIM",      viagem.getLONGITUDE_FIM());
        dados.put("REDE_FIM", 	        viagem.getREDE_FIM());
        dados.put("GPS_FIM", 		    viagem.getGPS_FIM());
        dados.put("PRECISAO_FIM", 	    viagem.getPRECISAO_FIM()); 
        dados.put("OBS",                viagem.getOBS());
        dados.put("ID_ANDROID",         viagem.getID_ANDROID());
        dados.put("SITUACAO",           viagem.getSITUACAO());
        dados.put("OBS_RETORNO",        viagem.getOBS_RETORNO());
        dados.put("IMAGEM_RETORNO1",    viagem.getIMAGEM_RETORNO1());
        dados.put("IMAGEM_RETORNO2",    viagem.getIMAGEM_RETORNO2());
        dados.put("IMAGEM_RETORNO3",    viagem.getIMAGEM_RETORNO3());
        dados.put("IMAGEM_RETORNO4",    viagem.getIMAGEM_RETORNO4());
        return BancoDeDados.update("VIAGEM", null, dados, 5);
    }

    /**
     * Returns the first trip that matches codigoViagem, or null. A null code drops the filter, so
     * the first row of the whole table is returned.
     */
    public static Viagem getViagem(String codigoViagem){
        Global.incFunc();
        List<Viagem> viagens = DBViagem.getViagensBase(codigoViagem);
        if (viagens.size() > 0){
            return viagens.get(0);
        }else{
            return null;
        }
    }

    /**
     * Only a null codigoViagem removes the filter. An empty string still filters on COD_VIAGEM='',
     * and quotes are doubled.
     */
    private static ArrayList<Viagem> getViagensBase(String codigoViagem){
        Global.incFunc();
        ArrayList<Viagem> lViagem = new ArrayList<Viagem>();

        String where = "";
        if (codigoViagem != null){
            where += " 1=1  ";
            where += " AND VI.COD_VIAGEM='"+ codigoViagem.replace("'", "''") +"'";
        }else{
            where += " 1=1 ";
        }

        String sql = "";
        // The alias VI lets the WHERE clause name VI.COD_VIAGEM.
        sql += " SELECT VI.*";
        sql += "  FROM VIAGEM VI";
        sql += "  WHERE " + where;

        Cursor cursor =  BancoDeDados.query(sql);
        if (cursor != null) {
            // moveToFirst returns false when the cursor has no rows, so an empty table yields an
            // empty list.
            boolean passei = cursor.moveToFirst();
            while (passei) {
                Viagem viagem = new Viagem();                                        
                viagem.setCOD_VIAGEM 		    (cursor.getString(  cursor.getColumnIndex("COD_VIAGEM")));
                viagem.setCOD_VEI 		        (cursor.getString(  cursor.getColumnIndex("COD_VEI")));
                viagem.setORIGEM 	    	    (cursor.getString(  cursor.getColumnIndex("ORIGEM")));
                viagem.setDESTINO 	    	    (cursor.getString(  cursor.getColumnIndex("DESTINO")));
                // The stored date text is turned back into Date values with the reading
                // counterpart of the converter that gravarViagem uses.
                viagem.setDT_SAIDA 		        (f.converterStringEmDateComHoraFormatoBanco(cursor.getString( cursor.getColumnIndex("DT_SAIDA"))));
                viagem.setDT_CHEGADA 		    (f.converterStringEmDateComHoraFormatoBanco(cursor.getString( cursor.getColumnIndex("DT_CHEGADA"))));
                // Kilometre readings are read as int, and the latitude, longitude and precision
                // values as double.
                viagem.setKM_SAIDA 		        (cursor.getInt(     cursor.getColumnIndex("KM_SAIDA")));
                viagem.setKM_CHEGADA 		    (cursor.getInt(     cursor.getColumnIndex("KM_CHEGADA")));
                viagem.setCOD_MOTORISTA         (cursor.getString(  cursor.getColumnIndex("COD_MOTORISTA")));


                // Columns are found by name, so their order in the table does not matter here.
                viagem.setOBS    	            (cursor.getString(  cursor.getColumnIndex("OBS")));
                viagem.setREDE_INI 		        (cursor.getString(  cursor.getColumnIndex("REDE_INI")));
                viagem.setGPS_INI 		        (cursor.getString(  cursor.getColumnIndex("GPS_INI")));
                viagem.setPRECISAO_INI 		    (cursor.getDouble(  cursor.getColumnIndex("PRECISAO_INI")));
                viagem.setLATITUDE_INI 	    (cursor.getDouble(cursor.getColumnIndex("LATITUDE_INI")));
                viagem.setLONGITUDE_INI 	(cursor.getDouble(cursor.getColumnIndex("LONGITUDE_INI")));

                viagem.setREDE_FIM 		        (cursor.getString(  cursor.getColumnIndex("REDE_FIM")));
                viagem.setGPS_FIM 		        (cursor.getString(  cursor.getColumnIndex("GPS_FIM")));
                viagem.setPRECISAO_FIM 		    (cursor.getDouble(  cursor.getColumnIndex("PRECISAO_FIM")));
                viagem.setLATITUDE_FIM 	    (cursor.getDouble(cursor.getColumnIndex("LATITUDE_FIM")));
                viagem.setLONGITUDE_FIM 	(cursor.getDouble(cursor.getColumnIndex("LONGITUDE_FIM")));

                // The status, return note and images are read back as plain strings, just as
                // gravarViagem stored them.
                viagem.setID_ANDROID			(cursor.getString(cursor.getColumnIndex("ID_ANDROID")));
                viagem.setSITUACAO			    (cursor.getString(cursor.getColumnIndex("SITUACAO")));
                viagem.setOBS_RETORNO			(cursor.getString(cursor.getColumnIndex("OBS_RETORNO")));

                viagem.setIMAGEM_RETORNO1			(cursor.getString(cursor.getColumnIndex("IMAGEM_RETORNO1")));
                viagem.setIMAGEM_RETORNO2			(cursor.getString(cursor.getColumnIndex("IMAGEM_RETORNO2")));
                viagem.setIMAGEM_RETORNO3			(cursor.getString(cursor.getColumnIndex("IMAGEM_RETORNO3")));
                viagem.setIMAGEM_RETORNO4			(cursor.getString(cursor.getColumnIndex("IMAGEM_RETORNO4")));

                lViagem.add(viagem);
                passei = cursor.moveToNext();
            }
        }
        cursor.close();
        return lViagem;
    }

    /**
     * Both tables are emptied, VIAGEM first and then VIAGEM_ITN, each with the always-true " 1=1"
     * condition.
     */
    public static void apagarViagens(){
        Global.incFunc();
        BancoDeDados.delete("VIAGEM",        		" 1=1", null);
        BancoDeDados.delete("VIAGEM_ITN",        	" 1=1", null);

    }
}
