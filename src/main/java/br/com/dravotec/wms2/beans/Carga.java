/*
 * Holds one load's header fields and caches lists of its items, sections, ruas, blocks and
 * suppliers, all fetched from the DB classes by COD_BORD. The header comes from one of two
 * constructors: a TJSONObject one (typed or plain keys) or a Gson JsonObject one. The carregar...
 * methods must run before the lookups: buscaItem, getItensPorCodigo, the rua helpers and JSONItens
 * only scan the in-memory lists, so before loading they give null, empty or "". The isFinalizada
 * family queries the database on every call, and the dock is loaded lazily on first use.
 */
package br.com.dravotec.wms2.beans;

import br.com.dravotec.wms2.bd.DBCargaItens;
import br.com.dravotec.wms2.bd.DBDoca;
import br.com.dravotec.wms2.bd.DBFornecedor;
import br.com.dravotec.wms2.bd.DBSecao;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;

public class Carga {
	
	private String COD_BORD;
	private int COD_EMP;
	private String NOME_RESP;
	private Date DATA;
	private String OBS1;
	private String OBS2;
	private String OBS3;
	private String COD_VEND;
	private int ID;
	private String TIPO;
	private String STATUS;
	private String COD_CONFERENTE;		
	private ArrayList<CargaItem> itens = new ArrayList<CargaItem>();
	private ArrayList<CargaItem> todosItens = new ArrayList<CargaItem>();
	/**
	 * Filled only by carregarItensNaoSincronizados and read by JSONItens, exposed as
	 * get/setItensNaoSincronizados.
	 */
	private ArrayList<CargaItem> itensSincronizacao = new ArrayList<CargaItem>();
	/**
	 * Holds at most one element, the head of itens, and is rebuilt on each carregarItens call.
	 */
	private ArrayList<CargaItem> primeiroItem = new ArrayList<CargaItem>();
	private ArrayList<Secao> secoes = new ArrayList<Secao>();
	private ArrayList<SecaoRua> ruas = new ArrayList<SecaoRua>();
	private ArrayList<SecaoBloco> blocos = new ArrayList<SecaoBloco>();
	private String ULTIMO_PRODUTO;		
	private String SITUACAO;
	private ArrayList<Fornecedor> fornecedores = new ArrayList<Fornecedor>();
	/**
	 * Holds "S" or "N", set by both JSON constructors from their emSeparacao argument; the getter
	 * turns null into "S".
	 */
	private String EM_SEPARACAO;
	private String SEPARADO;
	private String CONFERIDO;
	private String SIT_ATUAL;
	private String SEP_VALIDA_FORN;
	private int ID_DOCA;
	private int NR_CAIXAS;
	/**
	 * Cache for getDoca; stays null until a positive ID_DOCA has been looked up.
	 */
	private Doca doca;	
	private ArrayList<SecaoRua> ruasPendentesOperador = new ArrayList<SecaoRua>();		
	private ArrayList<SecaoRua> ruasPendentesOperadorSemProdutosPulados = new ArrayList<SecaoRua>();
	/**
	 * Exposed through get/setFornecedoresPendentesOperador and filled by carregarFornecedores with
	 * the getFornecedoresCarga(..., true) result.
	 */
	private ArrayList<Fornecedor> fornecedoresJaSeparadosOuConferidos = new ArrayList<Fornecedor>();
	
	/* SITUAÇÕES */	
	public static final String SITUACAO_DIGITACAO = "0";
	public static final String SITUACAO_SEPARACAO = "1";
	public static final String SITUACAO_CENFERENCIA = "2";
	public static final String SITUACAO_FALTA = "3";
	
	/**
	 * Leaves scalar fields null or 0 and all lists empty; EM_SEPARACAO and SEP_VALIDA_FORN get
	 * their defaults only when their getters are first called.
	 */
	public Carga() {}
		
	public String getCOD_BORD() {
		return COD_BORD;
	}
	
	public void setCOD_BORD(String valor) {
		this.COD_BORD = valor;
	}
	
	public int getCOD_EMP() {
		return COD_EMP;
	}
	
	public void setCOD_EMP(int valor) {
		this.COD_EMP = valor;
	}
	
	public String getNOME_RESP() {
		return NOME_RESP;
	}
	
