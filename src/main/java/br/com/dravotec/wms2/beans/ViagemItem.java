/*
 * Holds one product line of a trip's check: the counted, damaged, missing and surplus quantities,
 * keyed by product code and expiry date, built from a TJSONObject or set field by field. checa
 * decides whether a scanned code and date belong to this line, getQtd turns a scanned count into
 * product units, and recalcular refreshes the four quantities from DBViagemItens. The Produto is
 * loaded from DBProduto on the first getProduto call and reused by checa and getQtd.
 */
package br.com.dravotec.wms2.beans;

import br.com.dravotec.wms2.bd.DBCodigoBarra;
import br.com.dravotec.wms2.bd.DBProduto;
import br.com.dravotec.wms2.bd.DBViagemItens;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.TJSONObject;

import org.joda.time.LocalDate;

public class ViagemItem {
	public static final String CONFERIDO = "C";
	public static final String PENDENTE = "P";
	public static final String AVARIA = "A";
	public static final String FALTA = "F";
	public static final String SOBRA = "S";
	public static final String TODAS = "T";
	
	private String COD_VIAGEM;
	private String COD_PROD;
	private LocalDate DATA_VENCIMENTO;
	/**
	 * The JSON constructor does not fill this, so it stays 0 until setULTIMA_CONFERIDO is called.
	 */
	private long ULTIMA_CONFERENCIA;
	
	private Double QTD_CONFERIDO = 0.0;
	private Double QTD_AVARIA = 0.0;
	private Double QTD_FALTA = 0.0;
	private Double QTD_SOBRA = 0.0;
	
	private String COD_FUNC;
	
	private String CODIGO;
	
	private Produto produto;
	
	public ViagemItem() {}
	
