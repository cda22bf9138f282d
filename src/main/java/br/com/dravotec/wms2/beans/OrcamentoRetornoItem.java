/*
 * Holds one item of an OrcamentoRetorno with its key fields, the checked, damaged and missing
 * quantities and an optional expiry date. The JSON constructor fills the fields and then derives
 * CODIGO_ORC_INTERNO from COD_EMP, COD_PED and DIGITO, so those keys must be set before it. checa
 * matches a read code and expiry against the item, getQtd scales a read quantity by a conversion
 * factor, and recalcular reloads the three quantities from DBOrcamentoRetornoItens. The Produto is
 * loaded lazily from DBProduto and cached, so the first checa or getQtd call may query the
 * database.
 */
package br.com.dravotec.wms2.beans;

import br.com.dravotec.wms2.bd.DBCodigoBarra;
import br.com.dravotec.wms2.bd.DBOrcamentoRetornoItens;
import br.com.dravotec.wms2.bd.DBProduto;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.TJSONObject;

import org.joda.time.LocalDate;

public class OrcamentoRetornoItem {

    public static final String TODAS = "T";
    public static final String PENDENTE = "P";
    public static final String CONFERIDO = "C";
    public static final String AVARIA = "A";
    public static final String FALTA = "F";

    private String CODIGO_ORC_INTERNO;
    private int COD_EMP;
    private int COD_PED;
    private String DIGITO;
    private String COD_PROD;
    /**
     * Quantities start at 0.0 rather than null, and each getter turns a null or NaN value back
     * into 0.0 and stores it.
     */
    private Double QTD_CONFERIDO = 0.0;
    private LocalDate DATA_VENCIMENTO;
    private long ULTIMA_CONFERENCIA;
    private Double QTD_AVARIA = 0.0;
    private Double QTD_FALTA = 0.0;

    /**
     * Cached product for COD_PROD, filled by getProduto and not refreshed if COD_PROD is changed
     * later.
     */
    private Produto produto;

    private String COD_FUNC;
    private String CODIGO;


    public OrcamentoRetornoItem(){

    }

    /**
     * COD_EMP, COD_PED, DIGITO and COD_PROD are read without a has check; the other keys are
     * optional and leave the field defaults when absent. The JSON key QTD feeds QTD_CONFERIDO.
     */
    public OrcamentoRetornoItem(TJSONObject item){
        setCOD_EMP(item.getInt("COD_EMP"));
        setCOD_PED(item.getInt("COD_PED"));
        setDIGITO(item.getString("DIGITO"));
        setCOD_PROD(item.getString("COD_PROD"));
        if (item.has("QTD")){
            setQTD_CONFERIDO(item.getDouble("QTD"));
        }
        if (item.has("QTD_AVARIA")){
            setQTD_AVARIA(item.getDouble("QTD_AVARIA"));
        }
        if (item.has("QTD_FALTA")){
            setQTD_FALTA(item.getDouble("QTD_FALTA"));
        }
        if (item.has("COD_FUNC")) {
            setCOD_FUNC(item.getString("COD_FUNC"));
        }
        if (item.has("CODIGO")) {
            setCODIGO(item.getString("CODIGO"));
        }

        // The expiry is set only when the key is present, non-empty and accepted by f.isValidDate;
        // any other value leaves it null, which checa then treats as an item without expiry.
        if (item.has("DATA_VENCIMENTO") && !item.getString("DATA_VENCIMENTO").isEmpty() && f.isValidDate(item.getString("DATA_VENCIMENTO"))) {
            setDATA_VENCIMENTO(new LocalDate(f.converterStringEmDate(item.getString("DATA_VENCIMENTO"))));
        } else {
            setDATA_VENCIMENTO(null);
        }
        // Must stay last, because it reads the three key fields set above.
        setCODIGO_ORC_INTERNO(OrcamentoRetorno.toCodigoOrcInterno(getCOD_EMP(), getCOD_PED(), getDIGITO()));
    }

    public String getCODIGO_ORC_INTERNO() {
        return CODIGO_ORC_INTERNO;
    }

    public void setCODIGO_ORC_INTERNO(String CODIGO_ORC_INTERNO) {
        this.CODIGO_ORC_INTERNO = CODIGO_ORC_INTERNO;
    }

    public int getCOD_EMP() {
        return COD_EMP;
    }

    public void setCOD_EMP(int COD_EMP) {
        this.COD_EMP = COD_EMP;
    }

    public int getCOD_PED() {
        return COD_PED;
    }

    public void setCOD_PED(int COD_PED) {
        this.COD_PED = COD_PED;
    }

    public String getDIGITO() {
        return DIGITO;
    }

    public void setDIGITO(String DIGITO) {
        this.DIGITO = DIGITO;
    }

    public String getCOD_PROD() {
        return COD_PROD;
    }

    public void setCOD_PROD(String COD_PROD) {
        this.COD_PROD = COD_PROD;
    }

    public Double getQTD_CONFERIDO() {
        if (QTD_CONFERIDO == null || Double.isNaN(QTD_CONFERIDO))
            QTD_CONFERIDO = 0.0;
        return QTD_CONFERIDO;
    }

    public void setQTD_CONFERIDO(Double QTD_CONFERIDO) {
        this.QTD_CONFERIDO = QTD_CONFERIDO;
    }

    public LocalDate getDATA_VENCIMENTO() {
        return DATA_VENCIMENTO;
    }

    public void setDATA_VENCIMENTO(LocalDate DATA_VENCIMENTO) {
        this.DATA_VENCIMENTO = DATA_VENCIMENTO;
    }