	public void setNOME_RESP(String valor) {
		this.NOME_RESP = valor;
	}
	
	public Date getDATA() {
		return DATA;
	}
	
	public void setDATA(Date date) {
		this.DATA = date;
	}
	
	public String getOBS1() {
		return OBS1;
	}
	
	public void setOBS1(String valor) {
		this.OBS1 = valor;
	}
	
	public String getOBS2() {
		return OBS2;
	}
	
	public void setOBS2(String valor) {
		this.OBS2 = valor;
	}
	
	public String getOBS3() {
		return OBS3;
	}
	
	public void setOBS3(String valor) {
		this.OBS3 = valor;
	}

	public String getCOD_VEND() {
		return COD_VEND;
	}
	
	public void setCOD_VEND(String valor) {
		this.COD_VEND = valor;
	}
	
	public int getID() {
		return ID;
	}
	
	public void setID(int valor) {
		this.ID = valor;
	}
	
	public String getTIPO() {
		return TIPO;
	}
	
	public void setTIPO(String valor) {
		this.TIPO = valor;
	}
	
	public ArrayList<CargaItem> getItens() {
		return itens;
	}		
	
	public ArrayList<CargaItem> getPrimeiroItem(){
		return primeiroItem;
	}
	
	public void setItens(ArrayList<CargaItem> itens) {
		this.itens = itens;
	}
	
	public String getSTATUS() {
		return STATUS;
	}
	
	public void setSTATUS(String valor) {
		this.STATUS = valor;
	}
	
	public String getCOD_CONFERENTE() {
		return COD_CONFERENTE;
	}
	
	public void setCOD_CONFERENTE(String valor) {
		this.COD_CONFERENTE = valor;
	}			
	
	/** 
	 * Carrega todos os itens apenas em memória
	 * */
	public void carregarItens(){		
		this.carregarItens("", "", "", "", "");
	}
	
	/**
	 * Carrega os itens apenas em memória
	 * Filtra por seção, situação, fornecedor, rua e produto
	 * */	
	public void carregarItens(String secao, String situacao, String fornecedor, String rua, String produto){
		Global.incFunc();
		this.setItens(DBCargaItens.getCargaItens(this.getCOD_BORD(), "", "", secao, situacao, fornecedor, rua, produto, false, false));
		this.setTodosItens(DBCargaItens.getCargaItens(this.getCOD_BORD(), "", "", "", "", "", "", "", false, false));
		
		// A new list is assigned rather than clearing the old one, so a reference taken earlier
		// from getPrimeiroItem keeps its old content; an empty itens leaves primeiroItem empty.
		this.primeiroItem = new ArrayList<CargaItem>();
		if(this.getItens().size() > 0){
			this.primeiroItem.add(this.getItens().get(0));
		}		
	}
	
	/** Carrega todos os itens não sincronizados/confirmados apenas em memória */
	public void carregarItensNaoSincronizados(boolean sincronizar){
		Global.incFunc();
		// Only the last two boolean arguments differ: true sets the first flag, false sets the
		// second. Either result replaces the list JSONItens reads.
		if(sincronizar){
			this.setItensNaoSincronizados(DBCargaItens.getCargaItens(this.getCOD_BORD(), "", "", "", "", "", "", "", true, false));
		}else{
			this.setItensNaoSincronizados(DBCargaItens.getCargaItens(this.getCOD_BORD(), "", "", "", "", "", "", "", false, true));
		}
	}
	
	/** Carrega do banco de dados as seções, ruas e blocos da carga */
	public void carregarSecoesRuasBlocos(){
		Global.incFunc();
		this.setSecoes(DBSecao.getSecoesCarga(this.getCOD_BORD()));
		// Ruas are loaded three times with different flag pairs: (false, false) for all ruas,
		// (true, false) for ruasPendentesOperador, (true, true) for the variant without skipped
		// products.
		this.setRuas(DBSecao.getRuasCarga(this.getCOD_BORD(), false, false));
		this.setBlocos(DBSecao.getBlocosCarga(this.getCOD_BORD(), false));
		this.setRuasPendentesOperador(DBSecao.getRuasCarga(this.getCOD_BORD(), true, false));
		this.setRuasPendentesOperadorSemProdutosPulados(DBSecao.getRuasCarga(this.getCOD_BORD(), true, true));
	}

