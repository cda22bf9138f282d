/*
 * Holds the header of one budget return and links it to its items, sections, suppliers, company
 * and stock location. The JSON constructor fills the header fields and then derives
 * CODIGO_ORC_INTERNO from COD_EMP, COD_PED and DIGITO. Every DB lookup and every carregar and is
 * method keys on that code, so it must be set before any of them is called. Loaded lists replace
 * the current ones, and setSecoes also rebuilds ruas. Company and stock location are fetched on
 * first access and then cached.
 */
package br.com.dravotec.wms2.beans;

import br.com.dravotec.wms2.bd.DBEmpresa;
import br.com.dravotec.wms2.bd.DBFornecedor;
import br.com.dravotec.wms2.bd.DBLocalEstoque;
import br.com.dravotec.wms2.bd.DBOrcamentoItens;
import br.com.dravotec.wms2.bd.DBOrcamentoRetornoItens;
import br.com.dravotec.wms2.bd.DBSecao;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import java.util.ArrayList;
import java.util.Date;

import org.joda.time.LocalDate;

/**
 * 
 * Possui as informações do retorno do orçamento;
 */
public class OrcamentoRetorno {
	public static final String SITUACAO_FALTA ="3";
	public static final String SITUACAO_CENFERENCIA = "2";
	public static final String SITUACAO_SEPARACAO = "1";
	public static final String SITUACAO_DIGITACAO = "0";
	
	/**
	 * Key passed to every DB lookup in this class. The no-arg constructor leaves it null until
	 * setCODIGO_ORC_INTERNO is called.
	 */
	private String CODIGO_ORC_INTERNO;
	private String DIGITO;
	private int COD_EMP;
	private int COD_PED;
	private String COD_CLI;
	private String COD_VEN;
	private String NOME_CLI;
	private String FANT_CLI;
	private String NOME_FUNC;
	private String APELIDO;
	private String STATUS;
	private String GRUPO;
	private String GRUPO_DESC;
	private String COD_TRANSP;
	private String NOME_TRANSP;
	private String FANT_TRANSP;
	private String ST_ESTOQUE;
	private String TIPO_FAT;
	private Date DT_PEDIDO;
	private Date DT_CADASTRO;
	private Date DT_RECEPCAO;
	private double TOTAL_LIQUIDO;
	private String ULTIMO_PRODUTO;
	private String SIT_ATUAL;
	private String OBS;
	private int ID_LOCAL_ESTOQUE;
	
	private ArrayList<OrcamentoRetornoItem> itens = new ArrayList<OrcamentoRetornoItem>();
	private ArrayList<OrcamentoRetornoItem> todosItens = new ArrayList<OrcamentoRetornoItem>();
	private ArrayList<Secao> secoes = new ArrayList<Secao>();
	/**
	 * Rebuilt by setSecoes. It keeps one section per distinct RUA, namely the first section seen
	 * with that RUA.
	 */
	private ArrayList<Secao> ruas = new ArrayList<Secao>();
	private ArrayList<Fornecedor> fornecedores = new ArrayList<Fornecedor>();
	private String NOM_SEPARADOR;
	/**
	 * Both are caches filled on first get. They are not cleared if COD_EMP or ID_LOCAL_ESTOQUE
	 * changes later, so a stale object can be returned.
	 */
	private LocalEstoque localEstoque;
	private Empresa empresa;
	private int ID_DEVOLUCAO_ARM_CAB;
	
	
	public OrcamentoRetorno() {
	}	
	
