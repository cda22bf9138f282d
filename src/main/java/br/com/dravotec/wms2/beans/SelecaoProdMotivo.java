/*
 * Holds a selection motive read from a TJSONObject whose keys carry _TP_INT and _TP_STR suffixes,
 * unlike the plain keys the other beans read. Its ID is the number that items hold in
 * ID_SELECAO_PROD_MOTIVO.
 */
package br.com.dravotec.wms2.beans;

import com.embarcadero.javaandroid.TJSONObject;

public class SelecaoProdMotivo {

    private int ID;
    private String TIPO;
    private String DESCRICAO;

    public SelecaoProdMotivo() {

    }

    public SelecaoProdMotivo(TJSONObject mainObject) {

        setID(mainObject.getInt("ID_SELECAO_PROD_MOTIVO_TP_INT"));
        setTIPO(mainObject.getString("TIPO_TP_STR"));
        setDESCRICAO(mainObject.getString("DESCRICAO_TP_STR"));
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getTIPO() {
        return TIPO;
    }

    public void setTIPO(String TIPO) {
        this.TIPO = TIPO;
    }

    public String getDESCRICAO() {
        return DESCRICAO;
    }

    public void setDESCRICAO(String DESCRICAO) {
        this.DESCRICAO = DESCRICAO;
    }
}