	public void carregarFornecedores(){
		Global.incFunc();
		// Each result is copied into a new ArrayList, so later changes to these lists do not touch
		// the list object the DB call returned.
		this.setFornecedores(new ArrayList<Fornecedor>(DBFornecedor.getFornecedoresCarga(this.getCOD_BORD(), false)));
		this.setFornecedoresPendentesOperador(new ArrayList<Fornecedor>(DBFornecedor.getFornecedoresCarga(this.getCOD_BORD(), true)));
	}
		
	public ArrayList<Secao> getSecoes() {
		return secoes;
	}
	
	public void setSecoes(ArrayList<Secao> secoes) {
		this.secoes = secoes;
	}
		
	public ArrayList<SecaoRua> getRuas() {
		return ruas;
	}

	public void setRuas(ArrayList<SecaoRua> ruas) {
		this.ruas = ruas;
	}
	
	public ArrayList<SecaoBloco> getBlocos() {
		return blocos;
	}
	
	public void setBlocos(ArrayList<SecaoBloco> blocos) {
		this.blocos = blocos;
	}
	
	public boolean isFinalizada(){
		Global.incFunc();
		// Counts the items still pending: status "SP" while in separation (EM_SEPARACAO "S", also
		// the default when unset), otherwise "CP". The load is finished when that count is zero;
		// for example, two "SP" items left during separation give false.
		return DBCargaItens.getCargaItens(this.getCOD_BORD(), "", "", "", (getEM_SEPARACAO().equals("S") ? "SP" : "CP"), "", "", "", false, false).size() == 0;
	}
	
	public boolean isSecaoFinalizada(String secao){
		Global.incFunc();
		// Same pending count as isFinalizada, narrowed to one section; a fresh query runs on every
		// call.
		return DBCargaItens.getCargaItens(this.getCOD_BORD(), "", "", secao, (getEM_SEPARACAO().equals("S") ? "SP" : "CP"), "", "", "", false, false).size() == 0;
	}
	
	public boolean isFornecedorFinalizado(String fornecedor){
		Global.incFunc();
		// Same pending count as isFinalizada, narrowed to one supplier through the fornecedor
		// filter.
		return DBCargaItens.getCargaItens(this.getCOD_BORD(), "", "", "", (getEM_SEPARACAO().equals("S") ? "SP" : "CP"), fornecedor, "", "", false, false).size() == 0;
	}
		
	/* Busca o item da carga na lista de itens em memória */
	public CargaItem buscaItem(String codigo, String codigoPeso){
		Global.incFunc();
		// A null or empty code returns null at once, before any item is checked.
		if(codigo == null || codigo.isEmpty()){
			return null;
		}
		for(CargaItem item : this.getTodosItens()){
			if(item.checa(codigo, codigoPeso)){
				return item;				
			}		
		}
		return null;
	}	
	
	public ArrayList<CargaItem> getTodosItens() {
		return todosItens;
	}
	
	public void setTodosItens(ArrayList<CargaItem> todosItens) {
		this.todosItens = todosItens;
	}
	
	public String getSITUACAO() {
		return SITUACAO;
	}
	
	public void setSITUACAO(String valor) {
		SITUACAO = valor;
	}
	
