/*
 * Holds one stock-count line for a product in a section, with an optional expiry date, filled from
 * a TJSONObject row or through its setters. Quantities are clamped to non-negative on set, and
 * read back as 0 when null or NaN. The CONTADO, RECONTADO, ESTOQUE_ZERADO and VENC_INDETERMINADO
 * flags read back as "N" when unset. checa decides whether a scanned code, section and date select
 * this line, and getQtd turns a scanned quantity into units; both use the Produto that getProduto
 * loads lazily. recalcular refreshes the counts and flags from DBBalancoItensSecoesVencimentos by
 * ID_BALANCO_SEC.
 */
package br.com.dravotec.wms2.beans;

import br.com.dravotec.wms2.bd.DBBalancoItensSecoesVencimentos;
import br.com.dravotec.wms2.bd.DBCodigoBarra;
import br.com.dravotec.wms2.bd.DBProduto;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.TJSONObject;

import org.joda.time.LocalDate;

public class BalancoItemSecaoVencimento {

    private int ID_BALANCO_SEC;
    private int ID_BALANCO_CAB;
    private int ID_BALANCO_ITN;
    private String COD_PROD;
    private String CODIGO;
    private String COD_SEC;
    private String SECAO_DESC;
    private String SECAO_RUA;
    private int SECAO_ID_LOCAL_ESTOQUE;
    private String SECAO_LADO;
    private String COD_FUNC_CONTADO;
    private String TIPO;
    private String ESTOQUE_ZERADO;
    private int ID_ESTOQUE_AEREO;
    private LocalDate DATA_VENCIMENTO;
    private String VENC_INDETERMINADO;
    private String NR_LOTE;
    private String CODIGO_BIPADO;

    private String CONTADO;
    private String RECONTADO;

    private Double QTD_ATU_B = 0d;
    private Double QTD_CONTAGEM = 0d;
    private Double QTD_RECONTAGEM = 0d;
    private long ULTIMA_CONTAGEM;

    private Produto produto;

    /**
     * Status codes offered to callers; nothing in this class reads them.
     */
    public static final String ST_PENDENTE = "P";
    public static final String ST_CONTADO = "C";
    public static final String ST_SEM_ESTOQUE = "S";

    public BalancoItemSecaoVencimento() {
    }

    /**
     * Builds the line from a JSON row. Only SECAO_LADO, CONTADO, RECONTADO, COD_FUNC_CONTADO and
     * DATA_VENCIMENTO are checked with has, and every other key is read without a check. When
     * recontagem is true, the recount quantity starts equal to the first-count quantity.
     */
    public BalancoItemSecaoVencimento(TJSONObject jsonItn, boolean recontagem) {
        setID_BALANCO_SEC(jsonItn.getInt("ID_BALANCO_SEC"));
        setID_BALANCO_CAB(jsonItn.getInt("ID_BALANCO_CAB"));
        setID_BALANCO_ITN(jsonItn.getInt("ID_BALANCO_ITN"));
        setCOD_PROD(jsonItn.getString("COD_PROD"));
        setCODIGO(jsonItn.getString("CODIGO"));
        setCOD_SEC(jsonItn.getString("COD_SEC"));
        setSECAO_DESC(jsonItn.getString("SECAO_DESC"));
        setSECAO_RUA(jsonItn.getString("SECAO_RUA"));
        setSECAO_ID_LOCAL_ESTOQUE(jsonItn.getInt("SECAO_ID_LOCAL_ESTOQUE"));
        if (jsonItn.has("SECAO_LADO")) {
            setSECAO_LADO(jsonItn.getString("SECAO_LADO"));
        }
        setTIPO(jsonItn.getString("TIPO"));
        setID_ESTOQUE_AEREO(jsonItn.getInt("ID_ESTOQUE_AEREO"));
        // The expiry date is kept only when the key exists, is non-empty and passes f.isValidDate.
        // Any other case leaves it null, which checa and getTAG_FRAGMENT_PRODUTO treat as no
        // expiry date.
        if (jsonItn.has("DATA_VENCIMENTO")
                && !jsonItn.getString("DATA_VENCIMENTO").isEmpty()
                && f.isValidDate(jsonItn.getString("DATA_VENCIMENTO"))) {
            setDATA_VENCIMENTO(new LocalDate(f.converterStringEmDate(jsonItn.getString("DATA_VENCIMENTO"))));
        } else {
            setDATA_VENCIMENTO(null);
        }
        setVENC_INDETERMINADO(jsonItn.getString("VENC_INDETERMINADO"));
        setNR_LOTE(jsonItn.getString("NR_LOTE"));
        setESTOQUE_ZERADO(jsonItn.getString("ESTOQUE_ZERADO"));
        // Missing CONTADO and RECONTADO default to "N", the same value their getters fall back to.
        if (jsonItn.has("CONTADO")) {
            setCONTADO(jsonItn.getString("CONTADO"));
        } else {
            setCONTADO("N");
        }
        if (jsonItn.has("RECONTADO")) {
            setRECONTADO(jsonItn.getString("RECONTADO"));
        } else {
            setRECONTADO("N");
        }
        if (jsonItn.has("COD_FUNC_CONTADO")) {
            setCOD_FUNC_CONTADO(jsonItn.getString("COD_FUNC_CONTADO"));
        }
        setQTD_ATU_B(jsonItn.getDouble("QTD_ATU_B"));
        setQTD_CONTAGEM(jsonItn.getDouble("QTD_CONTAGEM"));
        if (recontagem) {
            setQTD_RECONTAGEM(getQTD_CONTAGEM());
        }
    }

