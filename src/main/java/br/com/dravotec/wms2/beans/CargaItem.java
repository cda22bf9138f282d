/*
 * Holds one item keyed by COD_BORD, COD_PROD and GELADO, with its ordered, confirmed, short and
 * cut quantities kept in two sets: values read from JSON or the database, and device-side values
 * in the fields ending in _LOCAL. Either constructor fills the item from a JSON object. recalcular
 * later refreshes the non-local values from DBCargaItens, and toJSON sends back only the local
 * ones. getQtd_pendente combines both sets, and the status checks build on it. checa matches a
 * scanned code to the item and getQtd turns a scanned count into units, both through the lazily
 * loaded Produto and the DBCodigoBarra table.
 */
package br.com.dravotec.wms2.beans;

import br.com.dravotec.wms2.bd.DBCargaItens;
import br.com.dravotec.wms2.bd.DBCodigoBarra;
import br.com.dravotec.wms2.bd.DBProduto;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonObject;

public class CargaItem {

	public static final String TODAS =  "T";
	public static final String SEPARADO =  "S";
	public static final String FALTA =  "F";
	public static final String FALTA_CONFERENCIA =  "F2";
	public static final String PENDENTE_SEPARACAO =  "SP";
	public static final String PENDENTE_CONFERENCIA =  "CP";

	private String COD_BORD, COD_PROD, SINCRONIZADO, CODIGO_BIPADO, COD_FORN, COD_SEC, RUA, BLOCO, RUA_BLOCO, GELADO, EM_SEPARACAO,
			CONF_FUNC, SEP_FUNC, SEP_FUNC_FORN, CONF_FUNC_FORN, SEP_FUNC_RUA_BLOCO, CONF_FUNC_RUA_BLOCO, SEP_FUNC_RUA, CONF_FUNC_RUA;
	private int ORDEM;
	private long ULTIMA_CONFERENCIA;
	/**
	 * All quantities start at 0. The getters for QTD, QTD_CONFERIDO, QTD_CONFERIDO_LOCAL and
	 * QTD_CORTE turn null or NaN into 0. The four FALTA getters return the raw field, so those
	 * must not be set to null before getQtd_pendente, isParcialmenteCompletado or toJSON run,
	 * because unboxing null throws.
	 */
	private Double QTD = 0D, QTD_CONFERIDO= 0D, QTD_CONFERIDO_LOCAL= 0D, QTD_FALTA= 0D, QTD_FALTA_LOCAL= 0D, QTD_FALTA_CONFERENCIA= 0D, QTD_FALTA_CONFERENCIA_LOCAL= 0D, QTD_CORTE= 0D;
	/**
	 * Cache filled on the first getProduto call.
	 */
	private Produto produto;

	public CargaItem() { }

	/**
	 * COD_BORD, COD_PROD and QTD are read unconditionally. Every other key is optional and leaves
	 * the field's default when absent. em_Separacao is stored as "S" or "N", and that flag selects
	 * the branch in getQtd_pendente.
	 */
	public CargaItem(TJSONObject ji, boolean em_Separacao) {
		setCOD_BORD(ji.getString("COD_BORD"));
		setCOD_PROD(ji.getString("COD_PROD"));
		setQTD(ji.getDouble("QTD"));

		// QTD_SEPARADO is only a fallback into the same field, so when both keys are present
		// QTD_CONFERIDO wins.
		if (ji.has("QTD_CONFERIDO")) setQTD_CONFERIDO(ji.getDouble("QTD_CONFERIDO"));
		else if (ji.has("QTD_SEPARADO")) setQTD_CONFERIDO(ji.getDouble("QTD_SEPARADO"));
		if (ji.has("QTD_FALTA")) setQTD_FALTA(ji.getDouble("QTD_FALTA"));
		if (ji.has("QTD_FALTA_CONFERENCIA")) setQTD_FALTA_CONFERENCIA(ji.getDouble("QTD_FALTA_CONFERENCIA"));
		if (ji.has("QTD_CORTE")) setQTD_CORTE(ji.getDouble("QTD_CORTE"));
		if (ji.has("GELADO")) setGELADO(ji.getString("GELADO"));
		if (ji.has("SEP_FUNC")) setSEP_FUNC(ji.getString("SEP_FUNC"));
		if (ji.has("CONF_FUNC")) setCONF_FUNC(ji.getString("CONF_FUNC"));

		// A location key that is present but null is skipped, so the field stays null rather than
		// holding a null read.
		if (ji.has("COD_SEC") && ji.getString("COD_SEC") != null) setCOD_SEC(ji.getString("COD_SEC"));
		if (ji.has("RUA") && ji.getString("RUA") != null) setRUA(ji.getString("RUA"));
		if (ji.has("BLOCO") && ji.getString("BLOCO") != null) setBLOCO(ji.getString("BLOCO"));
		if (ji.has("RUA_BLOCO") && ji.getString("RUA_BLOCO") != null) setRUA_BLOCO(ji.getString("RUA_BLOCO"));
		setEM_SEPARACAO(em_Separacao ? "S" : "N");
	}

