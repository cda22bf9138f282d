/*
 * Holds one company's registration data and operating settings, and turns those settings into the
 * yes/no answers that other code asks for. Values arrive from a server JSON object through
 * carregarJSON or from local storage through atualizar, and salvar passes the whole object to
 * DBEmpresa for writing. The static identity predicates read the Empresa that
 * Global.getGlobal().getEmpresa() returns, not any particular instance. Most instance rule methods
 * check a stored "S"/"N" setting first and fall back to those predicates. Many getters replace a
 * null field with a default and store it, so reading a value can change the object.
 */
package br.com.dravotec.wms2.beans;

import br.com.dravotec.wms2.bd.DBEmpresa;
import br.com.dravotec.wms2.validacoes.Mascara;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.TJSONObject;

/**
 * A mutable bean with no synchronization and no constructor logic; every value is set through
 * setters, carregarJSON or atualizar. Field names follow the server's key names, except that many
 * newer settings arrive under an SGIWMS_ prefix that carregarJSON strips off. Because the static
 * predicates consult the Global company rather than this object, rule methods called on an Empresa
 * that is not the Global one still answer using the Global company's identity.
 */
public class Empresa {
    /**
     * Key used by atualizar to fetch the stored record through DBEmpresa.getEmpresa, so it must be
     * set before atualizar runs. carregarJSON sets it first because its discount rule reads it: 1
     * selects 25.0 and any other value selects 10.0 in that special case.
     */
    private int COD_EMP;
    private String RAZAO_SOC;
    private String FANTASIA;
    /**
     * Stored exactly as Mascara.retiraLetras returns it when loaded from JSON. isMONGOIOS,
     * isCENTAURO_VC, isCENTAURO_SUL and isMATHEUZAO_ATACADO compare this stored form against fixed
     * literals, so any difference in formatting between the stored value and the literal means no
     * match.
     */
    private String CNPJ;
    private String ENDERECO;
    private String NUMERO;
    private String BAIRRO;
    private String CIDADE;
    private String UF;
    private String EMAIL;
    private String SITE;
    private String TELEFONE;
    /**
     * These setting strings are stored exactly as received. Their getters substitute no default,
     * unlike the lazily defaulted settings further down, so callers see null for any value that
     * was never set.
     */
    private String CADASTRA_CLIENTE;
    private String ALTERA_CLIENTE;
    private String DESC_ITN;
    private String FILTRAR_PRODUTO;
    private String TIPO_DESCONTO;
    /**
     * Boxed Double, so it is null until carregarJSON or a setter assigns it; a caller that unboxes
     * it before loading would fail.
     */
    private Double TX_JUROS;
    private int LIMITE_ATRASO;
    /**
     * Not always taken from the JSON: carregarJSON overrides it for one identity case, and
     * atualizar copies whatever the stored record holds.
     */
    private Double DESC_MAX;
    private String ALTERA_FP;
    /**
     * Identity code that most static predicates compare with String.equals or pass to f.in.
     * Several company branches sharing one code all answer true to the same predicate, whereas the
     * CNPJ-based predicates tell branches apart.
     */
    private String CLIENTE;
    private String BLOQ_FORN_CID;
    private String BLOQ_FORN_VEND;
    /**
     * The initializer of 100 only matters for a fresh object: carregarJSON never assigns this
     * field, so it stays 100 unless atualizar copies a stored value or setDISTANCIA_CHECKIN is
     * called.
     */
    private int DISTANCIA_CHECKIN = 100;
    private String META_SITE;
    private String PROMOCAO;
    /**
     * Starts as "N", but carregarJSON always calls setBLOQ_LIMITE with the JSON string and may
     * replace it. getBLOQ_LIMITE therefore also maps null back to "N" at read time.
     */
    private String BLOQ_LIMITE = "N";
    /**
     * Stays 0 when the JSON lacks the key, because carregarJSON only assigns it under a has()
     * check.
     */
    private int MINUTOS_NOTIFICACAO;
    private String VALIDA_CAMPOS_CLIENTE;

    /**
     * Delegates to the String overload with one fixed CNPJ literal. The overload lets a caller
     * test the Global company against any other CNPJ using the same null check and comparison.
     */
    public static boolean isMONGOIOS() {
        return isMONGOIOS("00814289000182");
    }
    /**
     * The null check on the Global company short-circuits before getCNPJ is reached, so the method
     * returns false while no company is loaded. The comparison is exact String.equals on the
     * stored CNPJ. A null argument gives false, because String.equals(null) is false.
     */
    public static boolean isMONGOIOS(String cnpj) {
        return Global.getGlobal().getEmpresa() != null && Global.getGlobal().getEmpresa().getCNPJ().equals(cnpj);
    }
    /**
     * Same shape as isMONGOIOS but with another CNPJ literal. The match uses full-string equality,
     * so it identifies one specific branch rather than every company sharing the CLIENTE code.
     */
    public static boolean isCENTAURO_VC() {
        return Global.getGlobal().getEmpresa() != null && Global.getGlobal().getEmpresa().getCNPJ().equals("05967466000184");
    }
    public static boolean isCENTAURO_SUL() {
        return Global.getGlobal().getEmpresa() != null && Global.getGlobal().getEmpresa().getCNPJ().equals("05967466000427");
    }
    /**
     * True when either isCENTAURO_VC or isMONGOIOS is true. Rule methods that fall back to
     * isSERGIO therefore apply to both of those companies. For example,
     * separacaoOperadorUnicoProduto with an empty setting returns true for either.
     */
    public static boolean isSERGIO() {
        return isCENTAURO_VC() || isMONGOIOS();
    }
    /**
     * CLIENTE-based predicates from here on compare the Global company's code with String.equals
     * against one literal. They answer false while no company is loaded, because the null check
     * comes first.
     */
    public static boolean isUNIDOS_VELA() {
        return Global.getGlobal().getEmpresa() != null && Global.getGlobal().getEmpresa().getCLIENTE().equals("UNIDOS");
    }
    public static boolean isUNIDOS_SABAO() {
        return Global.getGlobal().getEmpresa() != null && Global.getGlobal().getEmpresa().getCLIENTE().equals("VELEIRO");
    }
    public static boolean isBISCOM() {
        return Global.getGlobal().getEmpresa() != null && Global.getGlobal().getEmpresa().getCLIENTE().equals("BISCOM");
    }
    /**
     * The three no-argument variants call their String overloads with the same fixed code, so all
     * three agree on which companies count as a match.
     */
    public static boolean isMATHEUZAO() {
        return isMATHEUZAO("FALEIRO");
    }
    public static boolean isMATHEUZAO_VAREJO() {
        return isMATHEUZAO_VAREJO("FALEIRO");
    }
    public static boolean isMATHEUZAO_ATACADO() {
        return isMATHEUZAO_ATACADO("FALEIRO");
    }
    /**
     * Matches when the Global company's CLIENTE equals the given code. VAREJO and ATACADO build on
     * this test.
     */
    public static boolean isMATHEUZAO(String cliente) {
        return Global.getGlobal().getEmpresa() != null && Global.getGlobal().getEmpresa().getCLIENTE().equals(cliente);
    }
    /**
     * For a company whose code matches, exactly one of VAREJO and ATACADO is true, since VAREJO is
     * the match combined with the negation of ATACADO. When the code does not match, both are
     * false.
     */
    public static boolean isMATHEUZAO_VAREJO(String cliente) {
        return isMATHEUZAO(cliente) && !isMATHEUZAO_ATACADO(cliente);
    }
    /**
     * Requires the CLIENTE match first, then repeats the Global null check before reading the
     * CNPJ. The outcome is the f.in check of the stored CNPJ against two CNPJ literals, so the
     * wholesale side is chosen per branch by CNPJ rather than by code.
     */
    public static boolean isMATHEUZAO_ATACADO(String cliente) {
        return isMATHEUZAO(cliente) && Global.getGlobal().getEmpresa() != null && f.in(Global.getGlobal().getEmpresa().getCNPJ(), "45869704000133", "47491644000274");
    }
    public static boolean isTRAPIA() {
        return Global.getGlobal().getEmpresa() != null && Global.getGlobal().getEmpresa().getCLIENTE().equals("TRAPIA");
    }
    public static boolean isEDIMOTOS() {
        return Global.getGlobal().getEmpresa() != null && Global.getGlobal().getEmpresa().getCLIENTE().equals("EDIMOTOS");
    }
    public static boolean isJOLBRINK() {
        return Global.getGlobal().getEmpresa() != null && Global.getGlobal().getEmpresa().getCLIENTE().equals("JOLBRINK");
    }
    public static boolean isMETAPLAC() {
        return Global.getGlobal().getEmpresa() != null && Global.getGlobal().getEmpresa().getCLIENTE().equals("VUCAN");
    }
    public static boolean isSAOLUIZ() {
        return Global.getGlobal().getEmpresa() != null && Global.getGlobal().getEmpresa().getCLIENTE().equals("SAOLUIZ");
    }
    public static boolean isSOL() {
        return Global.getGlobal().getEmpresa() != null && Global.getGlobal().getEmpresa().getCLIENTE().equals("SOL");
    }
    public static boolean isJF() {
        return Global.getGlobal().getEmpresa() != null && Global.getGlobal().getEmpresa().getCLIENTE().equals("JF");
    }
    public static boolean isZEROECIA() {
        return Global.getGlobal().getEmpresa() != null && Global.getGlobal().getEmpresa().getCLIENTE().equals("ZEROECIA");
    }
    public static boolean isCORSAN() {
        return Global.getGlobal().getEmpresa() != null && Global.getGlobal().getEmpresa().getCLIENTE().equals("CORSAN");
    }
    public static boolean isARMAZEMDOSCOSMETICOS() {
        return Global.getGlobal().getEmpresa() != null && Global.getGlobal().getEmpresa().getCLIENTE().equals("ARMAZEMDOSCOSMETICOS");
    }
    public static boolean isMEDRADO() {
        return Global.getGlobal().getEmpresa() != null && Global.getGlobal().getEmpresa().getCLIENTE().equals("MEDRADO");
    }
    public static boolean isLAMAR() {
        return Global.getGlobal().getEmpresa() != null && Global.getGlobal().getEmpresa().getCLIENTE().equals("LAMAR");
    }
    public static boolean isARAGAO() {
        return Global.getGlobal().getEmpresa() != null && Global.getGlobal().getEmpresa().getCLIENTE().equals("ARAGAO");
    }
    public static boolean isAUGUSTO() {
        return Global.getGlobal().getEmpresa() != null && Global.getGlobal().getEmpresa().getCLIENTE().equals("AUGUSTO");
    }
    /**
     * From here the predicates pass CLIENTE and one literal to f.in instead of calling
     * String.equals, but they keep the same leading null check on the Global company.
     */
    public static boolean isCENTRALIMPORT() {
        return Global.getGlobal().getEmpresa() != null && f.in(Global.getGlobal().getEmpresa().getCLIENTE(), "CENTRALIMPORT");
    }
    public static boolean isANA() {
        return Global.getGlobal().getEmpresa() != null && f.in(Global.getGlobal().getEmpresa().getCLIENTE(), "ANA");
    }
    /**
     * One-line predicates of the same shape: a null check on the Global company, then f.in on its
     * CLIENTE with a single literal.
     */
    public static boolean isSUSSUARANA() { return Global.getGlobal().getEmpresa() != null && f.in(Global.getGlobal().getEmpresa().getCLIENTE(), "SUSSUARANA"); }
    public static boolean isMIXMORAIS() { return Global.getGlobal().getEmpresa() != null && f.in(Global.getGlobal().getEmpresa().getCLIENTE(), "MIXMORAIS"); }
    public static boolean isCENTRALSM() { return Global.getGlobal().getEmpresa() != null && f.in(Global.getGlobal().getEmpresa().getCLIENTE(), "CENTRALSM"); }
    public static boolean isPRODIBEL() { return Global.getGlobal().getEmpresa() != null && f.in(Global.getGlobal().getEmpresa().getCLIENTE(), "PRODIBEL"); }
    public static boolean isMEGA() { return Global.getGlobal().getEmpresa() != null && f.in(Global.getGlobal().getEmpresa().getCLIENTE(), "MEGA"); }
    public static boolean isDINAMO() { return Global.getGlobal().getEmpresa() != null && f.in(Global.getGlobal().getEmpresa().getCLIENTE(), "DINAMO"); }

    public String getCLIENTE() {
        return CLIENTE;
    }
    public String getFANTASIA() {
        return FANTASIA;
    }
    public String getCNPJ() {
        return CNPJ;
    }
    public int getCOD_EMP() {
        return COD_EMP;
    }
    public void setCOD_EMP(int pCOD_EMP) {
        this.COD_EMP = pCOD_EMP;
    }
    public String getRAZAO_SOC() {
        return RAZAO_SOC;
    }
    public void setRAZAO_SOC(String RAZAO_SOC) {
        this.RAZAO_SOC = RAZAO_SOC;
    }
    public void setFANTASIA(String cFANTASIA) {
        this.FANTASIA = cFANTASIA;
    }
    public void setCNPJ(String cCNPJ) {
        this.CNPJ = cCNPJ;
    }
    public String getENDERECO() {
        return ENDERECO;
    }
    public void setENDERECO(String cENDERECO) {
        this.ENDERECO = cENDERECO;
    }
    public String getNUMERO() {
        return NUMERO;
    }
    public void setNUMERO(String cNUMERO) {
        this.NUMERO = cNUMERO;
    }
    public String getBAIRRO() {
        return BAIRRO;
    }
    public void setBAIRRO(String cBAIRRO) {
        this.BAIRRO = cBAIRRO;
    }
    public String getCIDADE() {
        return CIDADE;
    }
    public void setCIDADE(String cCIDADE) {
        this.CIDADE = cCIDADE;
    }
    public String getUF() {
        return UF;
    }
    public void setUF(String UF) {
        this.UF = UF;
    }
    public String getEMAIL() {
        return EMAIL;
    }
    public void setEMAIL(String cEMAIL) {
        this.EMAIL = cEMAIL;
    }
    public String getSITE() {
        return SITE;
    }
    public void setSITE(String cSITE) {
        this.SITE = cSITE;
    }
    public String getCADASTRA_CLIENTE() {
        return CADASTRA_CLIENTE;
    }
    public void setCADASTRA_CLIENTE(String cCADASTRA_CLIENTE) {
        this.CADASTRA_CLIENTE = cCADASTRA_CLIENTE;
    }
    public String getALTERA_CLIENTE() {
        return ALTERA_CLIENTE;
    }
    public void setALTERA_CLIENTE(String cALTERA_CLIENTE) {
        this.ALTERA_CLIENTE = cALTERA_CLIENTE;
    }
    public String getDESC_ITN() {
        return DESC_ITN;
    }
    public void setDESC_ITN(String cDESC_ITN) {
        this.DESC_ITN = cDESC_ITN;
    }
    public String getFILTRAR_PRODUTO() {
        return FILTRAR_PRODUTO;
    }
    public void setFILTRAR_PRODUTO(String cFILTRAR_PRODUTO) {
        this.FILTRAR_PRODUTO = cFILTRAR_PRODUTO;
    }
    public String getTIPO_DESCONTO() {
        return TIPO_DESCONTO;
    }
    public void setTIPO_DESCONTO(String cTIPO_DESCONTO) {
        this.TIPO_DESCONTO = cTIPO_DESCONTO;
    }
    public Double getDESC_MAX() {
        return DESC_MAX;
    }
    public void setDESC_MAX(Double cDESC_MAX) {
        this.DESC_MAX = cDESC_MAX;
    }
    public int getLIMITE_ATRASO() {
        return LIMITE_ATRASO;
    }
    public void setLIMITE_ATRASO(int cLIMITE_ATRASO) {
        this.LIMITE_ATRASO = cLIMITE_ATRASO;
    }
    public String getALTERA_FP() {
        return ALTERA_FP;
    }
    public void setALTERA_FP(String cALTERA_FP) {
        this.ALTERA_FP = cALTERA_FP;
    }
    public String getTELEFONE() {
        return TELEFONE;
    }
    public void setTELEFONE(String cTELEFONE) {
        this.TELEFONE = cTELEFONE;
    }
    public void setCLIENTE(String cCLIENTE) {
        this.CLIENTE = cCLIENTE;
    }
    public String getBLOQ_FORN_CID() {
        return BLOQ_FORN_CID;
    }
    public void setBLOQ_FORN_CID(String sBLOQ_FORN_CID) {
        this.BLOQ_FORN_CID = sBLOQ_FORN_CID;
    }
    public String getBLOQ_FORN_VEND() {
        return BLOQ_FORN_VEND;
    }
    public void setBLOQ_FORN_VEND(String sBLOQ_FORN_VEND) {
        this.BLOQ_FORN_VEND = sBLOQ_FORN_VEND;
    }
    /**
     * Read lazily. The first getPREC_LT call turns null into "N" and stores it, so later reads and
     * anything that reads the field through the getter see "N". Neither carregarJSON nor atualizar
     * assigns this field, so only setPREC_LT changes it from outside.
     */
    private String PREC_LT;
    public String getPREC_LT() {
        if (PREC_LT == null) PREC_LT = "N";
        return PREC_LT;
    }
    public void setPREC_LT(String valor) {
        this.PREC_LT = valor;
    }
    /**
     * Defaults to "N" on first read. Because sincronizacaoViaSITE reads through this getter, a
     * missing value returns false there before its identity fallback is reached. The fallback only
     * runs for values other than "S" and "N", such as "".
     */
    private String SINCRONIZA_SITE_WMS;
    public String getSINCRONIZA_SITE_WMS() {
        if (SINCRONIZA_SITE_WMS == null) SINCRONIZA_SITE_WMS = "N";
        return SINCRONIZA_SITE_WMS;
    }
    public void setSINCRONIZA_SITE_WMS(String valor) {
        this.SINCRONIZA_SITE_WMS = valor;
    }
    /**
     * Kept as a String although carregarJSON reads it as an int. A payload value of 3 is stored as
     * "3", and an unset field reads as "0".
     */
    private String VERSAO_WEBSERVICE;
    public String getVERSAO_WEBSERVICE() {
        if (VERSAO_WEBSERVICE== null) VERSAO_WEBSERVICE = "0";
        return VERSAO_WEBSERVICE;
    }
    public void setVERSAO_WEBSERVICE(String valor) {
        this.VERSAO_WEBSERVICE = valor;
    }
    /**
     * Defaults to "" on read. canBalancoRapido passes this string to f.parseIntDef with 0 as the
     * second argument and tests the result against zero.
     */
    private String TIPO_BALANCO;
    public String getTIPO_BALANCO() {
        if (TIPO_BALANCO == null) TIPO_BALANCO = "";
        return TIPO_BALANCO;
    }
    public void setTIPO_BALANCO(String valor) {
        this.TIPO_BALANCO = valor;
    }
    /**
     * Defaults to "". bloqueiaEdicaoItemBalanco treats every value except an exact "N" as a block,
     * so an unset field blocks editing. atualizar does not copy this field, so it keeps its
     * current value across a refresh.
     */
    private String BLOQ_BALANCO_EDICAO_CONTAGEM;
    public String getBLOQ_BALANCO_EDICAO_CONTAGEM() {
        if (BLOQ_BALANCO_EDICAO_CONTAGEM == null) BLOQ_BALANCO_EDICAO_CONTAGEM = "";
        return BLOQ_BALANCO_EDICAO_CONTAGEM;
    }
    public void setBLOQ_BALANCO_EDICAO_CONTAGEM(String valor) {
        this.BLOQ_BALANCO_EDICAO_CONTAGEM = valor;
    }
    public int getDISTANCIA_CHECKIN() {
        return DISTANCIA_CHECKIN;
    }
    public void setDISTANCIA_CHECKIN(int DISTANCIA_CHECKIN) {
        this.DISTANCIA_CHECKIN = DISTANCIA_CHECKIN;
    }
    public Double getTX_JUROS() {
        return TX_JUROS;
    }
    public void setTX_JUROS(Double TX_JUROS) {
        this.TX_JUROS = TX_JUROS;
    }
    /**
     * Neither carregarJSON nor atualizar sets this reference. The rule methods below that need
     * configuration values read Global.getGlobal().getConfiguracao() instead of this field.
     */
    private Configuracao configuracao;
    public Configuracao getConfiguracao() {
        return configuracao;
    }
    public void setConfiguracao(Configuracao configuracao) {
        this.configuracao = configuracao;
    }
    /**
     * CARGA_ATIVA is never read from JSON, so it changes only through its setter or atualizar.
     * VENDA_VOLANTE and RECEBIMENTOS are loaded only when their keys are present.
     */
    private String CARGA_ATIVA;
    private String VENDA_VOLANTE;
    private String RECEBIMENTOS;

