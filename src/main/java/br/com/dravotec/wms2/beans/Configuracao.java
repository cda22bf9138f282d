/*
 * Holds the app's settings as one mutable object, many of them text flags such as "s"/"n" plus a
 * few integer codes whose values are the public constants. Getters supply defaults when a field is
 * unset. Some only return the default, while others write it into the field, so the object then
 * carries that value when it is later read or passed on. gravar and salvar both hand the whole
 * object to DBConfiguracao.gravarConfiguracao; gravar reports whether the returned code is
 * positive, while salvar ignores it and then installs the object as the global configuration.
 * Every setter stores its value as given, without checks.
 */
package br.com.dravotec.wms2.beans;

import br.com.dravotec.wms2.bd.DBConfiguracao;

public class Configuracao {
    /**
     * Codes for TIPO_PESQUISA_SECAO; getTIPO_PESQUISA_SECAO stores and returns PESQUISA_SECAO_COD
     * when the field is null.
     */
    public static final int PESQUISA_SECAO_COD = 0;
    public static final int PESQUISA_SECAO_RUA = 1;
    /**
     * Codes for TIPO_EXIBICAO_QTD, whose getter stores EXIBICAO_QTD_UN when the field is null.
     */
    public static final int EXIBICAO_QTD_UN = 0;
    public static final int EXIBICAO_QTD_CX = 1;
    public static final int EXIBICAO_QTD_CX_COMPLETO = 2;
    /**
     * Returned by getTAMANHO_SCANNER whenever no positive size is stored.
     */
    public static final int SCANNER_TELA_CHEIA = 99999;
    /**
     * Codes for TIPO_ALERTA_DATA; a stored null or 0 is replaced by ALERTA_DATA_SGI.
     */
    public static final int ALERTA_DATA_SGI = 1;
    public static final int ALERTA_DATA_ANDROID = 2;

    /**
     * Values for TIPO_FILTRO_PRODUTO; its getter falls back to TP_FILTRO_PRODUTO_FORNECEDOR.
     */
    public static final String TP_FILTRO_PRODUTO_FORNECEDOR = "FORNECEDOR";
    public static final String TP_FILTRO_PRODUTO_SECAO = "SECAO";
    public static final String TP_FILTRO_PRODUTO_RUA = "RUA";
    private String RAZAO_SOCIAL;
    private String FANTASIA;
    private String TELEFONE;
    private String dataSincronizacao;
    private String chavePesquisaVendas;
    private String IP;
    private String ID_CONFIGURACAO;
    private String TIPO_MAPA;
    private String TIPO_LISTA;
    private String NR_REGISTROS;
    private String TIPO_DESCONTO;
    private String TIPO_IMPRESSAO;
    private String EXIBE_BTN_CONFIRMAR;
    private String DESCE_PICK_VALDDE_MENOR_AER;
    private String NR_ITENS_LISTAGEM;
    private String CRG_SEP_PRI_ITEM;
    private String EMAIL;
    private String SENHA;
    private String HOST;
    private String TECLADO;
    private String CHAVE_PES_ADC_PROD;
    private String TABELA;
    private String FOTO;
    private String PORTA;
    private String IMAGEM_CUPOM;
    private String IP_SECUNDARIO;
    private String IP_SGI;
    private String ULTIMO_IP;
    private String EXIBIR_INFO_CARGA_LIST_PRODUTO;
    private String SCANNER;
    /**
     * The integer settings are boxed so that null can mean unset; each of their getters replaces
     * null with a default instead of returning it.
     */
    private Integer TIPO_PESQUISA_SECAO;
    private Integer TIPO_EXIBICAO_QTD;
    private String TIPO_FILTRO_PRODUTO;
    private Integer TAMANHO_SCANNER;
    private Integer TEMPO_SCANNER;
    private String ESCONDER_BOTOES_ACAO;
    private String LIMPA_PESQUISA_AUTO;
    private String CONEXAO_BLUETOOTH;
    private String EXIBIR_TECLADO;
    private String EXIBIR_PRODUTO_ALERTA;
    private String TIPO_USO;
    private String CONFERENCIA_CARGA_GUIADA;
    private String DIFF_EAN13_DUN14;
    private String CONFERENCIA_CARGA_ITEM_POR_ITEM;
    private Integer TELA_BALANCO;
    private Integer TELA_CONFERENCIA_NOTA;
    private String OPERADOR_UNICO_FORN;
    private String CONFERENCIA_CARGA_EXIBIR_APENAS_PRIMEIRO;
    private String IMPRESSAO;
    private String RESSUP_BIPA_SECAO_DESTINO;
    private String NGROK_ATIVO;
    private String NGROK_URL_WS;
    private String NGROK_URL_BI;
    private Integer TIPO_ALERTA_DATA;

