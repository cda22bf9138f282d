/*
 * Holds a ReposicaoCab header read from JSON, its full list of ReposicaoPed items and a filtered
 * view of that list. setItens replaces the full list and rebuilds the filtered list in one pass,
 * so getItensFiltrados reflects only the filters passed to the latest setItens call. Both
 * constructors start with the two lists empty. buscaItem searches the full list, and the two
 * string builders join its product keys with commas. toJSON writes only four header fields and no
 * items.
 */
package br.com.dravotec.wms2.beans;

import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.TJSONObject;

import java.util.ArrayList;
import java.util.Date;

public class ReposicaoCab {

    /**
     * STATUS values that setItens compares to choose the tab rule.
     */
    public static final String ST_PEDIDO = "0";
    public static final String ST_SEPARACAO = "1";
    public static final String ST_LIBERACAO = "2";


    private String STATUS;
    private String DESCRICAO;
    private int ID_REPOSICAO_CAB;
    private int COD_EMP;
    private String COD_FUNC_CADASTRO;
    private String NOME_FUNC;
    private Date DATA_CADASTRO;
    private double PESO_TOTAL;
    private ArrayList<ReposicaoPed> itens;
    /**
     * Derived from itens only inside setItens, so it changes only when setItens is called.
     */
    private ArrayList<ReposicaoPed> itensFiltrado;

    private double qtd_limite_armazenado;

    public ReposicaoCab(){
        itens = new ArrayList<>();
        itensFiltrado = new ArrayList<>();
    }

    public ReposicaoCab(TJSONObject jsonObject) {
        itens = new ArrayList<>();
        itensFiltrado = new ArrayList<>();

        setID_REPOSICAO_CAB(jsonObject.getInt("ID_REPOSICAO_CAB"));
        setCOD_EMP(jsonObject.getInt("COD_EMP"));
        setSTATUS(jsonObject.getString("STATUS"));
        setCOD_FUNC_CADASTRO(jsonObject.getString("COD_FUNC_CADASTRO"));
        setNOME_FUNC(jsonObject.getString("NOME_FUNC"));
        setDESCRICAO(jsonObject.getString("DESCRICAO"));
        // DATA_HORA_CADASTRO is required. PESO_TOTAL is optional and stays 0 when absent.
        setDATA_CADASTRO(f.converterStringEmDate(jsonObject.getString("DATA_HORA_CADASTRO")));
        if (jsonObject.has("PESO_TOTAL")){
            setPESO_TOTAL(jsonObject.getDouble("PESO_TOTAL"));
        }
    }

    public String getSTATUS() {
        // A null status becomes an empty string, so the equals checks in setItens never meet null.
        if (this.STATUS == null)
            STATUS = "";
        return STATUS;
    }

    public void setSTATUS(String STATUS) {
        this.STATUS = STATUS;
    }

    public String getDESCRICAO() {
        if (this.DESCRICAO == null)
            DESCRICAO = "";
        return DESCRICAO;
    }

    public void setDESCRICAO(String DESCRICAO) {
        this.DESCRICAO = DESCRICAO;
    }

    public int getID_REPOSICAO_CAB() {
        return ID_REPOSICAO_CAB;
    }

    public void setID_REPOSICAO_CAB(int ID_REPOSICAO_CAB) {
        this.ID_REPOSICAO_CAB = ID_REPOSICAO_CAB;
    }

    public int getCOD_EMP() {
        return COD_EMP;
    }

    public void setCOD_EMP(int COD_EMP) {
        this.COD_EMP = COD_EMP;
    }

    public String getCOD_FUNC_CADASTRO() {
        return COD_FUNC_CADASTRO;
    }

