/*
 * Holds one row of stock figures for a product in a section: min, max, picking, upper-level and
 * available quantities, a percentage and a suggestion. The row is built from a TJSONObject or a
 * Gson JsonObject. The two constructors read the same required keys and differ on VEND_FRACAO. The
 * TJSONObject one defaults VEND_FRACAO to "N" when the key is absent, while the Gson one never
 * reads it and leaves the getter's default to apply. QTD_DISPONIVEL is optional in both and stays
 * null when absent. Two getters replace unset values: a stock location of 0 becomes 1 and a null
 * VEND_FRACAO becomes "N", and each stores the replacement back.
 */
package br.com.dravotec.wms2.beans;

import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonObject;

public class Ressuprimento {
	private String COD_PROD, DESCRICAO, UNIDADE, UNID_CONV;
	private String COD_SEC;
	private String NOME_SEC;
	private String VEND_FRACAO;
	/**
	 * Boxed types allow null. QTD_DISPONIVEL is the only one a JSON constructor may leave null,
	 * and all of them are null after the no-argument constructor, so unboxing one then throws
	 * NullPointerException.
	 */
	private Double QTD_CONV, QTD_MIN, QTD_MAX, QTD_PICKING, QTD_AEREO, PERCENTUAL, SUGESTAO, QTD_DISPONIVEL;
	private int ID_LOCAL_ESTOQUE;
	
	public Ressuprimento() {
	}
	
	/**
	 * Every key other than VEND_FRACAO and QTD_DISPONIVEL is read without a presence check, so
	 * those keys must be present.
	 */
	public Ressuprimento(TJSONObject json) {
		this.setCOD_PROD(json.getString("COD_PROD"));
		this.setDESCRICAO(json.getString("DESCRICAO"));
		this.setCOD_SEC(json.getString("COD_SEC"));
		this.setNOME_SEC(json.getString("NOME_SEC"));
		this.setUNIDADE(json.getString("UNIDADE"));
		this.setUNID_CONV(json.getString("UNID_CONV"));
		this.setID_LOCAL_ESTOQUE(json.getInt("ID_LOCAL_ESTOQUE"));
		this.setQTD_CONV(json.getDouble("QTD_CONV"));
		this.setQTD_MIN(json.getDouble("QTD_MIN"));
		this.setQTD_MAX(json.getDouble("QTD_MAX"));
		this.setQTD_PICKING(json.getDouble("QTD_PICKING"));
		this.setQTD_AEREO(json.getDouble("QTD_AEREO"));
		this.setPERCENTUAL(json.getDouble("PERCENTUAL"));
		this.setSUGESTAO(json.getDouble("SUGESTAO"));
		// The default "N" matches the one getVEND_FRACAO applies, so both paths report "N" when
		// the value is unknown.
		if (json.has("VEND_FRACAO")){
			this.setVEND_FRACAO(json.getString("VEND_FRACAO"));
		} else {
			this.setVEND_FRACAO("N");
		}
		// QTD_DISPONIVEL is optional: without the key the field keeps null rather than 0.
		if (json.has("QTD_DISPONIVEL")) {
			this.setQTD_DISPONIVEL(json.getDouble("QTD_DISPONIVEL"));
		}
	}
	
	public Ressuprimento(JsonObject json) {
		this.setCOD_PROD(json.get("COD_PROD").getAsString());
		this.setDESCRICAO(json.get("DESCRICAO").getAsString());
		this.setCOD_SEC(json.get("COD_SEC").getAsString());
		this.setNOME_SEC(json.get("NOME_SEC").getAsString());
		this.setUNIDADE(json.get("UNIDADE").getAsString());
		this.setUNID_CONV(json.get("UNID_CONV").getAsString());
		this.setID_LOCAL_ESTOQUE(json.get("ID_LOCAL_ESTOQUE").getAsInt());
		this.setQTD_CONV(json.get("QTD_CONV").getAsDouble());
		this.setQTD_MIN(json.get("QTD_MIN").getAsDouble());
		this.setQTD_MAX(json.get("QTD_MAX").getAsDouble());
		this.setQTD_PICKING(json.get("QTD_PICKING").getAsDouble());
		this.setQTD_AEREO(json.get("QTD_AEREO").getAsDouble());
		this.setPERCENTUAL(json.get("PERCENTUAL").getAsDouble());
		this.setSUGESTAO(json.get("SUGESTAO").getAsDouble());
		// Both absence and JSON null are checked, because getAsDouble throws on a JsonNull.
		if (json.has("QTD_DISPONIVEL") && !json.get("QTD_DISPONIVEL").isJsonNull()) {
			this.setQTD_DISPONIVEL(json.get("QTD_DISPONIVEL").getAsDouble());
		}
	}
	
