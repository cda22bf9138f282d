package br.com.dravotec.wms2.beans;

import br.com.dravotec.wms2.bd.DBCodigoBarra;
import br.com.dravotec.wms2.bd.DBConferenciaNota2VolumeItens;
import br.com.dravotec.wms2.bd.DBProduto;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonObject;

import org.joda.time.LocalDate;

/**
 * Armazena dados dos itens de um volume da conferência de nota de entrada de cliente com volumes.
 */

public class ConferenciaNota2VolumeItem {

    /**
     * Status codes for a volume item. Only the values appear here; the fields of this class hold
     * no status.
     */
    public static final String ST_ENDERECADO = "E";
    public static final String ST_CONFERIDO = "C";
    public static final String ST_ENDERECAMENTO_PENDENTE = "EP";

    // Unique ID
    private int ID;
    // Chave estrangeira para a tabela de volumes
    private int ID_CONF_VOLUME;
    // Código de produto
    private String COD_PROD;
    // Produto
    private Produto produto;
    // Quantidade conferida
    private Double QTD;
    // Quantidade conferida, armazenada localmente, ainda não sincronizada
    private Double QTD_LOCAL;
    // Quantidade endereçada
    private Double QTD_ENDERECADA;
    // Quantidade endereçada, armazenada localmente, ainda não sincronizada
    private Double QTD_ENDERECADA_LOCAL;
    // Data de vencimento
    private LocalDate DATA_VENCIMENTO;
    // Memorizar o último código de barras digitado para facilitar o ajuste em caso de erro
    private String CODIGO_BIPADO;
    // Matrícula de quem conferiu
    private String COD_FUNC;
    // Transient - Ordem
    private int ORDEM;
    // Transient - Timestamp da última conferência
    private long ULTIMA_CONFERENCIA;

    /**
     * The three supplier fields are filled only by recalcular(), copied from the stored row. The
     * JSON constructors never set them.
     */
    private String COD_FORN;
    private String CONT_FUNC_FORN;

    private String END_FUNC_FORN;

    /**
     * Construtor vazio.
     */
    public ConferenciaNota2VolumeItem() {
        // All four quantities start at 0.0 so the sums in getQtd_pendente and the JSON export
        // never see null before a setter runs.
        super();

        // Inicializar valores
        QTD                    = 0.0;
        QTD_LOCAL 		       = 0.0;
        QTD_ENDERECADA         = 0.0;
        QTD_ENDERECADA_LOCAL   = 0.0;
    }

    /**
     * Construtor para instanciar o objeto a partir de um objeto proveniente do servidor.
     * @param json: objeto JSON
     */
    public ConferenciaNota2VolumeItem(TJSONObject json) {
        super();

        // Inicializar valores
        QTD                    = 0.0;
        QTD_LOCAL 		       = 0.0;
        QTD_ENDERECADA         = 0.0;
        QTD_ENDERECADA_LOCAL   = 0.0;

        // ID_CONF_VOLUME, COD_PROD, COD_FUNC and QTD are read without a has() check, so the server
        // object must carry them. The other keys are optional.
        setID_CONF_VOLUME(json.getInt("ID_CONF_VOLUME"));
        setCOD_PROD(json.getString("COD_PROD"));
        setCOD_FUNC(json.getString("COD_FUNC"));
        setQTD(json.getDouble("QTD"));

        // When the key is absent, the addressed quantity keeps the 0.0 set above.
        if (json.has("QTD_ENDERECADA")) {
            setQTD_ENDERECADA(json.getDouble("QTD_ENDERECADA"));
        }

        if (json.has("CODIGO_BIPADO")) {
            setCODIGO_BIPADO(json.getString("CODIGO_BIPADO"));
        }

        // A date is set only when present, non-empty and accepted by f.isValidDate. Any other
        // value leaves the item with no expiry date rather than failing the constructor.
        if (json.has("DATA_VENCIMENTO") && (!json.getString("DATA_VENCIMENTO").isEmpty()) && f.isValidDate(json.getString("DATA_VENCIMENTO"))) {
            setDATA_VENCIMENTO(new LocalDate(f.converterStringEmDate(json.getString("DATA_VENCIMENTO"))));
        } else {
            setDATA_VENCIMENTO(null);
        }
    }