	/**
	 * Same mapping as the TJSONObject constructor. The isJsonNull checks matter here because
	 * Gson's getAsString throws on a JSON null instead of returning null.
	 */
	public CargaItem(JsonObject ji, boolean em_Separacao) {
		setCOD_BORD(ji.get("COD_BORD").getAsString());
		setCOD_PROD(ji.get("COD_PROD").getAsString());
		setQTD(ji.get("QTD").getAsDouble());

		if (ji.has("QTD_CONFERIDO")) setQTD_CONFERIDO(ji.get("QTD_CONFERIDO").getAsDouble());
		else if (ji.has("QTD_SEPARADO")) setQTD_CONFERIDO(ji.get("QTD_SEPARADO").getAsDouble());
		if (ji.has("QTD_FALTA")) setQTD_FALTA(ji.get("QTD_FALTA").getAsDouble());
		if (ji.has("QTD_FALTA_CONFERENCIA")) setQTD_FALTA_CONFERENCIA(ji.get("QTD_FALTA_CONFERENCIA").getAsDouble());
		if (ji.has("QTD_CORTE")) setQTD_CORTE(ji.get("QTD_CORTE").getAsDouble());
		if (ji.has("GELADO")) setGELADO(ji.get("GELADO").getAsString());
		if (ji.has("SEP_FUNC")) setSEP_FUNC(ji.get("SEP_FUNC").getAsString());
		if (ji.has("CONF_FUNC")) setCONF_FUNC(ji.get("CONF_FUNC").getAsString());

		if (ji.has("COD_SEC") && !ji.get("COD_SEC").isJsonNull()) setCOD_SEC(ji.get("COD_SEC").getAsString());
		if (ji.has("RUA") && !ji.get("RUA").isJsonNull()) setRUA(ji.get("RUA").getAsString());
		if (ji.has("BLOCO") && !ji.get("BLOCO").isJsonNull()) setBLOCO(ji.get("BLOCO").getAsString());
		if (ji.has("RUA_BLOCO") && !ji.get("RUA_BLOCO").isJsonNull()) setRUA_BLOCO(ji.get("RUA_BLOCO").getAsString());
		setEM_SEPARACAO(em_Separacao ? "S" : "N");
	}

