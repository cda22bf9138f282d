/*
 * Models one stock entry for a product in a section, filled from a TJSONObject in one of two key
 * layouts, from a Gson JsonObject, or left empty and set through setters. Both JSON constructors
 * use the same defaults for TIPO, PROD_QTD_CONV, the unit strings and ID_LOCAL_ESTOQUE. Several
 * getters replace null, NaN or 0 with a fallback and store it back, so most reads never see null.
 * The related Produto is loaded on demand from DBProduto and cached, and the display helpers
 * prefer values carried in this object over the loaded product's.
 */
package br.com.dravotec.wms2.beans;

import br.com.dravotec.wms2.bd.DBProduto;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonObject;

import java.util.Date;

public class EstoqueAereo {


    private int ID_ESTOQUE_AEREO;

    private String CODIGO;

    private String COD_PROD;

    private String COD_SEC;

    private String SECAO_DESC;

    private String NR_LOTE;
    
    private double QTD;

    private Date DATA_VENCIMENTO;

    private String VENC_INDETERMINADO;

    private String PROD_DESC;

    private String PROD_COD_NO_FOR;

    private String TIPO;

    private String PROD_BLOQUEAR_ESTOQUE;

    private double PROD_QTD_CONV;

    private String PROD_UNID_CONV;

    private String PROD_UNIDADE;

    private int ID_LOCAL_ESTOQUE;

    /**
     * Cached result of the DBProduto lookup; stays null until getProduto or carregarProduto runs.
     */
    private Produto produto;
    private Secao secao;

    public EstoqueAereo() {
    }

    /**
     * tipoJson picks the key layout: COM_TIPO expects each key suffixed with its type (_TP_INT,
     * _TP_STR, _TP_DOU, _TP_DAT), while any other value expects bare column names. Keys read
     * without a has() check are treated as required in both layouts.
     */
    public EstoqueAereo(TJSONObject objJSON, App.TIPO_JSON tipoJson) {

        // tipoJson must not be null, since equals is called on it.
        if (tipoJson.equals(App.TIPO_JSON.COM_TIPO)) {
            setID_ESTOQUE_AEREO(objJSON.getInt("ID_ESTOQUE_AEREO_TP_INT"));
            setCODIGO(objJSON.getString("CODIGO_TP_STR"));
            setCOD_PROD(objJSON.getString("COD_PROD_TP_STR"));
            // This layout reads no section description, so SECAO_DESC stays null here and
            // getSECAO_DESC later turns it into an empty string.
            setCOD_SEC(objJSON.getString("COD_SEC_TP_STR"));
            setNR_LOTE(objJSON.getString("NR_LOTE_TP_STR"));
            setPROD_DESC(objJSON.getString("PROD_DESC_TP_STR"));
            setPROD_COD_NO_FOR(objJSON.getString("PROD_COD_NO_FOR_TP_STR"));
            setQTD(objJSON.getDouble("QTD_TP_DOU"));

            // Absent optional keys leave DATA_VENCIMENTO, VENC_INDETERMINADO and
            // PROD_BLOQUEAR_ESTOQUE null; the two flag getters then supply "N", and the date stays
            // null.
            if(objJSON.has("DATA_VENCIMENTO_TP_DAT"))
                setDATA_VENCIMENTO(f.converterStringEmDate(objJSON.getString("DATA_VENCIMENTO_TP_DAT")));

            if(objJSON.has("VENC_INDETERMINADO_TP_STR"))
                setVENC_INDETERMINADO(objJSON.getString("VENC_INDETERMINADO_TP_STR"));

            if(objJSON.has("PROD_BLOQUEAR_ESTOQUE_TP_STR"))
                setPROD_BLOQUEAR_ESTOQUE(objJSON.getString("PROD_BLOQUEAR_ESTOQUE_TP_STR"));

            // Defaults for absent keys are TIPO "A", PROD_QTD_CONV 1, empty unit strings and
            // ID_LOCAL_ESTOQUE 1; the TIPO and ID_LOCAL_ESTOQUE getters fall back to the same
            // values.
            if(objJSON.has("TIPO_TP_STR"))
                setTIPO(objJSON.getString("TIPO_TP_STR"));
            else setTIPO("A");

            if(objJSON.has("PROD_QTD_CONV_TP_DOU"))
                setPROD_QTD_CONV(objJSON.getDouble("PROD_QTD_CONV_TP_DOU"));
            else setPROD_QTD_CONV(1d);

            if(objJSON.has("PROD_UNIDADE_TP_STR"))
                setPROD_UNIDADE(objJSON.getString("PROD_UNIDADE_TP_STR"));
            else setPROD_UNIDADE("");

            if(objJSON.has("PROD_UNID_CONV_TP_STR"))
                setPROD_UNID_CONV(objJSON.getString("PROD_UNID_CONV_TP_STR"));
            else setPROD_UNID_CONV("");

            if (objJSON.has("ID_LOCAL_ESTOQUE_TP_INT"))
                setID_LOCAL_ESTOQUE(objJSON.getInt("ID_LOCAL_ESTOQUE_TP_INT"));
            else setID_LOCAL_ESTOQUE(1);
        } else {
            // Bare-name layout: the same fields plus SECAO_DESC, which is required here, with the
            // same optional keys and defaults as the typed branch.
            setID_ESTOQUE_AEREO(objJSON.getInt("ID_ESTOQUE_AEREO"));
            setCODIGO(objJSON.getString("CODIGO"));
            setCOD_PROD(objJSON.getString("COD_PROD"));
            setCOD_SEC(objJSON.getString("COD_SEC"));
            setSECAO_DESC(objJSON.getString("SECAO_DESC"));
            setNR_LOTE(objJSON.getString("NR_LOTE"));
            setPROD_DESC(objJSON.getString("PROD_DESC"));
            setPROD_COD_NO_FOR(objJSON.getString("PROD_COD_NO_FOR"));
            setQTD(objJSON.getDouble("QTD"));

            if(objJSON.has("DATA_VENCIMENTO"))
                setDATA_VENCIMENTO(f.converterStringEmDate(objJSON.getString("DATA_VENCIMENTO")));

            if(objJSON.has("VENC_INDETERMINADO"))
                setVENC_INDETERMINADO(objJSON.getString("VENC_INDETERMINADO"));

            if(objJSON.has("PROD_BLOQUEAR_ESTOQUE"))
                setPROD_BLOQUEAR_ESTOQUE(objJSON.getString("PROD_BLOQUEAR_ESTOQUE"));

            if(objJSON.has("TIPO"))
                setTIPO(objJSON.getString("TIPO"));
            else setTIPO("A");

            if(objJSON.has("PROD_QTD_CONV"))
                setPROD_QTD_CONV(objJSON.getDouble("PROD_QTD_CONV"));
            else setPROD_QTD_CONV(1d);

            if(objJSON.has("PROD_UNIDADE"))
                setPROD_UNIDADE(objJSON.getString("PROD_UNIDADE"));
            else setPROD_UNIDADE("");

            if(objJSON.has("PROD_UNID_CONV"))
                setPROD_UNID_CONV(objJSON.getString("PROD_UNID_CONV"));
            else setPROD_UNID_CONV("");

            if (objJSON.has("ID_LOCAL_ESTOQUE"))
                setID_LOCAL_ESTOQUE(objJSON.getInt("ID_LOCAL_ESTOQUE"));
            else setID_LOCAL_ESTOQUE(1);
        }

    }

