/*
 * One line of an invoice: the expected quantity QTD, the amount already counted QTD_CONFERIDO, and
 * the amount counted on this device QTD_CONFERIDO_LOCAL. checa decides whether a scanned code
 * belongs to this product, and getQtd converts a scanned quantity into units using a conversion
 * factor. The Produto is looked up lazily and cached on first use.
 */
package br.com.dravotec.wms2.beans;

import br.com.dravotec.wms2.bd.DBCodigoBarra;
import br.com.dravotec.wms2.bd.DBProduto;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.TJSONObject;

public class NotaFiscalItem {

    /**
     * Status codes passed as filters to item queries; NotaFiscal uses PENDENTE to test completion.
     */
    public static final String OK = "O";
    public static final String CHECADO = "S";
    public static final String PENDENTE = "P";
    public static final String TODAS = "T";

    private int ID_NOTA_FISCAL;
    private String COD_PROD;
    private Double QTD = 0.0;
    private Double QTD_CONFERIDO = 0.0;
    private Double QTD_CONFERIDO_LOCAL = 0.0;
    private int ULTIMA_CONFERENCIA;

    private Produto produto;

    public NotaFiscalItem() {
    }

    public NotaFiscalItem(TJSONObject pItem) {
        this.setID_NOTA_FISCAL(pItem.getInt("ID_NOTA_FISCAL"));
        this.setCOD_PROD(pItem.getString("COD_PROD"));
        this.setQTD(pItem.getDouble("QTD"));
        this.setQTD_CONFERIDO(pItem.getDouble("QTD_CONFERIDO"));
        this.setQTD_CONFERIDO_LOCAL(pItem.getDouble("QTD_CONFERIDO_LOCAL"));
    }

    public int getID_NOTA_FISCAL() {
        return ID_NOTA_FISCAL;
    }

    public void setID_NOTA_FISCAL(int pID_NOTA_FISCAL) {
        this.ID_NOTA_FISCAL = pID_NOTA_FISCAL;
    }

    public String getCOD_PROD() {
        return COD_PROD;
    }

    public void setCOD_PROD(String pCOD_PROD) {
        this.COD_PROD = pCOD_PROD;
    }

    /**
     * Null or NaN is replaced by 0 and stored back, so later reads and getQtd_pendente see the
     * same value.
     */
    public Double getQTD() {
        if (QTD == null || QTD.isNaN()) {
            QTD = 0D;
        }
        return QTD;
    }

    public void setQTD(Double pQTD) {
        this.QTD = pQTD;
    }

    public Double getQTD_CONFERIDO() {
        if (QTD_CONFERIDO == null || QTD_CONFERIDO.isNaN()) {
            QTD_CONFERIDO = 0D;
        }
        return QTD_CONFERIDO;
    }

    public void setQTD_CONFERIDO(Double pQTD_CONFERIDO) {
        this.QTD_CONFERIDO = pQTD_CONFERIDO;
    }

    public int getULTIMA_CONFERENCIA() {
        return ULTIMA_CONFERENCIA;
    }

    public void setULTIMA_CONFERENCIA(int pULTIMA_CONFERENCIA) {
        this.ULTIMA_CONFERENCIA = pULTIMA_CONFERENCIA;
    }

    /**
     * Checks run in order, and the first match wins. Codes of at most five characters are compared
     * to COD_PROD through f.lPad(code, 5, "0"). Next come the product's EAN and DUN14 tests, which
     * are skipped when no product is found. Finally comes the DBCodigoBarra lookup for this
     * product code.
     */
    public boolean checa(String pCodigoBarra) {
        Global.incFunc();
        if (pCodigoBarra == null) {
            return false;
        }

        if (this.getCOD_PROD() != null && pCodigoBarra.length() <= 5 && this.getCOD_PROD().equals(f.lPad(pCodigoBarra, 5, "0"))) {
            return true;
        }
        // getProduto may return null when the product is not found.
        Produto prod = this.getProduto();
        if (prod != null && prod.isEAN(pCodigoBarra)) {
            return true;
        }
        if (prod != null && prod.isDUN14(pCodigoBarra)) {
            return true;
        }
        if (DBCodigoBarra.checaProdutoCodigo(this.getCOD_PROD(), pCodigoBarra)) {
            return true;
        }

        return false;
    }

    /**
     * Expected minus counted, for example QTD 10, QTD_CONFERIDO 4 and local 3 give 3. The result
     * goes negative when the count exceeds the invoice quantity.
     */
    public double getQtd_pendente() {
        return this.getQTD() - (this.getQTD_CONFERIDO() + this.getQTD_CONFERIDO_LOCAL());
    }

    /**
     * A DUN14 code multiplies by the product's QTD_CONV. Otherwise a positive factor from
     * DBCodigoBarra is used, and without one the scanned quantity is returned unchanged. For
     * example, a DUN14 scan of 2 with QTD_CONV 12 gives 24.
     */
    public double getQtd(String pCodigoBarra, double pQtdCodigoBarra) {
        double qtdConv;

        Produto prod = this.getProduto();
        if (prod != null && prod.isDUN14(pCodigoBarra)) {
            qtdConv = prod.getQTD_CONV();
        } else {
            Double qtdConvCodBarras = DBCodigoBarra.qtdConvFromCodBarra(pCodigoBarra);
            if (qtdConvCodBarras != null && qtdConvCodBarras > 0) {
                qtdConv = qtdConvCodBarras;
            } else {
                return pQtdCodigoBarra;
            }
        }
        return pQtdCodigoBarra * qtdConv;
    }

    public Double getQTD_CONFERIDO_LOCAL() {
        return QTD_CONFERIDO_LOCAL;
    }

    /**
     * Null and negative values are stored as 0, which keeps the unboxing in getQtd_pendente and
     * JSONItens from meeting null.
     */
    public void setQTD_CONFERIDO_LOCAL(Double pQTD_CONFERIDO_LOCAL) {
        QTD_CONFERIDO_LOCAL = pQTD_CONFERIDO_LOCAL;
        if (QTD_CONFERIDO_LOCAL == null || QTD_CONFERIDO_LOCAL < 0) {
            QTD_CONFERIDO_LOCAL = 0D;
        }
    }

    /**
     * The lookup result is cached. When it is null, the lookup is repeated on the next call.
     */
    public Produto getProduto() {
        if (this.produto == null) {
            this.produto = DBProduto.getProdutoPorCodigo(this.getCOD_PROD(), false);
        }
        return this.produto;
    }

    public String getIdentificador() {
        return this.getCOD_PROD();
    }

    /**
     * Builds "COD_PROD;sectionCode", or "COD_PROD;" when no product is found.
     */
    public String getTAG_FRAGMENT_PRODUTO() {
        Global.incFunc();
        return this.getCOD_PROD() + ";" + (this.getProduto() != null ? this.getProduto().getSecaoCod() : "");
    }

}
