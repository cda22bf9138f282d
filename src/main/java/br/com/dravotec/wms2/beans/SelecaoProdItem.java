/*
 * Holds one item of a product selection, read from a TJSONObject, with its product and section
 * loaded from the local database on first use. The same four fields that SelecaoProdCab.buscaItem
 * matches on, which are product, section, due date and motivo, are joined by getIdentificador into
 * a text key that also serves as the fragment tag.
 */
package br.com.dravotec.wms2.beans;

import br.com.dravotec.wms2.bd.DBProduto;
import br.com.dravotec.wms2.bd.DBSecao;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.TJSONObject;

import org.joda.time.LocalDate;

public class SelecaoProdItem {

    private int ID_SELECAO_PROD_CAB;
    private int ID_ESTOQUE_AEREO;
    private String COD_PROD;
    private String COD_SEC;
    private String COD_FORN;
    private LocalDate DATA_VENCIMENTO;
    private int ID_SELECAO_PROD_MOTIVO;

    private String RUA;
    private double QTD;

    private Produto produto;
    private Secao secao;

    public SelecaoProdItem() {

    }

    /**
     * DATA_VENCIMENTO becomes null when the key is missing, empty or fails f.isValidDate;
     * otherwise the text is converted to a Date and then to a LocalDate.
     */
    public SelecaoProdItem(TJSONObject mainObject) {
        setID_SELECAO_PROD_CAB(mainObject.getInt("ID_SELECAO_PROD_CAB"));
        setID_ESTOQUE_AEREO(mainObject.getInt("ID_ESTOQUE_AEREO"));
        setCOD_PROD(mainObject.getString("COD_PROD"));
        setCOD_SEC(mainObject.getString("COD_SEC"));
        setCOD_FORN(mainObject.getString("COD_FORN"));
        setID_SELECAO_PROD_MOTIVO(mainObject.getInt("ID_SELECAO_PROD_MOTIVO"));
        setRUA(mainObject.getString("RUA"));
        setQTD(mainObject.getDouble("QTD"));

        if ((mainObject.has("DATA_VENCIMENTO")) && (!mainObject.getString("DATA_VENCIMENTO").isEmpty())) {
            if (f.isValidDate(mainObject.getString("DATA_VENCIMENTO"))) {
                setDATA_VENCIMENTO(new LocalDate(f.converterStringEmDate(mainObject.getString("DATA_VENCIMENTO"))));
            } else {
                setDATA_VENCIMENTO(null);
            }
        } else {
            setDATA_VENCIMENTO(null);
        }
    }

    public int getID_SELECAO_PROD_CAB() {
        return ID_SELECAO_PROD_CAB;
    }

    public void setID_SELECAO_PROD_CAB(int ID_SELECAO_PROD_CAB) {
        this.ID_SELECAO_PROD_CAB = ID_SELECAO_PROD_CAB;
    }

    public int getID_ESTOQUE_AEREO() {
        return ID_ESTOQUE_AEREO;
    }

    public void setID_ESTOQUE_AEREO(int ID_ESTOQUE_AEREO) {
        this.ID_ESTOQUE_AEREO = ID_ESTOQUE_AEREO;
    }

    public String getCOD_PROD() {
        return COD_PROD;
    }

    public void setCOD_PROD(String COD_PROD) {
        this.COD_PROD = COD_PROD;
    }

    public String getCOD_SEC() {
        return COD_SEC;
    }

    public void setCOD_SEC(String COD_SEC) {
        this.COD_SEC = COD_SEC;
    }

    public String getCOD_FORN() {
        return COD_FORN;
    }

    public void setCOD_FORN(String COD_FORN) {
        this.COD_FORN = COD_FORN;
    }

    public String getRUA() {
        return RUA;
    }

    public void setRUA(String RUA) {
        this.RUA = RUA;
    }

    /**
     * Boxes the primitive field, so the result is never null.
     */
    public Double getQTD() {
        return QTD;
    }

    public void setQTD(double QTD) {
        this.QTD = QTD;
    }

    /**
     * Loads the product once and caches it; a null result is not cached, so the next call queries
     * again.
     */
    public Produto getProduto() {
        if (produto == null) {
            produto = DBProduto.getProdutoPorCodigo(getCOD_PROD(), false);
        }
        return produto;
    }

    /**
     * Same lazy loading as getProduto, keyed by COD_SEC.
     */
    public Secao getSecao() {
        if (secao == null) {
            secao = DBSecao.getSecao(getCOD_SEC());
        }
        return secao;
    }

    /**
     * Joins the four fields with ";" and writes "null" when there is no due date; product "100",
     * section "5", no date and motivo 2 give "100;5;null;2".
     */
    public String getIdentificador() {
        Global.incFunc();
        return getCOD_PROD() + ";" + getCOD_SEC() + ";" + (getDATA_VENCIMENTO() != null ? f.converterDateEmStringSemHora(getDATA_VENCIMENTO().toDate()) : "null") + ";" + getID_SELECAO_PROD_MOTIVO();
    }

    public String getTAG_FRAGMENT_PRODUTO() {
        return getIdentificador();
    }

    public LocalDate getDATA_VENCIMENTO() {
        return DATA_VENCIMENTO;
    }

    public void setDATA_VENCIMENTO(LocalDate DATA_VENCIMENTO) {
        this.DATA_VENCIMENTO = DATA_VENCIMENTO;
    }

    public int getID_SELECAO_PROD_MOTIVO() {
        return ID_SELECAO_PROD_MOTIVO;
    }

    public void setID_SELECAO_PROD_MOTIVO(int ID_SELECAO_PROD_MOTIVO) {
        this.ID_SELECAO_PROD_MOTIVO = ID_SELECAO_PROD_MOTIVO;
    }
}
