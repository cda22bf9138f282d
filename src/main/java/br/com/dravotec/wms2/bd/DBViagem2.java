/*
 * Reads, writes and clears trip rows in the local VIAGEM2 table through BancoDeDados. gravar
 * copies every field of a Viagem2 into ContentValues, turning the two dates into database-format
 * strings, and passes them to BancoDeDados.update. list builds a SELECT with an optional trip-code
 * filter escaped by escapar and rebuilds each row into a Viagem2 by column name, and get keeps
 * only the first result. apagar empties both VIAGEM2 and VIAGEM2_ITN. Each of these four methods
 * calls Global.incFunc before doing any work.
 */
package br.com.dravotec.wms2.bd;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.Viagem2;
import br.com.dravotec.wms2.validacoes.f;

import java.util.ArrayList;
import java.util.List;

public class DBViagem2 {

    /**
     * Raw statement that empties VIAGEM2 alone, whereas apagar goes through BancoDeDados.delete
     * and also clears VIAGEM2_ITN.
     */
    public static String APAGAR_TABELA_VIAGEM = "DELETE FROM VIAGEM2";

    /**
     * Column names written here must match those read back in list, which looks each one up by
     * name; the result is whatever BancoDeDados.update returns for VIAGEM2 with these values.
     */
    public static long gravar(Viagem2 viagem) {

        Global.incFunc();

        ContentValues valores = new ContentValues();
        valores.put("COD_VIAGEM", viagem.getCOD_VIAGEM());
        valores.put("COD_VEI", viagem.getCOD_VEI());
        valores.put("ORIGEM", viagem.getORIGEM());
        valores.put("DESTINO", viagem.getDESTINO());
        // Dates are stored as text in the database format, and list turns them back into Date with
        // the matching converter.
        valores.put("DT_SAIDA", f.converterDateEmStringComHoraFormatoBanco(viagem.getDT_SAIDA()));
        valores.put("DT_CHEGADA", f.converterDateEmStringComHoraFormatoBanco(viagem.getDT_CHEGADA()));
        valores.put("KM_SAIDA", viagem.getKM_SAIDA());
        valores.put("KM_CHEGADA", viagem.getKM_CHEGADA());
        valores.put("COD_MOTORISTA", viagem.getCOD_MOTORISTA());

        // The start and end location readings are kept as two parallel column groups, suffixed
        // _INI and _FIM.
        valores.put("LATITUDE_INI", viagem.getLATITUDE_INI());
        valores.put("LONGITUDE_INI", viagem.getLONGITUDE_INI());
        valores.put("REDE_INI", viagem.getREDE_INI());
        valores.put("GPS_INI", viagem.getGPS_INI());
        valores.put("PRECISAO_INI", viagem.getPRECISAO_INI());

        valores.put("LATITUDE_FIM", viagem.getLATITUDE_FIM());
        valores.put("LONGITUDE_FIM", viagem.getLONGITUDE_FIM());
        valores.put("REDE_FIM", viagem.getREDE_FIM());
        valores.put("GPS_FIM", viagem.getGPS_FIM());
        valores.put("PRECISAO_FIM", viagem.getPRECISAO_FIM());

        valores.put("OBS", viagem.getOBS());
        valores.put("ID_ANDROID", viagem.getID_ANDROID());
        valores.put("SITUACAO", viagem.getSITUACAO());
        valores.put("OBS_RETORNO", viagem.getOBS_RETORNO());

        valores.put("IMAGEM_RETORNO1", viagem.getIMAGEM_RETORNO1());
        valores.put("IMAGEM_RETORNO2", viagem.getIMAGEM_RETORNO2());
        valores.put("IMAGEM_RETORNO3", viagem.getIMAGEM_RETORNO3());
        valores.put("IMAGEM_RETORNO4", viagem.getIMAGEM_RETORNO4());

        // The second argument is null and the last is the fixed value 5, passed through unchanged;
        // the long that update returns is the method's result.
        return BancoDeDados.update("VIAGEM2", null, valores, 5);

    }

    /**
     * Returns the first row that list finds, or null when none match; with a null code the filter
     * is dropped, so with rows A and B present it returns whichever row the unordered query yields
     * first.
     */
    public static Viagem2 get(String codviagem) {
        Global.incFunc();
        List<Viagem2> viagens = list(codviagem);
        if (viagens.size() > 0) {
            Viagem2 virequisicao = viagens.get(0);
            return virequisicao;
        }
        return null;
    }

