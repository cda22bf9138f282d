/*
 * Represents one stock location and decides whether an employee may log in to it. Only the ID and
 * description come from the server payload; the block flag is set separately, and temPermissao
 * checks the local link table only when the location is restricted.
 */
package br.com.dravotec.wms2.beans;

import br.com.dravotec.wms2.bd.DBLocalEstoqueFunc;

import com.embarcadero.javaandroid.TJSONObject;

/**
 * A stock location (table LOCAL_ESTOQUE). BLOQ_FUNC "S" means only the employees linked to it in
 * LOCAL_ESTOQUE_FUNC may log in to it.
 */
public class LocalEstoque {

    private int ID_LOCAL_ESTOQUE;
    private String DESCRICAO;
    private String BLOQ_FUNC;

    public LocalEstoque() {
    }

    /**
     * Reads the typed payload of GetJSONLOCAL_ESTOQUE. BLOQ_FUNC is not in it: the caller sets it
     * from LOCAL_ESTOQUE_FUNC_TP_TBL.
     */
    public void carregarJSON(TJSONObject json) {
        // Typed keys: the _TP_INT and _TP_STR suffixes are part of the key names.
        setID_LOCAL_ESTOQUE(json.getInt("ID_LOCAL_ESTOQUE_TP_INT"));
        setDESCRICAO(json.getString("DESCRICAO_TP_STR"));
    }

    /**
     * Same rule as DBLocalEstoque.list with the user filter: an open location (BLOQ_FUNC null or
     * "N") lets everyone in; a restricted one only the employees linked to it.
     */
    public boolean temPermissao(String codFunc) {
        Global.incFunc();
        // Only an exact "S" restricts; for example "s" or "X" leaves the location open.
        if (getBLOQ_FUNC() == null || !getBLOQ_FUNC().equals("S")) {
            return true;
        }
        // The database is queried only for restricted locations; an employee without a link row is
        // refused.
        return !DBLocalEstoqueFunc.list(getID_LOCAL_ESTOQUE(), codFunc).isEmpty();
    }

    public int getID_LOCAL_ESTOQUE() {
        return ID_LOCAL_ESTOQUE;
    }

    public void setID_LOCAL_ESTOQUE(int ID_LOCAL_ESTOQUE) {
        this.ID_LOCAL_ESTOQUE = ID_LOCAL_ESTOQUE;
    }

    public String getDESCRICAO() {
        return DESCRICAO;
    }

    public void setDESCRICAO(String DESCRICAO) {
        this.DESCRICAO = DESCRICAO;
    }

    public String getBLOQ_FUNC() {
        return BLOQ_FUNC;
    }

    public void setBLOQ_FUNC(String BLOQ_FUNC) {
        this.BLOQ_FUNC = BLOQ_FUNC;
    }
}
