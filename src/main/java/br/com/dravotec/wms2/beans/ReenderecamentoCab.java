/*
 * Holds the header of a reenderecamento run (RUA, BLOCO, starting apartment and stock location)
 * and builds its JSON object together with one entry per stored item. toJSON reads the user and
 * the current local estoque from Global and the item list from DBReenderecamentoItn, so both must
 * be available when it runs.
 */
package br.com.dravotec.wms2.beans;

import br.com.dravotec.wms2.bd.DBReenderecamentoItn;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import java.util.ArrayList;

public class ReenderecamentoCab {
    private int ID_CAB;
    private String RUA;


    private String BLOCO;

    private String APART_INI;

    private int ID_LOCAL_ESTOQUE;

    public int getID_CAB() {
        return ID_CAB;
    }

    public void setID_CAB(int ID_CAB) {
        this.ID_CAB = ID_CAB;
    }
    public String getRUA() {
        return RUA;
    }

    public void setRUA(String RUA) {
        this.RUA = RUA;
    }

    public String getBLOCO() {
        return BLOCO;
    }

    public void setBLOCO(String BLOCO) {
        this.BLOCO = BLOCO;
    }

    public String getAPART_INI() {
        return APART_INI;
    }

    public void setAPART_INI(String APART_INI) {
        this.APART_INI = APART_INI;
    }

    public int getID_LOCAL_ESTOQUE() {
        return ID_LOCAL_ESTOQUE;
    }

    public void setID_LOCAL_ESTOQUE(int ID_LOCAL_ESTOQUE) {
        this.ID_LOCAL_ESTOQUE = ID_LOCAL_ESTOQUE;
    }

    public TJSONObject toJSON(){
        TJSONObject obj = new TJSONObject();
        obj.addPairs("COD_FUNC", Global.getGlobal().getUsuario().getCOD_FUNC());
        obj.addPairs("ID_LOCAL_ESTOQUE", Global.getGlobal().getLocalEstoque().getID_LOCAL_ESTOQUE());
        obj.addPairs("RUA", getRUA());
        obj.addPairs("BLOCO", getBLOCO());
        obj.addPairs("APART_INI", getAPART_INI());
        obj.addPairs("ID_LOCAL_ESTOQUE", getID_LOCAL_ESTOQUE());

        TJSONArray itens = new TJSONArray();
        ArrayList<ReenderecamentoItn> listaItens = DBReenderecamentoItn.list();
        // Index i is added to the f.parseIntDef value of APART_INI, so items take consecutive
        // apartments in list order, and SECAO is built from the same index.
        for (int i = 0; i < listaItens.size(); i++) {
            TJSONObject item = new TJSONObject();
            item.addPairs("COD_PROD", listaItens.get(i).getCOD_PROD());
            item.addPairs("SECAO", listaItens.get(i).getSecao(getRUA(), getBLOCO(), getAPART_INI(), i));
            item.addPairs("RUA", getRUA());
            item.addPairs("BLOCO", getBLOCO());
            // ANDAR and NIVEL are fixed at "0", matching the 0 that getSecao places in SECAO.
            item.addPairs("ANDAR", "0");
            item.addPairs("NIVEL", "0");
            item.addPairs("APARTAMENTO", (f.parseIntDef(getAPART_INI(),0) + i));
            item.addPairs("RUA_BLOCO", getRUA() + "." + getBLOCO());
            // LADO is "P" when the f.parseIntDef value of BLOCO is even and "I" otherwise. For
            // example, a value of 4 gives P and 7 gives I.
            item.addPairs("LADO", f.parseIntDef(getBLOCO(),0)%2==0?"P":"I");
            itens.add(item);
        }
        obj.addPairs("ITENS", itens);
        return obj;
    }
}