    /**
     * Construtor para instanciar o objeto a partir de um objeto proveniente do servidor.
     * @param json: objeto JSON
     */
    public ConferenciaNota2VolumeItem(JsonObject json) {

        // Gson variant of the constructor. It reads the same keys and also treats an explicit JSON
        // null as absent for the optional fields.
        super();

        // Inicializar valores
        QTD                    = 0.0;
        QTD_LOCAL 		       = 0.0;
        QTD_ENDERECADA         = 0.0;
        QTD_ENDERECADA_LOCAL   = 0.0;

        setID_CONF_VOLUME(json.get("ID_CONF_VOLUME").getAsInt());
        setCOD_PROD(json.get("COD_PROD").getAsString());
        setCOD_FUNC(json.get("COD_FUNC").getAsString());
        setQTD(json.get("QTD").getAsDouble());

        // Without the isJsonNull test, getAsDouble would throw on a null value sent by the server.
        if ((json.has("QTD_ENDERECADA")) && (!json.get("QTD_ENDERECADA").isJsonNull())) {
            setQTD_ENDERECADA(json.get("QTD_ENDERECADA").getAsDouble());
        }

        if ((json.has("CODIGO_BIPADO")) && (!json.get("CODIGO_BIPADO").isJsonNull())) {
            setCODIGO_BIPADO(json.get("CODIGO_BIPADO").getAsString());
        }

        // Checks run in order. Null is tested before getAsString, and emptiness before validation,
        // so each call only sees a usable string.
        if ((json.has("DATA_VENCIMENTO")) && (!json.get("DATA_VENCIMENTO").isJsonNull())
        				  && (!json.get("DATA_VENCIMENTO").getAsString().isEmpty())
                          && f.isValidDate(json.get("DATA_VENCIMENTO").getAsString())) {
            setDATA_VENCIMENTO(new LocalDate(f.converterStringEmDate(json.get("DATA_VENCIMENTO").getAsString())));
        } else {
            setDATA_VENCIMENTO(null);
        }
    }

    /**
     * Recalcular quantidades.
     */
    public void recalcular() {

        // Reloads counted and addressed quantities from the local database for this volume and
        // product. The first row returned is taken, so at least one stored row must exist or
        // get(0) throws.
        Global.incFunc();

        // Buscar quantidade conferida e endereçada
        ConferenciaNota2VolumeItem conferenciaNotaVolumeItem = DBConferenciaNota2VolumeItens.list(
        		                                                   this.getID_CONF_VOLUME(), 
        		                                                   this.getCOD_PROD(), 
                                                                   "", 
                                                                   "", 
                                                                   "", 
                                                                   false, 
                                                                   false)
                                                                   .get(0);

        // Only the synced quantities are replaced. QTD_LOCAL and QTD_ENDERECADA_LOCAL keep their
        // unsynced values.
        this.setQTD(conferenciaNotaVolumeItem.getQTD());
        this.setQTD_ENDERECADA(conferenciaNotaVolumeItem.getQTD_ENDERECADA());
        this.setCOD_FORN(conferenciaNotaVolumeItem.getCOD_FORN());
        this.setCONT_FUNC_FORN(conferenciaNotaVolumeItem.getCONT_FUNC_FORN());
        this.setEND_FUNC_FORN(conferenciaNotaVolumeItem.getEND_FUNC_FORN());
    }

    /**
     * @return quantidade conferida
     */
    public Double getQTD() {
        // A null or NaN quantity is replaced by 0.0 and stored, so arithmetic callers always get a
        // number. The same rule holds for the three getters below.
        if ((this.QTD == null) || (this.QTD.isNaN())) { this.QTD = 0.0; }
        return QTD;
    }

    /**
     * @param qTD: quantidade conferida
     */
    public void setQTD(Double qTD) {
        this.QTD = qTD;
    }

    /**
     * @return quantidade conferida, armazenada localmente, ainda não sincronizado
     */
    public Double getQTD_LOCAL() {
        if ((this.QTD_LOCAL == null) || (this.QTD_LOCAL.isNaN())) { this.QTD_LOCAL = 0.0; }
        return QTD_LOCAL;
    }

