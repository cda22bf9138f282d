/*
 * Holds one volume of a note check as a bean: the header fields, one product's fields and lists
 * loaded from the local database helpers. The TJSONObject constructor reads either type-suffixed
 * keys or plain keys. The Gson constructor reads plain keys and guards each optional one against
 * JSON null. The carregar methods fill the cached lists by querying with ID_CONF_VOLUME, so the id
 * must be set before they run. buscaItem searches the list that carregarItens filled, JSONItens
 * serializes the list that carregarItensNaoSincronizados filled, and the isFinalizada-style checks
 * query the database on every call instead of using any cache.
 */
package br.com.dravotec.wms2.beans;

import br.com.dravotec.wms2.bd.DBConferenciaNota2VolumeItens;
import br.com.dravotec.wms2.bd.DBFornecedor;
import br.com.dravotec.wms2.bd.DBProduto;
import br.com.dravotec.wms2.bd.DBSecao;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;

import org.joda.time.LocalDate;

public class ConferenciaNota2Volume {

    // TABELA
    private int ID_CONF_VOLUME;
    private String STATUS;
    private String COD_FUNC;
    private String SIT_ATUAL;
    private Date DATA_CADASTRO;

    // PRODUTO
    private String produto_cod;
    private String produto_cod_forn;
    private String produto_desc;
    private String produto_unidade;
    private double produto_qtd;
    private LocalDate produto_vencimento;
    private double produto_qtd_conv;
    private String produto_unid_conv;
    private int produto_dias_min_recebimento;
    private String produto_vend_fracao;

    private String ULTIMO_PRODUTO;

    /**
     * Filtered items of this volume, replaced on every carregarItens call. buscaItem searches only
     * this list, and primeiroItem is taken from it.
     */
    private ArrayList<ConferenciaNota2VolumeItem> itens = new ArrayList<>();
    /**
     * Unfiltered items of the same volume, reloaded together with itens so both lists reflect the
     * same moment.
     */
    private ArrayList<ConferenciaNota2VolumeItem> todosItens = new ArrayList<>();
    private ArrayList<Secao> secoes = new ArrayList<>();
    /**
     * Derived in setSecoes as the subset of secoes with one entry per distinct RUA; it is rebuilt
     * whenever setSecoes runs.
     */
    private ArrayList<Secao> ruas = new ArrayList<>();
    private ArrayList<Fornecedor> fornecedores = new ArrayList<>();
    /**
     * Exposed through getFornecedoresPendentesOperador and setFornecedoresPendentesOperador.
     * carregarFornecedores fills it from the supplier query called with its flag set to true.
     */
    private ArrayList<Fornecedor> fornecedoresJaSeparadosOuConferidos = new ArrayList<>();

    /**
     * Filled by carregarItensNaoSincronizados and read by JSONItens; it stays empty until that
     * loader runs.
     */
    private ArrayList<ConferenciaNota2VolumeItem> itensSincronizacao = new ArrayList<>();
    /**
     * Holds either nothing or exactly the first element of itens. A list is used instead of a
     * single field, so callers can treat it like the other lists.
     */
    private ArrayList<ConferenciaNota2VolumeItem> primeiroItem = new ArrayList<>();

    private String conf_desc;
    private int id_conf_cab;
    private int id_conf_itn;

    // ESTADO DO VOLUME
    public final static String SITUACAO_PENDENTE = "0";
    public final static String SITUACAO_CONFERIR = "1";

    /**
     * Leaves every field at its default: lists empty, strings null and ID_CONF_VOLUME 0. Loaders
     * called before setID_CONF_VOLUME therefore query volume 0.
     */
    public ConferenciaNota2Volume() {
    }