    /**
     * Gson variant of the bare-name layout. Required keys are read with get(...).getAs...(), so a
     * missing key makes get return null and the call throws NullPointerException, and a JSON null
     * value makes getAs throw. Optional keys count as absent when missing or JSON null, and
     * NR_LOTE is optional here, unlike in the TJSONObject layouts.
     */
    public EstoqueAereo(JsonObject objJSON) {

        setID_ESTOQUE_AEREO(objJSON.get("ID_ESTOQUE_AEREO").getAsInt());
        setCODIGO(objJSON.get("CODIGO").getAsString());
        setCOD_PROD(objJSON.get("COD_PROD").getAsString());
        setCOD_SEC(objJSON.get("COD_SEC").getAsString());
        setSECAO_DESC(objJSON.get("SECAO_DESC").getAsString());
        setPROD_DESC(objJSON.get("PROD_DESC").getAsString());
        setPROD_COD_NO_FOR(objJSON.get("PROD_COD_NO_FOR").getAsString());
        setQTD(objJSON.get("QTD").getAsDouble());
        if (objJSON.has("NR_LOTE") && !objJSON.get("NR_LOTE").isJsonNull())
            setNR_LOTE(objJSON.get("NR_LOTE").getAsString());

        if (objJSON.has("DATA_VENCIMENTO") && !objJSON.get("DATA_VENCIMENTO").isJsonNull()) {
            setDATA_VENCIMENTO(f.converterStringEmDate(objJSON.get("DATA_VENCIMENTO").getAsString()));
        }

        if (objJSON.has("VENC_INDETERMINADO") && !objJSON.get("VENC_INDETERMINADO").isJsonNull()) {
            setVENC_INDETERMINADO(objJSON.get("VENC_INDETERMINADO").getAsString());
        }

        if (objJSON.has("PROD_BLOQUEAR_ESTOQUE") && !objJSON.get("PROD_BLOQUEAR_ESTOQUE").isJsonNull()) {
            setPROD_BLOQUEAR_ESTOQUE(objJSON.get("PROD_BLOQUEAR_ESTOQUE").getAsString());
        }

        if (objJSON.has("TIPO") && !objJSON.get("TIPO").isJsonNull()) setTIPO(objJSON.get("TIPO").getAsString());
        else setTIPO("A");

        if (objJSON.has("PROD_QTD_CONV") && !objJSON.get("PROD_QTD_CONV").isJsonNull())
            setPROD_QTD_CONV(objJSON.get("PROD_QTD_CONV").getAsDouble());
        else setPROD_QTD_CONV(1d);

        if (objJSON.has("PROD_UNIDADE") && !objJSON.get("PROD_UNIDADE").isJsonNull())
            setPROD_UNIDADE(objJSON.get("PROD_UNIDADE").getAsString());
        else setPROD_UNIDADE("");

        if (objJSON.has("PROD_UNID_CONV") && !objJSON.get("PROD_UNID_CONV").isJsonNull())
            setPROD_UNID_CONV(objJSON.get("PROD_UNID_CONV").getAsString());
        else setPROD_UNID_CONV("");

        if (objJSON.has("ID_LOCAL_ESTOQUE") && !objJSON.get("ID_LOCAL_ESTOQUE").isJsonNull())
            setID_LOCAL_ESTOQUE(objJSON.get("ID_LOCAL_ESTOQUE").getAsInt());
        else setID_LOCAL_ESTOQUE(1);
    }