    /**
     * Unlike most lazy getters, this ternary returns "N" without storing it, so the field itself
     * stays null. atualizar copies through this getter, so after a refresh the field holds "N"
     * rather than null.
     */
    public String getPROMOCAO() {
        return PROMOCAO == null ? "N" : PROMOCAO;
    }
    public void setPROMOCAO(String PROMOCAO) {
        this.PROMOCAO = PROMOCAO;
    }
    /**
     * Same non-storing default as getPROMOCAO. It covers the case where carregarJSON has replaced
     * the "N" initializer with a null string from the payload.
     */
    public String getBLOQ_LIMITE() {
        return BLOQ_LIMITE == null ? "N" : BLOQ_LIMITE;
    }
    public void setBLOQ_LIMITE(String BLOQ_LIMITE) {
        this.BLOQ_LIMITE = BLOQ_LIMITE;
    }
    public int getMINUTOS_NOTIFICACAO() {
        return MINUTOS_NOTIFICACAO;
    }
    public void setMINUTOS_NOTIFICACAO(int MINUTOS_NOTIFICACAO) {
        this.MINUTOS_NOTIFICACAO = MINUTOS_NOTIFICACAO;
    }
    public String getVALIDA_CAMPOS_CLIENTE() {
        return VALIDA_CAMPOS_CLIENTE;
    }
    public void setVALIDA_CAMPOS_CLIENTE(String VALIDA_CAMPOS_CLIENTE) {
        this.VALIDA_CAMPOS_CLIENTE = VALIDA_CAMPOS_CLIENTE;
    }
    public String getMETA_SITE() {
        return META_SITE;
    }
    public void setMETA_SITE(String META_SITE) {
        this.META_SITE = META_SITE;
    }
    public String getCARGA_ATIVA() {
        return CARGA_ATIVA;
    }
    public void setCARGA_ATIVA(String CARGA_ATIVA) {
        this.CARGA_ATIVA = CARGA_ATIVA;
    }
    /**
     * Hands this whole object to DBEmpresa.gravarEmpresas. atualizar later reads the record back
     * by COD_EMP, so that key must already be correct when saving.
     */
    public void salvar() {
        DBEmpresa.gravarEmpresas(this);
    }
    public String getVENDA_VOLANTE() {
        return VENDA_VOLANTE;
    }
    public void setVENDA_VOLANTE(String VENDA_VOLANTE) {
        this.VENDA_VOLANTE = VENDA_VOLANTE;
    }
    public String getRECEBIMENTOS() {
        return RECEBIMENTOS;
    }
    public void setRECEBIMENTOS(String RECEBIMENTOS) {
        this.RECEBIMENTOS = RECEBIMENTOS;
    }
    /**
     * Fills the object from a server JSON object. COD_EMP is set first because the DESC_MAX rule
     * below reads it. Keys up to BLOQ_LIMITE are read with no has() check, so the payload is
     * expected to carry them. Every later key is guarded by has(), and an absent key leaves the
     * field as it was. Calling this on an object that was already loaded therefore keeps old
     * values for any guarded key the new payload omits; nothing is reset.
     */
    public void carregarJSON(TJSONObject jo) {
        setCOD_EMP(jo.getInt("COD_EMP"));
        setRAZAO_SOC(jo.getString("RAZAO_SOC"));
        setFANTASIA(jo.getString("FANTASIA"));
        // The CNPJ is passed through Mascara.retiraLetras before being stored. The static CNPJ
        // predicates compare the stored result, not the raw payload string.
        setCNPJ(Mascara.retiraLetras(jo.getString("CNPJ")));
        setENDERECO(jo.getString("ENDERECO"));
        setNUMERO(jo.getString("NUMERO"));
        setBAIRRO(jo.getString("BAIRRO"));
        setCIDADE(jo.getString("CIDADE"));
        setUF(jo.getString("UF"));
        setEMAIL(jo.getString("EMAIL"));
        setSITE(jo.getString("SITE"));
        setTELEFONE(jo.getString("TELEFONE"));
        setCADASTRA_CLIENTE(jo.getString("CADASTRA_CLIENTE"));
        setALTERA_CLIENTE(jo.getString("ALTERA_CLIENTE"));
        setDESC_ITN(jo.getString("DESC_ITN"));
        setFILTRAR_PRODUTO(jo.getString("FILTRAR_PRODUTO"));
        setTIPO_DESCONTO(jo.getString("TIPO_DESCONTO"));
        // getDouble's result is boxed into the Double field. LIMITE_ATRASO, read on the next line,
        // goes into a primitive int.
        setTX_JUROS(jo.getDouble("TX_JUROS"));
        setLIMITE_ATRASO(jo.getInt("LIMITE_ATRASO"));
        setALTERA_FP(jo.getString("ALTERA_FP"));
        setCLIENTE(jo.getString("CLIENTE"));
        setBLOQ_FORN_CID(jo.getString("BLOQ_FORN_CID"));
        setBLOQ_FORN_VEND(jo.getString("BLOQ_FORN_VEND"));
        setPROMOCAO(jo.getString("PROMOCAO"));
        setBLOQ_LIMITE(jo.getString("BLOQ_LIMITE"));
        // Optional settings start here. Each one is copied only when its key is present, so older
        // payloads without these keys leave the current values, or the getters' defaults, in
        // effect.
        if (jo.has("MINUTOS_NOTIFICACAO")) {
            setMINUTOS_NOTIFICACAO(jo.getInt("MINUTOS_NOTIFICACAO"));
        }
        if (jo.has("VALIDA_CAMPOS_CLIENTE")) {
            setVALIDA_CAMPOS_CLIENTE(jo.getString("VALIDA_CAMPOS_CLIENTE"));
        }
        if (jo.has("META_SITE")) {
            setMETA_SITE(jo.getString("META_SITE"));
        }
        if (jo.has("VENDA_VOLANTE")) {
            setVENDA_VOLANTE(jo.getString("VENDA_VOLANTE"));
        }
        if (jo.has("RECEBIMENTOS")) {
            setRECEBIMENTOS(jo.getString("RECEBIMENTOS"));
        }
        if (jo.has("NUMERO_TABELAS_PRECO")) {
            setNUMERO_TABELAS_PRECO(jo.getInt("NUMERO_TABELAS_PRECO"));
        }
        if (jo.has("BLOQ_FORM_PAG")) {
            setBLOQ_FORM_PAG(jo.getString("BLOQ_FORM_PAG"));
        }
        if (jo.has("BLOQ_TIPO_PAG")) {
            setBLOQ_TIPO_PAG(jo.getString("BLOQ_TIPO_PAG"));
        }
        if (jo.has("BLOQ_VENDA_SEM_AGENDA")) {
            setBLOQ_VENDA_SEM_AGENDA(jo.getString("BLOQ_VENDA_SEM_AGENDA"));
        }
        if (jo.has("LIMITE_AGENDA")) {
            setLIMITE_AGENDA(jo.getInt("LIMITE_AGENDA"));
        }
        // isUNIDOS_VELA checks the company returned by Global.getGlobal().getEmpresa(), not the
        // CLIENTE just set on this object, so the branch follows the Global company unless this
        // object is the Global one. When it matches, COD_EMP 1 gets 25.0 and, for example, COD_EMP
        // 2 gets 10.0. In that branch the payload's DESC_MAX is never read.
        if (isUNIDOS_VELA()) {
            if (getCOD_EMP() == 1) {
                setDESC_MAX(25.0);
            } else {
                setDESC_MAX(10.0);
            }
        } else {
            setDESC_MAX(jo.getDouble("DESC_MAX"));
        }
        if (jo.has("BONIFICACAO")) {
            setBONIFICACAO(jo.getString("BONIFICACAO"));
        }
        if (jo.has("FILTRA_BONIFICACAO")) {
            setFILTRA_BONIFICACAO(jo.getString("FILTRA_BONIFICACAO"));
        }
        if (jo.has("VALIDA_BONIFICACAO")) {
            setVALIDA_BONIFICACAO(jo.getString("VALIDA_BONIFICACAO"));
        }
        if (jo.has("TROCA")) {
            setTROCA(jo.getString("TROCA"));
        }
        if (jo.has("CONFERENCIA_CEGA")) {
            setCONFERENCIA_CEGA(jo.getString("CONFERENCIA_CEGA"));
        }
        if (jo.has("CONFERENCIA_CARGA_CEGA")) {
            setCONFERENCIA_CARGA_CEGA(jo.getString("CONFERENCIA_CARGA_CEGA"));
        }
        if (jo.has("PASTA_IMAGENS")) {
            setPASTA_IMAGENS(jo.getString("PASTA_IMAGENS"));
        }
        if (jo.has("RECONTAGEM")) {
            setRECONTAGEM(jo.getString("RECONTAGEM"));
        }
        if (jo.has("LOCAL_ESTOQUE")) {
            setLOCAL_ESTOQUE(jo.getString("LOCAL_ESTOQUE"));
        }
        if (jo.has("TIPO_SEPARACAO")) {
            setTIPO_SEPARACAO(jo.getString("TIPO_SEPARACAO"));
        }
        if (jo.has("PALLETIZACAO")) {
            setPALLETIZACAO(jo.getString("PALLETIZACAO"));
        }
        if (jo.has("PALLETIZACAO_GERA_VOLUME_AUTO")) {
            setPALLETIZACAO_GERA_VOLUME_AUTO(jo.getString("PALLETIZACAO_GERA_VOLUME_AUTO"));
        }
        if (jo.has("CONFERENCIA_ENTRADA_MOVIMENTA")) {
            setCONFERENCIA_ENTRADA_MOVIMENTA(jo.getString("CONFERENCIA_ENTRADA_MOVIMENTA"));
        }
        if (jo.has("TIPO_RETORNO_VIAGEM")) {
            setTIPO_RETORNO_VIAGEM(jo.getString("TIPO_RETORNO_VIAGEM"));
        }
        // The prefixed key takes precedence. If both keys are present only the SGIWMS_ value is
        // used, and if neither is present the field keeps its previous value, which reads as "N"
        // when it was never set.
        if (jo.has("SGIWMS_SINCRONIZA_SITE_WMS")) {
            setSINCRONIZA_SITE_WMS(jo.getString("SGIWMS_SINCRONIZA_SITE_WMS"));
        } else if (jo.has("SINCRONIZA_SITE_WMS")) {
            setSINCRONIZA_SITE_WMS(jo.getString("SINCRONIZA_SITE_WMS"));
        }
        if (jo.has("BLOQ_BALANCO_EDICAO_CONTAGEM")) {
            setBLOQ_BALANCO_EDICAO_CONTAGEM(jo.getString("BLOQ_BALANCO_EDICAO_CONTAGEM"));
        }
        // getInt is used here and the number is turned into a decimal string by concatenation,
        // matching the String field.
        if (jo.has("VERSAO_WEBSERVICE")) {
            setVERSAO_WEBSERVICE(jo.getInt("VERSAO_WEBSERVICE")+"");
        }
        if (jo.has("TIPO_BALANCO")) {
            setTIPO_BALANCO(jo.getString("TIPO_BALANCO")+"");
        }
        if (jo.has("SGIWMS_PM_MUDAR_PICKING")) {
            setPM_MUDAR_PICKING(jo.getString("SGIWMS_PM_MUDAR_PICKING"));
        }
        if (jo.has("SGIWMS_PM_MUDAR_PICKING_CONSULTA_PRODUTO")) {
            setPM_MUDAR_PICKING_CONSULTA_PRODUTO(jo.getString("SGIWMS_PM_MUDAR_PICKING_CONSULTA_PRODUTO"));
        }
        if (jo.has("SGIWMS_PM_EDITAR_PRODUTO_CONSULTA_PRODUTO")) {
            setPM_EDITAR_PRODUTO_CONSULTA_PRODUTO(jo.getString("SGIWMS_PM_EDITAR_PRODUTO_CONSULTA_PRODUTO"));
        }
        if (jo.has("SGIWMS_PM_EDITAR_PRODUTO_CONSULTA_PRODUTO_CD_BARRA")) {
            setPM_EDITAR_PRODUTO_CONSULTA_PRODUTO_CD_BARRA(jo.getString("SGIWMS_PM_EDITAR_PRODUTO_CONSULTA_PRODUTO_CD_BARRA"));
        }
        if (jo.has("SGIWMS_PM_ESTOQUE_ARMAZENADO")) {
            setPM_ESTOQUE_ARMAZENADO(jo.getString("SGIWMS_PM_ESTOQUE_ARMAZENADO"));
        }
        if (jo.has("SGIWMS_PM_REENDERECAMENTO")) {
            setPM_REENDERECAMENTO(jo.getString("SGIWMS_PM_REENDERECAMENTO"));
        }
        if (jo.has("SGIWMS_PM_LOTE_ENTRADA")) {
            setPM_LOTE_ENTRADA(jo.getString("SGIWMS_PM_LOTE_ENTRADA"));
        }
        if (jo.has("SGIWMS_PM_LOTE_SAIDA")) {
            setPM_LOTE_SAIDA(jo.getString("SGIWMS_PM_LOTE_SAIDA"));
        }
        if (jo.has("SGIWMS_PM_BALANCO_RAPIDO")) {
            setPM_BALANCO_RAPIDO(jo.getString("SGIWMS_PM_BALANCO_RAPIDO"));
        }
        if (jo.has("SGIWMS_PM_RESSUPRIMENTO")) {
            setPM_RESSUPRIMENTO(jo.getString("SGIWMS_PM_RESSUPRIMENTO"));
        }
        if (jo.has("SGIWMS_PM_ENDERECAMENTO")) {
            setPM_ENDERECAMENTO(jo.getString("SGIWMS_PM_ENDERECAMENTO"));
        }
        if (jo.has("SGIWMS_PM_REPOSICAO")) {
            setPM_REPOSICAO(jo.getString("SGIWMS_PM_REPOSICAO"));
        }
        if (jo.has("SGIWMS_PM_REPOSICAO_DELETAR")) {
            setPM_REPOSICAO_DELETAR(jo.getString("SGIWMS_PM_REPOSICAO_DELETAR"));
        }
        if (jo.has("SGIWMS_PM_INFORMAR_ERRO")) {
            setPM_INFORMAR_ERRO(jo.getString("SGIWMS_PM_INFORMAR_ERRO"));
        }
        if (jo.has("SGIWMS_PM_ATIVAR_DESATIVAR_VALIDACAO_FORN")) {
            setPM_ATIVAR_DESATIVAR_VALIDACAO_FORN(jo.getString("SGIWMS_PM_ATIVAR_DESATIVAR_VALIDACAO_FORN"));
        }
        if (jo.has("SGIWMS_PM_ATIVAR_DESATIVAR_VALIDACAO_FORN_FUNC")) {
            setPM_ATIVAR_DESATIVAR_VALIDACAO_FORN_FUNC(jo.getString("SGIWMS_PM_ATIVAR_DESATIVAR_VALIDACAO_FORN_FUNC"));
        }
        if (jo.has("SGIWMS_PM_ATIVAR_DESATIVAR_VALIDACAO_RUA_FUNC")) {
            setPM_ATIVAR_DESATIVAR_VALIDACAO_RUA_FUNC(jo.getString("SGIWMS_PM_ATIVAR_DESATIVAR_VALIDACAO_RUA_FUNC"));
        }
        if (jo.has("SGIWMS_PM_SEPARACAO_FALTA")) {
            setPM_SEPARACAO_FALTA(jo.getString("SGIWMS_PM_SEPARACAO_FALTA"));
        }
        if (jo.has("SGIWMS_PM_PALLETIZACAO_ALTERA_QTD")) {
            setPM_PALLETIZACAO_ALTERA_QTD(jo.getString("SGIWMS_PM_PALLETIZACAO_ALTERA_QTD"));
        }
        if (jo.has("SGIWMS_PM_PALLETIZACAO_ALTERA_VENC")) {
            setPM_PALLETIZACAO_ALTERA_VENC(jo.getString("SGIWMS_PM_PALLETIZACAO_ALTERA_VENC"));
        }
        if (jo.has("SGIWMS_PM_CONSULTA_PROD_BLOQUEAR")) {
            setPM_CONSULTA_PROD_BLOQUEAR(jo.getString("SGIWMS_PM_CONSULTA_PROD_BLOQUEAR"));
        }
        if (jo.has("SGIWMS_PM_EST_ARM_BTN_NOVO")) {
            setPM_EST_ARM_BTN_NOVO(jo.getString("SGIWMS_PM_EST_ARM_BTN_NOVO"));
        }
        if (jo.has("SGIWMS_PM_EST_ARM_BTN_MOVER")) {
            setPM_EST_ARM_BTN_MOVER(jo.getString("SGIWMS_PM_EST_ARM_BTN_MOVER"));
        }
        if (jo.has("SGIWMS_PM_EST_ARM_BTN_DESCER")) {
            setPM_EST_ARM_BTN_DESCER(jo.getString("SGIWMS_PM_EST_ARM_BTN_DESCER"));
        }
        if (jo.has("SGIWMS_PM_EST_ARM_BTN_ALT")) {
            setPM_EST_ARM_BTN_ALT(jo.getString("SGIWMS_PM_EST_ARM_BTN_ALT"));
        }
        if (jo.has("SGIWMS_PM_EST_ARM_BTN_ALT_QTD")) {
            setPM_EST_ARM_BTN_ALT_QTD(jo.getString("SGIWMS_PM_EST_ARM_BTN_ALT_QTD"));
        }
        if (jo.has("SGIWMS_PM_EST_ARM_BTN_ALT_VENC")) {
            setPM_EST_ARM_BTN_ALT_VENC(jo.getString("SGIWMS_PM_EST_ARM_BTN_ALT_VENC"));
        }
        if (jo.has("SGIWMS_PM_EST_ARM_BTN_REMOVER")) {
            setPM_EST_ARM_BTN_REMOVER(jo.getString("SGIWMS_PM_EST_ARM_BTN_REMOVER"));
        }
        if (jo.has("SGIWMS_PM_EST_ARM_BTN_IMPRIMIR")) {
            setPM_EST_ARM_BTN_IMPRIMIR(jo.getString("SGIWMS_PM_EST_ARM_BTN_IMPRIMIR"));
        }
        // The remaining SGIWMS_ keys fill settings that the rule methods further down read as "S",
        // "N" or anything else; unset values read as "" and send those methods to their built-in
        // fallbacks.
        if (jo.has("SGIWMS_LAYOUT_SEPARACAO")) {
            setLAYOUT_SEPARACAO(jo.getString("SGIWMS_LAYOUT_SEPARACAO"));
        }
        if (jo.has("SGIWMS_SEPARACAO_INFORMA_VOLUME")) {
            setSEPARACAO_INFORMA_VOLUME(jo.getString("SGIWMS_SEPARACAO_INFORMA_VOLUME"));
        }
        if (jo.has("SGIWMS_CONFERENCIA_INFORMA_VOLUME")) {
            setCONFERENCIA_INFORMA_VOLUME(jo.getString("SGIWMS_CONFERENCIA_INFORMA_VOLUME"));
        }
        if (jo.has("SGIWMS_TELA_CONFERENCIA_ORC_APENAS_INFORMA_VOLUME")) {
            setTELA_CONFERENCIA_ORC_APENAS_INFORMA_VOLUME(jo.getString("SGIWMS_TELA_CONFERENCIA_ORC_APENAS_INFORMA_VOLUME"));
        }
        if (jo.has("SGIWMS_EXIBE_LOCAIS")) {
            setEXIBE_LOCAIS(jo.getString("SGIWMS_EXIBE_LOCAIS"));
        }
        if (jo.has("SGIWMS_EXIBE_EMPRESA")) {
            setEXIBE_EMPRESA(jo.getString("SGIWMS_EXIBE_EMPRESA"));
        }
        if (jo.has("SGIWMS_CONFENCIA_ENTRADA_INFORMA_VENCIMENTO")) {
            setCONFENCIA_ENTRADA_INFORMA_VENCIMENTO(jo.getString("SGIWMS_CONFENCIA_ENTRADA_INFORMA_VENCIMENTO"));
        }
        if (jo.has("SGIWMS_IGNORAR_VENCIMENTOS")) {
            setIGNORAR_VENCIMENTOS(jo.getString("SGIWMS_IGNORAR_VENCIMENTOS"));
        }
        if (jo.has("SGIWMS_SEPARACAO_BIPA_SECAO_E_PRODUTO")) {
            setSEPARACAO_BIPA_SECAO_E_PRODUTO(jo.getString("SGIWMS_SEPARACAO_BIPA_SECAO_E_PRODUTO"));
        }
        if (jo.has("SGIWMS_SEPARACAO_OPERADOR_UNICO_PRODUTO")) {
            setSEPARACAO_OPERADOR_UNICO_PRODUTO(jo.getString("SGIWMS_SEPARACAO_OPERADOR_UNICO_PRODUTO"));
        }
        if (jo.has("SGIWMS_EXIBE_SECAO_ITENS_SEPARACAO")) {
            setEXIBE_SECAO_ITENS_SEPARACAO(jo.getString("SGIWMS_EXIBE_SECAO_ITENS_SEPARACAO"));
        }
        if (jo.has("SGIWMS_EXIBE_SECAO_ITENS_CONFERENCIA")) {
            setEXIBE_SECAO_ITENS_CONFERENCIA(jo.getString("SGIWMS_EXIBE_SECAO_ITENS_CONFERENCIA"));
        }
        if (jo.has("SGIWMS_RETORNO_POR_PEDIDO")) {
            setRETORNO_POR_PEDIDO(jo.getString("SGIWMS_RETORNO_POR_PEDIDO"));
        }
        if (jo.has("SGIWMS_SEGUE_PADRAO_SECOES")) {
            setSEGUE_PADRAO_SECOES(jo.getString("SGIWMS_SEGUE_PADRAO_SECOES"));
        }
        if (jo.has("SGIWMS_OBRIGA_USAR_CODIGO_BARRAS_SEPARACAO")) {
            setOBRIGA_USAR_CODIGO_BARRAS_SEPARACAO(jo.getString("SGIWMS_OBRIGA_USAR_CODIGO_BARRAS_SEPARACAO"));
        }
        if (jo.has("SGIWMS_OBRIGA_USAR_CODIGO_BARRAS_CONFERENCIA_ENTRADA")) {
            setOBRIGA_USAR_CODIGO_BARRAS_CONFERENCIA_ENTRADA(jo.getString("SGIWMS_OBRIGA_USAR_CODIGO_BARRAS_CONFERENCIA_ENTRADA"));
        }
        if (jo.has("SGIWMS_OBRIGA_USAR_CODIGO_BARRAS_BALANCO")) {
            setOBRIGA_USAR_CODIGO_BARRAS_BALANCO(jo.getString("SGIWMS_OBRIGA_USAR_CODIGO_BARRAS_BALANCO"));
        }
        if (jo.has("SGIWMS_ENDERECAMENTO_CONFERENCIA_NOTA2_CONFIRMA_VENCIMENTO")) {
            setENDERECAMENTO_CONFERENCIA_NOTA2_CONFIRMA_VENCIMENTO(jo.getString("SGIWMS_ENDERECAMENTO_CONFERENCIA_NOTA2_CONFIRMA_VENCIMENTO"));
        }
        if (jo.has("SGIWMS_ENDERECAMENTO_CONFERENCIA_NOTA2_CONFIRMA_QUANTIDADE")) {
            setENDERECAMENTO_CONFERENCIA_NOTA2_CONFIRMA_QUANTIDADE(jo.getString("SGIWMS_ENDERECAMENTO_CONFERENCIA_NOTA2_CONFIRMA_QUANTIDADE"));
        }
        if (jo.has("SGIWMS_ENDERECAMENTO_CONFERENCIA_NOTA2_IMPRIME_ETIQUETA")) {
            setENDERECAMENTO_CONFERENCIA_NOTA2_IMPRIME_ETIQUETA(jo.getString("SGIWMS_ENDERECAMENTO_CONFERENCIA_NOTA2_IMPRIME_ETIQUETA"));
        }
        if (jo.has("SGIWMS_AVANCA_STATUS_SEPARACAO_APENAS_QUANDO_FINALIZA")) {
            setAVANCA_STATUS_SEPARACAO_APENAS_QUANDO_FINALIZA(jo.getString("SGIWMS_AVANCA_STATUS_SEPARACAO_APENAS_QUANDO_FINALIZA"));
        }
        if (jo.has("SGIWMS_PICKING_POR_EMPRESA")) {
            setPICKING_POR_EMPRESA(jo.getString("SGIWMS_PICKING_POR_EMPRESA"));
        }
        if (jo.has("SGIWMS_BALANCO_TRAVA_TELA_CONSULTA")) {
            setBALANCO_TRAVA_TELA_CONSULTA(jo.getString("SGIWMS_BALANCO_TRAVA_TELA_CONSULTA"));
        }
        if (jo.has("SGIWMS_CONF_ENTRADA_BLOQUEIA_QTD_ACIMA")) {
            setCONF_ENTRADA_BLOQUEIA_QTD_ACIMA(jo.getString("SGIWMS_CONF_ENTRADA_BLOQUEIA_QTD_ACIMA"));
        }
        if (jo.has("SGIWMS_BLOQ_VENCIDO")) {
            setBLOQ_VENCIDO(jo.getString("SGIWMS_BLOQ_VENCIDO"));
        }
        if (jo.has("SGIWMS_BALANCO_BIPA_SECAO_E_PRODUTO")) {
            setBALANCO_BIPA_SECAO_E_PRODUTO(jo.getString("SGIWMS_BALANCO_BIPA_SECAO_E_PRODUTO"));
        }
        if (jo.has("SGIWMS_SUPERMERCADO")) {
            setSUPERMERCADO(jo.getString("SGIWMS_SUPERMERCADO"));
        }
        if (jo.has("SGIWMS_CONFERENCIA_ENTRADA_BIPA1A1")) {
            setCONFERENCIA_ENTRADA_BIPA1A1(jo.getString("SGIWMS_CONFERENCIA_ENTRADA_BIPA1A1"));
        }
        // Stored under the unprefixed name LIB, and read by senhaLiberacao.
        if (jo.has("SGIWMS_LIB")) {
            setLIB(jo.getString("SGIWMS_LIB"));
        }
        if (jo.has("SGIWMS_SEPARACAO_FALTA_CORTA_AUTO")) {
            setSEPARACAO_FALTA_CORTA_AUTO(jo.getString("SGIWMS_SEPARACAO_FALTA_CORTA_AUTO"));
        }
        if (jo.has("SGIWMS_SEQUENCIA_RUAS")) {
            setSEQUENCIA_RUAS(jo.getString("SGIWMS_SEQUENCIA_RUAS"));
        }
        if (jo.has("SGIWMS_SEPARACAO_ITEM_POR_ITEM")) {
            setSEPARACAO_ITEM_POR_ITEM(jo.getString("SGIWMS_SEPARACAO_ITEM_POR_ITEM"));
        }
    }

