package br.com.dravotec.wms2.beans;

import br.com.dravotec.wms2.bd.DBNotaFiscal;
import br.com.dravotec.wms2.bd.DBNotaFiscalItem;
import br.com.dravotec.wms2.bd.DBSecao;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import java.util.ArrayList;
import java.util.Date;

public class NotaFiscal {
    private int ID;
    private String CHAVE;
    private Date DATA;
    private String DIGITO;
    private String COD_FORN;
    private String NOME_FORN;
    private String CONFERIDO;
    private int TOTAL_ITENS;
    private ArrayList<NotaFiscalItem> itens = new ArrayList<>();
    private ArrayList<NotaFiscalItem> todosItens = new ArrayList<>();
    private ArrayList<Secao> secoes = new ArrayList<>();
    /**
     * Holds one Secao per distinct RUA. It is rebuilt only inside setSecoes and has no setter of
     * its own.
     */
    private ArrayList<Secao> ruas = new ArrayList<>();

    private String IMAGEM1;
    private String IMAGEM2;
    private String IMAGEM3;
    private String IMAGEM4;
    private String OBS_CONFERENCIA;
    private String NR_DOC;
    private String OBS;

    private int COD_EMP;

    public NotaFiscal() {
    }

    /**
     * With COM_TIPO, keys carry a type suffix such as _TP_INT, _TP_STR or _TP_DTM; otherwise plain
     * names are used. In both branches, fields read without has() are expected to be present,
     * while optional fields stay null when absent. TOTAL_ITENS is set only in the plain branch and
     * stays 0 for COM_TIPO.
     */
    public NotaFiscal(TJSONObject nota, App.TIPO_JSON tipo) {
        if (tipo == App.TIPO_JSON.COM_TIPO) {
            this.setID(nota.getInt("ID_ENT_CAB_TP_INT"));
            this.setCHAVE(nota.getString("CHAVE_NFE_TP_STR"));
            this.setCOD_FORN(nota.getString("COD_FORN_TP_STR"));
            this.setNOME_FORN(nota.getString("NOME_FORN_TP_STR"));
            this.setCONFERIDO(nota.getString("CONFERIDO_TP_STR"));
            if (nota.has("DATA_TP_DTM")) {
                this.setDATA(f.converterStringEmDate(nota.getString("DATA_TP_DTM")));
            }
            // When both DATA_TP_DTM and DAT_ENT_TP_DTM are present, DAT_ENT_TP_DTM wins because it
            // is written second.
            if (nota.has("DAT_ENT_TP_DTM")) {
                this.setDATA(f.converterStringEmDate(nota.getString("DAT_ENT_TP_DTM")));
            }
            if (nota.has("NR_DOC_TP_STR")) {
                this.setNR_DOC(nota.getString("NR_DOC_TP_STR"));
            }
            if (nota.has("OBS_TP_STR")) {
                this.setOBS(nota.getString("OBS_TP_STR"));
            }
            if (nota.has("IMAGEM1_TP_STR")) {
                this.setIMAGEM1(nota.getString("IMAGEM1_TP_STR"));
            }
            if (nota.has("IMAGEM2_TP_STR")) {
                this.setIMAGEM2(nota.getString("IMAGEM2_TP_STR"));
            }
            if (nota.has("IMAGEM3_TP_STR")) {
                this.setIMAGEM3(nota.getString("IMAGEM3_TP_STR"));
            }
            if (nota.has("IMAGEM4_TP_STR")) {
                this.setIMAGEM4(nota.getString("IMAGEM4_TP_STR"));
            }
            if (nota.has("OBS_CONFERENCIA_TP_STR")) {
                this.setOBS_CONFERENCIA(nota.getString("OBS_CONFERENCIA_TP_STR"));
            }

        } else {
            // The ID comes from ID_NOTA_FISCAL when present, otherwise from ID_ENT_CAB.
            if (nota.has("ID_NOTA_FISCAL")) {
                this.setID(nota.getInt("ID_NOTA_FISCAL"));
            } else {
                this.setID(nota.getInt("ID_ENT_CAB"));
            }
            this.setCHAVE(nota.getString("CHAVE_NFE"));
            this.setCOD_FORN(nota.getString("COD_FORN"));
            this.setCONFERIDO(nota.getString("CONFERIDO"));
            // The supplier name is taken in order of preference: RAZAO_SOC, then NOME_FAN, then
            // NOME_FORN, which is read unconditionally.
            if (nota.has("RAZAO_SOC")) {
                this.setNOME_FORN(nota.getString("RAZAO_SOC"));
            } else if (nota.has("NOME_FAN")) {
                this.setNOME_FORN(nota.getString("NOME_FAN"));
            } else {
                this.setNOME_FORN(nota.getString("NOME_FORN"));
            }

            if (nota.has("NR_DOC")) {
                this.setNR_DOC(nota.getString("NR_DOC"));
            }
            if (nota.has("OBS")) {
                this.setOBS(nota.getString("OBS"));
            }

            if (nota.has("TOTAL_ITENS")) {
                this.setTOTAL_ITENS(nota.getInt("TOTAL_ITENS"));
            }
            // DAT_ENT takes precedence; DATA is read only when DAT_ENT is absent.
            if (nota.has("DAT_ENT")) {
                this.setDATA(f.converterStringEmDate(nota.getString("DAT_ENT")));
            } else {
                this.setDATA(f.converterStringEmDate(nota.getString("DATA")));

            }
            if (nota.has("IMAGEM1")) {
                this.setIMAGEM1(nota.getString("IMAGEM1"));
            }
            if (nota.has("IMAGEM2")) {
                this.setIMAGEM2(nota.getString("IMAGEM2"));
            }
            if (nota.has("IMAGEM3")) {
                this.setIMAGEM3(nota.getString("IMAGEM3"));
            }
            if (nota.has("IMAGEM4")) {
                this.setIMAGEM4(nota.getString("IMAGEM4"));
            }
            if (nota.has("OBS_CONFERENCIA")) {
                this.setOBS_CONFERENCIA(nota.getString("OBS_CONFERENCIA"));
            }
        }
    }