	public TJSONArray JSONItens(){
		TJSONArray jsonArray = new TJSONArray();
		TJSONObject jsonObject;
		// Reads itensSincronizacao, so carregarItensNaoSincronizados must run first; otherwise the
		// array comes back empty.
		for(CargaItem item : this.getItensNaoSincronizados()){
			// An item is sent only when at least one local quantity is positive; for example,
			// conferido 0, falta 0 and falta conferência 2 still sends it. The comparisons unbox,
			// so all three values must be non-null.
			if(item.getQTD_CONFERIDO_LOCAL() > 0 || item.getQTD_FALTA_LOCAL() > 0 || item.getQTD_FALTA_CONFERENCIA_LOCAL() > 0){
				jsonObject = new TJSONObject();
				
				//TIPOS JSON
				jsonObject.addPairs("COD_PROD", item.getCOD_PROD());
				// Stock location 2 sends the product's COD_SEC2 as COD_SEC; a null location or any
				// other id sends COD_SEC.
				if(Global.getGlobal().getLocalEstoque() != null && Global.getGlobal().getLocalEstoque().getID_LOCAL_ESTOQUE() == 2){
					jsonObject.addPairs("COD_SEC", item.getProduto().getCOD_SEC2());
				}else{
					jsonObject.addPairs("COD_SEC", item.getProduto().getCOD_SEC());	
				}		
				// Quantities are sent as doubles via doubleValue, whatever numeric wrapper the
				// item uses.
				jsonObject.addPairs("TOTAL_ITENS", item.getQTD().doubleValue());
				jsonObject.addPairs("QTD", item.getQTD_CONFERIDO_LOCAL().doubleValue());
				jsonObject.addPairs("QTD_FALTA", item.getQTD_FALTA_LOCAL().doubleValue());
				jsonObject.addPairs("QTD_FALTA_CONFERENCIA", item.getQTD_FALTA_CONFERENCIA_LOCAL().doubleValue());
				jsonObject.addPairs("GELADO", item.getGELADO());
				
				// The CODIGO_BIPADO key is left out entirely when the item has no scanned code,
				// instead of being sent as null.
				if(item.getCODIGO_BIPADO() != null){
					jsonObject.addPairs("CODIGO_BIPADO", item.getCODIGO_BIPADO());
				}

				jsonArray.add(jsonObject);
			}			
		}
		return jsonArray;
	}

	public ArrayList<Fornecedor> getFornecedores() {
		return fornecedores;
	}

	public void setFornecedores(ArrayList<Fornecedor> fornecedores) {
		this.fornecedores = fornecedores;
	}

	public ArrayList<Fornecedor> getFornecedoresPendentesOperador() {
		// Returns fornecedoresJaSeparadosOuConferidos, the list the setter below and
		// carregarFornecedores fill.
		return fornecedoresJaSeparadosOuConferidos;
	}

	public void setFornecedoresPendentesOperador(
			ArrayList<Fornecedor> fornecedoresJaSeparadosOuConferidos) {
		this.fornecedoresJaSeparadosOuConferidos = fornecedoresJaSeparadosOuConferidos;
	}

	public ArrayList<SecaoRua> getRuasPendentesOperador() {
		return ruasPendentesOperador;
	}

	public void setRuasPendentesOperador(
			ArrayList<SecaoRua> ruasPendentesOperador) {
		this.ruasPendentesOperador = ruasPendentesOperador;
	}

	public ArrayList<SecaoRua> getRuasPendentesOperadorSemProdutosPulados() {
		return ruasPendentesOperadorSemProdutosPulados;
	}

	public void setRuasPendentesOperadorSemProdutosPulados(
			ArrayList<SecaoRua> ruasPendentesOperadorSemProdutosPulados) {
		this.ruasPendentesOperadorSemProdutosPulados = ruasPendentesOperadorSemProdutosPulados;
	}

	public ArrayList<CargaItem> getItensNaoSincronizados() {
		return itensSincronizacao;
	}

	public void setItensNaoSincronizados(ArrayList<CargaItem> itensSincronizacao) {
		this.itensSincronizacao = itensSincronizacao;
	}

	public String getULTIMO_PRODUTO() {
		return ULTIMO_PRODUTO;
	}

	public void setULTIMO_PRODUTO(String valor) {
		this.ULTIMO_PRODUTO = valor;
	}
	
	public String getEM_SEPARACAO() {
		// The "S" default is written back into the field, so an unset load counts as in separation
		// for the isFinalizada family.
		if(EM_SEPARACAO == null){
			EM_SEPARACAO = "S";
		}
		return EM_SEPARACAO;
	}

	public void setEM_SEPARACAO(String valor) {
		this.EM_SEPARACAO = valor;
	}

	public String getSEPARADO() {
		return SEPARADO;
	}

	public void setSEPARADO(String valor) {
		this.SEPARADO = valor;
	}

	public String getCONFERIDO() {
		return CONFERIDO;
	}

	public void setCONFERIDO(String valor) {
		this.CONFERIDO = valor;
	}

	public String getSIT_ATUAL() {
		return SIT_ATUAL;
	}