	/**
	 * Keys read with a plain get are expected to be present. Keys guarded by has() are optional:
	 * absent strings stay null and absent ints stay 0.
	 */
	public OrcamentoRetorno(TJSONObject jsonOrcamento) {
		setCOD_EMP(jsonOrcamento.getInt("COD_EMP"));
		setCOD_PED(jsonOrcamento.getInt("COD_PED"));
		setDIGITO(jsonOrcamento.getString("DIGITO"));
		setCOD_CLI(jsonOrcamento.getString("COD_CLI"));
		setCOD_VEN(jsonOrcamento.getString("COD_VEN"));
		setID_LOCAL_ESTOQUE(jsonOrcamento.getInt("ID_LOCAL_ESTOQUE"));
		setOBS(jsonOrcamento.getString("OBS"));
		setNOME_CLI(jsonOrcamento.getString("NOME_CLI"));
		setFANT_CLI(jsonOrcamento.getString("FANT_CLI"));
		setNOME_FUNC(jsonOrcamento.getString("NOME_FUNC"));
		setAPELIDO(jsonOrcamento.getString("APELIDO"));
		setSTATUS(jsonOrcamento.getString("STATUS"));
		setST_ESTOQUE(jsonOrcamento.getString("ST_ESTOQUE"));
		setTIPO_FAT(jsonOrcamento.getString("TIPO_FAT"));
		// TOTAL_LIQUIDO is read with getDouble, so any fractional part in the JSON is carried into
		// the field.
		setTOTAL_LIQUIDO((jsonOrcamento.getDouble("TOTAL_LIQUIDO")));
		// Parsing and its behaviour on empty or badly formatted text depend on
		// f.converterStringEmDate.
		setDT_PEDIDO(f.converterStringEmDate(jsonOrcamento.getString("DT_PEDIDO")));
		setDT_CADASTRO(f.converterStringEmDate(jsonOrcamento.getString("DT_CADASTRO")));
		setDT_RECEPCAO(f.converterStringEmDate(jsonOrcamento.getString("DT_RECEPCAO")));
		if (jsonOrcamento.has("SIT_ATUAL")) setSIT_ATUAL(jsonOrcamento.getString("SIT_ATUAL"));
		if (jsonOrcamento.has("GRUPO")) setGRUPO(jsonOrcamento.getString("GRUPO"));
		if (jsonOrcamento.has("COD_TRANSP")) setCOD_TRANSP(jsonOrcamento.getString("COD_TRANSP"));
		if (jsonOrcamento.has("NOME_TRANSP")) setNOME_TRANSP(jsonOrcamento.getString("NOME_TRANSP"));
		if (jsonOrcamento.has("FANT_TRANSP")) setFANT_TRANSP(jsonOrcamento.getString("FANT_TRANSP"));
		if (jsonOrcamento.has("NOM_SEPARADOR")) setNOM_SEPARADOR(jsonOrcamento.getString("NOM_SEPARADOR"));
		if (jsonOrcamento.has("OBS_RETORNO")) setOBS_RETORNO(jsonOrcamento.getString("OBS_RETORNO"));
		if (jsonOrcamento.has("IMAGEM_RETORNO1")) setIMAGEM_RETORNO1(jsonOrcamento.getString("IMAGEM_RETORNO1"));
		if (jsonOrcamento.has("IMAGEM_RETORNO2")) setIMAGEM_RETORNO2(jsonOrcamento.getString("IMAGEM_RETORNO2"));
		if (jsonOrcamento.has("IMAGEM_RETORNO3")) setIMAGEM_RETORNO3(jsonOrcamento.getString("IMAGEM_RETORNO3"));
		if (jsonOrcamento.has("IMAGEM_RETORNO4")) setIMAGEM_RETORNO4(jsonOrcamento.getString("IMAGEM_RETORNO4"));
		if (jsonOrcamento.has("ID_DEVOLUCAO_ARM_CAB")) setID_DEVOLUCAO_ARM_CAB(jsonOrcamento.getInt("ID_DEVOLUCAO_ARM_CAB"));
		// GRUPO_DESC is reset to "" first so it is never left null. It is mapped only when
		// Empresa.isARMAZEMDOSCOSMETICOS() is true, for example GRUPO "1" gives "INSTAGRAM". Any
		// other GRUPO, or a missing one, keeps "".
		setGRUPO_DESC("");
		if(Empresa.isARMAZEMDOSCOSMETICOS()) {
			if("0".equals(getGRUPO())) {
				setGRUPO_DESC("PRESENCIAL");
			} else if("1".equals(getGRUPO())) {
				setGRUPO_DESC("INSTAGRAM");
			}else if("2".equals(getGRUPO())) {
				setGRUPO_DESC("VENDA EXTERNA");
			}
		}
		
		// Must run after COD_EMP, COD_PED and DIGITO are set, because the code is built from those
		// three values.
		setCODIGO_ORC_INTERNO(toCodigoOrcInterno(getCOD_EMP(), getCOD_PED(), getDIGITO()));		
	}

