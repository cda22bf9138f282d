/*
 * Holds one product group (code and description) built from either a TJSONObject or a Gson
 * JsonObject.
 */
package br.com.dravotec.wms2.beans;

import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonObject;

public class GrupoProduto {

    private String COD_GRUP;
    private String DESCRICAO;

    public GrupoProduto() {
    }

    public GrupoProduto(TJSONObject object) {

        setCOD_GRUP(object.getString("COD_GRUP"));
        setDESCRICAO(object.getString("DESCRICAO"));
    }

    public GrupoProduto(JsonObject object) {

        // Unlike CodigoBarra, both keys are read without checking for absence or JSON null.
        setCOD_GRUP(object.get("COD_GRUP").getAsString());
        setDESCRICAO(object.get("DESCRICAO").getAsString());
    }

    public String getCOD_GRUP() {
        return COD_GRUP;
    }

    public void setCOD_GRUP(String COD_GRUP) {
        this.COD_GRUP = COD_GRUP;
    }

    public String getDESCRICAO() {
        return DESCRICAO;
    }

    public void setDESCRICAO(String DESCRICAO) {
        this.DESCRICAO = DESCRICAO;
    }

}
