package br.com.dravotec.wms2.beans;

import br.com.dravotec.wms2.bd.DBBalancoItensSecoesVencimentos;
import br.com.dravotec.wms2.bd.DBEmpresa;
import br.com.dravotec.wms2.bd.DBFornecedor;
import br.com.dravotec.wms2.validacoes.Conversor;

import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import java.util.ArrayList;
import java.util.Date;

import org.joda.time.LocalDate;

public class Balanco2 {
  public static final String SITUACAO_SEPARACAO = "1";
  public static final String SITUACAO_CENFERENCIA = "2";
  public static final String SITUACAO_FALTA = "3";

  private int ID_BALANCO_CAB;
  private int COD_EMP;
  private String NOME_EMP;
  private String OBS;
  private Date DATA_GERACAO;
  private String RECONTAGEM;
  private Empresa empresa;
  private ArrayList<BalancoItemSecaoVencimento> itensPorSecao = new ArrayList<>();
  private ArrayList<BalancoItemSecaoVencimento> itensPorProduto = new ArrayList<>();
  private ArrayList<BalancoItemSecaoVencimento> todosItensPorSecao = new ArrayList<>();

  private String CONTADO;
  private String RECONTADO;
  private String COD_FUNC_CONTADO;
  private String COD_FUNC_RECONTADO;
  private Date DATA_HORA_CONTADO;
  private Date DATA_HORA_RECONTADO;
  private String CONSIDERA_VALIDADE;

  private String STATUS;

  /**
   * Replaced as a whole by carregarRuas and carregarSecoes.
   */
  private ArrayList<AutoCompleteItem> ruas = new ArrayList<>();
  private ArrayList<AutoCompleteItem> secoes = new ArrayList<>();
  private ArrayList<Fornecedor> fornecedores = new ArrayList<>();

  public Balanco2() {
  }

  /**
   * tipo must be non-null. ID_BALANCO_CAB, COD_EMP, OBS and STATUS are read unconditionally. The
   * other fields are read only when their key exists, so a missing key leaves the field null and
   * the defaulting getters supply "N" or "". Date strings are parsed by
   * Conversor.converterStringEmDate.
   */
  public Balanco2(TJSONObject json, App.TIPO_JSON tipo) {
    if (tipo.equals(App.TIPO_JSON.COM_TIPO)) {
      this.setID_BALANCO_CAB(json.getInt("ID_BALANCO_CAB_TP_INT"));
      this.setCOD_EMP(json.getInt("COD_EMP_TP_INT"));
      this.setOBS(json.getString("OBS_TP_STR"));
      this.setSTATUS(json.getString("STATUS_TP_STR"));
      if (json.has("CONSIDERA_VALIDADE_TP_STR"))
        this.setCONSIDERA_VALIDADE(json.getString("CONSIDERA_VALIDADE_TP_STR"));
      if (json.has("DATA_GERACAO_TP_DTM"))
        this.setDATA_GERACAO(Conversor.converterStringEmDate(json.getString("DATA_GERACAO_TP_DTM")));
      if (json.has("CONTADO_TP_STR"))
        this.setCONTADO(json.getString("CONTADO_TP_STR"));
      if (json.has("RECONTADO_TP_STR"))
        this.setRECONTADO(json.getString("RECONTADO_TP_STR"));
      if (json.has("COD_FUNC_CONTADO_TP_STR"))
        this.setCOD_FUNC_CONTADO(json.getString("COD_FUNC_CONTADO_TP_STR"));
      if (json.has("COD_FUNC_RECONTADO_TP_STR"))
        this.setCOD_FUNC_RECONTADO(json.getString("COD_FUNC_RECONTADO_TP_STR"));
      if (json.has("DATA_HORA_CONTADO_TP_DTM"))
        this.setDATA_HORA_CONTADO(Conversor.converterStringEmDate(json.getString("DATA_HORA_CONTADO_TP_DTM")));
      if (json.has("DATA_HORA_RECONTADO_TP_DTM"))
        this.setDATA_HORA_RECONTADO(Conversor.converterStringEmDate(json.getString("DATA_HORA_RECONTADO_TP_DTM")));
      // In the typed form, the company name comes from NOME_ABREV in the first row of the nested
      // EMPRESAS table. An empty or null table leaves NOME_EMP null, and getNOME_EMP then returns
      // "".
      if (json.has("EMPRESAS_TP_TBL")) {
        TJSONArray empresas = json.getJSONArray("EMPRESAS_TP_TBL");
        if ((empresas != null) && (empresas.size() > 0)) {
          TJSONObject empresa = empresas.getAsJsonObject(0);
          this.setNOME_EMP(empresa.getString("NOME_ABREV_TP_STR"));
        }
      }
    } else {
      this.setID_BALANCO_CAB(json.getInt("ID_BALANCO_CAB"));
      this.setCOD_EMP(json.getInt("COD_EMP"));
      this.setOBS(json.getString("OBS"));
      this.setSTATUS(json.getString("STATUS"));
      if (json.has("DATA_GERACAO"))
        this.setDATA_GERACAO(Conversor.converterStringEmDate(json.getString("DATA_GERACAO")));
      if (json.has("CONTADO"))
        this.setCONTADO(json.getString("CONTADO"));
      if (json.has("RECONTADO"))
        this.setRECONTADO(json.getString("RECONTADO"));
      if (json.has("NOME_EMP"))
        this.setNOME_EMP(json.getString("NOME_EMP"));
      if (json.has("CONSIDERA_VALIDADE"))
        this.setCONSIDERA_VALIDADE(json.getString("CONSIDERA_VALIDADE"));
      if (json.has("DATA_HORA_CONTADO"))
        this.setDATA_HORA_CONTADO(Conversor.converterStringEmDate(json.getString("DATA_HORA_CONTADO")));
      if (json.has("DATA_HORA_RECONTADO"))
        this.setDATA_HORA_RECONTADO(Conversor.converterStringEmDate(json.getString("DATA_HORA_RECONTADO")));
    }
  }

