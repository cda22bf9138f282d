/*
 * Holds one order (orcamento) read from a TJSONObject and loads its items, sections and suppliers
 * from local DB helpers, all keyed by the internal code "COD_EMP.COD_PED.DIGITO" that the
 * constructor builds last. Every loader and status check passes that code, so it must be set
 * before any of them is called. carregarItens fills a filtered item list and a full one, and the
 * lookups buscaItem and buscaItemPorSecao search only the full list, so they find nothing until it
 * has been loaded. JSONItens turns the unsynchronized list, filled by
 * carregarItensNaoSincronizados, into the payload of counted quantities. Company and stock
 * location are fetched on first use and cached.
 */
package br.com.dravotec.wms2.beans;

import br.com.dravotec.wms2.bd.DBEmpresa;
import br.com.dravotec.wms2.bd.DBFornecedor;
import br.com.dravotec.wms2.bd.DBLocalEstoque;
import br.com.dravotec.wms2.bd.DBOrcamentoItens;
import br.com.dravotec.wms2.bd.DBSecao;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import java.util.ArrayList;
import java.util.Date;

@SuppressWarnings("all")
public class Orcamento {
	/**
	 * Cached company, filled on the first getEmpresa call.
	 */
	private Empresa empresa;

	public static final String SITUACAO_DIGITACAO = "0";
	public static final String SITUACAO_SEPARACAO = "1"; //SEPARACAO
	public static final String SITUACAO_CENFERENCIA = "2";//CONFERENCIA
	public static final String SITUACAO_FALTA = "3";
	private int COD_EMP;
	private int COD_PED;
	private String DIGITO;
	/**
	 * Internal key built by toCodigoOrcInterno, e.g. COD_EMP 1, COD_PED 250, DIGITO "0" gives
	 * "1.250.0"; every DB query in this class is keyed by it.
	 */
	private String CODIGO_ORC_INTERNO;
	private String COD_CLI;
	private String COD_TRANSP;
	private String NOME_TRANSP;
	private String FANT_TRANSP;
    private String COD_VEN;
	private int ID_LOCAL_ESTOQUE;
	private String OBS;
    private String NOM_CID;
    private String NOME_CLI;
    private String FANT_CLI;
    private String NOME_FUNC;
    private String APELIDO;
    private String STATUS;
	private String GRUPO;
	private String GRUPO_DESC;
    private String ST_ESTOQUE;
    private String NOM_SEPARADOR;
    private String COD_FUNC_EMBALADOR;
    private String NOM_EMBALADOR;
    private String TIPO_FAT;
    private double TOTAL_LIQUIDO;
    
    private Date DT_PEDIDO;
	private Date DT_CADASTRO;
	private Date DT_RECEPCAO;

    /**
     * Cached stock location, loaded by getLocalEstoque from ID_LOCAL_ESTOQUE on first use.
     */
    private LocalEstoque localEstoque;

    private ArrayList<OrcamentoItem> itens = new ArrayList<OrcamentoItem>();
    private ArrayList<OrcamentoItem> todosItens = new ArrayList<OrcamentoItem>();
    /**
     * Items loaded by carregarItensNaoSincronizados; JSONItens serializes only this list.
     */
    private ArrayList<OrcamentoItem> itensSincronizacao = new ArrayList<OrcamentoItem>();
    private ArrayList<Secao> secoes = new ArrayList<Secao>();
    /**
     * Derived from secoes by setSecoes, holding one section per distinct RUA; it is not set
     * anywhere else.
     */
    private ArrayList<Secao> ruas = new ArrayList<Secao>();
    private ArrayList<Fornecedor> fornecedores = new ArrayList<Fornecedor>();
    /**
     * Read and written through the getter and setter named FornecedoresPendentesOperador;
     * carregarFornecedores fills it from the supplier query run with the flag true.
     */
    private ArrayList<Fornecedor> fornecedoresJaSeparadosOuConferidos = new ArrayList<Fornecedor>();
    
    private String ULTIMO_PRODUTO;
	private String SIT_ATUAL;