	public void setSIT_ATUAL(String valor) {
		this.SIT_ATUAL = valor;
	}

	public String getSEP_VALIDA_FORN() {
		if(SEP_VALIDA_FORN == null){
			// The default comes from a static Empresa check and is stored on first call, so later
			// calls skip the check until the setter changes it.
			SEP_VALIDA_FORN = Empresa.isSERGIO() ? "S" : "N";
		}
		return SEP_VALIDA_FORN;
	}

	public void setSEP_VALIDA_FORN(String valor) {
		this.SEP_VALIDA_FORN = valor;
	}
	
	public int getID_DOCA() {
		return ID_DOCA;
	}

	public void setID_DOCA(int valor) {
		this.ID_DOCA = valor;
	}

	public int getNR_CAIXAS() {
		return NR_CAIXAS;
	}

	public void setNR_CAIXAS(int valor) {
		this.NR_CAIXAS = valor;
	}	

	/**
	 * With COM_TIPO every key carries a type suffix (_TP_STR, _TP_INT, _TP_DTM) and is optional.
	 * Otherwise COD_BORD through STATUS and DATA are plain keys read unconditionally, and the rest
	 * are read only when present. Missing fields keep their null or 0 defaults.
	 */
	public Carga(TJSONObject jsonObject, App.TIPO_JSON tipoJSON, boolean emSeparacao){
		if(tipoJSON.equals(App.TIPO_JSON.COM_TIPO)){
			if (jsonObject.has("COD_BORD_TP_STR")){
				this.setCOD_BORD(jsonObject.getString("COD_BORD_TP_STR"));	
			}
			if (jsonObject.has("COD_EMP_TP_INT")){
				this.setCOD_EMP(jsonObject.getInt("COD_EMP_TP_INT"));	
			}
			if (jsonObject.has("COD_VEND_TP_STR")){
				this.setCOD_VEND(jsonObject.getString("COD_VEND_TP_STR"));	
			}
			if (jsonObject.has("COD_CONFERENTE_TP_STR")){
				this.setCOD_CONFERENTE(jsonObject.getString("COD_CONFERENTE_TP_STR"));	
			}
			if (jsonObject.has("NOME_RESP_TP_STR")){
				this.setNOME_RESP(jsonObject.getString("NOME_RESP_TP_STR"));	
			}
			if (jsonObject.has("OBS_1_TP_STR")){
				this.setOBS1(jsonObject.getString("OBS_1_TP_STR"));	
			}
			if (jsonObject.has("OBS_2_TP_STR")){
				this.setOBS2(jsonObject.getString("OBS_2_TP_STR"));	
			}
			if (jsonObject.has("OBS_3_TP_STR")){
				this.setOBS3(jsonObject.getString("OBS_3_TP_STR"));	
			}
			if (jsonObject.has("TIPO_TP_STR")){
				this.setTIPO(jsonObject.getString("TIPO_TP_STR"));	
			}
			if (jsonObject.has("STATUS_TP_STR")){
				this.setSTATUS(jsonObject.getString("STATUS_TP_STR"));	
			}
			if (jsonObject.has("SITUACAO_TP_STR")){
				this.setSITUACAO(jsonObject.getString("SITUACAO_TP_STR"));	
			}
			if (jsonObject.has("SEPARADO_TP_STR")){
				this.setSEPARADO(jsonObject.getString("SEPARADO_TP_STR"));	
			}
			if (jsonObject.has("ID_DOCA_TP_INT")){
				this.setID_DOCA(jsonObject.getInt("ID_DOCA_TP_INT"));	
			}
			if (jsonObject.has("CONFERIDO_TP_STR")){
				this.setCONFERIDO(jsonObject.getString("CONFERIDO_TP_STR"));	
			}
			if (jsonObject.has("SIT_ATUAL_TP_STR")){
				this.setSIT_ATUAL(jsonObject.getString("SIT_ATUAL_TP_STR"));	
			}
			if (jsonObject.has("SEP_VALIDA_FORN_TP_STR")){
				this.setSEP_VALIDA_FORN(jsonObject.getString("SEP_VALIDA_FORN_TP_STR"));	
			}			
			if (jsonObject.has("DATA_TP_DTM")){
				// The date arrives as a string and is converted by f.converterStringEmDate.
				this.setDATA(f.converterStringEmDate(jsonObject.getString("DATA_TP_DTM")));	
			}
			if (jsonObject.has("NR_CAIXAS_TP_INT")){
				this.setNR_CAIXAS(jsonObject.getInt("NR_CAIXAS_TP_INT"));	
			}
		}else{
			// In the plain-key branch these reads have no has() guard, unlike the optional keys
			// below.
			this.setCOD_BORD(jsonObject.getString("COD_BORD"));
			this.setCOD_EMP(jsonObject.getInt("COD_EMP"));
			this.setCOD_VEND(jsonObject.getString("COD_VEND"));
			this.setCOD_CONFERENTE(jsonObject.getString("COD_CONFERENTE"));	
			this.setNOME_RESP(jsonObject.getString("NOME_RESP"));
			this.setOBS1(jsonObject.getString("OBS_1"));
			this.setOBS2(jsonObject.getString("OBS_2"));
			this.setOBS3(jsonObject.getString("OBS_3"));
			this.setTIPO(jsonObject.getString("TIPO"));
			this.setSTATUS(jsonObject.getString("STATUS"));
			if (jsonObject.has("SITUACAO")){
				this.setSITUACAO(jsonObject.getString("SITUACAO"));
			}
			if (jsonObject.has("ID_DOCA")){
				this.setID_DOCA(jsonObject.getInt("ID_DOCA"));
			}
			if (jsonObject.has("SEPARADO")){
				this.setSEPARADO(jsonObject.getString("SEPARADO"));
			}
			if (jsonObject.has("CONFERIDO")){
				this.setCONFERIDO(jsonObject.getString("CONFERIDO"));
			}
			this.setDATA(f.converterStringEmDate(jsonObject.getString("DATA")));
			if (jsonObject.has("SIT_ATUAL")){
				this.setSIT_ATUAL(jsonObject.getString("SIT_ATUAL"));
			}
			if (jsonObject.has("SEP_VALIDA_FORN")){
				this.setSEP_VALIDA_FORN(jsonObject.getString("SEP_VALIDA_FORN"));
			}
			if (jsonObject.has("NR_CAIXAS")){
				this.setNR_CAIXAS(jsonObject.getInt("NR_CAIXAS"));
			}
		}						
		// Both branches end here, so the caller's emSeparacao decides EM_SEPARACAO regardless of
		// the JSON content.
		this.setEM_SEPARACAO(emSeparacao ? "S" : "N");
	}
	
