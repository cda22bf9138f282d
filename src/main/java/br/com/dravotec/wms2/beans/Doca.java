/*
 * Holds a dock id and name, filled from either a TJSONObject or a Gson JsonObject through the keys
 * ID_DOCA and NOME_DOCA.
 */
package br.com.dravotec.wms2.beans;

import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonObject;

public class Doca {
    private int ID_DOCA;
    private String NOME_DOCA;

    public Doca() { }

    public Doca(TJSONObject object) {
        setID_DOCA(object.getInt("ID_DOCA"));
        setNOME_DOCA(object.getString("NOME_DOCA"));
    }

    /**
     * Gson's get returns null for a missing key, so construction then throws NullPointerException.
     */
    public Doca(JsonObject object) {
        setID_DOCA(object.get("ID_DOCA").getAsInt());
        setNOME_DOCA(object.get("NOME_DOCA").getAsString());
    }

    public int getID_DOCA() {
        return ID_DOCA;
    }

    public void setID_DOCA(int ID_DOCA) {
        this.ID_DOCA = ID_DOCA;
    }

    public String getNOME_DOCA() {
        return NOME_DOCA;
    }

    public void setNOME_DOCA(String NOME_DOCA) {
        this.NOME_DOCA = NOME_DOCA;
    }
}