	public Orcamento() {}

	/**
	 * Required keys are read directly, while the keys after the dates are guarded by has() and
	 * stay null when absent; several getters below turn such nulls into "".
	 */
	public Orcamento(TJSONObject orc) {
		setCOD_EMP(orc.getInt("COD_EMP"));
		setCOD_PED(orc.getInt("COD_PED"));
		setDIGITO(orc.getString("DIGITO"));
		setCOD_CLI(orc.getString("COD_CLI"));
		setCOD_VEN(orc.getString("COD_VEN"));


		setID_LOCAL_ESTOQUE(orc.getInt("ID_LOCAL_ESTOQUE"));
		setOBS(orc.getString("OBS"));
		setNOME_CLI(orc.getString("NOME_CLI"));
		setFANT_CLI(orc.getString("FANT_CLI"));
		setNOME_FUNC(orc.getString("NOME_FUNC"));
		setAPELIDO(orc.getString("APELIDO"));
		setSTATUS(orc.getString("STATUS"));
		setST_ESTOQUE(orc.getString("ST_ESTOQUE"));	
		setTIPO_FAT(orc.getString("TIPO_FAT"));
		// TOTAL_LIQUIDO is stored as a double and read with getDouble, so the fractional part
		// from the JSON is kept.
		setTOTAL_LIQUIDO(orc.getDouble("TOTAL_LIQUIDO"));

		// Date strings go through f.converterStringEmDate, so what comes back for empty or
		// malformed text depends on that helper.
		setDT_PEDIDO(f.converterStringEmDate(orc.getString("DT_PEDIDO")));
		setDT_CADASTRO(f.converterStringEmDate(orc.getString("DT_CADASTRO")));
		setDT_RECEPCAO(f.converterStringEmDate(orc.getString("DT_RECEPCAO")));
		
		if (orc.has("SIT_ATUAL")) setSIT_ATUAL(orc.getString("SIT_ATUAL"));
		if (orc.has("GRUPO")) setGRUPO(orc.getString("GRUPO"));
		if (orc.has("COD_TRANSP")) setCOD_TRANSP(orc.getString("COD_TRANSP"));
		if (orc.has("NOME_TRANSP")) setNOME_TRANSP(orc.getString("NOME_TRANSP"));
		if (orc.has("FANT_TRANSP")) setFANT_TRANSP(orc.getString("FANT_TRANSP"));
		if (orc.has("NOM_SEPARADOR")) setNOM_SEPARADOR(orc.getString("NOM_SEPARADOR"));
		if (orc.has("COD_FUNC_EMBALADOR")) setCOD_FUNC_EMBALADOR(orc.getString("COD_FUNC_EMBALADOR"));
		if (orc.has("NOM_EMBALADOR")) setNOM_EMBALADOR(orc.getString("NOM_EMBALADOR"));
		if (orc.has("NOM_CID")) setNOM_CID(orc.getString("NOM_CID"));
		
		// GRUPO_DESC starts as "" and gets a label only for GRUPO "0", "1" or "2" when one of the
		// two company flags is on; any other or missing GRUPO keeps "". Calling equals on the
		// literal means a null GRUPO just fails the comparison.
		setGRUPO_DESC("");
		if(Empresa.isARMAZEMDOSCOSMETICOS()){
			if("0".equals(getGRUPO())) setGRUPO_DESC("PRESENCIAL");
			else if("1".equals(getGRUPO())) setGRUPO_DESC("INSTAGRAM");
			else if("2".equals(getGRUPO())) setGRUPO_DESC("VENDA EXTERNA");
		}else if(Empresa.isMEGA()){
			if("0".equals(getGRUPO())) setGRUPO_DESC("RETIRADA");
			else if("1".equals(getGRUPO())) setGRUPO_DESC("URGENTE");
			else if("2".equals(getGRUPO())) setGRUPO_DESC("NORMAL");
		}
		

		// Must run after COD_EMP, COD_PED and DIGITO are set, since the key is built from them.
		setCODIGO_ORC_INTERNO(Orcamento.toCodigoOrcInterno(getCOD_EMP(), getCOD_PED(), getDIGITO()));
	}