	/**
	 * Re-reads this item by COD_BORD, COD_PROD and GELADO, passing empty filters, and takes the
	 * first row, so the query must return at least one row. It overwrites the non-local
	 * quantities, location and worker fields. The _LOCAL counts, EM_SEPARACAO, ORDEM and the
	 * cached produto are left as they were.
	 */
	public void recalcular() {
		Global.incFunc();
		CargaItem c = (CargaItem) DBCargaItens.getCargaItens(getCOD_BORD(), getCOD_PROD(), getGELADO(), "", "", "", "", "", false, false).get(0);
		setQTD(c.getQTD());
		setQTD_CONFERIDO(c.getQTD_CONFERIDO());
		setQTD_FALTA(c.getQTD_FALTA());
		setQTD_FALTA_CONFERENCIA(c.getQTD_FALTA_CONFERENCIA());
		setQTD_CORTE(c.getQTD_CORTE());
		setCOD_FORN(c.getCOD_FORN());
		setCOD_SEC(c.getCOD_SEC());
		setRUA(c.getRUA());
		setBLOCO(c.getBLOCO());
		setRUA_BLOCO(c.getRUA_BLOCO());
		setSEP_FUNC_FORN(c.getSEP_FUNC_FORN());
		setCONF_FUNC_FORN(c.getCONF_FUNC_FORN());
		setSEP_FUNC_RUA(c.getSEP_FUNC_RUA());
		setCONF_FUNC_RUA(c.getCONF_FUNC_RUA());
		setSEP_FUNC_RUA_BLOCO(c.getSEP_FUNC_RUA_BLOCO());
		setCONF_FUNC_RUA_BLOCO(c.getCONF_FUNC_RUA_BLOCO());
		setSEP_FUNC(c.getSEP_FUNC());
		setCONF_FUNC(c.getCONF_FUNC());
	}
	
	/**
	 * Plain concatenation with no separator. For example, "123", "00456" and "N" give "12300456N".
	 */
	public String getCODIGO_INTERNO() {
		return getCOD_BORD()+getCOD_PROD()+getGELADO();
	}
	
	public Double getQTD() {
		if (QTD == null || Double.isNaN(QTD))
			QTD = 0d;
		return QTD;
	}
	public void setQTD(Double quant) {
		QTD = quant;
	}
	public String getCOD_BORD() {
		return COD_BORD;
	}
	public void setCOD_BORD(String cod_bord) {
		COD_BORD = cod_bord;
	}
	public String getCOD_PROD() {
		return COD_PROD;
	}
	public void setCOD_PROD(String cod_prod) {
		COD_PROD = cod_prod;
	}
	public Double getQTD_CONFERIDO() {
		if (QTD_CONFERIDO == null || Double.isNaN(QTD_CONFERIDO))
			QTD_CONFERIDO = 0d;
		return QTD_CONFERIDO;
	}
	public void setQTD_CONFERIDO(Double quant) {
		QTD_CONFERIDO = quant;
	}

	/**
	 * Let C be QTD_CONFERIDO plus its local value and F the sum of the four FALTA values. Every
	 * branch returns QTD + QTD_CORTE - C - F, except a started item whose cut exceeds F, which
	 * returns QTD - C. Example: QTD 10, C 4, F 3, cut 5 gives 6 when started and 8 when not. With
	 * cut 2, both give 5.
	 */
	public double getQtd_pendente() {
		if (getEM_SEPARACAO().equals("S")) { // já começou a separação
			if (getQTD_CORTE() > 0) {
				// A cut larger than the recorded shortages adds nothing to the pending amount. A
				// cut no larger than them is added, so the shortages beyond it lower the result.
				if (getQTD_CORTE() > (getQTD_FALTA() + getQTD_FALTA_LOCAL() + getQTD_FALTA_CONFERENCIA() + getQTD_FALTA_CONFERENCIA_LOCAL())) {
					return getQTD() - (getQTD_CONFERIDO()+getQTD_CONFERIDO_LOCAL());
				} else {
					return (getQTD() - (getQTD_CONFERIDO()+getQTD_CONFERIDO_LOCAL())) + (getQTD_CORTE() - (getQTD_FALTA() + getQTD_FALTA_LOCAL() + getQTD_FALTA_CONFERENCIA() + getQTD_FALTA_CONFERENCIA_LOCAL()));
				}
			} else {
				return (getQTD() + getQTD_CORTE()) - (getQTD_CONFERIDO() + getQTD_CONFERIDO_LOCAL() + getQTD_FALTA() + getQTD_FALTA_LOCAL() + getQTD_FALTA_CONFERENCIA() + getQTD_FALTA_CONFERENCIA_LOCAL());
			}
		} else {
			return (getQTD() + getQTD_CORTE()) - (getQTD_CONFERIDO() + getQTD_CONFERIDO_LOCAL() + getQTD_FALTA() + getQTD_FALTA_LOCAL() + getQTD_FALTA_CONFERENCIA() + getQTD_FALTA_CONFERENCIA_LOCAL());
		}
	}