    public String getRAZAO_SOCIAL() {
        return RAZAO_SOCIAL;
    }

    public void setRAZAO_SOCIAL(String RAZAO_SOCIAL) {
        this.RAZAO_SOCIAL = RAZAO_SOCIAL;
    }

    public String getFANTASIA() {
        return FANTASIA;
    }

    public void setFANTASIA(String FANTASIA) {
        this.FANTASIA = FANTASIA;
    }

    public String getTELEFONE() {
        return TELEFONE;
    }

    public void setTELEFONE(String TELEFONE) {
        this.TELEFONE = TELEFONE;
    }

    public String getDataSincronizacao() {
        return dataSincronizacao;
    }

    public void setDataSincronizacao(String dataSincronizacao) {
        this.dataSincronizacao = dataSincronizacao;
    }

    public String getChavePesquisaVendas() {
        return chavePesquisaVendas;
    }

    public void setChavePesquisaVendas(String chavePesquisaVendas) {
        this.chavePesquisaVendas = chavePesquisaVendas;
    }

    public String getIP() {
        return IP;
    }

    public void setIP(String IP) {
        this.IP = IP;
    }

    public String getID_CONFIGURACAO() {
        return ID_CONFIGURACAO;
    }

    public void setID_CONFIGURACAO(String ID_CONFIGURACAO) {
        this.ID_CONFIGURACAO = ID_CONFIGURACAO;
    }

    public String getTIPO_MAPA() {
        return TIPO_MAPA;
    }

    public void setTIPO_MAPA(String TIPO_MAPA) {
        this.TIPO_MAPA = TIPO_MAPA;
    }

    public String getTIPO_LISTA() {
        return TIPO_LISTA;
    }

    public void setTIPO_LISTA(String TIPO_LISTA) {
        this.TIPO_LISTA = TIPO_LISTA;
    }

    public String getNR_REGISTROS() {
        return NR_REGISTROS;
    }

    /**
     * Writes NR_REGISTROS despite the parameter's name; NR_ITENS_LISTAGEM has its own setter.
     */
    public void setNR_REGISTROS(String NROITENSLISTAGEM) {
        this.NR_REGISTROS = NROITENSLISTAGEM;
    }

    public String getTIPO_DESCONTO() { return TIPO_DESCONTO; }

    public void setTIPO_DESCONTO(String TIPO_DESCONTO) {
        this.TIPO_DESCONTO = TIPO_DESCONTO;
    }

    public String getTIPO_IMPRESSAO() {
        // The default is returned without being stored, so the field stays null until a setter is
        // called.
        if(TIPO_IMPRESSAO == null) {
            return "Com desconto";
        } else {
            return TIPO_IMPRESSAO;
        }
    }

    public void setTIPO_IMPRESSAO(String TIPO_IMPRESSAO) {
        this.TIPO_IMPRESSAO = TIPO_IMPRESSAO;
    }

    public String getEXIBE_BTN_CONFIRMAR() {
        // Only an exact, case-sensitive "n" is kept; null, "", "N" or any other text all read as
        // "s", and nothing is written back.
        if(EXIBE_BTN_CONFIRMAR != null) {
            if(EXIBE_BTN_CONFIRMAR.equals("n")) {
                return EXIBE_BTN_CONFIRMAR;
            }
        }
        return "s";
    }

    public void setEXIBE_BTN_CONFIRMAR(String EXIBE_BTN_CONFIRMAR) {
        this.EXIBE_BTN_CONFIRMAR = EXIBE_BTN_CONFIRMAR;
    }

    public String getDESCE_PICK_VALDDE_MENOR_AER() {
        // Same rule as getEXIBE_BTN_CONFIRMAR: any value but "n" reads as "s".
        if(DESCE_PICK_VALDDE_MENOR_AER != null) {
            if(DESCE_PICK_VALDDE_MENOR_AER.equals("n")) {
                return DESCE_PICK_VALDDE_MENOR_AER;
            }
        }
        return "s";
    }