	public String getCODIGO_ORC_INTERNO() {
		return CODIGO_ORC_INTERNO;
	}

	public void setCODIGO_ORC_INTERNO(String cODIGO_ORC_INTERNO) {
		CODIGO_ORC_INTERNO = cODIGO_ORC_INTERNO;
	}

	public int getCOD_EMP() {
		return COD_EMP;
	}

	public void setCOD_EMP(int cOD_EMP) {
		COD_EMP = cOD_EMP;
	}

	public ArrayList<OrcamentoItem> getItens() {
		return itens;
	}

	public void setItens(ArrayList<OrcamentoItem> itens) {
		this.itens = itens;
	}

	public String getSTATUS() {
		return STATUS;
	}

	public void setSTATUS(String sTATUS) {
		STATUS = sTATUS;
	}

	public String getGRUPO() {
		return GRUPO;
	}

	public void setGRUPO(String gRUPO) {
		GRUPO = gRUPO;
	}

	public String getCOD_TRANSP() {
		return COD_TRANSP;
	}

	public void setCOD_TRANSP(String cOD_TRANSP) {
		COD_TRANSP = cOD_TRANSP;
	}

	public String getNOME_TRANSP() {
		return NOME_TRANSP;
	}

	public void setNOME_TRANSP(String nOME_TRANSP) {
		NOME_TRANSP = nOME_TRANSP;
	}

	public String getFANT_TRANSP() {
		return FANT_TRANSP;
	}

	public void setFANT_TRANSP(String fANT_TRANSP) {
		FANT_TRANSP = fANT_TRANSP;
	}
	
	public String getGRUPO_DESC() {
		return GRUPO_DESC;
	}

	public void setGRUPO_DESC(String gRUPO_DESC) {
		GRUPO_DESC = gRUPO_DESC;
	}

	public void carregarItens() {
    	carregarItens("", "", "");
    }
	
    /**
     * Runs two queries per call and replaces both lists, so any reference held to the old lists no
     * longer reflects this object.
     */
    public void carregarItens(String secao, String situacao, String forn) {
    	Global.incFunc();
		setItens(DBOrcamentoItens.getOrcamentoItens(getCODIGO_ORC_INTERNO(), "", secao, situacao, forn, false,false));
		setTodosItens(DBOrcamentoItens.getOrcamentoItens(getCODIGO_ORC_INTERNO(), "", "", "","", false, false));
    }
		
    /**
     * The flag picks which of the last two boolean arguments is true in the query; the result
     * replaces the list that JSONItens reads.
     */
    public void carregarItensNaoSincronizados(boolean marcarAsincronizados) {
    	Global.incFunc();
		if (marcarAsincronizados)
			setItensNaoSincronizados(DBOrcamentoItens.getOrcamentoItens(getCODIGO_ORC_INTERNO(), "", "", "", "", true, false));
		else
			setItensNaoSincronizados(DBOrcamentoItens.getOrcamentoItens(getCODIGO_ORC_INTERNO(), "", "", "", "", false,true));
    }
    
    public void carregarSecoes() {
    	Global.incFunc();
    	setSecoes(DBSecao.getSecoesOrcamento(getCODIGO_ORC_INTERNO()));
    }
    
    /**
     * Both results are wrapped in new ArrayLists, so this object owns its own list instances. The
     * query with false goes to fornecedores, and the one with true goes to
     * fornecedoresJaSeparadosOuConferidos.
     */
    public void carregarFornecedores() {
    	Global.incFunc();
    	setFornecedores(new ArrayList<Fornecedor>(DBFornecedor.getFornecedoresOrcamento(getCODIGO_ORC_INTERNO(), false)));
    	setFornecedoresPendentesOperador(new ArrayList<Fornecedor>(DBFornecedor.getFornecedoresOrcamento(getCODIGO_ORC_INTERNO(), true)));
    }

    public ArrayList<Secao> getSecoes() {
    	return secoes;
    }
    