    /**
     * With COM_TIPO, only the five header fields are read, from keys carrying type suffixes, and
     * each is optional. Any other tipoJSON reads plain keys, where the header keys are required
     * and the product and conference keys are optional.
     */
    public ConferenciaNota2Volume(TJSONObject jsonObject, App.TIPO_JSON tipoJSON) {
        if (tipoJSON.equals(App.TIPO_JSON.COM_TIPO)) {
            if (jsonObject.has("ID_CONF_VOLUME_TP_INT")) {
                setID_CONF_VOLUME(jsonObject.getInt("ID_CONF_VOLUME_TP_INT"));
            }

            if (jsonObject.has("STATUS_TP_STR")) {
                setSTATUS(jsonObject.getString("STATUS_TP_STR"));
            }

            if (jsonObject.has("COD_FUNC_TP_STR")) {
                setCOD_FUNC(jsonObject.getString("COD_FUNC_TP_STR"));
            }

            if (jsonObject.has("SIT_ATUAL_TP_STR")) {
                setSIT_ATUAL(jsonObject.getString("SIT_ATUAL_TP_STR"));
            }

            if (jsonObject.has("DATA_CADASTRO_TP_DTM")) {
                setDATA_CADASTRO(f.converterStringEmDate(jsonObject.getString("DATA_CADASTRO_TP_DTM")));
            }
        } else {
            // These five header keys are read without a has() check, so the incoming object must
            // carry all of them.
            setID_CONF_VOLUME(jsonObject.getInt("ID_CONF_VOLUME"));
            setSTATUS(jsonObject.getString("STATUS"));
            setCOD_FUNC(jsonObject.getString("COD_FUNC"));
            setSIT_ATUAL(jsonObject.getString("SIT_ATUAL"));
            setDATA_CADASTRO(f.converterStringEmDate(jsonObject.getString("DATA_CADASTRO")));

            if (jsonObject.has("SIT_ATUAL")) {
                setSIT_ATUAL(jsonObject.getString("SIT_ATUAL"));
            }

            if (jsonObject.has("COD_PROD")) {
                setProduto_cod(jsonObject.getString("COD_PROD"));
            }

            if (jsonObject.has("COD_FORN")) {
                setProduto_cod_forn(jsonObject.getString("COD_FORN"));
            }

            if (jsonObject.has("DESCRICAO")) {
                setProduto_desc(jsonObject.getString("DESCRICAO"));
            }

            if (jsonObject.has("UNIDADE")) {
                setProduto_unidade(jsonObject.getString("UNIDADE"));
            }

            if (jsonObject.has("QTD")) {
                setProduto_qtd(jsonObject.getDouble("QTD"));
            }

            // The expiry is set only when the key is present, non-empty and passes the validity
            // check. Otherwise it is forced to null, so a stale or blank date ends up as "no
            // expiry", which buscaItem then matches only against items with no DATA_VENCIMENTO.
            if (jsonObject.has("DATA_VENCIMENTO") && !jsonObject.getString("DATA_VENCIMENTO").isEmpty() && f.isValidDate(jsonObject.getString("DATA_VENCIMENTO"))) {
                setProduto_vencimento(new LocalDate(f.converterStringEmDate(jsonObject.getString("DATA_VENCIMENTO"))));
            } else {
                setProduto_vencimento(null);
            }

            if (jsonObject.has("QTD_CONV")) {
                setProduto_qtd_conv(jsonObject.getDouble("QTD_CONV"));
            }

            if (jsonObject.has("UNID_CONV")) {
                setProduto_unid_conv(jsonObject.getString("UNID_CONV"));
            }

            if (jsonObject.has("DIAS_MIN_RECEBIMENTO")) {
                setProduto_dias_min_recebimento(jsonObject.getInt("DIAS_MIN_RECEBIMENTO"));
            }

            if (jsonObject.has("ID_CONF_CAB")) {
                setId_conf_cab(jsonObject.getInt("ID_CONF_CAB"));
            }

            if (jsonObject.has("ID_CONF_ITN")) {
                setId_conf_itn(jsonObject.getInt("ID_CONF_ITN"));
            }

            if (jsonObject.has("CONF_DESC")) {
                setConf_desc(jsonObject.getString("CONF_DESC"));
            }

            // When VEND_FRACAO is absent it defaults to "N", the same default that
            // getProduto_vend_fracao applies.
            if (jsonObject.has("VEND_FRACAO")) {
                setProduto_vend_fracao(jsonObject.getString("VEND_FRACAO"));
            } else {
                setProduto_vend_fracao("N");
            }
        }

    }