    public int getID() {
        return ID;
    }

    public void setID(int pID) {
        this.ID = pID;
    }

    public String getCHAVE() {
        return CHAVE;
    }

    public void setCHAVE(String pCHAVE) {
        this.CHAVE = pCHAVE;
    }

    public int getCOD_EMP() {
        return COD_EMP;
    }

    public void setCOD_EMP(int pCOD_EMP) {
        this.COD_EMP = pCOD_EMP;
    }

    public String getDIGITO() {
        return DIGITO;
    }

    public void setDIGITO(String pDIGITO) {
        this.DIGITO = pDIGITO;
    }

    public Date getDATA() {
        return DATA;
    }

    public void setDATA(Date pDATA) {
        this.DATA = pDATA;
    }

    public String getCOD_FORN() {
        return COD_FORN;
    }

    public void setCOD_FORN(String pCOD_FORN) {
        this.COD_FORN = pCOD_FORN;
    }

    public String getNOME_FORN() {
        return NOME_FORN;
    }

    public void setNOME_FORN(String pNOME_FORN) {
        this.NOME_FORN = pNOME_FORN;
    }

    public String getCONFERIDO() {
        return CONFERIDO;
    }

    public void setCONFERIDO(String pCONFERIDO) {
        this.CONFERIDO = pCONFERIDO;
    }

    public int getTOTAL_ITENS() {
        return TOTAL_ITENS;
    }

    public void setTOTAL_ITENS(int pTOTAL_ITENS) {
        this.TOTAL_ITENS = pTOTAL_ITENS;
    }

    public ArrayList<NotaFiscalItem> getItens() {
        return itens;
    }

    public void setItens(ArrayList<NotaFiscalItem> pNotaFiscalItens) {
        this.itens = pNotaFiscalItens;
    }

    /**
     * Runs two queries. The first uses the caller's section and status for itens. The second
     * passes empty strings for both, and its result backs buscaItem and JSONItens.
     */
    public void carregarItens(String pSecao, String pConferido) {
        Global.incFunc();
        this.setItens(DBNotaFiscalItem.getNotaFiscalItens(this.getID(), "", pSecao, pConferido));
        this.setTodosItens(DBNotaFiscalItem.getNotaFiscalItens(this.getID(), "", "", ""));
    }

    /**
     * True when the query for this invoice with status NotaFiscalItem.PENDENTE returns no rows.
     */
    public boolean isFinalizada() {
        Global.incFunc();
        return DBNotaFiscalItem.getNotaFiscalItens(this.getID(), "", "", NotaFiscalItem.PENDENTE).size() == 0;
    }

    /**
     * Same check as isFinalizada, restricted to the given section code.
     */
    public boolean isSecaoFinalizada(String pSecaoCod) {
        Global.incFunc();
        return DBNotaFiscalItem.getNotaFiscalItens(this.getID(), "", pSecaoCod, NotaFiscalItem.PENDENTE).size() == 0;
    }

    public ArrayList<NotaFiscalItem> getTodosItens() {
        return todosItens;
    }

    public void setTodosItens(ArrayList<NotaFiscalItem> pTodosItens) {
        this.todosItens = pTodosItens;
    }

    public NotaFiscalItem buscaItem(String pCodigoBarra) {
        Global.incFunc();
        if (pCodigoBarra != null && !pCodigoBarra.isEmpty()) {
            for (NotaFiscalItem nfi : this.getTodosItens()) {
                if (nfi.checa(pCodigoBarra)) {
                    return nfi;
                }
            }
        }
        return null;
    }