    /**
     * Stays 0 when the payload has no NUMERO_TABELAS_PRECO key.
     */
    private int NUMERO_TABELAS_PRECO;
    public int getNUMERO_TABELAS_PRECO() {
        return NUMERO_TABELAS_PRECO;
    }
    public void setNUMERO_TABELAS_PRECO(int NUMERO_TABELAS_PRECO) {
        this.NUMERO_TABELAS_PRECO = NUMERO_TABELAS_PRECO;
    }
    private String BLOQ_FORM_PAG;
    public String getBLOQ_FORM_PAG() {
        return BLOQ_FORM_PAG;
    }
    public void setBLOQ_FORM_PAG(String BLOQ_FORM_PAG) {
        this.BLOQ_FORM_PAG = BLOQ_FORM_PAG;
    }
    private String BLOQ_TIPO_PAG;
    public String getBLOQ_TIPO_PAG() {
        return BLOQ_TIPO_PAG;
    }
    public void setBLOQ_TIPO_PAG(String BLOQ_TIPO_PAG) {
        this.BLOQ_TIPO_PAG = BLOQ_TIPO_PAG;
    }
    private String BLOQ_VENDA_SEM_AGENDA;
    public String getBLOQ_VENDA_SEM_AGENDA() {
        return BLOQ_VENDA_SEM_AGENDA;
    }
    public void setBLOQ_VENDA_SEM_AGENDA(String BLOQ_VENDA_SEM_AGENDA) {
        this.BLOQ_VENDA_SEM_AGENDA = BLOQ_VENDA_SEM_AGENDA;
    }
    private int LIMITE_AGENDA;
    public int getLIMITE_AGENDA() {
        return LIMITE_AGENDA;
    }
    public void setLIMITE_AGENDA(int LIMITE_AGENDA) {
        this.LIMITE_AGENDA = LIMITE_AGENDA;
    }
    /**
     * Not read from JSON. Only atualizar or setREPOSICAO_CAB_ATIVO change it from its default of
     * 0.
     */
    private int REPOSICAO_CAB_ATIVO;
    public int getREPOSICAO_CAB_ATIVO() {
        return REPOSICAO_CAB_ATIVO;
    }
    public void setREPOSICAO_CAB_ATIVO(int REPOSICAO_CAB_ATIVO) {
        this.REPOSICAO_CAB_ATIVO = REPOSICAO_CAB_ATIVO;
    }
    private String BONIFICACAO;
    public String getBONIFICACAO() {
        return BONIFICACAO;
    }
    public void setBONIFICACAO(String BONIFICACAO) {
        this.BONIFICACAO = BONIFICACAO;
    }
    private String TROCA;
    public String getTROCA() {
        return TROCA;
    }
    public void setTROCA(String TROCA) {
        this.TROCA = TROCA;
    }
    private String FILTRA_BONIFICACAO;
    public String getFILTRA_BONIFICACAO() {
        return FILTRA_BONIFICACAO;
    }
    public void setFILTRA_BONIFICACAO(String FILTRA_BONIFICACAO) {
        this.FILTRA_BONIFICACAO = FILTRA_BONIFICACAO;
    }
    private String VALIDA_BONIFICACAO;
    public String getVALIDA_BONIFICACAO() {
        return VALIDA_BONIFICACAO;
    }
    public void setVALIDA_BONIFICACAO(String VALIDA_BONIFICACAO) {
        this.VALIDA_BONIFICACAO = VALIDA_BONIFICACAO;
    }
    /**
     * Null-safe check for an exact uppercase "S". Null, "N", "" and lowercase "s" all give false.
     */
    public boolean filtraBonificacao() {
        return (getFILTRA_BONIFICACAO() != null && getFILTRA_BONIFICACAO().equals("S"));
    }