    public int getID_ESTOQUE_AEREO() {
        return ID_ESTOQUE_AEREO;
    }

    public void setID_ESTOQUE_AEREO(int ID_ESTOQUE_AEREO) {
        this.ID_ESTOQUE_AEREO = ID_ESTOQUE_AEREO;
    }

    public String getCOD_PROD() {
        return COD_PROD;
    }

    public void setCOD_PROD(String COD_PROD) {
        this.COD_PROD = COD_PROD;
    }

    public String getCOD_SEC() {
        return COD_SEC;
    }

    public void setCOD_SEC(String COD_SEC) {
        this.COD_SEC = COD_SEC;
    }

    /**
     * Replaces a null description with "" on first read and stores it, so later reads never return
     * null.
     */
    public String getSECAO_DESC() {
        if (SECAO_DESC == null) SECAO_DESC = "";
        return SECAO_DESC;
    }

    public void setSECAO_DESC(String SECAO_DESC) {
        this.SECAO_DESC = SECAO_DESC;
    }

    /**
     * Same null-to-empty rule as getSECAO_DESC; with the Gson constructor a missing or JSON-null
     * NR_LOTE reads back as "".
     */
    public String getNR_LOTE() {
        if(NR_LOTE == null) NR_LOTE = "";
        return NR_LOTE;
    }

    public void setNR_LOTE(String NR_LOTE) {
        this.NR_LOTE = NR_LOTE;
    }

    public double getQTD() {
        return QTD;
    }

    public void setQTD(double QTD) {
        this.QTD = QTD;
    }

    public Date getDATA_VENCIMENTO() {
        return DATA_VENCIMENTO;
    }

    public void setDATA_VENCIMENTO(Date DATA_VENCIMENTO) {
        this.DATA_VENCIMENTO = DATA_VENCIMENTO;
    }

    /**
     * Loads the product on first use through carregarProduto and caches it. If the lookup yields
     * null, the field stays null and each later call queries DBProduto again.
     */
    public Produto getProduto() {
        if(produto == null)
            carregarProduto();

        return produto;
    }

    /**
     * Overwrites the cache unconditionally, so calling it directly refreshes the product after
     * COD_PROD changes; getProduto by itself never reloads a non-null product.
     */
    public void carregarProduto() {
        this.produto = DBProduto.getProdutoPorCodigo(getCOD_PROD(), false);
    }

    /**
     * The indeterminate flag wins over any stored date: VENC_INDETERMINADO "S" returns
     * "Indeterminado" even when DATA_VENCIMENTO is set. Otherwise a date that f.isValidDate
     * rejects gives "", and only an accepted date is formatted by f.converterDateEmString. An
     * unset flag reads as "N", so it falls through to the date checks.
     */
    public String getDataVencimento() {
        if (getVENC_INDETERMINADO().equals("S")) return "Indeterminado";
        if (!f.isValidDate(getDATA_VENCIMENTO())) return "";

        return f.converterDateEmString(getDATA_VENCIMENTO());
    }

