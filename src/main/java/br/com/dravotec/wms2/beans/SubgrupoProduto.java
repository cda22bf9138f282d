/*
 * Holds a product subgroup code and description, built from either a TJSONObject or a Gson
 * JsonObject with the same two keys. For the Gson constructor both keys must be present, because
 * get returns null for a missing key and getAsString is then called on that null.
 */
package br.com.dravotec.wms2.beans;

import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonObject;

public class SubgrupoProduto {

    private String COD_SGRUP;
    private String DESCRICAO;

    public SubgrupoProduto() {
    }

    public SubgrupoProduto(TJSONObject object) {

        setCOD_SGRUP(object.getString("COD_SGRUP"));
        setDESCRICAO(object.getString("DESCRICAO"));
    }

    public SubgrupoProduto(JsonObject object) {

        setCOD_SGRUP(object.get("COD_SGRUP").getAsString());
        setDESCRICAO(object.get("DESCRICAO").getAsString());
    }

    public String getCOD_SGRUP() {
        return COD_SGRUP;
    }

    public void setCOD_SGRUP(String COD_SGRUP) {
        this.COD_SGRUP = COD_SGRUP;
    }

    public String getDESCRICAO() {
        return DESCRICAO;
    }

    public void setDESCRICAO(String DESCRICAO) {
        this.DESCRICAO = DESCRICAO;
    }

}