    /**
     * Same rule as filtraBonificacao, applied to VALIDA_BONIFICACAO.
     */
    public boolean validaBonificacao() {
        return (getVALIDA_BONIFICACAO() != null && getVALIDA_BONIFICACAO().equals("S"));
    }

    /**
     * SECAO_ATIVA and NOTA_FISCAL_ATIVA are not loaded from JSON. They change only through their
     * setters or when atualizar copies the stored record.
     */
    private String SECAO_ATIVA;
    public String getSECAO_ATIVA() {
        return SECAO_ATIVA;
    }
    public void setSECAO_ATIVA(String SECAO_ATIVA) {
        this.SECAO_ATIVA = SECAO_ATIVA;
    }
    private int NOTA_FISCAL_ATIVA;
    public int getNOTA_FISCAL_ATIVA() {
        return NOTA_FISCAL_ATIVA;
    }
    public void setNOTA_FISCAL_ATIVA(int NOTA_FISCAL_ATIVA) {
        this.NOTA_FISCAL_ATIVA = NOTA_FISCAL_ATIVA;
    }
    private String CONFERENCIA_CEGA;
    public String getCONFERENCIA_CEGA() {
        return CONFERENCIA_CEGA;
    }
    public void setCONFERENCIA_CEGA(String CONFERENCIA_CEGA) {
        this.CONFERENCIA_CEGA = CONFERENCIA_CEGA;
    }
    private String CONFERENCIA_CARGA_CEGA;
    public String getCONFERENCIA_CARGA_CEGA() {
        return CONFERENCIA_CARGA_CEGA;
    }
    public void setCONFERENCIA_CARGA_CEGA(String CONFERENCIA_CARGA_CEGA) {
        this.CONFERENCIA_CARGA_CEGA = CONFERENCIA_CARGA_CEGA;
    }
    /**
     * Exact "S" gives true. Null or any other value gives false, so a company whose payload lacked
     * CONFERENCIA_CEGA does not use this mode.
     */
    public boolean conferenciaCega() {
        return (getCONFERENCIA_CEGA() != null && getCONFERENCIA_CEGA().equals("S"));
    }
    /**
     * Same rule as conferenciaCega, applied to CONFERENCIA_CARGA_CEGA.
     */
    public boolean conferenciaCargaCega() {
        return (getCONFERENCIA_CARGA_CEGA() != null && getCONFERENCIA_CARGA_CEGA().equals("S"));
    }
    /**
     * Reloads this object in place from the record that DBEmpresa.getEmpresa returns for the
     * current COD_EMP, copying field by field through the getters. Lazily defaulted getters
     * therefore write their defaults into this object. For example, a stored empty TIPO_SEPARACAO
     * arrives here as "CARGA". PREC_LT, SITUACAO, BLOQ_BALANCO_EDICAO_CONTAGEM and configuracao
     * are not copied and keep their current values.
     */
    public void atualizar() {
        Empresa empresa = DBEmpresa.getEmpresa(getCOD_EMP());
        // Copies the key back from the loaded record. The value is the one that was used for the
        // lookup, so this only changes the field if the loaded record's key differs.
        setCOD_EMP(empresa.getCOD_EMP());
        setRAZAO_SOC(empresa.getRAZAO_SOC());
        setFANTASIA(empresa.getFANTASIA());
        setCNPJ(empresa.getCNPJ());
        setENDERECO(empresa.getENDERECO());
        setNUMERO(empresa.getNUMERO());
        setBAIRRO(empresa.getBAIRRO());
        setCIDADE(empresa.getCIDADE());
        setUF(empresa.getUF());
        setEMAIL(empresa.getEMAIL());
        setSITE(empresa.getSITE());
        setTELEFONE(empresa.getTELEFONE());
        setCADASTRA_CLIENTE(empresa.getCADASTRA_CLIENTE());
        setALTERA_CLIENTE(empresa.getALTERA_CLIENTE());
        setDESC_ITN(empresa.getDESC_ITN());
        setFILTRAR_PRODUTO(empresa.getFILTRAR_PRODUTO());
        setTIPO_DESCONTO(empresa.getTIPO_DESCONTO());
        setDESC_MAX(empresa.getDESC_MAX());
        setTX_JUROS(empresa.getTX_JUROS());
        setLIMITE_ATRASO(empresa.getLIMITE_ATRASO());
        setALTERA_FP(empresa.getALTERA_FP());
        setCLIENTE(empresa.getCLIENTE());
        setBLOQ_FORN_CID(empresa.getBLOQ_FORN_CID());
        setBLOQ_FORN_VEND(empresa.getBLOQ_FORN_VEND());
        // Fields from here on include values that carregarJSON never sets, such as
        // DISTANCIA_CHECKIN, CARGA_ATIVA, SECAO_ATIVA and the int activity flags. A refresh from
        // storage is the only bulk path that changes them.
        setDISTANCIA_CHECKIN(empresa.getDISTANCIA_CHECKIN());
        // getPROMOCAO and getBLOQ_LIMITE on the loaded record turn null into "N", so after this
        // copy this object's fields hold "N" rather than null.
        setPROMOCAO(empresa.getPROMOCAO());
        setBLOQ_LIMITE(empresa.getBLOQ_LIMITE());
        setMINUTOS_NOTIFICACAO(empresa.getMINUTOS_NOTIFICACAO());
        setVALIDA_CAMPOS_CLIENTE(empresa.getVALIDA_CAMPOS_CLIENTE());
        setMETA_SITE(empresa.getMETA_SITE());
        setCARGA_ATIVA(empresa.getCARGA_ATIVA());
        setCARGA_SEPARACAO_ATIVA(empresa.getCARGA_SEPARACAO_ATIVA());
        setVIAGEM_RETORNO_ATIVA(empresa.getVIAGEM_RETORNO_ATIVA());
        setSECAO_ATIVA(empresa.getSECAO_ATIVA());
        setNOTA_FISCAL_ATIVA(empresa.getNOTA_FISCAL_ATIVA());
        setVENDA_VOLANTE(empresa.getVENDA_VOLANTE());
        setRECEBIMENTOS(empresa.getRECEBIMENTOS());
        setNUMERO_TABELAS_PRECO(empresa.getNUMERO_TABELAS_PRECO());
        setBLOQ_FORM_PAG(empresa.getBLOQ_FORM_PAG());
        setBLOQ_TIPO_PAG(empresa.getBLOQ_TIPO_PAG());
        setBLOQ_VENDA_SEM_AGENDA(empresa.getBLOQ_VENDA_SEM_AGENDA());
        setLIMITE_AGENDA(empresa.getLIMITE_AGENDA());
        setBONIFICACAO(empresa.getBONIFICACAO());
        setFILTRA_BONIFICACAO(empresa.getFILTRA_BONIFICACAO());
        setVALIDA_BONIFICACAO(empresa.getVALIDA_BONIFICACAO());
        setTROCA(empresa.getTROCA());
        setCONFERENCIA_CEGA(empresa.getCONFERENCIA_CEGA());
        setCONFERENCIA_CARGA_CEGA(empresa.getCONFERENCIA_CARGA_CEGA());
        setBALANCO_ATIVO(empresa.getBALANCO_ATIVO());
        setPASTA_IMAGENS(empresa.getPASTA_IMAGENS());
        setRECONTAGEM(empresa.getRECONTAGEM());
        setLOCAL_ESTOQUE(empresa.getLOCAL_ESTOQUE());
        setCONFERENCIA_CONTAGEM_ATIVA(empresa.getCONFERENCIA_CONTAGEM_ATIVA());
        setCONFERENCIA_ENDERECAMENTO_ATIVA(empresa.getCONFERENCIA_ENDERECAMENTO_ATIVA());
        setCONFERENCIA_VOLUME_ATIVO(empresa.getCONFERENCIA_VOLUME_ATIVO());
        setORCAMENTO_SEPARACAO_ATIVO(empresa.getORCAMENTO_SEPARACAO_ATIVO());
        setORCAMENTO_CONFERENCIA_ATIVO(empresa.getORCAMENTO_CONFERENCIA_ATIVO());
        setCONTAGEM_PROD_ATIVO(empresa.getCONTAGEM_PROD_ATIVO());
        setLANCAMENTO_AVARIA_ATIVO(empresa.getLANCAMENTO_AVARIA_ATIVO());
        setBAIXA_ESTOQUE_ATIVA(empresa.getBAIXA_ESTOQUE_ATIVA());
        setLOTE_SAIDA_ATIVO(empresa.getLOTE_SAIDA_ATIVO());
        setLOTE_ENTRADA_ATIVO(empresa.getLOTE_ENTRADA_ATIVO());
        setBALANCO_RAPIDO_ATIVO(empresa.getBALANCO_RAPIDO_ATIVO());
        setREPOSICAO_CAB_ATIVO(empresa.getREPOSICAO_CAB_ATIVO());
        setORCAMENTO_RETORNO_ATIVO(empresa.getORCAMENTO_RETORNO_ATIVO());
        // getTIPO_SEPARACAO and getTIPO_RETORNO_VIAGEM on the loaded record turn null or empty
        // into "CARGA" and "PADRAO", so those defaults become the stored field values here.
        setTIPO_SEPARACAO(empresa.getTIPO_SEPARACAO());
        setPALLETIZACAO(empresa.getPALLETIZACAO());
        setPALLETIZACAO_GERA_VOLUME_AUTO(empresa.getPALLETIZACAO_GERA_VOLUME_AUTO());
        setCONFERENCIA_ENTRADA_MOVIMENTA(empresa.getCONFERENCIA_ENTRADA_MOVIMENTA());
        setTIPO_RETORNO_VIAGEM(empresa.getTIPO_RETORNO_VIAGEM());
        setSINCRONIZA_SITE_WMS(empresa.getSINCRONIZA_SITE_WMS());
        setVERSAO_WEBSERVICE(empresa.getVERSAO_WEBSERVICE());
        setTIPO_BALANCO(empresa.getTIPO_BALANCO());
        // The PM_ getters on the loaded record return "" for null. After this block none of this
        // object's permission fields is null, which keeps checaPermissaoUsuario's string calls
        // valid.
        setPM_MUDAR_PICKING(empresa.getPM_MUDAR_PICKING());
        setPM_MUDAR_PICKING_CONSULTA_PRODUTO(empresa.getPM_MUDAR_PICKING_CONSULTA_PRODUTO());
        setPM_EDITAR_PRODUTO_CONSULTA_PRODUTO(empresa.getPM_EDITAR_PRODUTO_CONSULTA_PRODUTO());
        setPM_EDITAR_PRODUTO_CONSULTA_PRODUTO_CD_BARRA(empresa.getPM_EDITAR_PRODUTO_CONSULTA_PRODUTO_CD_BARRA());
        setPM_ESTOQUE_ARMAZENADO(empresa.getPM_ESTOQUE_ARMAZENADO());
        setPM_REENDERECAMENTO(empresa.getPM_REENDERECAMENTO());
        setPM_LOTE_ENTRADA(empresa.getPM_LOTE_ENTRADA());
        setPM_LOTE_SAIDA(empresa.getPM_LOTE_SAIDA());
        setPM_BALANCO_RAPIDO(empresa.getPM_BALANCO_RAPIDO());
        setPM_RESSUPRIMENTO(empresa.getPM_RESSUPRIMENTO());
        setPM_ENDERECAMENTO(empresa.getPM_ENDERECAMENTO());
        setPM_REPOSICAO(empresa.getPM_REPOSICAO());
        setPM_REPOSICAO_DELETAR(empresa.getPM_REPOSICAO_DELETAR());
        setPM_INFORMAR_ERRO(empresa.getPM_INFORMAR_ERRO());
        setPM_ATIVAR_DESATIVAR_VALIDACAO_FORN(empresa.getPM_ATIVAR_DESATIVAR_VALIDACAO_FORN());
        setPM_ATIVAR_DESATIVAR_VALIDACAO_FORN_FUNC(empresa.getPM_ATIVAR_DESATIVAR_VALIDACAO_FORN_FUNC());
        setPM_ATIVAR_DESATIVAR_VALIDACAO_RUA_FUNC(empresa.getPM_ATIVAR_DESATIVAR_VALIDACAO_RUA_FUNC());
        setPM_SEPARACAO_FALTA(empresa.getPM_SEPARACAO_FALTA());
        setPM_PALLETIZACAO_ALTERA_QTD(empresa.getPM_PALLETIZACAO_ALTERA_QTD());
        setPM_PALLETIZACAO_ALTERA_VENC(empresa.getPM_PALLETIZACAO_ALTERA_VENC());
        setPM_CONSULTA_PROD_BLOQUEAR(empresa.getPM_CONSULTA_PROD_BLOQUEAR());
        setPM_EST_ARM_BTN_NOVO(empresa.getPM_EST_ARM_BTN_NOVO());
        setPM_EST_ARM_BTN_MOVER(empresa.getPM_EST_ARM_BTN_MOVER());
        setPM_EST_ARM_BTN_DESCER(empresa.getPM_EST_ARM_BTN_DESCER());
        setPM_EST_ARM_BTN_ALT(empresa.getPM_EST_ARM_BTN_ALT());
        setPM_EST_ARM_BTN_ALT_QTD(empresa.getPM_EST_ARM_BTN_ALT_QTD());
        setPM_EST_ARM_BTN_ALT_VENC(empresa.getPM_EST_ARM_BTN_ALT_VENC());
        setPM_EST_ARM_BTN_REMOVER(empresa.getPM_EST_ARM_BTN_REMOVER());
        setPM_EST_ARM_BTN_IMPRIMIR(empresa.getPM_EST_ARM_BTN_IMPRIMIR());
        setLAYOUT_SEPARACAO(empresa.getLAYOUT_SEPARACAO());
        setSEPARACAO_INFORMA_VOLUME(empresa.getSEPARACAO_INFORMA_VOLUME());
        setCONFERENCIA_INFORMA_VOLUME(empresa.getCONFERENCIA_INFORMA_VOLUME());
        setTELA_CONFERENCIA_ORC_APENAS_INFORMA_VOLUME(empresa.getTELA_CONFERENCIA_ORC_APENAS_INFORMA_VOLUME());
        setEXIBE_LOCAIS(empresa.getEXIBE_LOCAIS());
        setEXIBE_EMPRESA(empresa.getEXIBE_EMPRESA());
        setCONFENCIA_ENTRADA_INFORMA_VENCIMENTO(empresa.getCONFENCIA_ENTRADA_INFORMA_VENCIMENTO());
        setIGNORAR_VENCIMENTOS(empresa.getIGNORAR_VENCIMENTOS());
        setSEPARACAO_BIPA_SECAO_E_PRODUTO(empresa.getSEPARACAO_BIPA_SECAO_E_PRODUTO());
        setSEPARACAO_OPERADOR_UNICO_PRODUTO(empresa.getSEPARACAO_OPERADOR_UNICO_PRODUTO());
        setEXIBE_SECAO_ITENS_SEPARACAO(empresa.getEXIBE_SECAO_ITENS_SEPARACAO());
        setEXIBE_SECAO_ITENS_CONFERENCIA(empresa.getEXIBE_SECAO_ITENS_CONFERENCIA());
        setRETORNO_POR_PEDIDO(empresa.getRETORNO_POR_PEDIDO());
        setSEGUE_PADRAO_SECOES(empresa.getSEGUE_PADRAO_SECOES());
        setOBRIGA_USAR_CODIGO_BARRAS_SEPARACAO(empresa.getOBRIGA_USAR_CODIGO_BARRAS_SEPARACAO());
        setOBRIGA_USAR_CODIGO_BARRAS_CONFERENCIA_ENTRADA(empresa.getOBRIGA_USAR_CODIGO_BARRAS_CONFERENCIA_ENTRADA());
        setOBRIGA_USAR_CODIGO_BARRAS_BALANCO(empresa.getOBRIGA_USAR_CODIGO_BARRAS_BALANCO());
        setENDERECAMENTO_CONFERENCIA_NOTA2_CONFIRMA_VENCIMENTO(empresa.getENDERECAMENTO_CONFERENCIA_NOTA2_CONFIRMA_VENCIMENTO());
        setENDERECAMENTO_CONFERENCIA_NOTA2_CONFIRMA_QUANTIDADE(empresa.getENDERECAMENTO_CONFERENCIA_NOTA2_CONFIRMA_QUANTIDADE());
        setENDERECAMENTO_CONFERENCIA_NOTA2_IMPRIME_ETIQUETA(empresa.getENDERECAMENTO_CONFERENCIA_NOTA2_IMPRIME_ETIQUETA());
        setAVANCA_STATUS_SEPARACAO_APENAS_QUANDO_FINALIZA(empresa.getAVANCA_STATUS_SEPARACAO_APENAS_QUANDO_FINALIZA());
        setPICKING_POR_EMPRESA(empresa.getPICKING_POR_EMPRESA());
        setBALANCO_TRAVA_TELA_CONSULTA(empresa.getBALANCO_TRAVA_TELA_CONSULTA());
        setCONF_ENTRADA_BLOQUEIA_QTD_ACIMA(empresa.getCONF_ENTRADA_BLOQUEIA_QTD_ACIMA());
        setBLOQ_VENCIDO(empresa.getBLOQ_VENCIDO());
        setBALANCO_BIPA_SECAO_E_PRODUTO(empresa.getBALANCO_BIPA_SECAO_E_PRODUTO());
        setSUPERMERCADO(empresa.getSUPERMERCADO());
        setCONFERENCIA_ENTRADA_BIPA1A1(empresa.getCONFERENCIA_ENTRADA_BIPA1A1());
        setLIB(empresa.getLIB());
        setSEPARACAO_FALTA_CORTA_AUTO(empresa.getSEPARACAO_FALTA_CORTA_AUTO());
        setSEQUENCIA_RUAS(empresa.getSEQUENCIA_RUAS());
        setSEPARACAO_ITEM_POR_ITEM(empresa.getSEPARACAO_ITEM_POR_ITEM());
    }
    /**
     * CARGA_SEPARACAO_ATIVA, BALANCO_ATIVO and VIAGEM_RETORNO_ATIVA have no JSON key in
     * carregarJSON. They change only through setters or atualizar.
     */
    private String CARGA_SEPARACAO_ATIVA;
    public String getCARGA_SEPARACAO_ATIVA() {
        return CARGA_SEPARACAO_ATIVA;
    }
    public void setCARGA_SEPARACAO_ATIVA(String CARGA_SEPARACAO_ATIVA) {
        this.CARGA_SEPARACAO_ATIVA = CARGA_SEPARACAO_ATIVA;
    }