    /**
     * The five header keys are required here: Gson's get returns null for a missing key, and the
     * following getAs call then throws. Optional keys are also checked with isJsonNull, because
     * getAs on a JsonNull throws. VEND_FRACAO is not read on this path, so its getter supplies
     * "N".
     */
    public ConferenciaNota2Volume(JsonObject jsonObject) {
        setID_CONF_VOLUME(jsonObject.get("ID_CONF_VOLUME").getAsInt());
        setSTATUS(jsonObject.get("STATUS").getAsString());
        setCOD_FUNC(jsonObject.get("COD_FUNC").getAsString());
        setSIT_ATUAL(jsonObject.get("SIT_ATUAL").getAsString());
        setDATA_CADASTRO(f.converterStringEmDate(jsonObject.get("DATA_CADASTRO").getAsString()));

        if (jsonObject.has("SIT_ATUAL") && !jsonObject.get("SIT_ATUAL").isJsonNull()) {
            setSIT_ATUAL(jsonObject.get("SIT_ATUAL").getAsString());
        }

        if (jsonObject.has("COD_PROD") && !jsonObject.get("COD_PROD").isJsonNull()) {
            setProduto_cod(jsonObject.get("COD_PROD").getAsString());
        }

        if (jsonObject.has("COD_FORN") && !jsonObject.get("COD_FORN").isJsonNull()) {
            setProduto_cod_forn(jsonObject.get("COD_FORN").getAsString());
        }

        if (jsonObject.has("DESCRICAO") && !jsonObject.get("DESCRICAO").isJsonNull()) {
            setProduto_desc(jsonObject.get("DESCRICAO").getAsString());
        }

        if (jsonObject.has("UNIDADE") && !jsonObject.get("UNIDADE").isJsonNull()) {
            setProduto_unidade(jsonObject.get("UNIDADE").getAsString());
        }

        if (jsonObject.has("QTD") && !jsonObject.get("QTD").isJsonNull()) {
            setProduto_qtd(jsonObject.get("QTD").getAsDouble());
        }

        // Checks run in order: presence, then not JSON null, then non-empty, then a valid date.
        // getAsString is reached only after isJsonNull is ruled out, and any failure leaves the
        // expiry null.
        if (jsonObject.has("DATA_VENCIMENTO") && !jsonObject.get("DATA_VENCIMENTO").isJsonNull() && !jsonObject.get("DATA_VENCIMENTO").getAsString().isEmpty() && f.isValidDate(jsonObject.get("DATA_VENCIMENTO").getAsString())) {
            setProduto_vencimento(new LocalDate(f.converterStringEmDate(jsonObject.get("DATA_VENCIMENTO").getAsString())));
        } else {
            setProduto_vencimento(null);
        }

        if (jsonObject.has("QTD_CONV") && !jsonObject.get("QTD_CONV").isJsonNull()) {
            setProduto_qtd_conv(jsonObject.get("QTD_CONV").getAsDouble());
        }

        if (jsonObject.has("UNID_CONV") && !jsonObject.get("UNID_CONV").isJsonNull()) {
            setProduto_unid_conv(jsonObject.get("UNID_CONV").getAsString());
        }

        if (jsonObject.has("UNID_CONV") && !jsonObject.get("UNID_CONV").isJsonNull()) {
            setProduto_unid_conv(jsonObject.get("UNID_CONV").getAsString());
        }

        if (jsonObject.has("DIAS_MIN_RECEBIMENTO") && !jsonObject.get("DIAS_MIN_RECEBIMENTO").isJsonNull()) {
            setProduto_dias_min_recebimento(jsonObject.get("DIAS_MIN_RECEBIMENTO").getAsInt());
        }

        if (jsonObject.has("ID_CONF_CAB") && !jsonObject.get("ID_CONF_CAB").isJsonNull()) {
            setId_conf_cab(jsonObject.get("ID_CONF_CAB").getAsInt());
        }

        if (jsonObject.has("ID_CONF_ITN") && !jsonObject.get("ID_CONF_ITN").isJsonNull()) {
            setId_conf_itn(jsonObject.get("ID_CONF_ITN").getAsInt());
        }

        if (jsonObject.has("CONF_DESC") && !jsonObject.get("CONF_DESC").isJsonNull()) {
            setConf_desc(jsonObject.get("CONF_DESC").getAsString());
        }
    }

    public ArrayList<ConferenciaNota2VolumeItem> getItens() {
        return itens;
    }