	public boolean checa(String codbarra, String gelado) {
		Global.incFunc();
		// A null or empty code is rejected and returns false.
		if (!(codbarra != null && (!codbarra.isEmpty() || f.parseIntDef(codbarra, 0) > 0)))
			return false;
		// A null gelado skips this test. Otherwise it must equal getGELADO, which reads "N" when
		// unset.
		if (gelado != null && !gelado.equals(this.getGELADO()))
			return false;

		// Codes of up to five characters are left-padded with "0" to five and compared with
		// COD_PROD, so "456" matches "00456".
		if (this.getCOD_PROD() != null && codbarra.length() <= 5 && this.getCOD_PROD().equals(f.lPad(codbarra, 5, "0")))
			return true;
		// The product's EAN and DUN14 checks come next. Both are skipped when no product is found.
		Produto prod = this.getProduto();
		if (prod != null && prod.isEAN(codbarra))
			return true;
		if (prod != null && prod.isDUN14(codbarra))
			return true;
		// The barcode table is the last resort, queried only when every cheaper match has failed.
		if (DBCodigoBarra.checaProdutoCodigo(this.getCOD_PROD(), codbarra))
			return true;

		return false;
	}

	/**
	 * Multiplies the scanned count by a unit factor. A DUN14 code uses the product's QTD_CONV. Any
	 * other code looks up its factor by barcode. Example: quant 2 with a factor of 12 returns 24.
	 */
	public double getQtd(String codbarra, double quant) {
		double qtd_conv = 0;
		Produto prod = this.getProduto();
		if (prod != null && prod.isDUN14(codbarra)) {
			qtd_conv = prod.getQTD_CONV();
		} else {
			Double q = DBCodigoBarra.qtdConvFromCodBarra(codbarra);
			// No factor, or one that is zero, negative or NaN (NaN fails q > 0), means one unit
			// per scan, so quant is returned unchanged.
			if (q == null || !(q > 0))
				return quant;
			else
				qtd_conv = q;
		}
		return quant * qtd_conv;
	}
	public long getULTIMA_CONFERENCIA() {
		return ULTIMA_CONFERENCIA;
	}
	public void setULTIMA_CONFERENCIA(long conferida) {
		this.ULTIMA_CONFERENCIA = conferida;
	}
	public Double getQTD_CONFERIDO_LOCAL() {
		if (QTD_CONFERIDO_LOCAL == null || Double.isNaN(QTD_CONFERIDO_LOCAL))
			QTD_CONFERIDO_LOCAL = 0d;
		return QTD_CONFERIDO_LOCAL;
	}
	public void setQTD_CONFERIDO_LOCAL(Double qtdc) {
		QTD_CONFERIDO_LOCAL = qtdc;
	}

