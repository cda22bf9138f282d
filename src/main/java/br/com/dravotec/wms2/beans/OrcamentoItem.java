/*
 * Holds one product line of an order, keeping the quantities loaded from JSON or the database
 * apart from the _LOCAL quantities recorded on this device. An item is built empty or from a
 * TJSONObject. recalcular reloads the loaded quantities, and toJSON sends back only the local
 * ones. getQtd_pendente combines both sets under a company setting, and isExcluidoDaOrcamento and
 * isParcialmenteCompletado are built on it. Scanned codes are matched against the product code,
 * the cached Produto's EAN and DUN14 and the barcode table, and getQtd turns a scanned count into
 * units.
 */
package br.com.dravotec.wms2.beans;

import br.com.dravotec.wms2.bd.DBCodigoBarra;
import br.com.dravotec.wms2.bd.DBOrcamentoItens;
import br.com.dravotec.wms2.bd.DBProduto;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.TJSONObject;

public class OrcamentoItem
{
	private String SINCRONIZADO;

	private long ULTIMA_CONFERENCIA;
	private String CODIGO_ORC_INTERNO;
	private String COD_PROD;
	private Double QTD;
	private Double QTD_CORTE;
	private Double QTD_CONFERIDO;

	private Double QTD_FALTA;
	private Double QTD_FALTA_CONFERENCIA;
	private String COD_FORN;
	private String SEP_FUNC_FORN;
	private String CONF_FUNC_FORN;
	private int ORDEM;
	private int    COD_EMP;
	private int    COD_PED;
	private String DIGITO;

	/**
	 * The _LOCAL quantities are never filled from JSON or by recalcular, and toJSON sends only
	 * these, so they carry what this device records on top of the loaded values.
	 */
	private Double QTD_CONFERIDO_LOCAL;
	private Double QTD_FALTA_LOCAL;
	private Double QTD_FALTA_CONFERENCIA_LOCAL;

	public final static String SEPARADO = "S";
	public final static String PENDENTE = "P";
	public final static String FALTA    = "F";
	public final static String TODAS    = "T";
	public final static String FALTA_CONFERENCIA = "F2";

	private String CODIGO_BIPADO;




	/**
	 * Every quantity starts at 0.0 so the sums in getQtd_pendente and the unboxing in toJSON never
	 * meet a null field.
	 */
	public OrcamentoItem()
	{
		setQTD(0.00);
		setQTD_CORTE(0.00);
		setQTD_CONFERIDO(0.00);
		setQTD_CONFERIDO_LOCAL(0.00);
		setQTD_FALTA(0.00);
		setQTD_FALTA_LOCAL(0.00);
		setQTD_FALTA_CONFERENCIA(0.00);
		setQTD_FALTA_CONFERENCIA_LOCAL(0.00);
	}

	/**
	 * COD_EMP, COD_PED, DIGITO, COD_PROD and QTD are read unconditionally. The other quantities
	 * are optional and keep 0.0 when their key is absent.
	 */
	public OrcamentoItem(TJSONObject o)
	{
		setQTD(0.00);
		setQTD_CORTE(0.00);
		setQTD_CONFERIDO(0.00);
		setQTD_CONFERIDO_LOCAL(0.00);
		setQTD_FALTA(0.00);
		setQTD_FALTA_LOCAL(0.00);
		setQTD_FALTA_CONFERENCIA(0.00);
		setQTD_FALTA_CONFERENCIA_LOCAL(0.00);

		setCOD_EMP(o.getInt("COD_EMP"));
		setCOD_PED(o.getInt("COD_PED"));
		setDIGITO(o.getString("DIGITO"));

		setCOD_PROD(o.getString("COD_PROD"));
		setQTD(o.getDouble("QTD"));
		// QTD_CONFERIDO wins over QTD_SEPARADO when both keys exist; with neither, the checked
		// quantity stays 0.0.
		if (o.has("QTD_CONFERIDO"))
			setQTD_CONFERIDO(o.getDouble("QTD_CONFERIDO"));
		else if (o.has("QTD_SEPARADO"))
			setQTD_CONFERIDO(o.getDouble("QTD_SEPARADO"));

		if (o.has("QTD_FALTA"))
			setQTD_FALTA(o.getDouble("QTD_FALTA"));
		if (o.has("QTD_FALTA_CONFERENCIA"))
			setQTD_FALTA_CONFERENCIA(o.getDouble("QTD_FALTA_CONFERENCIA"));

		if (o.has("QTD_CORTE"))
			setQTD_CORTE(o.getDouble("QTD_CORTE"));

		// Built from the three header fields read above, so it must come after them.
		setCODIGO_ORC_INTERNO(Orcamento.toCodigoOrcInterno(getCOD_EMP(), getCOD_PED(),getDIGITO()));
	}

