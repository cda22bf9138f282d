/*
 * Holds one record of product code, ids, quantities, section and a separation address, built from
 * either a TJSONObject or a Gson JsonObject that use the same uppercase keys. Both constructors
 * copy each key through its setter and store SEP_DATA_VENCIMENTO as a Joda LocalDate, or as null
 * when the date string fails the check. The Produto and Secao are looked up in DBProduto and
 * DBSecao on first access and then kept in fields. getIdentificador joins product, section, stock
 * location and SEP_ID into a semicolon-separated key, which also serves as the fragment tag.
 */
package br.com.dravotec.wms2.beans;

import br.com.dravotec.wms2.bd.DBProduto;
import br.com.dravotec.wms2.bd.DBSecao;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonObject;

import org.joda.time.LocalDate;

public class ReposicaoPed {

	private int ID_REPOSICAO_CAB, ID_REPOSICAO_PED, ID_LOCAL_ESTOQUE;
	private String COD_PROD, STATUS, COD_FORN;
	private double QTD, QTD_SEP, QTD_FALTA;
	private String COD_SEC;
	private String RUA;

	// Endereço separação
	private int SEP_ID, SEP_ID_AEREO;
	private String SEP_COD_SEC, SEP_NOME_SEC, SEP_TIPO_SEC;
	private LocalDate SEP_DATA_VENCIMENTO;
	
	// Atributo Facilitador
	private Produto produto;
	/**
	 * Like produto, this is never read from JSON: both start null and are filled by getProduto and
	 * getSecao on their first call.
	 */
	private Secao secao;

	public ReposicaoPed() {
	}

	/**
	 * Every key must be present in the object, since each value is read without a presence check.
	 */
	public ReposicaoPed(TJSONObject json) {
		this.setID_REPOSICAO_CAB(json.getInt("ID_REPOSICAO_CAB"));
		this.setID_REPOSICAO_PED(json.getInt("ID_REPOSICAO_PED"));
		this.setID_LOCAL_ESTOQUE(json.getInt("ID_LOCAL_ESTOQUE"));
		this.setCOD_PROD(json.getString("COD_PROD"));
		this.setSTATUS(json.getString("STATUS"));
		this.setCOD_FORN(json.getString("COD_FORN"));
		this.setCOD_SEC(json.getString("COD_SEC"));
		this.setRUA(json.getString("RUA"));
		this.setQTD(json.getDouble("QTD"));
		this.setQTD_SEP(json.getDouble("QTD_SEP"));
		this.setQTD_FALTA(json.getDouble("QTD_FALTA"));
		this.setSEP_ID(json.getInt("SEP_ID"));
		this.setSEP_ID_AEREO(json.getInt("SEP_ID_AEREO"));
		this.setSEP_COD_SEC(json.getString("SEP_COD_SEC"));
		this.setSEP_NOME_SEC(json.getString("SEP_NOME_SEC"));
		this.setSEP_TIPO_SEC(json.getString("SEP_TIPO_SEC"));
		// When f.isValidDate returns false the conversion is skipped and the date stays null, so
		// callers of getSEP_DATA_VENCIMENTO must handle null.
		if (f.isValidDate(json.getString("SEP_DATA_VENCIMENTO"))) {
			this.setSEP_DATA_VENCIMENTO(new LocalDate(f.converterStringEmDate(json.getString("SEP_DATA_VENCIMENTO"))));
		} else {
			this.setSEP_DATA_VENCIMENTO(null);
		}
	}

	/**
	 * Gson's get returns null for an absent key, and getAsInt, getAsString and getAsDouble throw
	 * on a JSON null, so every key needs a non-null value here.
	 */
	public ReposicaoPed(JsonObject json) {
		this.setID_REPOSICAO_CAB(json.get("ID_REPOSICAO_CAB").getAsInt());
		this.setID_REPOSICAO_PED(json.get("ID_REPOSICAO_PED").getAsInt());
		this.setID_LOCAL_ESTOQUE(json.get("ID_LOCAL_ESTOQUE").getAsInt());
		this.setCOD_PROD(json.get("COD_PROD").getAsString());
		this.setSTATUS(json.get("STATUS").getAsString());
		this.setCOD_FORN(json.get("COD_FORN").getAsString());
		this.setCOD_SEC(json.get("COD_SEC").getAsString());
		this.setRUA(json.get("RUA").getAsString());
		this.setQTD(json.get("QTD").getAsDouble());
		this.setQTD_SEP(json.get("QTD_SEP").getAsDouble());
		this.setQTD_FALTA(json.get("QTD_FALTA").getAsDouble());
		this.setSEP_ID(json.get("SEP_ID").getAsInt());
		this.setSEP_ID_AEREO(json.get("SEP_ID_AEREO").getAsInt());
		this.setSEP_COD_SEC(json.get("SEP_COD_SEC").getAsString());
		this.setSEP_NOME_SEC(json.get("SEP_NOME_SEC").getAsString());
		this.setSEP_TIPO_SEC(json.get("SEP_TIPO_SEC").getAsString());
		if (f.isValidDate(json.get("SEP_DATA_VENCIMENTO").getAsString())) {
			this.setSEP_DATA_VENCIMENTO(new LocalDate(f.converterStringEmDate(json.get("SEP_DATA_VENCIMENTO").getAsString())));
		} else {
			this.setSEP_DATA_VENCIMENTO(null);
		}
	}

