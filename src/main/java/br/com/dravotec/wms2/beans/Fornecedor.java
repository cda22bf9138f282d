/*
 * Holds one supplier's identity fields read from JSON, together with progress quantities and
 * operator assignments filled in through setters. getCor turns the quantities into a colour
 * resource id for display. The three can... methods decide whether the current user may work on
 * this supplier, using the configuration and user held by Global. The FUNC_FORN getters return ""
 * instead of null, and those permission checks depend on that.
 */
package br.com.dravotec.wms2.beans;

import br.com.dravotec.wms2.R;

import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonObject;

@SuppressWarnings("ALL")
public class Fornecedor {

    private String COD_FORN, NOME_FAN, RAZAO_SOC, BLOQ_VENDEDOR, BLOQ_CIDADE, CORREDOR;
    private double qtd, qtdPendente, qtdSeparado, qtdConferido, qtdFalta, qtdFaltaConferencia;
    private String SEP_FUNC_FORN, CONF_FUNC_FORN, END_FUNC_FORN;

    public Fornecedor() {
    }

    /**
     * Both JSON constructors read only the six identity keys; the quantities and FUNC_FORN fields
     * stay 0 or null until their setters are called.
     */
    public Fornecedor(TJSONObject jsonObject) {
        setCOD_FORN(jsonObject.getString("COD_FORN"));
        setRAZAO_SOC(jsonObject.getString("RAZAO_SOC"));
        setNOME_FAN(jsonObject.getString("NOME_FAN"));
        setCORREDOR(jsonObject.getString("CORREDOR"));
        setBLOQ_VENDEDOR(jsonObject.getString("BLOQ_VENDEDOR"));
        setBLOQ_CIDADE(jsonObject.getString("BLOQ_CIDADE"));
    }

    /**
     * A missing key makes get return null, so getAsString throws NullPointerException; all six
     * keys are required.
     */
    public Fornecedor(JsonObject jsonObject) {
        setCOD_FORN(jsonObject.get("COD_FORN").getAsString());
        setRAZAO_SOC(jsonObject.get("RAZAO_SOC").getAsString());
        setNOME_FAN(jsonObject.get("NOME_FAN").getAsString());
        setCORREDOR(jsonObject.get("CORREDOR").getAsString());
        setBLOQ_VENDEDOR(jsonObject.get("BLOQ_VENDEDOR").getAsString());
        setBLOQ_CIDADE(jsonObject.get("BLOQ_CIDADE").getAsString());
    }

    public String getCOD_FORN() {
        return COD_FORN;
    }

    public void setCOD_FORN(String COD_FORN) {
        this.COD_FORN = COD_FORN;
    }

    public String getNOME_FAN() {
        return NOME_FAN;
    }

    public void setNOME_FAN(String NOME_FAN) {
        this.NOME_FAN = NOME_FAN;
    }

    public String getRAZAO_SOC() {
        return RAZAO_SOC;
    }

    public void setRAZAO_SOC(String RAZAO_SOC) {
        this.RAZAO_SOC = RAZAO_SOC;
    }

    public String getBLOQ_VENDEDOR() {
        return BLOQ_VENDEDOR;
    }

    public void setBLOQ_VENDEDOR(String BLOQ_VENDEDOR) {
        this.BLOQ_VENDEDOR = BLOQ_VENDEDOR;
    }

    public String getBLOQ_CIDADE() {
        return BLOQ_CIDADE;
    }

    public void setBLOQ_CIDADE(String BLOQ_CIDADE) {
        this.BLOQ_CIDADE = BLOQ_CIDADE;
    }

    public String getCORREDOR() {
        return CORREDOR;
    }

    public void setCORREDOR(String CORREDOR) {
        this.CORREDOR = CORREDOR;
    }

    public double getQtdPendente() {
        return qtdPendente;
    }

    public void setQtdPendente(double qtdPendente) {
        this.qtdPendente = qtdPendente;
    }

    public double getQtdSeparado() {
        return qtdSeparado;
    }

    public void setQtdSeparado(double qtdSeparado) {
        this.qtdSeparado = qtdSeparado;
    }

