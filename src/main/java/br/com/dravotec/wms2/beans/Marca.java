/*
 * Holds a brand's code and description, filled either from a TJSONObject or from a Gson
 * JsonObject, both read under the keys COD_MARCA and DESCRICAO.
 */
package br.com.dravotec.wms2.beans;

import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonObject;

public class Marca {

    private String COD_MARCA;
    private String DESCRICAO;

    public Marca() {
    }

    public Marca(TJSONObject jo) {
        this.setCOD_MARCA(jo.getString("COD_MARCA"));
        this.setDESCRICAO(jo.getString("DESCRICAO"));
    }

    /**
     * Gson's JsonObject.get returns null for an absent key, so a payload missing either key fails
     * here with a NullPointerException.
     */
    public Marca(JsonObject jo) {
        this.setCOD_MARCA(jo.get("COD_MARCA").getAsString());
        this.setDESCRICAO(jo.get("DESCRICAO").getAsString());
    }

    public String getCOD_MARCA() {
        return COD_MARCA;
    }

    public void setCOD_MARCA(String pCOD_MARCA) {
        this.COD_MARCA = pCOD_MARCA;
    }

    public String getDESCRICAO() {
        return DESCRICAO;
    }

    public void setDESCRICAO(String pDESCRICAO) {
        this.DESCRICAO = pDESCRICAO;
    }
}