	/**
	 * A failed lookup leaves produto null, so the lookup runs again on every call until a product
	 * is found.
	 */
	public Produto getProduto() {
		if (produto == null)
			produto = DBProduto.getProdutoPorCodigo(getCOD_PROD(), false);
		return produto;
	}
	public Double getQTD_FALTA() {
		return QTD_FALTA;
	}
	public void setQTD_FALTA(Double quant) {
		QTD_FALTA = quant;
	}
	public Double getQTD_FALTA_LOCAL() {
		return QTD_FALTA_LOCAL;
	}
	public void setQTD_FALTA_LOCAL(Double quant) {
		QTD_FALTA_LOCAL = quant;
	}
	public Double getQTD_FALTA_CONFERENCIA() {
		return QTD_FALTA_CONFERENCIA;
	}
	public void setQTD_FALTA_CONFERENCIA(Double quant) {
		QTD_FALTA_CONFERENCIA = quant;
	}
	public Double getQTD_FALTA_CONFERENCIA_LOCAL() {
		return QTD_FALTA_CONFERENCIA_LOCAL;
	}
	public void setQTD_FALTA_CONFERENCIA_LOCAL(Double quant) {
		QTD_FALTA_CONFERENCIA_LOCAL = quant;
	}
	/**
	 * Sends only the device-side counts under the server's field names. "QTD" carries
	 * QTD_CONFERIDO_LOCAL, not the ordered quantity.
	 */
	public TJSONObject toJSON() {
		TJSONObject o = new TJSONObject();
		o.addPairs("COD_BORD", this.getCOD_BORD());
		o.addPairs("COD_PROD", this.getCOD_PROD());
		o.addPairs("QTD", this.getQTD_CONFERIDO_LOCAL().doubleValue());
		o.addPairs("QTD_FALTA", this.getQTD_FALTA_LOCAL().doubleValue());
		o.addPairs("QTD_FALTA_CONFERENCIA", this.getQTD_FALTA_CONFERENCIA_LOCAL().doubleValue());
		return o;
	}
	public String getSINCRONIZADO() {
		return SINCRONIZADO;
	}
	public void setSINCRONIZADO(String sinc) {
		this.SINCRONIZADO = sinc;
	}
	public int getORDEM() {
		return ORDEM;
	}
	public void setORDEM(int ordem) {
		this.ORDEM = ordem;
	}
	/**
	 * A negative pending amount means more was confirmed or marked short than the item allows, and
	 * this is treated like a zero order.
	 */
	public boolean isExcluidoDaCarga() {
		return this.getQTD() == 0 || this.getQtd_pendente() < 0;
	}
	/**
	 * True when something has been recorded, locally or remotely, and units still remain.
	 */
	public boolean isParcialmenteCompletado() {
		return (this.getQTD_CONFERIDO() + this.getQTD_CONFERIDO_LOCAL() + this.getQTD_FALTA() + this.getQTD_FALTA_LOCAL() + this.getQTD_FALTA_CONFERENCIA() + this.getQTD_FALTA_CONFERENCIA_LOCAL()) > 0 && this.getQtd_pendente() > 0;
	}
	/**
	 * Unlike checa, these helpers call getProduto without a null check, so they need the product
	 * to exist.
	 */
	public boolean isDUN14(String bipado) {
		return this.getProduto().isDUN14(bipado);
	}
	public boolean isEAN(String bipado) {
		return this.getProduto().isEAN(bipado);
	}
	public boolean isCodigoBarra(String bipado) {
		return this.isEAN(bipado) || this.isDUN14(bipado);
	}
	public String getCODIGO_BIPADO() {
		return this.CODIGO_BIPADO;
	}
	public void setCODIGO_BIPADO(String bipado) {
		this.CODIGO_BIPADO = bipado;
	}

	public String getCOD_FORN() {
		return COD_FORN;
	}

	public void setCOD_FORN(String cOD_FORN) {
		COD_FORN = cOD_FORN;
	}

	public String getCOD_SEC() {
		return COD_SEC;
	}

	public void setCOD_SEC(String cOD_SEC) {
		COD_SEC = cOD_SEC;
	}

	public String getRUA() {
		return RUA;
	}

	public void setRUA(String rUA) {
		RUA = rUA;
	}

	public String getBLOCO() {
		return BLOCO;
	}

	public void setBLOCO(String bLOCO) {
		BLOCO = bLOCO;
	}

	public String getRUA_BLOCO() {
		return RUA_BLOCO;
	}

	public void setRUA_BLOCO(String rUA_BLOCO) {
		RUA_BLOCO = rUA_BLOCO;
	}

	/**
	 * The worker and location-worker getters store and return "" in place of null, so callers can
	 * compare them without null checks.
	 */
	public String getSEP_FUNC_FORN() {
		if (SEP_FUNC_FORN == null) SEP_FUNC_FORN = "";
		return SEP_FUNC_FORN;
	}

	public void setSEP_FUNC_FORN(String sEP_FUNC_FORN) {
		SEP_FUNC_FORN = sEP_FUNC_FORN;
	}

