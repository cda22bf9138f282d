/*
 * Secao models one stock section (a storage location) in two ways: it is filled either from a
 * TJSONObject or from a Gson JsonObject, and it also carries tallies and operator names that
 * callers set later through setters. Many String getters replace a null field with a default and
 * store that default, so a getter call changes later reads of the field. Some values are derived
 * from the DESCRICAO text by fixed character positions: getRUA, getBloco, getApartamento and the
 * RUA_BLOCO fallback. decodeEAN13 is a static helper that takes five characters out of a
 * 13-character barcode string, and getCor turns the qtd/qtdPendente pair into a colour resource.
 */
package br.com.dravotec.wms2.beans;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class Secao {

    private int ID_LOCAL_ESTOQUE;
    private String DESCRICAO;
    private String RUA;
    private String BLOCO;
    private String OCUPADO;
    private String COD_SEC;
    private int ID_ESTOQUE_AEREO_SECAO;
    private String TABELA;
    private String TIPO;
    private String LADO;
    private String NIVEL;
    private String APARTAMENTO;
    private String SETA;
    private String CODIGO_BARRA;
    private String DESCRICAO2;
    private int itens_pendentes;
    public double qtdCadastroEstoqueAereoSecoes;
    private String RUA_BLOCO;
    private String SEP_FUNC_RUA;
    private String SEP_FUNC_RUA_BLOCO;
    private String CONF_FUNC_RUA;
    private String CONF_FUNC_RUA_BLOCO;
    public int listagem_estoque_aereo_qtd_un;
    public int listagem_estoque_aereo_qtd_cx;

    public Secao() {
    }

    /**
     * Reads ID_LOCAL_ESTOQUE, DESCRICAO, RUA, OCUPADO, COD_SEC, ID_ESTOQUE_AEREO_SECAO, TABELA and
     * TIPO with no presence check, so these eight keys are expected in every payload. Only the
     * keys after them are guarded with has().
     */
    public Secao(TJSONObject jsonObject) {
        setID_LOCAL_ESTOQUE(jsonObject.getInt("ID_LOCAL_ESTOQUE"));
        setDESCRICAO(jsonObject.getString("DESCRICAO"));
        setRUA(jsonObject.getString("RUA"));
        setOCUPADO(jsonObject.getString("OCUPADO"));
        setCOD_SEC(jsonObject.getString("COD_SEC"));
        setID_ESTOQUE_AEREO_SECAO(jsonObject.getInt("ID_ESTOQUE_AEREO_SECAO"));
        setTABELA(jsonObject.getString("TABELA"));
        setTIPO(jsonObject.getString("TIPO"));

        // Each optional key that is absent leaves its field null, and the matching getter later
        // turns that null into its default ("" or, for SETA, "S").
        if (jsonObject.has("LADO")) {
            setLADO(jsonObject.getString("LADO"));
        }

        if (jsonObject.has("BLOCO")) {
            setBLOCO(jsonObject.getString("BLOCO"));
        }

        if (jsonObject.has("NIVEL")) {
            setNIVEL(jsonObject.getString("NIVEL"));
        }

        if (jsonObject.has("APARTAMENTO")) {
            setAPARTAMENTO(jsonObject.getString("APARTAMENTO"));
        }

        if (jsonObject.has("SETA")) {
            setSETA(jsonObject.getString("SETA"));
        }

        if (jsonObject.has("CODIGO_BARRA")) {
            setCODIGO_BARRA(jsonObject.getString("CODIGO_BARRA"));
        }

        if (jsonObject.has("DESCRICAO2")) {
            setDESCRICAO2(jsonObject.getString("DESCRICAO2"));
        }

        // RUA_BLOCO is only filled when the company setting returns true. A RUA_BLOCO key in the
        // payload wins. Otherwise a DESCRICAO longer than 8 characters gives its first three
        // characters, so "AB12CD3456" gives "AB1". A shorter DESCRICAO gives "-". This fallback
        // reads getDESCRICAO(), so it relies on DESCRICAO having been set above.
        if (Global.getGlobal().getEmpresa().seguePadraoSecoes()) {
            if (jsonObject.has("RUA_BLOCO")) {
                setRUA_BLOCO(jsonObject.getString("RUA_BLOCO"));
            } else if (getDESCRICAO().length() > 8) {
                setRUA_BLOCO(getDESCRICAO().substring(0, 3));
            } else {
                setRUA_BLOCO("-");
            }
        }
    }

    /**
     * This is the Gson counterpart of the constructor above. jsonObject.get returns null for a
     * missing key, so a payload lacking any unguarded key fails on getAsInt/getAsString. The
     * optional keys are skipped when they are absent or hold JSON null. RUA_BLOCO is never
     * assigned here, so getRUA_BLOCO yields "" for objects built this way unless setRUA_BLOCO is
     * called.
     */
    public Secao(JsonObject jsonObject) {
        setID_LOCAL_ESTOQUE(jsonObject.get("ID_LOCAL_ESTOQUE").getAsInt());
        setDESCRICAO(jsonObject.get("DESCRICAO").getAsString());
        setRUA(jsonObject.get("RUA").getAsString());
        setOCUPADO(jsonObject.get("OCUPADO").getAsString());
        setCOD_SEC(jsonObject.get("COD_SEC").getAsString());
        setID_ESTOQUE_AEREO_SECAO(jsonObject.get("ID_ESTOQUE_AEREO_SECAO").getAsInt());

        // TABELA is optional in this constructor but read unconditionally in the TJSONObject one.
        if (jsonObject.has("TABELA") && !jsonObject.get("TABELA").isJsonNull()) {
            setTABELA(jsonObject.get("TABELA").getAsString());
        }

        setTIPO(jsonObject.get("TIPO").getAsString());

        if (jsonObject.has("LADO") && !jsonObject.get("LADO").isJsonNull()) {
            setLADO(jsonObject.get("LADO").getAsString());
        }

        if (jsonObject.has("BLOCO") && !jsonObject.get("BLOCO").isJsonNull()) {
            setBLOCO(jsonObject.get("BLOCO").getAsString());
        }

        if (jsonObject.has("NIVEL") && !jsonObject.get("NIVEL").isJsonNull()) {
            setNIVEL(jsonObject.get("NIVEL").getAsString());
        }

        if (jsonObject.has("APARTAMENTO") && !jsonObject.get("APARTAMENTO").isJsonNull()) {
            setAPARTAMENTO(jsonObject.get("APARTAMENTO").getAsString());
        }

        if (jsonObject.has("SETA") && !jsonObject.get("SETA").isJsonNull()) {
            setSETA(jsonObject.get("SETA").getAsString());
        }

        if (jsonObject.has("CODIGO_BARRA") && !jsonObject.get("CODIGO_BARRA").isJsonNull()) {
            setCODIGO_BARRA(jsonObject.get("CODIGO_BARRA").getAsString());
        }

        if (jsonObject.has("DESCRICAO2") && !jsonObject.get("DESCRICAO2").isJsonNull()) {
            setDESCRICAO2(jsonObject.get("DESCRICAO2").getAsString());
        }

        Global.getGlobal().getEmpresa().seguePadraoSecoes();
    }

    public String getCOD_SEC() {
        return COD_SEC;
    }

    public void setCOD_SEC(String COD_SEC) {
        this.COD_SEC = COD_SEC;
    }

    public String getDESCRICAO() {
        return DESCRICAO;
    }

    public void setDESCRICAO(String DESCRICAO) {
        this.DESCRICAO = DESCRICAO;
    }

    public int getItens_pendentes() {
        return itens_pendentes;
    }

    public void setItens_pendentes(int itens_pendentes) {
        this.itens_pendentes = itens_pendentes;
    }

    /**
     * When RUA is null or empty and DESCRICAO is not empty, RUA becomes DESCRICAO's first
     * character and is stored, so later reads skip the derivation. For example, DESCRICAO
     * "AB12CD3456" yields "A".
     */
    public String getRUA() {
        if (RUA == null || RUA.isEmpty()) {
            if (DESCRICAO != null && !DESCRICAO.isEmpty()) {
                RUA = DESCRICAO.substring(0, 1);
            }
        }
        return RUA;
    }

    public void setRUA(String RUA) {
        this.RUA = RUA;
    }

    /**
     * This is the null-to-default pattern that LADO, RUA_BLOCO, the SEP/CONF getters, NIVEL,
     * APARTAMENTO, CODIGO_BARRA and DESCRICAO2 follow. The default is written back into the field,
     * not just returned.
     */
    public String getBLOCO() {
        if (BLOCO == null) {
            BLOCO = "";
        }
        return BLOCO;
    }

    public void setBLOCO(String BLOCO) {
        this.BLOCO = BLOCO;
    }

    public int getID_LOCAL_ESTOQUE() {
        return ID_LOCAL_ESTOQUE;
    }

    public void setID_LOCAL_ESTOQUE(int ID_LOCAL_ESTOQUE) {
        this.ID_LOCAL_ESTOQUE = ID_LOCAL_ESTOQUE;
    }

    public String getOCUPADO() {
        return OCUPADO;
    }

    public void setOCUPADO(String OCUPADO) {
        this.OCUPADO = OCUPADO;
    }

    public int getID_ESTOQUE_AEREO_SECAO() {
        return ID_ESTOQUE_AEREO_SECAO;
    }

    public void setID_ESTOQUE_AEREO_SECAO(int ID_ESTOQUE_AEREO_SECAO) {
        this.ID_ESTOQUE_AEREO_SECAO = ID_ESTOQUE_AEREO_SECAO;
    }

    public String getTABELA() {
        return TABELA;
    }

    public void setTABELA(String TABELA) {
        this.TABELA = TABELA;
    }

    public String getTIPO() {
        return TIPO;
    }

    public void setTIPO(String TIPO) {
        this.TIPO = TIPO;
    }

    public String getLADO() {
        if (LADO == null) {
            LADO = "";
        }
        return LADO;
    }

    public void setLADO(String LADO) {
        this.LADO = LADO;
    }

    public String getRUA_BLOCO() {
        if (RUA_BLOCO == null) {
            RUA_BLOCO = "";
        }
        return RUA_BLOCO;
    }

    public void setRUA_BLOCO(String RUA_BLOCO) {
        this.RUA_BLOCO = RUA_BLOCO;
    }


    public String getSEP_FUNC_RUA() {
        if (SEP_FUNC_RUA == null) {
            SEP_FUNC_RUA = "";
        }
        return SEP_FUNC_RUA;
    }

    public void setSEP_FUNC_RUA(String SEP_FUNC_RUA) {
        this.SEP_FUNC_RUA = SEP_FUNC_RUA;
    }

    public String getCONF_FUNC_RUA() {
        if (CONF_FUNC_RUA == null) {
            CONF_FUNC_RUA = "";
        }
        return CONF_FUNC_RUA;
    }

    public void setCONF_FUNC_RUA(String CONF_FUNC_RUA) {
        this.CONF_FUNC_RUA = CONF_FUNC_RUA;
    }

    public String getSEP_FUNC_RUA_BLOCO() {
        if (SEP_FUNC_RUA_BLOCO == null) {
            SEP_FUNC_RUA_BLOCO = "";
        }
        return SEP_FUNC_RUA_BLOCO;
    }

    public void setSEP_FUNC_RUA_BLOCO(String SEP_FUNC_RUA_BLOCO) {
        this.SEP_FUNC_RUA_BLOCO = SEP_FUNC_RUA_BLOCO;
    }

    public String getCONF_FUNC_RUA_BLOCO() {
        if (CONF_FUNC_RUA_BLOCO == null) {
            CONF_FUNC_RUA_BLOCO = "";
        }
        return CONF_FUNC_RUA_BLOCO;
    }

    public void setCONF_FUNC_RUA_BLOCO(String CONF_FUNC_RUA_BLOCO) {
        this.CONF_FUNC_RUA_BLOCO = CONF_FUNC_RUA_BLOCO;
    }

    /**
     * These two sentinels are created on first request, with CODIGO "DESOCUPADO" and
     * "NAO_ENCONTRADO". Each Secao then hands out the same instance on every later call, so
     * changes made by callers persist.
     */
    private EstoqueAereo estoqueAereoSecaoDesocupada;
    private EstoqueAereo estoqueAereoSecaoNadaEncontrado;

    public EstoqueAereo getEstoqueAereoSecaoDesocupada() {
        if (estoqueAereoSecaoDesocupada == null) {
            estoqueAereoSecaoDesocupada = new EstoqueAereo();
            estoqueAereoSecaoDesocupada.setCODIGO("DESOCUPADO");
        }
        return estoqueAereoSecaoDesocupada;
    }

    public EstoqueAereo getEstoqueAereoSecaoNadaEncontrado() {
        if (estoqueAereoSecaoNadaEncontrado == null) {
            estoqueAereoSecaoNadaEncontrado = new EstoqueAereo();
            estoqueAereoSecaoNadaEncontrado.setCODIGO("NAO_ENCONTRADO");
        }
        return estoqueAereoSecaoNadaEncontrado;
    }

    /**
     * The getter returns this list itself, so callers that add to or clear it change the section's
     * contents. The setter swaps in the caller's list reference.
     */
    private ArrayList<EstoqueAereo> estoqueAereo = new ArrayList<>();

    public ArrayList<EstoqueAereo> getEstoqueAereos() {
        return estoqueAereo;
    }

    public void setEstoqueAereos(ArrayList<EstoqueAereo> estoqueAereo) {
        this.estoqueAereo = estoqueAereo;
    }

    /**
     * Returns 0 for a null input, and also for an input whose length is not 13 after a
     * 12-character input is passed through f.lPad(..., 13, "0"). Otherwise it returns the five
     * characters just before the last one, parsed as an int. For example, "7891234567895" yields
     * 56789.
     */
    public static int decodeEAN13(String ean13) {
        Global.incFunc();
        if (ean13 == null) {
            return 0;
        }
        if (ean13.length() == 12) {
            ean13 = f.lPad(ean13, 13, "0");
        }
        if (ean13.length() != 13) {
            return 0;
        }
        // When i runs from 2 to 6, the character at length-i is prepended each time. The result
        // keeps left-to-right order over indices 7 to 11 and leaves out the final character.
        // Integer.parseInt throws if any of those five characters is not a digit.
        String s = "";
        for (int i = 2; i <= 6; i++) {
            s = ean13.charAt(ean13.length() - i) + s;
        }
        return Integer.parseInt(s);
    }

    /**
     * This is unlike getBLOCO: it ignores the BLOCO field and returns DESCRICAO's characters at
     * indices 2 and 3. For example, "AB12CD3456" gives "12". DESCRICAO needs at least 4 characters
     * for substring to succeed.
     */
    public String getBloco() {
        if (DESCRICAO != null && !DESCRICAO.isEmpty()) {
            return DESCRICAO.substring(2, 4);
        }
        return "";
    }

    /**
     * Returns DESCRICAO's characters at indices 8 and 9 only when DESCRICAO is at least 10 long,
     * and "" otherwise. For example, "AB12CD3456" gives "56".
     */
    public String getApartamento() {
        if (DESCRICAO != null && !DESCRICAO.isEmpty() && DESCRICAO.length() >= 10) {
            return DESCRICAO.substring(8, 10);
        }
        return "";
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

    /**
     * With qtd 10, qtdPendente 0 gives green_dark and qtdPendente 4 gives vermelho_logo.
     * qtdPendente 10, or qtd 0, gives gray_dark. The value returned is the boxed resource id.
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

    public String getNIVEL() {
        if (NIVEL == null) {
            NIVEL = "";
        }
        return NIVEL;
    }

    public void setNIVEL(String NIVEL) {
        this.NIVEL = NIVEL;
    }

    public String getAPARTAMENTO() {
        if (APARTAMENTO == null) {
            APARTAMENTO = "";
        }
        return APARTAMENTO;
    }

    public void setAPARTAMENTO(String APARTAMENTO) {
        this.APARTAMENTO = APARTAMENTO;
    }

    /**
     * Unlike the other defaults, SETA falls back to "S" for an empty string as well as for null,
     * and stores it.
     */
    public String getSETA() {
        if (SETA == null || SETA.isEmpty()) {
            SETA = "S";
        }
        return SETA;
    }

    public void setSETA(String SETA) {
        this.SETA = SETA;
    }

    public String getCODIGO_BARRA() {
        if (CODIGO_BARRA == null) {
            CODIGO_BARRA = "";
        }
        return CODIGO_BARRA;
    }

    public void setCODIGO_BARRA(String CODIGO_BARRA) {
        this.CODIGO_BARRA = CODIGO_BARRA;
    }

    public String getDESCRICAO2() {
        if (DESCRICAO2 == null) {
            DESCRICAO2 = "";
        }
        return DESCRICAO2;
    }

    public void setDESCRICAO2(String DESCRICAO2) {
        this.DESCRICAO2 = DESCRICAO2;
    }

}
