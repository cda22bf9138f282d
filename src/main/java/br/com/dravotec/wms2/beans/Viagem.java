package br.com.dravotec.wms2.beans;

import br.com.dravotec.wms2.bd.DBFornecedor;
import br.com.dravotec.wms2.bd.DBSecao;
import br.com.dravotec.wms2.bd.DBViagem;
import br.com.dravotec.wms2.bd.DBViagemItens;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import java.util.ArrayList;
import java.util.Date;

import org.joda.time.LocalDate;

public class Viagem {
	/**
	 * Trip situation codes, kept as strings so they match the SITUACAO value read from JSON.
	 */
	public static final String 	SITUACAO_PENDENTE = "1",
								SITUACAO_TRANSPORTE = "2",
								SITUACAO_FINALIZADA = "3";

	private String COD_VIAGEM;
	private String COD_VEI;
	private String COD_MOTORISTA;
	private Date   DT_SAIDA;
	private Date   DT_CHEGADA;
	private String ORIGEM;
	private String DESTINO;
	private int    KM_SAIDA;
	private int    KM_CHEGADA;
	private String OBS;
	private String SINCRONIZADO;
	private String SITUACAO;
	private String REDE_INI;
	private String GPS_INI;
	private String REDE_FIM;
	private String GPS_FIM;
	private double PRECISAO_INI;
	private double LATITUDE_INI;
	private double LONGITUDE_INI;
	private double PRECISAO_FIM;
	private double LATITUDE_FIM;
	private double LONGITUDE_FIM;
	private String ID_ANDROID;
	private String OBS_RETORNO;
	private String IMAGEM_RETORNO1;
	private String IMAGEM_RETORNO2;
	private String IMAGEM_RETORNO3;
	private String IMAGEM_RETORNO4;
	private String PLACA_VEI;
	private ArrayList<ViagemItem> itens = new ArrayList<ViagemItem>();
	/**
	 * Unfiltered items of the same trip, used by buscaItem so a lookup finds an item even when the
	 * current filter hides it.
	 */
	private ArrayList<ViagemItem> todosItens = new ArrayList<ViagemItem>();
	private ArrayList<Secao> secoes = new ArrayList<Secao>();
	/**
	 * Derived in setSecoes: the first section seen for each distinct RUA value.
	 */
	private ArrayList<Secao> ruas = new ArrayList<Secao>();
	private ArrayList<Fornecedor> fornecedores = new ArrayList<Fornecedor>();
	/**
	 * Set only when the JSON carries SIT_ATUAL; the getter turns null into an empty string.
	 */
	private String sit_atual;

	public Viagem(){};

	public Viagem(TJSONObject json, App.TIPO_JSON tipo) {
		loadJSON(json, tipo);
	}

	/**
	 * Keys from COD_VIAGEM through SITUACAO, and both date keys, are read without a presence
	 * check. The optional keys further down are read only when present. Fields the JSON never
	 * fills, such as COD_MOTORISTA, the KM values and the GPS data, keep whatever they held
	 * before.
	 */
	public void loadJSON(TJSONObject json, App.TIPO_JSON tipo){
		setCOD_VIAGEM(json.getString("COD_VIAGEM"));
		setCOD_VEI(json.getString("COD_VEI"));
		setORIGEM(json.getString("ORIGEM"));
		setDESTINO(json.getString("DESTINO"));
		setOBS(json.getString("OBS"));
		setSITUACAO(json.getString("SITUACAO"));
		// Forced to "S" no matter what the JSON holds.
		setSINCRONIZADO("S");
		// A date that f.isValidDate rejects leaves the field unchanged, which on a new object
		// means null.
		if(f.isValidDate(json.getString("DT_SAIDA"))){
			setDT_SAIDA(f.converterStringEmDate(json.getString("DT_SAIDA")));
		}
		if(f.isValidDate(json.getString("DT_CHEGADA"))){
			setDT_CHEGADA(f.converterStringEmDate(json.getString("DT_CHEGADA")));
		}
		// When an optional key is absent, the field keeps its earlier value rather than being
		// cleared.
		if(json.has("PLACA_VEI")){setPLACA_VEI(json.getString("PLACA_VEI"));}
		if(json.has("OBS_RETORNO")){setOBS_RETORNO(json.getString("OBS_RETORNO"));}
		if(json.has("IMAGEM_RETORNO1")){setIMAGEM_RETORNO1(json.getString("IMAGEM_RETORNO1"));}
		if(json.has("IMAGEM_RETORNO2")){setIMAGEM_RETORNO2(json.getString("IMAGEM_RETORNO2"));}
		if(json.has("IMAGEM_RETORNO3")){setIMAGEM_RETORNO3(json.getString("IMAGEM_RETORNO3"));}
		if(json.has("IMAGEM_RETORNO4")){setIMAGEM_RETORNO4(json.getString("IMAGEM_RETORNO4"));}
		if(json.has("SIT_ATUAL")){setSit_atual(json.getString("SIT_ATUAL"));}
	}

