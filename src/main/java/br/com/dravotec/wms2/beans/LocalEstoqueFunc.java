/*
 * Holds one employee-to-location link row read from the typed server payload, with keys carrying
 * _TP_INT and _TP_STR suffixes. temPermissao in LocalEstoque checks for such rows.
 */
package br.com.dravotec.wms2.beans;

import com.embarcadero.javaandroid.TJSONObject;

/**
 * Links an employee (COD_FUNC) to a stock location (table LOCAL_ESTOQUE_FUNC).
 */
public class LocalEstoqueFunc {

    /**
     * Matches LocalEstoque.ID_LOCAL_ESTOQUE of the location the employee may use.
     */
    private int ID_LOCAL_ESTOQUE;
    private String COD_FUNC;

    public LocalEstoqueFunc() {
    }

    /**
     * An item of LOCAL_ESTOQUE_FUNC_TP_TBL in the typed payload of GetJSONLOCAL_ESTOQUE.
     */
    public LocalEstoqueFunc(TJSONObject json) {
        setID_LOCAL_ESTOQUE(json.getInt("ID_LOCAL_ESTOQUE_TP_INT"));
        setCOD_FUNC(json.getString("COD_FUNC_TP_STR"));
    }

    public int getID_LOCAL_ESTOQUE() {
        return ID_LOCAL_ESTOQUE;
    }

    public void setID_LOCAL_ESTOQUE(int ID_LOCAL_ESTOQUE) {
        this.ID_LOCAL_ESTOQUE = ID_LOCAL_ESTOQUE;
    }

    public String getCOD_FUNC() {
        return COD_FUNC;
    }

    public void setCOD_FUNC(String COD_FUNC) {
        this.COD_FUNC = COD_FUNC;
    }
}
