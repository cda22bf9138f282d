package br.com.dravotec.wms2.beans;

import br.com.dravotec.wms2.bd.DBCodigoBarra;
import br.com.dravotec.wms2.bd.DBConferenciaNotaItens2;
import br.com.dravotec.wms2.bd.DBProduto;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.TJSONObject;

import org.joda.time.LocalDate;

/**
 * Armazena dados dos itens da conferência de nota de entrada de cliente.
 */

public class ConferenciaNotaItem2 {
    
    /**
     * Status codes for a note item. This class only declares them.
     */
    public static final String ST_CONTAGEM_PENDENTE = "CP";
    public static final String ST_ENDERECADO = "E";
    public static final String ST_ENDERECAMENTO_PENDENTE = "EP";
    public static final String ST_FALTA = "F";
    public static final String ST_CONTADO = "C";

    //Chave da tabela de conferência de notas
    private int ID_CONF_CAB;

    //Chave da tabela nota item
    private int ID_CONF_ITN;

    //Código de produto
    private String COD_PROD;

    //Data de vencimento do lote
    private LocalDate DATA_VENCIMENTO;

    //Tipo (padrão "C")
    private String TIPO;

    //Produto
    private Produto produto;

    //Quantidade informada na nota
    private Double QTD;

    //Quantidade total contada por todas as contagens
    private Double QTD_CONTAGEM;

    //Quantidade endereçada
    private Double QTD_ENDERECADA;

    //Quantidade informada como faltante
    private Double QTD_FALTA;

    //Quantidade recontada
    private Double QTD_RECONTAGEM;

    //Transient - Timestamp da última contagem ou recontagem
    private long ULTIMA_CONTAGEM;

    /**
     * Construtor vazio.
     */
    public ConferenciaNotaItem2() {
        super();
        QTD = 0.0;
        QTD_CONTAGEM = 0.0;
        QTD_FALTA = 0.0;
        QTD_RECONTAGEM = 0.0;
        QTD_ENDERECADA = 0.0;
    }

    /**
     * Construtor para instanciar o objeto a partir de um objeto proveniente do servidor.
     * @param json objeto JSON
     */
    public ConferenciaNotaItem2(TJSONObject json) {
        super();
        // Quantities start at 0.0, so a key missing from the server object leaves 0.0 rather than
        // null.
        QTD = 0.0;
        QTD_CONTAGEM = 0.0;
        QTD_FALTA = 0.0;
        QTD_RECONTAGEM = 0.0;
        QTD_ENDERECADA = 0.0;

        // Every key except QTD_ENDERECADA is read without a has() check and must be present.
        // QTD_RECONTAGEM is never read from JSON and keeps 0.0.
        this.setID_CONF_CAB(json.getInt("ID_CONF_CAB"));
        this.setID_CONF_ITN(json.getInt("ID_CONF_ITN"));
        this.setCOD_PROD(json.getString("COD_PROD"));
        this.setTIPO(json.getString("TIPO"));
        this.setQTD(json.getDouble("QTD"));
        this.setQTD_CONTAGEM(json.getDouble("QTD_CONTAGEM"));
        this.setQTD_FALTA(json.getDouble("QTD_FALTA"));
        
        if (json.has("QTD_ENDERECADA")) {
        	this.setQTD_ENDERECADA(json.getDouble("QTD_ENDERECADA"));
        }
    }

    /**
     * @return the QTD
     */
    public Double getQTD() {
        if ((this.QTD == null) || (this.QTD.isNaN())) {
            this.QTD = 0.0;
        }
        return QTD;
    }

    /**
     * @param qtd: quantidade de itens
     */
    public void setQTD(Double qtd) {
        // Negative values are stored as 0.0. The incoming Double is unboxed, so passing null
        // throws. The other quantity setters in this class follow the same rule.
        if (qtd < 0) { this.QTD = 0.0; } else { this.QTD = qtd; }
    }

    /**
     * Método para buscar o código do produto
     * @return codigo do produto
     */
    public String getCOD_PROD() {
        return COD_PROD;
    }

    /**
     * Método para setar o código do produto
     * @param codProd código do produto
     */
    public void setCOD_PROD(String codProd) {
        COD_PROD = codProd;
    }