    /**
     * @param qTD: quantidade conferida, armazenada localmente, ainda não sincronizado
     */
    public void setQTD_LOCAL(Double qTD_LOCAL) {
        this.QTD_LOCAL = qTD_LOCAL;
    }

    /**
     * @return quantidade endereçada
     */
    public Double getQTD_ENDERECADA() {
        if ((this.QTD_ENDERECADA == null) || (this.QTD_ENDERECADA.isNaN())) { this.QTD_ENDERECADA = 0.0; }
        return QTD_ENDERECADA;
    }

    /**
     * @param qTD: quantidade endereçada
     */
    public void setQTD_ENDERECADA(Double qTD_ENDERECADA) {
        this.QTD_ENDERECADA = qTD_ENDERECADA;
    }

    /**
     * @return quantidade endereçada, armazenada localmente, ainda não sincronizado
     */
    public Double getQTD_ENDERECADA_LOCAL() {
        if ((this.QTD_ENDERECADA_LOCAL == null) || (this.QTD_ENDERECADA_LOCAL.isNaN())) { this.QTD_ENDERECADA_LOCAL = 0.0; }
        return QTD_ENDERECADA_LOCAL;
    }

    /**
     * @param qTD: quantidade endereçada, armazenada localmente, ainda não sincronizado
     */
    public void setQTD_ENDERECADA_LOCAL(Double qTD_ENDERECADA_LOCAL) {
        this.QTD_ENDERECADA_LOCAL = qTD_ENDERECADA_LOCAL;
    }

    /**
     * @return codigo do produto
     */
    public String getCOD_PROD() {
        return COD_PROD;
    }

    /**
     * @param codProd: codigo do produto
     */
    public void setCOD_PROD(String codProd) {
        COD_PROD = codProd;
    }

    /**
     * @return quantidade pendente de endereçamento
     */
    public double getQtd_pendente() {
        // Pending = counted minus addressed, where addressed is the synced amount plus the local
        // amount. Example: QTD 10, addressed 4, local 3 gives 3 pending. The result can be
        // negative.
        return this.getQTD() - (this.getQTD_ENDERECADA() + this.getQTD_ENDERECADA_LOCAL());
    }