	//
	//Getters e Setters
	//
	public String getCODIGO_ORC_INTERNO() {
		return CODIGO_ORC_INTERNO;
	}
	
	public void setCODIGO_ORC_INTERNO(String codigoOrcInterno) {
		this.CODIGO_ORC_INTERNO = codigoOrcInterno;
	}
	
	public int getCOD_EMP() {
		return COD_EMP;
	}
	
	public void setCOD_EMP(int codEmp) {
		this.COD_EMP = codEmp;
	}
	
	public ArrayList<OrcamentoRetornoItem> getItens() {
		return itens;
	}
	
	public void setItens(ArrayList<OrcamentoRetornoItem> itens) {
		this.itens = itens;
	}

	public String getSTATUS() {
		return STATUS;
	}
	
	public void setSTATUS(String status) {
		this.STATUS = status;
	}

	public String getGRUPO() {
		return GRUPO;
	}

	public void setGRUPO(String grupo) {
		this.GRUPO = grupo;
	}
	
	public String getCOD_TRANSP() {
		return COD_TRANSP;
	}

	public void setCOD_TRANSP(String codTransp) {
		this.COD_TRANSP = codTransp;
	}

	public String getNOME_TRANSP() {
		return NOME_TRANSP;
	}

	public void setNOME_TRANSP(String nomeTransp) {
		this.NOME_TRANSP = nomeTransp;
	}

	public String getFANT_TRANSP() {
		return FANT_TRANSP;
	}

	public void setFANT_TRANSP(String fantTransp) {
		this.FANT_TRANSP = fantTransp;
	}
	
	public String getGRUPO_DESC() {
		return GRUPO_DESC;
	}

	public void setGRUPO_DESC(String grupoDesc) {
		this.GRUPO_DESC = grupoDesc;
	}
	
	public ArrayList<Secao> getSecoes() {
		return secoes;
	}
	
	public ArrayList<Secao> getRuas() {
		return ruas;
	}

	/**
	 * Queries DBOrcamentoItens for this code with the "P" filter and no section or supplier
	 * filter. Returns true when the query comes back empty. Each call runs a fresh query.
	 */
	public boolean isFinalizada() {
		// checa se restam itens para serem conferidos
		return DBOrcamentoItens.getOrcamentoItens(getCODIGO_ORC_INTERNO(), "", "", "P", "", false, false).size() == 0;
	}

	/**
	 * Same query as isFinalizada, with codSecao passed as the third argument to limit it to one
	 * section.
	 */
	public boolean isSecaoFinalizada(String codSecao) {
		// checa se restam itens para serem conferidos
		return DBOrcamentoItens.getOrcamentoItens(getCODIGO_ORC_INTERNO(), "", codSecao, "P", "", false, false).size() == 0;
	}
	
	/**
	 * Same query as isFinalizada, with codFornecedor passed as the fifth argument to limit it to
	 * one supplier.
	 */
	public boolean isFornecedorFinalizado(String codFornecedor) {
		// checa se restam itens para serem conferidos
		return DBOrcamentoItens.getOrcamentoItens(getCODIGO_ORC_INTERNO(), "", "", "P", codFornecedor, false, false).size() == 0;
	}
	
	public OrcamentoRetornoItem buscaItemPorSecao(String codSecao) {
		OrcamentoRetornoItem ret = null;

		if(codSecao == null || codSecao.isEmpty()) {
			return ret;
		}
		
		for (OrcamentoRetornoItem orcItem : getTodosItens()) {
			if (orcItem.getProduto() != null && 
				orcItem.getProduto().getSecao() != null &&
				orcItem.getProduto().getSecao().getCOD_SEC() != null &&
				orcItem.getProduto().getSecao().getCOD_SEC().equals(codSecao)) {
				ret = orcItem;
				break;
			}
		}
		
		return ret;
	}

	public ArrayList<OrcamentoRetornoItem> getTodosItens() {
		return todosItens;
	}

