/*
 * Holds one returned item of a trip, built field by field from a JSON object, or empty through the
 * no-argument constructor. The product is looked up by COD_PROD on the first getProduto call and
 * cached in the bean. The quantity getter turns a null or NaN value into zero and stores that zero
 * back. The identifier and the fragment tag are both the string form of ID_DEVOLUCAO_ITN.
 */
package br.com.dravotec.wms2.beans;

import br.com.dravotec.wms2.bd.DBProduto;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.TJSONObject;

import java.util.Date;

public class Viagem2Devolucao {

    /**
     * Status codes kept as strings. No field or method in this class reads or sets them.
     */
    public final static String PENDENTE = "P";

    public final static String CONFERIDO = "C";

    public final static String TODAS = "T";

    private String COD_VIAGEM;
    private String COD_PROD;
    private String COD_BORD;
    private int COD_PED;
    private int COD_EMP;
    private String DIGITO;
    private String COD_CLI;
    private int ID_DEVOLUCAO_ITN;
    private String TIPO_FAT;
    private String COD_FORM;
    private int ID_DEVOLUCAO;
    private String TIPO_DEV;
    private String COD_MOTIVO;
    private String COD_RESP;
    private String OBS;
    private String APELIDO;
    private String FANT_CLI;
    private String MOTIVO_DESCRICAO;
    private Date DATA_DEVOLUCAO;
    private Produto produto;
    /**
     * Boxed so the setter can store null. getQTD_DEV turns a null back into zero when it is read.
     */
    private Double QTD_DEV = 0d;

    public Viagem2Devolucao() {
    }

    /**
     * Every key except DATA_DEVOLUCAO is read without a has() check. DATA_DEVOLUCAO is optional
     * and is set explicitly to null when it is unusable.
     */
    public Viagem2Devolucao(TJSONObject obj) {

        setID_DEVOLUCAO_ITN(obj.getInt("ID_DEVOLUCAO_ITN"));
        setCOD_VIAGEM(obj.getString("COD_VIAGEM"));
        setCOD_PROD(obj.getString("COD_PROD"));
        setQTD_DEV(obj.getDouble("QTD_DEV"));
        setCOD_BORD(obj.getString("COD_BORD"));
        setCOD_PED(obj.getInt("COD_PED"));
        setCOD_EMP(obj.getInt("COD_EMP"));
        setDIGITO(obj.getString("DIGITO"));
        setCOD_CLI(obj.getString("COD_CLI"));
        setTIPO_FAT(obj.getString("TIPO_FAT"));
        setCOD_FORM(obj.getString("COD_FORM"));
        setID_DEVOLUCAO(obj.getInt("ID_DEVOLUCAO"));
        setTIPO_DEV(obj.getString("TIPO_DEV"));
        setCOD_MOTIVO(obj.getString("COD_MOTIVO"));
        setCOD_RESP(obj.getString("COD_RESP"));
        setOBS(obj.getString("OBS"));
        setAPELIDO(obj.getString("APELIDO"));
        setFANT_CLI(obj.getString("FANT_CLI"));
        setMOTIVO_DESCRICAO(obj.getString("MOTIVO_DESCRICAO"));
        // The order of the checks matters: has() runs before getString, and the empty-string test
        // runs before the date check. Short-circuit evaluation means each later step runs only on
        // a key that exists and a value that is not empty.
        if (obj.has("DATA_DEVOLUCAO")
                && (!obj.getString("DATA_DEVOLUCAO").isEmpty())
                && (f.isValidDate(obj.getString("DATA_DEVOLUCAO")))) {
            setDATA_DEVOLUCAO(f.converterStringEmDate(obj.getString("DATA_DEVOLUCAO")));
        } else {
            setDATA_DEVOLUCAO(null);
        }
    }

    public String getCOD_VIAGEM() {
        return COD_VIAGEM;
    }

    public void setCOD_VIAGEM(String cOD_VIAGEM) {
        COD_VIAGEM = cOD_VIAGEM;
    }

    public String getCOD_PROD() {
        return COD_PROD;
    }

    public void setCOD_PROD(String cOD_PROD) {
        COD_PROD = cOD_PROD;
    }

    /**
     * Looks up the product on first use and caches it. If the lookup returns null, it runs again
     * on the next call. Changing COD_PROD after the product is cached does not refresh it.
     */
    public Produto getProduto() {
        if (produto == null) {
            produto = DBProduto.getProdutoPorCodigo(this.getCOD_PROD());
        }
        return produto;
    }