	public String getCOD_VIAGEM() {
		return COD_VIAGEM;
	}
	public void setCOD_VIAGEM(String cOD_VIAGEM) {
		COD_VIAGEM = cOD_VIAGEM;
	}
	public String getCOD_VEI() {
		return COD_VEI;
	}
	public void setCOD_VEI(String cOD_VEI) {
		COD_VEI = cOD_VEI;
	}
	public String getCOD_MOTORISTA() {
		return COD_MOTORISTA;
	}
	public void setCOD_MOTORISTA(String cOD_MOTORISTA) {
		COD_MOTORISTA = cOD_MOTORISTA;
	}
	public Date getDT_SAIDA() {
		return DT_SAIDA;
	}
	public void setDT_SAIDA(Date dT_SAIDA) {
		DT_SAIDA = dT_SAIDA;
	}
	public Date getDT_CHEGADA() {
		return DT_CHEGADA;
	}
	public void setDT_CHEGADA(Date dT_CHEGADA) {
		DT_CHEGADA = dT_CHEGADA;
	}
	public String getORIGEM() {
		return ORIGEM;
	}
	public void setORIGEM(String oRIGEM) {
		ORIGEM = oRIGEM;
	}
	/**
	 * Returns an empty string instead of null, so callers can concatenate or compare without a
	 * null check.
	 */
	public String getDESTINO() {
		return DESTINO == null ? "" : DESTINO;
	}
	public void setDESTINO(String dESTINO) {
		DESTINO = dESTINO;
	}
	public int getKM_SAIDA() {
		return KM_SAIDA;
	}
	public void setKM_SAIDA(int kM_SAIDA) {
		KM_SAIDA = kM_SAIDA;
	}
	public int getKM_CHEGADA() {
		return KM_CHEGADA;
	}
	public void setKM_CHEGADA(int kM_CHEGADA) {
		KM_CHEGADA = kM_CHEGADA;
	}
	public String getOBS() {
		return OBS;
	}
	public void setOBS(String oBS) {
		OBS = oBS;
	}

	/**
	 * Opens a new DBViagem for each call and passes this object to gravarViagem.
	 */
	public void salvar(){
		DBViagem db = new DBViagem();
		db.gravarViagem(this);
	}

	public String getSINCRONIZADO() {
		return SINCRONIZADO;
	}

	public void setSINCRONIZADO(String sINCRONIZADO) {
		SINCRONIZADO = sINCRONIZADO;
	}

	public String getREDE_INI() {
		return REDE_INI;
	}

	public void setREDE_INI(String rEDE_INI) {
		REDE_INI = rEDE_INI;
	}

	public String getGPS_INI() {
		return GPS_INI;
	}

	public void setGPS_INI(String gPS_INI) {
		GPS_INI = gPS_INI;
	}

	public double getPRECISAO_INI() {
		return PRECISAO_INI;
	}

	public void setPRECISAO_INI(double pRECISAO_INI) {
		PRECISAO_INI = pRECISAO_INI;
	}

	public double getLATITUDE_INI() {
		return LATITUDE_INI;
	}