	public void setTodosItens(ArrayList<OrcamentoRetornoItem> todosItens) {
		this.todosItens = todosItens;
	}
	
	public ArrayList<Fornecedor> getFornecedores() {
		return fornecedores;
	}

	public void setFornecedores(ArrayList<Fornecedor> fornecedores) {
		this.fornecedores = fornecedores;
	}

	public String getULTIMO_PRODUTO() {
		return ULTIMO_PRODUTO;
	}

	public void setULTIMO_PRODUTO(String ultimoProduto) {
		this.ULTIMO_PRODUTO = ultimoProduto;
	}

	public String getSIT_ATUAL() {
		return SIT_ATUAL;
	}

	public void setSIT_ATUAL(String situacao) {
		this.SIT_ATUAL = situacao;
	}

	public int getCOD_PED() {
		return COD_PED;
	}

	public void setCOD_PED(int codPedido) {
		this.COD_PED = codPedido;
	}

	public String getDIGITO() {
		return DIGITO;
	}

	public void setDIGITO(String digito) {
		this.DIGITO = digito;
	}

	public Date getDT_CADASTRO() {
		return DT_CADASTRO;
	}

	public void setDT_CADASTRO(Date dtCadastro) {
		this.DT_CADASTRO = dtCadastro;
	}
	
	public Date getDT_RECEPCAO() {
		return DT_RECEPCAO;
	}

	public void setDT_RECEPCAO(Date dtRecepcao) {
		this.DT_RECEPCAO = dtRecepcao;
	}

	public String getCOD_CLI() {
		return COD_CLI;
	}

	public void setCOD_CLI(String codCli) {
		this.COD_CLI = codCli;
	}

	public String getCOD_VEN() {
		return COD_VEN;
	}

	public void setCOD_VEN(String codVen) {
		this.COD_VEN = codVen;
	}

	public int getID_LOCAL_ESTOQUE() {
		return ID_LOCAL_ESTOQUE;
	}

	public void setID_LOCAL_ESTOQUE(int idLocalEstoque) {
		this.ID_LOCAL_ESTOQUE = idLocalEstoque;
	}

	public String getOBS() {
		return OBS;
	}

	public void setOBS(String obs) {
		this.OBS = obs;
	}

	public String getNOME_CLI() {
		return NOME_CLI;
	}

	public void setNOME_CLI(String nomeCli) {
		this.NOME_CLI = nomeCli;
	}

	public String getFANT_CLI() {
		return FANT_CLI;
	}

	public void setFANT_CLI(String fantCli) {
		this.FANT_CLI = fantCli;
	}

	public String getNOME_FUNC() {
		return NOME_FUNC;
	}

	public void setNOME_FUNC(String nomeFunc) {
		this.NOME_FUNC = nomeFunc;
	}

	public String getAPELIDO() {
		return APELIDO;
	}

	public void setAPELIDO(String apelido) {
		this.APELIDO = apelido;
	}

	/**
	 * Replaces a null or empty value with "1" and writes it back to the field, so later reads also
	 * see "1".
	 */
	public String getST_ESTOQUE() {
		if(null == ST_ESTOQUE || ST_ESTOQUE.isEmpty()) {
			ST_ESTOQUE="1";
		}
		return ST_ESTOQUE;
	}

	public void setST_ESTOQUE(String stEstoque) {
		this.ST_ESTOQUE = stEstoque;
	}

	public String getNOM_SEPARADOR() {
		// Stores "" in place of null, so callers never receive null from this getter.
		if(null == NOM_SEPARADOR) {
			NOM_SEPARADOR ="";
		}
		return NOM_SEPARADOR;
	}

	public void setNOM_SEPARADOR(String nomSeparador) {
		this.NOM_SEPARADOR = nomSeparador;
	}

	public String getTIPO_FAT() {
		return TIPO_FAT;
	}

	public void setTIPO_FAT(String tipoFat) {
		this.TIPO_FAT = tipoFat;
	}
	
	public double getTOTAL_LIQUIDO() {
		return TOTAL_LIQUIDO;
	}

