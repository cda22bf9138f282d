/*
 * Holds one trip read from a JSON object: its header data, GPS and network readings at start and
 * end, return notes, and up to four return image names. The carregar* methods fill the item,
 * section and supplier lists from database lookups keyed by COD_VIAGEM, so loadJSON or
 * setCOD_VIAGEM must run first. setSecoes also rebuilds the streets list, so the sections and
 * streets always change together. buscaItem searches the unfiltered item list. salvar hands the
 * whole bean to DBViagem2.gravar, and getJSONArrayImagens packs the image names into a JSON array.
 */
package br.com.dravotec.wms2.beans;

import br.com.dravotec.wms2.bd.DBFornecedor;
import br.com.dravotec.wms2.bd.DBSecao;
import br.com.dravotec.wms2.bd.DBViagem2;
import br.com.dravotec.wms2.bd.DBViagem2Itens;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import java.util.ArrayList;
import java.util.Date;

import org.joda.time.LocalDate;

public class Viagem2 {

    /**
     * Trip status codes, kept as strings because SITUACAO is a String; loadJSON copies the
     * server's SITUACAO as is, so the field can hold text other than these three.
     */
    public static final String SITUACAO_PENDENTE = "1";
    public static final String SITUACAO_TRANSPORTE = "2";
    public static final String SITUACAO_FINALIZADA = "3";

    private String COD_VIAGEM;
    private String COD_VEI;
    private String COD_MOTORISTA;
    private String ORIGEM;
    private String DESTINO;
    private int KM_SAIDA;
    private int KM_CHEGADA;
    private String OBS;
    private String OBS_RETORNO;
    private String IMAGEM_RETORNO1;
    private String IMAGEM_RETORNO2;
    private String IMAGEM_RETORNO3;
    private String IMAGEM_RETORNO4;
    private String SINCRONIZADO;
    private String PLACA_VEI;
    private String REDE_INI;
    private String GPS_INI;
    private double PRECISAO_INI;
    private double LATITUDE_INI;
    private double LONGITUDE_INI;
    private String REDE_FIM;
    private String GPS_FIM;
    private double PRECISAO_FIM;
    private double LATITUDE_FIM;
    private double LONGITUDE_FIM;
    private String ID_ANDROID;
    private String SITUACAO;
    private Date DT_SAIDA;
    private Date DT_CHEGADA;
    private String sit_atual;
    private String DEVS;
    private ArrayList<Viagem2Item> itens = new ArrayList<Viagem2Item>(); // itens conforme filtro
    private ArrayList<Viagem2Item> todosItens = new ArrayList<Viagem2Item>(); // todos os itens, sem filtro
    private ArrayList<Viagem2Item> itensPorProduto = new ArrayList<Viagem2Item>(); // itens filtrados por produto
    private ArrayList<Secao> secoes = new ArrayList<Secao>(); // secoes da viagem
    private ArrayList<Secao> ruas = new ArrayList<Secao>(); // uma secao por rua
    private ArrayList<Fornecedor> fornecedores = new ArrayList<Fornecedor>(); // fornecedores da viagem

    public Viagem2() {
    }

    public Viagem2(TJSONObject obj, App.TIPO_JSON tipo_json) {

        loadJSON(obj, tipo_json);

    }

    /**
     * Fills the bean in place, so it can also be used to refresh an existing bean. Keys guarded by
     * has() keep their previous values when absent. On a reused bean, fields from an earlier load
     * stay unless the new object overwrites them. tipo_json is passed through from the
     * constructor.
     */
    public void loadJSON(TJSONObject obj, App.TIPO_JSON tipo_json) {

        setCOD_VIAGEM(obj.getString("COD_VIAGEM"));
        setCOD_VEI(obj.getString("COD_VEI"));
        setORIGEM(obj.getString("ORIGEM"));
        setDESTINO(obj.getString("DESTINO"));
        setOBS(obj.getString("OBS"));
        setSITUACAO(obj.getString("SITUACAO"));
        // The sync flag is always forced to "S" here and is never read from the JSON, so every
        // bean built from server data counts as synchronized.
        setSINCRONIZADO("S");

        // The date is set only when the check on the raw string passes. Otherwise DT_SAIDA keeps
        // its current value, which is null on a new bean. The same holds for DT_CHEGADA below.
        if (f.isValidDate(obj.getString("DT_SAIDA"))) {
            setDT_SAIDA(f.converterStringEmDate(obj.getString("DT_SAIDA")));
        }
        if (f.isValidDate(obj.getString("DT_CHEGADA"))) {
            setDT_CHEGADA(f.converterStringEmDate(obj.getString("DT_CHEGADA")));
        }

        // Every field from here to the end is optional in the JSON. Each one is copied only when
        // its key exists, so a missing key leaves the field null on a new bean.
        if (obj.has("PLACA_VEI"))
            setPLACA_VEI(obj.getString("PLACA_VEI"));

        if (obj.has("DEVS"))
            setDEVS(obj.getString("DEVS"));

        if (obj.has("OBS_RETORNO"))
            setOBS_RETORNO(obj.getString("OBS_RETORNO"));

        if (obj.has("IMAGEM_RETORNO1"))
            setIMAGEM_RETORNO1(obj.getString("IMAGEM_RETORNO1"));

        if (obj.has("IMAGEM_RETORNO2"))
            setIMAGEM_RETORNO2(obj.getString("IMAGEM_RETORNO2"));

        if (obj.has("IMAGEM_RETORNO3"))
            setIMAGEM_RETORNO3(obj.getString("IMAGEM_RETORNO3"));

        if (obj.has("IMAGEM_RETORNO4"))
            setIMAGEM_RETORNO4(obj.getString("IMAGEM_RETORNO4"));

        if (obj.has("SIT_ATUAL"))
            setSit_atual(obj.getString("SIT_ATUAL"));

    }

