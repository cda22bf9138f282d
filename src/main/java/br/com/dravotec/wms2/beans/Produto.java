/*
 * Product record for a stock-handling Android app, filled from a server JSON row by one of two
 * constructors: one takes the Embarcadero TJSONObject, the other a Gson JsonObject, and both apply
 * the same key mapping and defaults. The no-arg constructor leaves every field empty for setters
 * to fill. Many getters replace a null or invalid field with a default and write it back, so later
 * reads see the same value. Section, brand, supplier, group and subgroup records are fetched
 * lazily from the local DB helper classes on first access and then cached, but names sent in the
 * JSON take precedence over those lookups. Scanned codes are matched against the stored EAN and
 * DUN14, and static helpers convert between boxes and units using a per-box quantity.
 */
package br.com.dravotec.wms2.beans;

import android.graphics.Bitmap;

import br.com.dravotec.wms2.bd.DBCodigoBarra;
import br.com.dravotec.wms2.bd.DBFornecedor;
import br.com.dravotec.wms2.bd.DBGrupo;
import br.com.dravotec.wms2.bd.DBMarca;
import br.com.dravotec.wms2.bd.DBSecao;
import br.com.dravotec.wms2.bd.DBSubgrupo;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class Produto {

    private String COD;
    private Integer COD_EMP;
    private String DESCRICAO;
    private String UNIDADE;
    private String IMAGEM;
    private String EAN;
    private String REFERENCIA;
    private String DUN14;
    /**
     * Both constructors store only a positive value here and fall back to 1.0; the setter accepts
     * any value.
     */
    private double MULTIPLO_VENDA;
    private double QTD_CONV;

    /**
     * Cached section record that getSecao loads on first use; secao_cod and secao_desc, when set,
     * override what it provides.
     */
    private Secao secao;
    private String secao_cod;
    private String secao_desc;

    private String tipo;

    private String COD_FORN;
    private String COD_SEC;
    private String COD_SEC2;
    private Fornecedor fornecedor;

    private String COD_NO_FOR;

    private String COD_GRUP;
    private GrupoProduto grupo;


    private String COD_SGRUP;
    private SubgrupoProduto subgrupo;


    private String COD_MARCA;
    private Marca marca;

    private String SITUACAO;
    private String EXTINTO;

    private Double PREC_V_01;
    private Double PREC_V_02;


    /**
     * Names copied from the JSON when present. The getNome* methods return them before falling
     * back to a database lookup, so a value set here hides the looked-up record.
     */
    public String nome_marca;
    public String nome_grup;
    public String nome_sgrup;
    public String nome_forn;

    private String NCM;
    private int UN_PDV;

    private Double PESO;

    private double QTD_ATU_B;

    private Double qtdSecao;

    private String CONTROLA_ESTOQUE;

    private String UNID_CONV;

    private String BLOQUEAR_ESTOQUE;

    private int DIAS_VALIDADE;

    private String VEND_FRACAO;

    private Double NORMA;

    private Double PALLET;

    private Double QTD_MIN_B;
    private Double QTD_MAX_B;
    private Double QTD_MIN_D;
    private Double QTD_MAX_D;
    private Double ALTURA_CX;
    private Double LARGURA_CX;
    private Double COMPRIMENTO_CX;
    private int DIAS_MIN_RECEBIMENTO;

    /**
     * Every constructor sets this to an empty list, so getEstoqueAereos returns null only after
     * setEstoqueAereos(null).
     */
    private ArrayList<EstoqueAereo> estoqueAereos;

    public int listagem_estoque_aereo_qtd_cx;
    public int listagem_estoque_aereo_qtd_un;

    /**
     * The match is case-sensitive, so "kg" or "Kg" is not weighable. getUNIDADE never returns
     * null, so the null test never fails.
     */
    public boolean isPesavel() {

        return getUNIDADE() != null && getUNIDADE().equals("KG");
    }

    public Produto() {
        this.estoqueAereos = new ArrayList<>();
    }

    /**
     * Keys PROD, EMP, D, UND, IMG, EAN, MV, 01, GRUP, SGRUP, FORN, MARCA, NCM and PDV are read
     * without a has() check, and 02 is also read that way outside the rounded-price branch. Every
     * other key is optional and is either left unset or given the default shown.
     */
    public Produto(TJSONObject obj) {
        this.estoqueAereos = new ArrayList<>();
        setCOD(obj.getString("PROD"));
        setCOD_EMP(obj.getInt("EMP"));
        setDESCRICAO(obj.getString("D"));
        setUNIDADE(obj.getString("UND"));
        setIMAGEM(obj.getString("IMG"));
        setEAN(obj.getString("EAN"));
        // A zero or negative sale multiple becomes 1.0. For example, MV = 0 stores 1.0 and MV = 6
        // stores 6.
        if (obj.getDouble("MV") > 0)
            setMULTIPLO_VENDA(obj.getDouble("MV"));
        else
            setMULTIPLO_VENDA(1.0);

        if (obj.has("DUN14"))
            setDUN14(obj.getString("DUN14"));

        // QTD_CONV wins when it is positive; otherwise CX is used when positive. If neither is,
        // the field keeps its previous value (0 on a new object), which getQTD_CONV later reports
        // as 1.
        if (obj.has("QTD_CONV") && obj.getDouble("QTD_CONV") > 0) {
            setQTD_CONV(obj.getDouble("QTD_CONV"));

        } else {
            if (obj.has("CX") && obj.getDouble("CX") > 0) {
                setQTD_CONV(obj.getDouble("CX"));
            }
        }

        // Under the company flag with employee code "105", both prices become price 01 times 1.051
        // passed through f.arredondar with 2, and key 02 is never read; for example, 10.00 × 1.051
        // = 10.51. Every other case copies 01 and 02 as sent.
        if (Empresa.isEDIMOTOS()) {
            if (Global.getGlobal().getUsuario().getCOD_FUNC().equals("105")) {
                PREC_V_01 = f.arredondar(obj.getDouble("01") * 1.051, 2);
                PREC_V_02 = PREC_V_01;
            } else {
                PREC_V_01 = obj.getDouble("01");
                PREC_V_02 = obj.getDouble("02");
            }
        } else {
            PREC_V_01 = obj.getDouble("01");
            PREC_V_02 = obj.getDouble("02");
        }



        setCOD_GRUP(obj.getString("GRUP"));
        setCOD_SGRUP(obj.getString("SGRUP"));
        setCOD_FORN(obj.getString("FORN"));
        setCOD_MARCA(obj.getString("MARCA"));

        NCM = obj.getString("NCM");
        UN_PDV = obj.getInt("PDV");

        if (obj.has("NOME_MARCA"))
            nome_marca = obj.getString("NOME_MARCA");
        // NOME_GRUP takes precedence, and NOME_GRUPO is consulted only when the first key is
        // absent. The subgroup names below follow the same pattern.
        if (obj.has("NOME_GRUP"))
            nome_grup = obj.getString("NOME_GRUP");
        else if (obj.has("NOME_GRUPO"))
            nome_grup = obj.getString("NOME_GRUPO");

        if (obj.has("NOME_SGRUP"))
            nome_sgrup = obj.getString("NOME_SGRUP");
        else if (obj.has("NOME_SUBGRUPO"))
            nome_sgrup = obj.getString("NOME_SUBGRUPO");

        if (obj.has("NOME_FORN"))
            nome_forn = obj.getString("NOME_FORN");
        else if (obj.has("NOME_FORN"))
            nome_forn = obj.getString("NOME_FORN");


        if (obj.has("COD_SEC"))
            setCOD_SEC(obj.getString("COD_SEC"));
        if (obj.has("COD_SEC2"))
            setCOD_SEC2(obj.getString("COD_SEC2"));

        // NOME_SECAO is applied first so the location-specific key read next can overwrite it.
        // Stock location 2 reads SECAO2_DESC and any other location reads SECAO_DESC; if that key
        // is absent, the NOME_SECAO value stays.
        if (obj.has("NOME_SECAO") && !f.isNullOrEmpty(obj.getString("NOME_SECAO")))
            setSecaoDesc(obj.getString("NOME_SECAO"));
        if (Global.getGlobal().getLocalEstoque().getID_LOCAL_ESTOQUE() == 2) {
            if (obj.has("SECAO2_DESC"))
                setSecaoDesc(obj.getString("SECAO2_DESC"));
        } else {
            if (obj.has("SECAO_DESC"))
                setSecaoDesc(obj.getString("SECAO_DESC"));
        }

        if (obj.has("PESO"))
            PESO = obj.getDouble("PESO");


        if (obj.has("COD_NO_FOR"))
            setCOD_NO_FOR(obj.getString("COD_NO_FOR"));

        // A missing EXTINTO defaults to "S" and a missing S defaults to "0"; the getters apply the
        // same defaults when the field is null.
        if (obj.has("EXTINTO"))
            setEXTINTO(obj.getString("EXTINTO"));
        else
            setEXTINTO("S");

        if (obj.has("S"))
            setSITUACAO(obj.getString("S"));
        else
            setSITUACAO("0");

        // A product without TIPO is stored as "P", which is the value isPicking tests for.
        if (obj.has("TIPO"))
            setTipo(obj.getString("TIPO"));
        else
            setTipo("P");

        if (obj.has("QTD_SECAO"))
            setQtdSecao(obj.getDouble("QTD_SECAO"));
        else
            setQtdSecao(0.0);

        if (obj.has("QTDB"))
            setQTD_ATU_B(obj.getDouble("QTDB"));

        if (obj.has("UNID_CONV"))
            setUNID_CONV(obj.getString("UNID_CONV"));

        if (obj.has("BLOQUEAR_ESTOQUE"))
            setBLOQUEAR_ESTOQUE(obj.getString("BLOQUEAR_ESTOQUE"));
        else
            setBLOQUEAR_ESTOQUE("N");

        // Only the exact value "N" disables stock control. Any other string, a null value or a
        // missing key stores "S".
        if (obj.has("CONTROLA_ESTOQUE"))
            if (obj.getString("CONTROLA_ESTOQUE") != null) {
                if (obj.getString("CONTROLA_ESTOQUE").equals("N"))
                    setCONTROLA_ESTOQUE("N");
                else
                    setCONTROLA_ESTOQUE("S");
            } else
                setCONTROLA_ESTOQUE("S");
        else
            setCONTROLA_ESTOQUE("S");

        // A missing VEND_FRACAO stores "N", the same default getVEND_FRACAO uses for a null field.
        if (obj.has("VEND_FRACAO"))
            setVEND_FRACAO(obj.getString("VEND_FRACAO"));
        else
            setVEND_FRACAO("N");

        if (obj.has("DIAS_VALIDADE")) {
            setDIAS_VALIDADE(obj.getInt("DIAS_VALIDADE"));
        }

        if (obj.has("NORMA")) {
            setNORMA(obj.getDouble("NORMA"));
        }

        if (obj.has("PALLET")) {
            setPALLET(obj.getDouble("PALLET"));
        }

        if (obj.has("QTD_MIN_B")) {
            setQTD_MIN_B(obj.getDouble("QTD_MIN_B"));
        }
        if (obj.has("QTD_MAX_B")) {
            setQTD_MAX_B(obj.getDouble("QTD_MAX_B"));
        }
        if (obj.has("QTD_MIN_D")) {
            setQTD_MIN_D(obj.getDouble("QTD_MIN_D"));
        }
        if (obj.has("QTD_MAX_D")) {
            setQTD_MAX_D(obj.getDouble("QTD_MAX_D"));
        }
        if (obj.has("ALTURA_CX")) {
            setALTURA_CX(obj.getDouble("ALTURA_CX"));
        }

        if (obj.has("LARGURA_CX")) {
            setLARGURA_CX(obj.getDouble("LARGURA_CX"));
        }
        if (obj.has("COMPRIMENTO_CX")) {
            setCOMPRIMENTO_CX(obj.getDouble("COMPRIMENTO_CX"));
        }
        if (obj.has("DIAS_MIN_RECEBIMENTO")) {
            setDIAS_MIN_RECEBIMENTO(obj.getInt("DIAS_MIN_RECEBIMENTO"));
        }
        if (obj.has("REFERENCIA")) {
            setREFERENCIA(obj.getString("REFERENCIA"));
        }

    }
    /**
     * Gson counterpart of the TJSONObject constructor with the same keys and rules, except that
     * optional keys also skip a JSON-null value. A missing required key makes obj.get return null,
     * so the chained getAs call throws and no object is built.
     */
    public Produto(JsonObject obj) {
        this.estoqueAereos = new ArrayList<>();
        setCOD(obj.get("PROD").getAsString());
        setCOD_EMP(obj.get("EMP").getAsInt());
        setDESCRICAO(obj.get("D").getAsString());
        setUNIDADE(obj.get("UND").getAsString());
        setIMAGEM(obj.get("IMG").getAsString());
        setEAN(obj.get("EAN").getAsString());
        if (obj.get("MV").getAsDouble() > 0)
            setMULTIPLO_VENDA(obj.get("MV").getAsDouble());
        else
            setMULTIPLO_VENDA(1.0);

        if (obj.has("DUN14") && !obj.get("DUN14").isJsonNull())
            setDUN14(obj.get("DUN14").getAsString());

        if (obj.has("QTD_CONV") && !obj.get("QTD_CONV").isJsonNull() && obj.get("QTD_CONV").getAsDouble() > 0) {
            setQTD_CONV(obj.get("QTD_CONV").getAsDouble());

        } else {
            if (obj.has("CX") && !obj.get("CX").isJsonNull() && obj.get("CX").getAsDouble() > 0) {
                setQTD_CONV(obj.get("CX").getAsDouble());
            }
        }

        // Same price rule as the other constructor: under the company flag with employee "105",
        // both prices are 01 × 1.051 passed through f.arredondar, and 02 is not read.
        if (Empresa.isEDIMOTOS()) {
            if (Global.getGlobal().getUsuario().getCOD_FUNC().equals("105")) {
                PREC_V_01 = f.arredondar(obj.get("01").getAsDouble() * 1.051, 2);
                PREC_V_02 = PREC_V_01;
            } else {
                PREC_V_01 = obj.get("01").getAsDouble();
                PREC_V_02 = obj.get("02").getAsDouble();
            }
        } else {
            PREC_V_01 = obj.get("01").getAsDouble();
            PREC_V_02 = obj.get("02").getAsDouble();
        }


        setCOD_GRUP(obj.get("GRUP").getAsString());
        setCOD_SGRUP(obj.get("SGRUP").getAsString());
        setCOD_FORN(obj.get("FORN").getAsString());
        setCOD_MARCA(obj.get("MARCA").getAsString());

        NCM = obj.get("NCM").getAsString();
        UN_PDV = obj.get("PDV").getAsInt();

        if (obj.has("NOME_MARCA") && !obj.get("NOME_MARCA").isJsonNull())
            nome_marca = obj.get("NOME_MARCA").getAsString();

        if (obj.has("NOME_GRUP") && !obj.get("NOME_GRUP").isJsonNull())
            nome_grup = obj.get("NOME_GRUP").getAsString();
        else if (obj.has("NOME_GRUPO") && !obj.get("NOME_GRUPO").isJsonNull())
            nome_grup = obj.get("NOME_GRUPO").getAsString();


        if (obj.has("NOME_SGRUP") && !obj.get("NOME_SGRUP").isJsonNull())
            nome_sgrup = obj.get("NOME_SGRUP").getAsString();
        else if (obj.has("NOME_SUBGRUPO") && !obj.get("NOME_SUBGRUPO").isJsonNull())
            nome_sgrup = obj.get("NOME_SUBGRUPO").getAsString();


        if (obj.has("NOME_FORN") && !obj.get("NOME_FORN").isJsonNull())
            nome_forn = obj.get("NOME_FORN").getAsString();
        else if (obj.has("NOME_FORN") && !obj.get("NOME_FORN").isJsonNull())
            nome_forn = obj.get("NOME_FORN").getAsString();


        if (obj.has("COD_SEC") && !obj.get("COD_SEC").isJsonNull())
            setCOD_SEC(obj.get("COD_SEC").getAsString());
        if (obj.has("COD_SEC2") && !obj.get("COD_SEC2").isJsonNull())
            setCOD_SEC2(obj.get("COD_SEC2").getAsString());

        // An empty NOME_SECAO string is skipped here with isEmpty, and the location key read next
        // can still override whatever was set.
        if (obj.has("NOME_SECAO") && !obj.get("NOME_SECAO").isJsonNull() && !obj.get("NOME_SECAO").getAsString().isEmpty())
            setSecaoDesc(obj.get("NOME_SECAO").getAsString());

        if (Global.getGlobal().getLocalEstoque().getID_LOCAL_ESTOQUE() == 2) {
            if (obj.has("SECAO2_DESC") && !obj.get("SECAO2_DESC").isJsonNull())
                setSecaoDesc(obj.get("SECAO2_DESC").getAsString());
        } else {
            if (obj.has("SECAO_DESC") && !obj.get("SECAO_DESC").isJsonNull())
                setSecaoDesc(obj.get("SECAO_DESC").getAsString());
        }

        if (obj.has("PESO") && !obj.get("PESO").isJsonNull())
            PESO = obj.get("PESO").getAsDouble();


        if (obj.has("COD_NO_FOR") && !obj.get("COD_NO_FOR").isJsonNull())
            setCOD_NO_FOR(obj.get("COD_NO_FOR").getAsString());

        if (obj.has("EXTINTO") && !obj.get("EXTINTO").isJsonNull())
            setEXTINTO(obj.get("EXTINTO").getAsString());
        else
            setEXTINTO("S");

        if (obj.has("S") && !obj.get("S").isJsonNull())
            setSITUACAO(obj.get("S").getAsString());
        else
            setSITUACAO("0");

        if (obj.has("TIPO") && !obj.get("TIPO").isJsonNull())
            setTipo(obj.get("TIPO").getAsString());
        else
            setTipo("P");

        if (obj.has("QTD_SECAO") && !obj.get("QTD_SECAO").isJsonNull())
            setQtdSecao(obj.get("QTD_SECAO").getAsDouble());
        else
            setQtdSecao(0.0);

        if (obj.has("QTDB") && !obj.get("QTDB").isJsonNull())
            setQTD_ATU_B(obj.get("QTDB").getAsDouble());

        if (obj.has("UNID_CONV") && !obj.get("UNID_CONV").isJsonNull())
            setUNID_CONV(obj.get("UNID_CONV").getAsString());

        if (obj.has("BLOQUEAR_ESTOQUE") && !obj.get("BLOQUEAR_ESTOQUE").isJsonNull())
            setBLOQUEAR_ESTOQUE(obj.get("BLOQUEAR_ESTOQUE").getAsString());
        else
            setBLOQUEAR_ESTOQUE("N");

        // Only an exact "N" stores "N"; any other string, a JSON null or a missing key stores "S".
        if (obj.has("CONTROLA_ESTOQUE") && !obj.get("CONTROLA_ESTOQUE").isJsonNull())
            if (obj.get("CONTROLA_ESTOQUE").getAsString() != null) {
                if (obj.get("CONTROLA_ESTOQUE").getAsString().equals("N"))
                    setCONTROLA_ESTOQUE("N");
                else
                    setCONTROLA_ESTOQUE("S");
            } else
                setCONTROLA_ESTOQUE("S");
        else
            setCONTROLA_ESTOQUE("S");

        // Missing VEND_FRACAO defaults to "S" here, unlike the TJSONObject constructor. A JSON-null
        // value takes the same default.
        if (obj.has("VEND_FRACAO") && !obj.get("VEND_FRACAO").isJsonNull())
            setVEND_FRACAO(obj.get("VEND_FRACAO").getAsString());
        else
            setVEND_FRACAO("S");

        if (obj.has("DIAS_VALIDADE") && !obj.get("DIAS_VALIDADE").isJsonNull()) {
            setDIAS_VALIDADE(obj.get("DIAS_VALIDADE").getAsInt());
        }

        if (obj.has("NORMA") && !obj.get("NORMA").isJsonNull()) {
            setNORMA(obj.get("NORMA").getAsDouble());
        }

        if (obj.has("PALLET") && !obj.get("PALLET").isJsonNull()) {
            setPALLET(obj.get("PALLET").getAsDouble());
        }

        if (obj.has("QTD_MIN_B") && !obj.get("QTD_MIN_B").isJsonNull()) {
            setQTD_MIN_B(obj.get("QTD_MIN_B").getAsDouble());
        }
        if (obj.has("QTD_MAX_B") && !obj.get("QTD_MAX_B").isJsonNull()) {
            setQTD_MAX_B(obj.get("QTD_MAX_B").getAsDouble());
        }
        if (obj.has("QTD_MIN_D") && !obj.get("QTD_MIN_D").isJsonNull()) {
            setQTD_MIN_D(obj.get("QTD_MIN_D").getAsDouble());
        }
        if (obj.has("QTD_MAX_D") && !obj.get("QTD_MAX_D").isJsonNull()) {
            setQTD_MAX_D(obj.get("QTD_MAX_D").getAsDouble());
        }
        if (obj.has("ALTURA_CX") && !obj.get("ALTURA_CX").isJsonNull()) {
            setALTURA_CX(obj.get("ALTURA_CX").getAsDouble());
        }

        if (obj.has("LARGURA_CX") && !obj.get("LARGURA_CX").isJsonNull()) {
            setLARGURA_CX(obj.get("LARGURA_CX").getAsDouble());
        }
        if (obj.has("COMPRIMENTO_CX") && !obj.get("COMPRIMENTO_CX").isJsonNull()) {
            setCOMPRIMENTO_CX(obj.get("COMPRIMENTO_CX").getAsDouble());
        }
        if (obj.has("DIAS_MIN_RECEBIMENTO") && !obj.get("DIAS_MIN_RECEBIMENTO").isJsonNull()) {
            setDIAS_MIN_RECEBIMENTO(obj.get("DIAS_MIN_RECEBIMENTO").getAsInt());
        }
        if (obj.has("REFERENCIA") && !obj.get("REFERENCIA").isJsonNull()) {
            setREFERENCIA(obj.get("REFERENCIA").getAsString());
        }

    }


    public String getCOD() {
        return COD;
    }

    public void setCOD(String COD) {
        this.COD = COD;
    }

    public Integer getCOD_EMP() {
        return COD_EMP;
    }

    public void setCOD_EMP(Integer COD_EMP) {
        this.COD_EMP = COD_EMP;
    }

    public String getDESCRICAO() {
        return DESCRICAO;
    }

    public void setDESCRICAO(String DESCRICAO) {
        this.DESCRICAO = DESCRICAO;
    }

    /**
     * A null unit is replaced by "" and stored, so callers such as isPesavel can call equals
     * without a null test.
     */
    public String getUNIDADE() {

        if (this.UNIDADE == null)
            this.UNIDADE = "";
        return UNIDADE;
    }

    public void setUNIDADE(String UNIDADE) {
        this.UNIDADE = UNIDADE;
    }

    public String getIMAGEM() {
        return IMAGEM;
    }

    public void setIMAGEM(String IMAGEM) {
        this.IMAGEM = IMAGEM;
    }

    public double getMULTIPLO_VENDA() {
        return MULTIPLO_VENDA;
    }

    public void setMULTIPLO_VENDA(double MULTIPLO_VENDA) {
        this.MULTIPLO_VENDA = MULTIPLO_VENDA;
    }

    public String getEAN() {
        return EAN;
    }

    public void setEAN(String EAN) {
        this.EAN = EAN;
    }

    public String getREFERENCIA() {
        return REFERENCIA;
    }

    public void setREFERENCIA(String REFERENCIA) {
        this.REFERENCIA = REFERENCIA;
    }

    /**
     * The image name is split on dots and only the second piece is checked. "foto.png" or
     * "foto.PNG" gives PNG, "foto.jpg" gives JPEG and "foto" with no dot gives null. "a.b.png"
     * gives JPEG because the piece checked is "b". getIMAGEM must not be null here.
     */
    public Bitmap.CompressFormat tipoCompressao() {

        String[] tipo = getIMAGEM().split("\\.");
        if (tipo.length > 1) {
            if (tipo[1].toUpperCase().equals("PNG"))
                return Bitmap.CompressFormat.PNG;
            return Bitmap.CompressFormat.JPEG;
        } else
            return null;
    }

    public String getDUN14() {
        return DUN14;
    }

    public void setDUN14(String DUN14) {
        this.DUN14 = DUN14;
    }

    /**
     * NaN, infinity and any value below 1 are reset to 1 and stored, so the result is always at
     * least 1. For example, 0 (never set) and 0.5 both read as 1, while 12 stays 12.
     */
    public double getQTD_CONV() {
        if (Double.isNaN(QTD_CONV) || Double.isInfinite(QTD_CONV)) {
            QTD_CONV = 1;
        } else {
            if (QTD_CONV < 1)
                QTD_CONV = 1;
        }
        return QTD_CONV;
    }

    public void setQTD_CONV(double QTD_CONV) {
        this.QTD_CONV = QTD_CONV;
    }

    /**
     * Per-box quantity for a scanned code, checked in this order. A null or empty code uses the
     * product's QTD_CONV. Next, a positive quantity registered for that barcode in the local
     * barcode table wins. A code matching this product's DUN14 uses QTD_CONV. Anything else,
     * including an EAN match, counts as 1 unit.
     */
    public double getQtdConv(String codigo) {
        if (codigo == null || codigo.isEmpty())
            return getQTD_CONV();
        Double qtdConvBarra = DBCodigoBarra.qtdConvFromCodBarra(codigo);
        if (qtdConvBarra != null && qtdConvBarra > 0)
            return qtdConvBarra;
        if (isDUN14(codigo))
            return getQTD_CONV();
        return 1;
    }

    /**
     * Loaded by product code and the current stock location id, then cached. A null result is not
     * cached, so each later call queries again.
     */
    public Secao getSecao() {
        if (secao == null)
            secao = DBSecao.getSecaoProduto(getCOD(), Global.getGlobal().getLocalEstoque().getID_LOCAL_ESTOQUE());
        return secao;
    }

    public void setSecao(Secao secao) {
        this.secao = secao;
    }

    /**
     * Same lazy pattern as getSecao; this getter and the supplier, group and subgroup getters
     * below are each keyed by their stored code field.
     */
    public Marca getMarca() {
        if (marca == null)
            marca = DBMarca.getMarca(getCOD_MARCA());
        return marca;
    }

    public Fornecedor getFornecedor() {
        if (fornecedor == null)
            fornecedor = DBFornecedor.getFornecedor(getCOD_FORN());
        return fornecedor;
    }

    public GrupoProduto getGrupo() {
        if (grupo == null)
            grupo = DBGrupo.getGrupo(getCOD_GRUP());
        return grupo;
    }

    public SubgrupoProduto getSubgrupo() {
        if (subgrupo == null)
            subgrupo = DBSubgrupo.getSubgrupo(getCOD_SGRUP());
        return subgrupo;
    }

    /**
     * For example, description "CABO", code "123" and brand "X" give "CABO #123 - X" under the
     * company flag and "CABO #123" otherwise. A product with no brand name still gets the dash,
     * followed by an empty name.
     */
    public String getDescProd() {
        if (Empresa.isCENTRALIMPORT())
            return getDESCRICAO() + " #" + getCOD() + " - " + getNomeMarca();
        else
            return getDESCRICAO() + " #" + getCOD();
    }

    /**
     * Returns the non-empty name from the JSON first, then the description of the looked-up group,
     * then "". The next three methods follow the same order for subgroup, brand and supplier.
     */
    public String getNomeGrupo() {
        if (nome_grup != null && !nome_grup.isEmpty())
            return nome_grup;
        if (getGrupo() != null && getGrupo().getDESCRICAO() != null)
            return getGrupo().getDESCRICAO();
        return "";
    }

    public String getNomeSubgrupo() {
        if (nome_sgrup != null && !nome_sgrup.isEmpty())
            return nome_sgrup;
        if (getSubgrupo() != null && getSubgrupo().getDESCRICAO() != null)
            return getSubgrupo().getDESCRICAO();
        return "";
    }

    public String getNomeMarca() {
        if (nome_marca != null && !nome_marca.isEmpty())
            return nome_marca;
        if (getMarca() != null && getMarca().getDESCRICAO() != null)
            return getMarca().getDESCRICAO();
        return "";
    }

    public String getNomeFornecedor() {
        if (nome_forn != null && !nome_forn.isEmpty())
            return nome_forn;
        if (getFornecedor() != null && getFornecedor().getNOME_FAN() != null)
            return getFornecedor().getNOME_FAN();
        return "";
    }

    public String getCOD_GRUP() {
        return COD_GRUP;
    }

    public void setCOD_GRUP(String COD_GRUP) {
        this.COD_GRUP = COD_GRUP;
    }

    public String getCOD_SGRUP() {
        return COD_SGRUP;
    }

    public void setCOD_SGRUP(String COD_SGRUP) {
        this.COD_SGRUP = COD_SGRUP;
    }

    public String getCOD_FORN() {
        return COD_FORN;
    }

    public void setCOD_FORN(String COD_FORN) {
        this.COD_FORN = COD_FORN;
    }


    /**
     * A per-box quantity below 2 counts each box as one unit. For example, 3 boxes, 5 units and
     * qtd_conv 12 give 5 + 36 = 41, while qtd_conv 1.5 gives 5 + 3 = 8.
     */
    public static double somaCaixaEUnidade(double qtdCaixas, double qtdUnidades, double qtd_conv) {

        if (qtd_conv < 2)
            qtd_conv = 1;
        qtdUnidades += (qtdCaixas * qtd_conv);

        return qtdUnidades;
    }


    /**
     * Returns 0 boxes whenever qtd_conv is below 2, so products without a real box size never
     * report boxes. Otherwise the units-per-box quotient is passed to f.truncateDouble with 0.
     */
    public static double unidadeToCaixa(double qtdUnidades, double qtd_conv) {

        if (qtd_conv < 2)
            return 0;

        return f.truncateDouble(qtdUnidades / qtd_conv, 0);
    }

    /**
     * Gives the units left over after qtdCaixa boxes are taken from a cart of qtdUnidadesCarrinho
     * units. When unidadeToCaixa reports no boxes (including when qtd_conv is below 2), all units
     * are returned unchanged. For example, take 25 units, 1 box and qtd_conv 12, with the box
     * count coming back as 2: 25 % 12 = 1, plus (2 − 1) × 12 = 12, gives 13.
     */
    public static double unidadesDeSobraCaixa(double qtdUnidadesCarrinho, double qtdCaixa, double qtd_conv) {

        double caixaCarrinho = unidadeToCaixa(qtdUnidadesCarrinho, qtd_conv);
        if (caixaCarrinho == 0)
            return qtdUnidadesCarrinho;
        double remanesentUni = qtdUnidadesCarrinho % qtd_conv;
        return remanesentUni + (caixaCarrinho - qtdCaixa) * qtd_conv;

    }

    /**
     * Returns "" instead of null so callers can display or compare it directly.
     */
    public String getCOD_NO_FOR() {
        return COD_NO_FOR == null ? "" : COD_NO_FOR;
    }

    public void setCOD_NO_FOR(String COD_NO_FOR) {
        this.COD_NO_FOR = COD_NO_FOR;
    }

    public String getCOD_MARCA() {
        return COD_MARCA;
    }

    public void setCOD_MARCA(String COD_MARCA) {
        this.COD_MARCA = COD_MARCA;
    }

    /**
     * A null price reads as 0.0 and the default is stored; PREC_V_02 and the other Double getters
     * below behave the same way.
     */
    public Double getPREC_V_01() {

        if (PREC_V_01 == null)
            PREC_V_01 = 0.0;

        return PREC_V_01;
    }

    public void setPREC_V_01(Double PREC_V_01) {
        this.PREC_V_01 = PREC_V_01;
    }

    public Double getPREC_V_02() {
        if (PREC_V_02 == null)
            PREC_V_02 = 0.0;

        return PREC_V_02;
    }

    public void setPREC_V_02(Double PREC_V_02) {
        this.PREC_V_02 = PREC_V_02;
    }


    /**
     * A null NCM is replaced by "" and stored.
     */
    public String getNCM() {
        if (NCM == null)
            NCM = "";
        return NCM;
    }

    public void setNCM(String NCM) {
        this.NCM = NCM;
    }

    public int getUN_PDV() {
        return UN_PDV;
    }

    public void setUN_PDV(int UN_PDV) {
        this.UN_PDV = UN_PDV;
    }

    public Double getPESO() {
        if (PESO == null)
            PESO = 0.0;
        return PESO;
    }

    public void setPESO(Double PESO) {
        this.PESO = PESO;
    }


    /**
     * The field is a primitive double, so it is never null; NaN or infinity are reset to 0, and
     * the value is returned boxed. The setter unboxes its argument, so it needs a non-null Double.
     */
    public Double getQTD_ATU_B() {
        if (Double.isNaN(QTD_ATU_B) || Double.isInfinite(QTD_ATU_B)) {
            QTD_ATU_B = 0;
        }
        return QTD_ATU_B;
    }

    public void setQTD_ATU_B(Double QTD_ATU_B) {
        this.QTD_ATU_B = QTD_ATU_B;
    }

    public String getEXTINTO() {
        if (EXTINTO == null)
            EXTINTO = "S";
        return EXTINTO;
    }

    public void setEXTINTO(String EXTINTO) {
        this.EXTINTO = EXTINTO;
    }

    public String getSITUACAO() {
        if (SITUACAO == null)
            SITUACAO = "0";
        return SITUACAO;
    }

    public void setSITUACAO(String SITUACAO) {
        this.SITUACAO = SITUACAO;
    }

    public ArrayList<EstoqueAereo> getEstoqueAereos() {
        return estoqueAereos;
    }

    public void setEstoqueAereos(ArrayList<EstoqueAereo> estoqueAereos) {
        this.estoqueAereos = estoqueAereos;
    }

    /**
     * Returns the explicit section code first, then the loaded section's code when that section
     * has a description, and otherwise the fixed "99991".
     */
    public String getSecaoCod() {
        if (secao_cod != null)
            return secao_cod;
        else if (getSecao() != null && getSecao().getDESCRICAO() != null)
            return getSecao().getCOD_SEC();
        return "99991";
    }

    /**
     * An explicit description, possibly set from the JSON, wins over the loaded section's
     * description; the result is "" when neither exists.
     */
    public String getSecaoDesc() {
        if (secao_desc != null)
            return secao_desc;
        else if (getSecao() != null && getSecao().getDESCRICAO() != null)
            return getSecao().getDESCRICAO();
        return "";
    }

    public void setSecaoCod(String secao_cod) {
        this.secao_cod = secao_cod;
    }

    public void setSecaoDesc(String secao_desc) {
        this.secao_desc = secao_desc;
    }

    public String getTipo() {
        if (tipo == null)
            tipo = "P";

        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    /**
     * Because tipo defaults to "P", a product built without TIPO reports isPicking true and
     * isAereo false.
     */
    public boolean isPicking() {
        return getTipo().equals("P");
    }

    public boolean isAereo() {
        return getTipo().equals("A");
    }

    /**
     * No default here: both JSON constructors set this field, but the no-arg constructor leaves it
     * null.
     */
    public Double getQtdSecao() {
        return qtdSecao;
    }

    public void setQtdSecao(Double qtdSecao) {
        this.qtdSecao = qtdSecao;
    }

    /**
     * Returns false when either the scanned code or the stored DUN14 is null or empty;
     * Global.incFunc runs on every call before any test. For the full comparison, both codes pass
     * through f.lPad with width 14 and fill "4".
     */
    public boolean isDUN14(String codigoVerificar) {
        Global.incFunc();
        if (f.isNullOrEmpty(codigoVerificar) || f.isNullOrEmpty(getDUN14()))
            return false;

        // Validar DUN14 - totalidade
        if (getDUN14() != null && f.lPad(getDUN14(), 14, "4").equals(f.lPad(codigoVerificar, 14, "4")))
            return true;

        // Validar DUN14 - só até o 12º dígito
        if (getDUN14() != null && getDUN14().length() == 13 && codigoVerificar.length() == 14) {
            // Reached only when the full comparison fails. A 13-character stored code matches a
            // 14-character scan whose first 12 characters are the same; for example, stored
            // "1234567890123" matches scanned "12345678901299".
            String cod1 = getDUN14().substring(0, 12);
            String cod2 = codigoVerificar.substring(0, 12);
            return cod1.equals(cod2);
        }
        return false;
    }

    /**
     * Same two checks as isDUN14, applied to the EAN but with "0" as the f.lPad fill.
     */
    public boolean isEAN(String codigoVerificar) {
        Global.incFunc();
        if (f.isNullOrEmpty(codigoVerificar) || f.isNullOrEmpty(getEAN()))
            return false;

        // Validar EAN - totalidade
        if (getEAN() != null && f.lPad(getEAN(), 14, "0").equals(f.lPad(codigoVerificar, 14, "0")))
            return true;

        // Validar EAN - só até o 12º dígito
        if (getEAN() != null && getEAN().length() == 13 && codigoVerificar.length() == 14) {
            // Only a 13-character stored EAN against a 14-character scan reaches this comparison;
            // lengths such as 8 against 14 return false.
            String cod1 = getEAN().substring(0, 12);
            String cod2 = codigoVerificar.substring(0, 12);
            return cod1.equals(cod2);
        }
        return false;
    }

    /**
     * The EAN check runs first, and isDUN14 runs only when it fails, so a code matching both
     * reports through the EAN path.
     */
    public boolean isCodigoBarra(String codigoVerificar) {
        return isEAN(codigoVerificar) || isDUN14(codigoVerificar);
    }

    /**
     * Null reads as "N" and is stored, the same default the constructors use for a missing key.
     */
    public String getBLOQUEAR_ESTOQUE() {
        if (BLOQUEAR_ESTOQUE == null)
            BLOQUEAR_ESTOQUE = "N";
        return BLOQUEAR_ESTOQUE;
    }

    public void setBLOQUEAR_ESTOQUE(String BLOQUEAR_ESTOQUE) {
        this.BLOQUEAR_ESTOQUE = BLOQUEAR_ESTOQUE;
    }

    /**
     * Null reads as "S", matching the constructors, where only an explicit "N" turns stock control
     * off.
     */
    public String getCONTROLA_ESTOQUE() {
        if (CONTROLA_ESTOQUE == null)
            CONTROLA_ESTOQUE = "S";
        return CONTROLA_ESTOQUE;
    }

    public void setCONTROLA_ESTOQUE(String CONTROLA_ESTOQUE) {
        this.CONTROLA_ESTOQUE = CONTROLA_ESTOQUE;
    }

    public String getCOD_SEC() {
        return COD_SEC;
    }

    public void setCOD_SEC(String COD_SEC) {
        this.COD_SEC = COD_SEC;
    }

    public String getCOD_SEC2() {
        return COD_SEC2;
    }

    public void setCOD_SEC2(String COD_SEC2) {
        this.COD_SEC2 = COD_SEC2;
    }

    public String getIdentificador() {
        return getCOD();
    }

    /**
     * Joins the product code and the section code with ";", for example "123;99991" for a product
     * with no section.
     */
    public String getTAG_FRAGMENT_PRODUTO() {
        return getCOD() + ";" + getSecaoCod();
    }

    public String getUNID_CONV() {
        return UNID_CONV;
    }

    public void setUNID_CONV(String UNID_CONV) {
        this.UNID_CONV = UNID_CONV;
    }

    /**
     * Primitive int, so it stays 0 when the JSON had no DIAS_VALIDADE key; DIAS_MIN_RECEBIMENTO
     * behaves the same way.
     */
    public int getDIAS_VALIDADE() {
        return DIAS_VALIDADE;
    }

    public void setDIAS_VALIDADE(int DIAS_VALIDADE) {
        this.DIAS_VALIDADE = DIAS_VALIDADE;
    }

    public String getVEND_FRACAO() {
        if (VEND_FRACAO == null)
            VEND_FRACAO = "N";
        return VEND_FRACAO;
    }

    public void setVEND_FRACAO(String VEND_FRACAO) {
        this.VEND_FRACAO = VEND_FRACAO;
    }

    public Double getNORMA() {
        if (NORMA == null)
            NORMA = 0.0;
        return NORMA;
    }

    public void setNORMA(Double NORMA) {
        this.NORMA = NORMA;
    }

    /**
     * Null reads as 0.0; NORMA above, the stock limits and the box dimensions below all use the
     * same default.
     */
    public Double getPALLET() {
        if (PALLET == null)
            PALLET = 0.0;
        return PALLET;
    }

    public void setPALLET(Double PALLET) {
        this.PALLET = PALLET;
    }

    public Double getQTD_MIN_B() {
        if (QTD_MIN_B == null)
            QTD_MIN_B = 0.0;
        return QTD_MIN_B;
    }

    public void setQTD_MIN_B(Double QTD_MIN_B) {
        this.QTD_MIN_B = QTD_MIN_B;
    }

    public Double getQTD_MAX_B() {
        if (QTD_MAX_B == null)
            QTD_MAX_B = 0.0;
        return QTD_MAX_B;
    }

    public void setQTD_MAX_B(Double QTD_MAX_B) {
        this.QTD_MAX_B = QTD_MAX_B;
    }

    public Double getQTD_MIN_D() {
        if (QTD_MIN_D == null)
            QTD_MIN_D = 0.0;
        return QTD_MIN_D;
    }

    public void setQTD_MIN_D(Double QTD_MIN_D) {
        this.QTD_MIN_D = QTD_MIN_D;
    }

    public Double getQTD_MAX_D() {
        if (QTD_MAX_D == null)
            QTD_MAX_D = 0.0;
        return QTD_MAX_D;
    }

    public void setQTD_MAX_D(Double QTD_MAX_D) {
        this.QTD_MAX_D = QTD_MAX_D;
    }

    /**
     * Box height, width and length each read 0.0 when never sent, so callers multiplying them get
     * 0 rather than an exception.
     */
    public Double getALTURA_CX() {
        if (ALTURA_CX == null)
            ALTURA_CX = 0.0;
        return ALTURA_CX;
    }

    public void setALTURA_CX(Double ALTURA_CX) {
        this.ALTURA_CX = ALTURA_CX;
    }

    public Double getLARGURA_CX() {
        if (LARGURA_CX == null)
            LARGURA_CX = 0.0;
        return LARGURA_CX;
    }

    public void setLARGURA_CX(Double LARGURA_CX) {
        this.LARGURA_CX = LARGURA_CX;
    }

    public Double getCOMPRIMENTO_CX() {
        if (COMPRIMENTO_CX == null)
            COMPRIMENTO_CX = 0.0;
        return COMPRIMENTO_CX;
    }

    public void setCOMPRIMENTO_CX(Double COMPRIMENTO_CX) {
        this.COMPRIMENTO_CX = COMPRIMENTO_CX;
    }

    public int getDIAS_MIN_RECEBIMENTO() {
        return DIAS_MIN_RECEBIMENTO;
    }

    public void setDIAS_MIN_RECEBIMENTO(int DIAS_MIN_RECEBIMENTO) {
        this.DIAS_MIN_RECEBIMENTO = DIAS_MIN_RECEBIMENTO;
    }

}