  public String getSTATUS() {
    return STATUS;
  }

  public void setSTATUS(String STATUS) {
    this.STATUS = STATUS;
  }

  /**
   * Loads with every filter empty, page 0, and no complement or ordering.
   */
  public void carregarItensPorSecao() {
    this.carregarItensPorSecao("", "", "", "", "", 0, "", "");
  }

  public void carregarItensPorSecao(String codSecao, String codRua, String codEndereco, String codProduto, String secao, int numpag,
          String complemento, String ordem) {
    Global.incFunc();
    this.setItensPorSecao(DBBalancoItensSecoesVencimentos.getBalancoItens(this.getID_BALANCO_CAB(), 0, 0, "", codSecao, codProduto, codRua,
            codEndereco, secao, "", numpag, complemento, ordem));
    this.setTodosItensPorSecao(DBBalancoItensSecoesVencimentos.getBalancoItens(this.getID_BALANCO_CAB(), 0, 0, "", "", "", "", "", "", "",
            numpag, "", ordem));
  }

  public void carregarRuas(int codigoLeitura) {
    Global.incFunc();
    // The reading code is passed through to the query, and the stored list is replaced rather than
    // merged.
    this.ruas = DBBalancoItensSecoesVencimentos.getRuasBalanco(this.ID_BALANCO_CAB, codigoLeitura);
  }

  public void carregarSecoes(int codigoLeitura) {
    Global.incFunc();
    this.secoes = DBBalancoItensSecoesVencimentos.getSecoesBalanco(this.ID_BALANCO_CAB, codigoLeitura);
  }

  public void carregarFornecedores(int cod_bar) {
    Global.incFunc();
    // Wraps the result in a new ArrayList, so the field holds its own list instance.
    this.setFornecedores(new ArrayList<>(DBFornecedor.getFornecedoresBalanco(this.getID_BALANCO_CAB(), cod_bar)));
  }

  public void carregarItensPorProduto(String codProd, String codFornc, String codDepo, String codRua, String codEnd, int numpag, String complemento,
          String ordem) {
    Global.incFunc();
    // Each call replaces itensPorProduto with a new result, independent of the section lists.
    this.setItensPorProduto(DBBalancoItensSecoesVencimentos.getBalancoItens(this.getID_BALANCO_CAB(), 0, 0, codProd, codRua, "", "", "", codEnd, "",
            numpag, complemento, ordem));
  }

  public ArrayList<AutoCompleteItem> getRuas() {
    return ruas;
  }

  public ArrayList<AutoCompleteItem> getSecoes() {
    return secoes;
  }

  public BalancoItemSecaoVencimento buscaItem(String codBarras, String lote, LocalDate venc) {
    Global.incFunc();
    if ((codBarras != null) && (!codBarras.isEmpty())) {
      for (BalancoItemSecaoVencimento item : this.getTodosItensPorSecao())
        if (item.checa(codBarras, lote, venc))
          return item;
    }

    return null;
  }

  /**
   * Returns the first item whose COD_SEC equals the given code, skipping items with a null code. A
   * null or empty argument returns null without scanning.
   */
  public BalancoItemSecaoVencimento buscaItemPorSecao(String cod_sec) {
    Global.incFunc();
    if ((cod_sec != null) && (!cod_sec.isEmpty())) {
      for (BalancoItemSecaoVencimento item : this.getTodosItensPorSecao()) {
        if ((item.getCOD_SEC() != null) && (item.getCOD_SEC().equals(cod_sec)))
          return item;
      }
    }

    return null;
  }

  public ArrayList<Fornecedor> getFornecedores() {
    return fornecedores;
  }

  public void setFornecedores(ArrayList<Fornecedor> fornecedores) {
    this.fornecedores = fornecedores;
  }

