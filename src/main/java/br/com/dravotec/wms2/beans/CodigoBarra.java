/*
 * Keeps one product barcode row in memory, filled either from a Delphi-style TJSONObject or from a
 * Gson JsonObject. The Gson constructor skips absent or null keys, so those fields keep their
 * defaults. Callers read the quantity through getQTD_ITENS, which turns a missing quantity into
 * zero.
 */
package br.com.dravotec.wms2.beans;

import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonObject;

/**
 * A product barcode (table CODIGOS_BARRA). QTD_ITENS is how many units one read of the code
 * stands for.
 */
public class CodigoBarra {

    private String CODIGO_BARRA;
    private String COD_PROD;
    private String UNIDADE;
    /**
     * Boxed so that "never set" is distinguishable internally; the getter hides the null from
     * callers.
     */
    private Double QTD_ITENS;
    private String EXCLUIDO;

    public CodigoBarra() {
    }

    /**
     * All five keys are read unconditionally, unlike the Gson constructor, which checks each key
     * for presence and JSON null.
     */
    public CodigoBarra(TJSONObject object) {
        setCODIGO_BARRA(object.getString("CODIGO_BARRA"));
        setCOD_PROD(object.getString("COD_PROD"));
        setUNIDADE(object.getString("UNIDADE"));
        setQTD_ITENS(object.getDouble("QTD_ITENS"));
        setEXCLUIDO(object.getString("EXCLUIDO"));
    }

    /**
     * The site API can send an explicit JSON null; such a field keeps its default.
     */
    public CodigoBarra(JsonObject object) {
        if (object.has("CODIGO_BARRA") && !object.get("CODIGO_BARRA").isJsonNull())
            setCODIGO_BARRA(object.get("CODIGO_BARRA").getAsString());
        if (object.has("COD_PROD") && !object.get("COD_PROD").isJsonNull())
            setCOD_PROD(object.get("COD_PROD").getAsString());
        if (object.has("UNIDADE") && !object.get("UNIDADE").isJsonNull())
            setUNIDADE(object.get("UNIDADE").getAsString());
        if (object.has("QTD_ITENS") && !object.get("QTD_ITENS").isJsonNull())
            setQTD_ITENS(object.get("QTD_ITENS").getAsDouble());
        if (object.has("EXCLUIDO") && !object.get("EXCLUIDO").isJsonNull())
            setEXCLUIDO(object.get("EXCLUIDO").getAsString());
    }

    public String getCODIGO_BARRA() {
        return CODIGO_BARRA;
    }

    public void setCODIGO_BARRA(String CODIGO_BARRA) {
        this.CODIGO_BARRA = CODIGO_BARRA;
    }

    public String getCOD_PROD() {
        return COD_PROD;
    }

    public void setCOD_PROD(String COD_PROD) {
        this.COD_PROD = COD_PROD;
    }

    public String getUNIDADE() {
        return UNIDADE;
    }

    public void setUNIDADE(String UNIDADE) {
        this.UNIDADE = UNIDADE;
    }

    public Double getQTD_ITENS() {
        // Lazily replaces null with 0.0 and keeps it, so a code read without a quantity counts as
        // zero units rather than throwing on unboxing.
        if (QTD_ITENS == null) QTD_ITENS = 0.0;
        return QTD_ITENS;
    }

    /**
     * Takes a primitive, so once a value is set the field can no longer go back to null through
     * this setter.
     */
    public void setQTD_ITENS(double QTD_ITENS) {
        this.QTD_ITENS = QTD_ITENS;
    }

    public String getEXCLUIDO() {
        return EXCLUIDO;
    }

    public void setEXCLUIDO(String EXCLUIDO) {
        this.EXCLUIDO = EXCLUIDO;
    }
}
