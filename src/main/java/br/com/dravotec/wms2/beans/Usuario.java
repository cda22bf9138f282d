/*
 * Holds a user read from a TJSONObject, keeping the password only as the output of f.md5. Optional
 * permission flags are read only when present, and their getters return "N" when the flag is
 * unset. In debug mode the user with code "000" gets a fixed nickname and password after all other
 * fields are set.
 */
package br.com.dravotec.wms2.beans;

import br.com.dravotec.wms2.bd.DBUsuario;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.TJSONObject;

public class Usuario {

    private String COD_FUNC;

    private String NOME_FUNC;
    private String APELIDO;
    private String SENHA;
    private String TIPO;
    private String BON_TRO_VENDA;
    private String VALIDA_FORN_SEP;
    private String VALIDA_RUA_SEP;
    private String VALIDA_RUA_BLOCO_SEP;
    private String VALIDA_CARGA_SEP;
    private int ID_SUPERVISOR;
    private int ID_USER;

    public Usuario() {
    }

    /**
     * ID_USER is not read here and stays 0 until setID_USER is called; ID_SUPERVISOR is required
     * and read without a has check.
     */
    public Usuario(TJSONObject object) {
        setCOD_FUNC(object.getString("COD_FUNC"));
        setNOME_FUNC(object.getString("NOME_FUNC"));
        setAPELIDO(object.getString("APELIDO"));
        // Stores only the f.md5 result, so SENHA never holds the raw text received.
        setSENHA(f.md5(object.getString("SENHA")));
        setTIPO(object.getString("TIPO"));
        setID_SUPERVISOR(object.getInt("ID_SUPERVISOR"));

        // Missing keys leave these fields null, and the VALIDA_* getters then report "N".
        if (object.has("BON_TRO_VENDA")) {
            setBON_TRO_VENDA(object.getString("BON_TRO_VENDA"));
        }

        if (object.has("VALIDA_FORN_SEP")) {
            setVALIDA_FORN_SEP(object.getString("VALIDA_FORN_SEP"));
        }

        if (object.has("VALIDA_RUA_SEP")) {
            setVALIDA_RUA_SEP(object.getString("VALIDA_RUA_SEP"));
        }

        if (object.has("VALIDA_RUA_BLOCO_SEP")) {
            setVALIDA_RUA_BLOCO_SEP(object.getString("VALIDA_RUA_BLOCO_SEP"));
        }

        if (object.has("VALIDA_CARGA_SEP")) {
            setVALIDA_CARGA_SEP(object.getString("VALIDA_CARGA_SEP"));
        }

        // Runs last so its values replace those just read from JSON; COD_FUNC must be non-null
        // here because equals is called on it.
        if ((f.isDebugMode()) && (getCOD_FUNC().equals("000"))) {
            setAPELIDO("DEV");
            setSENHA(f.md5("123"));
        }
    }

    public String getCOD_FUNC() {
        return COD_FUNC;
    }

    public void setCOD_FUNC(String COD_FUNC) {
        this.COD_FUNC = COD_FUNC;
    }

    public String getNOME_FUNC() {
        return NOME_FUNC;
    }

    public void setNOME_FUNC(String NOME_FUNC) {
        this.NOME_FUNC = NOME_FUNC;
    }

    public String getAPELIDO() {
        return APELIDO;
    }

    public void setAPELIDO(String APELIDO) {
        this.APELIDO = APELIDO;
    }

    public String getSENHA() {
        return SENHA;
    }

    public void setSENHA(String SENHA) {
        this.SENHA = SENHA;
    }

    public String getTIPO() {
        return TIPO;
    }

    public void setTIPO(String TIPO) {
        this.TIPO = TIPO;
    }

    public int getID_SUPERVISOR() {
        return ID_SUPERVISOR;
    }

    public void setID_SUPERVISOR(int ID_SUPERVISOR) {
        this.ID_SUPERVISOR = ID_SUPERVISOR;
    }

    private void gravar() {
        DBUsuario.gravarUsuario(this);
    }

    public String getBON_TRO_VENDA() {
        return BON_TRO_VENDA;
    }

    public void setBON_TRO_VENDA(String bon_tro_venda) {
        this.BON_TRO_VENDA = bon_tro_venda;
    }

    /**
     * A missing flag reads as "N", so callers never receive null.
     */
    public String getVALIDA_FORN_SEP() {
        return (VALIDA_FORN_SEP != null ? VALIDA_FORN_SEP : "N");
    }

    public void setVALIDA_FORN_SEP(String valida_forn_sep) {
        VALIDA_FORN_SEP = valida_forn_sep;
    }

    public String getVALIDA_RUA_SEP() {
        return (VALIDA_RUA_SEP != null ? VALIDA_RUA_SEP : "N");
    }

    public void setVALIDA_RUA_SEP(String valida_rua_sep) {
        VALIDA_RUA_SEP = valida_rua_sep;
    }

    public String getVALIDA_RUA_BLOCO_SEP() {
        return (VALIDA_RUA_BLOCO_SEP != null ? VALIDA_RUA_BLOCO_SEP : "N");
    }

    public void setVALIDA_RUA_BLOCO_SEP(String valida_rua_bloco_sep) {
        VALIDA_RUA_BLOCO_SEP = valida_rua_bloco_sep;
    }

    public String getVALIDA_CARGA_SEP() {
        return (VALIDA_CARGA_SEP != null ? VALIDA_CARGA_SEP : "N");
    }

    public void setVALIDA_CARGA_SEP(String valida_carga_sep) {
        VALIDA_CARGA_SEP = valida_carga_sep;
    }

    /**
     * BON_TRO_VENDA equal to "S" grants this permission and canTroca alike, so one flag controls
     * both.
     */
    public boolean canBonificacao() {
        return (getBON_TRO_VENDA() != null) && (getBON_TRO_VENDA().equals("S"));
    }

    public boolean canTroca() {
        return (getBON_TRO_VENDA() != null) && (getBON_TRO_VENDA().equals("S"));
    }

    public int getID_USER() {
        return ID_USER;
    }

    public void setID_USER(int ID_USER) {
        this.ID_USER = ID_USER;
    }
}