	/**
	 * Absent quantity keys leave their field at 0.0, and QTD feeds QTD_CONFERIDO. The date is set
	 * only when the key is present, non-empty and accepted by f.isValidDate, and is null
	 * otherwise.
	 */
	public ViagemItem(TJSONObject json) {
		setCOD_VIAGEM(json.getString("COD_VIAGEM"));
		setCOD_PROD(json.getString("COD_PROD"));
		
		if (json.has("QTD")) {
			setQTD_CONFERIDO(json.getDouble("QTD"));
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
		
		if (json.has("CODIGO")) {
			setCODIGO(json.getString("CODIGO"));
		}
		
		if (json.has("DATA_VENCIMENTO") && !json.getString("DATA_VENCIMENTO").isEmpty() && f.isValidDate(json.getString("DATA_VENCIMENTO"))) {
			setDATA_VENCIMENTO(new LocalDate(f.converterStringEmDate(json.getString("DATA_VENCIMENTO"))));
		} else {
			setDATA_VENCIMENTO(null);
		}
	}

	public String getCOD_VIAGEM() {
		return COD_VIAGEM;
	}

	public void setCOD_VIAGEM(String codViagem) {
		this.COD_VIAGEM = codViagem;
	}

	public String getCOD_PROD() {
		return COD_PROD;
	}

	public void setCOD_PROD(String codProd) {
		this.COD_PROD = codProd;
	}

	public Double getQTD_CONFERIDO() {
		if (QTD_CONFERIDO == null || Double.isNaN(QTD_CONFERIDO)) {
			QTD_CONFERIDO = 0.0;
		}
		
		return QTD_CONFERIDO;
	}

	/**
	 * Unlike the avaria, falta and sobra setters, negative values are stored as given.
	 */
	public void setQTD_CONFERIDO(Double qtd) {
		this.QTD_CONFERIDO = qtd;
	}

	public LocalDate getDATA_VENCIMENTO() {
		return DATA_VENCIMENTO;
	}

	public void setDATA_VENCIMENTO(LocalDate data) {
		this.DATA_VENCIMENTO = data;
	}

	/**
	 * Matches when the code identifies this product and the expiry dates are equal or both null.
	 */
	public boolean checa(String codProd, LocalDate data) {
		Global.incFunc();
		
		// A null or empty code is rejected and returns false.
		if (!(codProd != null && (!codProd.isEmpty() || f.parseIntDef(codProd, 0) > 0))) {
			return false; 
		}
		
		// Codes of up to five characters, such as "123", are compared with the stored COD_PROD
		// after f.lPad to width 5 with "0"; once that comparison holds, the date alone decides and
		// the barcode checks below are skipped. A 13-character code never enters this branch.
		if (getCOD_PROD() != null && codProd.length() <= 5 && getCOD_PROD().equals(f.lPad(codProd, 5, "0"))) {
			if (getDATA_VENCIMENTO() == null && data == null) {
				return true;
			} else if (getDATA_VENCIMENTO() != null && data != null && getDATA_VENCIMENTO().isEqual(data)) {
				return true;
			}
			return false;
		}

		// Here the code is tried as the product's EAN or DUN14, then through
		// DBCodigoBarra.checaProdutoCodigo. getProduto may query the database on first use, and a
		// null product goes straight to the barcode table.
		Produto prod = getProduto();
		if ((prod != null && (prod.isEAN(codProd) || prod.isDUN14(codProd))) || DBCodigoBarra.checaProdutoCodigo(getCOD_PROD(), codProd)) {
			if (getDATA_VENCIMENTO() == null && data == null) {
				return true;
			} else if (getDATA_VENCIMENTO() != null && data != null && getDATA_VENCIMENTO().isEqual(data)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * The factor is the product's QTD_CONV for a DUN14 code, else a positive factor from the
	 * barcode table; with neither, qtd comes back unchanged, so 2.0 scanned on a code with factor
	 * 6 gives 12.0.
	 */
	public double getQtd(String codBarras, double qtd) {
		double qtdConv;
		
		Produto prod = getProduto();
		if (prod != null && prod.isDUN14(codBarras)) {
			qtdConv = prod.getQTD_CONV();
		} else {
			Double codBarraConv = DBCodigoBarra.qtdConvFromCodBarra(codBarras);
			
			if (codBarraConv != null && codBarraConv > 0) {
				qtdConv = codBarraConv;
			} else {
				return qtd;
			}
		}
		
		return qtd * qtdConv;
	}

	public long getULTIMA_CONFERENCIA() {
		return ULTIMA_CONFERENCIA;
	}

	public void setULTIMA_CONFERENCIA(long ultima) {
		this.ULTIMA_CONFERENCIA = ultima;
	}

	/**
	 * Each quantity getter replaces a null or NaN field with 0.0 and keeps that value.
	 */
	public Double getQTD_AVARIA() {
		if (QTD_AVARIA == null || Double.isNaN(QTD_AVARIA)) {
			QTD_AVARIA = 0.0;
		}
		
		return QTD_AVARIA;
	}

	public void setQTD_AVARIA(Double qTD_AVARIA) {
		if (qTD_AVARIA < 0) {
			qTD_AVARIA = 0.0;
		}
		
		QTD_AVARIA = qTD_AVARIA;
	}

	public Double getQTD_FALTA() {
		if (QTD_FALTA == null || Double.isNaN(QTD_FALTA)) {
			QTD_FALTA = 0.0;
		}
		
		return QTD_FALTA;
	}

	public void setQTD_FALTA(Double qTD_FALTA) {
		if (qTD_FALTA < 0) {
			qTD_FALTA = 0.0;
		}
		
		QTD_FALTA = qTD_FALTA;
	}

	public Double getQTD_SOBRA() {
		if (QTD_SOBRA == null || Double.isNaN(QTD_SOBRA)) {
			QTD_SOBRA = 0.0;
		}
		
		return QTD_SOBRA;
	}

	public void setQTD_SOBRA(Double qTD_SOBRA) {
		if (qTD_SOBRA < 0) {
			qTD_SOBRA = 0.0;
		}
		
		QTD_SOBRA = qTD_SOBRA;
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

	public String getCODIGO() {
		return CODIGO;
	}

	public void setCODIGO(String codigo) {
		this.CODIGO = codigo;
	}
	
	/**
	 * This is the same string getTAG_FRAGMENT_PRODUTO returns: the product code and the formatted
	 * expiry date, or the word null, joined by ";".
	 */
	public String getIdentificador() {
		Global.incFunc();
		
		return getCOD_PROD() + ";" + (getDATA_VENCIMENTO() != null ? f.converterDateEmString(getDATA_VENCIMENTO().toDate()) : "null");
	}
	
	public String getTAG_FRAGMENT_PRODUTO() {
		Global.incFunc();
		
		return getCOD_PROD() + ";" + (getDATA_VENCIMENTO() != null ? f.converterDateEmString(getDATA_VENCIMENTO().toDate()) : "null");
	}

	public void recalcular() {
		Global.incFunc();

		// If no row is found, the quantities stay as they were. Copied values pass through the
		// setters, so negative avaria, falta and sobra become 0.0.
		ViagemItem item = DBViagemItens.get(getCOD_VIAGEM(), getCOD_PROD(), getDATA_VENCIMENTO());
		
		if (item != null) {
			setQTD_CONFERIDO(item.getQTD_CONFERIDO());
			setQTD_AVARIA(item.getQTD_AVARIA());
			setQTD_FALTA(item.getQTD_FALTA());
			setQTD_SOBRA(item.getQTD_SOBRA());
		}
	}
}
