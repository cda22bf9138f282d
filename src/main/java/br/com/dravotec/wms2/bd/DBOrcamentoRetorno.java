/*
 * Saves and reads the header of an order return in ORCAMENTO_RETORNO_CAB, and removes returns
 * along with their ORCAMENTO_RETORNO_ITN rows. gravar puts the bean's fields into ContentValues,
 * passes its dates through f, and saves with the replace conflict strategy. get looks a header up
 * by internal order code and maps the row back into an OrcamentoRetorno. The code is either given
 * directly or built from company, order and digit by Orcamento.toCodigoOrcInterno. Both delete
 * methods clear item rows before header rows.
 */
package br.com.dravotec.wms2.bd;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.Orcamento;
import br.com.dravotec.wms2.beans.OrcamentoRetorno;
import br.com.dravotec.wms2.validacoes.f;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DBOrcamentoRetorno {

    /**
     * Private constructor, so the class is reached only through its static methods.
     */
    private DBOrcamentoRetorno() {
    }

    // Duplica aspas simples para que o valor possa ser usado dentro de um literal SQL
    private static String escaparAspas(String valor) {
        // A null value stays null, and otherwise each quote is doubled, so a'b becomes a''b.
        return valor == null ? null : valor.replace("'", "''");
    }

    /**
     * Takes the writable database from BancoDeDados.getInstancia() and passes it to the
     * two-argument overload.
     */
    public static long gravar(OrcamentoRetorno orcamento) {
        SQLiteDatabase sqlitedatabase = BancoDeDados.getInstancia().getWritableDatabase();
        return gravar(orcamento, sqlitedatabase);
    }

    /**
     * Puts each header field under its column name and hands the values to BancoDeDados.update
     * with CONFLICT_REPLACE. A row clashing on a unique key is therefore replaced instead of
     * rejected. Returns what that call returns.
     */
    public static long gravar(OrcamentoRetorno orcamento, SQLiteDatabase database) {
        Global.incFunc();
        ContentValues dados = new ContentValues();
        dados.put("CODIGO_ORC_INTERNO", orcamento.getCODIGO_ORC_INTERNO());
        dados.put("COD_EMP", orcamento.getCOD_EMP());
        dados.put("COD_PED", orcamento.getCOD_PED());
        dados.put("DIGITO", orcamento.getDIGITO());

        // Dates are stored as the text f.converterDateEmStringFormatoBanco produces. get reads
        // them back through f.converterStringEmDateSemHoraFormatoBanco.
        dados.put("DT_PEDIDO", f.converterDateEmStringFormatoBanco(orcamento.getDT_PEDIDO()));
        dados.put("DT_CADASTRO", f.converterDateEmStringFormatoBanco(orcamento.getDT_CADASTRO()));
        dados.put("DT_RECEPCAO", f.converterDateEmStringFormatoBanco(orcamento.getDT_RECEPCAO()));

        dados.put("COD_CLI", orcamento.getCOD_CLI());
        dados.put("COD_VEN", orcamento.getCOD_VEN());
        dados.put("ID_LOCAL_ESTOQUE", orcamento.getID_LOCAL_ESTOQUE());
        dados.put("OBS", orcamento.getOBS());

        dados.put("NOME_CLI", orcamento.getNOME_CLI());
        dados.put("FANT_CLI", orcamento.getFANT_CLI());

        dados.put("NOME_FUNC", orcamento.getNOME_FUNC());
        dados.put("APELIDO", orcamento.getAPELIDO());

        dados.put("STATUS", orcamento.getSTATUS());

        dados.put("ST_ESTOQUE", orcamento.getST_ESTOQUE());

        dados.put("STATUS", orcamento.getSTATUS());

        dados.put("TOTAL_LIQUIDO", orcamento.getTOTAL_LIQUIDO());
        dados.put("TIPO_FAT", orcamento.getTIPO_FAT());

        dados.put("ULTIMO_PRODUTO", orcamento.getULTIMO_PRODUTO());

        dados.put("GRUPO", orcamento.getGRUPO());
        dados.put("GRUPO_DESC", orcamento.getGRUPO_DESC());

        dados.put("COD_TRANSP", orcamento.getCOD_TRANSP());
        dados.put("NOME_TRANSP", orcamento.getNOME_TRANSP());
        dados.put("FANT_TRANSP", orcamento.getFANT_TRANSP());

        dados.put("NOM_SEPARADOR", orcamento.getNOM_SEPARADOR());

        dados.put("OBS_RETORNO", orcamento.getOBS_RETORNO());
        dados.put("IMAGEM_RETORNO1", orcamento.getIMAGEM_RETORNO1());
        dados.put("IMAGEM_RETORNO2", orcamento.getIMAGEM_RETORNO2());
        dados.put("IMAGEM_RETORNO3", orcamento.getIMAGEM_RETORNO3());
        dados.put("IMAGEM_RETORNO4", orcamento.getIMAGEM_RETORNO4());

        dados.put("ID_DEVOLUCAO_ARM_CAB", orcamento.getID_DEVOLUCAO_ARM_CAB());

        return BancoDeDados.update("ORCAMENTO_RETORNO_CAB", null, dados, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Turns company, order and digit into the internal order code, so both lookup forms run the
     * same query.
     */
    public static OrcamentoRetorno get(int cod_emp, int cod_ped, String digito) {
        Global.incFunc();
        String codigoOrcInterno = Orcamento.toCodigoOrcInterno(cod_emp, cod_ped, digito);
        return get(codigoOrcInterno);
    }

    /**
     * Returns null when no row matches. If several rows match, each one overwrites the previous
     * object and the last row read is returned.
     */
    public static OrcamentoRetorno get(String codigoOrcInterno) {
        Global.incFunc();
        OrcamentoRetorno retorno = null;
        GregorianCalendar dataMinima = new GregorianCalendar();
        dataMinima.add(Calendar.DAY_OF_MONTH, -2);
        boolean temRegistro;
        String sql = " SELECT * FROM ORCAMENTO_RETORNO_CAB C" +
                " WHERE C.CODIGO_ORC_INTERNO=" + f.adicionarAspasSimples(codigoOrcInterno) + " ";

        Cursor cursor = BancoDeDados.query(sql);
        if (cursor != null) {
            // A new OrcamentoRetorno is built for every row, so no values carry over from an
            // earlier row.
            for (temRegistro = cursor.moveToFirst(); temRegistro; temRegistro = cursor.moveToNext()) {
                retorno = new OrcamentoRetorno();

                retorno.setCODIGO_ORC_INTERNO(cursor.getString(cursor.getColumnIndex("CODIGO_ORC_INTERNO")));
                retorno.setCOD_EMP(cursor.getInt(cursor.getColumnIndex("COD_EMP")));
                retorno.setCOD_PED(cursor.getInt(cursor.getColumnIndex("COD_PED")));
                retorno.setDIGITO(cursor.getString(cursor.getColumnIndex("DIGITO")));

                retorno.setDT_PEDIDO(f.converterStringEmDateSemHoraFormatoBanco(cursor.getString(cursor.getColumnIndex("DT_PEDIDO"))));
                retorno.setDT_CADASTRO(f.converterStringEmDateSemHoraFormatoBanco(cursor.getString(cursor.getColumnIndex("DT_CADASTRO"))));
                retorno.setDT_RECEPCAO(f.converterStringEmDateSemHoraFormatoBanco(cursor.getString(cursor.getColumnIndex("DT_RECEPCAO"))));

                retorno.setCOD_CLI(cursor.getString(cursor.getColumnIndex("COD_CLI")));
                retorno.setCOD_VEN(cursor.getString(cursor.getColumnIndex("COD_VEN")));
                retorno.setID_LOCAL_ESTOQUE(cursor.getInt(cursor.getColumnIndex("ID_LOCAL_ESTOQUE")));
                retorno.setOBS(cursor.getString(cursor.getColumnIndex("OBS")));

                retorno.setNOME_CLI(cursor.getString(cursor.getColumnIndex("NOME_CLI")));
                retorno.setFANT_CLI(cursor.getString(cursor.getColumnIndex("FANT_CLI")));

                retorno.setNOME_FUNC(cursor.getString(cursor.getColumnIndex("NOME_FUNC")));
                retorno.setAPELIDO(cursor.getString(cursor.getColumnIndex("APELIDO")));

                retorno.setSTATUS(cursor.getString(cursor.getColumnIndex("STATUS")));

                retorno.setGRUPO(cursor.getString(cursor.getColumnIndex("GRUPO")));
                retorno.setGRUPO_DESC(cursor.getString(cursor.getColumnIndex("GRUPO_DESC")));

                retorno.setST_ESTOQUE(cursor.getString(cursor.getColumnIndex("ST_ESTOQUE")));

                retorno.setTIPO_FAT(cursor.getString(cursor.getColumnIndex("TIPO_FAT")));
                retorno.setTOTAL_LIQUIDO(cursor.getDouble(cursor.getColumnIndex("TOTAL_LIQUIDO")));

                retorno.setULTIMO_PRODUTO(cursor.getString(cursor.getColumnIndex("ULTIMO_PRODUTO")));

                retorno.setCOD_TRANSP(cursor.getString(cursor.getColumnIndex("COD_TRANSP")));
                retorno.setNOME_TRANSP(cursor.getString(cursor.getColumnIndex("NOME_TRANSP")));
                retorno.setFANT_TRANSP(cursor.getString(cursor.getColumnIndex("FANT_TRANSP")));


                retorno.setNOM_SEPARADOR(cursor.getString(cursor.getColumnIndex("NOM_SEPARADOR")));

                retorno.setOBS_RETORNO(cursor.getString(cursor.getColumnIndex("OBS_RETORNO")));

                retorno.setIMAGEM_RETORNO1(cursor.getString(cursor.getColumnIndex("IMAGEM_RETORNO1")));
                retorno.setIMAGEM_RETORNO2(cursor.getString(cursor.getColumnIndex("IMAGEM_RETORNO2")));
                retorno.setIMAGEM_RETORNO3(cursor.getString(cursor.getColumnIndex("IMAGEM_RETORNO3")));
                retorno.setIMAGEM_RETORNO4(cursor.getString(cursor.getColumnIndex("IMAGEM_RETORNO4")));

                retorno.setID_DEVOLUCAO_ARM_CAB(cursor.getInt(cursor.getColumnIndex("ID_DEVOLUCAO_ARM_CAB")));

            }
        }
        cursor.close();

        return retorno;
    }


    /**
     * Removes the item rows first, then the header, for one internal order code. Nothing is
     * returned, so a code with no rows gives no signal.
     */
    public static void deletarOrcamento(String codigoOrcInterno) {
        Global.incFunc();
        BancoDeDados.delete("ORCAMENTO_RETORNO_ITN", "CODIGO_ORC_INTERNO='" + escaparAspas(codigoOrcInterno) + "'", null);
        BancoDeDados.delete("ORCAMENTO_RETORNO_CAB", "CODIGO_ORC_INTERNO='" + escaparAspas(codigoOrcInterno) + "'", null);
    }

    /**
     * The always-true 1=1 condition empties both return tables, items before headers.
     */
    public static void deletar() {
        Global.incFunc();
        BancoDeDados.delete("ORCAMENTO_RETORNO_ITN", " 1=1 ", null);
        BancoDeDados.delete("ORCAMENTO_RETORNO_CAB", " 1=1 ", null);
    }


}