    public ArrayList<Secao> getRuas() {
    	return ruas;
    }
    
    /**
     * Rebuilds ruas, keeping the first section seen for each RUA in input order, e.g. A(rua 1),
     * B(rua 1), C(rua 2) gives [A, C]. The nested scan costs sections times distinct streets.
     */
    public void setSecoes(ArrayList<Secao> secoes) {
    	this.secoes = secoes;
    	
    	this.ruas = new ArrayList<Secao>();
    	for(Secao s : secoes) {
    		boolean temRua = false;
    		for(Secao r: ruas) {
    			if (r.getRUA().equals(s.getRUA())) {
    				temRua = true;
    				break;
    			}
    		}
    		
    		if (!temRua) ruas.add(s);
    	}
    }
	
    /**
     * Queries the DB on every call with situation "P" and returns true when no item matches; the
     * cached lists are not consulted.
     */
    public boolean isFinalizada() {
    	Global.incFunc();
    	return DBOrcamentoItens.getOrcamentoItens(getCODIGO_ORC_INTERNO(), "", "", "P", "",false, false).size() == 0; 
    }

    /**
     * Same check as isFinalizada, limited to one section code.
     */
    public boolean isSecaoFinalizada(String COD_SEC) {
    	Global.incFunc();
    	return DBOrcamentoItens.getOrcamentoItens(getCODIGO_ORC_INTERNO(), "", COD_SEC, "P", "", false, false).size() == 0; 
    }
    
    /**
     * Same check as isFinalizada, limited to one supplier code.
     */
    public boolean isFornecedorFinalizado(String COD_FORN) {
    	Global.incFunc();
    	return DBOrcamentoItens.getOrcamentoItens(getCODIGO_ORC_INTERNO(), "", "", "P", COD_FORN, false, false).size() == 0; 
    }
    
    public OrcamentoItem buscaItem(String barra) {
    	Global.incFunc();
		if ((barra == null) || (barra.isEmpty())) return null;
		
		for (OrcamentoItem oi : getTodosItens()) {
			if (oi.checa(barra)) return oi;
		}
		
		return null;
    }
    
    public OrcamentoItem buscaItemPorSecao(String cod_secao) {
    	Global.incFunc();
		if ((cod_secao == null) || (cod_secao.isEmpty())) return null;
		
		for (OrcamentoItem oi : getTodosItens()) {
			if (oi.getProduto() != null) {
				if ((oi.getProduto().getSecao() != null) && (oi.getProduto().getSecao().getCOD_SEC() != null)) {
					if (oi.getProduto().getSecao().getCOD_SEC().equals(cod_secao)) {
						return oi;
					}
				}
			}
		}
		
		return null;
    }

    public ArrayList<OrcamentoItem> getTodosItens() {
		return todosItens;
	}

	public void setTodosItens(ArrayList<OrcamentoItem> todosItens) {
		this.todosItens = todosItens;
	}

	/**
	 * Items whose local counted, missing and missing-at-check quantities are all zero are left
	 * out, e.g. counted 0, missing 2 is sent, while all zeros is not.
	 */
	public TJSONArray JSONItens() {
		TJSONArray itens = new TJSONArray();
		for (OrcamentoItem i : getItensNaoSincronizados()) {
			if((i.getQTD_CONFERIDO_LOCAL() > 0) || (i.getQTD_FALTA_LOCAL() > 0) || (i.getQTD_FALTA_CONFERENCIA_LOCAL() > 0)){
				TJSONObject item = new TJSONObject();
				item.addPairs("COD_PROD", i.getCOD_PROD());
				// No local de estoque 2 a secao enviada e a secundaria do produto
				if(Global.getGlobal().getLocalEstoque() != null && Global.getGlobal().getLocalEstoque().getID_LOCAL_ESTOQUE() == 2){
					// Depends on the global stock location, not on this order's ID_LOCAL_ESTOQUE.
					item.addPairs("COD_SEC", i.getProduto().getCOD_SEC2());
				}else{
					item.addPairs("COD_SEC", i.getProduto().getCOD_SEC());
				}
				// TOTAL_ITENS carries the item's full quantity, while QTD carries only the locally
				// counted amount.
				item.addPairs("TOTAL_ITENS", i.getQTD());
				item.addPairs("QTD", i.getQTD_CONFERIDO_LOCAL());
				item.addPairs("QTD_FALTA", i.getQTD_FALTA_LOCAL());
				item.addPairs("QTD_FALTA_CONFERENCIA", i.getQTD_FALTA_CONFERENCIA_LOCAL());
				// The key is omitted entirely when no scanned code is set, rather than sent empty.
				if(i.getCODIGO_BIPADO() != null) item.addPairs("CODIGO_BIPADO", i.getCODIGO_BIPADO());
				itens.add(item);
			}
		}
		
		return itens ;
	}