    public String getCOD_VIAGEM() {
        return COD_VIAGEM;
    }

    public void setCOD_VIAGEM(String cOD_VIAGEM) {
        COD_VIAGEM = cOD_VIAGEM;
    }

    public String getCOD_VEI() {
        return COD_VEI;
    }

    public void setCOD_VEI(String cOD_VEI) {
        COD_VEI = cOD_VEI;
    }

    public String getCOD_MOTORISTA() {
        return COD_MOTORISTA;
    }

    public void setCOD_MOTORISTA(String cOD_MOTORISTA) {
        COD_MOTORISTA = cOD_MOTORISTA;
    }

    public Date getDT_SAIDA() {
        return DT_SAIDA;
    }

    public void setDT_SAIDA(Date dT_SAIDA) {
        DT_SAIDA = dT_SAIDA;
    }

    public Date getDT_CHEGADA() {
        return DT_CHEGADA;
    }

    public void setDT_CHEGADA(Date dT_CHEGADA) {
        DT_CHEGADA = dT_CHEGADA;
    }

    public String getORIGEM() {
        return ORIGEM;
    }

    public void setORIGEM(String oRIGEM) {
        ORIGEM = oRIGEM;
    }

    /**
     * Returns "" instead of null, so callers can concatenate or compare the value without a null
     * check. getORIGEM gives no such fallback.
     */
    public String getDESTINO() {

        return DESTINO == null ? "" : DESTINO;
    }

    public void setDESTINO(String dESTINO) {
        DESTINO = dESTINO;
    }

    public int getKM_SAIDA() {
        return KM_SAIDA;
    }

    public void setKM_SAIDA(int kM_SAIDA) {
        KM_SAIDA = kM_SAIDA;
    }

    public int getKM_CHEGADA() {
        return KM_CHEGADA;
    }

    public void setKM_CHEGADA(int kM_CHEGADA) {
        KM_CHEGADA = kM_CHEGADA;
    }

    public String getOBS() {
        return OBS;
    }

    public void setOBS(String oBS) {
        OBS = oBS;
    }

    /**
     * Persists this whole bean, including its current SINCRONIZADO flag. Nothing is returned, so
     * this method does not report whether the save worked.
     */
    public void salvar() {
        DBViagem2.gravar(this);
    }

    public String getSINCRONIZADO() {
        return SINCRONIZADO;
    }

    public void setSINCRONIZADO(String sINCRONIZADO) {
        SINCRONIZADO = sINCRONIZADO;
    }

    public String getREDE_INI() {
        return REDE_INI;
    }

    public void setREDE_INI(String rEDE_INI) {
        REDE_INI = rEDE_INI;
    }

    public String getGPS_INI() {
        return GPS_INI;
    }

    public void setGPS_INI(String gPS_INI) {
        GPS_INI = gPS_INI;
    }

    public double getPRECISAO_INI() {
        return PRECISAO_INI;
    }

    public void setPRECISAO_INI(double pRECISAO_INI) {
        PRECISAO_INI = pRECISAO_INI;
    }

    public double getLATITUDE_INI() {
        return LATITUDE_INI;
    }

    public void setLATITUDE_INI(double lATITUDE_INI) {
        LATITUDE_INI = lATITUDE_INI;
    }

    public double getLONGITUDE_INI() {
        return LONGITUDE_INI;
    }

    public void setLONGITUDE_INI(double lONGITUDE_INI) {
        LONGITUDE_INI = lONGITUDE_INI;
    }