	public void recalcular()
	{
		// Only the first row for this order code and product is used. The _LOCAL quantities,
		// ULTIMA_CONFERENCIA and the cached Produto are left untouched.
		OrcamentoItem novoItem = DBOrcamentoItens.getOrcamentoItens(getCODIGO_ORC_INTERNO(),getCOD_PROD(),"","","",false,false).get(0);
		setQTD(novoItem.getQTD());
		setQTD_CONFERIDO(novoItem.getQTD_CONFERIDO());
		setQTD_FALTA(novoItem.getQTD_FALTA());
		setQTD_FALTA_CONFERENCIA(novoItem.getQTD_FALTA_CONFERENCIA());
		setQTD_CORTE(novoItem.getQTD_CORTE());

		setCOD_FORN(novoItem.getCOD_FORN());
		setSEP_FUNC_FORN(novoItem.getSEP_FUNC_FORN());
		setCONF_FUNC_FORN(novoItem.getCONF_FUNC_FORN());
	}

	/**
	 * Null or NaN is replaced by 0.0 and written back to the field, so later reads see the zero
	 * too.
	 */
	public Double getQTD()
	{
		if (QTD == null || Double.isNaN(QTD))
			QTD = 0.0;
		return QTD;
	}

	public void setQTD(Double qTD)
	{
		QTD = qTD;
	}

	public String getCODIGO_ORC_INTERNO()
	{
		return CODIGO_ORC_INTERNO;
	}

	public void setCODIGO_ORC_INTERNO(String cODIGO_ORC_INTERN)
	{
		CODIGO_ORC_INTERNO = cODIGO_ORC_INTERN;
	}

	public String getCOD_PROD()
	{
		return COD_PROD;
	}

	public void setCOD_PROD(String codigo)
	{
		this.COD_PROD = codigo;
	}

	public Double getQTD_CONFERIDO()
	{
		if (QTD_CONFERIDO == null || Double.isNaN(QTD_CONFERIDO))
			QTD_CONFERIDO = 0.0;
		return QTD_CONFERIDO;
	}

	public void setQTD_CONFERIDO(Double qTD_CONFERIDO)
	{
		QTD_CONFERIDO = qTD_CONFERIDO;
	}

	/**
	 * Pending is QTD + QTD_CORTE minus everything already recorded. Example: QTD 10, QTD_CORTE 0,
	 * QTD_CONFERIDO 4, QTD_CONFERIDO_LOCAL 2, QTD_FALTA 1, the rest 0. With the setting on this
	 * gives 10 - 6 = 4; with it off, 10 - 7 = 3.
	 */
	public double getQtd_pendente() {
		double total = 0;
		double baixaBD = 0;
		double baixaLocal = 0;

		// Both branches use the same total; the setting only decides whether QTD_FALTA is
		// subtracted.
		if (Global.getGlobal().getEmpresa().separacaoFaltaCortaAutomaticamente()) {

			total = getQTD() + getQTD_CORTE();

			baixaBD = getQTD_CONFERIDO() + getQTD_CONFERIDO_LOCAL() + getQTD_FALTA_LOCAL() + getQTD_FALTA_CONFERENCIA();
			baixaLocal = getQTD_FALTA_CONFERENCIA_LOCAL();
		} else {

			total = getQTD() + getQTD_CORTE();

			baixaBD = getQTD_CONFERIDO() + getQTD_CONFERIDO_LOCAL() + getQTD_FALTA() + getQTD_FALTA_LOCAL()  + getQTD_FALTA_CONFERENCIA();
			baixaLocal = getQTD_FALTA_CONFERENCIA_LOCAL();
		}
		// Goes negative when more is recorded than QTD + QTD_CORTE, which isExcluidoDaOrcamento
		// treats as excluded.
		return total - (baixaBD + baixaLocal);
	}

