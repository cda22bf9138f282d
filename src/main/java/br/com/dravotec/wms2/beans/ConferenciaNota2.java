/*
 * Holds one invoice-check header and, on demand, its items, suppliers and streets loaded from the
 * local database. The header comes from a server TJSONObject whose key names may carry type
 * suffixes. carregarItens fills two lists: the filtered one the screen shows and the full one that
 * buscaItem searches. The lookups depend on ID_CONF_CAB, so the header must be filled before any
 * carregar call.
 */
package br.com.dravotec.wms2.beans;

import br.com.dravotec.wms2.bd.DBConferenciaNotaItens2;
import br.com.dravotec.wms2.bd.DBFornecedor;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.TJSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * Header of an inbound-invoice check (table CONF_CAB). STATUS "1" is released for counting and
 * "2" for addressing. The item counts (total_itens...) come only with the server's list, they are
 * not stored.
 */
public class ConferenciaNota2 {

    // TABELA
    private int ID_CONF_CAB;
    private String DESCRICAO;
    private String STATUS;
    private String ENDERECA_AUTO;
    private int COD_EMP;
    private Date DT_CADASTRO;
    private String CONFERENCIA_CEGA;

    // LISTA
    private int total_itens;
    /**
     * Like total_itens, these stay 0 when the payload lacks their key.
     */
    private int total_itens_contados;
    private int total_itens_enderecados;

    /**
     * The filtered view, replaced on every carregarItens call.
     */
    private ArrayList<ConferenciaNotaItem2> itens = new ArrayList<>();
    /**
     * Always the unfiltered list, so a scan still finds an item hidden by the current screen
     * filter.
     */
    private ArrayList<ConferenciaNotaItem2> todosItens = new ArrayList<>();
    /**
     * An empty list until carregarFornecedores runs.
     */
    private List<Fornecedor> fornecedores = new ArrayList<>();
    private ArrayList<AutoCompleteItem> ruas = new ArrayList<>();

    public ConferenciaNota2() {
    }

    /**
     * COM_TIPO payloads carry a type suffix on every key, e.g. ID_CONF_CAB_TP_INT; otherwise the
     * bare names are read. Only ID_CONF_CAB is required; a missing STATUS stays null. The ITENS
     * of the payload are not read here: the callers store them themselves.
     */
    public ConferenciaNota2(TJSONObject json, App.TIPO_JSON tipo) {
        // With SEM_TIPO-style payloads the suffixes stay empty and the keys are the bare names;
        // with COM_TIPO, for example, STATUS is read as STATUS_TP_STR and COD_EMP as
        // COD_EMP_TP_INT.
        String sufixoInt = "", sufixoStr = "", sufixoDtm = "";
        if (tipo == App.TIPO_JSON.COM_TIPO) {
            sufixoInt = "_TP_INT";
            sufixoStr = "_TP_STR";
            sufixoDtm = "_TP_DTM";
        }
        // The only key read without a has() check.
        setID_CONF_CAB(json.getInt("ID_CONF_CAB" + sufixoInt));
        if (json.has("DESCRICAO" + sufixoStr))
            setDESCRICAO(json.getString("DESCRICAO" + sufixoStr));
        if (json.has("STATUS" + sufixoStr))
            setSTATUS(json.getString("STATUS" + sufixoStr));
        if (json.has("CONFERENCIA_CEGA" + sufixoStr))
            setCONFERENCIA_CEGA(json.getString("CONFERENCIA_CEGA" + sufixoStr));
        if (json.has("ENDERECA_AUTO" + sufixoStr))
            setENDERECA_AUTO(json.getString("ENDERECA_AUTO" + sufixoStr));
        if (json.has("COD_EMP" + sufixoInt))
            setCOD_EMP(json.getInt("COD_EMP" + sufixoInt));
        if (json.has("DT_CADASTRO" + sufixoDtm))
            setDT_CADASTRO(f.converterStringEmDate(json.getString("DT_CADASTRO" + sufixoDtm)));
        if (json.has("TOTAL_ITENS" + sufixoInt))
            setTotal_itens(json.getInt("TOTAL_ITENS" + sufixoInt));
        if (json.has("TOTAL_ITENS_CONTADOS" + sufixoInt))
            setTotal_itens_contados(json.getInt("TOTAL_ITENS_CONTADOS" + sufixoInt));
        if (json.has("TOTAL_ITENS_ENDERECADOS" + sufixoInt))
            setTotal_itens_enderecados(json.getInt("TOTAL_ITENS_ENDERECADOS" + sufixoInt));
    }

