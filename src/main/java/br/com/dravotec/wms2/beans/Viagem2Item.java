package br.com.dravotec.wms2.beans;

import br.com.dravotec.wms2.bd.DBCodigoBarra;
import br.com.dravotec.wms2.bd.DBProduto;
import br.com.dravotec.wms2.bd.DBViagem2Devolucoes;
import br.com.dravotec.wms2.bd.DBViagem2Itens;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.TJSONObject;

import org.joda.time.LocalDate;

public class Viagem2Item {
	public static final String CONFERIDO = "C";
	public static final String PENDENTE = "P";
	public static final String AVARIA = "A";
	public static final String FALTA = "F";
	public static final String SOBRA = "S";
	public static final String TODAS = "T";
	
	private String COD_VIAGEM;
	private String COD_PROD;
	private LocalDate DATA_VENCIMENTO;
	private long ULTIMA_CONFERENCIA;
	private int ID_DEVOLUCAO_ITN;
	
	private Double QTD_CONFERIDO = 0.0;
	private Double QTD_AVARIA = 0.0;
	private Double QTD_FALTA = 0.0;
	private Double QTD_SOBRA = 0.0;
	
	private String COD_FUNC;
	private Viagem2Devolucao devolucao;
	private Produto produto;
	
	public Viagem2Item() {}
	
	public Viagem2Item(TJSONObject json) {
		setCOD_VIAGEM(json.getString("COD_VIAGEM"));
		setCOD_PROD(json.getString("COD_PROD"));
		
		if (json.has("QTD")) {
			setQTD_CONFERIDO(json.getDouble("QTD"));
		} else if (json.has("QTD_RET")) {
			setQTD_CONFERIDO(json.getDouble("QTD_RET"));
		}
		
		if (json.has("QTD_AVARIA")) {
			setQTD_AVARIA(json.getDouble("QTD_AVARIA"));
		}
		
		if (json.has("QTD_FALTA")) {
			setQTD_FALTA(json.getDouble("QTD_FALTA"));
		}
		
		if (json.has("QTD_SOBRA")) {
			setQTD_SOBRA(json.getDouble("QTD_SOBRA"));
		}
		
		if (json.has("COD_FUNC")) {
			setCOD_FUNC(json.getString("COD_FUNC"));
		}
		
		// Empty or invalid dates are stored as null rather than failing, so later matching treats
		// them as "no due date".
		if (json.has("DATA_VENCIMENTO") && !json.getString("DATA_VENCIMENTO").isEmpty() && f.isValidDate(json.getString("DATA_VENCIMENTO"))) {
			setDATA_VENCIMENTO(new LocalDate(f.converterStringEmDate(json.getString("DATA_VENCIMENTO"))));
		} else {
			setDATA_VENCIMENTO(null);
		}
		
		if (json.has("ID_DEVOLUCAO_ITN")) {
			setID_DEVOLUCAO_ITN(json.getInt("ID_DEVOLUCAO_ITN"));
		}
	}

	public String getCOD_VIAGEM() {
		return COD_VIAGEM;
	}

	public void setCOD_VIAGEM(String codViagem) {
		this.COD_VIAGEM = codViagem;
	}

	/**
	 * Código do Produto como está cadastrado no servidor
	 * 
	 * @return String
	 */
	public String getCOD_PROD() {
		return COD_PROD;
	}

	/**
	 * Código do Produto, como está cadastrado no servidor
	 * 
	 * @param codProd String
	 */
	public void setCOD_PROD(String codProd) {
		this.COD_PROD = codProd;
	}

	/**
	 * Quantidade conferida
	 * 
	 * @return Double
	 */
	public Double getQTD_CONFERIDO() {
		// Null or NaN is replaced by 0.0 and stored, so the sums in getQtdPendente never become
		// NaN.
		if (QTD_CONFERIDO == null || Double.isNaN(QTD_CONFERIDO)) {
			QTD_CONFERIDO = 0.0;
		}
		
		return QTD_CONFERIDO;
	}

	public void setQTD_CONFERIDO(Double qtd) {
		this.QTD_CONFERIDO = qtd;
	}

	/**
	 * Data de Vencimento da amarração no servidor
	 * 
	 * @return LocalDate
	 */
	public LocalDate getDATA_VENCIMENTO() {
		return DATA_VENCIMENTO;
	}

	/**
	 * Data de Vencimento, como está amarrada no servidor
	 * 
	 * @param data LocalDate
	 */
	public void setDATA_VENCIMENTO(LocalDate data) {
		this.DATA_VENCIMENTO = data;
	}