    /**
     * Checa se alguma leitura implica em contar um códigos de barra para conferência.
     * Casos:
     *  1) Quando são EAN's iguais (deve-se incrementar a contagem)
     *  2) Quando DUN14 é o mesmo (mantém igual a primeira contagem)
     *  3) Quando são EAN's diferentes para o mesmo código
     *  4) Quando são DUN14's diferentes para o mesmo código
     *  5) Conferência por código alternativo
     * @param codigoBarra código de barras a ser lido
     * @param dataVencimento data de vencimento
     * @return: verdadeiro se código implica que estão diferentes códigos associados ao mesmo produto
     */
    public boolean checa(String codigoBarra, LocalDate dataVencimento) {
        Global.incFunc();

        // When the code matches by internal code, EAN or DUN14, the method falls through to the
        // expiry check. False is returned early when no form matches, including alternative
        // codes, and for a null or empty code.
        if ((codigoBarra != null)
            && ((!codigoBarra.isEmpty())
            || f.parseIntDef(codigoBarra, 0) > 0)) {
        	
            // Caso 1: Quando o código é o mesmo
            if ((this.getCOD_PROD() != null) && (codigoBarra.length() <= 5) && this.getCOD_PROD().equals(f.lPad(codigoBarra, 5, "0"))) {
            } else if (this.getProduto() != null && this.getProduto().isEAN(codigoBarra)) {
            	// Caso 2: Quando são EAN's diferentes para o mesmo código
            	
            } else if (this.getProduto() != null && this.getProduto().isDUN14(codigoBarra)) {
            	// Caso 3: Quando são DUN14's diferentes para o mesmo código

            } else if (!DBCodigoBarra.checaProdutoCodigo(this.getCOD_PROD(), codigoBarra)) {
            	// Caso 5: Conferência por código alternativo
            	return false;
            }
        } else {
            return false;
        }

		// Verificar validade (quando houver)
		if ((dataVencimento == null) && (this.getDATA_VENCIMENTO() == null)) {
			return true;
		} else if ((dataVencimento != null) && (this.getDATA_VENCIMENTO() != null) && (dataVencimento.isEqual(this.getDATA_VENCIMENTO()))) {
			return true;
		}

        return false;
    }