    /**
     * Converts the item id to a string, for example 42 to "42". getTAG_FRAGMENT_PRODUTO builds the
     * same string, so the two always match.
     */
    public String getIdentificador() {
        return "" + this.getID_DEVOLUCAO_ITN();
    }

    public String getTAG_FRAGMENT_PRODUTO() {
        return "" + this.getID_DEVOLUCAO_ITN();
    }

    public int getID_DEVOLUCAO_ITN() {
        return ID_DEVOLUCAO_ITN;
    }

    /**
     * Sets the item id ID_DEVOLUCAO_ITN despite the parameter name. The header id is set through
     * setID_DEVOLUCAO.
     */
    public void setID_DEVOLUCAO_ITN(int iD_DEVOLUCAO) {
        ID_DEVOLUCAO_ITN = iD_DEVOLUCAO;
    }

    public String getCOD_BORD() {
        return COD_BORD;
    }

    public void setCOD_BORD(String cOD_BORD) {
        COD_BORD = cOD_BORD;
    }

    public int getCOD_PED() {
        return COD_PED;
    }

    public void setCOD_PED(int cOD_PED) {
        COD_PED = cOD_PED;
    }

    public int getCOD_EMP() {
        return COD_EMP;
    }

    public void setCOD_EMP(int cOD_EMP) {
        COD_EMP = cOD_EMP;
    }

    public String getDIGITO() {
        return DIGITO;
    }

    public void setDIGITO(String dIGITO) {
        DIGITO = dIGITO;
    }

    public String getCOD_CLI() {
        return COD_CLI;
    }

    public void setCOD_CLI(String cOD_CLI) {
        COD_CLI = cOD_CLI;
    }

    public String getTIPO_FAT() {
        return TIPO_FAT;
    }

    public void setTIPO_FAT(String tIPO_FAT) {
        TIPO_FAT = tIPO_FAT;
    }

    public String getCOD_FORM() {
        return COD_FORM;
    }

    public void setCOD_FORM(String cOD_FORM) {
        COD_FORM = cOD_FORM;
    }

    public int getID_DEVOLUCAO() {
        return ID_DEVOLUCAO;
    }

    public void setID_DEVOLUCAO(int iD_DEVOLUCAO) {
        this.ID_DEVOLUCAO = iD_DEVOLUCAO;
    }

    public String getTIPO_DEV() {
        return TIPO_DEV;
    }

    public void setTIPO_DEV(String tIPO_DEV) {
        TIPO_DEV = tIPO_DEV;
    }

    public String getCOD_MOTIVO() {
        return COD_MOTIVO;
    }

    public void setCOD_MOTIVO(String cOD_MOTIVO) {
        COD_MOTIVO = cOD_MOTIVO;
    }

    public String getCOD_RESP() {
        return COD_RESP;
    }

    public void setCOD_RESP(String cOD_RESP) {
        COD_RESP = cOD_RESP;
    }

    public String getOBS() {
        return OBS;
    }

    public void setOBS(String oBS) {
        OBS = oBS;
    }

    public String getAPELIDO() {
        return APELIDO;
    }

    public void setAPELIDO(String aPELIDO) {
        APELIDO = aPELIDO;
    }

    public String getFANT_CLI() {
        return FANT_CLI;
    }

    public void setFANT_CLI(String fANT_CLI) {
        FANT_CLI = fANT_CLI;
    }

    public String getMOTIVO_DESCRICAO() {
        return MOTIVO_DESCRICAO;
    }

    public void setMOTIVO_DESCRICAO(String mOTIVO_DESCRICAO) {
        MOTIVO_DESCRICAO = mOTIVO_DESCRICAO;
    }

    public Date getDATA_DEVOLUCAO() {
        return DATA_DEVOLUCAO;
    }

    public void setDATA_DEVOLUCAO(Date dATA_DEVOLUCAO) {
        DATA_DEVOLUCAO = dATA_DEVOLUCAO;
    }

    /**
     * Returns zero for a null or NaN quantity and writes that zero into the field. Example: after
     * setQTD_DEV(Double.NaN), this returns 0.0 and QTD_DEV stays 0.0.
     */
    public Double getQTD_DEV() {
        if (QTD_DEV == null || Double.isNaN(QTD_DEV)) {
            QTD_DEV = 0d;
        }
        return QTD_DEV;
    }

    public void setQTD_DEV(Double qTD_DEV) {
        QTD_DEV = qTD_DEV;
    }
}