    public void setDESCE_PICK_VALDDE_MENOR_AER(String DESCE_PICK_VALDDE_MENOR_AER) {
        this.DESCE_PICK_VALDDE_MENOR_AER = DESCE_PICK_VALDDE_MENOR_AER;
    }

    /**
     * The number of items a list shows, as chosen in the settings ("" when not limited).
     */
    public String getNR_ITENS_LISTAGEM() {
        if(NR_ITENS_LISTAGEM != null) {
            return NR_ITENS_LISTAGEM;
        }
        return "";
    }

    public void setNR_ITENS_LISTAGEM(String NR_ITENS_LISTAGEM) {
        this.NR_ITENS_LISTAGEM = NR_ITENS_LISTAGEM;
    }

    public String getCRG_SEP_PRI_ITEM() {
        // Null is replaced in the field itself by "n". An empty string is not, so a stored ""
        // comes back as "".
        if(CRG_SEP_PRI_ITEM == null) {
            CRG_SEP_PRI_ITEM = "n";
        }
        return CRG_SEP_PRI_ITEM;
    }

    public void setCRG_SEP_PRI_ITEM(String CRG_SEP_PRI_ITEM) {
        this.CRG_SEP_PRI_ITEM = CRG_SEP_PRI_ITEM;
    }

    public String getRESSUP_BIPA_SECAO_DESTINO() {
        // Same null-only defaulting as getCRG_SEP_PRI_ITEM, with "n" written into the field.
        if(RESSUP_BIPA_SECAO_DESTINO == null) {
            RESSUP_BIPA_SECAO_DESTINO = "n";
        }
        return RESSUP_BIPA_SECAO_DESTINO;
    }

    public void setRESSUP_BIPA_SECAO_DESTINO(String ressup_bipa_secao_destino) {
        this.RESSUP_BIPA_SECAO_DESTINO = ressup_bipa_secao_destino;
    }

    public String getEMAIL() {
        return EMAIL;
    }

    public void setEMAIL(String EMAIL) {
        this.EMAIL = EMAIL;
    }

    public String getSENHA() {
        return SENHA;
    }

    public void setSENHA(String SENHA) {
        this.SENHA = SENHA;
    }

    public String getHOST() {
        return HOST;
    }

    public void setHOST(String HOST) {
        this.HOST = HOST;
    }

    public String getTECLADO() {
        return TECLADO;
    }

    public void setTECLADO(String TECLADO) {
        this.TECLADO = TECLADO;
    }

    public String getCHAVE_PES_ADC_PROD() {
        return CHAVE_PES_ADC_PROD;
    }

    public void setCHAVE_PES_ADC_PROD(String CHAVE_PES_ADC_PROD) {
        this.CHAVE_PES_ADC_PROD = CHAVE_PES_ADC_PROD;
    }

    public String getTABELA() {
        return TABELA;
    }

    public void setTABELA(String TABELA) {
        this.TABELA = TABELA;
    }

    public String getFOTO() {
        // Returns "n" for null without storing it; an empty string is returned as is.
        if(FOTO == null) {
            return "n";
        } else {
            return FOTO;
        }
    }

    public void setFOTO(String FOTO) {
        this.FOTO = FOTO;
    }

    public String getPORTA() {
        // The default port text is returned without being stored, so the field stays null until
        // set.
        if(PORTA == null) {
            return "8080";
        } else {
            return PORTA;
        }
    }

    public void setPORTA(String PORTA) {
        this.PORTA = PORTA;
    }

    public boolean gravar() {
        // Reports success only when gravarConfiguracao returns a code above zero, e.g. 0 or -1
        // gives false. Unlike salvar, it leaves the global configuration untouched.
        long codigo = DBConfiguracao.gravarConfiguracao(this);
        return codigo > 0;
    }

    public String getIMAGEM_CUPOM() {
        return IMAGEM_CUPOM;
    }

    public void setIMAGEM_CUPOM(String IMAGEM_CUPOM) {
        this.IMAGEM_CUPOM = IMAGEM_CUPOM;
    }

    public String getIP_SECUNDARIO() {
        return IP_SECUNDARIO;
    }

    public void setIP_SECUNDARIO(String IP_SECUNDARIO) {
        this.IP_SECUNDARIO = IP_SECUNDARIO;
    }

    public String getIP_SGI() {
        return IP_SGI;
    }