	/**
	 * Verifica se este item pertence à linha de devolução informada
	 * e tem a mesma Data de Vencimento (ou ambas nulas).
	 * 
	 * @param idDevolucao int
	 * @param data LocalDate
	 * @return boolean
	 */
	public boolean checa(int idDevolucao, LocalDate data) {
		Global.incFunc();
		
		// Items are matched by return line and due date only; the product code is not compared.
		if (getID_DEVOLUCAO_ITN() != idDevolucao) {
			return false;
		}

		if (getDATA_VENCIMENTO() == null && data == null) {
			return true;
		}

		if (getDATA_VENCIMENTO() != null && data != null && getDATA_VENCIMENTO().isEqual(data)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Método que recebe o código de Barra Lido e a Quantidade,
	 * e retorna a quantidade convertida.
	 * 
	 * @param codBarra String
	 * @param quantidade int
	 * @return double
	 */
	public double getQtd(String codBarra, int quantidade) {
		// A DUN-14 barcode multiplies by the product's conversion; otherwise a positive barcode
		// conversion applies, e.g. 3 boxes of 12 give 36; otherwise the count is returned
		// unchanged.
		if (getProduto().isDUN14(codBarra)) {
			return quantidade * getProduto().getQTD_CONV();
		}
		
		Double qtdConv = DBCodigoBarra.qtdConvFromCodBarra(codBarra);
			
		if (qtdConv != null && qtdConv > 0) {
			return quantidade * qtdConv;
		}
		
		return quantidade;
	}

	/**
	 * Quando a última conferência deste item (amarração)?
	 * 
	 * @return long
	 */
	public long getULTIMA_CONFERENCIA() {
		return ULTIMA_CONFERENCIA;
	}

	/**
	 * Quando a última conferência deste item (amarração)?
	 * 
	 * @param ultima long
	 */
	public void setULTIMA_CONFERENCIA(long ultima) {
		this.ULTIMA_CONFERENCIA = ultima;
	}

	/**
	 * Retorna o produto deste item desta Viagem2
	 * 
	 * @return Produto
	 */
	public Produto getProduto() {
		// Loaded once and cached; changing COD_PROD afterwards does not reload the product.
		if (produto == null) {
			produto = DBProduto.getProdutoPorCodigo(getCOD_PROD());
		}
		
		return produto;
	}

	public String getCOD_FUNC() {
		return COD_FUNC;
	}

	public void setCOD_FUNC(String cOD_FUNC) {
		COD_FUNC = cOD_FUNC;
	}

	/**
	 * Identificador do item: Código do Produto, Data de Vencimento
	 * e linha da devolução.
	 * 
	 * @return String
	 */
	public String getIdentificador() {
		Global.incFunc();
		
		// Two null due dates produce the same "null" text, so keys stay equal when both items lack
		// a date.
		return getCOD_PROD() + ";" + (getDATA_VENCIMENTO() != null ? f.converterDateEmString(getDATA_VENCIMENTO().toDate()) : "null")
				+ ";" + getID_DEVOLUCAO_ITN();
	}
	
	/**
	 * A tag usada para identificar o fragment que lista os produtos
	 * 
	 * @return String
	 */
	public String getTAG_FRAGMENT_PRODUTO() {
		Global.incFunc();
		
		return getCOD_PROD() + ";" + (getDATA_VENCIMENTO() != null ? f.converterDateEmString(getDATA_VENCIMENTO().toDate()) : "null")
						+ ";" + getID_DEVOLUCAO_ITN();
	}

	/**
	 * Número da linha na nossa Viagem2Devolucao
	 * 
	 * @return int
	 */
	public int getID_DEVOLUCAO_ITN() {
		return ID_DEVOLUCAO_ITN;
	}

	/**
	 * Número da linha na nossa Viagem2Devolucao
	 * 
	 * @param idDevolucao int
	 */
	public void setID_DEVOLUCAO_ITN(int idDevolucao) {
		ID_DEVOLUCAO_ITN = idDevolucao;
	}
	
	/**
	 * Quantidade a conferir no servidor
	 */
	private Double qtd_dev = 0.0;
	
	/**
	 * Retorna a quantidade a retornar no servidor
	 * 
	 * @return Double
	 */
	public Double getQtd_dev() {
		if (qtd_dev == null || Double.isNaN(qtd_dev)) {
			qtd_dev = 0.0;
		}
		
		return qtd_dev;
	}

	/**
	 * Seta a Quantidade retorno do servidor
	 * 
	 * @param qtdDev Double
	 */
	public void setQtd_dev(Double qtdDev) {
		qtd_dev = qtdDev;
	}
	
	/**
	 * Este método retorna a quantidade pendente: a quantidade da devolução
	 * menos o conferido, a avaria, a falta e a sobra.
	 * 
	 * @return Double
	 */
	public Double getQtdPendente() {
		// May go negative when more is counted than expected, e.g. qtd_dev 10 with 8 conferred and
		// 3 surplus gives -1.
		return getQtd_dev() - (getQTD_CONFERIDO() + getQTD_AVARIA() + getQTD_FALTA() + getQTD_SOBRA());
	}
	
	/**
	 * Retorna a quantidade lida de Avaria
	 * 
	 * @return Double
	 */
	public Double getQTD_AVARIA() {
		if (QTD_AVARIA == null || Double.isNaN(QTD_AVARIA)) {
			QTD_AVARIA = 0.0;
		}
		
		return QTD_AVARIA;
	}

	/**
	 * Seta a quantidade lida de Avaria
	 * 
	 * @param qTD_AVARIA Double
	 */
	public void setQTD_AVARIA(Double qTD_AVARIA) {
		// Negative amounts are clamped to 0.0; a null argument throws on unboxing here instead of
		// being stored.
		if (qTD_AVARIA < 0) {
			qTD_AVARIA = 0.0;
		}
		
		QTD_AVARIA = qTD_AVARIA;
	}

	/**
	 * Retorna a quantidade lida de Falta
	 * 
	 * @return Double
	 */
	public Double getQTD_FALTA() {
		if (QTD_FALTA == null || Double.isNaN(QTD_FALTA)) {
			QTD_FALTA = 0.0;
		}
		
		return QTD_FALTA;
	}

	/**
	 * Seta a quantidade lida de Falta
	 * 
	 * @param qTD_FALTA Double
	 */
	public void setQTD_FALTA(Double qTD_FALTA) {
		if (qTD_FALTA < 0) {
			qTD_FALTA = 0.0;
		}
		
		QTD_FALTA = qTD_FALTA;
	}

	/**
	 * Retorna a quantidade lida de Sobra
	 * 
	 * @return Double
	 */
	public Double getQTD_SOBRA() {
		if (QTD_SOBRA == null || Double.isNaN(QTD_SOBRA)) {
			QTD_SOBRA = 0.0;
		}
		
		return QTD_SOBRA;
	}

	/**
	 * Seta a quantidade lida de Sobra
	 * 
	 * @param qTD_SOBRA Double
	 */
	public void setQTD_SOBRA(Double qTD_SOBRA) {
		if (qTD_SOBRA < 0) {
			qTD_SOBRA = 0.0;
		}
		
		QTD_SOBRA = qTD_SOBRA;
	}
	
	/**
	 * Retorna a devolução deste item, recarregando-a quando a linha mudou
	 * 
	 * @return Viagem2Devolucao
	 */
	public Viagem2Devolucao getDevolucao() {
		// Reloads when the cached return belongs to another line, so changing ID_DEVOLUCAO_ITN
		// never serves a stale return.
		if (devolucao == null || devolucao.getID_DEVOLUCAO_ITN() != getID_DEVOLUCAO_ITN()) {
			devolucao = DBViagem2Devolucoes.get(getID_DEVOLUCAO_ITN());
		}
		
		return devolucao;
	}

	/**
	 * Recarrega as quantidades deste item a partir do banco
	 * e descarta a devolução em cache.
	 */
	public void recalcular() {
		Global.incFunc();

		// The last argument asks for a match on a null due date when this item has none.
		Viagem2Item item = DBViagem2Itens.get(getCOD_VIAGEM(), getID_DEVOLUCAO_ITN(), getDATA_VENCIMENTO(), getDATA_VENCIMENTO() == null);
		
		// When no row is found, the current quantities are kept, but the cached return is still
		// discarded.
		if (item != null) {
			setQTD_CONFERIDO(item.getQTD_CONFERIDO());
			setQTD_AVARIA(item.getQTD_AVARIA());
			setQTD_FALTA(item.getQTD_FALTA());
			setQTD_SOBRA(item.getQTD_SOBRA());
			setQtd_dev(item.getQtd_dev());
		}
		
		devolucao = null;
	}
	
	/**
	 * Seta a Quantidade por tipo (Avaria, Falta, Sobra ou Conferido)
	 * 
	 * @param qtd Double
	 * @param collumn String
	 */
	public void setQTDByTipo(double qtd, String collumn) {
		// Any type other than A, F or S, including P and T, is written to the conferred quantity.
		if (collumn.equals(AVARIA)) {
			setQTD_AVARIA(qtd);
		} else if(collumn.equals(FALTA)) {
			setQTD_FALTA(qtd);
		} else if(collumn.equals(SOBRA)) {
			setQTD_SOBRA(qtd);
		} else{
			setQTD_CONFERIDO(qtd);
		}
	}
}