    /**
     * Repairs a null or NaN field to 0 on read and stores the 0 back, so callers get a number they
     * can do arithmetic with.
     */
    public Double getQTD_ATU_B() {
        if ((QTD_ATU_B == null) || (Double.isNaN(QTD_ATU_B))) {
            QTD_ATU_B = 0d;
        }
        return QTD_ATU_B;
    }

    /**
     * Negative input is stored as 0. The argument must not be null, because the comparison unboxes
     * it. The same rule holds for QTD_CONTAGEM and QTD_RECONTAGEM.
     */
    public void setQTD_ATU_B(Double QTD_ATU_B) {
        if (QTD_ATU_B < 0d)
            this.QTD_ATU_B = 0d;
        else
            this.QTD_ATU_B = QTD_ATU_B;
    }

    public String getCOD_PROD() {
        return COD_PROD;
    }

    public void setCOD_PROD(String COD_PROD) {
        this.COD_PROD = COD_PROD;
    }

    /**
     * Returns true when codigoPesquisar identifies this line's product within the given section
     * and expiry date. Section and date act as filters first. The code is then tried, in order, as
     * the product code, an EAN, a DUN14 and a barcode linked in DBCodigoBarra, stopping at the
     * first hit.
     */
    public boolean checa(String codigoPesquisar, String codSecao, LocalDate dataVenc) {
        Global.incFunc();
        // Section filter: if either side has a non-empty code, the two codes must be equal. For
        // example, codSecao null with COD_SEC "A" returns false, while null or empty on both sides
        // passes.
        if (((codSecao != null && !codSecao.isEmpty()) || (getCOD_SEC() != null && !getCOD_SEC().isEmpty())) &&
                (codSecao == null || !codSecao.equals(getCOD_SEC())))
            return false;
        // Date filter: both dates null, or both set to the same day. The code must also be
        // non-null, and any non-empty code satisfies the rest of that test.
        if (((dataVenc == null && getDATA_VENCIMENTO() == null) ||
                (dataVenc != null && getDATA_VENCIMENTO() != null && dataVenc.isEqual(getDATA_VENCIMENTO()))) &&
                (codigoPesquisar != null && (!codigoPesquisar.isEmpty() ||
                        (f.parseIntDef(codigoPesquisar, 0) > 0)))) {
            // Only codes of at most five characters are compared with COD_PROD, after f.lPad to
            // width 5 with "0".
            if (getCOD_PROD() != null && codigoPesquisar.length() <= 5 && getCOD_PROD().equals(f.lPad(codigoPesquisar, 5, "0")))
                return true;
            Produto prod = getProduto();
            if (prod != null && prod.isEAN(codigoPesquisar))
                return true;
            if (prod != null && prod.isDUN14(codigoPesquisar))
                return true;
            // The database lookup comes last and is reached only after every in-memory check has
            // failed.
            if (DBCodigoBarra.checaProdutoCodigo(getCOD_PROD(), codigoPesquisar))
                return true;
        }
        return false;
    }

    /**
     * Multiplies quantidade by a factor. The factor is the product's QTD_CONV when codigo is its
     * DUN14, otherwise the positive conversion stored for that barcode, otherwise 1. For example,
     * quantity 2 on a DUN14 with QTD_CONV 12 returns 24, and quantity 2 on an unknown code returns
     * 2.
     */
    public double getQtd(String codigo, double quantidade) {
        double qtdConv = 1;
        Produto prod = getProduto();
        if (prod != null && prod.isDUN14(codigo)) {
            qtdConv = prod.getQTD_CONV();
        } else {
            Double qtdCodBarra = DBCodigoBarra.qtdConvFromCodBarra(codigo);
            if (qtdCodBarra != null && qtdCodBarra > 0) {
                qtdConv = qtdCodBarra;
            } else {
                qtdConv = 1;
            }
        }
        return (quantidade * qtdConv);
    }

