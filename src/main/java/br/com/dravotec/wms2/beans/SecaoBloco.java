/*
 * SecaoBloco holds occupancy figures for one block, built from a TJSONObject or a Gson JsonObject
 * carrying BLOCO, TOTAL_OCUPADO and TOTAL. Both constructors compute an integer percentage once
 * from those counts. It is not recomputed when setOCUPADO or setTOTAL is called later. The class
 * also carries tallies and operator names set by callers, maps those tallies to a colour with
 * getCor, and formats a spinner label from the counts.
 */
package br.com.dravotec.wms2.beans;

import br.com.dravotec.wms2.R;

import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonObject;

public class SecaoBloco {

    private String BLOCO;
    private int OCUPADO;
    private int TOTAL;
    private int porcentagem;

    public SecaoBloco() {
    }

    public SecaoBloco(TJSONObject jsonObject) {
        setBLOCO(jsonObject.getString("BLOCO"));
        setOCUPADO(jsonObject.getInt("TOTAL_OCUPADO"));
        setTOTAL(jsonObject.getInt("TOTAL"));
        // The percentage is truncated toward zero, so 7 occupied of 9 gives 77.77, stored as 77.
        // The TOTAL > 0 test keeps a zero total from producing Infinity or NaN before the int
        // cast, and stores 0 instead.
        if (getTOTAL() > 0) {
            setPorcentagem((int) (((double) getOCUPADO() / (double) getTOTAL()) * 100.0));
        } else {
            setPorcentagem(0);
        }
    }

    public SecaoBloco(JsonObject jsonObject) {
        setBLOCO(jsonObject.get("BLOCO").getAsString());
        setOCUPADO(jsonObject.get("TOTAL_OCUPADO").getAsInt());
        setTOTAL(jsonObject.get("TOTAL").getAsInt());
        if (getTOTAL() > 0) {
            setPorcentagem((int) (((double) getOCUPADO() / (double) getTOTAL()) * 100.0));
        } else {
            setPorcentagem(0);
        }
    }

    /**
     * A null BLOCO is reported as "" without being stored. The same holds for getSepFuncBloco and
     * getConfFuncBloco.
     */
    public String getBLOCO() {
        return BLOCO == null ? "" : BLOCO;
    }

    public void setBLOCO(String BLOCO) {
        this.BLOCO = BLOCO;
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
     * With BLOCO "B1", 7 occupied of 9, this builds "B1 -  7 / 9 ( 77% )", with two spaces after
     * the dash. It uses the stored percentage, not a fresh one.
     */
    public String textoSpinner() {
        return getBLOCO() + " -  " + getOCUPADO() + " / " + getTOTAL() + " ( " + getPorcentagem() + "% )";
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
     * Uses the same rule as Secao.getCor. No pending quantity with a positive qtd gives
     * green_dark. A pending quantity strictly between 0 and qtd gives vermelho_logo. Anything
     * else, such as qtd 0 or pending ≥ qtd, gives gray_dark.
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

    private String sepFuncBloco;
    private String confFuncBloco;

    public String getSepFuncBloco() {
        return sepFuncBloco == null ? "" : sepFuncBloco;
    }

    public void setSepFuncBloco(String sepFuncBloco) {
        this.sepFuncBloco = sepFuncBloco;
    }

    public String getConfFuncBloco() {
        return confFuncBloco == null ? "" : confFuncBloco;
    }

    public void setConfFuncBloco(String confFuncBloco) {
        this.confFuncBloco = confFuncBloco;
    }
}