	public void setTOTAL_LIQUIDO(double totalLiquido) {
		this.TOTAL_LIQUIDO = totalLiquido;
	}
	
	public Date getDT_PEDIDO() {
		return DT_PEDIDO;
	}

	public void setDT_PEDIDO(Date dtPedido) {
		this.DT_PEDIDO = dtPedido;
	}
	
	public int getID_DEVOLUCAO_ARM_CAB() {
		return ID_DEVOLUCAO_ARM_CAB;
	}

	public void setID_DEVOLUCAO_ARM_CAB(int idDevolucaoArmCab) {
		this.ID_DEVOLUCAO_ARM_CAB = idDevolucaoArmCab;
	}

	/**
	 * Delegates to Orcamento so that both classes build and split the internal code in the same
	 * format.
	 */
	public static String toCodigoOrcInterno(int codEmpresa, int codPedido, String digito) {		
		return Orcamento.toCodigoOrcInterno(codEmpresa, codPedido, digito);
	}

	public static String[] codigoOrcInternoToArray(String codOrcInterno) {		
		return Orcamento.codigoOrcInternoToArray(codOrcInterno);
	}
	
	/**
	 * Loaded on first call. If DBEmpresa returns null, nothing is cached and the lookup repeats on
	 * every call.
	 */
	public Empresa getEmpresa() {		
		if (empresa == null) {
			empresa = DBEmpresa.getEmpresa(getCOD_EMP());			
		}
		return empresa;
	}
	
	/**
	 * Lazy load like getEmpresa. A null result from DBLocalEstoque is not cached, so the query
	 * runs again next time.
	 */
	public LocalEstoque getLocalEstoque() {		
		if (localEstoque == null) {
			localEstoque = DBLocalEstoque.get(getID_LOCAL_ESTOQUE());		
		}
		return localEstoque;
	}
	
	public String getOBS_RETORNO() {
		return OBS_RETORNO;
	}

	public void setOBS_RETORNO(String OBS_RETORNO) {
		this.OBS_RETORNO = OBS_RETORNO;
	}
	
	public String getIMAGEM_RETORNO1() {
		return IMAGEM_RETORNO1;
	}

	public void setIMAGEM_RETORNO1(String imagemRetorno1) {
		this.IMAGEM_RETORNO1 = imagemRetorno1;
	}
	
	public String getIMAGEM_RETORNO2() {
		return IMAGEM_RETORNO2;
	}

	public void setIMAGEM_RETORNO2(String imagemRetorno2) {
		this.IMAGEM_RETORNO2 = imagemRetorno2;
	}
	
	public String getIMAGEM_RETORNO3() {
		return IMAGEM_RETORNO3;
	}

	public void setIMAGEM_RETORNO3(String imagemRetorno3) {
		this.IMAGEM_RETORNO3 = imagemRetorno3;
	}
	
	public String getIMAGEM_RETORNO4() {
		return IMAGEM_RETORNO4;
	}

	public void setIMAGEM_RETORNO4(String imagemRetorno4) {
		this.IMAGEM_RETORNO4 = imagemRetorno4;
	}
	
	/**
	 * Loads items with every filter empty.
	 */
	public void carregarItens() {
		carregarItens("", "", "");
	}
	
	public void carregarItens(String statusItemPorLocal, String definicaoSeparacao, String nao) {
		setItens(DBOrcamentoRetornoItens.list(getCODIGO_ORC_INTERNO(), "", statusItemPorLocal, definicaoSeparacao, nao, null, false));
		setTodosItens(DBOrcamentoRetornoItens.list(getCODIGO_ORC_INTERNO(), "", "", "", "", null, false));
	}

	public void carregarSecoes() {
		setSecoes(DBSecao.getSecoesOrcamento(getCODIGO_ORC_INTERNO()));				
	}

	/**
	 * Copies the DB result into a new ArrayList, so the stored list has the concrete type the
	 * setter expects.
	 */
	public void carregarFornecedores() {
		setFornecedores(new ArrayList<Fornecedor>(DBFornecedor.getFornecedoresOrcamento(getCODIGO_ORC_INTERNO(), false)));				
	}
	