    public String getREDE_FIM() {
        return REDE_FIM;
    }

    public void setREDE_FIM(String rEDE_FIM) {
        REDE_FIM = rEDE_FIM;
    }

    public String getGPS_FIM() {
        return GPS_FIM;
    }

    public void setGPS_FIM(String gPS_FIM) {
        GPS_FIM = gPS_FIM;
    }

    public double getPRECISAO_FIM() {
        return PRECISAO_FIM;
    }

    public void setPRECISAO_FIM(double pRECISAO_FIM) {
        PRECISAO_FIM = pRECISAO_FIM;
    }

    public double getLATITUDE_FIM() {
        return LATITUDE_FIM;
    }

    public void setLATITUDE_FIM(double lATITUDE_FIM) {
        LATITUDE_FIM = lATITUDE_FIM;
    }

    public double getLONGITUDE_FIM() {
        return LONGITUDE_FIM;
    }

    public void setLONGITUDE_FIM(double lONGITUDE_FIM) {
        LONGITUDE_FIM = lONGITUDE_FIM;
    }

    public String getID_ANDROID() {
        return ID_ANDROID;
    }

    public void setID_ANDROID(String iD_ANDROID) {
        ID_ANDROID = iD_ANDROID;
    }

    public String getSITUACAO() {
        return SITUACAO;
    }

    public void setSITUACAO(String sITUACAO) {
        SITUACAO = sITUACAO;
    }

    public ArrayList<Viagem2Item> getItens() {
        return itens;
    }

    public void setItens(ArrayList<Viagem2Item> itens) {
        this.itens = itens;
    }

    /**
     * Passes empty strings for all three filters. Both lists are then loaded with identical
     * arguments and hold the same items.
     */
    public void carregarItens() {
        carregarItens("", "", "");
    }

    public void carregarItens(String cod_bord, String cod_form, String strDataEntrega) {
        Global.incFunc();
        this.setItens(DBViagem2Itens.list(this.getCOD_VIAGEM(), 0, "", cod_bord, null, false, cod_form, strDataEntrega, false));
        this.setTodosItens(DBViagem2Itens.list(this.getCOD_VIAGEM(), 0, "", "", null, false, "", "", false));
    }

    public void carregarSecoes() {
        Global.incFunc();
        this.setSecoes(DBSecao.getSecoesViagem2(this.getCOD_VIAGEM()));
    }

    public void carregarFornecedores() {
        Global.incFunc();
        // The lookup result is copied into a new ArrayList, so the bean holds its own list object.
        this.setFornecedores(new ArrayList<Fornecedor>(DBFornecedor.getFornecedoresViagem2(this.getCOD_VIAGEM())));
    }

    /**
     * Replaces itensPorProduto with the trip's items queried by cod_prod alone, with every other
     * filter left empty or zero.
     */
    public void carregarItensPorProduto(String cod_prod, String cod_bord, String cod_ped, String strDataEntrega) {
        Global.incFunc();
        this.setItensPorProduto(DBViagem2Itens.list(this.getCOD_VIAGEM(), 0, cod_prod, "", null, false, "", "", false));
    }

    public Viagem2Item buscaItem(int cod_emp, LocalDate data) {
        Global.incFunc();
        if (cod_emp > 0) {
            for (Viagem2Item item : this.getTodosItens()) {
                if (item.checa(cod_emp, data)) {
                    return item;
                }
            }
        }
        return null;
    }

    public ArrayList<Viagem2Item> getTodosItens() {
        return todosItens;
    }

    public void setTodosItens(ArrayList<Viagem2Item> todosItens) {
        this.todosItens = todosItens;
    }

    public ArrayList<Secao> getSecoes() {
        return secoes;
    }

    /**
     * The streets list is rebuilt only by setSecoes. If the list passed to setSecoes is changed
     * afterwards, the streets list does not update.
     */
    public ArrayList<Secao> getRuas() {
        return ruas;
    }

    /**
     * Keeps the first section for each distinct RUA, in the order the sections arrive. Each new
     * section is compared against every street already kept. Example: sections with RUA A, B, A, C
     * give streets from the 1st, 2nd and 4th sections. The list is stored by reference. A kept
     * section with a null RUA makes the next equals call throw a NullPointerException.
     */
    public void setSecoes(ArrayList<Secao> secoes) {
        this.secoes = secoes;
        this.ruas = new ArrayList<Secao>();
        for (Secao secao : secoes) {
            boolean ok = true;
            for (Secao s : ruas) {
                if (s.getRUA().equals(secao.getRUA())) {
                    ok = false;
                    break;
                }
            }
            if (ok) {
                ruas.add(secao);
            }
        }
    }