    private String BALANCO_ATIVO;
    public String getBALANCO_ATIVO() {
        return BALANCO_ATIVO;
    }
    public void setBALANCO_ATIVO(String BALANCO_ATIVO) {
        this.BALANCO_ATIVO = BALANCO_ATIVO;
    }

    /**
     * PASTA_IMAGENS is loaded from JSON only when the key is present, and its getter substitutes
     * no default.
     */
    private String PASTA_IMAGENS;
    public String getPASTA_IMAGENS() {
        return PASTA_IMAGENS;
    }
    public void setPASTA_IMAGENS(String PASTA_IMAGENS) {
        this.PASTA_IMAGENS = PASTA_IMAGENS;
    }
    private String VIAGEM_RETORNO_ATIVA;
    public String getVIAGEM_RETORNO_ATIVA() {
        return VIAGEM_RETORNO_ATIVA;
    }
    public void setVIAGEM_RETORNO_ATIVA(String VIAGEM_RETORNO_ATIVA) {
        this.VIAGEM_RETORNO_ATIVA = VIAGEM_RETORNO_ATIVA;
    }
    /**
     * Defaults to "N" on first read and stores it.
     */
    private String RECONTAGEM;
    public String getRECONTAGEM() {
        if (RECONTAGEM == null) RECONTAGEM = "N";
        return RECONTAGEM;
    }
    public void setRECONTAGEM(String RECONTAGEM) {
        this.RECONTAGEM = RECONTAGEM;
    }
    /**
     * Defaults to "N" and stores it. exibeLocais requires an exact "S" here before its identity
     * fallback can return true.
     */
    private String LOCAL_ESTOQUE;
    public String getLOCAL_ESTOQUE() {
        if (LOCAL_ESTOQUE == null) LOCAL_ESTOQUE = "N";
        return LOCAL_ESTOQUE;
    }
    public void setLOCAL_ESTOQUE(String LOCAL_ESTOQUE) {
        this.LOCAL_ESTOQUE = LOCAL_ESTOQUE;
    }
    /**
     * The int activity flags in this group start at 0. They come only from setters or atualizar,
     * never from the JSON payload.
     */
    private int CONFERENCIA_CONTAGEM_ATIVA;
    public int getCONFERENCIA_CONTAGEM_ATIVA() {
        return CONFERENCIA_CONTAGEM_ATIVA;
    }
    public void setCONFERENCIA_CONTAGEM_ATIVA(int CONFERENCIA_CONTAGEM_ATIVA) {
        this.CONFERENCIA_CONTAGEM_ATIVA = CONFERENCIA_CONTAGEM_ATIVA;
    }
    private int CONFERENCIA_ENDERECAMENTO_ATIVA;
    public int getCONFERENCIA_ENDERECAMENTO_ATIVA() {
        return CONFERENCIA_ENDERECAMENTO_ATIVA;
    }
    public void setCONFERENCIA_ENDERECAMENTO_ATIVA(int CONFERENCIA_ENDERECAMENTO_ATIVA) {
        this.CONFERENCIA_ENDERECAMENTO_ATIVA = CONFERENCIA_ENDERECAMENTO_ATIVA;
    }
    private int CONFERENCIA_VOLUME_ATIVO;
    public int getCONFERENCIA_VOLUME_ATIVO() {
        return CONFERENCIA_VOLUME_ATIVO;
    }
    public void setCONFERENCIA_VOLUME_ATIVO(int CONFERENCIA_VOLUME_ATIVO) {
        this.CONFERENCIA_VOLUME_ATIVO = CONFERENCIA_VOLUME_ATIVO;
    }
    private String ORCAMENTO_SEPARACAO_ATIVO;
    public String getORCAMENTO_SEPARACAO_ATIVO() {
        return ORCAMENTO_SEPARACAO_ATIVO;
    }
    public void setORCAMENTO_SEPARACAO_ATIVO(String ORCAMENTO_SEPARACAO_ATIVO) {
        this.ORCAMENTO_SEPARACAO_ATIVO = ORCAMENTO_SEPARACAO_ATIVO;
    }
    private String ORCAMENTO_CONFERENCIA_ATIVO;
    public String getORCAMENTO_CONFERENCIA_ATIVO() {
        return ORCAMENTO_CONFERENCIA_ATIVO;
    }
    public void setORCAMENTO_CONFERENCIA_ATIVO(String ORCAMENTO_CONFERENCIA_ATIVO) {
        this.ORCAMENTO_CONFERENCIA_ATIVO = ORCAMENTO_CONFERENCIA_ATIVO;
    }
    private String CONTAGEM_PROD_ATIVO;
    public String getCONTAGEM_PROD_ATIVO() {
        return CONTAGEM_PROD_ATIVO;
    }
    public void setCONTAGEM_PROD_ATIVO(String CONTAGEM_PROD_ATIVO) {
        this.CONTAGEM_PROD_ATIVO = CONTAGEM_PROD_ATIVO;
    }
    private int LANCAMENTO_AVARIA_ATIVO;
    public int getLANCAMENTO_AVARIA_ATIVO() {
        return LANCAMENTO_AVARIA_ATIVO;
    }
    public void setLANCAMENTO_AVARIA_ATIVO(int LANCAMENTO_AVARIA_ATIVO) {
        this.LANCAMENTO_AVARIA_ATIVO = LANCAMENTO_AVARIA_ATIVO;
    }
    private int BAIXA_ESTOQUE_ATIVA;
    public int getBAIXA_ESTOQUE_ATIVA() {
        return BAIXA_ESTOQUE_ATIVA;
    }
    public void setBAIXA_ESTOQUE_ATIVA(int BAIXA_ESTOQUE_ATIVA) {
        this.BAIXA_ESTOQUE_ATIVA = BAIXA_ESTOQUE_ATIVA;
    }
    private int LOTE_SAIDA_ATIVO;
    public int getLOTE_SAIDA_ATIVO() {
        return LOTE_SAIDA_ATIVO;
    }
    public void setLOTE_SAIDA_ATIVO(int LOTE_SAIDA_ATIVO) {
        this.LOTE_SAIDA_ATIVO = LOTE_SAIDA_ATIVO;
    }
    private int LOTE_ENTRADA_ATIVO;
    public int getLOTE_ENTRADA_ATIVO() {
        return LOTE_ENTRADA_ATIVO;
    }
    public void setLOTE_ENTRADA_ATIVO(int LOTE_ENTRADA_ATIVO) {
        this.LOTE_ENTRADA_ATIVO = LOTE_ENTRADA_ATIVO;
    }
    private int BALANCO_RAPIDO_ATIVO;
    public int getBALANCO_RAPIDO_ATIVO() {
        return BALANCO_RAPIDO_ATIVO;
    }
    public void setBALANCO_RAPIDO_ATIVO(int BALANCO_RAPIDO_ATIVO) {
        this.BALANCO_RAPIDO_ATIVO = BALANCO_RAPIDO_ATIVO;
    }
    private String ORCAMENTO_RETORNO_ATIVO;
    public String getORCAMENTO_RETORNO_ATIVO() {
        return ORCAMENTO_RETORNO_ATIVO;
    }
    public void setORCAMENTO_RETORNO_ATIVO(String ORCAMENTO_RETORNO_ATIVO) {
        this.ORCAMENTO_RETORNO_ATIVO = ORCAMENTO_RETORNO_ATIVO;
    }
    /**
     * Defaults to "1" on first read. Neither carregarJSON nor atualizar assigns it, so only
     * setSITUACAO changes it.
     */
    private String SITUACAO;
    public String getSITUACAO() {
        if (SITUACAO == null) SITUACAO = "1";
        return SITUACAO;
    }
    public void setSITUACAO(String SITUACAO) {
        this.SITUACAO = SITUACAO;
    }
    /**
     * Defaults to "N". conferenciaEntradaCriaVolumeAutomaticamente needs both this and
     * PALLETIZACAO_GERA_VOLUME_AUTO to be exactly "S".
     */
    private String PALLETIZACAO;
    public String getPALLETIZACAO() {
        if (PALLETIZACAO == null) PALLETIZACAO = "N";
        return PALLETIZACAO;
    }
    public void setPALLETIZACAO(String PALLETIZACAO) {
        this.PALLETIZACAO = PALLETIZACAO;
    }
    private String PALLETIZACAO_GERA_VOLUME_AUTO;
    public String getPALLETIZACAO_GERA_VOLUME_AUTO() {
        if (PALLETIZACAO_GERA_VOLUME_AUTO == null) PALLETIZACAO_GERA_VOLUME_AUTO = "N";
        return PALLETIZACAO_GERA_VOLUME_AUTO;
    }
    public void setPALLETIZACAO_GERA_VOLUME_AUTO(String PALLETIZACAO_GERA_VOLUME_AUTO) {
        this.PALLETIZACAO_GERA_VOLUME_AUTO = PALLETIZACAO_GERA_VOLUME_AUTO;
    }
    /**
     * Defaults to "N", so conferenciaEntradaMovimentaAutomaticamente depends only on the note's
     * own flag until this is set to "S".
     */
    private String CONFERENCIA_ENTRADA_MOVIMENTA;
    public String getCONFERENCIA_ENTRADA_MOVIMENTA() {
        if (CONFERENCIA_ENTRADA_MOVIMENTA == null) CONFERENCIA_ENTRADA_MOVIMENTA = "N";
        return CONFERENCIA_ENTRADA_MOVIMENTA;
    }
    public void setCONFERENCIA_ENTRADA_MOVIMENTA(String CONFERENCIA_ENTRADA_MOVIMENTA) {
        this.CONFERENCIA_ENTRADA_MOVIMENTA = CONFERENCIA_ENTRADA_MOVIMENTA;
    }

    /**
     * One of only two getters that treat an empty string like null. Both "" and null become
     * "CARGA", and that value is stored in the field.
     */
    private String TIPO_SEPARACAO;
    public String getTIPO_SEPARACAO() {
        if (TIPO_SEPARACAO == null || TIPO_SEPARACAO.isEmpty()) TIPO_SEPARACAO = "CARGA";
        return TIPO_SEPARACAO;
    }
    public void setTIPO_SEPARACAO(String TIPO_SEPARACAO) {
        this.TIPO_SEPARACAO = TIPO_SEPARACAO;
    }
    /**
     * Null or empty becomes "PADRAO" and is stored, just as getTIPO_SEPARACAO does with "CARGA".
     */
    private String TIPO_RETORNO_VIAGEM;
    public String getTIPO_RETORNO_VIAGEM() {
        if (TIPO_RETORNO_VIAGEM == null || TIPO_RETORNO_VIAGEM.isEmpty()) TIPO_RETORNO_VIAGEM = "PADRAO";
        return TIPO_RETORNO_VIAGEM;
    }
    public void setTIPO_RETORNO_VIAGEM(String TIPO_RETORNO_VIAGEM) {
        this.TIPO_RETORNO_VIAGEM = TIPO_RETORNO_VIAGEM;
    }
    /**
     * The PM_ permission fields default to "" on read. For findPermissaoValor, "" means not
     * configured, and checaPermissaoUsuario returns "" rather than "N" in that case.
     */
    private String PM_MUDAR_PICKING;
    public String getPM_MUDAR_PICKING() {
        if (PM_MUDAR_PICKING == null) PM_MUDAR_PICKING = "";
        return PM_MUDAR_PICKING;
    }
    public void setPM_MUDAR_PICKING(String valor) {
        this.PM_MUDAR_PICKING= valor;
    }
    private String PM_MUDAR_PICKING_CONSULTA_PRODUTO;
    public String getPM_MUDAR_PICKING_CONSULTA_PRODUTO() {
        if (PM_MUDAR_PICKING_CONSULTA_PRODUTO == null) PM_MUDAR_PICKING_CONSULTA_PRODUTO = "";
        return PM_MUDAR_PICKING_CONSULTA_PRODUTO;
    }
    public void setPM_MUDAR_PICKING_CONSULTA_PRODUTO(String valor) {
        this.PM_MUDAR_PICKING_CONSULTA_PRODUTO= valor;
    }
    private String PM_EDITAR_PRODUTO_CONSULTA_PRODUTO;
    public String getPM_EDITAR_PRODUTO_CONSULTA_PRODUTO() {
        if (PM_EDITAR_PRODUTO_CONSULTA_PRODUTO == null) PM_EDITAR_PRODUTO_CONSULTA_PRODUTO = "";
        return PM_EDITAR_PRODUTO_CONSULTA_PRODUTO;
    }
    public void setPM_EDITAR_PRODUTO_CONSULTA_PRODUTO(String valor) {
        this.PM_EDITAR_PRODUTO_CONSULTA_PRODUTO= valor;
    }
    private String PM_EDITAR_PRODUTO_CONSULTA_PRODUTO_CD_BARRA;
    public String getPM_EDITAR_PRODUTO_CONSULTA_PRODUTO_CD_BARRA() {
        if (PM_EDITAR_PRODUTO_CONSULTA_PRODUTO_CD_BARRA == null) PM_EDITAR_PRODUTO_CONSULTA_PRODUTO_CD_BARRA = "";
        return PM_EDITAR_PRODUTO_CONSULTA_PRODUTO_CD_BARRA;
    }
    public void setPM_EDITAR_PRODUTO_CONSULTA_PRODUTO_CD_BARRA(String valor) {
        this.PM_EDITAR_PRODUTO_CONSULTA_PRODUTO_CD_BARRA = valor;
    }
    private String PM_ESTOQUE_ARMAZENADO;
    public String getPM_ESTOQUE_ARMAZENADO() {
        if (PM_ESTOQUE_ARMAZENADO == null) PM_ESTOQUE_ARMAZENADO = "";
        return PM_ESTOQUE_ARMAZENADO;
    }
    public void setPM_ESTOQUE_ARMAZENADO(String valor) {
        this.PM_ESTOQUE_ARMAZENADO= valor;
    }
    private String PM_REENDERECAMENTO;
    public String getPM_REENDERECAMENTO() {
        if (PM_REENDERECAMENTO == null) PM_REENDERECAMENTO = "";
        return PM_REENDERECAMENTO;
    }
    public void setPM_REENDERECAMENTO(String valor) {
        this.PM_REENDERECAMENTO= valor;
    }
    private String PM_LOTE_ENTRADA;
    public String getPM_LOTE_ENTRADA() {
        if (PM_LOTE_ENTRADA == null) PM_LOTE_ENTRADA = "";
        return PM_LOTE_ENTRADA;
    }
    public void setPM_LOTE_ENTRADA(String valor) {
        this.PM_LOTE_ENTRADA= valor;
    }
    private String PM_LOTE_SAIDA;
    public String getPM_LOTE_SAIDA() {
        if (PM_LOTE_SAIDA == null) PM_LOTE_SAIDA = "";
        return PM_LOTE_SAIDA;
    }
    public void setPM_LOTE_SAIDA(String valor) {
        this.PM_LOTE_SAIDA= valor;
    }
    private String PM_BALANCO_RAPIDO;
    public String getPM_BALANCO_RAPIDO() {
        if (PM_BALANCO_RAPIDO == null) PM_BALANCO_RAPIDO = "";
        return PM_BALANCO_RAPIDO;
    }
    public void setPM_BALANCO_RAPIDO(String valor) {
        this.PM_BALANCO_RAPIDO= valor;
    }
    private String PM_RESSUPRIMENTO;
    public String getPM_RESSUPRIMENTO() {
        if (PM_RESSUPRIMENTO == null) PM_RESSUPRIMENTO = "";
        return PM_RESSUPRIMENTO;
    }
    public void setPM_RESSUPRIMENTO(String valor) {
        this.PM_RESSUPRIMENTO= valor;
    }
    private String PM_ENDERECAMENTO;
    public String getPM_ENDERECAMENTO() {
        if (PM_ENDERECAMENTO == null) PM_ENDERECAMENTO = "";
        return PM_ENDERECAMENTO;
    }
    public void setPM_ENDERECAMENTO(String valor) {
        this.PM_ENDERECAMENTO= valor;
    }
    private String PM_REPOSICAO;
    public String getPM_REPOSICAO() {
        if (PM_REPOSICAO == null) PM_REPOSICAO = "";
        return PM_REPOSICAO;
    }
    public void setPM_REPOSICAO(String valor) {
        this.PM_REPOSICAO= valor;
    }