	/**
	 * The checks run in order: product code, Produto EAN, Produto DUN14, then DBCodigoBarra. The
	 * first match returns true and the later checks are skipped.
	 */
	public boolean checa(String codigoAlt)
	{
		Global.incFunc();

		// A null or empty code skips the checks below and returns false.
		if (codigoAlt != null && (!codigoAlt.isEmpty() || f.parseIntDef(codigoAlt,0) > 0))
		{
			// Only codes of at most five characters are compared with COD_PROD, after f.lPad with
			// width 5 and "0".
			if (getCOD_PROD() != null && codigoAlt.length() <= 5 && getCOD_PROD().equals(f.lPad(codigoAlt, 5, "0")))
				return true;

			// When no product is found, the EAN and DUN14 checks are skipped and only the barcode
			// table decides.
			Produto prod = getProduto();
			if (prod != null && prod.isEAN(codigoAlt))
				return true;

			if (prod != null && prod.isDUN14(codigoAlt))
				return true;

			if (DBCodigoBarra.checaProdutoCodigo(getCOD_PROD(), codigoAlt))
				return true;
		}

		//se nao check falso

		return false;
	}

	/**
	 * Multiplies the scanned count by a factor: the Produto QTD_CONV for a DUN14 match, otherwise
	 * the barcode table's factor, else 1. Example: 3 scans of a DUN14 whose QTD_CONV is 12 give
	 * 36.
	 */
	public double getQtd(String codigoAlt, double quantidadeSeparada)
	{
		Double multiplicador  = 1.0;

		Produto prod = getProduto();
		if (prod != null && prod.isDUN14(codigoAlt))
			multiplicador = prod.getQTD_CONV();
		else	{

			Double qconv = DBCodigoBarra.qtdConvFromCodBarra(codigoAlt);
			// A null, zero or negative factor from the table leaves the multiplier at 1.
			if (qconv != null && qconv > 0)
				multiplicador = qconv;
		}

		return quantidadeSeparada * multiplicador ;
	}

	public long getULTIMA_CONFERENCIA()
	{
		return ULTIMA_CONFERENCIA;
	}

	public void setULTIMA_CONFERENCIA(long uLTIMA_CONFERENCIA)
	{
		ULTIMA_CONFERENCIA = uLTIMA_CONFERENCIA;
	}

	public Double getQTD_CONFERIDO_LOCAL()
	{
		if (QTD_CONFERIDO_LOCAL == null || Double.isNaN(QTD_CONFERIDO_LOCAL))
			QTD_CONFERIDO_LOCAL = 0.0;
		return QTD_CONFERIDO_LOCAL;
	}

	public void setQTD_CONFERIDO_LOCAL(Double qTD_CONFERIDO_LOCAL)
	{
		QTD_CONFERIDO_LOCAL = qTD_CONFERIDO_LOCAL;
	}

	/**
	 * Lazily loaded cache. A null result is not stored, so a missing product is looked up again on
	 * each call, and setCOD_PROD does not reset it.
	 */
	private Produto produto  = null;

	public Produto getProduto()
	{
		if (produto == null)
			produto = DBProduto.getProdutoPorCodigo(getCOD_PROD(),false);
		return produto;
	}