    public void setIP_SGI(String IP_SGI) {
        this.IP_SGI = IP_SGI;
    }

    public String getULTIMO_IP() {
        return ULTIMO_IP;
    }

    public void setULTIMO_IP(String ULTIMO_IP) {
        this.ULTIMO_IP = ULTIMO_IP;
    }

    public String getEXIBIR_INFO_CARGA_LIST_PRODUTO() {
        return EXIBIR_INFO_CARGA_LIST_PRODUTO;
    }

    public void setEXIBIR_INFO_CARGA_LIST_PRODUTO(String EXIBIR_INFO_CARGA_LIST_PRODUTO) {
        this.EXIBIR_INFO_CARGA_LIST_PRODUTO = EXIBIR_INFO_CARGA_LIST_PRODUTO;
    }

    public void salvar() {
        // The returned code is ignored, and the object is installed in Global afterwards whether
        // or not the write produced a positive code.
        DBConfiguracao.gravarConfiguracao(this);
        Global.getGlobal().setConfiguracao(this);
    }

    public String getSCANNER() {
        return SCANNER;
    }

    public void setSCANNER(String SCANNER) {
        this.SCANNER = SCANNER;
    }

    public String getTIPO_FILTRO_PRODUTO() {
        // Stores TP_FILTRO_PRODUTO_FORNECEDOR only when the field is null; any other text,
        // including "", is returned unchanged.
        if(TIPO_FILTRO_PRODUTO == null) {
            TIPO_FILTRO_PRODUTO = TP_FILTRO_PRODUTO_FORNECEDOR;
        }
        return TIPO_FILTRO_PRODUTO;
    }

    public void setTIPO_FILTRO_PRODUTO(String TIPO_FILTRO_PRODUTO) {
        this.TIPO_FILTRO_PRODUTO = TIPO_FILTRO_PRODUTO;
    }

    public Integer getTIPO_EXIBICAO_QTD() {
        if(TIPO_EXIBICAO_QTD == null) {
            TIPO_EXIBICAO_QTD = EXIBICAO_QTD_UN;
        }
        return TIPO_EXIBICAO_QTD;
    }

    public void setTIPO_EXIBICAO_QTD(Integer TIPO_EXIBICAO_QTD) {
        this.TIPO_EXIBICAO_QTD = TIPO_EXIBICAO_QTD;
    }

    public Integer getTIPO_PESQUISA_SECAO() {
        if(TIPO_PESQUISA_SECAO == null) {
            TIPO_PESQUISA_SECAO = PESQUISA_SECAO_COD;
        }
        return TIPO_PESQUISA_SECAO;
    }

    public void setTIPO_PESQUISA_SECAO(Integer TIPO_PESQUISA_SECAO) {
        this.TIPO_PESQUISA_SECAO = TIPO_PESQUISA_SECAO;
    }

    public Integer getTAMANHO_SCANNER() {
        // Null, zero and negative sizes all fall back to SCANNER_TELA_CHEIA, so a stored -5 reads
        // as 99999. The fallback is not written back.
        if(TAMANHO_SCANNER != null) {
            if(TAMANHO_SCANNER > 0) {
                return TAMANHO_SCANNER;
            }
        }
        return SCANNER_TELA_CHEIA;
    }

    public void setTAMANHO_SCANNER(Integer TAMANHO_SCANNER) {
        this.TAMANHO_SCANNER = TAMANHO_SCANNER;
    }

    public Integer getTEMPO_SCANNER() {
        // Same rule with 400 as the fallback: only a positive stored value is returned, and the
        // fallback is not stored.
        if(TEMPO_SCANNER != null) {
            if(TEMPO_SCANNER > 0) {
                return TEMPO_SCANNER;
            }
        }
        return 400;
    }

    public void setTEMPO_SCANNER(Integer TEMPO_SCANNER) {
        this.TEMPO_SCANNER = TEMPO_SCANNER;
    }

    public String getESCONDER_BOTOES_ACAO() {
        // Here both null and "" are replaced by "n" and stored, unlike getCRG_SEP_PRI_ITEM, which
        // keeps "".
        if(ESCONDER_BOTOES_ACAO == null || ESCONDER_BOTOES_ACAO.isEmpty()) {
            ESCONDER_BOTOES_ACAO = "n";
        }
        return ESCONDER_BOTOES_ACAO;
    }

