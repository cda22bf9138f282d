/*
 * One product line of a reenderecamento run, tied to its header by ID_CAB. It holds a product
 * cached by code and a helper that formats the section code used by ReenderecamentoCab.toJSON.
 */
package br.com.dravotec.wms2.beans;

import br.com.dravotec.wms2.bd.DBProduto;
import br.com.dravotec.wms2.validacoes.f;

public class ReenderecamentoItn {
    private int ID_ITN;
    private int ID_CAB;

    private String COD_PROD;
    private Produto produto;


    public int getID_ITN() {
        return ID_ITN;
    }

    public void setID_ITN(int ID_ITN) {
        this.ID_ITN = ID_ITN;
    }
    public int getID_CAB() {
        return ID_CAB;
    }

    public void setID_CAB(int ID_CAB) {
        this.ID_CAB = ID_CAB;
    }

    public String getCOD_PROD() {
        return COD_PROD;
    }

    public void setCOD_PROD(String COD_PROD) {
        this.COD_PROD = COD_PROD;
    }

    public Produto getProduto() {
        // Reloads when nothing is cached or when the cached product's COD differs from COD_PROD,
        // so calling setCOD_PROD triggers a fresh lookup. A null COD_PROD keeps any cached
        // product.
        if (produto == null || (getCOD_PROD() != null && !produto.getCOD().equals(getCOD_PROD()))){
            produto = DBProduto.getProdutoPorCodigo(getCOD_PROD(),false);
        }
        return produto;
    }

    // Monta a secao no formato RUA.BLOCO.0.APARTAMENTO
    public String getSecao(String rua, String bloco, String apIni, int pos){
        String blocotmp = "" + f.parseIntDef(bloco,0);
        // pos is added to the apIni value, so with an f.parseIntDef value of 5 and pos 2 the
        // apartment part is 7.
        String apartamentotmp = "" + (f.parseIntDef(apIni,0) + pos);
        return rua + "." + blocotmp + ".0." + apartamentotmp;
    }

}