	/**
	 * Returned as stored, without the null/NaN replacement done by getQTD; both constructors start
	 * it at 0.0.
	 */
	public Double getQTD_FALTA()
	{
		return QTD_FALTA;
	}

	public void setQTD_FALTA(Double qTD_FALTA)
	{
		QTD_FALTA = qTD_FALTA;
	}

	public Double getQTD_FALTA_LOCAL()
	{
		return QTD_FALTA_LOCAL;
	}

	public void setQTD_FALTA_LOCAL(Double qTD_FALTA_LOCAL)
	{
		QTD_FALTA_LOCAL = qTD_FALTA_LOCAL;
	}

	public Double getQTD_FALTA_CONFERENCIA()
	{
		return QTD_FALTA_CONFERENCIA;
	}

	public void setQTD_FALTA_CONFERENCIA(Double qTD_FALTA_CONFERENCIA)
	{
		QTD_FALTA_CONFERENCIA = qTD_FALTA_CONFERENCIA;
	}

	public Double getQTD_FALTA_CONFERENCIA_LOCAL()
	{
		return QTD_FALTA_CONFERENCIA_LOCAL;
	}

	public void setQTD_FALTA_CONFERENCIA_LOCAL(Double qTD_FALTA_CONFERENCIA_LOCAL)
	{
		QTD_FALTA_CONFERENCIA_LOCAL = qTD_FALTA_CONFERENCIA_LOCAL;
	}

	/**
	 * Sends only the local quantities under the loaded key names: QTD carries QTD_CONFERIDO_LOCAL,
	 * QTD_FALTA carries QTD_FALTA_LOCAL, and QTD_FALTA_CONFERENCIA carries
	 * QTD_FALTA_CONFERENCIA_LOCAL.
	 */
	public TJSONObject toJSON()
	{
		TJSONObject old = new TJSONObject();

		old.addPairs("CODIGO_ORC_INTERNO",getCODIGO_ORC_INTERNO());
		old.addPairs("COD_PROD",getCOD_PROD());
		old.addPairs("QTD",getQTD_CONFERIDO_LOCAL().doubleValue());
		old.addPairs("QTD_FALTA",getQTD_FALTA_LOCAL().doubleValue());
		old.addPairs("QTD_FALTA_CONFERENCIA",getQTD_FALTA_CONFERENCIA_LOCAL().doubleValue());

		return old;
	}

	public String getSINCRONIZADO()
	{
		return SINCRONIZADO;
	}

	public void setSINCRONIZADO(String sINCRONIZADO)
	{
		SINCRONIZADO = sINCRONIZADO;
	}

	public int getORDEM()
	{
		return ORDEM;
	}

	public void setORDEM(int ORDEM)
	{
		this.ORDEM = ORDEM;
	}

	/**
	 * True when QTD is 0, or when recorded quantities exceed QTD + QTD_CORTE. For example, QTD 5
	 * with 6 checked gives pending -1.
	 */
	public boolean isExcluidoDaOrcamento() {
		return getQTD() == 0.00 || (getQtd_pendente() < 0);
	}

	/**
	 * Needs some recorded quantity in any of the six fields and something still pending. QTD_FALTA
	 * is summed here whatever the company setting, unlike in getQtd_pendente.
	 */
	public boolean isParcialmenteCompletado() {
		return (getQTD_CONFERIDO()         + getQTD_CONFERIDO_LOCAL()          + getQTD_FALTA()                        + getQTD_FALTA_LOCAL()                  + getQTD_FALTA_CONFERENCIA() + getQTD_FALTA_CONFERENCIA_LOCAL()) > 0 && getQtd_pendente() > 0;
	}