    /**
     * Lista para uso interno.
     */
    private static ArrayList<Viagem2> list(String codviagem) {

        Global.incFunc();
        ArrayList<Viagem2> viagens = new ArrayList<Viagem2>();

        StringBuilder where = new StringBuilder();

        // The WHERE clause always starts with 1=1 so the code condition can be appended with AND;
        // for example, code O'X becomes VI.COD_VIAGEM='O''X'.
        if (codviagem != null) {
            where.append(" 1=1 ").append(" AND VI.COD_VIAGEM=").append("'").append(escapar(codviagem)).append("'");
        } else {
            where.append(" 1=1 ");
        }

        StringBuilder sql = new StringBuilder();
        sql.append("").append(" SELECT VI.* ").append(" FROM ").append("VIAGEM2").append(" VI ").append(" WHERE ").append(where);

        Cursor c = BancoDeDados.query(sql.toString());
        if (c != null) {
            // moveToFirst returns false on an empty result, so the loop body never runs and an
            // empty list is returned.
            for (boolean existeRegistro = c.moveToFirst(); existeRegistro; existeRegistro = c.moveToNext()) {
                Viagem2 viagem = new Viagem2();
                viagem.setCOD_VIAGEM(c.getString(c.getColumnIndex("COD_VIAGEM")));
                viagem.setCOD_VEI(c.getString(c.getColumnIndex("COD_VEI")));
                viagem.setORIGEM(c.getString(c.getColumnIndex("ORIGEM")));
                viagem.setDESTINO(c.getString(c.getColumnIndex("DESTINO")));
                viagem.setDT_SAIDA(f.converterStringEmDateComHoraFormatoBanco(c.getString(c.getColumnIndex("DT_SAIDA"))));
                viagem.setDT_CHEGADA(f.converterStringEmDateComHoraFormatoBanco(c.getString(c.getColumnIndex("DT_CHEGADA"))));
                // KM_SAIDA and KM_CHEGADA are read as int, while the precision and coordinate
                // columns below are read as double.
                viagem.setKM_SAIDA(c.getInt(c.getColumnIndex("KM_SAIDA")));
                viagem.setKM_CHEGADA(c.getInt(c.getColumnIndex("KM_CHEGADA")));
                viagem.setCOD_MOTORISTA(c.getString(c.getColumnIndex("COD_MOTORISTA")));
                viagem.setOBS(c.getString(c.getColumnIndex("OBS")));

                viagem.setREDE_INI(c.getString(c.getColumnIndex("REDE_INI")));
                viagem.setGPS_INI(c.getString(c.getColumnIndex("GPS_INI")));
                viagem.setPRECISAO_INI(c.getDouble(c.getColumnIndex("PRECISAO_INI")));
                viagem.setLATITUDE_INI(c.getDouble(c.getColumnIndex("LATITUDE_INI")));
                viagem.setLONGITUDE_INI(c.getDouble(c.getColumnIndex("LONGITUDE_INI")));

                viagem.setREDE_FIM(c.getString(c.getColumnIndex("REDE_FIM")));
                viagem.setGPS_FIM(c.getString(c.getColumnIndex("GPS_FIM")));
                viagem.setPRECISAO_FIM(c.getDouble(c.getColumnIndex("PRECISAO_FIM")));
                viagem.setLATITUDE_FIM(c.getDouble(c.getColumnIndex("LATITUDE_FIM")));
                viagem.setLONGITUDE_FIM(c.getDouble(c.getColumnIndex("LONGITUDE_FIM")));

                viagem.setID_ANDROID(c.getString(c.getColumnIndex("ID_ANDROID")));
                viagem.setSITUACAO(c.getString(c.getColumnIndex("SITUACAO")));
                viagem.setOBS_RETORNO(c.getString(c.getColumnIndex("OBS_RETORNO")));

                viagem.setIMAGEM_RETORNO1(c.getString(c.getColumnIndex("IMAGEM_RETORNO1")));
                viagem.setIMAGEM_RETORNO2(c.getString(c.getColumnIndex("IMAGEM_RETORNO2")));
                viagem.setIMAGEM_RETORNO3(c.getString(c.getColumnIndex("IMAGEM_RETORNO3")));
                viagem.setIMAGEM_RETORNO4(c.getString(c.getColumnIndex("IMAGEM_RETORNO4")));

                viagens.add(viagem);
            }
        }
        c.close();
        return viagens;
    }

    /**
     * Deletes every row of VIAGEM2 and then of VIAGEM2_ITN; the " 1=1" condition matches all rows
     * and no arguments are bound.
     */
    public static void apagar() {
        Global.incFunc();
        BancoDeDados.delete("VIAGEM2", " 1=1", null);
        BancoDeDados.delete("VIAGEM2_ITN", " 1=1", null);
    }

    // Duplica aspas simples para uso seguro dentro de literal SQL
    private static String escapar(String valor) {
        // A null value passes through as null; list only calls this after checking that codviagem
        // is non-null.
        return valor == null ? null : valor.replace("'", "''");
    }

}
