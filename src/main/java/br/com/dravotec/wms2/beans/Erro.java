/*
 * Mutable data holder for one error record: thirteen private fields, each exposed through a plain
 * getter and setter pair with no validation, conversion or defaulting, so every value comes back
 * exactly as it was set.
 */
package br.com.dravotec.wms2.beans;

import java.util.Date;

public class Erro {


    /**
     * The int fields (ID_ERRO, ANDROID, BANCO, COD_EMP) read as 0 until set and the String and
     * Date fields read as null, so callers must tell an unset value apart from a real 0 or empty
     * value themselves.
     */
    private int ID_ERRO;

    private String CODIGO;

    private int ANDROID;

    private String ARQUIVOS;

    private String MENSAGEM;

    private String APP;

    private String VERSAO_APP;

    private int BANCO;

    private Date DATA_HORA;

    /**
     * Kept as free text; no set of allowed values is enforced here.
     */
    private String SINCRONIZADO;

    private String DISPOSITIVO;

    private String COD_FUNC;

    private int COD_EMP;


    public int getID_ERRO() {
        return ID_ERRO;
    }

    public void setID_ERRO(int ID_ERRO) {
        this.ID_ERRO = ID_ERRO;
    }

    public String getCODIGO() {
        return CODIGO;
    }

    public void setCODIGO(String CODIGO) {
        this.CODIGO = CODIGO;
    }

    public int getANDROID() {
        return ANDROID;
    }

    public void setANDROID(int ANDROID) {
        this.ANDROID = ANDROID;
    }

    public String getARQUIVOS() {
        return ARQUIVOS;
    }

    public void setARQUIVOS(String ARQUIVOS) {
        this.ARQUIVOS = ARQUIVOS;
    }

    public String getMENSAGEM() {
        return MENSAGEM;
    }

    public void setMENSAGEM(String MENSAGEM) {
        this.MENSAGEM = MENSAGEM;
    }

    public String getAPP() {
        return APP;
    }

    public void setAPP(String APP) {
        this.APP = APP;
    }

    public String getVERSAO_APP() {
        return VERSAO_APP;
    }

    public void setVERSAO_APP(String VERSAO_APP) {
        this.VERSAO_APP = VERSAO_APP;
    }

    public int getBANCO() {
        return BANCO;
    }

    public void setBANCO(int BANCO) {
        this.BANCO = BANCO;
    }

    public Date getDATA_HORA() {
        return DATA_HORA;
    }

    /**
     * Stores the caller's Date reference rather than a copy, and getDATA_HORA hands back that same
     * object, so changing the Date afterwards changes this record too.
     */
    public void setDATA_HORA(Date DATA_HORA) {
        this.DATA_HORA = DATA_HORA;
    }

    public String getSINCRONIZADO() {
        return SINCRONIZADO;
    }

    public void setSINCRONIZADO(String SINCRONIZADO) {
        this.SINCRONIZADO = SINCRONIZADO;
    }

    public String getDISPOSITIVO() {
        return DISPOSITIVO;
    }

    public void setDISPOSITIVO(String DISPOSITIVO) {
        this.DISPOSITIVO = DISPOSITIVO;
    }

    public String getCOD_FUNC() {
        return COD_FUNC;
    }

    public void setCOD_FUNC(String COD_FUNC) {
        this.COD_FUNC = COD_FUNC;
    }

    public int getCOD_EMP() {
        return COD_EMP;
    }

    public void setCOD_EMP(int COD_EMP) {
        this.COD_EMP = COD_EMP;
    }
}
