/*
 * SecaoProd2 links one section code to one product code and answers whether a scanned or typed
 * code refers to that product. The Produto is loaded from DBProduto on demand, and checa tries
 * several ways of matching in a fixed order.
 */
package br.com.dravotec.wms2.beans;

import br.com.dravotec.wms2.bd.DBCodigoBarra;
import br.com.dravotec.wms2.bd.DBProduto;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.TJSONObject;

public class SecaoProd2 {
    private String COD_SEC;
    private String COD_PROD;

    public SecaoProd2() {
    }

    public SecaoProd2(TJSONObject jsonObject) {
        setCOD_SEC(jsonObject.getString("COD_SEC"));
        setCOD_PROD(jsonObject.getString("COD_PROD"));
    }

    public String getCOD_SEC() {
        return COD_SEC;
    }

    public void setCOD_SEC(String COD_SEC) {
        this.COD_SEC = COD_SEC;
    }

    public String getCOD_PROD() {
        return COD_PROD;
    }

    public void setCOD_PROD(String COD_PROD) {
        this.COD_PROD = COD_PROD;
    }

    private Produto produto;

    /**
     * A null lookup result is not cached, so it is repeated on every call.
     */
    public Produto getProduto() {
        if (produto == null) {
            produto = DBProduto.getProdutoPorCodigo(getCOD_PROD());
        }
        return produto;
    }

    public boolean checa(String cod) {
        boolean retorno = false;

        Global.incFunc();

        // The parenthesised test ends in "|| true", so in effect only a null cod is rejected here.
        // The first of these checks that matches wins: a short code equal to COD_PROD after
        // f.lPad(cod, 5, "0"), then the product's EAN, then its DUN14, then the barcode table.
        if (cod != null && (cod.isEmpty() || f.parseIntDef(cod, 0) > 0 || true)) {
            if (getCOD_PROD() != null && cod.length() <= 5 && getCOD_PROD().equals(f.lPad(cod, 5, "0"))) {
                retorno = true;
            } else if (getProduto() != null && getProduto().isEAN(cod)) {
                retorno = true;
            } else if (getProduto() != null && getProduto().isDUN14(cod)) {
                retorno = true;
            } else if (DBCodigoBarra.checaProdutoCodigo(getCOD_PROD(), cod)) {
                retorno = true;
            }
        }
        return retorno;
    }
}
