package br.com.dravotec.wms2.bd;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import br.com.dravotec.wms2.beans.Erro;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.validacoes.f;

import java.util.ArrayList;

/**
 * Data access do bean de Erros.
 * @see Erro
 */
public class DBErro {
    /**
     * Construtor privado pois é uma classe utilitaria que nunca será instanciada
     */
    private DBErro(){}

    /**
     * Grava um erro no banco de dados
     * @param erro - erro a gravar
     */
    public static long gravarErro(Erro erro){
        Global.incFunc();
        ContentValues cv = new ContentValues();
        // ID_ERRO is sent only when positive, so zero or below lets the database assign the key.
        if(erro.getID_ERRO() > 0)
            cv.put("ID_ERRO", erro.getID_ERRO());
        if(erro.getCODIGO() != null)
            cv.put("CODIGO",erro.getCODIGO());
        cv.put("ANDROID",erro.getANDROID());
        cv.put("ARQUIVOS",erro.getARQUIVOS());
        cv.put("MENSAGEM",erro.getMENSAGEM());
        cv.put("APP",erro.getAPP());
        cv.put("VERSAO_APP",erro.getVERSAO_APP());
        cv.put("BANCO",erro.getBANCO());
        if(erro.getDATA_HORA() != null)
            cv.put("DATA_HORA", f.converterDateEmStringComHoraFormatoBanco(erro.getDATA_HORA()));
        if(erro.getSINCRONIZADO() != null)
            cv.put("SINCRONIZADO",erro.getSINCRONIZADO());
        cv.put("DISPOSITIVO",erro.getDISPOSITIVO());
        cv.put("COD_FUNC",erro.getCOD_FUNC());
        cv.put("COD_EMP",erro.getCOD_EMP());

        // Like the other gravar methods, this goes through BancoDeDados.update with the same
        // trailing 5, so write behaviour is whatever that helper applies for 5.
        return  BancoDeDados.update("ERRO",null,cv,5);
    }

    /**
     * Enceitos:<br>
     * Verificar se erro navo já foi sincrnizado<br>
     * Não mandar mais de um erro repetido<br>
     * @return os erros não sincronizados e único corretamente
     */
    public static ArrayList<Erro> getErrosNaoSincronizados(){
        Global.incFunc();
        /*
         * Pego com principal todos os erros não sincronizados
         * EX:
         (ERRO A,N)
         (ERRO A, N)
         (ERRO B, N)
         (ERRO A, N)

         * Salvo-os em uma lista
         */
        Erro erro ;
        ArrayList<Erro> errosNaoSinc = new ArrayList<>();

        // A null SINCRONIZADO also counts as unsynchronized, because "!= 'S'" alone never matches
        // NULL in SQL.
        String sql = "SELECT ER.* FROM ERRO ER "+
                "   WHERE 1=1 AND (ER.SINCRONIZADO IS NULL "+
                " OR ER.SINCRONIZADO != 'S')"+
                "  "+
                " ORDER BY ID_ERRO ASC";

        Log.d("CONSULTA DATA_ERRO", sql);

        Cursor cursor=BancoDeDados.query(sql);

        if (cursor != null) {
            for (boolean hasItem = cursor.moveToFirst(); hasItem; hasItem = cursor.moveToNext()) {
                erro = cursorToObject(cursor);
                errosNaoSinc.add(erro);
            }
        }
        cursor.close();

        ArrayList<Erro> result = new ArrayList<>();
        for (Erro erro1 : errosNaoSinc) {

            // verifico se já existe a mesma mensagem de erro já sincronizada
            if(erroJaExiste(erro1, false)){
                erro1.setSINCRONIZADO("S");
                continue;
            }

            //Busco os erros na lista já verificados
            // Adiciono se não houver mensagens de erros repetidos
            Boolean achei = false;
            // Deduplication is by MENSAGEM only, ignoring ANDROID, and the first one kept wins
            // because rows come ordered by ID_ERRO. For example, A, A, B, A gives A, B. Null
            // MENSAGEM values count as equal to each other.
            for (Erro erro2 : result) {
                if( erro1.getMENSAGEM() == null ? erro2.getMENSAGEM() == null : erro1.getMENSAGEM().equals(erro2.getMENSAGEM()) )
                    achei = true;
            }
            if(!achei)
                result.add(erro1);
        }

        return result;
    }


    /**
     * Verifica se a mensagem do erro já existe no banco local
     * @param erroTest
     * @param isLoadAll false para apenas mensagens sincronizadas
     */
    public static Boolean erroJaExiste(Erro erroTest, Boolean isLoadAll){
        Global.incFunc();
        // aspas simples duplicadas para não quebrar o literal SQL
        String mensagem = erroTest.getMENSAGEM() == null ? null : erroTest.getMENSAGEM().replace("'", "''");
        // When MENSAGEM is null, the concatenation produces the text 'null', not SQL NULL, so only
        // a stored message "null" would match.
        String where = "1=1";
        where+= " AND ER.MENSAGEM='"+mensagem+"'";
        where+=" AND ER.ANDROID="+erroTest.getANDROID();
        // With isLoadAll false, only rows already marked 'S' count. With true, the row being
        // checked may match itself.
        if(!isLoadAll)
            where+=" AND ER.SINCRONIZADO='S'";

        String sql = "SELECT ER.* FROM ERRO ER "+
                "   WHERE "+where+
                "  "+
                " ORDER BY ID_ERRO ASC";

        Log.d("CONSULTA DATA_ERRO", sql);

        Boolean existe = false;
        Cursor cursor = BancoDeDados.query(sql);
        if ((cursor != null) && (cursor.getCount() > 0))
            existe = true;

        cursor.close();
        return existe;
    }

    /**
     * Retorna o objeto do cursor
     */
    public static Erro cursorToObject(Cursor cursor){
        Global.incFunc();
        Erro erro = new Erro();
        erro.setID_ERRO(cursor.getInt(cursor.getColumnIndex("ID_ERRO")));
        erro.setCODIGO(cursor.getString(cursor.getColumnIndex("CODIGO")));
        erro.setANDROID(cursor.getInt(cursor.getColumnIndex("ANDROID")));
        erro.setARQUIVOS(cursor.getString(cursor.getColumnIndex("ARQUIVOS")));
        erro.setMENSAGEM(cursor.getString(cursor.getColumnIndex("MENSAGEM")));
        erro.setAPP(cursor.getString(cursor.getColumnIndex("APP")));
        erro.setVERSAO_APP(cursor.getString(cursor.getColumnIndex("VERSAO_APP")));
        erro.setBANCO(cursor.getInt(cursor.getColumnIndex("BANCO")));
        // DATA_HORA stays unset on the bean when the column is NULL. Otherwise it is parsed with
        // the same database format used when writing.
        if(!cursor.isNull(cursor.getColumnIndex("DATA_HORA"))) {
            cursor.getString(cursor.getColumnIndex("DATA_HORA"));
            erro.setDATA_HORA(f.converterStringEmDateComHoraFormatoBanco(cursor.getString(cursor.getColumnIndex("DATA_HORA"))));
        }
        erro.setSINCRONIZADO(cursor.getString(cursor.getColumnIndex("SINCRONIZADO")));
        erro.setDISPOSITIVO(cursor.getString(cursor.getColumnIndex("DISPOSITIVO")));
        erro.setCOD_FUNC(cursor.getString(cursor.getColumnIndex("COD_FUNC")));
        erro.setCOD_EMP(cursor.getInt(cursor.getColumnIndex("COD_EMP")));
        return erro;
    }
}