    /**
     * Converter quantidade de acordo com o código de barras.
     * @param codigoBarra código de barras
     * @return quantidade convertida
     */
    public double getQtd(String codigoBarra, double qtd) {
        // Same conversion as in the volume item: a DUN14 scan uses the product's QTD_CONV,
        // otherwise a positive factor registered for the barcode, otherwise the quantity
        // unchanged.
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
     * @return unix timestamp da última contagem
     */
    public long getULTIMA_CONTAGEM() {
        return ULTIMA_CONTAGEM;
    }

    /**
     * @param uLTIMA_CONTAGEM: unix timestamp da ultima contagem
     */
    public void setULTIMA_CONTAGEM(long uLTIMA_CONTAGEM) {
        ULTIMA_CONTAGEM = uLTIMA_CONTAGEM;
    }

    /**
     * @return objeto produto transiente correspondente ao código do produto
     */
    public Produto getProduto() {
        if (produto == null) {
            // The product is loaded lazily and cached for the life of this object.
            this.produto = DBProduto.getProdutoPorCodigo(this.getCOD_PROD(), false);
        }
        return produto;
    }

    /**
     * @return the iD_CONF_ITN
     */
    public int getID_CONF_ITN() {
        return ID_CONF_ITN;
    }

    /**
     * @param iD_CONF_ITN: the iD_CONF_ITN to set
     */
    public void setID_CONF_ITN(int iD_CONF_ITN) {
        ID_CONF_ITN = iD_CONF_ITN;
    }

    /**
     * @return the iD_CONF_CAB
     */
    public int getID_CONF_CAB() {
        return ID_CONF_CAB;
    }

    /**
     * @param iD_CONF_CAB: the iD_CONF_CAB to set
     */
    public void setID_CONF_CAB(int iD_CONF_CAB) {
        ID_CONF_CAB = iD_CONF_CAB;
    }

    /**
     * @return the qTD_CONTAGEM
     */
    public Double getQTD_CONTAGEM() {
        if ((this.QTD_CONTAGEM == null) || (this.QTD_CONTAGEM.isNaN())) {
            this.QTD_CONTAGEM = 0.0;
        }
        return QTD_CONTAGEM;
    }

    /**
     * @param qTD_CONTAGEM qTD_CONTAGEM
     */
    public void setQTD_CONTAGEM(Double qTD_CONTAGEM) {
        if (qTD_CONTAGEM < 0) { this.QTD_CONTAGEM = 0.0; } else { this.QTD_CONTAGEM = qTD_CONTAGEM; }
    }

    /**
     * @return the qTD_RECONTAGEM
     */
    public Double getQTD_RECONTAGEM() {
        if ((this.QTD_RECONTAGEM == null) || (this.QTD_RECONTAGEM.isNaN())) {
            this.QTD_RECONTAGEM = 0.0;
        }
        return QTD_RECONTAGEM;
    }

    /**
     * @param qTD_RECONTAGEM qTD_RECONTAGEM
     */
    public void setQTD_RECONTAGEM(Double qTD_RECONTAGEM) {
        if (qTD_RECONTAGEM < 0) { this.QTD_RECONTAGEM = 0.0; } else { this.QTD_RECONTAGEM = qTD_RECONTAGEM; }
    }

    /**
     * @return the qTD_FALTA
     */
    public Double getQTD_FALTA() {
        if ((this.QTD_FALTA == null) || (this.QTD_FALTA.isNaN())) {
            this.QTD_FALTA = 0.0;
        }
        return QTD_FALTA;
    }

    /**
     * @param qTD_FALTA qTD_FALTA
     */
    public void setQTD_FALTA(Double qTD_FALTA) {
        if (qTD_FALTA < 0) { this.QTD_FALTA = 0.0; } else { this.QTD_FALTA = qTD_FALTA; }
    }

    /**
     * @return the qTD_ENDERECADA
     */
    public Double getQTD_ENDERECADA() {
        if ((this.QTD_ENDERECADA == null) || (this.QTD_ENDERECADA.isNaN())) {
            this.QTD_ENDERECADA = 0.0;
        }
        return QTD_ENDERECADA;
    }

    /**
     * @param qTD_ENDERECADA: the qTD_ENDERECADA to set
     */
    public void setQTD_ENDERECADA(Double qTD_ENDERECADA) {
        if (qTD_ENDERECADA < 0) { this.QTD_ENDERECADA = 0.0; } else { this.QTD_ENDERECADA = qTD_ENDERECADA; }
    }

    /**
     * @return the tIPO
     */
    public String getTIPO() {
        // A missing type defaults to "C" and is stored on first read.
        if (this.TIPO == null) { this.TIPO = "C"; }
        return TIPO;
    }

    /**
     * @param tIPO: the tIPO to set
     */
    public void setTIPO(String tIPO) {
        TIPO = tIPO;
    }

    /**
     * @return the dATA_VENCIMENTO
     */
    public LocalDate getDATA_VENCIMENTO() {
        return DATA_VENCIMENTO;
    }

    /**
     * @param dATA_VENCIMENTO: the dATA_VENCIMENTO to set
     */
    public void setDATA_VENCIMENTO(LocalDate dATA_VENCIMENTO) {
        DATA_VENCIMENTO = dATA_VENCIMENTO;
    }

    /**
     * Recalcular quantidades.
     */
    public void recalcular() {
        
        Global.incFunc();

        // Buscar quantidades
        ConferenciaNotaItem2 conferenciaNotaItem = DBConferenciaNotaItens2.get(this.getID_CONF_ITN(),
                                                                               "");

        this.setQTD(conferenciaNotaItem.getQTD());
        this.setQTD_CONTAGEM(conferenciaNotaItem.getQTD_CONTAGEM());
        this.setQTD_FALTA(conferenciaNotaItem.getQTD_FALTA());
        this.setQTD_RECONTAGEM(conferenciaNotaItem.getQTD_RECONTAGEM());
        this.setQTD_ENDERECADA(conferenciaNotaItem.getQTD_ENDERECADA());
    }

    /**
     * @return quantidade pendente de contagem
     */
    public double getQtd_pendente_contagem() {
        // Pending count = note quantity minus counted minus reported shortage. Example: 10 - (6 +
        // 1) = 3.
        return this.getQTD() - (this.getQTD_CONTAGEM() + this.getQTD_FALTA());
    }

    /**
     * @return quantidade pendente de endereçamento
     */
    public double getQtd_pendente_enderecamento() {
        // Pending addressing is counted minus addressed. The recount quantity is not part of this
        // formula.
        return this.getQTD_CONTAGEM() - this.getQTD_ENDERECADA();
    }

    /**
     * Retorna o identificador do item.
     * @return identificador do item
     */
    public String getIdentificador() {
        return getTAG_FRAGMENT_PRODUTO();
    }
    
    public String getTAG_FRAGMENT_PRODUTO() {
        
        Global.incFunc();
        
		// Format is "product;section;date". With no product the section part is empty, and with no
		// date the literal text "null" is written. Keys built from one item therefore differ from
		// keys built by the volume item.
		String barra = getCOD_PROD()+
		               ";" +
					   ((this.getProduto() != null) ? this.getProduto().getSecaoCod() : "")+
		               ";" +
		               ((this.getDATA_VENCIMENTO() != null) ? f.converterDateEmStringSemHora(this.getDATA_VENCIMENTO().toDate()) : "null");

        return barra;
    }

}
