/*
 * Keeps the local USARIOS table of users. gravarUsuario writes a Usuario through
 * BancoDeDados.update, and the query methods rebuild Usuario beans column by column from a Cursor.
 * validarUsuario checks login input against the stored rows, getUsuarios and getUsuariosEstoque
 * list users filtered by TIPO, and codToApelido turns a comma-separated list of COD_FUNC values
 * into their nicknames. Every read and write goes through BancoDeDados, and every method but
 * getUsuarios() first calls Global.incFunc.
 */
package br.com.dravotec.wms2.bd;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.Usuario;
import br.com.dravotec.wms2.validacoes.f;

import java.util.ArrayList;

public class DBUsuario {
    /**
     * Holds the same statement that apagarUsuarios executes.
     */
    public static String APAGAR_TABELA_USARIO 	 = "DELETE FROM USARIOS";

    /**
     * Private, so the class is used only through its static methods.
     */
    private DBUsuario() {
    }




    /**
     * Eleven columns are copied from the bean; ID_USER is not among them. usuario must not be
     * null.
     */
    public static long gravarUsuario(Usuario usuario) {
        Global.incFunc();
        ContentValues dados = new ContentValues();
        dados.put("COD_FUNC",           usuario.getCOD_FUNC());
        dados.put("NOME_FUNC",          usuario.getNOME_FUNC());
        dados.put("APELIDO", 			usuario.getAPELIDO());
        dados.put("SENHA", 			    usuario.getSENHA());
        dados.put("TIPO", 			    usuario.getTIPO());
        dados.put("ID_SUPERVISOR", 			    usuario.getID_SUPERVISOR());
        dados.put("BON_TRO_VENDA", 			    usuario.getBON_TRO_VENDA());
        dados.put("VALIDA_FORN_SEP", 			    usuario.getVALIDA_FORN_SEP());
        dados.put("VALIDA_RUA_SEP", 			    usuario.getVALIDA_RUA_SEP());
        dados.put("VALIDA_RUA_BLOCO_SEP", 			    usuario.getVALIDA_RUA_BLOCO_SEP());
        dados.put("VALIDA_CARGA_SEP", 			    usuario.getVALIDA_CARGA_SEP());
        return BancoDeDados.update("USARIOS", null, dados, 5);
    }

    /**
     * Returns the matching user or null. apelido and senha must not be null, because both are
     * trimmed before any check; blank input returns null without querying.
     */
    public static Usuario validarUsuario(String apelido, String senha) {
        Global.incFunc();
        if (apelido.trim().isEmpty()) {
            return null;
        }
        if (senha.trim().isEmpty()) {
            return null;
        }

        String where = "1=1";
        where += " AND LENGTH(APELIDO) > 0 ";
        where += " AND UPPER(APELIDO) = '"+ apelido.trim().toUpperCase().replace("'", "''") +"'";
        where += " AND SENHA = '"+ f.md5(senha.trim()) +"'";

        Cursor c =  BancoDeDados.query(" SELECT * FROM USARIOS WHERE " + where);
        // When several rows match, only the first is used.
        if (c.getCount() > 0) {
            c.moveToFirst();
            Usuario usuario = new Usuario();
            usuario.setNOME_FUNC		(   c.getString(    c.getColumnIndex("NOME_FUNC")));
            usuario.setCOD_FUNC      	(   c.getString(    c.getColumnIndex("COD_FUNC")));
            usuario.setTIPO		        (   c.getString(    c.getColumnIndex("TIPO")));
            usuario.setAPELIDO      	(   c.getString(    c.getColumnIndex("APELIDO")));
            usuario.setSENHA        	(   c.getString(    c.getColumnIndex("SENHA")));
            usuario.setID_SUPERVISOR    (   c.getInt(       c.getColumnIndex("ID_SUPERVISOR")));
            usuario.setBON_TRO_VENDA    (   c.getString(    c.getColumnIndex("BON_TRO_VENDA")));
            usuario.setVALIDA_FORN_SEP(     c.getString(    c.getColumnIndex("VALIDA_FORN_SEP")));
            usuario.setVALIDA_RUA_SEP(     c.getString(    c.getColumnIndex("VALIDA_RUA_SEP")));
            usuario.setVALIDA_RUA_BLOCO_SEP(c.getString(    c.getColumnIndex("VALIDA_RUA_BLOCO_SEP")));
            usuario.setVALIDA_CARGA_SEP(     c.getString(    c.getColumnIndex("VALIDA_CARGA_SEP")));
            return usuario;
        }else{
            return null;
        }
    }