  public int getID_BALANCO_CAB() {
    return ID_BALANCO_CAB;
  }

  public void setID_BALANCO_CAB(int ID_BALANCO_CAB) {
    this.ID_BALANCO_CAB = ID_BALANCO_CAB;
  }

  public int getCOD_EMP() {
    return COD_EMP;
  }

  public void setCOD_EMP(int COD_EMP) {
    this.COD_EMP = COD_EMP;
  }

  public String getOBS() {
    return OBS;
  }

  public void setOBS(String OBS) {
    this.OBS = OBS;
  }

  public Date getDATA_GERACAO() {
    return DATA_GERACAO;
  }

  public void setDATA_GERACAO(Date DATA_GERACAO) {
    this.DATA_GERACAO = DATA_GERACAO;
  }

  /**
   * A null value is stored back as "N", so the field itself changes on the first read. A later
   * setRECONTAGEM(null) is turned into "N" again on the next read. CONTADO, RECONTADO and
   * CONSIDERA_VALIDADE work the same way, and NOME_EMP defaults to "".
   */
  public String getRECONTAGEM() {
    if (this.RECONTAGEM == null)
      this.RECONTAGEM = "N";
    return RECONTAGEM;
  }

  public void setRECONTAGEM(String RECONTAGEM) {
    this.RECONTAGEM = RECONTAGEM;
  }

  public ArrayList<BalancoItemSecaoVencimento> getItensPorSecao() {
    return itensPorSecao;
  }

  public void setItensPorSecao(ArrayList<BalancoItemSecaoVencimento> itensPorSecao) {
    this.itensPorSecao = itensPorSecao;
  }

  public ArrayList<BalancoItemSecaoVencimento> getItensPorProduto() {
    return itensPorProduto;
  }

  public void setItensPorProduto(ArrayList<BalancoItemSecaoVencimento> itensPorProduto) {
    this.itensPorProduto = itensPorProduto;
  }

  public ArrayList<BalancoItemSecaoVencimento> getTodosItensPorSecao() {
    return todosItensPorSecao;
  }

  public void setTodosItensPorSecao(ArrayList<BalancoItemSecaoVencimento> todosItensPorSecao) {
    this.todosItensPorSecao = todosItensPorSecao;
  }

  public String getCONTADO() {
    if (this.CONTADO == null)
      this.CONTADO = "N";
    return CONTADO;
  }

  public void setCONTADO(String CONTADO) {
    this.CONTADO = CONTADO;
  }

  public String getRECONTADO() {
    if (this.RECONTADO == null)
      this.RECONTADO = "N";
    return RECONTADO;
  }

  public void setRECONTADO(String RECONTADO) {
    this.RECONTADO = RECONTADO;
  }

  public String getNOME_EMP() {
    if (this.NOME_EMP == null)
      this.NOME_EMP = "";
    return NOME_EMP;
  }

  public void setNOME_EMP(String NOME_EMP) {
    this.NOME_EMP = NOME_EMP;
  }

  public Date getDATA_HORA_CONTADO() {
    return DATA_HORA_CONTADO;
  }

  public void setDATA_HORA_CONTADO(Date DATA_HORA_CONTADO) {
    this.DATA_HORA_CONTADO = DATA_HORA_CONTADO;
  }

  public Date getDATA_HORA_RECONTADO() {
    return DATA_HORA_RECONTADO;
  }

  public void setDATA_HORA_RECONTADO(Date DATA_HORA_RECONTADO) {
    this.DATA_HORA_RECONTADO = DATA_HORA_RECONTADO;
  }

  public String getCOD_FUNC_CONTADO() {
    return COD_FUNC_CONTADO;
  }

  public void setCOD_FUNC_CONTADO(String COD_FUNC_CONTADO) {
    this.COD_FUNC_CONTADO = COD_FUNC_CONTADO;
  }

  public String getCOD_FUNC_RECONTADO() {
    return COD_FUNC_RECONTADO;
  }

  public void setCOD_FUNC_RECONTADO(String COD_FUNC_RECONTADO) {
    this.COD_FUNC_RECONTADO = COD_FUNC_RECONTADO;
  }

  public String getCONSIDERA_VALIDADE() {
    if (this.CONSIDERA_VALIDADE == null)
      this.CONSIDERA_VALIDADE = "N";
    return CONSIDERA_VALIDADE;
  }

  public void setCONSIDERA_VALIDADE(String CONSIDERA_VALIDADE) {
    this.CONSIDERA_VALIDADE = CONSIDERA_VALIDADE;
  }

  /**
   * Loads the company for COD_EMP on first use and caches it. Changing COD_EMP later does not
   * reload it. If DBEmpresa returns null, the lookup is retried on every call.
   */
  public Empresa getEmpresa() {
    if (this.empresa == null)
      this.empresa = DBEmpresa.getEmpresa(this.getCOD_EMP());
    return empresa;
  }
}