    public long getULTIMA_CONTAGEM() {
        return ULTIMA_CONTAGEM;
    }

    public void setULTIMA_CONTAGEM(long ULTIMA_CONTAGEM) {
        this.ULTIMA_CONTAGEM = ULTIMA_CONTAGEM;
    }

    /**
     * Loads the Produto by COD_PROD once and caches it; a null result is looked up again on the
     * next call. Each call with SECAO_DESC set writes this line's section code and description
     * onto the product, and getTAG_FRAGMENT_PRODUTO reads the section from there.
     */
    public Produto getProduto() {
        if (produto == null) {
            produto = DBProduto.getProdutoPorCodigo(getCOD_PROD(), false);
        }
        if (produto != null && getSECAO_DESC() != null) {
            produto.setSecaoCod(getCOD_SEC());
            produto.setSecaoDesc(getSECAO_DESC());
        }
        return produto;
    }

    public int getID_BALANCO_ITN() {
        return ID_BALANCO_ITN;
    }

    public void setID_BALANCO_ITN(int ID_BALANCO_ITN) {
        this.ID_BALANCO_ITN = ID_BALANCO_ITN;
    }

    public int getID_BALANCO_CAB() {
        return ID_BALANCO_CAB;
    }

    public void setID_BALANCO_CAB(int ID_BALANCO_CAB) {
        this.ID_BALANCO_CAB = ID_BALANCO_CAB;
    }

    public Double getQTD_CONTAGEM() {
        if ((QTD_CONTAGEM == null) || (Double.isNaN(QTD_CONTAGEM))) {
            QTD_CONTAGEM = 0d;
        }
        return QTD_CONTAGEM;
    }

    public void setQTD_CONTAGEM(Double QTD_CONTAGEM) {
        if (QTD_CONTAGEM < 0d)
            this.QTD_CONTAGEM = 0d;
        else
            this.QTD_CONTAGEM = QTD_CONTAGEM;
    }

    public Double getQTD_RECONTAGEM() {
        if ((QTD_RECONTAGEM == null) || (Double.isNaN(QTD_RECONTAGEM))) {
            QTD_RECONTAGEM = 0d;
        }
        return QTD_RECONTAGEM;
    }

    public void setQTD_RECONTAGEM(Double QTD_RECONTAGEM) {
        if (QTD_RECONTAGEM < 0d)
            this.QTD_RECONTAGEM = 0d;
        else
            this.QTD_RECONTAGEM = QTD_RECONTAGEM;
    }

    public int getID_BALANCO_SEC() {
        return ID_BALANCO_SEC;
    }

    public void setID_BALANCO_SEC(int ID_BALANCO_SEC) {
        this.ID_BALANCO_SEC = ID_BALANCO_SEC;
    }

    public String getCOD_SEC() {
        return COD_SEC;
    }

    public void setCOD_SEC(String COD_SEC) {
        this.COD_SEC = COD_SEC;
    }

    public String getSECAO_DESC() {
        return SECAO_DESC;
    }

    public void setSECAO_DESC(String SECAO_DESC) {
        this.SECAO_DESC = SECAO_DESC;
    }

    public String getSECAO_RUA() {
        return SECAO_RUA;
    }

    public void setSECAO_RUA(String SECAO_RUA) {
        this.SECAO_RUA = SECAO_RUA;
    }

    public String getTIPO() {
        return TIPO;
    }

    public void setTIPO(String TIPO) {
        this.TIPO = TIPO;
    }

    /**
     * An unset flag reads as "N", and that default is stored back into the field.
     */
    public String getESTOQUE_ZERADO() {
        if (ESTOQUE_ZERADO == null) {
            ESTOQUE_ZERADO = "N";
        }
        return ESTOQUE_ZERADO;
    }

    public void setESTOQUE_ZERADO(String ESTOQUE_ZERADO) {
        this.ESTOQUE_ZERADO = ESTOQUE_ZERADO;
    }

    public int getID_ESTOQUE_AEREO() {
        return ID_ESTOQUE_AEREO;
    }

    public void setID_ESTOQUE_AEREO(int ID_ESTOQUE_AEREO) {
        this.ID_ESTOQUE_AEREO = ID_ESTOQUE_AEREO;
    }