	public String getGELADO() {
		if (GELADO == null) GELADO = "N";
		return GELADO;
	}

	public void setGELADO(String gELADO) {
		GELADO = gELADO;
	}

	/**
	 * Defaults to "S", so an item built with the empty constructor follows the started branch of
	 * getQtd_pendente.
	 */
	public String getEM_SEPARACAO() {
		if (EM_SEPARACAO == null) EM_SEPARACAO = "S";
		return EM_SEPARACAO;
	}

	public void setEM_SEPARACAO(String eM_SEPARACAO) {
		EM_SEPARACAO = eM_SEPARACAO;
	}

	public String getCONF_FUNC_FORN() {
		if (CONF_FUNC_FORN == null) CONF_FUNC_FORN = "";
		return CONF_FUNC_FORN;
	}

	public void setCONF_FUNC_FORN(String cONF_FUNC_FORN) {
		CONF_FUNC_FORN = cONF_FUNC_FORN;
	}

	public String getSEP_FUNC() {
		if (SEP_FUNC == null) SEP_FUNC = "";
		return SEP_FUNC;
	}

	public void setSEP_FUNC(String sEP_FUNC) {
		SEP_FUNC = sEP_FUNC;
	}

	public String getCONF_FUNC() {
		if (CONF_FUNC == null) CONF_FUNC = "";
		return CONF_FUNC;
	}

	public void setCONF_FUNC(String cONF_FUNC) {
		CONF_FUNC = cONF_FUNC;
	}

	public String getSEP_FUNC_RUA() {
		if (SEP_FUNC_RUA == null) SEP_FUNC_RUA = "";
		return SEP_FUNC_RUA;
	}

	public void setSEP_FUNC_RUA(String sEP_FUNC_RUA) {
		SEP_FUNC_RUA = sEP_FUNC_RUA;
	}

	public String getSEP_FUNC_RUA_BLOCO() {
		if (SEP_FUNC_RUA_BLOCO == null) SEP_FUNC_RUA_BLOCO = "";
		return SEP_FUNC_RUA_BLOCO;
	}

	public void setSEP_FUNC_RUA_BLOCO(String sEP_FUNC_RUA_BLOCO) {
		SEP_FUNC_RUA_BLOCO = sEP_FUNC_RUA_BLOCO;
	}

	public String getCONF_FUNC_RUA() {
		if (CONF_FUNC_RUA == null) CONF_FUNC_RUA = "";
		return CONF_FUNC_RUA;
	}

	public void setCONF_FUNC_RUA(String cONF_FUNC_RUA) {
		CONF_FUNC_RUA = cONF_FUNC_RUA;
	}

	public String getCONF_FUNC_RUA_BLOCO() {
		if (CONF_FUNC_RUA_BLOCO == null) CONF_FUNC_RUA_BLOCO = "";
		return CONF_FUNC_RUA_BLOCO;
	}

	public void setCONF_FUNC_RUA_BLOCO(String cONF_FUNC_RUA_BLOCO) { CONF_FUNC_RUA_BLOCO = cONF_FUNC_RUA_BLOCO;	}

	/**
	 * Unlike getCODIGO_INTERNO, this leaves out COD_BORD, so the same product and GELADO share one
	 * identifier across every COD_BORD.
	 */
	public String getIdentificador() {
		return getCOD_PROD()+getGELADO();
	}

	public Double getQTD_CORTE() {
		if (QTD_CORTE == null || Double.isNaN(QTD_CORTE))
			QTD_CORTE = 0d;
		return QTD_CORTE;
	}
	public void setQTD_CORTE(Double quant) {
		QTD_CORTE = quant;
	}

	/**
	 * Builds "COD_PROD;section;GELADO". The section part is empty when no product is found, for
	 * example "00456;;N". The second getProduto call reuses the cached product.
	 */
	public String getTAG_FRAGMENT_PRODUTO() {
		Global.incFunc();
		return getCOD_PROD()+";"+(getProduto()!=null?getProduto().getSecaoCod():"")+";"+getGELADO();
	}


}