    public void setESCONDER_BOTOES_ACAO(String ESCONDER_BOTOES_ACAO) {
        this.ESCONDER_BOTOES_ACAO = ESCONDER_BOTOES_ACAO;
    }

    public String getLIMPA_PESQUISA_AUTO() {
        if(LIMPA_PESQUISA_AUTO == null || LIMPA_PESQUISA_AUTO.isEmpty()) {
            LIMPA_PESQUISA_AUTO = "n";
        }
        return LIMPA_PESQUISA_AUTO;
    }

    public void setLIMPA_PESQUISA_AUTO(String LIMPA_PESQUISA_AUTO) {
        this.LIMPA_PESQUISA_AUTO = LIMPA_PESQUISA_AUTO;
    }

    public String getCONEXAO_BLUETOOTH() {
        if(CONEXAO_BLUETOOTH == null || CONEXAO_BLUETOOTH.isEmpty()) {
            CONEXAO_BLUETOOTH = "n";
        }
        return CONEXAO_BLUETOOTH;
    }

    public void setCONEXAO_BLUETOOTH(String CONEXAO_BLUETOOTH) {
        this.CONEXAO_BLUETOOTH = CONEXAO_BLUETOOTH;
    }

    public String getEXIBIR_TECLADO() {
        // Treats "" as unset like the flags above, but defaults to "s" rather than "n".
        if(EXIBIR_TECLADO == null || EXIBIR_TECLADO.isEmpty()) {
            EXIBIR_TECLADO = "s";
        }
        return EXIBIR_TECLADO;
    }

    public void setEXIBIR_TECLADO(String EXIBIR_TECLADO) {
        this.EXIBIR_TECLADO = EXIBIR_TECLADO;
    }

    public String getEXIBIR_PRODUTO_ALERTA() {
        if(EXIBIR_PRODUTO_ALERTA == null || EXIBIR_PRODUTO_ALERTA.isEmpty()) {
            EXIBIR_PRODUTO_ALERTA = "s";
        }
        return EXIBIR_PRODUTO_ALERTA;
    }

    public void setEXIBIR_PRODUTO_ALERTA(String EXIBIR_PRODUTO_ALERTA) {
        this.EXIBIR_PRODUTO_ALERTA = EXIBIR_PRODUTO_ALERTA;
    }

    public String getTIPO_USO() {
        // Null or "" becomes the text "padrao", stored in the field.
        if(TIPO_USO == null || TIPO_USO.isEmpty()) {
            TIPO_USO = "padrao";
        }
        return TIPO_USO;
    }

    public void setTIPO_USO(String TIPO_USO) {
        this.TIPO_USO = TIPO_USO;
    }

    public String getCONFERENCIA_CARGA_GUIADA() {
        // The carga and operator flags from here on default only null to "n" and store it; ""
        // passes through unchanged.
        if(CONFERENCIA_CARGA_GUIADA == null) {
            CONFERENCIA_CARGA_GUIADA = "n";
        }
        return CONFERENCIA_CARGA_GUIADA;
    }

    public void setCONFERENCIA_CARGA_GUIADA(String CONFERENCIA_CARGA_GUIADA) {
        this.CONFERENCIA_CARGA_GUIADA = CONFERENCIA_CARGA_GUIADA;
    }

    public String getDIFF_EAN13_DUN14() {
        if(DIFF_EAN13_DUN14 == null) {
            DIFF_EAN13_DUN14 = "n";
        }
        return DIFF_EAN13_DUN14;
    }

    public void setDIFF_EAN13_DUN14(String DIFF_EAN13_DUN14) {
        this.DIFF_EAN13_DUN14 = DIFF_EAN13_DUN14;
    }

    public boolean diffEan13Dun14() {
        // Goes through the getter, so a null flag first becomes "n" and the call cannot throw. The
        // comparison is case-sensitive, so "S" gives false.
        return getDIFF_EAN13_DUN14().equals("s");
    }

    public String getCONFERENCIA_CARGA_ITEM_POR_ITEM() {
        if(CONFERENCIA_CARGA_ITEM_POR_ITEM == null) {
            CONFERENCIA_CARGA_ITEM_POR_ITEM = "n";
        }
        return CONFERENCIA_CARGA_ITEM_POR_ITEM;
    }