    public ArrayList<Fornecedor> getFornecedores() {
        return fornecedores;
    }

    public void setFornecedores(ArrayList<Fornecedor> fornecedores) {
        this.fornecedores = fornecedores;
    }

    public String getOBS_RETORNO() {
        return OBS_RETORNO;
    }

    public void setOBS_RETORNO(String OBS_RETORNO) {
        this.OBS_RETORNO = OBS_RETORNO;
    }

    public String getIMAGEM_RETORNO1() {
        return IMAGEM_RETORNO1;
    }

    public void setIMAGEM_RETORNO1(String IMAGEM_RETORNO1) {
        this.IMAGEM_RETORNO1 = IMAGEM_RETORNO1;
    }

    public String getIMAGEM_RETORNO2() {
        return IMAGEM_RETORNO2;
    }

    public void setIMAGEM_RETORNO2(String IMAGEM_RETORNO2) {
        this.IMAGEM_RETORNO2 = IMAGEM_RETORNO2;
    }

    public String getIMAGEM_RETORNO3() {
        return IMAGEM_RETORNO3;
    }

    public void setIMAGEM_RETORNO3(String IMAGEM_RETORNO3) {
        this.IMAGEM_RETORNO3 = IMAGEM_RETORNO3;
    }

    public String getIMAGEM_RETORNO4() {
        return IMAGEM_RETORNO4;
    }

    public void setIMAGEM_RETORNO4(String IMAGEM_RETORNO4) {
        this.IMAGEM_RETORNO4 = IMAGEM_RETORNO4;
    }

    /**
     * Adds one object for each image slot whose name is non-null and non-empty. Each object holds
     * NOME and the slot number as the string N_IMAGEM. Empty slots are skipped, so N_IMAGEM keeps
     * the slot number, not the position in the array. Example: if only slots 1 and 3 are filled,
     * the array has two entries with N_IMAGEM "1" and "3". If no slot is filled, the array is
     * empty.
     */
    public TJSONArray getJSONArrayImagens() {

        TJSONArray arrayImgs = new TJSONArray();

        if (getIMAGEM_RETORNO1() != null && !getIMAGEM_RETORNO1().isEmpty()) {
            TJSONObject objImagem = new TJSONObject();
            objImagem.addPairs("NOME", getIMAGEM_RETORNO1());
            objImagem.addPairs("N_IMAGEM", "1");
            arrayImgs.add(objImagem);
        }

        if (getIMAGEM_RETORNO2() != null && !getIMAGEM_RETORNO2().isEmpty()) {
            TJSONObject objImagem = new TJSONObject();
            objImagem.addPairs("NOME", getIMAGEM_RETORNO2());
            objImagem.addPairs("N_IMAGEM", "2");
            arrayImgs.add(objImagem);
        }

        if (getIMAGEM_RETORNO3() != null && !getIMAGEM_RETORNO3().isEmpty()) {
            TJSONObject objImagem = new TJSONObject();
            objImagem.addPairs("NOME", getIMAGEM_RETORNO3());
            objImagem.addPairs("N_IMAGEM", "3");
            arrayImgs.add(objImagem);
        }

        if (getIMAGEM_RETORNO4() != null && !getIMAGEM_RETORNO4().isEmpty()) {
            TJSONObject objImagem = new TJSONObject();
            objImagem.addPairs("NOME", getIMAGEM_RETORNO4());
            objImagem.addPairs("N_IMAGEM", "4");
            arrayImgs.add(objImagem);
        }

        return arrayImgs;
    }

    /**
     * Returns "" instead of null, because the plate is loaded only when PLACA_VEI is present in
     * the JSON.
     */
    public String getPLACA_VEI() {
        return PLACA_VEI == null ? "" : PLACA_VEI;
    }

    public void setPLACA_VEI(String PLACA_VEI) {
        this.PLACA_VEI = PLACA_VEI;
    }

    /**
     * Returns "" instead of null, because DEVS is loaded only when its key is present.
     */
    public String getDEVS() {
        return DEVS == null ? "" : DEVS;
    }

    public void setDEVS(String DEVS) {
        this.DEVS = DEVS;
    }


    public ArrayList<Viagem2Item> getItensPorProduto() {
        return itensPorProduto;
    }

    public void setItensPorProduto(ArrayList<Viagem2Item> itensPorProduto) {
        this.itensPorProduto = itensPorProduto;
    }

    /**
     * Set from the optional SIT_ATUAL key and kept apart from SITUACAO; loadJSON never links the
     * two.
     */
    public String getSit_atual() {
        return sit_atual;
    }

    public void setSit_atual(String sit_atual) {
        this.sit_atual = sit_atual;
    }
}