    /**
     * Prefers the supplier code carried in this object; only a null or empty value falls back to
     * the loaded Produto, which may trigger a DBProduto query, and "" is returned when neither has
     * one. For example, PROD_COD_NO_FOR "" with a product whose COD_NO_FOR is null returns ""
     * after the lookup.
     */
    public String getCodNoFor() {
        if (getPROD_COD_NO_FOR() != null && !getPROD_COD_NO_FOR().isEmpty())
            return getPROD_COD_NO_FOR();
        else if (getProduto() != null && getProduto().getCOD_NO_FOR() != null)
            return getProduto().getCOD_NO_FOR();
        return "";
    }

    /**
     * Same precedence as getCodNoFor: the local PROD_DESC unless it is null or empty, then the
     * product's DESCRICAO, otherwise "".
     */
    public String getDescricao() {
        if (getPROD_DESC() != null && !getPROD_DESC().isEmpty())
            return getPROD_DESC();
        else if (getProduto() != null && getProduto().getDESCRICAO() != null)
            return getProduto().getDESCRICAO();
        else return "";
    }

    /**
     * Null reads as "N" and is stored back; getDataVencimento relies on this so equals is never
     * called on null.
     */
    public String getVENC_INDETERMINADO() {
        if(VENC_INDETERMINADO == null) VENC_INDETERMINADO = "N";
        return VENC_INDETERMINADO;
    }

    public void setVENC_INDETERMINADO(String VENC_INDETERMINADO) {
        this.VENC_INDETERMINADO = VENC_INDETERMINADO;
    }

    public String getCODIGO() {
        return CODIGO;
    }

    public void setCODIGO(String CODIGO) {
        this.CODIGO = CODIGO;
    }

    public String getPROD_DESC() {
        return PROD_DESC;
    }

    public void setPROD_DESC(String PROD_DESC) {
        this.PROD_DESC = PROD_DESC;
    }

    public String getPROD_COD_NO_FOR() {
        return PROD_COD_NO_FOR;
    }

    public void setPROD_COD_NO_FOR(String PROD_COD_NO_FOR) {
        this.PROD_COD_NO_FOR = PROD_COD_NO_FOR;
    }

    public String getPROD_BLOQUEAR_ESTOQUE() {
        if (PROD_BLOQUEAR_ESTOQUE == null) PROD_BLOQUEAR_ESTOQUE = "N";
        return PROD_BLOQUEAR_ESTOQUE;
    }

    public void setPROD_BLOQUEAR_ESTOQUE(String PROD_BLOQUEAR_ESTOQUE) {
        this.PROD_BLOQUEAR_ESTOQUE = PROD_BLOQUEAR_ESTOQUE;
    }

    /**
     * Null reads as "A", the same default the JSON constructors use for a missing TIPO.
     */
    public String getTIPO() {
        if (TIPO == null) TIPO = "A";
        return TIPO;
    }

    public void setTIPO(String TIPO) {
        this.TIPO = TIPO;
    }

    /**
     * Only NaN is replaced, with 0. An unset field is already 0.0 after the no-arg constructor,
     * not the 1 the JSON constructors default to.
     */
    public double getPROD_QTD_CONV() {
        if (Double.isNaN(PROD_QTD_CONV)) PROD_QTD_CONV = 0d;
        return PROD_QTD_CONV;
    }

    public void setPROD_QTD_CONV(double PROD_QTD_CONV) {
        this.PROD_QTD_CONV = PROD_QTD_CONV;
    }

    public String getPROD_UNIDADE() {
        if (PROD_UNIDADE == null) PROD_UNIDADE = "";
        return PROD_UNIDADE;
    }

    public void setPROD_UNIDADE(String PROD_UNIDADE) {
        this.PROD_UNIDADE = PROD_UNIDADE;
    }

    /**
     * 0 is treated as unset and becomes 1, matching the JSON default, so a stored 0 is never read
     * back and an object from the no-arg constructor reports 1.
     */
    public int getID_LOCAL_ESTOQUE() {
        if (this.ID_LOCAL_ESTOQUE == 0) this.ID_LOCAL_ESTOQUE = 1;
        return ID_LOCAL_ESTOQUE;
    }

    public void setID_LOCAL_ESTOQUE(int ID_LOCAL_ESTOQUE) {
        this.ID_LOCAL_ESTOQUE = ID_LOCAL_ESTOQUE;
    }

    /**
     * Unlike getPROD_UNIDADE, returns null unchanged when the field was never set.
     */
    public String getPROD_UNID_CONV() {
        return PROD_UNID_CONV;
    }

    public void setPROD_UNID_CONV(String PROD_UNID_CONV) {
        this.PROD_UNID_CONV = PROD_UNID_CONV;
    }
}
