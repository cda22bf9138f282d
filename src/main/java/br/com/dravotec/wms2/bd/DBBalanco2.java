/*
 * Reads, writes and deletes balance headers in the BALANCO_CAB table through static calls to
 * BancoDeDados, mapping between the Balanco2 bean and columns of the same names. Saving copies
 * every field into ContentValues and formats the three dates as database strings. Loading reverses
 * that mapping and then has the bean load its section items. Deleting removes the header's
 * BALANCO_SEC rows before the header row.
 */
package br.com.dravotec.wms2.bd;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.dravotec.wms2.beans.Balanco2;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.validacoes.f;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Métodos de banco de dados relativos aos balanços
 *
 */
public class DBBalanco2 {

    /**
     * NÃO PERMITE INSTANCIAR A CLASSE
     */
    private DBBalanco2() {
    }

    /**
     * Método para atualizar/inserir um cabeçalho de um balanço
     *
     * @param balanco balanço que será inserido ou atualizado
     * @return resultado da gravação
     */
    public static long gravarBalanco2(Balanco2 balanco) {
        Global.incFunc();
        // Each bean field goes under a column with the same name, and the finished set is handed
        // to BancoDeDados.update together with the table name.
        ContentValues values = new ContentValues();
        values.put("ID_BALANCO_CAB", balanco.getID_BALANCO_CAB());
        values.put("COD_EMP", balanco.getCOD_EMP());
        values.put("OBS", balanco.getOBS());
        values.put("CONTADO", balanco.getCONTADO());
        values.put("RECONTADO", balanco.getRECONTADO());
        values.put("NOME_EMP", balanco.getNOME_EMP());
        values.put("COD_FUNC_CONTADO", balanco.getCOD_FUNC_CONTADO());
        values.put("COD_FUNC_RECONTADO", balanco.getCOD_FUNC_RECONTADO());
        values.put("RECONTAGEM", balanco.getRECONTAGEM());
        values.put("STATUS", balanco.getSTATUS());
        values.put("CONSIDERA_VALIDADE", balanco.getCONSIDERA_VALIDADE());
        // A null date is left out of the values entirely rather than written as null; the
        // date-only column and the two date-time columns use different formatters.
        if (balanco.getDATA_GERACAO() != null) {
            values.put("DATA_GERACAO", f.converterDateEmStringFormatoBanco(balanco.getDATA_GERACAO()));
        }
        if (balanco.getDATA_HORA_CONTADO() != null) {
            values.put("DATA_HORA_CONTADO", f.converterDateEmStringComHoraFormatoBanco(balanco.getDATA_HORA_CONTADO()));
        }
        if (balanco.getDATA_HORA_RECONTADO() != null) {
            values.put("DATA_HORA_RECONTADO", f.converterDateEmStringComHoraFormatoBanco(balanco.getDATA_HORA_RECONTADO()));
        }
        return BancoDeDados.update("BALANCO_CAB", null, values, 5);
    }

    /**
     * Método para retornar um balanço específico
     *
     * @param ID_BALANCO_CAB ID no banco de dados
     * @return Balanço gerenciavel
     */
    public static Balanco2 getBalanco2(int ID_BALANCO_CAB) {
        Global.incFunc();
        // Stays null when the cursor is null or no row has this ID, so a caller gets null for a
        // missing balance.
        Balanco2 balanco = null;
        Calendar cal = new GregorianCalendar();
        cal.add(Calendar.DATE, -2);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String formattedDate = sdf.format(cal.getTime());

        // The ID is concatenated straight into the SQL; because it is an int, it cannot carry
        // quotes.
        String sql = " SELECT * FROM BALANCO_CAB C"
                + " WHERE C.ID_BALANCO_CAB=" + ID_BALANCO_CAB + " ";
        Cursor cursor = BancoDeDados.query(sql);
        if (cursor != null) {
            // A new bean is built for each row, so if several rows came back only the last one
            // would be returned.
            for (boolean hasItem = cursor.moveToFirst(); hasItem; hasItem = cursor.moveToNext()) {
                balanco = new Balanco2();
                balanco.setID_BALANCO_CAB(cursor.getInt(cursor.getColumnIndex("ID_BALANCO_CAB")));
                balanco.setCOD_EMP(cursor.getInt(cursor.getColumnIndex("COD_EMP")));
                balanco.setOBS(cursor.getString(cursor.getColumnIndex("OBS")));
                balanco.setCONTADO(cursor.getString(cursor.getColumnIndex("CONTADO")));
                balanco.setRECONTADO(cursor.getString(cursor.getColumnIndex("RECONTADO")));
                balanco.setNOME_EMP(cursor.getString(cursor.getColumnIndex("NOME_EMP")));
                balanco.setCOD_FUNC_CONTADO(cursor.getString(cursor.getColumnIndex("COD_FUNC_CONTADO")));
                balanco.setCOD_FUNC_RECONTADO(cursor.getString(cursor.getColumnIndex("COD_FUNC_RECONTADO")));
                balanco.setRECONTAGEM(cursor.getString(cursor.getColumnIndex("RECONTAGEM")));
                balanco.setSTATUS(cursor.getString(cursor.getColumnIndex("STATUS")));
                balanco.setCONSIDERA_VALIDADE(cursor.getString(cursor.getColumnIndex("CONSIDERA_VALIDADE")));
                // The generation date is a date; the count and recount columns keep their time.
                balanco.setDATA_GERACAO(f.converterStringEmDateSemHoraFormatoBanco(cursor.getString(cursor.getColumnIndex("DATA_GERACAO"))));
                balanco.setDATA_HORA_CONTADO(f.converterStringEmDateComHoraFormatoBanco(cursor.getString(cursor.getColumnIndex("DATA_HORA_CONTADO"))));
                balanco.setDATA_HORA_RECONTADO(f.converterStringEmDateComHoraFormatoBanco(cursor.getString(cursor.getColumnIndex("DATA_HORA_RECONTADO"))));
                // Section items are loaded only after every header field is set, and this runs
                // once for each row read.
                balanco.carregarItensPorSecao();
            }
            cursor.close();
        }
        return balanco;
    }

    /**
     * Removes a balance by ID, first its section rows in BALANCO_SEC and then the header row.
     * Nothing is returned, so the caller cannot tell whether any row matched.
     */
    public static void deletarBalanco2(int ID_BALANCO_CAB) {
        Global.incFunc();
        BancoDeDados.delete("BALANCO_SEC", "ID_BALANCO_CAB=" + ID_BALANCO_CAB, null);
        BancoDeDados.delete("BALANCO_CAB", "ID_BALANCO_CAB=" + ID_BALANCO_CAB, null);
    }
}
