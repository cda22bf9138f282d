/*
 * SecaoRua holds occupancy figures for one aisle, built from a TJSONObject or a Gson JsonObject
 * carrying RUA, TOTAL_OCUPADO and TOTAL. Both constructors compute an integer percentage once,
 * which later calls to setOCUPADO or setTOTAL do not update. It also carries caller-set tallies
 * and operator names, maps the tallies to a colour resource in getCor, and builds a spinner label
 * from RUA and the counts.
 */
package br.com.dravotec.wms2.beans;

import br.com.dravotec.wms2.R;

import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonObject;

public class SecaoRua {

    private String RUA;
    private int OCUPADO;
    private int TOTAL;
    private int porcentagem;

    public SecaoRua() {
    }

    public SecaoRua(TJSONObject jsonObject) {
        setRUA(jsonObject.getString("RUA"));
        setOCUPADO(jsonObject.getInt("TOTAL_OCUPADO"));
        setTOTAL(jsonObject.getInt("TOTAL"));
        // Integer truncation means 3 occupied of 8 gives 37.5, stored as 37. A TOTAL of 0 or below
        // stores 0 rather than casting an Infinity or NaN quotient.
        if (getTOTAL() > 0) {
            setPorcentagem((int) (((double) getOCUPADO() / (double) getTOTAL()) * 100.0));
        } else {
            setPorcentagem(0);
        }
    }

    public SecaoRua(JsonObject jsonObject) {
        setRUA(jsonObject.get("RUA").getAsString());
        setOCUPADO(jsonObject.get("TOTAL_OCUPADO").getAsInt());
        setTOTAL(jsonObject.get("TOTAL").getAsInt());
        if (getTOTAL() > 0) {
            setPorcentagem((int) (((double) getOCUPADO() / (double) getTOTAL()) * 100.0));
        } else {
            setPorcentagem(0);
        }
    }

    /**
     * A null RUA is reported as "" but left null in the field. getSepFuncRua and getConfFuncRua
     * behave the same way.
     */
    public String getRUA() {
        return RUA == null ? "" : RUA;
    }

    public void setRUA(String RUA) {
        this.RUA = RUA;
    }

    public int getOCUPADO() {
        return OCUPADO;
    }

    public void setOCUPADO(int OCUPADO) {
        this.OCUPADO = OCUPADO;
    }

    public int getTOTAL() {
        return TOTAL;
    }

    public void setTOTAL(int TOTAL) {
        this.TOTAL = TOTAL;
    }

    public int getPorcentagem() {
        return porcentagem;
    }

    public void setPorcentagem(int porcentagem) {
        this.porcentagem = porcentagem;
    }

    /**
     * For RUA "R2" with 3 of 8 occupied, this returns "R2 -  3 / 8 ( 37% )", with two spaces after
     * the dash.
     */
    public String textoSpinner() {
        return getRUA() + " -  " + getOCUPADO() + " / " + getTOTAL() + " ( " + getPorcentagem() + "% )";
    }

    private double qtd;

    public double getQtd() {
        return qtd;
    }

    public void setQtd(double qtd) {
        this.qtd = qtd;
    }

    private double qtdPendente;

    public double getQtdPendente() {
        return qtdPendente;
    }

    public void setQtdPendente(double qtdPendente) {
        this.qtdPendente = qtdPendente;
    }

    private double qtdSeparado;

    public double getQtdSeparado() {
        return qtdSeparado;
    }

    public void setQtdSeparado(double qtdSeparado) {
        this.qtdSeparado = qtdSeparado;
    }

    private double qtdConferido;

    public double getQtdConferido() {
        return qtdConferido;
    }

    public void setQtdConferido(double qtdConferido) {
        this.qtdConferido = qtdConferido;
    }

    private double qtdFalta;

    public double getQtdFalta() {
        return qtdFalta;
    }

    public void setQtdFalta(double qtdFalta) {
        this.qtdFalta = qtdFalta;
    }

    private double qtdFaltaConferencia;

    public double getQtdFaltaConferencia() {
        return qtdFaltaConferencia;
    }

    public void setQtdFaltaConferencia(double qtdFaltaConferencia) {
        this.qtdFaltaConferencia = qtdFaltaConferencia;
    }


    private double itens_pendentes;

    public double getItens_pendentes() {
        return itens_pendentes;
    }

    public void setItens_pendentes(double itens_pendentes) {
        this.itens_pendentes = itens_pendentes;
    }

    /**
     * qtd 5 with pending 0 gives green_dark, and pending 2 gives vermelho_logo. Pending 5 or more,
     * or qtd 0, falls through to gray_dark.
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


    private String sepFuncRua;
    private String confFuncRua;

    public String getSepFuncRua() {
        return sepFuncRua == null ? "" : sepFuncRua;
    }

    public void setSepFuncRua(String sepFuncRua) {
        this.sepFuncRua = sepFuncRua;
    }

    public String getConfFuncRua() {
        return confFuncRua == null ? "" : confFuncRua;
    }

    public void setConfFuncRua(String confFuncRua) {
        this.confFuncRua = confFuncRua;
    }
}