    /**
     * Returns false only when more than one row has the same trimmed, upper-cased nickname. One
     * match or none gives true. apelido must not be null.
     */
    public static boolean validarDuplicidadeUsuario(String apelido){
        Global.incFunc();
        String where = "1=1";
        where += " AND UPPER(APELIDO) = '"+ apelido.trim().toUpperCase().replace("'", "''") +"'";
        Cursor c = BancoDeDados.query(" SELECT * FROM USARIOS WHERE " + where);
        if (c.getCount() > 1) {
            return false;
        }else{
            return true;
        }
    }

    /**
     * With a null or empty codfunc no filter applies, and the first row of the table is returned.
     */
    public static Usuario getUsuario(String codfunc){
        Global.incFunc();
        String where = "" ;
        if (codfunc != null && !codfunc.isEmpty()){
            where += " 1=1  AND COD_FUNC='" + codfunc.replace("'", "''") + "'";
        }else{
            where += " 1=1 ";
        }
        // Callers always get a non-null object: with no match it is a bean with ID_USER 0, while a
        // found row replaces it with a fresh bean whose ID_USER is not set here.
        Usuario usuario = null;
        usuario = new Usuario();
        usuario.setID_USER(0);


        Cursor cursor =  BancoDeDados.query(" SELECT * FROM USARIOS WHERE " + where);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            usuario = new Usuario();
            usuario.setNOME_FUNC		(   cursor.getString(cursor.getColumnIndex("NOME_FUNC")));
            usuario.setCOD_FUNC      	(   cursor.getString(cursor.getColumnIndex("COD_FUNC")));
            usuario.setTIPO		        (   cursor.getString(cursor.getColumnIndex("TIPO")));
            usuario.setAPELIDO      	(   cursor.getString(cursor.getColumnIndex("APELIDO")));
            usuario.setSENHA        	(   cursor.getString(cursor.getColumnIndex("SENHA")));
            usuario.setID_SUPERVISOR    (   cursor.getInt(   cursor.getColumnIndex("ID_SUPERVISOR")));
            usuario.setBON_TRO_VENDA    (   cursor.getString(cursor.getColumnIndex("BON_TRO_VENDA")));
            usuario.setVALIDA_FORN_SEP(     cursor.getString(cursor.getColumnIndex("VALIDA_FORN_SEP")));
            usuario.setVALIDA_RUA_SEP(     cursor.getString(cursor.getColumnIndex("VALIDA_RUA_SEP")));
            usuario.setVALIDA_RUA_BLOCO_SEP(cursor.getString(cursor.getColumnIndex("VALIDA_RUA_BLOCO_SEP")));
            usuario.setVALIDA_CARGA_SEP(     cursor.getString(cursor.getColumnIndex("VALIDA_CARGA_SEP")));
        }
        return usuario;
    }

    /**
     * Passing null skips the TIPO filter: every user except COD_FUNC '000' is listed.
     */
    public static ArrayList<Usuario> getUsuarios() {
        return getUsuarios(null);
    }
    /**
     * Asks getUsuarios for the TIPO values "7" and "8".
     */
    public static ArrayList<Usuario> getUsuariosEstoque() {
        Global.incFunc();
        ArrayList<String> tipos = new ArrayList<String>();
        tipos.add("7");
        tipos.add("8");
        return getUsuarios(tipos);
    }
    public static ArrayList<Usuario> getUsuarios(ArrayList<String> tipos) {
        Global.incFunc();
        ArrayList<Usuario> lusuario = new ArrayList<Usuario>();
        String where = "";

        // The leading 'XXX' literal lets each type be appended with a comma in front; tipos "7"
        // and "8" give TIPO IN (  'XXX' , '7' , '8'  ). A null entry becomes the text 'null'.
        if (tipos != null && tipos.size() > 0){
            String sTipos = " 'XXX' ";
            for (String tipo : tipos) {
                sTipos += ", '" + (tipo == null ? null : tipo.replace("'", "''")) + "' ";
            }
            where += " COD_FUNC != '000' ";
            where += " AND TIPO IN ( "+sTipos+" )";
        }else{
            where += " COD_FUNC != '000' ";
        }
        Cursor cursor =  BancoDeDados.query(" SELECT * " +
                                              "          FROM USARIOS " +
                                              "         WHERE " + where);

        // passei tracks whether the cursor sits on a row; moveToNext returns false after the last
        // one, which ends the loop.
        if (cursor != null && cursor.getCount() > 0) {
            boolean passei = cursor.moveToFirst();
            cursor.moveToFirst();
            while (passei) {
                Usuario usuario = new Usuario();
                usuario.setNOME_FUNC		(   cursor.getString(cursor.getColumnIndex("NOME_FUNC")));
                usuario.setCOD_FUNC      	(   cursor.getString(cursor.getColumnIndex("COD_FUNC")));
                usuario.setTIPO		        (   cursor.getString(cursor.getColumnIndex("TIPO")));
                usuario.setAPELIDO      	(   cursor.getString(cursor.getColumnIndex("APELIDO")));
                usuario.setSENHA        	(   cursor.getString(cursor.getColumnIndex("SENHA")));
                usuario.setID_SUPERVISOR    (   cursor.getInt(   cursor.getColumnIndex("ID_SUPERVISOR")));
                usuario.setBON_TRO_VENDA    (   cursor.getString(cursor.getColumnIndex("BON_TRO_VENDA")));
                usuario.setVALIDA_FORN_SEP( cursor.getString(cursor.getColumnIndex("VALIDA_FORN_SEP")));
                usuario.setVALIDA_RUA_SEP( cursor.getString(cursor.getColumnIndex("VALIDA_RUA_SEP")));
                usuario.setVALIDA_RUA_BLOCO_SEP( cursor.getString(cursor.getColumnIndex("VALIDA_RUA_BLOCO_SEP")));
                usuario.setVALIDA_CARGA_SEP( cursor.getString(cursor.getColumnIndex("VALIDA_CARGA_SEP")));
                lusuario.add(usuario);
                passei = cursor.moveToNext();
            }
        }
        cursor.close();
        return lusuario;
    }
    /**
     * Removes every user row.
     */
    public static void apagarUsuarios(){
        Global.incFunc();
        BancoDeDados.execSQL("DELETE FROM USARIOS");
    }

    /**
     * Returns "" for null or empty input, or when no code matches.
     */
    public static String codToApelido(String codigos){
        Global.incFunc();
        String retorno = "";
        if (codigos == null){
            return retorno;
        }
        if (codigos.isEmpty()){
            return retorno;
        }

        // Parts are not trimmed, so "1, 2" looks up '1' and ' 2'.
        String[] parts = codigos.split("\\,");
        if (parts.length == 0){
            return retorno;
        }
        String sCodigos = " 'XXX' ";
        for (String codigo : parts) {
            sCodigos += " , '" + codigo.replace("'", "''") + "'";
        }

        // DISTINCT collapses users that share a nickname. Codes "10,11" give COD_FUNC IN ( 'XXX'
        // , '10' , '11'), and nicknames ANA and BIA come back as "ANA, BIA".
        Cursor cursor =  BancoDeDados.query("SELECT DISTINCT APELIDO FROM USARIOS " +
                    "         WHERE COD_FUNC IN ("+sCodigos+")");

        if (cursor.getCount() > 0) {
            boolean passei = cursor.moveToFirst();
            // primeiro keeps the separator off the first nickname.
            boolean primeiro = true;
            while (passei) {
                if (primeiro) {
                    retorno += cursor.getString(0);
                    primeiro = false;
                }else {
                    retorno += ", " + cursor.getString(0);
                }
                passei = cursor.moveToNext();
            }
        }
        return retorno;
    }
}