    public void setCONFERENCIA_CARGA_ITEM_POR_ITEM(String CONFERENCIA_CARGA_ITEM_POR_ITEM) {
        this.CONFERENCIA_CARGA_ITEM_POR_ITEM = CONFERENCIA_CARGA_ITEM_POR_ITEM;
    }

    public Integer getTELA_BALANCO() {
        // Null is stored as 0 here and in getTELA_CONFERENCIA_NOTA; any other number is returned
        // as stored.
        if(TELA_BALANCO == null) {
            TELA_BALANCO = 0;
        }
        return TELA_BALANCO;
    }

    public void setTELA_BALANCO(Integer TELA_BALANCO) {
        this.TELA_BALANCO = TELA_BALANCO;
    }

    public Integer getTELA_CONFERENCIA_NOTA() {
        if(TELA_CONFERENCIA_NOTA == null) {
            TELA_CONFERENCIA_NOTA = 0;
        }
        return TELA_CONFERENCIA_NOTA;
    }

    public void setTELA_CONFERENCIA_NOTA(Integer TELA_CONFERENCIA_NOTA) {
        this.TELA_CONFERENCIA_NOTA = TELA_CONFERENCIA_NOTA;
    }

    public String getOPERADOR_UNICO_FORN() {
        if(OPERADOR_UNICO_FORN == null) {
            OPERADOR_UNICO_FORN = "n";
        }
        return OPERADOR_UNICO_FORN;
    }

    public void setOPERADOR_UNICO_FORN(String OPERADOR_UNICO_FORN) {
        this.OPERADOR_UNICO_FORN = OPERADOR_UNICO_FORN;
    }

    public String getCONFERENCIA_CARGA_EXIBIR_APENAS_PRIMEIRO() {
        if(CONFERENCIA_CARGA_EXIBIR_APENAS_PRIMEIRO == null) {
            CONFERENCIA_CARGA_EXIBIR_APENAS_PRIMEIRO = "n";
        }
        return CONFERENCIA_CARGA_EXIBIR_APENAS_PRIMEIRO;
    }

    public void setCONFERENCIA_CARGA_EXIBIR_APENAS_PRIMEIRO(String CONFERENCIA_CARGA_EXIBIR_APENAS_PRIMEIRO) {
        this.CONFERENCIA_CARGA_EXIBIR_APENAS_PRIMEIRO = CONFERENCIA_CARGA_EXIBIR_APENAS_PRIMEIRO;
    }

    public String getIMPRESSAO() {
        if(IMPRESSAO == null) {
            IMPRESSAO = "n";
        }
        return IMPRESSAO;
    }

    public void setIMPRESSAO(String IMPRESSAO) {
        this.IMPRESSAO = IMPRESSAO;
    }

    public Integer getTIPO_ALERTA_DATA() {
        // Both null and 0 become ALERTA_DATA_SGI and are stored. Any other number, such as 2 or 7,
        // passes through unchanged.
        if(TIPO_ALERTA_DATA == null || TIPO_ALERTA_DATA == 0) {
            TIPO_ALERTA_DATA = ALERTA_DATA_SGI;
        }
        return TIPO_ALERTA_DATA;
    }

    public void setTIPO_ALERTA_DATA(Integer TIPO_ALERTA_DATA) {
        this.TIPO_ALERTA_DATA = TIPO_ALERTA_DATA;
    }

    public String getNGROK_ATIVO() {
        // Defaults to upper-case "N", unlike the lower-case "n" of the other flags, and does not
        // store it, so a comparison with lower-case "n" does not match this default.
        if(NGROK_ATIVO == null) {
            return "N";
        }
        return NGROK_ATIVO;
    }

    public void setNGROK_ATIVO(String NGROK_ATIVO) {
        this.NGROK_ATIVO = NGROK_ATIVO;
    }

    public String getNGROK_URL_WS() {
        // The URL getters return "" for null without storing it, so callers can concatenate the
        // result or test isEmpty without a null check.
        if(NGROK_URL_WS == null) {
            return "";
        }
        return NGROK_URL_WS;
    }

    public void setNGROK_URL_WS(String NGROK_URL_WS) {
        this.NGROK_URL_WS = NGROK_URL_WS;
    }

    public String getNGROK_URL_BI() {
        if(NGROK_URL_BI == null) {
            return "";
        }
        return NGROK_URL_BI;
    }

    public void setNGROK_URL_BI(String NGROK_URL_BI) {
        this.NGROK_URL_BI = NGROK_URL_BI;
    }
}
