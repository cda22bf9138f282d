/*
 * Holds the header of a product selection, with its items, loaded from a TJSONObject and written
 * back to one by toJSON. setItens stores the full item list and rebuilds a second, filtered list
 * from it in the same call, so the filtered list only changes when setItens runs again. buscaItem
 * always searches the full list and ignores the filter.
 */
package br.com.dravotec.wms2.beans;

import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.TJSONObject;

import java.util.ArrayList;
import java.util.Date;

import org.joda.time.LocalDate;

public class SelecaoProdCab {

    public static String TP_LOTE_ENTRADA = "2";
    public static String TP_LOTE_SAIDA = "1";
    public static String TP_BALANCO_RAPIDO = "3";

    private String SITUACAO;
    private int ID_SELECAO_PROD_CAB;
    private String COD_FUNC;
    private String NOME_FUNC;
    private Date DATA_CADASTRO;
    private String TIPO;
    private String OBS;
    private int ID_LOCAL_ESTOQUE;
    private int COD_EMP;
    private double qtd_limite_armazenado;

    private ArrayList<SelecaoProdItem> itens = new ArrayList<>();
    private ArrayList<SelecaoProdItem> itensFiltrado = new ArrayList<>(); // Com Filtro de CODE E SECAO

    public SelecaoProdCab() {

    }

    /**
     * ID_LOCAL_ESTOQUE and COD_EMP are read only when the key exists, so without them they stay 0;
     * the other keys are read without any check.
     */
    public SelecaoProdCab(TJSONObject mainObject) {
        setID_SELECAO_PROD_CAB(mainObject.getInt("ID_SELECAO_PROD_CAB"));
        setSITUACAO(mainObject.getString("SITUACAO"));
        setCOD_FUNC(mainObject.getString("COD_FUNC"));
        setNOME_FUNC(mainObject.getString("NOME_FUNC"));
        setTIPO(mainObject.getString("TIPO"));
        setSITUACAO(mainObject.getString("SITUACAO"));
        setOBS(mainObject.getString("OBS"));

        if (mainObject.has("ID_LOCAL_ESTOQUE")) {
            setID_LOCAL_ESTOQUE(mainObject.getInt("ID_LOCAL_ESTOQUE"));
        }
        if (mainObject.has("COD_EMP")) {
            setCOD_EMP(mainObject.getInt("COD_EMP"));
        }

        setDATA_CADASTRO(f.converterStringEmDate(mainObject.getString("DATA_CADASTRO")));
    }

    /**
     * Swaps a null SITUACAO for "" and stores it, so after the first call the field is never null
     * and toJSON always writes a string.
     */
    public String getSITUACAO() {
        if (SITUACAO == null) {
            SITUACAO = "";
        }
        return SITUACAO;
    }

    public void setSITUACAO(String SITUACAO) {
        this.SITUACAO = SITUACAO;
    }

    public int getID_SELECAO_PROD_CAB() {
        return ID_SELECAO_PROD_CAB;
    }

    public void setID_SELECAO_PROD_CAB(int ID_SELECAO_PROD_CAB) {
        this.ID_SELECAO_PROD_CAB = ID_SELECAO_PROD_CAB;
    }

    public String getCOD_FUNC() {
        return COD_FUNC;
    }

    public void setCOD_FUNC(String COD_FUNC) {
        this.COD_FUNC = COD_FUNC;
    }

    public String getNOME_FUNC() {
        return NOME_FUNC;
    }

    public void setNOME_FUNC(String NOME_FUNC) {
        this.NOME_FUNC = NOME_FUNC;
    }

    public Date getDATA_CADASTRO() {
        return DATA_CADASTRO;
    }

    public void setDATA_CADASTRO(Date DATA_CADASTRO) {
        this.DATA_CADASTRO = DATA_CADASTRO;
    }

    public String getTIPO() {
        return TIPO;
    }

    public void setTIPO(String TIPO) {
        this.TIPO = TIPO;
    }

    public String getOBS() {
        return OBS;
    }

    public void setOBS(String OBS) {
        this.OBS = OBS;
    }

    public int getID_LOCAL_ESTOQUE() {
        return ID_LOCAL_ESTOQUE;
    }