	/**
	 * Treats 0 as unset and writes 1 back, so reading changes the stored value: after
	 * setID_LOCAL_ESTOQUE(0), this returns 1 and the field then holds 1.
	 */
	public int getID_LOCAL_ESTOQUE() {
		if (ID_LOCAL_ESTOQUE == 0) {
			ID_LOCAL_ESTOQUE = 1;
		}
		return ID_LOCAL_ESTOQUE;
	}
	public void setID_LOCAL_ESTOQUE(int iD_LOCAL_ESTOQUE) {
		ID_LOCAL_ESTOQUE = iD_LOCAL_ESTOQUE;
	}
	public String getCOD_PROD() {
		return COD_PROD;
	}
	public void setCOD_PROD(String cOD_PROD) {
		COD_PROD = cOD_PROD;
	}
	public String getCOD_SEC() {
		return COD_SEC;
	}
	public void setCOD_SEC(String cOD_SEC) {
		COD_SEC = cOD_SEC;
	}
	public Double getQTD_MIN() {
		return QTD_MIN;
	}
	public void setQTD_MIN(Double qTD_MIN) {
		QTD_MIN = qTD_MIN;
	}
	public Double getQTD_MAX() {
		return QTD_MAX;
	}
	public void setQTD_MAX(Double qTD_MAX) {
		QTD_MAX = qTD_MAX;
	}
	public Double getQTD_PICKING() {
		return QTD_PICKING;
	}
	public void setQTD_PICKING(Double qTD_PICKING) {
		QTD_PICKING = qTD_PICKING;
	}
	public Double getQTD_AEREO() {
		return QTD_AEREO;
	}
	public void setQTD_AEREO(Double qTD_AEREO) {
		QTD_AEREO = qTD_AEREO;
	}
	public Double getPERCENTUAL() {
		return PERCENTUAL;
	}
	public void setPERCENTUAL(Double pERCENTUAL) {
		PERCENTUAL = pERCENTUAL;
	}
	public Double getSUGESTAO() {
		return SUGESTAO;
	}
	public void setSUGESTAO(Double sUGESTAO) {
		SUGESTAO = sUGESTAO;
	}

	public String getDESCRICAO() {
		return DESCRICAO;
	}

	public void setDESCRICAO(String dESCRICAO) {
		DESCRICAO = dESCRICAO;
	}

	public String getNOME_SEC() {
		return NOME_SEC;
	}

	public void setNOME_SEC(String nOME_SEC) {
		NOME_SEC = nOME_SEC;
	}

	public String getUNIDADE() {
		return UNIDADE;
	}

	public void setUNIDADE(String uNIDADE) {
		UNIDADE = uNIDADE;
	}

	public String getUNID_CONV() {
		return UNID_CONV;
	}

	public void setUNID_CONV(String uNID_CONV) {
		UNID_CONV = uNID_CONV;
	}
	
	/**
	 * Stores "N" when the field is null. That happens for objects built from Gson or with the
	 * no-argument constructor.
	 */
	public String getVEND_FRACAO() {
		if (VEND_FRACAO == null) {
			VEND_FRACAO = "N";
		}
		return VEND_FRACAO;
	}
	public void setVEND_FRACAO(String vEND_FRACAO) {
		VEND_FRACAO = vEND_FRACAO;
	}
	public Double getQTD_CONV() {
		return QTD_CONV;
	}

	public void setQTD_CONV(Double qTD_CONV) {
		QTD_CONV = qTD_CONV;
	}

	public Double getQTD_DISPONIVEL() {
		return QTD_DISPONIVEL;
	}

	public void setQTD_DISPONIVEL(Double qTD_DISPONIVEL) {
		QTD_DISPONIVEL = qTD_DISPONIVEL;
	}
}