    /**
     * Loads every stored item of this check, unfiltered.
     */
    public void carregarItens() {
        carregarItens("", "", "", "", "");
    }

    /**
     * itens gets the items that pass the filters (an empty one is no filter; situacao is a FILTRO
     * code of DBConferenciaNotaItens2.list: "F", "C", "E", "CP", "EP"), todosItens all of them.
     */
    public void carregarItens(String secao, String situacao, String codForn, String rua, String tipo) {
        Global.incFunc();
        // Filters go through as given; an empty string disables that filter in the list query.
        setItens(DBConferenciaNotaItens2.list(getID_CONF_CAB(), 0, "", secao, rua, situacao, codForn, tipo, ""));
        // Reloaded with every filter empty on each call, so both lists reflect the same database
        // state after the call.
        setTodosItens(DBConferenciaNotaItens2.list(getID_CONF_CAB(), 0, "", "", "", "", "", "", ""));
    }

    /**
     * The first of all items that the code (internal code, EAN, DUN14 or alternative code) and the
     * expiry match; null when none does.
     */
    public ConferenciaNotaItem2 buscaItem(String codigo, LocalDate vencimento) {
        Global.incFunc();
        // A null or empty code returns null without scanning.
        if (codigo != null && !codigo.isEmpty()) {
            for (ConferenciaNotaItem2 item : getTodosItens()) {
                if (item.checa(codigo, vencimento)) {
                    return item;
                }
            }
        }
        return null;
    }

    public void carregarFornecedores() {
        Global.incFunc();
        // Replaces the previous list outright on each call.
        fornecedores = DBFornecedor.getFornecedoresConferenciaNota2(getID_CONF_CAB());
    }

    public List<Fornecedor> getFornecedores() {
        return fornecedores;
    }

    /**
     * "TODAS" first, then one row per street with its progress.
     */
    public void carregarRuas() {
        Global.incFunc();
        // Replaces the previous list; getRuas returns an empty list until this runs.
        ruas = DBConferenciaNotaItens2.getRuas(getID_CONF_CAB());
    }

    public ArrayList<AutoCompleteItem> getRuas() {
        return ruas;
    }

    public int getID_CONF_CAB() {
        return ID_CONF_CAB;
    }

    public void setID_CONF_CAB(int ID_CONF_CAB) {
        this.ID_CONF_CAB = ID_CONF_CAB;
    }

    public String getDESCRICAO() {
        return DESCRICAO;
    }

    public void setDESCRICAO(String DESCRICAO) {
        this.DESCRICAO = DESCRICAO;
    }

    public String getSTATUS() {
        return STATUS;
    }

    public void setSTATUS(String STATUS) {
        this.STATUS = STATUS;
    }

    public String getENDERECA_AUTO() {
        return ENDERECA_AUTO;
    }

    public void setENDERECA_AUTO(String ENDERECA_AUTO) {
        this.ENDERECA_AUTO = ENDERECA_AUTO;
    }

    public int getCOD_EMP() {
        return COD_EMP;
    }

    public void setCOD_EMP(int COD_EMP) {
        this.COD_EMP = COD_EMP;
    }

    public Date getDT_CADASTRO() {
        return DT_CADASTRO;
    }

    public void setDT_CADASTRO(Date DT_CADASTRO) {
        this.DT_CADASTRO = DT_CADASTRO;
    }

    public String getCONFERENCIA_CEGA() {
        return CONFERENCIA_CEGA;
    }

    public void setCONFERENCIA_CEGA(String CONFERENCIA_CEGA) {
        this.CONFERENCIA_CEGA = CONFERENCIA_CEGA;
    }

    public int getTotal_itens() {
        return total_itens;
    }

    public void setTotal_itens(int total_itens) {
        this.total_itens = total_itens;
    }

    public int getTotal_itens_contados() {
        return total_itens_contados;
    }

    public void setTotal_itens_contados(int total_itens_contados) {
        this.total_itens_contados = total_itens_contados;
    }

    public int getTotal_itens_enderecados() {
        return total_itens_enderecados;
    }

    public void setTotal_itens_enderecados(int total_itens_enderecados) {
        this.total_itens_enderecados = total_itens_enderecados;
    }

    public ArrayList<ConferenciaNotaItem2> getItens() {
        return itens;
    }

    public void setItens(ArrayList<ConferenciaNotaItem2> itens) {
        this.itens = itens;
    }

    public ArrayList<ConferenciaNotaItem2> getTodosItens() {
        return todosItens;
    }

    public void setTodosItens(ArrayList<ConferenciaNotaItem2> todosItens) {
        this.todosItens = todosItens;
    }
}