    public double getQtdConferido() {
        return qtdConferido;
    }

    public void setQtdConferido(double qtdConferido) {
        this.qtdConferido = qtdConferido;
    }

    public double getQtdFalta() {
        return qtdFalta;
    }

    public void setQtdFalta(double qtdFalta) {
        this.qtdFalta = qtdFalta;
    }

    public double getQtdFaltaConferencia() {
        return qtdFaltaConferencia;
    }

    public void setQtdFaltaConferencia(double qtdFaltaConferencia) {
        this.qtdFaltaConferencia = qtdFaltaConferencia;
    }

    /**
     * Returns an R.color id: nothing pending with a positive total gives green_dark, partly
     * pending gives vermelho_logo, and everything else gives gray_dark. With qtd 10, pending 0 is
     * green, pending 4 is red, and pending 10 (none done) is gray; qtd 0 is always gray.
     */
    public Integer getCor() {
        if (getQtdPendente() == 0 && getQtd() > 0) {
            return R.color.green_dark;
        } else if (getQtdPendente() > 0 && getQtdPendente() < getQtd()) {
            return R.color.vermelho_logo;
        } else {
            return R.color.gray_dark;
        }
    }

    public double getQtd() {
        return qtd;
    }

    public void setQtd(double qtd) {
        this.qtd = qtd;
    }

    /**
     * Null is stored back as "" so the can... checks can call isEmpty and contains without a null
     * test.
     */
    public String getSEP_FUNC_FORN() {
        if (SEP_FUNC_FORN == null) SEP_FUNC_FORN = "";
        return SEP_FUNC_FORN;
    }

    public void setSEP_FUNC_FORN(String SEP_FUNC_FORN) {
        this.SEP_FUNC_FORN = SEP_FUNC_FORN;
    }

    public String getCONF_FUNC_FORN() {
        if (CONF_FUNC_FORN == null) CONF_FUNC_FORN = "";
        return CONF_FUNC_FORN;
    }

    public void setCONF_FUNC_FORN(String CONF_FUNC_FORN) {
        this.CONF_FUNC_FORN = CONF_FUNC_FORN;
    }

    public String getEND_FUNC_FORN() {
        if (END_FUNC_FORN == null) END_FUNC_FORN = "";
        return END_FUNC_FORN;
    }

    public void setEND_FUNC_FORN(String END_FUNC_FORN) {
        this.END_FUNC_FORN = END_FUNC_FORN;
    }

    /**
     * Any OPERADOR_UNICO_FORN value other than exactly lowercase "s" turns the restriction off.
     * With it on, a supplier nobody has taken yet is open to everyone; otherwise access needs the
     * current user's COD_FUNC to appear in SEP_FUNC_FORN. The check uses String.contains, so a
     * substring match is enough.
     */
    public boolean canSeparar() {
        if (!Global.getGlobal().getConfiguracao().getOPERADOR_UNICO_FORN().equals("s")) return true;

        if(getSEP_FUNC_FORN().isEmpty()) return true;

        if (getSEP_FUNC_FORN().contains(Global.getGlobal().getUsuario().getCOD_FUNC())) return true;

        return false;
    }

    /**
     * Same rule as canSeparar, checked against CONF_FUNC_FORN.
     */
    public boolean canConferir() {
        if (!Global.getGlobal().getConfiguracao().getOPERADOR_UNICO_FORN().equals("s")) return true;

        if(getCONF_FUNC_FORN().isEmpty()) return true;

        if (getCONF_FUNC_FORN().contains(Global.getGlobal().getUsuario().getCOD_FUNC())) return true;

        return false;
    }

    /**
     * Same rule again, checked against END_FUNC_FORN.
     */
    public boolean canEnderecar() {
        if (!Global.getGlobal().getConfiguracao().getOPERADOR_UNICO_FORN().equals("s")) return true;

        if(getEND_FUNC_FORN().isEmpty()) return true;

        if (getEND_FUNC_FORN().contains(Global.getGlobal().getUsuario().getCOD_FUNC())) return true;

        return false;
    }

}