    public ArrayList<ConferenciaNota2VolumeItem> getPrimeiroItem() {
        return primeiroItem;
    }

    public void setItens(ArrayList<ConferenciaNota2VolumeItem> itens) {
        this.itens = itens;
    }

    public String getSTATUS() {
        return STATUS;
    }

    public void setSTATUS(String STATUS) {
        this.STATUS = STATUS;
    }

    public void carregarItens() {
        // Empty strings for seção, situação and fornecedor are passed to the list query in the
        // filter positions.
        carregarItens("", "", "");
    }

    public void carregarItens(String secao, String situacao, String fornecedor) {
        Global.incFunc();
        setItens(DBConferenciaNota2VolumeItens.list(getID_CONF_VOLUME(), "", secao, situacao, fornecedor, false, false));
        setTodosItens(DBConferenciaNota2VolumeItens.list(getID_CONF_VOLUME(), "", "", "", "", false, false));
        primeiroItem = new ArrayList<>();

        if (getItens().size() > 0) {
            primeiroItem.add(getItens().get(0));
        }
    }

    /**
     * salvar picks which of the two boolean arguments to the list query is true; the other is
     * always false. Example: salvar = true passes (true, false), and salvar = false passes (false,
     * true).
     */
    public void carregarItensNaoSincronizados(boolean salvar) {
        Global.incFunc();
        if (salvar) {
            setItensNaoSincronizados(DBConferenciaNota2VolumeItens.list(getID_CONF_VOLUME(), "", "", "", "", true, false));
        } else {
            setItensNaoSincronizados(DBConferenciaNota2VolumeItens.list(getID_CONF_VOLUME(), "", "", "", "", false, true));
        }
    }

    public void carregarSecoes() {
        Global.incFunc();
        // Going through setSecoes also rebuilds ruas from the new seções.
        setSecoes(DBSecao.getSecoesConferenciaNota2Volume(getID_CONF_VOLUME()));
    }

    public void carregarFornecedores() {
        Global.incFunc();
        // The same supplier query runs twice, with its flag false and then true. Each result is
        // copied into a new ArrayList, so later changes to the stored lists do not touch the
        // returned collections.
        setFornecedores(new ArrayList<>(DBFornecedor.getFornecedoresConferenciaNota2Volume(getID_CONF_VOLUME(), false)));
        setFornecedoresPendentesOperador(new ArrayList<>(DBFornecedor.getFornecedoresConferenciaNota2Volume(getID_CONF_VOLUME(), true)));
    }

    public ArrayList<Secao> getSecoes() {
        return secoes;
    }

    public ArrayList<Secao> getRuas() {
        return ruas;
    }

    /**
     * The given list is stored by reference. ruas keeps the first seção seen for each RUA, in
     * input order. Example: seções with RUA A, A, B give ruas = [first A, B]. A seção already in
     * ruas whose RUA is null throws a NullPointerException when the next seção is compared against
     * it.
     */
    public void setSecoes(ArrayList<Secao> secoes) {
        this.secoes = secoes;
        this.ruas = new ArrayList<>();

        // mantém uma seção por rua
        for (Secao secao : secoes) {
            boolean achou = false;

            for (Secao secaoRua : ruas) {
                if (secaoRua.getRUA().equals(secao.getRUA())) {
                    achou = true;
                    break;
                }
            }

            if (!achou) {
                ruas.add(secao);
            }
        }
    }

    /**
     * Queries the database on every call with situação "EP" and no other filter, and returns true
     * when no row comes back. Because it ignores the cached itens, it reflects the current stored
     * state.
     */
    public boolean isFinalizada() {
        Global.incFunc();
        ArrayList<ConferenciaNota2VolumeItem> listaItens = DBConferenciaNota2VolumeItens.list(getID_CONF_VOLUME(), "", "", "EP", "", false, false);
        return listaItens.size() == 0;
    }

    /**
     * Same check as isFinalizada, narrowed to one seção.
     */
    public boolean isSecaoFinalizada(String secao) {
        Global.incFunc();
        ArrayList<ConferenciaNota2VolumeItem> listaItens = DBConferenciaNota2VolumeItens.list(getID_CONF_VOLUME(), "", secao, "EP", "", false, false);
        return listaItens.size() == 0;
    }

