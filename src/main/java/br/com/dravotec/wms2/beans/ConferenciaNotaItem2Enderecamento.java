/*
 * Holds one record with two ids, a quantity and converted quantity, lot, section code and name,
 * product code, two units and an expiry date. It is built from either a TJSONObject or a Gson
 * JsonObject that carry the same upper-case keys. Both constructors fill fields through the
 * setters, so a parsed date goes through setData_vencimento, which keeps a display string next to
 * the date. That string is only derived when a date is set, so objects built without a date keep
 * it null.
 */
package br.com.dravotec.wms2.beans;

import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonObject;

import org.joda.time.LocalDate;

public class ConferenciaNotaItem2Enderecamento {
    private int id_conf_end;
    private int id_conf_itn;
    /**
     * qtd and qtd_conv start at 0.0, so an object from the no-argument constructor returns 0.0 for
     * them rather than null; every other reference field starts null.
     */
    private Double qtd = 0.0;
    private LocalDate data_vencimento;
    private Double qtd_conv = 0.0;
    private String nr_lote;
    private String cod_sec;
    private String nome_secao;
    /**
     * Filled by setData_vencimento; its own setter can overwrite it, and the next
     * setData_vencimento call replaces that value again.
     */
    private String data_vencimento_formatada;
    private String unidade;
    private String cod_prod;
    private String unid_conv;

    public ConferenciaNotaItem2Enderecamento() {
    }

    /**
     * Reads the same keys as the Gson constructor; the id stored in id_conf_end comes from the key
     * ID_CONF_ITN_END. Only DATA_VENCIMENTO and UNID_CONV are optional, and every other key is
     * read unconditionally.
     */
    public ConferenciaNotaItem2Enderecamento(TJSONObject object) {
        setId_conf_end(object.getInt("ID_CONF_ITN_END"));
        setId_conf_itn(object.getInt("ID_CONF_ITN"));
        setQtd(object.getDouble("QTD"));

        // The date is parsed only when the key is present, its text is non-empty and f.isValidDate
        // accepts it. In any other case setData_vencimento is never called, so both
        // data_vencimento and data_vencimento_formatada stay null rather than becoming
        // "INDETERMINADO".
        if(object.has("DATA_VENCIMENTO")) {
            if(!object.getString("DATA_VENCIMENTO").isEmpty()) {
                if (f.isValidDate(object.getString("DATA_VENCIMENTO"))) {
                    setData_vencimento(new LocalDate(f.converterStringEmDate(object.getString("DATA_VENCIMENTO"))));
                }
            }
        }
        setQtd_conv(object.getDouble("QTD_CONV"));
        setNr_lote(object.getString("NR_LOTE"));
        setCod_sec(object.getString("COD_SEC"));
        setNome_secao(object.getString("NOME_SECAO"));
        setCod_prod(object.getString("COD_PROD"));
        setUnidade(object.getString("UNIDADE"));

        if(object.has("UNID_CONV")) {
            setUnid_conv(object.getString("UNID_CONV"));
        }
    }

    /**
     * Gson's JsonObject.get returns null for an absent key, so any missing mandatory key ends in a
     * NullPointerException at getAsInt or getAsString.
     */
    public ConferenciaNotaItem2Enderecamento(JsonObject object) {
        setId_conf_end(object.get("ID_CONF_ITN_END").getAsInt());
        setId_conf_itn(object.get("ID_CONF_ITN").getAsInt());
        setQtd(object.get("QTD").getAsDouble());

        if(object.has("DATA_VENCIMENTO")) {
            // Unlike the TJSONObject path, a JSON null is checked first, because getAsString on a
            // JsonNull throws.
            if(!object.get("DATA_VENCIMENTO").isJsonNull()) {
                if(!object.get("DATA_VENCIMENTO").getAsString().isEmpty()) {
                    if (f.isValidDate(object.get("DATA_VENCIMENTO").getAsString())) {
                        setData_vencimento(new LocalDate(f.converterStringEmDate(object.get("DATA_VENCIMENTO").getAsString())));
                    }
                }
            }
        }
        setQtd_conv(object.get("QTD_CONV").getAsDouble());
        setNr_lote(object.get("NR_LOTE").getAsString());
        setCod_sec(object.get("COD_SEC").getAsString());
        setNome_secao(object.get("NOME_SECAO").getAsString());
        setCod_prod(object.get("COD_PROD").getAsString());
        setUnidade(object.get("UNIDADE").getAsString());

        if(object.has("UNID_CONV")) {
            // Same JSON null guard for the optional unit; when it is absent or null, unid_conv
            // stays null.
            if(!object.get("UNID_CONV").isJsonNull()) {
                setUnid_conv(object.get("UNID_CONV").getAsString());
            }
        }
    }

    public int getId_conf_end() {
        return id_conf_end;
    }

    public void setId_conf_end(int id_conf_end) {
        this.id_conf_end = id_conf_end;
    }

    public int getId_conf_itn() {
        return id_conf_itn;
    }

    public void setId_conf_itn(int id_conf_itn) {
        this.id_conf_itn = id_conf_itn;
    }

    public Double getQtd() {
        return qtd;
    }

    public void setQtd(Double qtd) {
        this.qtd = qtd;
    }

    public LocalDate getData_vencimento() {
        return data_vencimento;
    }

    public String getData_vencimento_formatada() {
        return data_vencimento_formatada;
    }

    public void setData_vencimento_formatada(String data_vencimento_formatada) {
        this.data_vencimento_formatada = data_vencimento_formatada;
    }

    public Double getQtd_conv() {
        return qtd_conv;
    }

    public void setQtd_conv(Double qtd_conv) {
        this.qtd_conv = qtd_conv;
    }

    public String getNr_lote() {
        return nr_lote;
    }

    public void setNr_lote(String nr_lote) {
        this.nr_lote = nr_lote;
    }

    public String getCod_sec() {
        return cod_sec;
    }

    public void setCod_sec(String cod_sec) {
        this.cod_sec = cod_sec;
    }

    public String getNome_secao() {
        return nome_secao;
    }

    public void setNome_secao(String nome_secao) {
        this.nome_secao = nome_secao;
    }

    public String getUnidade() {
        return unidade;
    }

    public void setUnidade(String unidade) {
        this.unidade = unidade;
    }

    /**
     * Stores the date, then recomputes the display text. When f.isValidDate accepts the date, the
     * text comes from f.converterDateEmStringSemHora applied to toDate(); otherwise it becomes
     * "INDETERMINADO". The check runs before toDate(), so toDate() is only reached on a date the
     * check accepted.
     */
    public void setData_vencimento(LocalDate data_vencimento) {
        this.data_vencimento = data_vencimento;
        if(f.isValidDate(data_vencimento)) {
            this.data_vencimento_formatada = f.converterDateEmStringSemHora(data_vencimento.toDate());
        } else {
            this.data_vencimento_formatada = "INDETERMINADO";
        }
    }

    public String getCod_prod() {
        return cod_prod;
    }

    public void setCod_prod(String cod_prod) {
        this.cod_prod = cod_prod;
    }

    public String getUnid_conv() {
        return unid_conv;
    }

    public void setUnid_conv(String unid_conv) {
        this.unid_conv = unid_conv;
    }
}