    /**
     * Returns true only when the code identifies this product and the expiry matches. The code
     * checks run in order (internal code, EAN, DUN14, then barcodes registered in DBCodigoBarra)
     * and the first hit skips the rest, including the database lookup.
     */
    public boolean checa(String codigo, LocalDate vencimento){
        boolean valido = false;

        // Verifica o codigo interno do produto, o EAN, o DUN14 e os codigos de barra cadastrados
        if (codigo != null && (!codigo.isEmpty() || f.parseIntDef(codigo,0) > 0)) {
            // Only codes of up to 5 characters are compared with COD_PROD, after f.lPad with width
            // 5 and "0".
            if (getCOD_PROD() != null && codigo.length() <= 5 && getCOD_PROD().equals(f.lPad(codigo, 5, "0"))) {
                valido = true;
            } else if (getProduto() != null && getProduto().isEAN(codigo)) {
                valido = true;
            } else if (getProduto() != null && getProduto().isDUN14(codigo)) {
                valido = true;
            } else if (DBCodigoBarra.checaProdutoCodigo(getCOD_PROD(), codigo)) {
                valido = true;
            }
        }

        // Se o COD e COD_BARRA estiver valido, entao verifica o vencimento
        if (valido) {
            // Two null dates count as a match. One null and one set date, or two different dates,
            // reject a code that matched above.
            if (getDATA_VENCIMENTO() == null && vencimento == null) {
                valido = true;
            } else if (getDATA_VENCIMENTO() != null && vencimento != null && getDATA_VENCIMENTO().isEqual(vencimento)) {
                valido = true;
            } else
                valido = false;
        }

        return valido;
    }

    /**
     * Turns a read quantity into units. A DUN14 read multiplies by the product QTD_CONV, and a
     * registered barcode with a positive factor multiplies by that factor; otherwise qtd is
     * returned unchanged. For example, qtd 2 read on a DUN14 with QTD_CONV 12 gives 24.
     */
    public double getQtd(String codigo, double qtd){
        double retorno;
        Produto prod = getProduto();
        if (prod != null && prod.isDUN14(codigo)){
            retorno = prod.getQTD_CONV();
        } else {
            Double qtdCodBarras = DBCodigoBarra.qtdConvFromCodBarra(codigo);
            // A null, zero or negative factor skips the multiplication and returns the raw qtd.
            if (qtdCodBarras != null && qtdCodBarras > 0){
                retorno = qtdCodBarras;
            } else {
                return qtd;
            }
        }
        retorno = qtd * retorno;
        return retorno;
    }

    public long getULTIMA_CONFERENCIA() {
        return ULTIMA_CONFERENCIA;
    }


    public void setULTIMA_CONFERENCIA(long ULTIMA_CONFERENCIA) {
        this.ULTIMA_CONFERENCIA = ULTIMA_CONFERENCIA;
    }

    public Double getQTD_AVARIA() {
        if (QTD_AVARIA == null || Double.isNaN(QTD_AVARIA))
            QTD_AVARIA = 0.0;
        return QTD_AVARIA;
    }

    /**
     * Negative values are clamped to 0.0. QTD_FALTA below follows the same rule, while
     * QTD_CONFERIDO is stored without clamping.
     */
    public void setQTD_AVARIA(Double QTD_AVARIA) {
        if (QTD_AVARIA < 0.0)
            QTD_AVARIA = 0.0;
        this.QTD_AVARIA = QTD_AVARIA;
    }

    public Double getQTD_FALTA() {
        if (QTD_FALTA == null || Double.isNaN(QTD_FALTA))
            QTD_FALTA = 0.0;
        return QTD_FALTA;
    }

    public void setQTD_FALTA(Double QTD_FALTA) {
        if (QTD_FALTA < 0.0)
            QTD_FALTA = 0.0;
        this.QTD_FALTA = QTD_FALTA;
    }

    /**
     * A null result is not cached, so the lookup repeats on each call until a product is found.
     */
    public Produto getProduto() {
        if (produto == null){
            produto = DBProduto.getProdutoPorCodigo(getCOD_PROD());
        }
        return produto;
    }

    public String getCOD_FUNC() {
        return COD_FUNC;
    }

    public void setCOD_FUNC(String COD_FUNC) {
        this.COD_FUNC = COD_FUNC;
    }

    public String getCODIGO() {
        return CODIGO;
    }

    public void setCODIGO(String CODIGO) {
        this.CODIGO = CODIGO;
    }

    /**
     * Key of the form COD_PROD;date, with the literal text null when there is no expiry;
     * getTAG_FRAGMENT_PRODUTO builds the same string.
     */
    public String getIdentificador(){
        return getCOD_PROD() + ";" + (getDATA_VENCIMENTO()!= null?f.converterDateEmString(getDATA_VENCIMENTO().toDate()):"null");
    }

    public String getTAG_FRAGMENT_PRODUTO(){
        return getCOD_PROD() + ";" + (getDATA_VENCIMENTO()!= null?f.converterDateEmString(getDATA_VENCIMENTO().toDate()):"null");
    }

    // Faz um requery no banco de dados atualizando as variaveis locais.
    public void recalcular(){
        // The stored row is looked up by internal budget code, product and expiry. If none is
        // found, the local quantities are left untouched.
        OrcamentoRetornoItem item = DBOrcamentoRetornoItens.get(getCODIGO_ORC_INTERNO(), getCOD_PROD(), getDATA_VENCIMENTO());
        if (item != null) {
            setQTD_CONFERIDO(item.getQTD_CONFERIDO());
            setQTD_AVARIA(item.getQTD_AVARIA());
            setQTD_FALTA(item.getQTD_FALTA());
        }
    }
}