    private String PM_REPOSICAO_DELETAR;
    public String getPM_REPOSICAO_DELETAR() {
        if (PM_REPOSICAO_DELETAR == null) PM_REPOSICAO_DELETAR = "";
        return PM_REPOSICAO_DELETAR;
    }
    public void setPM_REPOSICAO_DELETAR(String valor) {
        this.PM_REPOSICAO_DELETAR= valor;
    }

    private String PM_INFORMAR_ERRO;
    public String getPM_INFORMAR_ERRO() {
        if (PM_INFORMAR_ERRO == null) PM_INFORMAR_ERRO = "";
        return PM_INFORMAR_ERRO;
    }
    public void setPM_INFORMAR_ERRO(String valor) {
        this.PM_INFORMAR_ERRO= valor;
    }

    private String PM_ATIVAR_DESATIVAR_VALIDACAO_FORN;
    public String getPM_ATIVAR_DESATIVAR_VALIDACAO_FORN() {
        if (PM_ATIVAR_DESATIVAR_VALIDACAO_FORN == null) PM_ATIVAR_DESATIVAR_VALIDACAO_FORN = "";
        return PM_ATIVAR_DESATIVAR_VALIDACAO_FORN;
    }
    public void setPM_ATIVAR_DESATIVAR_VALIDACAO_FORN(String valor) {
        this.PM_ATIVAR_DESATIVAR_VALIDACAO_FORN= valor;
    }

    private String PM_ATIVAR_DESATIVAR_VALIDACAO_FORN_FUNC;
    public String getPM_ATIVAR_DESATIVAR_VALIDACAO_FORN_FUNC() {
        if (PM_ATIVAR_DESATIVAR_VALIDACAO_FORN_FUNC == null) PM_ATIVAR_DESATIVAR_VALIDACAO_FORN_FUNC = "";
        return PM_ATIVAR_DESATIVAR_VALIDACAO_FORN_FUNC;
    }
    public void setPM_ATIVAR_DESATIVAR_VALIDACAO_FORN_FUNC(String valor) {
        this.PM_ATIVAR_DESATIVAR_VALIDACAO_FORN_FUNC= valor;
    }

    private String PM_ATIVAR_DESATIVAR_VALIDACAO_RUA_FUNC;
    public String getPM_ATIVAR_DESATIVAR_VALIDACAO_RUA_FUNC() {
        if (PM_ATIVAR_DESATIVAR_VALIDACAO_RUA_FUNC == null) PM_ATIVAR_DESATIVAR_VALIDACAO_RUA_FUNC = "";
        return PM_ATIVAR_DESATIVAR_VALIDACAO_RUA_FUNC;
    }
    public void setPM_ATIVAR_DESATIVAR_VALIDACAO_RUA_FUNC(String valor) {
        this.PM_ATIVAR_DESATIVAR_VALIDACAO_RUA_FUNC= valor;
    }

    private String PM_SEPARACAO_FALTA;
    public String getPM_SEPARACAO_FALTA() {
        if (PM_SEPARACAO_FALTA == null) PM_SEPARACAO_FALTA = "";
        return PM_SEPARACAO_FALTA;
    }
    public void setPM_SEPARACAO_FALTA(String valor) {
        this.PM_SEPARACAO_FALTA= valor;
    }

    // Null, Usuario, com permissao altera quantidade na palletizacao
    private String PM_PALLETIZACAO_ALTERA_QTD;
    public String getPM_PALLETIZACAO_ALTERA_QTD() {
        if (PM_PALLETIZACAO_ALTERA_QTD == null) PM_PALLETIZACAO_ALTERA_QTD = "";
        return PM_PALLETIZACAO_ALTERA_QTD;
    }
    public void setPM_PALLETIZACAO_ALTERA_QTD(String valor) {
        this.PM_PALLETIZACAO_ALTERA_QTD= valor;
    }

    // Null, Usuario, com permissao altera vencimento na palletizacao
    private String PM_PALLETIZACAO_ALTERA_VENC;
    public String getPM_PALLETIZACAO_ALTERA_VENC() {
        if (PM_PALLETIZACAO_ALTERA_VENC == null) PM_PALLETIZACAO_ALTERA_VENC = "";
        return PM_PALLETIZACAO_ALTERA_VENC;
    }
    public void setPM_PALLETIZACAO_ALTERA_VENC(String valor) {
        this.PM_PALLETIZACAO_ALTERA_VENC = valor;
    }

    private String PM_CONSULTA_PROD_BLOQUEAR;
    public String getPM_CONSULTA_PROD_BLOQUEAR() {
        if (PM_CONSULTA_PROD_BLOQUEAR == null) PM_CONSULTA_PROD_BLOQUEAR = "";
        return PM_CONSULTA_PROD_BLOQUEAR;
    }
    public void setPM_CONSULTA_PROD_BLOQUEAR(String valor) {
        this.PM_CONSULTA_PROD_BLOQUEAR= valor;
    }

    /**
     * The EST_ARM button getters use a ternary, so they return "" without storing it and the field
     * stays null. Callers always see "", but the field becomes "" only after atualizar copies it
     * through the getter.
     */
    private String PM_EST_ARM_BTN_NOVO;
    public String getPM_EST_ARM_BTN_NOVO() {
        return PM_EST_ARM_BTN_NOVO == null ? "" : PM_EST_ARM_BTN_NOVO;
    }
    public void setPM_EST_ARM_BTN_NOVO(String valor) {
        this.PM_EST_ARM_BTN_NOVO = valor;
    }

    private String PM_EST_ARM_BTN_MOVER;
    public String getPM_EST_ARM_BTN_MOVER() {
        return PM_EST_ARM_BTN_MOVER == null ? "" : PM_EST_ARM_BTN_MOVER;
    }
    public void setPM_EST_ARM_BTN_MOVER(String valor) {
        this.PM_EST_ARM_BTN_MOVER= valor;
    }

    private String PM_EST_ARM_BTN_DESCER;
    public String getPM_EST_ARM_BTN_DESCER() {
        return PM_EST_ARM_BTN_DESCER == null ? "" : PM_EST_ARM_BTN_DESCER;
    }
    public void setPM_EST_ARM_BTN_DESCER(String valor) {
        this.PM_EST_ARM_BTN_DESCER = valor;
    }

    private String PM_EST_ARM_BTN_ALT;
    public String getPM_EST_ARM_BTN_ALT() {
        return PM_EST_ARM_BTN_ALT == null ? "" : PM_EST_ARM_BTN_ALT;
    }
    public void setPM_EST_ARM_BTN_ALT(String valor) {
        this.PM_EST_ARM_BTN_ALT = valor;
    }

    private String PM_EST_ARM_BTN_ALT_QTD;
    public String getPM_EST_ARM_BTN_ALT_QTD() {
        return PM_EST_ARM_BTN_ALT_QTD == null ? "" : PM_EST_ARM_BTN_ALT_QTD;
    }
    public void setPM_EST_ARM_BTN_ALT_QTD(String valor) {
        this.PM_EST_ARM_BTN_ALT_QTD= valor;
    }

    private String PM_EST_ARM_BTN_ALT_VENC;
    public String getPM_EST_ARM_BTN_ALT_VENC() {
        return PM_EST_ARM_BTN_ALT_VENC == null ? "" : PM_EST_ARM_BTN_ALT_VENC;
    }
    public void setPM_EST_ARM_BTN_ALT_VENC(String valor) {
        this.PM_EST_ARM_BTN_ALT_VENC = valor;
    }

    private String PM_EST_ARM_BTN_REMOVER;
    public String getPM_EST_ARM_BTN_REMOVER() {
        return PM_EST_ARM_BTN_REMOVER == null ? "" : PM_EST_ARM_BTN_REMOVER;
    }
    public void setPM_EST_ARM_BTN_REMOVER(String valor) {
        this.PM_EST_ARM_BTN_REMOVER = valor;
    }

    private String PM_EST_ARM_BTN_IMPRIMIR;
    public String getPM_EST_ARM_BTN_IMPRIMIR() {
        return PM_EST_ARM_BTN_IMPRIMIR == null ? "" : PM_EST_ARM_BTN_IMPRIMIR;
    }
    public void setPM_EST_ARM_BTN_IMPRIMIR(String valor) {
        this.PM_EST_ARM_BTN_IMPRIMIR = valor;
    }


    /**
     * Expected to hold a number as text or be empty. layoutSeparacao parses any non-empty value
     * with Integer.parseInt, which throws NumberFormatException for text such as "A".
     */
    private String LAYOUT_SEPARACAO;
    public String getLAYOUT_SEPARACAO() {
        if (LAYOUT_SEPARACAO == null) LAYOUT_SEPARACAO = "";
        return LAYOUT_SEPARACAO;
    }
    public void setLAYOUT_SEPARACAO(String valor) {
        this.LAYOUT_SEPARACAO = valor;
    }

    /**
     * This group of settings defaults to "". A value that is neither "S" nor "N" sends each rule
     * method to its own identity-based fallback instead of forcing a fixed answer.
     */
    private String SEPARACAO_INFORMA_VOLUME;
    public String getSEPARACAO_INFORMA_VOLUME() {
        if (SEPARACAO_INFORMA_VOLUME == null) SEPARACAO_INFORMA_VOLUME = "";
        return SEPARACAO_INFORMA_VOLUME;
    }
    public void setSEPARACAO_INFORMA_VOLUME(String valor) {
        this.SEPARACAO_INFORMA_VOLUME = valor;
    }

    private String CONFERENCIA_INFORMA_VOLUME;
    public String getCONFERENCIA_INFORMA_VOLUME() {
        if (CONFERENCIA_INFORMA_VOLUME == null) CONFERENCIA_INFORMA_VOLUME = "";
        return CONFERENCIA_INFORMA_VOLUME;
    }
    public void setCONFERENCIA_INFORMA_VOLUME(String valor) {
        this.CONFERENCIA_INFORMA_VOLUME = valor;
    }

    private String TELA_CONFERENCIA_ORC_APENAS_INFORMA_VOLUME;
    public String getTELA_CONFERENCIA_ORC_APENAS_INFORMA_VOLUME() {
        if (TELA_CONFERENCIA_ORC_APENAS_INFORMA_VOLUME == null) TELA_CONFERENCIA_ORC_APENAS_INFORMA_VOLUME = "";
        return TELA_CONFERENCIA_ORC_APENAS_INFORMA_VOLUME;
    }
    public void setTELA_CONFERENCIA_ORC_APENAS_INFORMA_VOLUME(String valor) {
        this.TELA_CONFERENCIA_ORC_APENAS_INFORMA_VOLUME = valor;
    }

    private String EXIBE_LOCAIS;
    public String getEXIBE_LOCAIS() {
        if (EXIBE_LOCAIS == null) EXIBE_LOCAIS = "";
        return EXIBE_LOCAIS;
    }
    public void setEXIBE_LOCAIS(String valor) {
        this.EXIBE_LOCAIS = valor;
    }

    private String EXIBE_EMPRESA;
    public String getEXIBE_EMPRESA() {
        if (EXIBE_EMPRESA == null) EXIBE_EMPRESA = "";
        return EXIBE_EMPRESA;
    }
    public void setEXIBE_EMPRESA(String valor) {
        this.EXIBE_EMPRESA = valor;
    }

    private String CONFENCIA_ENTRADA_INFORMA_VENCIMENTO;
    public String getCONFENCIA_ENTRADA_INFORMA_VENCIMENTO() {
        if (CONFENCIA_ENTRADA_INFORMA_VENCIMENTO == null) CONFENCIA_ENTRADA_INFORMA_VENCIMENTO = "";
        return CONFENCIA_ENTRADA_INFORMA_VENCIMENTO;
    }
    public void setCONFENCIA_ENTRADA_INFORMA_VENCIMENTO(String valor) {
        this.CONFENCIA_ENTRADA_INFORMA_VENCIMENTO = valor;
    }

    private String IGNORAR_VENCIMENTOS;
    public String getIGNORAR_VENCIMENTOS() {
        if (IGNORAR_VENCIMENTOS == null) IGNORAR_VENCIMENTOS = "";
        return IGNORAR_VENCIMENTOS;
    }
    public void setIGNORAR_VENCIMENTOS(String valor) {
        this.IGNORAR_VENCIMENTOS = valor;
    }

    private String SEPARACAO_BIPA_SECAO_E_PRODUTO;
    public String getSEPARACAO_BIPA_SECAO_E_PRODUTO() {
        if (SEPARACAO_BIPA_SECAO_E_PRODUTO == null) SEPARACAO_BIPA_SECAO_E_PRODUTO = "";
        return SEPARACAO_BIPA_SECAO_E_PRODUTO;
    }
    public void setSEPARACAO_BIPA_SECAO_E_PRODUTO(String valor) {
        this.SEPARACAO_BIPA_SECAO_E_PRODUTO = valor;
    }

    private String SEPARACAO_OPERADOR_UNICO_PRODUTO;
    public String getSEPARACAO_OPERADOR_UNICO_PRODUTO() {
        if (SEPARACAO_OPERADOR_UNICO_PRODUTO == null) SEPARACAO_OPERADOR_UNICO_PRODUTO = "";
        return SEPARACAO_OPERADOR_UNICO_PRODUTO;
    }
    public void setSEPARACAO_OPERADOR_UNICO_PRODUTO(String valor) {
        this.SEPARACAO_OPERADOR_UNICO_PRODUTO = valor;
    }

    private String EXIBE_SECAO_ITENS_SEPARACAO;
    public String getEXIBE_SECAO_ITENS_SEPARACAO() {
        if (EXIBE_SECAO_ITENS_SEPARACAO == null) EXIBE_SECAO_ITENS_SEPARACAO = "";
        return EXIBE_SECAO_ITENS_SEPARACAO;
    }
    public void setEXIBE_SECAO_ITENS_SEPARACAO(String valor) {
        this.EXIBE_SECAO_ITENS_SEPARACAO = valor;
    }

    private String EXIBE_SECAO_ITENS_CONFERENCIA;
    public String getEXIBE_SECAO_ITENS_CONFERENCIA() {
        if (EXIBE_SECAO_ITENS_CONFERENCIA == null) EXIBE_SECAO_ITENS_CONFERENCIA = "";
        return EXIBE_SECAO_ITENS_CONFERENCIA;
    }
    public void setEXIBE_SECAO_ITENS_CONFERENCIA(String valor) {
        this.EXIBE_SECAO_ITENS_CONFERENCIA = valor;
    }

    private String RETORNO_POR_PEDIDO;
    public String getRETORNO_POR_PEDIDO() {
        if (RETORNO_POR_PEDIDO == null) RETORNO_POR_PEDIDO = "";
        return RETORNO_POR_PEDIDO;
    }
    public void setRETORNO_POR_PEDIDO(String valor) {
        this.RETORNO_POR_PEDIDO = valor;
    }

    private String SEGUE_PADRAO_SECOES;
    public String getSEGUE_PADRAO_SECOES() {
        if (SEGUE_PADRAO_SECOES == null) SEGUE_PADRAO_SECOES = "";
        return SEGUE_PADRAO_SECOES;
    }
    public void setSEGUE_PADRAO_SECOES(String valor) {
        this.SEGUE_PADRAO_SECOES = valor;
    }

    private String OBRIGA_USAR_CODIGO_BARRAS_SEPARACAO;
    public String getOBRIGA_USAR_CODIGO_BARRAS_SEPARACAO() {
        if (OBRIGA_USAR_CODIGO_BARRAS_SEPARACAO == null) OBRIGA_USAR_CODIGO_BARRAS_SEPARACAO = "";
        return OBRIGA_USAR_CODIGO_BARRAS_SEPARACAO;
    }
    public void setOBRIGA_USAR_CODIGO_BARRAS_SEPARACAO(String valor) {
        this.OBRIGA_USAR_CODIGO_BARRAS_SEPARACAO = valor;
    }

    private String OBRIGA_USAR_CODIGO_BARRAS_CONFERENCIA_ENTRADA;
    public String getOBRIGA_USAR_CODIGO_BARRAS_CONFERENCIA_ENTRADA() {
        if (OBRIGA_USAR_CODIGO_BARRAS_CONFERENCIA_ENTRADA == null) OBRIGA_USAR_CODIGO_BARRAS_CONFERENCIA_ENTRADA = "";
        return OBRIGA_USAR_CODIGO_BARRAS_CONFERENCIA_ENTRADA;
    }
    public void setOBRIGA_USAR_CODIGO_BARRAS_CONFERENCIA_ENTRADA(String valor) {
        this.OBRIGA_USAR_CODIGO_BARRAS_CONFERENCIA_ENTRADA = valor;
    }