    public void carregarSecoes() {
        Global.incFunc();
        setSecoes(DBSecao.getSecoesNotaFiscal(getID()));
    }

    public ArrayList<Secao> getSecoes() {
        return secoes;
    }

    public ArrayList<Secao> getRuas() {
        return ruas;
    }

    /**
     * ruas keeps the first Secao seen for each RUA, in input order. For example, sections with RUA
     * A, A, B give two entries: the first A and the B. Each section is compared against every
     * entry already in ruas.
     */
    public void setSecoes(ArrayList<Secao> pSecoes) {
        this.secoes = pSecoes;
        ruas = new ArrayList<>();
        for (Secao secao : secoes) {
            boolean add = true;
            for (Secao item : ruas) {
                if (item.getRUA().equals(secao.getRUA())) {
                    add = false;
                    break;
                }
            }
            if (add) {
                ruas.add(secao);
            }
        }
    }

    /**
     * Emits only items with a positive local count, as {COD_PROD, QTD}. QTD is
     * QTD_CONFERIDO_LOCAL, not the invoice quantity. For example, items counted 3.0 and 0.0 yield
     * a single entry with QTD 3.0.
     */
    public TJSONArray JSONItens() {
        TJSONArray itens = new TJSONArray();

        for (NotaFiscalItem nfi : this.getTodosItens()) {
            if (nfi.getQTD_CONFERIDO_LOCAL() > 0) {
                TJSONObject item = new TJSONObject();
                item.addPairs("COD_PROD", nfi.getCOD_PROD());
                item.addPairs("QTD", nfi.getQTD_CONFERIDO_LOCAL());
                itens.add(item);
            }
        }

        return itens;
    }

    public String getIMAGEM1() {
        return IMAGEM1;
    }

    public void setIMAGEM1(String IMAGEM1) {
        this.IMAGEM1 = IMAGEM1;
    }

    public String getIMAGEM2() {
        return IMAGEM2;
    }

    public void setIMAGEM2(String IMAGEM2) {
        this.IMAGEM2 = IMAGEM2;
    }

    public String getIMAGEM3() {
        return IMAGEM3;
    }

    public void setIMAGEM3(String IMAGEM3) {
        this.IMAGEM3 = IMAGEM3;
    }

    public String getIMAGEM4() {
        return IMAGEM4;
    }

    public void setIMAGEM4(String IMAGEM4) {
        this.IMAGEM4 = IMAGEM4;
    }

    public String getOBS_CONFERENCIA() {
        return OBS_CONFERENCIA;
    }

    public void setOBS_CONFERENCIA(String pOBS_CONFERENCIA) {
        this.OBS_CONFERENCIA = pOBS_CONFERENCIA;
    }

    /**
     * Adds one entry per non-null, non-empty image slot, and N_IMAGEM keeps the slot number so
     * gaps survive. With IMAGEM1 and IMAGEM3 set, the array holds entries numbered "1" and "3".
     */
    public TJSONArray getJSONArrayImagens() {
        TJSONArray imagens = new TJSONArray();

        if (this.getIMAGEM1() != null && !this.getIMAGEM1().isEmpty()) {
            TJSONObject jo = new TJSONObject();
            jo.addPairs("NOME", this.getIMAGEM1());
            jo.addPairs("N_IMAGEM", "1");
            imagens.add(jo);
        }

        if (this.getIMAGEM2() != null && !this.getIMAGEM2().isEmpty()) {
            TJSONObject jo = new TJSONObject();
            jo.addPairs("NOME", this.getIMAGEM2());
            jo.addPairs("N_IMAGEM", "2");
            imagens.add(jo);
        }

        if (this.getIMAGEM3() != null && !this.getIMAGEM3().isEmpty()) {
            TJSONObject jo = new TJSONObject();
            jo.addPairs("NOME", this.getIMAGEM3());
            jo.addPairs("N_IMAGEM", "3");
            imagens.add(jo);
        }

        if (this.getIMAGEM4() != null && !this.getIMAGEM4().isEmpty()) {
            TJSONObject jo = new TJSONObject();
            jo.addPairs("NOME", this.getIMAGEM4());
            jo.addPairs("N_IMAGEM", "4");
            imagens.add(jo);
        }

        return imagens;
    }

    public String getNR_DOC() {
        return NR_DOC;
    }

    public void setNR_DOC(String pNR_DOC) {
        this.NR_DOC = pNR_DOC;
    }

    public String getOBS() {
        return OBS;
    }

    public void setOBS(String OBS) {
        this.OBS = OBS;
    }

    public void salvar() {
        DBNotaFiscal.gravarNotaFiscal(this);
    }
}