    public void setCOD_FUNC_CADASTRO(String COD_FUNC_CADASTRO) {
        this.COD_FUNC_CADASTRO = COD_FUNC_CADASTRO;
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

    public double getPESO_TOTAL() {
        return PESO_TOTAL;
    }

    public void setPESO_TOTAL(double PESO_TOTAL) {
        this.PESO_TOTAL = PESO_TOTAL;
    }

    public ArrayList<ReposicaoPed> getItens() {
        return itens;
    }

    public ArrayList<ReposicaoPed> getItensFiltrados(){
        return itensFiltrado;
    }

    public void setItens(ArrayList<ReposicaoPed> itens, String codForn, String codSec, String abasSelecionada) {
        Global.incFunc();
        this.itens = itens;
        itensFiltrado = new ArrayList<>();

        // An item passes when all three filters accept it. A null or empty codForn or codSec turns
        // that filter off. The section filter compares COD_SEC when the configured
        // TIPO_PESQUISA_SECAO is 0 and RUA otherwise. abasSelecionada must be non-null whenever
        // the status is not ST_PEDIDO.
        for (ReposicaoPed item : itens) {
            // Under ST_PEDIDO every item passes the tab rule. Under ST_SEPARACAO, tab PEDIDO keeps
            // items whose QTD exceeds QTD_SEP plus QTD_FALTA (QTD 10 with 6 separated and 3
            // missing stays), SEPARADO keeps nonzero QTD_SEP, FALTANDO keeps nonzero QTD_FALTA,
            // and other tabs keep all. Under any other status, SEPARADO keeps items whose STATUS
            // is null or not "1", LIBERADO keeps a non-null STATUS other than "0", and other tabs
            // keep all.
            if ((codForn == null || codForn.isEmpty() || item.getCOD_FORN().equals(codForn))
                    && (codSec == null || codSec.isEmpty() || (Global.getGlobal().getConfiguracao().getTIPO_PESQUISA_SECAO().equals(0)?item.getCOD_SEC().equals(codSec):item.getRUA().equals(codSec)))
                    && (
                        getSTATUS().equals(ST_PEDIDO)
                        || (getSTATUS().equals(ST_SEPARACAO)
                            ?(abasSelecionada.equals("PEDIDO")?item.getQTD() > (item.getQTD_SEP() + item.getQTD_FALTA()):
                                (abasSelecionada.equals("SEPARADO")? item.getQTD_SEP() != 0 :
                                        (abasSelecionada.equals("FALTANDO")?item.getQTD_FALTA() != 0 : true)
                                )
                            )
                            :(abasSelecionada.equals("SEPARADO")? item.getSTATUS() == null || !item.getSTATUS().equals("1")
                            :(abasSelecionada.equals("LIBERADO")?item.getSTATUS() != null && !item.getSTATUS().equals("0") : true)
                            )
                        )
                    )
            ) {
                itensFiltrado.add(item);
            }
        }
    }

    /**
     * Returns the first item in the full list matching product, stock location and SEP_ID, or
     * null. codProd must not be null because equals is called on it.
     */
    public ReposicaoPed buscaItem(String codProd, int idLocalEstoque, int sepId){
        Global.incFunc();
        for (ReposicaoPed item : getItens()) {
            if (codProd.equals(item.getCOD_PROD()) && item.getID_LOCAL_ESTOQUE() == idLocalEstoque && item.getSEP_ID() == sepId){
                return item;
            }
        }
        return null;
    }

    public TJSONObject toJSON() {

        TJSONObject jsonInfo = new TJSONObject();
        jsonInfo.addPairs("STATUS", getSTATUS());
        jsonInfo.addPairs("DESCRICAO", getDESCRICAO());
        jsonInfo.addPairs("COD_EMP", getCOD_EMP());
        jsonInfo.addPairs("COD_FUNC_CADASTRO", getCOD_FUNC_CADASTRO());

        return jsonInfo;
    }

    /**
     * Joins COD_PROD;ID_LOCAL_ESTOQUE pairs with commas and drops the trailing comma. Two items
     * give "A;1,B;2", an empty list gives an empty string, and duplicates are kept.
     */
    public String getStringItensPedidos(){
        String codItens = "";
        for (ReposicaoPed item : getItens()){
            codItens +=  item.getCOD_PROD() + ";" + item.getID_LOCAL_ESTOQUE() + ",";
        }
        if(!codItens.isEmpty()){
            codItens = codItens.substring(0,codItens.length()-1);
        }

        return codItens;
    }

    /**
     * Same joining as getStringItensPedidos but with product codes only, so an item listed at two
     * stock locations appears twice.
     */
    public String getStringProdutos(){
        String codItens = "";
        for (ReposicaoPed item : getItens()){
            codItens +=  item.getCOD_PROD() + ",";
        }
        if(!codItens.isEmpty()){
            codItens = codItens.substring(0,codItens.length()-1);
        }

        return codItens;
    }
}