	/**
	 * Matches the product's exact DUN14. When the stored code has 13 characters and the scan has
	 * 14, it also matches if their first 12 characters are equal. An empty scan or empty stored
	 * code gives false.
	 */
	public boolean isDUN14(String codigoBarraDUN14)
	{
		Global.incFunc();

		if (f.isNullOrEmpty(codigoBarraDUN14) )
			return false;
		if (f.isNullOrEmpty(getProduto().getDUN14()) )
			return false;

		if ((getProduto().getDUN14() != null) && (getProduto().getDUN14().equals(codigoBarraDUN14)))
			return true;

		if ((getProduto().getDUN14() != null) && (getProduto().getDUN14().length() == 13)
				 && (codigoBarraDUN14.length() == 14)
				 && ((getProduto().getDUN14().substring(0, 12).equals(codigoBarraDUN14.substring(0, 12)))))
			return true;

		return false;
	}

	/**
	 * Same matching rules as isDUN14, applied to the product EAN.
	 */
	public boolean isEAN(String codigoBarra)
	{
		Global.incFunc();

		if (f.isNullOrEmpty(codigoBarra) )
			return false;
		if (f.isNullOrEmpty(getProduto().getEAN()) )
			return false;

		if ((getProduto().getEAN() != null) && (getProduto().getEAN().equals(codigoBarra)))
			return true;

		if ((getProduto().getEAN() != null) && (getProduto().getEAN().length() == 13) && (codigoBarra.length() == 14) && ((getProduto().getEAN().substring(0, 12).equals(codigoBarra.substring(0, 12)))))
			return true;

		return false;

	}

	/**
	 * EAN is tried first, and isDUN14 runs only when that fails.
	 */
	public boolean isCodigoBarra(String cod)
	{
		return isEAN(cod) || isDUN14(cod);
	}

	public String getCODIGO_BIPADO()
	{
		return CODIGO_BIPADO;
	}

	public void setCODIGO_BIPADO(String cODIGO_BIPADO)
	{
		CODIGO_BIPADO = cODIGO_BIPADO;
	}

	public String getCOD_FORN()
	{
		return COD_FORN;
	}

	public void setCOD_FORN(String cOD_FORN) {
		COD_FORN = cOD_FORN;
	}



	/**
	 * A null value becomes "" and is kept, so this getter never returns null.
	 */
	public String getSEP_FUNC_FORN()
	{
		if (SEP_FUNC_FORN == null)
			SEP_FUNC_FORN = "";
		return SEP_FUNC_FORN;
	}

	public void setSEP_FUNC_FORN(String sEP_FUNC_FORN)
	{
		SEP_FUNC_FORN = sEP_FUNC_FORN;
	}

	public String getCONF_FUNC_FORN()
	{
		if (CONF_FUNC_FORN == null)
			CONF_FUNC_FORN = "";
		return CONF_FUNC_FORN;
	}

	public void setCONF_FUNC_FORN(String cONF_FUNC_FORN) {
		CONF_FUNC_FORN = cONF_FUNC_FORN;
	}

	/**
	 * The item is identified by its product code alone.
	 */
	public String getIdentificador() {
		return getCOD_PROD();
	}

	public int getCOD_EMP() {
		return COD_EMP;
	}

	public void setCOD_EMP(int cOD_EMP) {
		COD_EMP = cOD_EMP;
	}

	public int getCOD_PED() {
		return COD_PED;
	}

	public void setCOD_PED(int cOD_PED) {
		COD_PED = cOD_PED;
	}

	public String getDIGITO() {
		return DIGITO;
	}

	public void setDIGITO(String dIGITO) {
		DIGITO = dIGITO;
	}

	public Double getQTD_CORTE() {
		if (QTD_CORTE == null || Double.isNaN(QTD_CORTE))
			QTD_CORTE = 0.0;
		return QTD_CORTE;
	}

	public void setQTD_CORTE(Double qTD_CORTE) {
		QTD_CORTE = qTD_CORTE;
	}

	/**
	 * Joins the product code and section code with ";". When no product is found the section part
	 * is empty, so COD_PROD "00123" gives "00123;".
	 */
	public String getTAG_FRAGMENT_PRODUTO() {
		return getCOD_PROD()+";" +((getProduto()!=null?getProduto().getSecaoCod():""));
	}
}