    /**
     * Same check as isFinalizada, narrowed to one fornecedor.
     */
    public boolean isFornecedorFinalizado(String fornecedor) {
        Global.incFunc();
        ArrayList<ConferenciaNota2VolumeItem> listaItens = DBConferenciaNota2VolumeItens.list(getID_CONF_VOLUME(), "", "", "EP", fornecedor, false, false);
        return listaItens.size() == 0;
    }

    public ArrayList<ConferenciaNota2VolumeItem> getTodosItens() {
        return todosItens;
    }

    public void setTodosItens(ArrayList<ConferenciaNota2VolumeItem> todosItens) {
        this.todosItens = todosItens;
    }

    /**
     * Reads itensSincronizacao, so carregarItensNaoSincronizados must run first; otherwise the
     * array is empty. An item is sent when either local quantity is positive. Example: QTD_LOCAL 0
     * and QTD_ENDERECADA_LOCAL 2 give QTD 0.0 and QTD_ENDERECADA 2.0. Because the quantities are
     * boxed, a null one throws on the comparison.
     */
    public TJSONArray JSONItens() {
        TJSONArray produtoArray = new TJSONArray();

        for (ConferenciaNota2VolumeItem item : getItensNaoSincronizados()) {
            if (item.getQTD_LOCAL() > 0 || item.getQTD_ENDERECADA_LOCAL() > 0) {
                TJSONObject produtoJSON = new TJSONObject();
                produtoJSON.addPairs("COD_PROD", item.getCOD_PROD());
                produtoJSON.addPairs("QTD", item.getQTD_LOCAL().doubleValue());
                produtoJSON.addPairs("QTD_ENDERECADA", item.getQTD_ENDERECADA_LOCAL().doubleValue());
                produtoArray.add(produtoJSON);
            }
        }

        return produtoArray;
    }

    public ArrayList<Fornecedor> getFornecedores() {
        return fornecedores;
    }

    public void setFornecedores(ArrayList<Fornecedor> fornecedores) {
        this.fornecedores = fornecedores;
    }

    public ArrayList<Fornecedor> getFornecedoresPendentesOperador() {
        return fornecedoresJaSeparadosOuConferidos;
    }

    public void setFornecedoresPendentesOperador(ArrayList<Fornecedor> fornecedoresJaSeparadosOuConferidos) {
        this.fornecedoresJaSeparadosOuConferidos = fornecedoresJaSeparadosOuConferidos;
    }


    public ArrayList<ConferenciaNota2VolumeItem> getItensNaoSincronizados() {
        return itensSincronizacao;
    }

    public void setItensNaoSincronizados(ArrayList<ConferenciaNota2VolumeItem> itensSincronizacao) {
        this.itensSincronizacao = itensSincronizacao;
    }

    public String getSIT_ATUAL() {
        return SIT_ATUAL;
    }

    public void setSIT_ATUAL(String SIT_ATUAL) {
        this.SIT_ATUAL = SIT_ATUAL;
    }

    public int getID_CONF_VOLUME() {
        return ID_CONF_VOLUME;
    }

    public void setID_CONF_VOLUME(int ID_CONF_VOLUME) {
        this.ID_CONF_VOLUME = ID_CONF_VOLUME;
    }

    public String getCOD_FUNC() {
        return COD_FUNC;
    }

    public void setCOD_FUNC(String COD_FUNC) {
        this.COD_FUNC = COD_FUNC;
    }

    public Date getDATA_CADASTRO() {
        return DATA_CADASTRO;
    }

    public void setDATA_CADASTRO(Date DATA_CADASTRO) {
        this.DATA_CADASTRO = DATA_CADASTRO;
    }

    public String getULTIMO_PRODUTO() {
        return ULTIMO_PRODUTO;
    }

    public void setULTIMO_PRODUTO(String ULTIMO_PRODUTO) {
        this.ULTIMO_PRODUTO = ULTIMO_PRODUTO;
    }