	public int getID_REPOSICAO_CAB() {
		return ID_REPOSICAO_CAB;
	}

	public void setID_REPOSICAO_CAB(int ID_REPOSICAO_CAB) {
		this.ID_REPOSICAO_CAB = ID_REPOSICAO_CAB;
	}

	public int getID_REPOSICAO_PED() {
		return ID_REPOSICAO_PED;
	}

	public void setID_REPOSICAO_PED(int ID_REPOSICAO_PED) {
		this.ID_REPOSICAO_PED = ID_REPOSICAO_PED;
	}

	public int getID_LOCAL_ESTOQUE() {
		return ID_LOCAL_ESTOQUE;
	}

	public void setID_LOCAL_ESTOQUE(int ID_LOCAL_ESTOQUE) {
		this.ID_LOCAL_ESTOQUE = ID_LOCAL_ESTOQUE;
	}

	public String getCOD_PROD() {
		return COD_PROD;
	}

	public void setCOD_PROD(String COD_PROD) {
		this.COD_PROD = COD_PROD;
	}

	public String getSTATUS() {
		return STATUS;
	}

	public void setSTATUS(String STATUS) {
		this.STATUS = STATUS;
	}

	/**
	 * Boxes the primitive field, so the result is never null; it is 0.0 for an object built with
	 * the no-argument constructor.
	 */
	public Double getQTD() {
		return QTD;
	}

	public void setQTD(double QTD) {
		this.QTD = QTD;
	}

	/**
	 * The product is fetched once and then cached, so a later setCOD_PROD does not refresh it; a
	 * null result from DBProduto is not cached, so the next call queries again.
	 */
	public Produto getProduto() {
		if (produto == null) {
			produto = DBProduto.getProdutoPorCodigo(getCOD_PROD(), false);
		}
		return produto;
	}

	/**
	 * Cached the same way as getProduto, keyed by COD_SEC at the time of the first call.
	 */
	public Secao getSecao() {
		if (secao == null) {
			secao = DBSecao.getSecao(getCOD_SEC());
		}
		return secao;
	}

	/**
	 * Example: COD_PROD "789", COD_SEC null, ID_LOCAL_ESTOQUE 1 and SEP_ID 42 give
	 * "789;null;1;42". Status, quantities and SEP_ID_AEREO are not part of the key, so two records
	 * that differ only in those fields get the same identifier.
	 */
	public String getIdentificador() {
		return getCOD_PROD() + ";" + (getCOD_SEC() != null ? getCOD_SEC() : "null") + ";" + getID_LOCAL_ESTOQUE() + ";" + getSEP_ID() + ( ""+ "");
	}

	/**
	 * Returns the same key as getIdentificador, so the tag is only as unique as that key.
	 */
	public String getTAG_FRAGMENT_PRODUTO() {
		return getIdentificador();
	}

	public String getRUA() {
		return RUA;
	}

	public void setRUA(String RUA) {
		this.RUA = RUA;
	}

	public double getQTD_SEP() {
		return QTD_SEP;
	}

	public void setQTD_SEP(double QTD_SEP) {
		this.QTD_SEP = QTD_SEP;
	}

	public double getQTD_FALTA() {
		return QTD_FALTA;
	}

	public void setQTD_FALTA(double QTD_FALTA) {
		this.QTD_FALTA = QTD_FALTA;
	}

	public String getCOD_SEC() {
		return COD_SEC;
	}

	public void setCOD_SEC(String COD_SEC) {
		this.COD_SEC = COD_SEC;
	}

	public String getCOD_FORN() {
		return COD_FORN;
	}

	public void setCOD_FORN(String COD_FORN) {
		this.COD_FORN = COD_FORN;
	}

	public LocalDate getSEP_DATA_VENCIMENTO() {
		return SEP_DATA_VENCIMENTO;
	}

	public void setSEP_DATA_VENCIMENTO(LocalDate SEP_DATA_VENCIMENTO) {
		this.SEP_DATA_VENCIMENTO = SEP_DATA_VENCIMENTO;
	}

	public int getSEP_ID() {
		return SEP_ID;
	}

	public void setSEP_ID(int SEP_ID) {
		this.SEP_ID = SEP_ID;
	}

	public int getSEP_ID_AEREO() {
		return SEP_ID_AEREO;
	}

	public void setSEP_ID_AEREO(int SEP_ID_AEREO) {
		this.SEP_ID_AEREO = SEP_ID_AEREO;
	}

	public String getSEP_COD_SEC() {
		return SEP_COD_SEC;
	}

	public void setSEP_COD_SEC(String SEP_COD_SEC) {
		this.SEP_COD_SEC = SEP_COD_SEC;
	}

	public String getSEP_NOME_SEC() {
		return SEP_NOME_SEC;
	}

	public void setSEP_NOME_SEC(String SEP_NOME_SEC) {
		this.SEP_NOME_SEC = SEP_NOME_SEC;
	}

	public String getSEP_TIPO_SEC() {
		return SEP_TIPO_SEC;
	}

	public void setSEP_TIPO_SEC(String SEP_TIPO_SEC) {
		this.SEP_TIPO_SEC = SEP_TIPO_SEC;
	}
}