    private String OBRIGA_USAR_CODIGO_BARRAS_BALANCO;
    public String getOBRIGA_USAR_CODIGO_BARRAS_BALANCO() {
        if (OBRIGA_USAR_CODIGO_BARRAS_BALANCO == null) OBRIGA_USAR_CODIGO_BARRAS_BALANCO = "";
        return OBRIGA_USAR_CODIGO_BARRAS_BALANCO;
    }
    public void setOBRIGA_USAR_CODIGO_BARRAS_BALANCO(String valor) {
        this.OBRIGA_USAR_CODIGO_BARRAS_BALANCO = valor;
    }

    private String ENDERECAMENTO_CONFERENCIA_NOTA2_CONFIRMA_VENCIMENTO;
    public String getENDERECAMENTO_CONFERENCIA_NOTA2_CONFIRMA_VENCIMENTO() {
        if (ENDERECAMENTO_CONFERENCIA_NOTA2_CONFIRMA_VENCIMENTO == null) ENDERECAMENTO_CONFERENCIA_NOTA2_CONFIRMA_VENCIMENTO = "";
        return ENDERECAMENTO_CONFERENCIA_NOTA2_CONFIRMA_VENCIMENTO;
    }
    public void setENDERECAMENTO_CONFERENCIA_NOTA2_CONFIRMA_VENCIMENTO(String valor) {
        this.ENDERECAMENTO_CONFERENCIA_NOTA2_CONFIRMA_VENCIMENTO = valor;
    }

    private String ENDERECAMENTO_CONFERENCIA_NOTA2_CONFIRMA_QUANTIDADE;
    public String getENDERECAMENTO_CONFERENCIA_NOTA2_CONFIRMA_QUANTIDADE() {
        if (ENDERECAMENTO_CONFERENCIA_NOTA2_CONFIRMA_QUANTIDADE == null) ENDERECAMENTO_CONFERENCIA_NOTA2_CONFIRMA_QUANTIDADE = "";
        return ENDERECAMENTO_CONFERENCIA_NOTA2_CONFIRMA_QUANTIDADE;
    }
    public void setENDERECAMENTO_CONFERENCIA_NOTA2_CONFIRMA_QUANTIDADE(String valor) {
        this.ENDERECAMENTO_CONFERENCIA_NOTA2_CONFIRMA_QUANTIDADE = valor;
    }

    private String ENDERECAMENTO_CONFERENCIA_NOTA2_IMPRIME_ETIQUETA;
    public String getENDERECAMENTO_CONFERENCIA_NOTA2_IMPRIME_ETIQUETA() {
        if (ENDERECAMENTO_CONFERENCIA_NOTA2_IMPRIME_ETIQUETA == null) ENDERECAMENTO_CONFERENCIA_NOTA2_IMPRIME_ETIQUETA = "";
        return ENDERECAMENTO_CONFERENCIA_NOTA2_IMPRIME_ETIQUETA;
    }
    public void setENDERECAMENTO_CONFERENCIA_NOTA2_IMPRIME_ETIQUETA(String valor) {
        this.ENDERECAMENTO_CONFERENCIA_NOTA2_IMPRIME_ETIQUETA = valor;
    }
    private String AVANCA_STATUS_SEPARACAO_APENAS_QUANDO_FINALIZA;
    public String getAVANCA_STATUS_SEPARACAO_APENAS_QUANDO_FINALIZA() {
        if (AVANCA_STATUS_SEPARACAO_APENAS_QUANDO_FINALIZA == null) AVANCA_STATUS_SEPARACAO_APENAS_QUANDO_FINALIZA = "";
        return AVANCA_STATUS_SEPARACAO_APENAS_QUANDO_FINALIZA;
    }
    public void setAVANCA_STATUS_SEPARACAO_APENAS_QUANDO_FINALIZA(String valor) {
        this.AVANCA_STATUS_SEPARACAO_APENAS_QUANDO_FINALIZA = valor;
    }

    private String PICKING_POR_EMPRESA;
    public String getPICKING_POR_EMPRESA() {
        if (PICKING_POR_EMPRESA == null) PICKING_POR_EMPRESA = "";
        return PICKING_POR_EMPRESA;
    }
    public void setPICKING_POR_EMPRESA(String valor) {
        this.PICKING_POR_EMPRESA = valor;
    }

    private String BALANCO_TRAVA_TELA_CONSULTA;
    public String getBALANCO_TRAVA_TELA_CONSULTA() {
        if (BALANCO_TRAVA_TELA_CONSULTA == null) BALANCO_TRAVA_TELA_CONSULTA = "";
        return BALANCO_TRAVA_TELA_CONSULTA;
    }
    public void setBALANCO_TRAVA_TELA_CONSULTA(String valor) {
        this.BALANCO_TRAVA_TELA_CONSULTA = valor;
    }

    private String CONF_ENTRADA_BLOQUEIA_QTD_ACIMA;
    public String getCONF_ENTRADA_BLOQUEIA_QTD_ACIMA() {
        if (CONF_ENTRADA_BLOQUEIA_QTD_ACIMA == null) CONF_ENTRADA_BLOQUEIA_QTD_ACIMA = "";
        return CONF_ENTRADA_BLOQUEIA_QTD_ACIMA;
    }
    public void setCONF_ENTRADA_BLOQUEIA_QTD_ACIMA(String valor) {
        this.CONF_ENTRADA_BLOQUEIA_QTD_ACIMA = valor;
    }

    private String BLOQ_VENCIDO;
    public String getBLOQ_VENCIDO() {
        if (BLOQ_VENCIDO == null) BLOQ_VENCIDO = "";
        return BLOQ_VENCIDO;
    }
    public void setBLOQ_VENCIDO(String valor) {
        this.BLOQ_VENCIDO = valor;
    }

    private String BALANCO_BIPA_SECAO_E_PRODUTO;
    public String getBALANCO_BIPA_SECAO_E_PRODUTO() {
        if (BALANCO_BIPA_SECAO_E_PRODUTO == null) BALANCO_BIPA_SECAO_E_PRODUTO = "";
        return BALANCO_BIPA_SECAO_E_PRODUTO;
    }
    public void setBALANCO_BIPA_SECAO_E_PRODUTO(String valor) {
        this.BALANCO_BIPA_SECAO_E_PRODUTO = valor;
    }
    private String SUPERMERCADO;
    public String getSUPERMERCADO() {
        if (SUPERMERCADO == null) SUPERMERCADO = "";
        return SUPERMERCADO;
    }
    public void setSUPERMERCADO(String valor) {
        this.SUPERMERCADO = valor;
    }
    private String CONFERENCIA_ENTRADA_BIPA1A1;
    public String getCONFERENCIA_ENTRADA_BIPA1A1() {
        if (CONFERENCIA_ENTRADA_BIPA1A1 == null) CONFERENCIA_ENTRADA_BIPA1A1 = "";
        return CONFERENCIA_ENTRADA_BIPA1A1;
    }
    public void setCONFERENCIA_ENTRADA_BIPA1A1(String valor) {
        this.CONFERENCIA_ENTRADA_BIPA1A1 = valor;
    }
    private String LIB;
    public String getLIB() {
        if (LIB == null) LIB = "";
        return LIB;
    }
    public void setLIB(String valor) {
        this.LIB = valor;
    }

    /**
     * Defaults to "N", unlike its neighbours that default to "".
     * separacaoFaltaCortaAutomaticamente only tests for "S", so the result is the same either way.
     */
    private String SEPARACAO_FALTA_CORTA_AUTO;
    public String getSEPARACAO_FALTA_CORTA_AUTO() {
        if (SEPARACAO_FALTA_CORTA_AUTO == null) SEPARACAO_FALTA_CORTA_AUTO = "N";
        return SEPARACAO_FALTA_CORTA_AUTO;
    }
    public void setSEPARACAO_FALTA_CORTA_AUTO(String valor) {
        this.SEPARACAO_FALTA_CORTA_AUTO = valor;
    }
	
	/**
	 * Loaded from JSON and copied by atualizar. No method shown here reads it beyond its getter.
	 */
	private String SEQUENCIA_RUAS;
    public String getSEQUENCIA_RUAS() {
        if (SEQUENCIA_RUAS == null) SEQUENCIA_RUAS = "";
        return SEQUENCIA_RUAS;
    }
    public void setSEQUENCIA_RUAS(String valor) {
        this.SEQUENCIA_RUAS = valor;
    }

    private String SEPARACAO_ITEM_POR_ITEM;
    public String getSEPARACAO_ITEM_POR_ITEM() {
        if (SEPARACAO_ITEM_POR_ITEM == null) SEPARACAO_ITEM_POR_ITEM = "";
        return SEPARACAO_ITEM_POR_ITEM;
    }
    public void setSEPARACAO_ITEM_POR_ITEM(String valor) {
        this.SEPARACAO_ITEM_POR_ITEM = valor;
    }