	/**
	 * Gson variant of the plain-key form: required keys are read directly, and optional ones are
	 * skipped when absent or JSON null.
	 */
	public Carga(JsonObject jsonObject, boolean emSeparacao) {		
		this.setCOD_BORD(jsonObject.get("COD_BORD").getAsString());
		this.setCOD_EMP(jsonObject.get("COD_EMP").getAsInt());
		this.setCOD_VEND(jsonObject.get("COD_VEND").getAsString());
		this.setCOD_CONFERENTE(jsonObject.get("COD_CONFERENTE").getAsString());		
		this.setNOME_RESP(jsonObject.get("NOME_RESP").getAsString());
		this.setOBS1(jsonObject.get("OBS_1").getAsString());
		this.setOBS2(jsonObject.get("OBS_2").getAsString());
		this.setOBS3(jsonObject.get("OBS_3").getAsString());
		this.setTIPO(jsonObject.get("TIPO").getAsString());
		this.setSTATUS(jsonObject.get("STATUS").getAsString());
		if (jsonObject.has("SITUACAO") && !jsonObject.get("SITUACAO").isJsonNull()){
			this.setSITUACAO(jsonObject.get("SITUACAO").getAsString());
		}
		if (jsonObject.has("ID_DOCA") && !jsonObject.get("ID_DOCA").isJsonNull()){
			this.setID_DOCA(jsonObject.get("ID_DOCA").getAsInt());
		}
		if (jsonObject.has("SEPARADO") && !jsonObject.get("SEPARADO").isJsonNull()){
			this.setSEPARADO(jsonObject.get("SEPARADO").getAsString());
		}
		if (jsonObject.has("CONFERIDO") && !jsonObject.get("CONFERIDO").isJsonNull()){
			this.setCONFERIDO(jsonObject.get("CONFERIDO").getAsString());
		}
		// DATA is required here as in the plain-key branch and goes through the same
		// string-to-Date conversion.
		this.setDATA(f.converterStringEmDate(jsonObject.get("DATA").getAsString()));
		if (jsonObject.has("SIT_ATUAL") && !jsonObject.get("SIT_ATUAL").isJsonNull()){
			this.setSIT_ATUAL(jsonObject.get("SIT_ATUAL").getAsString());
		}
		if (jsonObject.has("SEP_VALIDA_FORN") && !jsonObject.get("SEP_VALIDA_FORN").isJsonNull()){
			this.setSEP_VALIDA_FORN(jsonObject.get("SEP_VALIDA_FORN").getAsString());
		}
		if (jsonObject.has("NR_CAIXAS") && !jsonObject.get("NR_CAIXAS").isJsonNull()){
			this.setNR_CAIXAS(jsonObject.get("NR_CAIXAS").getAsInt());
		}
		// As in the other constructor, the caller's flag sets EM_SEPARACAO and nothing in the JSON
		// overrides it.
		this.setEM_SEPARACAO(emSeparacao ? "S" : "N");
	}
	