    /**
     * @param codigoBarra: código de barra
     * @return verdadeiro se código implica que estão diferentes códigos associados ao mesmo produto
     */
    public boolean checa(String codigoBarra) {
        Global.incFunc();

        // A match is tried in a fixed order: internal code, EAN, DUN14, then alternative codes
        // from the barcode table. The first hit returns true.
        if ((codigoBarra != null)
            && ((!codigoBarra.isEmpty())
            || f.parseIntDef(codigoBarra, 0) > 0)) {
            // Caso 1: Quando o código é o mesmo
            if ((this.getCOD_PROD() != null) && (codigoBarra.length() <= 5) && this.getCOD_PROD().equals(f.lPad(codigoBarra, 5, "0"))) {
                return true;
                // Caso 2: Quando são EAN'S diferentes para o mesmo código
            } else if (this.getProduto() != null && this.getProduto().isEAN(codigoBarra)) {
                return true;
                // Caso 3: Quando são DUN14's diferentes para o mesmo código
            } else if (this.getProduto() != null && this.getProduto().isDUN14(codigoBarra)) {
                return true;
                // Caso 4: Conferência por código alternativo
            } else if (DBCodigoBarra.checaProdutoCodigo(this.getCOD_PROD(), codigoBarra)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Converter quantidade de acordo com o código de barras.
     * @param codigoBarra código de barras
     * @return quantidade convertida
     */
    public double getQtd(String codigoBarra, double qtd) {
        // A DUN14 scan multiplies by the product's conversion factor. Example: 2 boxes with
        // QTD_CONV 12 gives 24. Otherwise a positive factor registered for that barcode is used,
        // and with none the quantity is returned unchanged.
        Produto prod = this.getProduto();
        if (prod != null && prod.isDUN14(codigoBarra)) {
            return qtd * prod.getQTD_CONV();
        } else {
            Double qtdConv = DBCodigoBarra.qtdConvFromCodBarra(codigoBarra);
            if ((qtdConv != null) && (qtdConv > 0)) {
                return qtd * qtdConv;
            }
        }
        return qtd;
    }

    /**
     * @return utima conferência transiente
     */
    public long getULTIMA_CONFERENCIA() {
        return ULTIMA_CONFERENCIA;
    }

    /**
     * @param uLTIMA_CONFERENCIA: utima conferência transiente
     */
    public void setULTIMA_CONFERENCIA(long uLTIMA_CONFERENCIA) {
        ULTIMA_CONFERENCIA = uLTIMA_CONFERENCIA;
    }

    /**
     * @return objeto produto transiente correspondente ao codigo do produto nesse container
     */
    public Produto getProduto() {
        // The product is loaded lazily once and cached. Changing COD_PROD afterwards does not
        // reload it.
        if (produto == null) {
            this.produto = DBProduto.getProdutoPorCodigo(this.getCOD_PROD(), false);
        }
        return produto;
    }

    /**
     * Converter objeto para JSON para ser processado no servidor.
     * @return TJSONObject: dados do objeto no formato JSON
     */
    public TJSONObject toJSON() {

        TJSONObject json = new TJSONObject();
        json.addPairs("ID_CONF_VOLUME", getID_CONF_VOLUME());
        json.addPairs("COD_PROD", getCOD_PROD());
        json.addPairs("COD_FUNC", getCOD_FUNC());
        // Only the local, not-yet-synced quantities are sent under QTD and QTD_ENDERECADA. The
        // synced values stay on the device.
        json.addPairs("QTD", getQTD_LOCAL().doubleValue());
        json.addPairs("QTD_ENDERECADA", getQTD_ENDERECADA_LOCAL().doubleValue());

        if (this.getDATA_VENCIMENTO() != null) {
            json.addPairs("DATA_VENCIMENTO", f.converterDateEmStringComHora(this.getDATA_VENCIMENTO().toDate()));
        } else {
            // A missing date is sent as an empty string, which the JSON constructors read back as
            // no date.
            json.addPairs("DATA_VENCIMENTO", "");
        }

        return json;
    }

    /**
     * @return the oRDEM
     */
    public int getORDEM() {
        return ORDEM;
    }

    /**
     * @param Ordem: oRDEM
     */
    public void setORDEM(int oRDEM) {
        ORDEM = oRDEM;
    }

    /**
     * @return verdadeiro se a contagem desse produto implica em escluí-lo da conferência
     */
    public boolean isExcluidoDaConferencia() {
        // The item counts as excluded when nothing was counted or when more was addressed than
        // counted, meaning pending is negative.
        return (this.getQTD() == 0) || (this.getQtd_pendente() < 0);
    }

    /**
     * @return verdadeiro quando ainda restam endereçar quantidades e ao mesmo tempo já houveram quantidades endereçadas.
     */
    public boolean isParcialmenteCompletado() {
        // True only when something is addressed and something is still pending. Example: QTD 10,
        // addressed 4 gives true. QTD 10, addressed 10 gives false.
        return ((this.getQTD_ENDERECADA() + this.getQTD_ENDERECADA_LOCAL()) > 0) && (this.getQtd_pendente() > 0);
    }

    /**
     * @param dun14
     * @return verdadeiro se o código corresponde ao DUN14 desse produto
     */
    public boolean isDUN14(String dun14) {
        // Empty input or a product without a DUN14 never matches.
        if (f.isNullOrEmpty(dun14) || f.isNullOrEmpty(this.getProduto().getDUN14())) {
            return false;
        } else {
            if ((this.getProduto().getDUN14() != null) && (this.getProduto().getDUN14().equals(dun14))) {
                return true;
            } else if ((this.getProduto().getDUN14() != null)
                && (this.getProduto().getDUN14().length() == 13)
                && (dun14.length() == 14)
                && (this.getProduto().getDUN14().substring(0, 12).equals(dun14.substring(0, 12)))) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param ean
     * @return verdadeiro se o código corresponde ao EAN desse produto
     */
    public boolean isEAN(String ean) {
        // Same rule as isDUN14, applied to the product's EAN: exact match, or a 13-character
        // stored code against a 14-character scan agreeing on the first 12 characters.
        if (f.isNullOrEmpty(ean) || f.isNullOrEmpty(this.getProduto().getEAN())) {
            return false;
        } else {
            if ((this.getProduto().getEAN() != null) && (this.getProduto().getEAN().equals(ean))) {
                return true;
            } else if ((this.getProduto().getEAN() != null)
                && (this.getProduto().getEAN().length() == 13)
                && (ean.length() == 14)
                && (this.getProduto().getEAN().substring(0, 12).equals(ean.substring(0, 12)))) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param codigoBarra
     * @return verdadeiro se o código de barras corresponde ao desse produto
     */
    public boolean isCodigoBarra(String codigoBarra) {
        return (this.isEAN(codigoBarra) || this.isDUN14(codigoBarra));
    }

    /**
     * @return the cOD_FORN
     */
    public String getCOD_FORN() {
        return COD_FORN;
    }

    /**
     * @param cOD_FORN: cOD_FORN
     */
    public void setCOD_FORN(String cOD_FORN) {
        COD_FORN = cOD_FORN;
    }

    /**
     * @return the cONT_FUNC_FORN
     */
    public String getCONT_FUNC_FORN() {
    	// Null is turned into "" and stored, so callers can concatenate or compare without a null
    	// check. getEND_FUNC_FORN follows the same rule.
    	if (CONT_FUNC_FORN == null) {
    		CONT_FUNC_FORN="";
    	}
        return CONT_FUNC_FORN;
    }

    /**
     * @param cONT_FUNC_FORN: cONT_FUNC_FORN
     */
    public void setCONT_FUNC_FORN(String cONT_FUNC_FORN) {
        CONT_FUNC_FORN = cONT_FUNC_FORN;
    }

    /**
     * @return the eND_FUNC_FORN
     */
    public String getEND_FUNC_FORN() {
    	if (END_FUNC_FORN == null) {
    		END_FUNC_FORN="";
    	}
        return END_FUNC_FORN;
    }

    /**
     * @param eND_FUNC_FORN: eND_FUNC_FORN
     */
    public void setEND_FUNC_FORN(String eND_FUNC_FORN) {
        END_FUNC_FORN = eND_FUNC_FORN;
    }
    
    /**
     * Retorna o identificador do item.
     * @return identificador do item
     */
    public String getIdentificador() {
        // The identifier is the tag fragment, so two items share an identifier when volume,
        // product and expiry date are equal.
        return getTAG_FRAGMENT_PRODUTO();
    }

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public int getID_CONF_VOLUME() {
		return ID_CONF_VOLUME;
	}

	public void setID_CONF_VOLUME(int iD_CONF_VOLUME) {
		ID_CONF_VOLUME = iD_CONF_VOLUME;
	}

	public LocalDate getDATA_VENCIMENTO() {
		return DATA_VENCIMENTO;
	}

	public void setDATA_VENCIMENTO(LocalDate dATA_VENCIMENTO) {
		DATA_VENCIMENTO = dATA_VENCIMENTO;
	}
	
	public String getCOD_FUNC() {
		return COD_FUNC;
	}

	public void setCOD_FUNC(String cOD_FUNC) {
		COD_FUNC = cOD_FUNC;
	}

	public String getCODIGO_BIPADO() {
		return CODIGO_BIPADO;
	}

	public void setCODIGO_BIPADO(String cODIGO_BIPADO) {
		CODIGO_BIPADO = cODIGO_BIPADO;
	}
	
    public String getTAG_FRAGMENT_PRODUTO() {
       
    	Global.incFunc();

		// Format is "volume;product;date". With no expiry date the last part is empty. Example:
		// volume 15, product 00123, no date gives "15;00123;".
		String barra = String.valueOf(getID_CONF_VOLUME()) + 
					   ";" +
		               getCOD_PROD()+
		               ";" +
		               ((getDATA_VENCIMENTO() != null) ? f.converterDateEmString(getDATA_VENCIMENTO().toDate()) : "");

        return barra;
    }

}