	public void carregarItensPorProduto(String codigoProduto,String codOrcInterno, String statusItemPorLocal, String definicaoSeparacao) {
		setItensPorProduto(DBOrcamentoRetornoItens.list(getCODIGO_ORC_INTERNO(), codigoProduto, "", "", "", null, false));	
	}

	public OrcamentoRetornoItem buscaItem(String codigoGTIN, LocalDate dataValidade) {
		
		OrcamentoRetornoItem ret = null;

		for (OrcamentoRetornoItem orcItem : getTodosItens()) {
			if (orcItem.checa(codigoGTIN, dataValidade)) {
				ret = orcItem;
				break;
			}
		}

		return ret;
	}

	/**
	 * Rebuilds ruas from scratch by comparing each section's RUA with every entry already kept,
	 * which takes quadratic time. For example, sections A (RUA 1), B (RUA 1) and C (RUA 2) give
	 * ruas [A, C]. The secoes argument and the RUA of each kept entry must be non-null, or the
	 * loop throws.
	 */
	public void setSecoes(ArrayList<Secao> secoes) {
		this.secoes = secoes;
		
		//Monta a lista de ruas
		ruas = new ArrayList<Secao>();		
		for (Secao sec : secoes) {
			boolean blnJaTem = false;
			
			for (Secao secRua : ruas) {
				if (secRua.getRUA().equals(sec.getRUA())) {
					blnJaTem =true;
					break;
				}
			}
			
			if(!blnJaTem) {
				ruas.add(sec);
			}	
		}
	}
	
	/**
	 * Each non-null, non-empty image slot becomes an object with NOME and N_IMAGEM, where N_IMAGEM
	 * is the slot number as a string. Empty slots are skipped. For example, slots 1 and 3 alone
	 * give two entries with N_IMAGEM "1" and "3", so positions in the array need not match slot
	 * numbers.
	 */
	public TJSONArray getJSONArrayImagens() {
		
		TJSONArray imagens = new TJSONArray();
		if(getIMAGEM_RETORNO1() != null && !getIMAGEM_RETORNO1().isEmpty()) {
			TJSONObject ret = new TJSONObject();
			ret.addPairs("NOME", getIMAGEM_RETORNO1());
			ret.addPairs("N_IMAGEM", "1");
			imagens.add(ret);
		}
		
		if(getIMAGEM_RETORNO2() != null && !getIMAGEM_RETORNO2().isEmpty()) {
			TJSONObject ret = new TJSONObject();
			ret.addPairs("NOME", getIMAGEM_RETORNO2());
			ret.addPairs("N_IMAGEM", "2");
			imagens.add(ret);
		}
		
		if(getIMAGEM_RETORNO3() != null && !getIMAGEM_RETORNO3().isEmpty()) {
			TJSONObject ret = new TJSONObject();
			ret.addPairs("NOME", getIMAGEM_RETORNO3());
			ret.addPairs("N_IMAGEM", "3");
			imagens.add(ret);
		}
		
		if(getIMAGEM_RETORNO4() != null && !getIMAGEM_RETORNO4().isEmpty()) {
			TJSONObject ret = new TJSONObject();
			ret.addPairs("NOME", getIMAGEM_RETORNO4());
			ret.addPairs("N_IMAGEM", "4");
			imagens.add(ret);
		}

		return imagens;
	}
	
	/**
	 * Filled by the JSON constructor only when the matching key is present, otherwise only through
	 * the setters.
	 */
	private String IMAGEM_RETORNO1;
	private String IMAGEM_RETORNO2;
	private String IMAGEM_RETORNO3;
	private String IMAGEM_RETORNO4;
	private String OBS_RETORNO;
	/**
	 * Filled by carregarItensPorProduto. It starts empty, not null.
	 */
	private ArrayList<OrcamentoRetornoItem> itensPorProduto = new ArrayList<OrcamentoRetornoItem>();

	public ArrayList<OrcamentoRetornoItem> getItensPorProduto() {
		return itensPorProduto;
	}

	public void setItensPorProduto(ArrayList<OrcamentoRetornoItem> itensPorProduto) {
		this.itensPorProduto = itensPorProduto;
	}
}