	public void setLATITUDE_INI(double lATITUDE_INI) {
		LATITUDE_INI = lATITUDE_INI;
	}

	public double getLONGITUDE_INI() {
		return LONGITUDE_INI;
	}

	public void setLONGITUDE_INI(double lONGITUDE_INI) {
		LONGITUDE_INI = lONGITUDE_INI;
	}

	public String getREDE_FIM() {
		return REDE_FIM;
	}

	public void setREDE_FIM(String rEDE_FIM) {
		REDE_FIM = rEDE_FIM;
	}

	public String getGPS_FIM() {
		return GPS_FIM;
	}

	public void setGPS_FIM(String gPS_FIM) {
		GPS_FIM = gPS_FIM;
	}

	public double getPRECISAO_FIM() {
		return PRECISAO_FIM;
	}

	public void setPRECISAO_FIM(double pRECISAO_FIM) {
		PRECISAO_FIM = pRECISAO_FIM;
	}

	public double getLATITUDE_FIM() {
		return LATITUDE_FIM;
	}

	public void setLATITUDE_FIM(double lATITUDE_FIM) {
		LATITUDE_FIM = lATITUDE_FIM;
	}

	public double getLONGITUDE_FIM() {
		return LONGITUDE_FIM;
	}

	public void setLONGITUDE_FIM(double lONGITUDE_FIM) {
		LONGITUDE_FIM = lONGITUDE_FIM;
	}

	public String getID_ANDROID() {
		return ID_ANDROID;
	}

	public void setID_ANDROID(String iD_ANDROID) {
		ID_ANDROID = iD_ANDROID;
	}

	public String getSITUACAO() {
		return SITUACAO;
	}

	public void setSITUACAO(String sITUACAO) {
		SITUACAO = sITUACAO;
	}

	public ArrayList<ViagemItem> getItens() {
		return itens;
	}

	public void setItens(ArrayList<ViagemItem> itens) {
		this.itens = itens;
	}

	/**
	 * Empty strings stand for "no filter" on situation, section and supplier.
	 */
	public void carregarItens(){
		carregarItens("", "", "");
	}

	public void carregarItens(String situacao, String secao, String fornecedor){
		Global.incFunc();
		setItens(DBViagemItens.list(getCOD_VIAGEM(), "", situacao, secao, fornecedor, null, false));
		setTodosItens(DBViagemItens.list(getCOD_VIAGEM(), "", "", "", "", null, false));
	}

	public void carregarSecoes(){
		Global.incFunc();
		setSecoes(DBSecao.getSecoesViagem(getCOD_VIAGEM()));
	}

	public void carregarFornecedores(){
		Global.incFunc();
		// Copies the returned collection into a new ArrayList, because the field must be an
		// ArrayList.
		setFornecedores(new ArrayList<Fornecedor>(DBFornecedor.getFornecedoresViagem(getCOD_VIAGEM())));
	}

	public ViagemItem buscaItem(String cod_barras, LocalDate data){
		Global.incFunc();
		if((cod_barras != null)&&(!cod_barras.isEmpty())){
			for(ViagemItem item : getTodosItens()){
				if (item.checa(cod_barras, data)){
					return item;
				}
			}
		}
		return null;
	}

	public ArrayList<ViagemItem> getTodosItens() {
		return todosItens;
	}

	public void setTodosItens(ArrayList<ViagemItem> todosItens) {
		this.todosItens = todosItens;
	}

	public ArrayList<Secao> getSecoes() {
		return secoes;
	}

	public ArrayList<Secao> getRuas() {
		return ruas;
	}

	/**
	 * Rebuilds ruas on every call by keeping the first section for each RUA value, in input order.
	 * For example, sections with RUA A, B, A produce ruas holding the first A section and the B
	 * section. The check compares each section against every street kept so far.
	 */
	public void setSecoes(ArrayList<Secao> secoes) {
		this.secoes = secoes;

		// one section per distinct street
		ruas = new ArrayList<Secao>();
		for(Secao s1: secoes){
			boolean contem = false;
			for(Secao s2: ruas){
				if(s2.getRUA().equals(s1.getRUA())){
					contem = true;
					break;
				}
			}
			if(!contem){
				ruas.add(s1);
			}
		}
	}