	public Doca getDoca(){
		// Loads only when nothing is cached and ID_DOCA is positive; with ID_DOCA 0 it returns
		// null without a query, and a null from DBDoca is queried again next call.
		if(doca == null && this.getID_DOCA() > 0){
			doca = DBDoca.getDoca(this.getID_DOCA());
		}	
		return doca;
	}
	
	/**
	 * Joins the parts with " - ", for example "123 - RESP - DOCA 1", and omits the dock part when
	 * getDoca returns null. getDoca may run a database query here, and null fields appear as the
	 * text "null".
	 */
	public String getStrDescricao(){
		String descricao = "";
		
		descricao += this.getCOD_BORD();
		descricao += " - " + this.getNOME_RESP();
		if(this.getDoca() != null){
			descricao += " - " + this.getDoca().getNOME_DOCA();
		}
		
		return descricao;
	}
			
	/**
	 * Tries each item with both weight flags "N" and "S"; the || short-circuits, so each item is
	 * added at most once. A null or empty code gives an empty list.
	 */
	public ArrayList<CargaItem> getItensPorCodigo(String cod){
		Global.incFunc();				
		ArrayList<CargaItem> itens = new ArrayList<CargaItem>();
		if (!f.isNullOrEmpty(cod)){
			for(CargaItem item : this.getTodosItens()){
				if (item.checa(cod, "N") || item.checa(cod, "S")) {
					itens.add(item);
				}
			}
		}
		return itens;
	}	
		
	/**
	 * Returns the first rua, in getRuas order, whose separator string is empty, or null when every
	 * rua has one or no ruas are loaded.
	 */
	public String getProximaRuaNaoIniciadaSep(){
		Global.incFunc();
		for(SecaoRua r : this.getRuas()){
			if(r.getSepFuncRua().isEmpty()){
				return r.getRUA();
			}
		}
		return null;
	}

	/**
	 * Same scan as getProximaRuaNaoIniciadaSep, but checks the conferente string instead.
	 */
	public String getProximaRuaNaoIniciadaConf(){
		Global.incFunc();
		for(SecaoRua r : this.getRuas()){
			if(r.getConfFuncRua().isEmpty()){
				return r.getRUA();
			}
		}
		return null;
	}
	
	/**
	 * Matches ruas by exact equals and returns "" when none matches, so an unknown or null rua
	 * cannot be told apart from a rua with no separators.
	 */
	public String getRuaSeparadores(String rua){	
		Global.incFunc();
		for(SecaoRua r : this.getRuas()){
			if(r.getRUA().equals(rua)){
				return r.getSepFuncRua();
			}
		}
		return "";
	}
	
	/**
	 * Same lookup as getRuaSeparadores, returning the conferente string instead.
	 */
	public String getRuaConferentes(String rua){
		Global.incFunc();
		for(SecaoRua r : this.getRuas()){
			if(r.getRUA().equals(rua)){
				return r.getConfFuncRua();
			}
		}
		return "";
	}
}
