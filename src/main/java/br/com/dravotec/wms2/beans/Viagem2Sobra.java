/*
 * Holds one surplus record of a trip, filled field by field or from a TJSONObject, and converts
 * scanned counts into product units. The product is loaded from DBProduto on the first getProduto
 * call and kept, and getQtd reads it through that cache. The surplus quantity is kept non-negative
 * and is never returned as null or NaN.
 */
package br.com.dravotec.wms2.beans;

import br.com.dravotec.wms2.bd.DBCodigoBarra;
import br.com.dravotec.wms2.bd.DBProduto;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.TJSONObject;

import org.joda.time.LocalDate;

public class Viagem2Sobra {
	private String UUID;
	private String COD_RET;
	private String COD_VIAGEM;
	private String COD_PROD;
	private String COD_FUNC;
	private String NOM_FUNC;
	private String APELIDO;
	
	private LocalDate DATA_VENCIMENTO;
	
	private Double QTD_SOBRA = 0.0;
	
	private Produto produto;
	
	public Viagem2Sobra() {}
	
	/**
	 * Every key except DATA_VENCIMENTO is read unconditionally; the date is set only when the key
	 * is present, non-empty and accepted by f.isValidDate, and is null otherwise.
	 */
	public Viagem2Sobra(TJSONObject json) {
		
		setUUID(json.getString("UUID"));
		setCOD_RET(json.getString("COD_RET"));
		setCOD_VIAGEM(json.getString("COD_VIAGEM"));
		setCOD_PROD(json.getString("COD_PROD"));
		setCOD_FUNC(json.getString("COD_FUNC"));
		setNOM_FUNC(json.getString("NOM_FUNC"));
		setAPELIDO(json.getString("APELIDO"));
		setQTD_SOBRA(json.getDouble("QTD_SOBRA"));
		
		if (json.has("DATA_VENCIMENTO") && !json.getString("DATA_VENCIMENTO").isEmpty() && f.isValidDate(json.getString("DATA_VENCIMENTO"))) {
			setDATA_VENCIMENTO(new LocalDate(f.converterStringEmDate(json.getString("DATA_VENCIMENTO"))));
		} else {
			setDATA_VENCIMENTO(null);
		}
	}

	public String getUUID() {
		return UUID;
	}

	public void setUUID(String uUID) {
		UUID = uUID;
	}

	public String getCOD_RET() {
		return COD_RET;
	}

	public void setCOD_RET(String cOD_RET) {
		COD_RET = cOD_RET;
	}

	public String getCOD_VIAGEM() {
		return COD_VIAGEM;
	}

	public void setCOD_VIAGEM(String cOD_VIAGEM) {
		COD_VIAGEM = cOD_VIAGEM;
	}

	public String getCOD_PROD() {
		return COD_PROD;
	}

	public void setCOD_PROD(String cOD_PROD) {
		COD_PROD = cOD_PROD;
	}

	public LocalDate getDATA_VENCIMENTO() {
		return DATA_VENCIMENTO;
	}

	public void setDATA_VENCIMENTO(LocalDate dATA_VENCIMENTO) {
		DATA_VENCIMENTO = dATA_VENCIMENTO;
	}

	/**
	 * The factor comes first from the product's QTD_CONV when the code passes isDUN14, then from
	 * the barcode table when that gives a positive value; otherwise qtd is returned as is, so 3
	 * scans of a code with factor 12 give 36 and an unknown code gives 3.
	 */
	public double getQtd(String codBarras, int qtd) {
		if (getProduto().isDUN14(codBarras)) {
			return qtd * getProduto().getQTD_CONV();
		}
		
		Double qtdConv = DBCodigoBarra.qtdConvFromCodBarra(codBarras);
			
		if (qtdConv != null && qtdConv > 0) {
			return qtd * qtdConv;
		}
		
		return qtd;
	}

	public Produto getProduto() {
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

	public String getNOM_FUNC() {
		return NOM_FUNC;
	}

	public void setNOM_FUNC(String nOM_FUNC) {
		NOM_FUNC = nOM_FUNC;
	}

	public String getAPELIDO() {
		return APELIDO;
	}

	public void setAPELIDO(String aPELIDO) {
		APELIDO = aPELIDO;
	}

	/**
	 * A null or NaN value is replaced by 0.0 in the field itself, not only in the returned value.
	 */
	public Double getQTD_SOBRA() {
		if (QTD_SOBRA == null || 
			QTD_SOBRA.isNaN()) {
			QTD_SOBRA = 0.0;
		}
		
		return QTD_SOBRA;
	}

	/**
	 * Negative input is stored as 0.0.
	 */
	public void setQTD_SOBRA(Double qTD_SOBRA) {
		if (qTD_SOBRA < 0) {
			qTD_SOBRA = 0.0;
		}
		
		QTD_SOBRA = qTD_SOBRA;
	}
}