	public ArrayList<Fornecedor> getFornecedores() {
		return fornecedores;
	}

	public void setFornecedores(ArrayList<Fornecedor> fornecedores) {
		this.fornecedores = fornecedores;
	}

	public String getOBS_RETORNO() {
		return OBS_RETORNO;
	}

	public void setOBS_RETORNO(String oBS_RETORNO) {
		OBS_RETORNO = oBS_RETORNO;
	}

	public String getIMAGEM_RETORNO1() {
		return IMAGEM_RETORNO1;
	}

	public void setIMAGEM_RETORNO1(String iMAGEM_RETORNO1) {
		IMAGEM_RETORNO1 = iMAGEM_RETORNO1;
	}

	public String getIMAGEM_RETORNO2() {
		return IMAGEM_RETORNO2;
	}

	public void setIMAGEM_RETORNO2(String iMAGEM_RETORNO2) {
		IMAGEM_RETORNO2 = iMAGEM_RETORNO2;
	}

	public String getIMAGEM_RETORNO3() {
		return IMAGEM_RETORNO3;
	}

	public void setIMAGEM_RETORNO3(String iMAGEM_RETORNO3) {
		IMAGEM_RETORNO3 = iMAGEM_RETORNO3;
	}

	public String getIMAGEM_RETORNO4() {
		return IMAGEM_RETORNO4;
	}

	public void setIMAGEM_RETORNO4(String iMAGEM_RETORNO4) {
		IMAGEM_RETORNO4 = iMAGEM_RETORNO4;
	}

	/**
	 * Adds one object for each image slot that is non-null and non-empty, with NOME set to the
	 * name and N_IMAGEM set to the slot number. Slot numbers are kept even when there are gaps: if
	 * only slots 1 and 3 are set, the result has two entries, with N_IMAGEM "1" and "3". If no
	 * slot is set, the array is empty.
	 */
	public TJSONArray getJSONArrayImagens(){
		TJSONArray result = new TJSONArray();

		if((getIMAGEM_RETORNO1() != null)&&(!getIMAGEM_RETORNO1().isEmpty())){
			TJSONObject temp = new TJSONObject();
			temp.addPairs("NOME", getIMAGEM_RETORNO1());
			temp.addPairs("N_IMAGEM", "1");
			result.add(temp);
		}
		if((getIMAGEM_RETORNO2() != null)&&(!getIMAGEM_RETORNO2().isEmpty())){
			TJSONObject temp = new TJSONObject();
			temp.addPairs("NOME", getIMAGEM_RETORNO2());
			temp.addPairs("N_IMAGEM", "2");
			result.add(temp);
		}
		if((getIMAGEM_RETORNO3() != null)&&(!getIMAGEM_RETORNO3().isEmpty())){
			TJSONObject temp = new TJSONObject();
			temp.addPairs("NOME", getIMAGEM_RETORNO3());
			temp.addPairs("N_IMAGEM", "3");
			result.add(temp);
		}
		if((getIMAGEM_RETORNO4() != null)&&(!getIMAGEM_RETORNO4().isEmpty())){
			TJSONObject temp = new TJSONObject();
			temp.addPairs("NOME", getIMAGEM_RETORNO4());
			temp.addPairs("N_IMAGEM", "4");
			result.add(temp);
		}

		return result;
	}

	/**
	 * Returns an empty string instead of null, matching the behaviour of getDESTINO.
	 */
	public String getPLACA_VEI() {
		return PLACA_VEI == null ? "" : PLACA_VEI;
	}

	public void setPLACA_VEI(String pLACA_VEI) {
		PLACA_VEI = pLACA_VEI;
	}

	public String getSit_atual() {
		// Writes the empty string back into the field, so every later read returns that same value
		// until setSit_atual changes it.
		if(sit_atual == null){
			sit_atual = "";
		}
		return sit_atual;
	}

	public void setSit_atual(String sit_atual) {
		this.sit_atual = sit_atual;
	}
}