	public ArrayList<Fornecedor> getFornecedores() {
		return fornecedores;
	}
	
	public void setFornecedores(ArrayList<Fornecedor> fornecedores) {
		this.fornecedores = fornecedores;
	}
	
	public ArrayList<Fornecedor> getFornecedoresPendentesOperador() {
		return fornecedoresJaSeparadosOuConferidos;
	}
	
	public void setFornecedoresPendentesOperador(ArrayList<Fornecedor> fornecedoresJaSeparadosOuConferidos) {
		this.fornecedoresJaSeparadosOuConferidos = fornecedoresJaSeparadosOuConferidos;
	}

	public ArrayList<OrcamentoItem> getItensNaoSincronizados() {
		return itensSincronizacao;
	}

	public void setItensNaoSincronizados(ArrayList<OrcamentoItem> itensSincronizacao) {
		this.itensSincronizacao = itensSincronizacao;
	}

	public String getULTIMO_PRODUTO() {
		return ULTIMO_PRODUTO;
	}

	public void setULTIMO_PRODUTO(String ULTIMO_PRODUTO) {
		this.ULTIMO_PRODUTO = ULTIMO_PRODUTO;
	}

	public String getSIT_ATUAL() {
		return SIT_ATUAL;
	}

	public void setSIT_ATUAL(String SIT_ATUAL) {
		this.SIT_ATUAL = SIT_ATUAL;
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

	public Date getDT_CADASTRO() {
		return DT_CADASTRO;
	}

	public void setDT_CADASTRO(Date DT_CADASTRO) {
		this.DT_CADASTRO = DT_CADASTRO;
	}

	public Date getDT_RECEPCAO() {
		return DT_RECEPCAO;
	}

	public void setDT_RECEPCAO(Date DT_RECEPCAO) {
		this.DT_RECEPCAO = DT_RECEPCAO;
	}

	public String getCOD_CLI() {
		return COD_CLI;
	}

	public void setCOD_CLI(String COD_CLI) {
		this.COD_CLI = COD_CLI;
	}

	public String getCOD_VEN() {
		return COD_VEN;
	}

	public void setCOD_VEN(String COD_VEN) {
		this.COD_VEN = COD_VEN;
	}

	public int getID_LOCAL_ESTOQUE() {
		return ID_LOCAL_ESTOQUE;
	}

	public void setID_LOCAL_ESTOQUE(int ID_LOCAL_ESTOQUE) {
		this.ID_LOCAL_ESTOQUE = ID_LOCAL_ESTOQUE;
	}

	public String getOBS() {
		return OBS;
	}

	public void setOBS(String OBS) {
		this.OBS = OBS;
	}

	public String getNOME_CLI() {
		return NOME_CLI;
	}

	public void setNOME_CLI(String NOME_CLI) {
		this.NOME_CLI = NOME_CLI;
	}

	public String getFANT_CLI() {
		return FANT_CLI;
	}

	public void setFANT_CLI(String FANT_CLI) {
		this.FANT_CLI = FANT_CLI;
	}

	public String getNOME_FUNC() {
		return NOME_FUNC;
	}

	public void setNOME_FUNC(String NOME_FUNC) {
		this.NOME_FUNC = NOME_FUNC;
	}

	public String getAPELIDO() {
		return APELIDO;
	}

	public void setAPELIDO(String APELIDO) {
		this.APELIDO = APELIDO;
	}

	/**
	 * A null or empty value is replaced with "1" and stored, so later reads also return "1".
	 */
	public String getST_ESTOQUE() {
		if((this.ST_ESTOQUE == null) || (this.ST_ESTOQUE.isEmpty()))
			this.ST_ESTOQUE = "1";
		return ST_ESTOQUE;
	}

	public void setST_ESTOQUE(String ST_ESTOQUE) {
		this.ST_ESTOQUE = ST_ESTOQUE;
	}

	/**
	 * Null becomes "" and is stored; the same pattern holds for the embalador and cidade getters
	 * below.
	 */
	public String getNOM_SEPARADOR() {
		if(NOM_SEPARADOR == null) NOM_SEPARADOR = "";
		return NOM_SEPARADOR;
	}

	public void setNOM_SEPARADOR(String NOM_SEPARADOR) {
		this.NOM_SEPARADOR = NOM_SEPARADOR;
	}

	public String getCOD_FUNC_EMBALADOR() {
		if(COD_FUNC_EMBALADOR == null) COD_FUNC_EMBALADOR = "";
		return COD_FUNC_EMBALADOR;
	}

	public void setCOD_FUNC_EMBALADOR(String cOD_FUNC_EMBALADOR) {
		COD_FUNC_EMBALADOR = cOD_FUNC_EMBALADOR;
	}

	public String getNOM_EMBALADOR() {
		if(NOM_EMBALADOR == null) NOM_EMBALADOR = "";
		return NOM_EMBALADOR;
	}

	public void setNOM_EMBALADOR(String nOM_EMBALADOR) {
		NOM_EMBALADOR = nOM_EMBALADOR;
	}

	public String getNOM_CID() {
		if(NOM_CID == null) NOM_CID = "";
		return NOM_CID;
	}

	public void setNOM_CID(String nOM_CID) {
		NOM_CID = nOM_CID;
	}

	public String getTIPO_FAT() {
		return TIPO_FAT;
	}

	public void setTIPO_FAT(String tIPO_FAT) {
		TIPO_FAT = tIPO_FAT;
	}

	public double getTOTAL_LIQUIDO() {
		return TOTAL_LIQUIDO;
	}

	public void setTOTAL_LIQUIDO(double tOTAL_LIQUIDO) {
		TOTAL_LIQUIDO = tOTAL_LIQUIDO;
	}

	public Date getDT_PEDIDO() {
		return DT_PEDIDO;
	}

	public void setDT_PEDIDO(Date DT_PEDIDO) {
		this.DT_PEDIDO = DT_PEDIDO;
	}

	/**
	 * Joins the three parts with dots, e.g. (3, 42, "1") gives "3.42.1".
	 */
	public static String toCodigoOrcInterno(int cod_emp, int cod_ped, String digito) {
		return cod_emp + "." + cod_ped + "." + digito;
	}
	
	/**
	 * Splits on a literal dot (escaped because split takes a regex), so "3.42.1" gives ["3", "42",
	 * "1"]; a DIGITO containing a dot would yield more than three parts.
	 */
	public static String[] codigoOrcInternoToArray(String codigoOrcInterno) {
		return codigoOrcInterno.split("\\.");
	}
	
	/**
	 * Loaded once from DBEmpresa by COD_EMP; a null result is not cached, so the lookup is
	 * repeated on the next call.
	 */
	public Empresa getEmpresa() {
		if(this.empresa == null)
			this.empresa = DBEmpresa.getEmpresa(getCOD_EMP());
		return this.empresa;
	}
	
    /**
	 * Pega o local de estoque do orcamento.
	 */
    public LocalEstoque getLocalEstoque() {
		// The cached object is not refreshed if setID_LOCAL_ESTOQUE is called after the first
		// load.
		if (this.localEstoque == null){
			this.localEstoque = DBLocalEstoque.get(getID_LOCAL_ESTOQUE());
		}
		return this.localEstoque;
	}
    
}