    /**
     * A non-empty LAYOUT_SEPARACAO wins: "3" returns 3. When it is empty, the method returns 1 if
     * the f.in check over the listed identity predicates holds, and 2 otherwise. The predicates
     * read the Global company, so the fallback follows that company's identity, not this object's.
     */
    public int layoutSeparacao() {
        if (!getLAYOUT_SEPARACAO().isEmpty()) {
            return Integer.parseInt(getLAYOUT_SEPARACAO());
        } else {
            if (f.in(isSOL(), isJF(), isCORSAN(), isARMAZEMDOSCOSMETICOS(), isZEROECIA(), isMEDRADO(), isLAMAR(), isARAGAO(), isCENTRALIMPORT(), isANA())) {
                return 1;
            } else {
                return 2;
            }
        }
    }
    /**
     * The three-way pattern used by most rule methods below: "S" forces true, "N" forces false,
     * and any other value, including the default "", falls back to the identity check. The
     * comparison is case-sensitive, so "s" falls through to the fallback.
     */
    public boolean separacaoInformaVolume() {
        if (getSEPARACAO_INFORMA_VOLUME().equals("S")) return true;
        if (getSEPARACAO_INFORMA_VOLUME().equals("N")) return false;
        if (f.in(isSOL(), isJF())) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Same three-way pattern. The fallback is the f.in check on isARAGAO alone.
     */
    public boolean conferenciaInformaVolume() {
        if (getCONFERENCIA_INFORMA_VOLUME().equals("S")) return true;
        if (getCONFERENCIA_INFORMA_VOLUME().equals("N")) return false;
        if (f.in(isARAGAO())) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Forced values come from this object's EXIBE_LOCAIS, but the fallback reads LOCAL_ESTOQUE
     * from the Empresa that Global.getGlobal().getEmpresa() returns. That value must be exactly
     * "S", and the f.in check over the listed predicates must also hold. With LOCAL_ESTOQUE at its
     * default "N", the fallback returns false.
     */
    public boolean exibeLocais() {
        if (getEXIBE_LOCAIS().equals("S")) return true;
        if (getEXIBE_LOCAIS().equals("N")) return false;
        return Global.getGlobal().getEmpresa().getLOCAL_ESTOQUE().equals("S") &&
                f.in(isSOL(), isMATHEUZAO(), isLAMAR(), isARAGAO());
    }
    /**
     * Three-way pattern. The fallback is the f.in check over isLAMAR and isARMAZEMDOSCOSMETICOS.
     */
    public boolean telaConferenciaOrcamentoApenasInformaVolume() {
        if (getTELA_CONFERENCIA_ORC_APENAS_INFORMA_VOLUME().equals("S")) return true;
        if (getTELA_CONFERENCIA_ORC_APENAS_INFORMA_VOLUME().equals("N")) return false;
        return f.in(isLAMAR(), isARMAZEMDOSCOSMETICOS());
    }
    /**
     * Three-way pattern whose fallback is the negation of logaNaEmpresaDeAcordoComLocalEstoque.
     * With an empty setting, the company is shown unless the f.in check on isARAGAO holds.
     */
    public boolean exibeEmpresa() {
        if (getEXIBE_EMPRESA().equals("S")) return true;
        if (getEXIBE_EMPRESA().equals("N")) return false;
        return !logaNaEmpresaDeAcordoComLocalEstoque();
    }
    /**
     * Both settings default to "N" when unset, so the result stays false until both are set to
     * exactly "S".
     */
    public boolean conferenciaEntradaCriaVolumeAutomaticamente() {
        return (getPALLETIZACAO().equals("S") && getPALLETIZACAO_GERA_VOLUME_AUTO().equals("S"));
    }

    /**
     * The note may be null. A note whose ENDERECA_AUTO is "S" forces true regardless of the
     * company setting. Otherwise the company's CONFERENCIA_ENTRADA_MOVIMENTA decides, and only an
     * exact "S" gives true.
     */
    public boolean conferenciaEntradaMovimentaAutomaticamente(ConferenciaNota2 nota) {
        if (nota != null && nota.getENDERECA_AUTO().equals("S")) return true;
        if (getCONFERENCIA_ENTRADA_MOVIMENTA().equals("S")) return true;
        return false;
    }

    /**
     * A note with ENDERECA_AUTO "S" forces true, and a company setting of "N" forces false. A
     * setting of "S" is not tested on its own, so "S" and "" both reach the same fallback: the
     * negation of the f.in check on isLAMAR.
     */
    public boolean conferenciaEntradaInformaVencimento(ConferenciaNota2 nota) {
        if (nota != null && nota.getENDERECA_AUTO().equals("S")) return true;
        if (getCONFENCIA_ENTRADA_INFORMA_VENCIMENTO().equals("N")) return false;
        return (!f.in(isLAMAR()));
    }
    /**
     * Three-way pattern. The fallback is the f.in check on isMEDRADO.
     */
    public boolean ignorarVencimentos() {
        if (getIGNORAR_VENCIMENTOS().equals("S")) return true;
        if (getIGNORAR_VENCIMENTOS().equals("N")) return false;
        if (f.in(isMEDRADO())) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Three-way pattern. The fallback is the f.in check on isARMAZEMDOSCOSMETICOS.
     */
    public boolean separacaoBipaSecaoEProduto() {
        if (getSEPARACAO_BIPA_SECAO_E_PRODUTO().equals("S")) return true;
        if (getSEPARACAO_BIPA_SECAO_E_PRODUTO().equals("N")) return false;
        if (f.in(isARMAZEMDOSCOSMETICOS())) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Three-way pattern. The fallback is isSERGIO, so with an empty setting either of the two
     * companies it covers returns true.
     */
    public boolean separacaoOperadorUnicoProduto() {
        if (getSEPARACAO_OPERADOR_UNICO_PRODUTO().equals("S")) return true;
        if (getSEPARACAO_OPERADOR_UNICO_PRODUTO().equals("N")) return false;
        return isSERGIO();
    }
    /**
     * Three-way pattern. The fallback returns the negation of the f.in check over isLAMAR and
     * isARAGAO, so an unset value shows sections for every other company.
     */
    public boolean exibeSecaoItensSeparacao() {
        if (getEXIBE_SECAO_ITENS_SEPARACAO().equals("S")) return true;
        if (getEXIBE_SECAO_ITENS_SEPARACAO().equals("N")) return false;
        return !f.in(isLAMAR(), isARAGAO());
    }
    /**
     * Same rule as exibeSecaoItensSeparacao, applied to EXIBE_SECAO_ITENS_CONFERENCIA.
     */
    public boolean exibeSecaoItensConferencia() {
        if (getEXIBE_SECAO_ITENS_CONFERENCIA().equals("S")) return true;
        if (getEXIBE_SECAO_ITENS_CONFERENCIA().equals("N")) return false;
        return !f.in(isLAMAR(), isARAGAO());
    }
    /**
     * Three-way pattern. The fallback is isARMAZEMDOSCOSMETICOS called directly, without f.in.
     */
    public boolean retornoPorPedido() {
        if (getRETORNO_POR_PEDIDO().equals("S")) return true;
        if (getRETORNO_POR_PEDIDO().equals("N")) return false;
        return isARMAZEMDOSCOSMETICOS();
    }
    /**
     * Three-way pattern. The fallback is the f.in check over the long list of identity predicates,
     * which mixes CNPJ-based and CLIENTE-based predicates.
     */
    public boolean seguePadraoSecoes() {
        if (getSEGUE_PADRAO_SECOES().equals("S")) return true;
        if (getSEGUE_PADRAO_SECOES().equals("N")) return false;
        return f.in(isMONGOIOS(), isCENTAURO_VC(), isCENTAURO_SUL(), isARAGAO(), isARMAZEMDOSCOSMETICOS(), isLAMAR(), isJF(), isSAOLUIZ(), isSOL(), isZEROECIA(), isCORSAN());
    }
    /**
     * getSINCRONIZA_SITE_WMS turns null into "N", so an unset value returns false at the "N"
     * check. The f.in fallback runs only for stored values other than "S" and "N".
     */
    public boolean sincronizacaoViaSITE() {
        if (getSINCRONIZA_SITE_WMS().equals("S")) return true;
        if (getSINCRONIZA_SITE_WMS().equals("N")) return false;
        return f.in(isMATHEUZAO(), isARMAZEMDOSCOSMETICOS(), isSERGIO());
    }
    /**
     * When f.isDebugMode() returns true, this method returns false before any setting is read.
     * Otherwise it uses the three-way pattern, and the fallback is the f.in check over
     * isARMAZEMDOSCOSMETICOS and isMATHEUZAO.
     */
    public boolean obrigaUsarCodigoBarrasSeparacao() {
        if (f.isDebugMode()) return false;
        if (getOBRIGA_USAR_CODIGO_BARRAS_SEPARACAO().equals("S")) return true;
        if (getOBRIGA_USAR_CODIGO_BARRAS_SEPARACAO().equals("N")) return false;
        return f.in(isARMAZEMDOSCOSMETICOS(), isMATHEUZAO());
    }
    /**
     * Same shape as obrigaUsarCodigoBarrasSeparacao, applied to CONFERENCIA_ENTRADA.
     */
    public boolean obrigaUsarCodigoBarrasConferenciaEntrada() {
        if (f.isDebugMode()) return false;
        if (getOBRIGA_USAR_CODIGO_BARRAS_CONFERENCIA_ENTRADA().equals("S")) return true;
        if (getOBRIGA_USAR_CODIGO_BARRAS_CONFERENCIA_ENTRADA().equals("N")) return false;
        return f.in(isARMAZEMDOSCOSMETICOS(), isMATHEUZAO());
    }

    /**
     * Same shape again, applied to BALANCO. The debug check repeated at the end cannot change the
     * result, because a true debug state has already returned false at the top.
     */
    public boolean obrigaUsarCodigoBarrasBalanco() {
        if (f.isDebugMode()) return false;
        if (getOBRIGA_USAR_CODIGO_BARRAS_BALANCO().equals("S")) return true;
        if (getOBRIGA_USAR_CODIGO_BARRAS_BALANCO().equals("N")) return false;
        return f.in(isARMAZEMDOSCOSMETICOS(), isMATHEUZAO()) && !f.isDebugMode();
    }
    /**
     * Three-way pattern with isSERGIO as the fallback.
     */
    public boolean enderecamentoConferenciaNota2ConfirmaVencimento() {
        if (getENDERECAMENTO_CONFERENCIA_NOTA2_CONFIRMA_VENCIMENTO().equals("S")) return true;
        if (getENDERECAMENTO_CONFERENCIA_NOTA2_CONFIRMA_VENCIMENTO().equals("N")) return false;
        return isSERGIO();
    }
    /**
     * Same as the vencimento variant, applied to the QUANTIDADE setting.
     */
    public boolean enderecamentoConferenciaNota2ConfirmaQuantidade() {
        if (getENDERECAMENTO_CONFERENCIA_NOTA2_CONFIRMA_QUANTIDADE().equals("S")) return true;
        if (getENDERECAMENTO_CONFERENCIA_NOTA2_CONFIRMA_QUANTIDADE().equals("N")) return false;
        return isSERGIO();
    }

    /**
     * A global printing gate comes first. Unless the Global configuration's IMPRESSAO equals
     * lowercase "s", the result is false even when this setting is "S". Past that gate, the
     * three-way pattern applies with isSERGIO as the fallback.
     */
    public boolean enderecamentoConferenciaNota2ImprimeEtiqueta() {
        if (!Global.getGlobal().getConfiguracao().getIMPRESSAO().equals("s")) return false;
        if (getENDERECAMENTO_CONFERENCIA_NOTA2_IMPRIME_ETIQUETA().equals("S")) return true;
        if (getENDERECAMENTO_CONFERENCIA_NOTA2_IMPRIME_ETIQUETA().equals("N")) return false;
        return isSERGIO();
    }
    /**
     * Depends only on the Global configuration's IMPRESSAO being exactly lowercase "s"; no company
     * setting takes part.
     */
    public boolean contagemConferenciaNota2ImprimeEtiqueta() {
        return Global.getGlobal().getConfiguracao().getIMPRESSAO().equals("s");
    }
    /**
     * Three-way pattern. The fallback is the f.in check on isCENTRALIMPORT.
     */
    public boolean avancaStatusSeparacaoApenasQuandoFinaliza() {
        if (getAVANCA_STATUS_SEPARACAO_APENAS_QUANDO_FINALIZA().equals("S")) return true;
        if (getAVANCA_STATUS_SEPARACAO_APENAS_QUANDO_FINALIZA().equals("N")) return false;
        return f.in(isCENTRALIMPORT());
    }

    /**
     * Inverted default: anything except an exact "N" blocks editing. An unset field reads as "",
     * and since "" is not "N" the result is true.
     */
    public boolean bloqueiaEdicaoItemBalanco() {
        return !getBLOQ_BALANCO_EDICAO_CONTAGEM().equals("N");
    }
    /**
     * Depends on TIPO_BALANCO alone. The result is true when f.parseIntDef on that string, with 0
     * as its second argument, returns a number greater than zero.
     */
    public boolean canBalancoRapido() {
        return f.parseIntDef(getTIPO_BALANCO(), 0) > 0 ;
    }

    /**
     * Maps a permission key, written without the PM_ prefix, to the matching getter. Every getter
     * returns "" for null. An unknown key also yields "", so a misspelled key looks exactly like
     * an unconfigured permission.
     */
    private String findPermissaoValor(String chave) {
        switch(chave) {
            case "MUDAR_PICKING": return getPM_MUDAR_PICKING();
            case "MUDAR_PICKING_CONSULTA_PRODUTO": return getPM_MUDAR_PICKING_CONSULTA_PRODUTO();
            case "EDITAR_PRODUTO_CONSULTA_PRODUTO": return getPM_EDITAR_PRODUTO_CONSULTA_PRODUTO();
            case "EDITAR_PRODUTO_CONSULTA_PRODUTO_CD_BARRA": return getPM_EDITAR_PRODUTO_CONSULTA_PRODUTO_CD_BARRA();
            case "ESTOQUE_ARMAZENADO":return getPM_ESTOQUE_ARMAZENADO();
            case "REENDERECAMENTO": return getPM_REENDERECAMENTO();
            case "LOTE_ENTRADA": return getPM_LOTE_ENTRADA();
            case "LOTE_SAIDA": return getPM_LOTE_SAIDA();
            case "BALANCO_RAPIDO": return getPM_BALANCO_RAPIDO();
            case "RESSUPRIMENTO": return getPM_RESSUPRIMENTO();
            case "ENDERECAMENTO": return getPM_ENDERECAMENTO();
            case "REPOSICAO": return getPM_REPOSICAO();
            case "REPOSICAO_DELETAR": return getPM_REPOSICAO_DELETAR();
            case "INFORMAR_ERRO": return getPM_INFORMAR_ERRO();
            case "ATIVAR_DESATIVAR_VALIDACAO_FORN": return getPM_ATIVAR_DESATIVAR_VALIDACAO_FORN();
            case "ATIVAR_DESATIVAR_VALIDACAO_FORN_FUNC": return getPM_ATIVAR_DESATIVAR_VALIDACAO_FORN_FUNC();
            case "ATIVAR_DESATIVAR_VALIDACAO_RUA_FUNC":return getPM_ATIVAR_DESATIVAR_VALIDACAO_RUA_FUNC();
            case "SEPARACAO_FALTA": return getPM_SEPARACAO_FALTA();
            case "PALLETIZACAO_ALTERA_QTD": return getPM_PALLETIZACAO_ALTERA_QTD();
            case "PALLETIZACAO_ALTERA_VENC": return getPM_PALLETIZACAO_ALTERA_VENC();
            case "CONSULTA_PROD_BLOQUEAR": return getPM_CONSULTA_PROD_BLOQUEAR();
            case "EST_ARM_BTN_NOVO": return getPM_EST_ARM_BTN_NOVO();
            case "EST_ARM_BTN_MOVER": return getPM_EST_ARM_BTN_MOVER();
            case "EST_ARM_BTN_DESCER": return getPM_EST_ARM_BTN_DESCER();
            case "EST_ARM_BTN_ALT": return getPM_EST_ARM_BTN_ALT();
            case "EST_ARM_BTN_ALT_QTD": return getPM_EST_ARM_BTN_ALT_QTD();
            case "EST_ARM_BTN_ALT_VENC": return getPM_EST_ARM_BTN_ALT_VENC();
            case "EST_ARM_BTN_REMOVER": return getPM_EST_ARM_BTN_REMOVER();
            case "EST_ARM_BTN_IMPRIMIR": return getPM_EST_ARM_BTN_IMPRIMIR();
            default: return "";
        }
    }

    public String checaPermissaoUsuario(String chave, String idUsuario) {
        // Retorna S se o idUsuario pode executar a funcionalidade de acordo com a PM
        // Retorna N se o idUsuario não pode executar a funcionalidade de acordo com a PM
        // Retorna '' se chave ou idUsuario estiverem em branco, ou se a PM não estiver configurada
        if (chave == null || chave.isEmpty() || idUsuario == null || idUsuario.isEmpty()) return "";
        // Neste ponto, achamos o valor configurado nas permissões
        String permissoes = findPermissaoValor(chave);
        // Se for TODOS, então pode tudo
        if (permissoes.equalsIgnoreCase("TODOS")) return "S";
        // Se estiver vazio, a permissão não está configurada
        if (permissoes.isEmpty()) return "";
        // Se o próprio usuário aparecer na permissão é liberado o acesso
        if (contemUsuario(permissoes, idUsuario)) {
            return "S";
        } else {
            return "N";
        }
    }

    /**
     * Whole-token search. A hit counts only when the characters on both sides of it are string
     * ends or non-letter, non-digit characters, so commas, spaces or semicolons all work as
     * separators. Example: in "12,123" the id "2" is found at index 1 (preceded by '1') and at
     * index 4 (preceded by '1'), so both hits are rejected and the result is false. Restarting the
     * search at i + 1 also finds hits that overlap a rejected one.
     */
    private static boolean contemUsuario(String lista, String id) {
        int i = lista.indexOf(id);
        while (i >= 0) {
            int fim = i + id.length();
            boolean inicioOk = i == 0 || !Character.isLetterOrDigit(lista.charAt(i - 1));
            boolean fimOk = fim == lista.length() || !Character.isLetterOrDigit(lista.charAt(fim));
            if (inicioOk && fimOk) return true;
            i = lista.indexOf(id, i + 1);
        }
        return false;
    }

    /**
     * True only for an exact uppercase "S". The unset default "" gives false.
     */
    public boolean pickingPorEmpresa() {
        // Considera o picking apenas por empresa
        return getPICKING_POR_EMPRESA().equals("S");
    }
    /**
     * Exact "S" only. The default "" gives false.
     */
    public boolean supermercado() {
        return getSUPERMERCADO().equals("S");
    }
    /**
     * Exact "S" only. The default "" gives false.
     */
    public boolean conferenciaEntradaBipa1A1() {
        return getCONFERENCIA_ENTRADA_BIPA1A1().equals("S");
    }

    /**
     * Returns a constant false, whatever the company or its settings.
     */
    public boolean entradaSaidaSincronizadaSGI() {
        return false;
    }
    public boolean exibeBotaoSobraProdutoRetornoViagem() {
        return false;
    }
    /**
     * Depends only on the CNPJ identity check, with no stored setting to override it.
     */
    public boolean exibeBotaoSobraGeralRetornoViagem() {
        return isMONGOIOS();
    }
    /**
     * Not configurable. The result is the f.in check over three identity predicates, all evaluated
     * against the Global company.
     */
    public boolean canReposicao() {
        return f.in(isMATHEUZAO(), isSUSSUARANA(), isCENTRALSM());
    }
    /**
     * The two picking-capacity rules below both reduce to the f.in check on isMONGOIOS.
     */
    public boolean obrigaInformarCapacidadePickingAntesMudaSecao() {
        return f.in(isMONGOIOS());
    }
    public boolean obrigaInformarQtdMinPickingAntesMudaSecao() {
        return f.in(isMONGOIOS());
    }
    /**
     * Only an exact "S" in BLOQ_VENCIDO forbids past dates. The default "" allows them.
     */
    public boolean permiteEscolherValidadeAnteriorADataAtual() {
        return !getBLOQ_VENCIDO().equals("S");
    }
    /**
     * Fixed to the isZEROECIA identity check, with no setting.
     */
    public boolean balancoRapidoConsideraVencimento() {
        return isZEROECIA();
    }
    /**
     * Returns a constant false, whereas the conference variant below depends on isMONGOIOS.
     */
    public boolean finalizarSeparacaoCargaPerguntaNumeroCaixas() {
        return false;
    }
    public boolean finalizarConferenciaCargaPerguntaNumeroCaixas() {
        return isMONGOIOS();
    }
    /**
     * The f.in check on isPRODIBEL alone; no stored setting overrides it.
     */
    public boolean exibeReferenciaProdutos() {
        return f.in(isPRODIBEL());
    }

    /**
     * Two-way only: an exact "S" gives true and anything else, including "N" and the default "",
     * gives false. There is no identity fallback.
     */
    public boolean conferenciaEntradaBloqueiaQtdAcimaDaNota() {
        if (getCONF_ENTRADA_BLOQUEIA_QTD_ACIMA().equals("S")) return true;
        return false;
    }
    /**
     * Also drives the fallback of exibeEmpresa. A company matching this check hides the company
     * display unless EXIBE_EMPRESA forces "S".
     */
    public boolean logaNaEmpresaDeAcordoComLocalEstoque() {
        return f.in(isARAGAO());
    }
    /**
     * The rules from here to the release password that depend only on isMONGOIOS have no stored
     * setting to override them.
     */
    public boolean produtoSemEnderecoIgnoraTravaSecao() {
        return isMONGOIOS();
    }

    public boolean retornoViagemInformaNumeroCaixas() {
        return isMONGOIOS();
    }
    public boolean retornoViagemLancamentoAutomaticoConsideraVencimento() {
        return isMONGOIOS();
    }
    // Sem senha de liberação configurada, usa a senha padrão para esta empresa
    public String senhaLiberacao() {
        // The ternary condition groups as (LIB empty && isMONGOIOS()). The fixed literal is
        // returned only for that company when LIB is unset, and every other case returns LIB
        // itself. Example: with LIB unset and a different Global company, the result is "".
        return getLIB().isEmpty() && isMONGOIOS() ? "<SENHA_LIBERACAO_PADRAO>" : getLIB();
    }
    /**
     * Exact "S" only. The getter's default of "N" gives false.
     */
    public boolean separacaoFaltaCortaAutomaticamente() {
        return getSEPARACAO_FALTA_CORTA_AUTO().equals("S");
    }

    /**
     * Two-way rule: an exact "S" in BALANCO_TRAVA_TELA_CONSULTA gives true, and anything else
     * gives false.
     */
    public boolean balancoAbertoBloqueiaUsoTelaConsultaProduto() {
        if (getBALANCO_TRAVA_TELA_CONSULTA().equals("S")) return true;
        return false;
    }
    /**
     * Shares the same setting as the consulta-produto lock. Changing BALANCO_TRAVA_TELA_CONSULTA
     * affects both screens at once.
     */
    public boolean balancoAbertoBloqueiaUsoTelaBalanco() {
        return balancoAbertoBloqueiaUsoTelaConsultaProduto();
    }
    /**
     * Depends only on isMONGOIOS, independent of BALANCO_TRAVA_TELA_CONSULTA.
     */
    public boolean checaBloqueioTelaConsultaProduto() {
        if (isMONGOIOS()) return true;
        return false;
    }
    /**
     * Two-way rule on BALANCO_BIPA_SECAO_E_PRODUTO: exact "S" gives true, anything else gives
     * false.
     */
    public boolean balancoBipaSecaoEProduto() {
        if (getBALANCO_BIPA_SECAO_E_PRODUTO().equals("S")) return true;
        return false;
    }
    /**
     * The only rule that negates isMONGOIOS, so every other company, and the state with no Global
     * company, gets the warning.
     */
    public boolean separacaoTrocaDeRuaAvisaOperador() {
        return !isMONGOIOS();
    }

    /**
     * Three-way pattern. The fallback reads the Global configuration's
     * CONFERENCIA_CARGA_ITEM_POR_ITEM and returns true only for lowercase "s", unlike the
     * uppercase "S" this method checks in its own setting.
     */
    public boolean separacaoCargaItemPorItem() {
        if (getSEPARACAO_ITEM_POR_ITEM().equals("S")) return true;
        if (getSEPARACAO_ITEM_POR_ITEM().equals("N")) return false;
        return Global.getGlobal().getConfiguracao().getCONFERENCIA_CARGA_ITEM_POR_ITEM().equals("s");
    }
    /**
     * Returns a constant false, unlike separacaoOperadorUnicoProduto, which has a setting and an
     * isSERGIO fallback.
     */
    public boolean conferenciaOperadorUnicoProduto() {
        return false;
    }
}