    public void setID_LOCAL_ESTOQUE(int ID_LOCAL_ESTOQUE) {
        this.ID_LOCAL_ESTOQUE = ID_LOCAL_ESTOQUE;
    }

    public int getCOD_EMP() {
        return COD_EMP;
    }

    public void setCOD_EMP(int COD_EMP) {
        this.COD_EMP = COD_EMP;
    }


    /**
     * Returns the stored list itself, so changes made through it do not reach the filtered list
     * until setItens is called again.
     */
    public ArrayList<SelecaoProdItem> getItens() {
        return itens;
    }

    public ArrayList<SelecaoProdItem> getItensFiltrados() {
        return itensFiltrado;
    }

    /**
     * Each filter applies only when its argument is non-null and non-empty, and an item must pass
     * every active filter; with code "12" and the other two empty, only items whose COD_FORN
     * equals "12" are kept.
     */
    public void setItens(ArrayList<SelecaoProdItem> itens, String code, String pesquisa_sec, String idSelecaoProdMotivo) {
        Global.incFunc();
        this.itens = itens;
        itensFiltrado = new ArrayList<>();

        for (SelecaoProdItem item : itens) {
            // Calls equals on the item's COD_FORN, so that value must be non-null whenever this
            // filter is active.
            if ((code != null) && (!code.isEmpty())) {
                if (!item.getCOD_FORN().equals(code)) {
                    continue;
                }
            }

            if ((pesquisa_sec != null) && (!pesquisa_sec.isEmpty())) {
                // Tipo de pesquisa 0 compara pela seção; os demais, pela rua
                if (Global.getGlobal().getConfiguracao().getTIPO_PESQUISA_SECAO().equals(Integer.valueOf(0))) {
                    if (!item.getCOD_SEC().equals(pesquisa_sec)) {
                        continue;
                    }
                } else {
                    if (!item.getRUA().equals(pesquisa_sec)) {
                        continue;
                    }
                }
            }

            // The motivo text goes through f.parseIntDef with 0 as its default argument and is
            // compared with the item's int id.
            if ((idSelecaoProdMotivo != null) && (!idSelecaoProdMotivo.isEmpty())) {
                if (item.getID_SELECAO_PROD_MOTIVO() != f.parseIntDef(idSelecaoProdMotivo, 0)) {
                    continue;
                }

            }

            itensFiltrado.add(item);
        }
    }

    /**
     * Returns the first item in the full list whose product, section, motivo and due date all
     * match, or null if none does; codProduto and codSecao must be non-null because equals is
     * called on them.
     */
    public SelecaoProdItem buscaItem(String codProduto, String codSecao, LocalDate data_vencimento, int id_selecao_motivo) {
        Global.incFunc();
        for (SelecaoProdItem item : getItens()) {

            if (!codProduto.equals(item.getCOD_PROD())) {
                continue;
            }

            if (!codSecao.equals(item.getCOD_SEC())) {
                continue;
            }

            if (id_selecao_motivo != item.getID_SELECAO_PROD_MOTIVO()) {
                continue;
            }

            // Two null dates count as a match, while one null and one set date never match; for
            // example, a null data_vencimento skips every item that has a due date.
            if (!((data_vencimento == null) && (item.getDATA_VENCIMENTO() == null))) {
                if (data_vencimento == null) {
                    continue;
                }
                if (item.getDATA_VENCIMENTO() == null) {
                    continue;
                }
                if (!data_vencimento.isEqual(item.getDATA_VENCIMENTO())) {
                    continue;
                }
            }

            return item;
        }

        return null;
    }

    /**
     * Writes seven header fields; NOME_FUNC, DATA_CADASTRO and the items are not included.
     */
    public TJSONObject toJSON() {
        TJSONObject mainObject = new TJSONObject();
        mainObject.addPairs("TIPO", getTIPO());
        mainObject.addPairs("SITUACAO", getSITUACAO());
        mainObject.addPairs("COD_FUNC", getCOD_FUNC());
        mainObject.addPairs("OBS", getOBS());
        mainObject.addPairs("COD_EMP", getCOD_EMP());
        mainObject.addPairs("ID_LOCAL_ESTOQUE", getID_LOCAL_ESTOQUE());
        mainObject.addPairs("ID_SELECAO_PROD_CAB", getID_SELECAO_PROD_CAB());

        return mainObject;
    }
}