    public LocalDate getDATA_VENCIMENTO() {
        return DATA_VENCIMENTO;
    }

    public void setDATA_VENCIMENTO(LocalDate DATA_VENCIMENTO) {
        this.DATA_VENCIMENTO = DATA_VENCIMENTO;
    }

    public String getVENC_INDETERMINADO() {
        if (VENC_INDETERMINADO == null) {
            VENC_INDETERMINADO = "N";
        }
        return VENC_INDETERMINADO;
    }

    public void setVENC_INDETERMINADO(String VENC_INDETERMINADO) {
        this.VENC_INDETERMINADO = VENC_INDETERMINADO;
    }

    /**
     * A null lot number reads as an empty string, which is stored back.
     */
    public String getNR_LOTE() {
        if (NR_LOTE == null) {
            NR_LOTE = "";
        }
        return NR_LOTE;
    }

    public void setNR_LOTE(String NR_LOTE) {
        this.NR_LOTE = NR_LOTE;
    }

    public String getCODIGO() {
        return CODIGO;
    }

    public void setCODIGO(String CODIGO) {
        this.CODIGO = CODIGO;
    }

    /**
     * Overwrites the quantities, the CONTADO and RECONTADO flags and COD_FUNC_CONTADO with the
     * stored row that has the same ID_BALANCO_SEC. Identity, section and date fields are left
     * unchanged. temp is used without a null check, so the row must exist. Values go through the
     * setters, so negative values become 0.
     */
    public void recalcular() {
        Global.incFunc();
        BalancoItemSecaoVencimento temp = DBBalancoItensSecoesVencimentos.get(getID_BALANCO_SEC(), "");
        setQTD_ATU_B(temp.getQTD_ATU_B());
        setQTD_CONTAGEM(temp.getQTD_CONTAGEM());
        setQTD_RECONTAGEM(temp.getQTD_RECONTAGEM());
        setCONTADO(temp.getCONTADO());
        setRECONTADO(temp.getRECONTADO());
        setCOD_FUNC_CONTADO(temp.getCOD_FUNC_CONTADO());
    }

    public String getCODIGO_BIPADO() {
        return CODIGO_BIPADO;
    }

    public void setCODIGO_BIPADO(String CODIGO_BIPADO) {
        this.CODIGO_BIPADO = CODIGO_BIPADO;
    }

    public void setCONTADO(String CONTADO) {
        this.CONTADO = CONTADO;
    }

    public String getCONTADO() {
        if (CONTADO == null) {
            CONTADO = "N";
        }
        return CONTADO;
    }

    public String getRECONTADO() {
        if (RECONTADO == null) {
            RECONTADO = "N";
        }
        return RECONTADO;
    }

    public void setRECONTADO(String RECONTADO) {
        this.RECONTADO = RECONTADO;
    }

    public String getSECAO_LADO() {
        if (SECAO_LADO == null) {
            SECAO_LADO = "";
        }
        return SECAO_LADO;
    }

    public void setSECAO_LADO(String SECAO_LADO) {
        this.SECAO_LADO = SECAO_LADO;
    }

    public String getCOD_FUNC_CONTADO() {
        return COD_FUNC_CONTADO;
    }

    public void setCOD_FUNC_CONTADO(String COD_FUNC_CONTADO) {
        this.COD_FUNC_CONTADO = COD_FUNC_CONTADO;
    }

    public int getSECAO_ID_LOCAL_ESTOQUE() {
        return SECAO_ID_LOCAL_ESTOQUE;
    }

    public void setSECAO_ID_LOCAL_ESTOQUE(int SECAO_ID_LOCAL_ESTOQUE) {
        this.SECAO_ID_LOCAL_ESTOQUE = SECAO_ID_LOCAL_ESTOQUE;
    }

    /**
     * ID_BALANCO_SEC rendered as text.
     */
    public String getIdentificador() {
        return "" + getID_BALANCO_SEC();
    }

    /**
     * Joins product code, section code and formatted expiry date with ";". A missing product
     * leaves the section empty, and a missing date becomes the literal text "null". For example,
     * COD_PROD "123" with no product and no date gives "123;;null".
     */
    public String getTAG_FRAGMENT_PRODUTO() {
        Global.incFunc();
        return (getCOD_PROD() + ";" + (getProduto() != null ? getProduto().getSecaoCod() : "") + ";" + (getDATA_VENCIMENTO() != null ? f.converterDateEmStringSemHora(getDATA_VENCIMENTO().toDate()) : "null"));
    }
}