    public ConferenciaNota2VolumeItem buscaItem(int idConfVolume, String codigoProduto, LocalDate produto_vencimento) {
        ConferenciaNota2VolumeItem confNotaItem = null;
        Global.incFunc();

        if (produto_vencimento == null) {
            for (ConferenciaNota2VolumeItem item : getItens()) {
                // idConfVolume is compared on each item instead of being assumed to match this
                // volume's ID.
                if (item.getID_CONF_VOLUME() == idConfVolume
                        && item.getCOD_PROD().equals(codigoProduto)
                        && item.getDATA_VENCIMENTO() == null) {
                    confNotaItem = item;
                    break;
                }
            }
        } else {
            for (ConferenciaNota2VolumeItem item : getItens()) {
                if (item.getID_CONF_VOLUME() == idConfVolume
                        && item.getCOD_PROD().equals(codigoProduto)
                        && item.getDATA_VENCIMENTO() != null
                        && item.getDATA_VENCIMENTO().isEqual(produto_vencimento)) {
                    confNotaItem = item;
                    break;
                }
            }
        }

        return confNotaItem;
    }

    //region GETTER SETTER PRODUTO

    public String getProduto_desc() {
        return produto_desc;
    }

    public void setProduto_desc(String produto_desc) {
        this.produto_desc = produto_desc;
    }

    public String getProduto_cod() {
        return produto_cod;
    }

    public void setProduto_cod(String produto_cod) {
        this.produto_cod = produto_cod;
    }

    /**
     * Loads the supplier code lazily from the product with produto_cod and caches it. If no
     * product is found, the field stays null and the database lookup repeats on the next call.
     */
    public String getProduto_cod_forn() {
        if (produto_cod_forn == null) {
            Produto produto = DBProduto.getProdutoPorCodigo(getProduto_cod());
            if (produto != null) {
                produto_cod_forn = produto.getCOD_FORN();
            }
        }
        return produto_cod_forn;
    }

    public void setProduto_cod_forn(String produto_cod_forn) {
        this.produto_cod_forn = produto_cod_forn;
    }

    public LocalDate getProduto_vencimento() {
        return produto_vencimento;
    }

    public void setProduto_vencimento(LocalDate produto_vencimento) {
        this.produto_vencimento = produto_vencimento;
    }

    public double getProduto_qtd() {
        return produto_qtd;
    }

    public void setProduto_qtd(double produto_qtd) {
        this.produto_qtd = produto_qtd;
    }

    public double getProduto_qtd_conv() {
        return produto_qtd_conv;
    }

    public void setProduto_qtd_conv(double produto_qtd_conv) {
        this.produto_qtd_conv = produto_qtd_conv;
    }

    public String getProduto_unidade() {
        return produto_unidade;
    }

    public void setProduto_unidade(String produto_unidade) {
        this.produto_unidade = produto_unidade;
    }

    //endregion

    //region GETTER SETTER CONFERÊNCIA

    public int getId_conf_cab() {
        return id_conf_cab;
    }

    public void setId_conf_cab(int id_conf_cab) {
        this.id_conf_cab = id_conf_cab;
    }

    public int getId_conf_itn() {
        return id_conf_itn;
    }

    public void setId_conf_itn(int id_conf_itn) {
        this.id_conf_itn = id_conf_itn;
    }

    public String getConf_desc() {
        // A null description is replaced by "" and stored, so callers never receive null from this
        // getter.
        if (conf_desc == null) {
            conf_desc = "";
        }
        return conf_desc;
    }

    public void setConf_desc(String conf_desc) {
        this.conf_desc = conf_desc;
    }

    public String getProduto_unid_conv() {
        return produto_unid_conv;
    }

    public void setProduto_unid_conv(String produto_unid_conv) {
        this.produto_unid_conv = produto_unid_conv;
    }

    public String getProduto_vend_fracao() {
        // A missing fraction flag defaults to "N" and is stored, the same value the TJSONObject
        // constructor sets when VEND_FRACAO is absent.
        if (produto_vend_fracao == null) {
            this.produto_vend_fracao = "N";
        }
        return produto_vend_fracao;
    }

    public void setProduto_vend_fracao(String produto_vend_fracao) {
        this.produto_vend_fracao = produto_vend_fracao;
    }

    public int getProduto_dias_min_recebimento() {
        return produto_dias_min_recebimento;
    }

    public void setProduto_dias_min_recebimento(int produto_dias_min_recebimento) {
        this.produto_dias_min_recebimento = produto_dias_min_recebimento;
    }

    //endregion
}
