package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stands in for the app's back-office server, which can't be had here. It serves both ways the app
 * talks to it, on one port of 127.0.0.1:
 * <ul>
 * <li>the DataSnap REST calls of DSProxy.TServerMethods1: POST /datasnap/rest/TServerMethods1/&lt;Method&gt;
 * with body {"_parameters":[...]}, answered {"result":[value]} or {"error":"message"};</li>
 * <li>the JSON web API that f.postJSONWebservice posts to: POST /api/sincronizacao-ws/&lt;path&gt; with a
 * JSON object body, answered with the JSON the caller parses; and GET /api/sincronizacao-ws/imagens/&lt;name&gt;
 * (f.downloadImagem), answered with the file of that name under /standin/imagens/, or 404.</li>
 * </ul>
 * Its data is one seed file of tables, /standin/seed.json (table name -> list of row objects, with
 * the field names the app reads). A read answers the rows of its table that match the call's
 * arguments (ROTAS below says which table and which argument filters which column); a write is kept in
 * order, listed at GET /writes, and answered as the app expects; the writes in EFEITOS (and those of
 * selecaoProd, reposicaoEBalanco, estoqueEReposicao, retornosEBalancos, notaEntrada, somarItensCarga
 * and cancelarEMarcarCarga) also add rows to, change rows of or remove rows from their tables, so that
 * later reads see them. Both refuse a device (the userName of
 * the Basic auth header, i.e. the device id) that is not in table DISPOSITIVOS with HTTP 403
 * {"error":"Forbidden"}.
 */
public final class StandInServer {

    private static final String DATASNAP = "/datasnap/rest/TServerMethods1/";
    private static final String WEB = "/api/sincronizacao-ws/";

    private final HttpServer http;
    private final JsonObject tabelas;
    private final JsonArray gravacoes = new JsonArray();
    private int sequencia = 1000;
    private final java.util.Set<String> falhas = new java.util.HashSet<>();

    private StandInServer(int port, JsonObject tabelas) throws IOException {
        this.tabelas = tabelas;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::atender);
        http.start();
    }

    /** Starts the server on 127.0.0.1 with the seed data; port 0 takes any free port. */
    public static StandInServer start(int port) throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("/standin/seed.json")) {
            JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            return new StandInServer(port, seed);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * The writes received so far, in order. Each is {"device", "method", "params"} for a DataSnap
     * call or {"device", "path", "body"} for a web API post.
     */
    public synchronized JsonArray writes() {
        return gravacoes.deepCopy();
    }

    /** Makes the next call of this method or web path answer an error, as a failing server would (for tests). */
    public synchronized void falharProxima(String nome) {
        falhas.add(nome);
    }

    private synchronized boolean retirarFalha(String nome) {
        return falhas.remove(nome);
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stand-in server on 127.0.0.1:" + s.getPort());
    }

    // ---------------------------------------------------------------------------------------------
    // Routes. A read names its table and its filters; a write names its answer.
    // Filters: "ref=COLUMN" (equal, or equal to an entry of a comma-separated list), "ref~COL1|COL2" (contained in any of the columns, ignoring case),
    // "ref!COLUMN" (left out when the column equals an entry of the argument's comma-separated list; an
    // entry "A;x" stands for A), "ref<COLUMN" (a date earlier than the argument's; "indeterminado" takes
    // every dated row), "limit:ref" and "offset:ref" (paging). ref is an argument position ("0", "1"), a
    // key of an object argument ("0.KEY"), or a bare key of the first argument ("KEY": the web API body). An
    // argument that is missing, null or "" filters nothing; a row without the column is not filtered.
    // A filter written "*ref=COLUMN" also takes 0 as "all" (an id of 0 asks for every row).
    // ---------------------------------------------------------------------------------------------

    private enum Forma {
        LISTA,      // JSON array of the matching rows
        LINHA,      // the first matching row ({} when none)
        ENVELOPE,   // {"SUCESSO":"S","MSG":"", <chave>: [matching rows]}
        VALOR,      // the <chave> column of the first matching row, as text ("" when none)
        CONFERE,    // a check with no data behind it yet: {"SUCESSO":"S","MSG":""}, not recorded
        ARMAZENADO, // stored-stock rows grouped as AGRUPADO_POR asks: SECAO (SECOES rows with ITENS),
                    // PRODUTO ({COD_PROD, COD_NO_FOR, DESCRICAO, ITENS}), else the rows themselves
        OBJETO,     // write: {"SUCESSO":"S","MSG":""} plus the ids named in <chave> ("ID_A,ID_B")
        TEXTO,      // write: <chave> with {id} replaced by a new id ("OK", "OK - {id}", "{id}")
        LOGICO,     // write: true
        NADA        // write: null
    }

    private static final class Rota {
        final Forma forma;
        final String tabela;
        final String chave;
        final String[] filtros;

        Rota(Forma forma, String tabela, String chave, String[] filtros) {
            this.forma = forma;
            this.tabela = tabela;
            this.chave = chave;
            this.filtros = filtros;
        }
    }

    private static final Map<String, Rota> ROTAS = new HashMap<>();

    private static void rota(String nome, Forma forma, String tabela, String chave, String... filtros) {
        ROTAS.put(nome, new Rota(forma, tabela, chave, filtros));
    }

    private static void lista(String nome, String tabela, String... filtros) {
        rota(nome, Forma.LISTA, tabela, null, filtros);
    }

    private static void linha(String nome, String tabela, String... filtros) {
        rota(nome, Forma.LINHA, tabela, null, filtros);
    }

    private static void envelope(String nome, String chave, String tabela, String... filtros) {
        rota(nome, Forma.ENVELOPE, tabela, chave, filtros);
    }

    private static void confere(String nome) {
        rota(nome, Forma.CONFERE, null, null);
    }

    private static void objeto(String nome, String ids) {
        rota(nome, Forma.OBJETO, null, ids);
    }

    private static void texto(String nome, String resposta) {
        rota(nome, Forma.TEXTO, null, resposta);
    }

    /**
     * Writes that change a table, so that later reads see them: with no filters the first
     * argument is added to the table as a row; with filters the rows that pass them are removed;
     * with summed columns (somaEfeito) they are added to the row with the same key columns, or the
     * argument is added as a row when there is none.
     */
    private static final Map<String, Rota> EFEITOS = new HashMap<>();

    private static void efeito(String nome, String tabela, String... filtros) {
        EFEITOS.put(nome, new Rota(null, tabela, null, filtros));
    }

    private static void somaEfeito(String nome, String tabela, String somadas, String... chaves) {
        EFEITOS.put(nome, new Rota(null, tabela, somadas, chaves));
    }

    static {
        // --- DataSnap reads ---
        lista("GetJSONListaEmpresas", "EMPRESAS");
        lista("GetJSONListaEmpresasWMS", "EMPRESAS");
        lista("GetJSONListaConferentes", "USUARIOS");
        lista("GetJSONListaUsuarios", "USUARIOS");
        lista("GetJSONLOCAL_ESTOQUE", "LOCAL_ESTOQUE");
        lista("GetJSONListaFornecedores", "FORNECEDORES");
        lista("GetJSONListaMarcas", "MARCAS");
        lista("GetJSONListaGrupos", "GRUPOS");
        lista("GetJSONListaSubgrupos", "SUBGRUPOS");
        lista("GetJSONListaDocas", "DOCAS");
        lista("GetJSONListaCodigosBarra", "CODIGOS_BARRA");
        lista("GetJSONSELECAO_PROD_MOTIVO", "SELECAO_PROD_MOTIVO");
        lista("GetJSONListaProdutos", "PRODUTOS");
        lista("GetJSONListaTODOSProdutos", "PRODUTOS");
        lista("GetJSONListaProdutosPaginacao", "PRODUTOS", "limit:0", "offset:1");
        lista("GetJSONListaTodosProdutosPaginacao", "PRODUTOS", "limit:0", "offset:1");
        lista("GetJSONListaProdutosPesquisa", "PRODUTOS", "PESQUISA~PROD|D|EAN|DUN14", "IGNORA_PRODUTO_LOCAL_ESTOQUE!PROD");
        linha("GetJSONProdutoEstoque", "PRODUTOS", "0=PROD|COD_PROD", "1=EAN|DUN14");
        lista("GetJSONListaSecoes", "SECOES");
        lista("GetJSONListaSecoes2", "SECOES");
        lista("GetJSONListaEstoqueAereoSecao2", "SECOES", "COD_SEC=COD_SEC", "RUA=RUA",
                "ID_LOCAL_ESTOQUE=ID_LOCAL_ESTOQUE", "PESQUISA~COD_SEC|DESCRICAO", "DESCRICAO~DESCRICAO",
                "TIPO_SECAO=TIPO", "IGNORA_SECAO!COD_SEC");
        lista("GetJSONListaEstoqueAereoSecaoPaginado", "SECOES", "limit:LIMIT", "offset:OFFSET");
        lista("GetJSONListaEstoqueAereoRuas", "RUAS", "0=ID_LOCAL_ESTOQUE");
        rota("GetCodSecFromDescricao", Forma.VALOR, "SECOES", "COD_SEC", "0=DESCRICAO", "1=ID_LOCAL_ESTOQUE");
        rota("GetJSONListaEstoqueAereo", Forma.ARMAZENADO, "ESTOQUE_AEREO", null, "PESQUISA~COD_PROD|PROD_DESC|DESCRICAO|COD_SEC|SECAO_DESC",
                "RUA=RUA", "ID_LOCAL_ESTOQUE=ID_LOCAL_ESTOQUE", "COD_PROD=COD_PROD", "TIPO_SECAO=TIPO", "IGNORA_SECAO!COD_SEC");
        linha("GetJSONEstoqueArmazenadoProduto", "ESTOQUE_ARMAZENADO", "0=COD_PROD", "1=ID_LOCAL_ESTOQUE");
        linha("GetJSONEstoqueRealProduto", "ESTOQUE_REAL", "0=COD_PROD", "1=COD_EMP");
        envelope("GetJSONListaDatasExistentes", "VENCIMENTOS", "ESTOQUE_AEREO", "COD_PROD=COD_PROD",
                "TIPO_SECAO=TIPO", "ID_LOCAL_ESTOQUE=ID_LOCAL_ESTOQUE", "DATA_MENOR_QUE<DATA_VENCIMENTO");
        envelope("GetJSONListaDatasMovimentadas", "VENCIMENTOS", "VENCIMENTOS", "COD_PROD=COD_PROD");
        confere("GetJSONProdutosSecao");
        lista("GetJSONListaRessuprimento", "RESSUPRIMENTO", "ID_LOCAL_ESTOQUE=ID_LOCAL_ESTOQUE");
        lista("GetJSONListaCargasEstoque", "CARGAS", "0=SITUACAO", "1=ID_LOCAL_ESTOQUE");
        lista("GetJSONCargaEstoque", "CARGAS", "0=COD_BORD");   // + its items: cargaComItens
        envelope("GetJSONListaItensCargaEstoque2", "PRODUTOS", "CARGA_ITENS", "0=COD_BORD", "1=COD_PROD");   // + suppliers, streets, checks: itensCarga
        lista("GetJSONListaSeparacoesProduto", "CARGA_SEPARACOES", "0=COD_BORD", "1=COD_PROD");
        lista("GetJSONListaConferenciasProduto", "CARGA_CONFERENCIAS", "0=COD_BORD", "1=COD_PROD");
        lista("GetJSONListaOrcamentosEstoque", "ORCAMENTOS", "0=SITUACAO", "1=ID_LOCAL_ESTOQUE");
        lista("GetJSONListaOrcamentosEstoque2", "ORCAMENTOS", "SITUACAO=SITUACAO", "ID_LOCAL_ESTOQUE=ID_LOCAL_ESTOQUE", "COD_BORD=COD_BORD");
        lista("GetJSONOrcamentoEstoque", "ORCAMENTOS", "0=COD_EMP", "1=COD_PED", "2=DIGITO");
        envelope("GetJSONListaItensOrcamentoEstoque2", "PRODUTOS", "ORCAMENTO_ITENS", "0=COD_EMP", "1=COD_PED", "2=DIGITO", "3=COD_PROD");
        lista("GetJSONListaSeparacoesProdutoOrcamento", "ORCAMENTO_SEPARACOES", "0=COD_EMP", "1=COD_PED", "2=DIGITO", "3=COD_PROD");
        lista("GetJSONListaConferenciasProdutoOrcamento", "ORCAMENTO_CONFERENCIAS", "0=COD_EMP", "1=COD_PED", "2=DIGITO", "3=COD_PROD");
        envelope("GetJSONListaItensRetornoOrcamentoEstoque", "PRODUTOS", "ORCAMENTO_RETORNO_ITENS", "0=COD_EMP", "1=COD_PED", "2=DIGITO", "3=COD_PROD");
        envelope("ValidaSeparacaoOrcamento", "ITENS", "ORCAMENTO_VALIDACOES", "1=COD_EMP", "2=COD_PED", "3=DIGITO");
        lista("GetJSONListaViagensEstoque", "VIAGENS");
        lista("GetJSONViagemEstoque", "VIAGENS", "0=COD_VIAGEM");
        envelope("GetJSONListaItensRetornoViagemEstoque", "PRODUTOS", "VIAGEM_ITENS", "0=COD_VIAGEM", "1=COD_PROD");
        lista("GetJSONListaRetornoViagemSobras", "VIAGEM_SOBRAS", "COD_VIAGEM=COD_VIAGEM");
        lista("GetJSONListaNotasFiscaisEstoque", "NOTAS_FISCAIS");
        lista("GetJSONNotaFiscalEstoque", "NOTAS_FISCAIS", "0=CHAVE_NFE");
        lista("GetJSONListaConferenciaNota2Estoque", "CONFERENCIAS_NOTA2", "STATUS=STATUS", "PESQUISA~ID_CONF_CAB|DESCRICAO");
        linha("GetJSONConferenciaNota2Estoque", "CONFERENCIAS_NOTA2", "0=ID_CONF_CAB");
        lista("GetJSONListaItensContagemConferenciaNota2Estoque", "CONFERENCIA_NOTA2_CONTAGENS", "0=ID_CONF_CAB", "*1=ID_CONF_ITN", "2=COD_PROD");
        lista("GetJSONListaItensEnderecamentoConferenciaNota2Estoque", "CONFERENCIA_NOTA2_ENDERECAMENTOS", "0=ID_CONF_ITN");
        lista("GetJSONListaConferenciaNota2VolumesEstoque", "CONFERENCIA_NOTA2_VOLUMES", "STATUS=STATUS", "COD_PROD=COD_PROD",
                "ID_CONF_VOLUME=ID_CONF_VOLUME", "COD_BARRA=COD_BARRA");
        linha("GetJSONConferenciaNota2VolumeEstoque", "CONFERENCIA_NOTA2_VOLUMES", "0=ID_CONF_VOLUME");
        lista("GetJSONListaItensContagemConferenciaNota2VolumeEstoque", "CONFERENCIA_NOTA2_VOLUME_ITENS", "ID_CONF_VOLUME=ID_CONF_VOLUME", "COD_PROD=COD_PROD");
        lista("GetJSONListaConferenciasProdutoConferenciaNota2Volume", "CONFERENCIA_NOTA2_VOLUME_CONFERENCIAS", "ID_CONF_VOLUME=ID_CONF_VOLUME", "COD_PROD=COD_PROD");
        lista("GetJSONBALANCO_CAB", "BALANCOS");
        lista("GetJSONBalancoEstoque2", "BALANCO_SECOES", "0=ID_BALANCO_CAB");   // + its lines: balancoComItens
        lista("GetJSONListaItensBalancoSec", "BALANCO_ITENS", "0=ID_BALANCO_CAB", "*1=ID_BALANCO_SEC");
        lista("GetJSONListaSelecaoProdEstoque", "SELECAO_PROD", "ID_SELECAO_PROD_CAB=ID_SELECAO_PROD_CAB", "TIPO=TIPO",
                "SITUACAO=SITUACAO", "SITUACOES=SITUACAO", "COD_FUNC=COD_FUNC", "ID_LOCAL_ESTOQUE=ID_LOCAL_ESTOQUE", "COD_EMP=COD_EMP");
        lista("GetJSONListaQtdItensSelecaoProdEstoque", "SELECAO_PROD_ITENS", "ID_SELECAO_PROD_CAB=ID_SELECAO_PROD_CAB", "COD_PROD=COD_PROD");
        lista("GetJSONListaReposicaoEstoque", "REPOSICOES", "ID_REPOSICAO_CAB=ID_REPOSICAO_CAB");

        // --- DataSnap writes and checks ---
        objeto("GravaLoginDispositivo", "");   // special case below: the user must exist
        rota("GravaLogCarga", Forma.NADA, null, null);
        rota("GravaLogOrcamento", Forma.NADA, null, null);
        rota("SetArquivo", Forma.LOGICO, null, null);
        texto("SetJSONEstoqueAereo", "OK - {id}");
        texto("SetJSONEstoqueAereoSecao", "{id}");   // special case below: the section code
        for (String nome : new String[]{"SetJSONSecao", "SetJSONStatusCarga", "SetJSONImpressao",
                "CancelaItemRetornoViagemEstoque", "CancelaItemRetornoOrcamentoEstoque",
                "RemoveConferenciaProdutoOrcamento", "RemoveSeparacaoProdutoOrcamento",
                "CancelaConferenciaProdutoOrcamento", "CancelaSeparacaoProdutoOrcamento",
                "RemoveConferenciaProduto", "RemoveSeparacaoProduto", "CancelaConferenciaProduto",
                "CancelaSeparacaoProduto", "ConfirmaReenderecamento", "RemoverEstoqueAereoSecao",
                "RemoverCompletamenteEstoqueAereo", "MoverEstoqueAereo", "AdicionarEstoqueAereo",
                "AlteraQuantidadeEstoqueAereo", "AlteraDataVencimentoEstoqueAereo", "DescerEstoqueAereo",
                "DescerEstoqueAereo2", "MudarSecaoPickingProduto"}) {
            texto(nome, "OK");
        }
        objeto("SetJSONReposicao", "ID_REPOSICAO_CAB");
        objeto("SetJSONSelecaoProd", "ID_SELECAO_PROD_CAB");
        objeto("SetJSONConfVolume", "ID_CONF_VOLUME");
        objeto("SetJSONConfItn", "ID_CONF_CAB,ID_CONF_ITN");
        objeto("SetJSONBalancoSec", "ID_BALANCO_CAB,ID_BALANCO_SEC,ID_BALANCO_ITN");
        objeto("ConfirmaConferenciaNota2Estoque", "ID_CONF_ITN");
        objeto("ConfirmaEnderecamentoNota2Estoque", "ID_CONF_ITN");
        for (String nome : new String[]{"ValidaInicioSeparacaoConferenciaOrcamento", "ValidaInicioRetornoOrcamento",
                "ValidaInicioSeparacaoConferenciaCarga", "VerificaSeparacaoFinalizadaOrcamento",
                "ConfirmaSeparacaoReposicaoEstoque", "ConfirmaRetornoViagemEstoque", "ConfirmaItemRetornoViagemEstoque",
                "RemoveReposicaoEstoque", "InformarErroConferencia", "ConfirmaConferenciaNotaFiscalEstoque",
                "ConfirmaConferenciaCargaEstoque", "CancelaSeparacaoReposicaoEstoque", "InformarErroSeparacao",
                "SetNumeroCaixasCarga", "CancelaReposicaoEstoque", "CancelaItemConferenciaNota2VolumeEstoque",
                "InformaVolumeConferenciaOrcamento", "AlteraVencimentoVolumeEstoque", "ConfirmaReposicaoEstoque",
                "CancelaEnderecamentoConferenciaNota2Estoque", "ConfirmaPedidoReposicaoEstoque",
                "SetJSONAlteracaoProduto", "ConfirmaBalancoEstoque2", "ConfirmaSeparacaoCargaEstoque",
                "ConfirmaItemRetornoOrcamentoEstoque", "RemoveConferenciaNota2VolumeEstoque",
                "ConfirmaSeparacaoOrcamentoEstoque", "RemoveRetornoViagem2Sobra", "RemoveItemConferenciaNota2VolumeEstoque",
                "ConfirmaItemSelecaoProdEstoque", "ConfirmaSelecaoProdEstoque", "AlteraQuantidadeVolumeEstoque",
                "SetJSONRetornoViagem2Sobra", "CancelaLiberacaoReposicaoEstoque", "CancelaItemBalancoEstoque2",
                "SetNumeroCaixasViagem", "CancelaSelecaoProdEstoque", "ConfirmaConferenciaOrcamentoEstoque2",
                "ConfirmaItemConferenciaNota2Estoque", "ConfirmaLiberacaoReposicaoEstoque",
                "ConfirmaItemConferenciaNota2VolumeEstoque", "ConfirmaRetornoOrcamentoEstoque",
                "AtivaDesativaValidaFoornecedorCarga", "CancelaItemSelecaoProdEstoque", "ConfirmaItemBalancoEstoque2",
                "SetJSONBloqueioTelaConsultaProduto", "ConfirmaEnderecamentoItemConferenciaNota2Estoque",
                "ConfirmaConferenciaNota2VolumeEstoque", "CancelaPedidoReposicaoEstoque",
                "CancelaItemConferenciaNota2Estoque", "ConfirmaEnderecamentoConferenciaNota2VolumeEstoque"}) {
            objeto(nome, "");
        }

        // --- web API (/api/sincronizacao-ws/...): the body is the first argument ---
        lista("fornecedores", "FORNECEDORES", "limit:limit", "offset:offset");
        lista("produtos", "PRODUTOS", "limit:limit", "offset:offset");
        lista("grupos", "GRUPOS", "limit:limit", "offset:offset");
        lista("subgrupos", "SUBGRUPOS", "limit:limit", "offset:offset");
        lista("marcas", "MARCAS", "limit:limit", "offset:offset");
        lista("docas", "DOCAS", "limit:limit", "offset:offset");
        lista("codigos-barra", "CODIGOS_BARRA", "limit:limit", "offset:offset");
        lista("funcionarios", "USUARIOS", "limit:limit", "offset:offset");
        lista("secoes", "SECOES", "COD_SEC=COD_SEC", "RUA=RUA", "ID_LOCAL_ESTOQUE=ID_LOCAL_ESTOQUE",
                "PESQUISA~COD_SEC|DESCRICAO", "DESCRICAO~DESCRICAO", "limit:limit", "offset:offset");
        lista("wms/produtos", "PRODUTOS", "PESQUISA~PROD|D|EAN|DUN14", "IGNORA_PRODUTO_LOCAL_ESTOQUE!PROD");
        lista("wms/ruas", "RUAS", "id_local_estoque=ID_LOCAL_ESTOQUE");
        rota("wms/armazenados", Forma.ARMAZENADO, "ESTOQUE_AEREO", null, "PESQUISA~COD_PROD|PROD_DESC|COD_SEC|SECAO_DESC",
                "RUA=RUA", "ID_LOCAL_ESTOQUE=ID_LOCAL_ESTOQUE", "COD_PROD=COD_PROD", "TIPO_SECAO=TIPO", "IGNORA_SECAO!COD_SEC");
        linha("wms/produto-estoque-real", "ESTOQUE_REAL", "cod_prod=COD_PROD", "cod_emp=COD_EMP");
        linha("wms/produto-estoque-armazenado", "ESTOQUE_ARMAZENADO", "cod_prod=COD_PROD", "id_local_estoque=ID_LOCAL_ESTOQUE");
        linha("wms/valida-bloqueio-tela-consulta-produto", "BLOQUEIO_TELA_CONSULTA_PRODUTO");
        confere("wms/reenderecamento/produtos-secao");
        lista("wms/ressuprimento/itens", "RESSUPRIMENTO", "ID_LOCAL_ESTOQUE=ID_LOCAL_ESTOQUE");
        envelope("wms/reposicao/itens", "DADOS", "REPOSICAO_ITENS", "ID_REPOSICAO_CAB=ID_REPOSICAO_CAB", "COD_PROD=COD_PROD");
        lista("wms/balanco/itens", "BALANCO_ITENS", "id_balanco_cab=ID_BALANCO_CAB", "*id_balanco_sec=ID_BALANCO_SEC");
        lista("wms/carga-sep-conf/cargas", "CARGAS", "situacao=SITUACAO", "id_local_estoque=ID_LOCAL_ESTOQUE");
        lista("wms/carga-sep-conf/carga", "CARGAS", "cod_bord=COD_BORD");
        confere("wms/carga-sep-conf/valida");
        envelope("wms/carga-sep-conf/itens", "PRODUTOS", "CARGA_ITENS", "cod_bord=COD_BORD", "cod_prod=COD_PROD");
        lista("wms/carga-sep-conf/separacoes-produto", "CARGA_SEPARACOES", "cod_bord=COD_BORD", "cod_prod=COD_PROD");
        lista("wms/carga-sep-conf/conferencias-produto", "CARGA_CONFERENCIAS", "cod_bord=COD_BORD", "cod_prod=COD_PROD");
        objeto("wms/carga-sep-conf/usuario-salva-rua", "");
        objeto("wms/carga-sep-conf/ativa-desativa-validacao-separacao-carga-funcionario", "");
        objeto("wms/carga-sep-conf/ativa-desativa-validacao-separacao-fornecedor-funcionario", "");
        objeto("wms/carga-sep-conf/ativa-desativa-validacao-separacao-rua-funcionario", "");
        envelope("wms/orcamento-sep-conf/itens", "PRODUTOS", "ORCAMENTO_ITENS", "cod_emp=COD_EMP", "cod_ped=COD_PED", "digito=DIGITO", "cod_prod=COD_PROD");
        lista("wms/entrada-nota/conferencia-itens", "CONFERENCIA_NOTA2_CONTAGENS", "id_conf_cab=ID_CONF_CAB", "*id_conf_itn=ID_CONF_ITN", "cod_prod=COD_PROD");
        lista("wms/entrada-nota/enderecamento-itens", "CONFERENCIA_NOTA2_ENDERECAMENTOS", "id_conf_itn=ID_CONF_ITN");
        lista("wms/entrada-nota/volumes", "CONFERENCIA_NOTA2_VOLUMES", "STATUS=STATUS", "COD_PROD=COD_PROD",
                "ID_CONF_VOLUME=ID_CONF_VOLUME", "COD_BARRA=COD_BARRA");
        lista("wms/entrada-nota/volume-itens", "CONFERENCIA_NOTA2_VOLUME_ITENS", "ID_CONF_VOLUME=ID_CONF_VOLUME", "COD_PROD=COD_PROD");
        lista("wms/viagem-retorno/vencimentos", "VIAGEM_VENCIMENTOS", "cod_viagem=COD_VIAGEM");

        // --- writes that change the data ---
        somaEfeito("ConfirmaItemRetornoViagemEstoque", "VIAGEM_ITENS", "QTD,QTD_AVARIA,QTD_FALTA,QTD_SOBRA",
                "COD_VIAGEM", "COD_PROD", "DATA_VENCIMENTO", "ID_DEVOLUCAO_ITN");
        efeito("CancelaItemRetornoViagemEstoque", "VIAGEM_ITENS", "COD_VIAGEM=COD_VIAGEM", "COD_PROD=COD_PROD",
                "ID_DEVOLUCAO_ITN=ID_DEVOLUCAO_ITN", "DATA_VENCIMENTO=DATA_VENCIMENTO");
        somaEfeito("ConfirmaItemConferenciaNota2Estoque", "CONFERENCIA_NOTA2_CONTAGENS", "QTD_CONTAGEM,QTD_FALTA", "ID_CONF_CAB", "ID_CONF_ITN");
        efeito("RemoveConferenciaNota2VolumeEstoque", "CONFERENCIA_NOTA2_VOLUMES", "ID_CONF_VOLUME=ID_CONF_VOLUME");
        efeito("RemoveRetornoViagem2Sobra", "VIAGEM_SOBRAS", "UUID=UUID");
        efeito("CancelaPedidoReposicaoEstoque", "REPOSICAO_ITENS", "ID_REPOSICAO_CAB=ID_REPOSICAO_CAB", "ID_REPOSICAO_PED=ID_REPOSICAO_PED");
        somaEfeito("ConfirmaItemRetornoOrcamentoEstoque", "ORCAMENTO_RETORNO_ITENS", "QTD,QTD_AVARIA,QTD_FALTA",
                "COD_EMP", "COD_PED", "DIGITO", "COD_PROD", "DATA_VENCIMENTO");
    }

    // ---------------------------------------------------------------------------------------------
    // HTTP
    // ---------------------------------------------------------------------------------------------

    private void atender(HttpExchange troca) throws IOException {
        try {
            String caminho = troca.getRequestURI().getPath();
            if (troca.getRequestMethod().equals("GET") && caminho.equals("/writes")) {
                responder(troca, 200, writes());
                return;
            }
            boolean datasnap = caminho.startsWith(DATASNAP);
            boolean imagem = troca.getRequestMethod().equals("GET") && caminho.startsWith(WEB + "imagens/");
            if (!(imagem || troca.getRequestMethod().equals("POST") && (datasnap || caminho.startsWith(WEB)))) {
                responder(troca, 404, erro("Not Found"));
                return;
            }
            String dispositivo = dispositivo(troca);
            if (primeira(tabela("DISPOSITIVOS"), "ID", dispositivo) == null) {
                responder(troca, 403, erro("Forbidden"));
                return;
            }
            if (imagem) {
                String bruto = troca.getRequestURI().getRawPath();
                enviarImagem(troca, URLDecoder.decode(bruto.substring(bruto.lastIndexOf('/') + 1), StandardCharsets.UTF_8));
                return;
            }
            String nome = caminho.substring(datasnap ? DATASNAP.length() : WEB.length());
            String texto = new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonElement corpo = texto.isBlank() ? new JsonObject() : JsonParser.parseString(texto);
            JsonArray args;
            if (datasnap) {
                JsonElement p = corpo.getAsJsonObject().get("_parameters");
                args = p != null && p.isJsonArray() ? p.getAsJsonArray() : new JsonArray();
            } else {
                args = new JsonArray();
                args.add(corpo);
            }
            if (retirarFalha(nome)) {
                responder(troca, 500, erro("Falha no servidor"));
                return;
            }
            Rota rota = ROTAS.get(nome);
            if (rota == null) {
                responder(troca, 404, erro("Método desconhecido: " + nome));
                return;
            }
            JsonElement resposta = responder(nome, rota, args, dispositivo, datasnap);
            if (datasnap) {
                JsonArray result = new JsonArray();
                result.add(resposta);
                JsonObject envelope = new JsonObject();
                envelope.add("result", result);
                resposta = envelope;
            }
            responder(troca, 200, resposta);
        } catch (RuntimeException e) {
            e.printStackTrace();
            responder(troca, 500, erro(String.valueOf(e.getMessage())));
        }
    }

    /** A product image: the file of that name under /standin/imagens/ beside the seed, or 404. */
    private static void enviarImagem(HttpExchange troca, String nome) throws IOException {
        InputStream in = StandInServer.class.getResourceAsStream("/standin/imagens/" + nome);
        if (in == null) {
            responder(troca, 404, erro("Not Found"));
            return;
        }
        byte[] bytes;
        try (InputStream i = in) {
            bytes = i.readAllBytes();
        }
        troca.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = troca.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String dispositivo(HttpExchange troca) {
        String auth = troca.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Basic ")) return "";
        String usuario = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
        int i = usuario.indexOf(':');
        return i < 0 ? usuario : usuario.substring(0, i);
    }

    private static JsonObject erro(String mensagem) {
        JsonObject o = new JsonObject();
        o.addProperty("error", mensagem);
        return o;
    }

    private static void responder(HttpExchange troca, int status, JsonElement corpo) throws IOException {
        byte[] bytes = new Gson().toJson(corpo).getBytes(StandardCharsets.UTF_8);
        troca.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        troca.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = troca.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Answers
    // ---------------------------------------------------------------------------------------------

    private JsonElement responder(String nome, Rota rota, JsonArray args, String dispositivo, boolean datasnap) {
        if (nome.equals("GetJSONConferenciaNota2Estoque")) return conferenciaNota2(rota, args);
        if (nome.equals("GetJSONCargaEstoque")) return cargaComItens(filtrar(rota, args));
        if (nome.equals("GetJSONBalancoEstoque2")) return balancoComItens(filtrar(rota, args));
        if ("CARGA_ITENS".equals(rota.tabela)) return itensCarga(rota, args, datasnap);
        if (rota.forma == Forma.ARMAZENADO || "SECOES".equals(rota.tabela)) args = pesquisaPorCodigoBarra(args);
        switch (rota.forma) {
            case LISTA:
                return filtrar(rota, args);
            case LINHA: {
                String codBarra = nome.equals("GetJSONProdutoEstoque") && args.size() > 1 ? texto(args.get(1)) : null;
                if (codBarra != null && !codBarra.isEmpty()) {
                    // A barcode, when given, finds the product (the code then comes as "00000").
                    args = args.deepCopy();
                    args.set(0, new JsonPrimitive(""));
                }
                JsonArray linhas = filtrar(rota, args);
                if (linhas.size() == 0 && rota.tabela.equals("ESTOQUE_REAL")) return semEstoque();
                return linhas.size() > 0 ? linhas.get(0) : new JsonObject();
            }
            case ENVELOPE: {
                JsonObject o = sucesso("S", "");
                o.add(rota.chave, filtrar(rota, args));
                return o;
            }
            case VALOR: {
                JsonArray linhas = filtrar(rota, args);
                JsonElement v = linhas.size() > 0 ? linhas.get(0).getAsJsonObject().get(rota.chave) : null;
                return new JsonPrimitive(v == null || v.isJsonNull() ? "" : v.getAsString());
            }
            case CONFERE:
                return sucesso("S", "");
            case ARMAZENADO:
                return agrupar(filtrar(rota, args), texto(valor(args, "AGRUPADO_POR")));
            default:
                return gravar(nome, rota, args, dispositivo, datasnap);
        }
    }

    private synchronized JsonElement gravar(String nome, Rota rota, JsonArray args, String dispositivo, boolean datasnap) {
        JsonObject gravacao = new JsonObject();
        gravacao.addProperty("device", dispositivo);
        if (datasnap) {
            gravacao.addProperty("method", nome);
            gravacao.add("params", args.deepCopy());
        } else {
            gravacao.addProperty("path", WEB + nome);
            gravacao.add("body", args.get(0).deepCopy());
        }
        gravacoes.add(gravacao);
        if (nome.equals("ConfirmaSeparacaoCargaEstoque") || nome.equals("ConfirmaConferenciaCargaEstoque")
                || nome.equals("ConfirmaSeparacaoOrcamentoEstoque") || nome.equals("ConfirmaConferenciaOrcamentoEstoque2")) {
            somarItensCarga(args, nome.startsWith("ConfirmaSeparacao"));
        }
        if (args.size() > 0 && args.get(0).isJsonObject()) reposicaoEBalanco(nome, args.get(0).getAsJsonObject());
        if (args.size() > 0) retornosEBalancos(nome, args);
        estoqueEReposicao(nome, args);
        cancelarEMarcarCarga(nome, args);
        Rota efeito = EFEITOS.get(nome);
        if (efeito != null && args.size() > 0 && args.get(0).isJsonObject()) {
            JsonArray linhas = tabela(efeito.tabela);
            if (!tabelas.has(efeito.tabela)) tabelas.add(efeito.tabela, linhas);
            if (efeito.chave != null) {
                if (!somarNaMesma(linhas, args.get(0).getAsJsonObject(), efeito.filtros, efeito.chave.split(","))) linhas.add(args.get(0).deepCopy());
            } else if (efeito.filtros.length == 0) linhas.add(args.get(0).deepCopy());
            else for (int i = linhas.size() - 1; i >= 0; i--) {
                if (atende(linhas.get(i).getAsJsonObject(), efeito.filtros, args)) linhas.remove(i);
            }
        }
        switch (rota.forma) {
            case OBJETO: {
                if (nome.equals("GravaLoginDispositivo")) {
                    // The login is recorded for a user the server knows.
                    String codFunc = texto(valor(args, "COD_FUNC"));
                    return primeira(tabela("USUARIOS"), "COD_FUNC", codFunc) != null
                            ? sucesso("S", "") : sucesso("N", "Funcionário não encontrado: " + codFunc);
                }
                if (nome.equals("SetJSONBloqueioTelaConsultaProduto")) {
                    // The lock the lookup screen's check reads back (wms/valida-bloqueio-tela-consulta-produto).
                    tabela("BLOQUEIO_TELA_CONSULTA_PRODUTO").get(0).getAsJsonObject()
                            .addProperty("BLOQUEADO", "S".equals(texto(valor(args, "0.BLOQUEADO"))));
                }
                JsonObject o = sucesso("S", "");
                for (String id : rota.chave.split(",")) {
                    if (id.isEmpty()) continue;
                    String dado = texto(valor(args, id));
                    o.addProperty(id, dado == null || dado.isEmpty() || dado.equals("0") ? ++sequencia : new BigDecimal(dado).intValue());
                }
                if (nome.endsWith("SelecaoProd") || nome.endsWith("SelecaoProdEstoque")) selecaoProd(nome, args.get(0).getAsJsonObject(), o);
                notaEntrada(nome, args, o);
                return o;
            }
            case TEXTO:
                if (nome.equals("RemoverEstoqueAereoSecao") && primeira(tabela("ESTOQUE_AEREO"), "COD_SEC", texto(valor(args, "0"))) != null)
                    return new JsonPrimitive("EXISTE");   // a section that still holds stock stays
                if (nome.equals("SetJSONEstoqueAereoSecao")) {   // an edit keeps its code, a new section gets one
                    String codSec = texto(valor(args, "COD_SEC"));
                    return new JsonPrimitive(codSec != null && !codSec.isEmpty() ? codSec : String.format("%05d", ++sequencia));
                }
                return new JsonPrimitive(rota.chave.contains("{id}") ? rota.chave.replace("{id}", String.valueOf(++sequencia)) : rota.chave);
            case LOGICO:
                return new JsonPrimitive(true);
            default:
                return JsonNull.INSTANCE;
        }
    }

    /**
     * An inbound conference as its download reads it: the header row with SUCESSO "S" and its items
     * (ITENS, the rows of CONFERENCIA_NOTA2_CONTAGENS of that ID_CONF_CAB); an unknown one is
     * ERRO "NAO_ECONTRADO", the code the app checks.
     */
    private JsonElement conferenciaNota2(Rota rota, JsonArray args) {
        JsonArray linhas = filtrar(rota, args);
        if (linhas.size() == 0) {
            JsonObject o = sucesso("N", "Conferência não encontrada.");
            o.addProperty("ERRO", "NAO_ECONTRADO");
            return o;
        }
        JsonObject o = linhas.get(0).getAsJsonObject();
        o.addProperty("SUCESSO", "S");
        o.addProperty("MSG", "");
        JsonArray itens = new JsonArray();
        for (JsonElement l : tabela("CONFERENCIA_NOTA2_CONTAGENS")) {
            if (igual(texto(campo(l.getAsJsonObject(), "ID_CONF_CAB")), texto(o.get("ID_CONF_CAB")))) itens.add(l.deepCopy());
        }
        o.add("ITENS", itens);
        return o;
    }

    /**
     * An invoice's receiving kept as its screens read it back. Count: an added item (SetJSONConfItn)
     * joins CONFERENCIA_NOTA2_CONTAGENS with the ids answered, off the invoice (QTD 0); a cancelled
     * line's count and shortage go back to 0; a confirmed count moves the conference to addressing
     * (STATUS "2"), a confirmed addressing off it ("3"). Addressing: a line joins
     * CONFERENCIA_NOTA2_ENDERECAMENTOS (section name, product units) and adds to its item's
     * QTD_ENDERECADA, a cancelled one leaves and takes it off. Pallets: a new volume joins
     * CONFERENCIA_NOTA2_VOLUMES to address (STATUS "2") with the id answered and its label, an
     * addressed one is off that list ("3") with the expiry or quantity sent, and a volume's QTD or
     * DATA_VENCIMENTO is changed as sent (a removed one leaves by EFEITOS).
     */
    private void notaEntrada(String nome, JsonArray args, JsonObject resposta) {
        JsonObject dado = args.size() > 0 && args.get(0).isJsonObject() ? args.get(0).getAsJsonObject() : new JsonObject();
        switch (nome) {
            case "SetJSONConfItn": {
                JsonObject linha = new JsonObject();
                for (String c : new String[]{"ID_CONF_CAB", "ID_CONF_ITN"}) linha.add(c, resposta.get(c));
                for (String c : new String[]{"COD_PROD", "TIPO", "DATA_VENCIMENTO", "QTD_CONTAGEM"}) linha.add(c, dado.get(c));
                for (String c : new String[]{"QTD", "QTD_FALTA", "QTD_ENDERECADA"}) linha.addProperty(c, 0);
                tabela("CONFERENCIA_NOTA2_CONTAGENS").add(linha);
                break;
            }
            case "CancelaItemConferenciaNota2Estoque":
                for (JsonObject linha : linhas("CONFERENCIA_NOTA2_CONTAGENS", "ID_CONF_ITN", texto(dado.get("ID_CONF_ITN")))) {
                    linha.addProperty("QTD_CONTAGEM", 0);
                    linha.addProperty("QTD_FALTA", 0);
                }
                break;
            case "ConfirmaConferenciaNota2Estoque":
            case "ConfirmaEnderecamentoNota2Estoque":
                for (JsonObject cab : linhas("CONFERENCIAS_NOTA2", "ID_CONF_CAB", texto(dado.get("ID_CONF_CAB")))) {
                    cab.addProperty("STATUS", nome.contains("Enderecamento") ? "3" : "2");
                }
                break;
            case "ConfirmaEnderecamentoItemConferenciaNota2Estoque": {
                JsonObject linha = new JsonObject();
                linha.addProperty("ID_CONF_ITN_END", ++sequencia);
                for (String c : new String[]{"ID_CONF_ITN", "COD_PROD", "COD_SEC", "NR_LOTE", "DATA_VENCIMENTO", "QTD"}) linha.add(c, dado.get(c));
                JsonObject secao = primeira(tabela("SECOES"), "COD_SEC", texto(dado.get("COD_SEC")));
                linha.addProperty("NOME_SECAO", secao == null ? "" : texto(secao.get("DESCRICAO")));
                doProduto(linha, "QTD_CONV", "UNIDADE=UND", "UNID_CONV");
                tabela("CONFERENCIA_NOTA2_ENDERECAMENTOS").add(linha);
                enderecada(linha, BigDecimal.ONE);
                break;
            }
            case "CancelaEnderecamentoConferenciaNota2Estoque": {
                JsonArray enderecamentos = tabela("CONFERENCIA_NOTA2_ENDERECAMENTOS");
                for (int i = enderecamentos.size() - 1; i >= 0; i--) {
                    JsonObject linha = enderecamentos.get(i).getAsJsonObject();
                    if (!igual(texto(linha.get("ID_CONF_ITN_END")), texto(dado.get("ID_CONF_ITN_END")))) continue;
                    enderecamentos.remove(i);
                    enderecada(linha, BigDecimal.ONE.negate());
                }
                break;
            }
            case "SetJSONConfVolume": {
                JsonObject volume = new JsonObject();
                volume.add("ID_CONF_VOLUME", resposta.get("ID_CONF_VOLUME"));
                volume.addProperty("STATUS", "2");
                volume.addProperty("SIT_ATUAL", "2");
                volume.addProperty("DATA_CADASTRO", agora());
                for (String c : new String[]{"COD_FUNC", "COD_PROD", "QTD", "DATA_VENCIMENTO", "ID_CONF_CAB", "ID_CONF_ITN"}) {
                    if (dado.has(c)) volume.add(c, dado.get(c));
                }
                JsonObject cab = primeira(tabela("CONFERENCIAS_NOTA2"), "ID_CONF_CAB", texto(dado.get("ID_CONF_CAB")));
                if (cab != null) volume.add("CONF_DESC", cab.get("DESCRICAO"));
                doProduto(volume, "COD_FORN=FORN", "DESCRICAO=D", "UNIDADE=UND", "QTD_CONV", "UNID_CONV", "DIAS_MIN_RECEBIMENTO", "VEND_FRACAO");
                // the label the app prints for the volume (Impressora): "22222", the id in 7 digits, "0"
                volume.addProperty("COD_BARRA", String.format("22222%07d0", resposta.get("ID_CONF_VOLUME").getAsInt()));
                tabela("CONFERENCIA_NOTA2_VOLUMES").add(volume);
                break;
            }
            case "ConfirmaEnderecamentoConferenciaNota2VolumeEstoque":
                for (JsonObject volume : linhas("CONFERENCIA_NOTA2_VOLUMES", "ID_CONF_VOLUME", texto(dado.get("ID_CONF_VOLUME")))) {
                    volume.addProperty("STATUS", "3");
                    String vencimento = texto(dado.get("NEW_DT_VENC"));
                    if (vencimento != null && !vencimento.isEmpty())
                        volume.addProperty("DATA_VENCIMENTO", vencimento.equalsIgnoreCase("indeterminado") ? "" : vencimento);
                    if (dado.has("NEW_QTD")) volume.add("QTD", dado.get("NEW_QTD"));
                }
                break;
            case "AlteraQuantidadeVolumeEstoque":
            case "AlteraVencimentoVolumeEstoque":
                for (JsonObject volume : linhas("CONFERENCIA_NOTA2_VOLUMES", "ID_CONF_VOLUME", texto(args.get(0)))) {
                    volume.add(nome.contains("Quantidade") ? "QTD" : "DATA_VENCIMENTO", args.get(1));
                }
                break;
        }
    }

    /** Adds (sinal 1) or takes off (-1) an address line's QTD to its count line's QTD_ENDERECADA. */
    private void enderecada(JsonObject enderecamento, BigDecimal sinal) {
        for (JsonObject item : linhas("CONFERENCIA_NOTA2_CONTAGENS", "ID_CONF_ITN", texto(enderecamento.get("ID_CONF_ITN")))) {
            somar(item, "QTD_ENDERECADA", new JsonPrimitive(enderecamento.get("QTD").getAsBigDecimal().multiply(sinal)));
        }
    }

    /** Copies the line's product (COD_PROD) columns, each "COLUMN" or "COLUMN=PRODUCT_COLUMN", that the product has. */
    private void doProduto(JsonObject linha, String... colunas) {
        JsonObject produto = primeira(tabela("PRODUTOS"), "PROD", texto(linha.get("COD_PROD")));
        for (String c : colunas) {
            String[] par = c.split("=");
            JsonElement v = produto == null ? null : campo(produto, par[par.length - 1]);
            if (v != null) linha.add(par[0], v);
        }
    }

    /**
     * A search (PESQUISA) that is a barcode read by the reader searches the code it labels: a
     * section's label (SECOES.CODIGO_BARRA), a product's EAN or DUN14 or one of its CODIGOS_BARRA.
     */
    private JsonArray pesquisaPorCodigoBarra(JsonArray args) {
        String pesquisa = texto(valor(args, "PESQUISA"));
        if (pesquisa == null || pesquisa.isEmpty()) return args;
        String[][] rotulos = {{"SECOES", "CODIGO_BARRA", "COD_SEC"}, {"PRODUTOS", "EAN", "PROD"},
                {"PRODUTOS", "DUN14", "PROD"}, {"CODIGOS_BARRA", "CODIGO_BARRA", "COD_PROD"}};
        for (String[] r : rotulos) {
            JsonObject achado = primeira(tabela(r[0]), r[1], pesquisa);
            if (achado == null) continue;
            JsonArray copia = args.deepCopy();
            copia.get(0).getAsJsonObject().add("PESQUISA", achado.get(r[2]));
            return copia;
        }
        return args;
    }

    /** Live stock of a product with no ESTOQUE_REAL row: that table's figures (QTD_...) at zero, as a server that sums stock answers. */
    private JsonObject semEstoque() {
        JsonObject o = new JsonObject();
        for (JsonElement l : tabela("ESTOQUE_REAL")) {
            for (String c : l.getAsJsonObject().keySet()) if (c.startsWith("QTD_")) o.addProperty(c, 0);
        }
        return o;
    }

    /** Stored-stock rows grouped by section (the SECOES row plus ITENS) or by product, or as they are. */
    private JsonArray agrupar(JsonArray linhas, String agrupadoPor) {
        boolean porSecao = "SECAO".equalsIgnoreCase(agrupadoPor);
        if (!porSecao && !"PRODUTO".equalsIgnoreCase(agrupadoPor)) return linhas;
        JsonArray grupos = new JsonArray();
        Map<String, JsonObject> porChave = new HashMap<>();
        for (JsonElement l : linhas) {
            JsonObject linha = l.getAsJsonObject();
            String chave = texto(campo(linha, porSecao ? "COD_SEC" : "COD_PROD"));
            JsonObject grupo = porChave.get(chave);
            if (grupo == null) {
                if (porSecao) {
                    JsonObject secao = primeira(tabela("SECOES"), "COD_SEC", chave);
                    grupo = secao != null ? secao.deepCopy() : new JsonObject();
                } else {
                    grupo = new JsonObject();
                    grupo.addProperty("COD_PROD", chave);
                    grupo.add("COD_NO_FOR", campo(linha, "PROD_COD_NO_FOR"));
                    grupo.add("DESCRICAO", campo(linha, "PROD_DESC"));
                }
                grupo.add("ITENS", new JsonArray());
                porChave.put(chave, grupo);
                grupos.add(grupo);
            }
            grupo.getAsJsonArray("ITENS").add(linha);
        }
        return grupos;
    }

    /**
     * A lot or quick count kept as the app reads it back: a new header (SetJSONSelecaoProd) joins
     * SELECAO_PROD, a closed one is finished (SITUACAO "2"), a dropped one cancelled ("0"); a
     * confirmed item adds its quantity to its line of SELECAO_PROD_ITENS (one line per product,
     * section, reason and expiry, with the product's supplier and the section's street); a cancelled
     * item (by ID_ESTOQUE_AEREO) leaves it.
     */
    private void selecaoProd(String nome, JsonObject dado, JsonObject resposta) {
        if (nome.equals("SetJSONSelecaoProd")) {
            JsonObject cab = dado.deepCopy();
            cab.add("ID_SELECAO_PROD_CAB", resposta.get("ID_SELECAO_PROD_CAB"));
            cab.addProperty("NOME_FUNC", doFuncionario(texto(dado.get("COD_FUNC")), "NOME_FUNC"));
            cab.addProperty("DATA_CADASTRO", agora());
            tabelas.getAsJsonArray("SELECAO_PROD").add(cab);
            return;
        }
        if (!nome.contains("Item")) {   // the lot closed (SITUACAO "2", FINALIZADO) or dropped ("0", CANCELADO)
            for (JsonObject cab : linhas("SELECAO_PROD", "ID_SELECAO_PROD_CAB", texto(dado.get("ID_SELECAO_PROD_CAB")))) {
                cab.addProperty("SITUACAO", nome.startsWith("Confirma") ? "2" : "0");
            }
            return;
        }
        JsonArray itens = tabelas.getAsJsonArray("SELECAO_PROD_ITENS");
        if (nome.startsWith("Cancela")) {
            for (int i = itens.size() - 1; i >= 0; i--) {
                if (igual(texto(campo(itens.get(i).getAsJsonObject(), "ID_ESTOQUE_AEREO")), texto(dado.get("ID_ESTOQUE_AEREO")))) itens.remove(i);
            }
            return;
        }
        if (somarNaMesma(itens, dado, new String[]{"ID_SELECAO_PROD_CAB", "COD_PROD", "COD_SEC", "ID_SELECAO_PROD_MOTIVO", "DATA_VENCIMENTO"}, "QTD")) return;
        JsonObject linha = new JsonObject();
        for (String c : new String[]{"ID_SELECAO_PROD_CAB", "COD_PROD", "COD_SEC", "ID_SELECAO_PROD_MOTIVO", "QTD", "DATA_VENCIMENTO"}) {
            linha.add(c, dado.get(c));
        }
        linha.addProperty("ID_ESTOQUE_AEREO", ++sequencia);
        fornecedorERua(linha, dado);
        itens.add(linha);
    }

    /**
     * Returns, older-invoice checks and stock counts kept as their screens read them back: a checked
     * invoice (ConfirmaConferenciaNotaFiscalEstoque, by CHAVE_NFE) and a returned trip leave their
     * lists; a trip's surplus joins VIAGEM_SOBRAS with the user's APELIDO and NOM_FUNC; a cancelled
     * order-return line takes the product's lines of the same expiry, compared as dates (an undated
     * cancel only the undated ones); a line added to a stock count joins BALANCO_ITENS counted (and
     * recounted on a recount) under new ids, put in the data so that the answer gives them; a closed
     * count is counted, or recounted on a recount (a validation only leaves it as it is).
     */
    private void retornosEBalancos(String nome, JsonArray args) {
        JsonObject dado = args.get(0).isJsonObject() ? args.get(0).getAsJsonObject() : new JsonObject();
        boolean recontagem = "S".equals(texto(dado.get("RECONTAGEM")));
        if (nome.equals("ConfirmaConferenciaNotaFiscalEstoque")) {
            for (JsonObject nota : linhas("NOTAS_FISCAIS", "CHAVE_NFE", texto(args.get(0)))) tabela("NOTAS_FISCAIS").remove(nota);
        } else if (nome.equals("ConfirmaRetornoViagemEstoque")) {
            for (JsonObject viagem : linhas("VIAGENS", "COD_VIAGEM", texto(dado.get("COD_VIAGEM")))) tabela("VIAGENS").remove(viagem);
        } else if (nome.equals("SetJSONRetornoViagem2Sobra")) {
            JsonObject sobra = dado.deepCopy();
            sobra.addProperty("APELIDO", doFuncionario(texto(dado.get("COD_FUNC")), "APELIDO"));
            sobra.addProperty("NOM_FUNC", doFuncionario(texto(dado.get("COD_FUNC")), "NOME_FUNC"));
            tabelas.getAsJsonArray("VIAGEM_SOBRAS").add(sobra);
        } else if (nome.equals("CancelaItemRetornoOrcamentoEstoque")) {
            String[] chaves = {"COD_EMP=COD_EMP", "COD_PED=COD_PED", "DIGITO=DIGITO", "COD_PROD=COD_PROD"};
            JsonArray linhas = tabela("ORCAMENTO_RETORNO_ITENS");
            for (int i = linhas.size() - 1; i >= 0; i--) {
                JsonObject linha = linhas.get(i).getAsJsonObject();
                if (atende(linha, chaves, args) && mesmaData(texto(linha.get("DATA_VENCIMENTO")), texto(dado.get("DATA_VENCIMENTO")))) linhas.remove(i);
            }
        } else if (nome.equals("SetJSONBalancoSec")) {
            for (String id : new String[]{"ID_BALANCO_SEC", "ID_BALANCO_ITN"}) dado.addProperty(id, ++sequencia);
            JsonObject linha = new JsonObject();
            for (String c : new String[]{"ID_BALANCO_CAB", "ID_BALANCO_SEC", "ID_BALANCO_ITN", "COD_PROD", "COD_SEC", "NR_LOTE", "TIPO",
                    "VENC_INDETERMINADO", "DATA_VENCIMENTO", "QTD_CONTAGEM"}) linha.add(c, dado.get(c));
            linha.addProperty("CONTADO", "S");
            linha.addProperty("RECONTADO", recontagem ? "S" : "N");
            linha.addProperty("COD_FUNC_CONTADO", texto(dado.get("COD_FUNC")));
            linha.addProperty("QTD_ATU_B", 0);   // a line the count did not have: no stock of it there
            linha.addProperty("ESTOQUE_ZERADO", "N");
            linha.addProperty("ID_ESTOQUE_AEREO", 0);
            JsonObject secao = primeira(tabela("SECOES"), "COD_SEC", texto(dado.get("COD_SEC")));
            for (String[] c : new String[][]{{"SECAO_DESC", "DESCRICAO"}, {"SECAO_RUA", "RUA"}, {"SECAO_ID_LOCAL_ESTOQUE", "ID_LOCAL_ESTOQUE"}}) {
                linha.add(c[0], secao == null ? null : secao.get(c[1]));
            }
            tabelas.getAsJsonArray("BALANCO_ITENS").add(linha);
        } else if (nome.equals("ConfirmaBalancoEstoque2") && !"S".equals(texto(dado.get("VALIDACAO_BALANCO")))) {
            String marca = recontagem ? "RECONTADO" : "CONTADO";
            String id = texto(dado.get("ID_BALANCO_CAB"));
            for (JsonObject balanco : linhas("BALANCOS", "ID_BALANCO_CAB_TP_INT", id)) {
                balanco.addProperty(marca + "_TP_STR", "S");
                balanco.addProperty("DATA_HORA_" + marca + "_TP_DTM", agora());
            }
            for (JsonObject balanco : linhas("BALANCO_SECOES", "ID_BALANCO_CAB", id)) {
                balanco.addProperty(marca, "S");
                balanco.addProperty("DATA_HORA_" + marca, agora());
            }
        }
    }

    /** GetJSONBalancoEstoque2: the count's rows of BALANCO_SECOES, each with its lines (ITENS) of BALANCO_ITENS as they stand. */
    private synchronized JsonArray balancoComItens(JsonArray balancos) {
        for (JsonElement b : balancos) {
            JsonArray itens = new JsonArray();
            linhas("BALANCO_ITENS", "ID_BALANCO_CAB", texto(campo(b.getAsJsonObject(), "ID_BALANCO_CAB"))).forEach(l -> itens.add(l.deepCopy()));
            b.getAsJsonObject().add("ITENS", itens);
        }
        return balancos;
    }

    /** The same expiry: the same day however written, or both undated (missing or ""). */
    private static boolean mesmaData(String a, String b) {
        boolean semA = a == null || a.trim().isEmpty();
        boolean semB = b == null || b.trim().isEmpty();
        return semA || semB ? semA == semB : data(a).equals(data(b));
    }

    /** A column of the user COD_FUNC (USUARIOS), "" for a user the server does not know. */
    private String doFuncionario(String codFunc, String coluna) {
        JsonObject usuario = primeira(tabela("USUARIOS"), "COD_FUNC", codFunc);
        return usuario == null ? "" : texto(usuario.get(coluna));
    }

    /** Now, as the app writes a date and time. */
    private static String agora() {
        return new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new java.util.Date());
    }

    /** The product's supplier (COD_FORN) and the section's street (RUA) of a line the app sent. */
    private void fornecedorERua(JsonObject linha, JsonObject dado) {
        JsonObject produto = primeira(tabela("PRODUTOS"), "PROD", texto(dado.get("COD_PROD")));
        linha.addProperty("COD_FORN", produto == null ? "" : texto(produto.get("FORN")));
        JsonObject secao = primeira(tabela("SECOES"), "COD_SEC", texto(dado.get("COD_SEC")));
        linha.addProperty("RUA", secao == null ? "" : texto(secao.get("RUA")));
    }

    /**
     * Restock and stock-count lines kept as their screens read them back: a launched restock line
     * (ConfirmaPedidoReposicaoEstoque) joins REPOSICAO_ITENS with the product's supplier and the
     * section's street, nothing separated yet; a released product's lines of the order get STATUS
     * "1"; a counted stock-count line (BALANCO_ITENS, by ID_BALANCO_SEC) adds the quantity and is
     * counted by the user (on a recount it is recounted and holds the recount's own quantity), a
     * cancelled one is left not counted.
     */
    private void reposicaoEBalanco(String nome, JsonObject dado) {
        if (nome.equals("ConfirmaPedidoReposicaoEstoque")) {
            JsonObject linha = new JsonObject();
            for (String c : new String[]{"ID_REPOSICAO_CAB", "ID_LOCAL_ESTOQUE", "COD_PROD", "COD_SEC", "QTD"}) linha.add(c, dado.get(c));
            linha.addProperty("ID_REPOSICAO_PED", ++sequencia);
            linha.addProperty("STATUS", "0");
            fornecedorERua(linha, dado);
            semSeparacao(linha);
            tabelas.getAsJsonArray("REPOSICAO_ITENS").add(linha);
        } else if (nome.equals("ConfirmaLiberacaoReposicaoEstoque")) {
            for (JsonObject linha : linhas("REPOSICAO_ITENS", "ID_REPOSICAO_CAB", texto(dado.get("ID_REPOSICAO_CAB")))) {
                if (igual(texto(linha.get("COD_PROD")), texto(dado.get("COD_PROD")))) linha.addProperty("STATUS", "1");
            }
        } else if (nome.equals("ConfirmaItemBalancoEstoque2") || nome.equals("CancelaItemBalancoEstoque2")) {
            boolean contado = nome.startsWith("Confirma");
            boolean recontado = contado && "S".equals(texto(dado.get("RECONTAGEM")));
            for (JsonObject linha : linhas("BALANCO_ITENS", "ID_BALANCO_SEC", texto(dado.get("ID_BALANCO_SEC")))) {
                if (recontado) {
                    linha.add("QTD_CONTAGEM", dado.get("QTD"));
                    linha.addProperty("RECONTADO", "S");
                } else if (contado) somar(linha, "QTD_CONTAGEM", dado.get("QTD"));
                else linha.addProperty("QTD_CONTAGEM", 0);
                linha.addProperty("CONTADO", contado ? "S" : "N");
                linha.addProperty("COD_FUNC_CONTADO", contado ? texto(dado.get("COD_FUNC")) : "");
            }
        }
    }

    /**
     * Restocks, stored stock, sections and products kept as their screens read them back. A new
     * restock (SetJSONReposicao) joins REPOSICOES, by its user, with the id its answer hands out; a
     * confirmed one moves on a STATUS (0 launching, 1 separating, 2 releasing) and leaves after 2, as
     * a removed one does with its lines. A line's separation or shortage adds to it (with the stored
     * lot it was taken from), its cancel clears it, a cancelled release puts it back to STATUS 0.
     * Stored stock (ESTOQUE_AEREO): a new entry adds a row per section, the last one with the id its
     * answer hands out; a quantity taken down or moved leaves its row (gone at 0), a move adds it to
     * the same lot in the target section, a resupply (DescerEstoqueAereo2) also moves the figures of
     * the product's RESSUPRIMENTO row; quantity and expiry are changed, a removed row goes. A section
     * (SECOES) is added with the code its answer hands out or changed, and removed when it holds no
     * stock. A product's picking section (chosen, or the section at the address it is re-addressed
     * to) and its edited fields (CAMPO2) change its PRODUTOS row.
     */
    private void estoqueEReposicao(String nome, JsonArray args) {
        JsonObject dado = args.size() > 0 && args.get(0).isJsonObject() ? args.get(0).getAsJsonObject() : new JsonObject();
        JsonArray novas = new JsonArray();
        Map<String, String> picking = new java.util.LinkedHashMap<>();
        String local = texto(dado.get("ID_LOCAL_ESTOQUE"));
        if (nome.equals("SetJSONReposicao")) {
            JsonObject cab = dado.deepCopy();
            cab.addProperty("ID_REPOSICAO_CAB", sequencia + 1);   // the id the answer hands out
            cab.addProperty("NOME_FUNC", doFuncionario(texto(dado.get("COD_FUNC_CADASTRO")), "NOME_FUNC"));
            cab.addProperty("DATA_HORA_CADASTRO", agora());
            tabelas.getAsJsonArray("REPOSICOES").add(cab);
        } else if (nome.equals("ConfirmaReposicaoEstoque") || nome.equals("RemoveReposicaoEstoque")) {
            JsonObject cab = primeira(tabela("REPOSICOES"), "ID_REPOSICAO_CAB", texto(dado.get("ID_REPOSICAO_CAB")));
            if (cab == null) return;
            int status = Integer.parseInt(texto(cab.get("STATUS")));
            if (nome.startsWith("Confirma") && status < 2) {
                cab.addProperty("STATUS", String.valueOf(status + 1));
                return;
            }
            tabela("REPOSICOES").remove(cab);
            for (JsonObject linha : linhas("REPOSICAO_ITENS", "ID_REPOSICAO_CAB", texto(cab.get("ID_REPOSICAO_CAB")))) tabela("REPOSICAO_ITENS").remove(linha);
        } else if (nome.matches("(ConfirmaSeparacao|CancelaSeparacao|CancelaLiberacao)ReposicaoEstoque")) {
            JsonObject linha = primeira(tabela("REPOSICAO_ITENS"), "ID_REPOSICAO_PED", texto(dado.get("ID_REPOSICAO_PED")));
            if (linha == null) return;
            if (nome.startsWith("CancelaLiberacao")) linha.addProperty("STATUS", "0");
            else if (nome.startsWith("Cancela") && igual(texto(linha.get("SEP_ID")), texto(dado.get("ID_REPOSICAO_SEP")))) semSeparacao(linha);
            if (!nome.startsWith("Confirma")) return;
            somar(linha, "QTD_SEP", dado.get("QTD_SEP"));
            somar(linha, "QTD_FALTA", dado.get("QTD_FALTA"));
            JsonObject lote = primeira(tabela("ESTOQUE_AEREO"), "ID_ESTOQUE_AEREO", texto(dado.get("ID_ESTOQUE_AEREO")));
            if (lote == null) return;
            linha.addProperty("SEP_ID", ++sequencia);
            linha.add("SEP_ID_AEREO", lote.get("ID_ESTOQUE_AEREO"));
            String[][] doLote = {{"SEP_COD_SEC", "COD_SEC"}, {"SEP_NOME_SEC", "SECAO_DESC"}, {"SEP_TIPO_SEC", "TIPO"}, {"SEP_DATA_VENCIMENTO", "DATA_VENCIMENTO"}};
            for (String[] c : doLote) linha.addProperty(c[0], lote.has(c[1]) ? texto(lote.get(c[1])) : "");
        } else if (nome.matches("DescerEstoqueAereo2?|MoverEstoqueAereo|Altera\\w+EstoqueAereo|RemoverCompletamenteEstoqueAereo")) {
            JsonObject lote = primeira(tabela("ESTOQUE_AEREO"), "ID_ESTOQUE_AEREO", texto(args.get(0)));
            if (lote == null) return;
            if (nome.startsWith("Altera")) {
                lote.add(nome.contains("Quantidade") ? "QTD" : "DATA_VENCIMENTO", args.get(1));
                return;
            }
            JsonElement qtd = nome.startsWith("Remover") ? lote.get("QTD") : args.get(1);
            JsonPrimitive menos = new JsonPrimitive(qtd.getAsBigDecimal().negate());
            somar(lote, "QTD", menos);
            if (lote.get("QTD").getAsBigDecimal().signum() <= 0) tabela("ESTOQUE_AEREO").remove(lote);
            for (JsonObject r : linhas("RESSUPRIMENTO", "COD_PROD", texto(lote.get("COD_PROD")))) {
                if (!nome.equals("DescerEstoqueAereo2") || !igual(texto(r.get("ID_LOCAL_ESTOQUE")), texto(lote.get("ID_LOCAL_ESTOQUE")))) continue;
                somar(r, "QTD_PICKING", qtd);
                somar(r, "QTD_AEREO", menos);
                somar(r, "SUGESTAO", menos);
            }
            if (nome.startsWith("Mover")) {
                JsonObject destino = lote.deepCopy();
                destino.add("COD_SEC", args.get(2));
                destino.add("QTD", qtd);
                if (!somarNaMesma(tabela("ESTOQUE_AEREO"), destino, new String[]{"COD_SEC", "COD_PROD", "NR_LOTE", "DATA_VENCIMENTO"}, "QTD")) novas.add(destino);
            }
        } else if (nome.equals("SetJSONEstoqueAereo")) {
            JsonObject produto = primeira(tabela("PRODUTOS"), "PROD", texto(dado.get("COD_PROD")));
            String[][] doProduto = {{"PROD_DESC", "D"}, {"PROD_COD_NO_FOR", "COD_NO_FOR"}, {"PROD_BLOQUEAR_ESTOQUE", "BLOQUEAR_ESTOQUE"},
                    {"PROD_UNIDADE", "UND"}, {"PROD_UNID_CONV", "UNID_CONV"}, {"PROD_QTD_CONV", "QTD_CONV"}};
            for (JsonElement s : dado.getAsJsonArray("SECOES")) {
                JsonObject linha = dado.deepCopy();
                linha.remove("SECOES");
                linha.add("COD_SEC", s.getAsJsonObject().get("COD_SEC"));
                linha.add("QTD", s.getAsJsonObject().get("QTD"));
                for (String[] c : doProduto) linha.addProperty(c[0], produto == null || !produto.has(c[1]) ? "" : texto(produto.get(c[1])));
                novas.add(linha);
            }
        } else if (nome.equals("SetJSONEstoqueAereoSecao")) {
            JsonObject secao = primeira(tabela("SECOES"), "COD_SEC", texto(dado.get("COD_SEC")));
            if (secao == null) {   // a new section, with the code the answer hands out
                secao = new JsonObject();
                secao.addProperty("COD_SEC", String.format("%05d", sequencia + 1));
                secao.addProperty("ID_ESTOQUE_AEREO_SECAO", sequencia + 1);
                secao.addProperty("OCUPADO", "N");
                secao.addProperty("TABELA", "ESTOQUE_AEREO_SECAO");
                tabelas.getAsJsonArray("SECOES").add(secao);
            }
            for (Map.Entry<String, JsonElement> e : dado.entrySet()) secao.add(e.getKey(), e.getValue());
        } else if (nome.equals("RemoverEstoqueAereoSecao") && primeira(tabela("ESTOQUE_AEREO"), "COD_SEC", texto(args.get(0))) == null) {
            tabela("SECOES").remove(primeira(tabela("SECOES"), "COD_SEC", texto(args.get(0))));
        } else if (nome.equals("MudarSecaoPickingProduto")) {
            picking.put(texto(args.get(0)), texto(args.get(1)));
            local = texto(args.get(2));
        } else if (nome.equals("ConfirmaReenderecamento")) {
            for (JsonElement e : dado.getAsJsonArray("ITENS")) {
                JsonObject item = e.getAsJsonObject();
                for (JsonElement s : tabela("SECOES")) {
                    boolean endereco = igual(texto(campo(s.getAsJsonObject(), "ID_LOCAL_ESTOQUE")), local);
                    for (String c : new String[]{"RUA", "BLOCO", "NIVEL", "APARTAMENTO"}) endereco &= igual(texto(campo(s.getAsJsonObject(), c)), texto(item.get(c)));
                    if (endereco) picking.putIfAbsent(texto(item.get("COD_PROD")), texto(s.getAsJsonObject().get("COD_SEC")));
                }
            }
        } else if (nome.equals("SetJSONAlteracaoProduto")) {
            JsonObject produto = primeira(tabela("PRODUTOS"), "PROD", texto(dado.get("COD_PROD")));
            for (JsonElement e : dado.getAsJsonArray("ITENS")) {
                JsonObject item = e.getAsJsonObject();
                if (produto != null && item.has("CAMPO2")) produto.add(texto(item.get("CAMPO2")), item.get("NOVO_VALOR"));
            }
        }
        for (Map.Entry<String, String> e : picking.entrySet()) {   // stock location 2 keeps its picking section apart
            JsonObject produto = primeira(tabela("PRODUTOS"), "PROD", e.getKey());
            JsonObject secao = primeira(tabela("SECOES"), "COD_SEC", e.getValue());
            if (produto == null) continue;
            produto.addProperty(igual(local, "2") ? "COD_SEC2" : "COD_SEC", e.getValue());
            produto.addProperty(igual(local, "2") ? "SECAO2_DESC" : "SECAO_DESC", secao == null ? "" : texto(secao.get("DESCRICAO")));
        }
        for (int i = 0; i < novas.size(); i++) {
            JsonObject linha = novas.get(i).getAsJsonObject();
            // the last row of a new entry takes the id its answer ("OK - {id}") hands out
            linha.addProperty("ID_ESTOQUE_AEREO", i + 1 < novas.size() || !nome.equals("SetJSONEstoqueAereo") ? ++sequencia : sequencia + 1);
            JsonObject secao = primeira(tabela("SECOES"), "COD_SEC", texto(linha.get("COD_SEC")));
            for (String[] c : new String[][]{{"SECAO_DESC", "DESCRICAO"}, {"RUA", "RUA"}, {"TIPO", "TIPO"}}) {
                linha.addProperty(c[0], secao == null ? "" : texto(secao.get(c[1])));
            }
            tabelas.getAsJsonArray("ESTOQUE_AEREO").add(linha);
        }
    }

    /** A restock line with nothing separated: no quantity, lot or section of separation. */
    private static void semSeparacao(JsonObject linha) {
        for (String c : new String[]{"QTD_SEP", "QTD_FALTA", "SEP_ID", "SEP_ID_AEREO"}) linha.addProperty(c, 0);
        for (String c : new String[]{"SEP_COD_SEC", "SEP_NOME_SEC", "SEP_TIPO_SEC", "SEP_DATA_VENCIMENTO"}) linha.addProperty(c, "");
    }

    /**
     * Adds dado's columns somadas to the row of linhas whose columns chaves equal dado's (dates as
     * dates; a row without one of them takes any value there); false when there is no such row.
     */
    private static boolean somarNaMesma(JsonArray linhas, JsonObject dado, String[] chaves, String... somadas) {
        for (JsonElement l : linhas) {
            JsonObject linha = l.getAsJsonObject();
            boolean mesma = true;
            for (String c : chaves) {
                String a = texto(campo(linha, c));
                String b = texto(campo(dado, c));
                mesma &= campo(linha, c) == null || igual(String.valueOf(a), String.valueOf(b)) || c.startsWith("DATA_") && mesmaData(a, b);
            }
            if (mesma) {
                for (String c : somadas) somar(linha, c, campo(dado, c));
                return true;
            }
        }
        return false;
    }

    private static JsonObject sucesso(String sucesso, String mensagem) {
        JsonObject o = new JsonObject();
        o.addProperty("SUCESSO", sucesso);
        o.addProperty("MSG", mensagem);
        return o;
    }

    private JsonArray tabela(String nome) {
        JsonElement t = tabelas.get(nome);
        return t != null && t.isJsonArray() ? t.getAsJsonArray() : new JsonArray();
    }

    private static JsonObject primeira(JsonArray linhas, String coluna, String valor) {
        for (JsonElement l : linhas) {
            if (igual(texto(campo(l.getAsJsonObject(), coluna)), valor)) return l.getAsJsonObject();
        }
        return null;
    }

    /** The rows of the route's table that pass its filters, paged, as copies. */
    private JsonArray filtrar(Rota rota, JsonArray args) {
        int limite = Integer.MAX_VALUE;
        int inicio = 0;
        JsonArray resultado = new JsonArray();
        JsonArray linhas = tabela(rota.tabela);
        for (String filtro : rota.filtros) {
            if (filtro.startsWith("limit:") || filtro.startsWith("offset:")) {
                String v = texto(valor(args, filtro.substring(filtro.indexOf(':') + 1)));
                if (v == null || v.isEmpty()) continue;
                int n = new BigDecimal(v.trim()).intValue();
                if (filtro.startsWith("limit:")) limite = n; else inicio = n;
            }
        }
        int passou = 0;
        for (JsonElement l : linhas) {
            JsonObject linha = l.getAsJsonObject();
            if (!atende(linha, rota.filtros, args)) continue;
            if (passou++ < inicio) continue;
            if (resultado.size() >= limite) break;
            resultado.add(linha.deepCopy());
        }
        return resultado;
    }

    private static boolean atende(JsonObject linha, String[] filtros, JsonArray args) {
        for (String filtro : filtros) {
            boolean zeroTodos = filtro.startsWith("*");
            if (zeroTodos) filtro = filtro.substring(1);
            int i = filtro.indexOf('=');
            boolean contem = i < 0;
            if (contem) i = filtro.indexOf('~');
            if (i < 0) i = filtro.indexOf('!');
            if (i < 0) i = filtro.indexOf('<');
            if (i < 0) continue;   // paging
            String v = texto(valor(args, filtro.substring(0, i)));
            if (v == null || v.isEmpty() || zeroTodos && igual(v, "0")) continue;
            char op = filtro.charAt(i);
            if (op == '!' || op == '<') {
                String t = texto(campo(linha, filtro.substring(i + 1)));
                if (op == '!') {
                    for (String excluido : v.split(",")) if (igual(t, excluido.split(";")[0])) return false;
                } else if (t == null || t.isEmpty()
                        || !v.equalsIgnoreCase("indeterminado") && !data(t).isBefore(data(v))) {
                    return false;
                }
                continue;
            }
            boolean achou = false;
            boolean temColuna = false;
            for (String coluna : filtro.substring(i + 1).split("\\|")) {
                JsonElement c = campo(linha, coluna);
                if (c == null) continue;
                temColuna = true;
                String t = texto(c);
                achou |= contem ? t != null && t.toUpperCase(Locale.ROOT).contains(v.toUpperCase(Locale.ROOT))
                        : igual(t, v) || java.util.Arrays.stream(v.split(",")).anyMatch(entrada -> igual(t, entrada));
            }
            if (temColuna && !achou) return false;
        }
        return true;
    }

    /** The argument a ref names: "1" (position), "0.KEY" (key of an object argument) or "KEY" (key of the first). */
    private static JsonElement valor(JsonArray args, String ref) {
        int ponto = ref.indexOf('.');
        String posicao = ponto < 0 ? ref : ref.substring(0, ponto);
        String chave = ponto < 0 ? null : ref.substring(ponto + 1);
        if (!posicao.chars().allMatch(Character::isDigit)) {
            posicao = "0";
            chave = ref;
        }
        int p = Integer.parseInt(posicao);
        if (p >= args.size()) return null;
        JsonElement a = args.get(p);
        if (chave == null) return a;
        return a.isJsonObject() ? campo(a.getAsJsonObject(), chave) : null;
    }

    /** A field by name, ignoring case. */
    private static JsonElement campo(JsonObject o, String nome) {
        if (o.has(nome)) return o.get(nome);
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getKey().equalsIgnoreCase(nome)) return e.getValue();
        }
        return null;
    }

    private static String texto(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A date as the seed ("yyyy-MM-dd") or the app ("dd/MM/yyyy[ HH:mm:ss]") writes it. */
    private static java.time.LocalDate data(String t) {
        t = t.trim();
        if (t.length() >= 10 && t.charAt(4) == '-') return java.time.LocalDate.parse(t.substring(0, 10));
        return java.time.LocalDate.parse(t.substring(0, 10), java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }

    /** Equal as numbers when both are numbers (1 = 1.0 = "1"), else as text ignoring case. */
    private static boolean igual(String a, String b) {
        if (a == null || b == null) return a == b;
        try {
            return new BigDecimal(a.trim()).compareTo(new BigDecimal(b.trim())) == 0;
        } catch (NumberFormatException e) {
            return a.trim().equalsIgnoreCase(b.trim());
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Loads (carga): a load's items are the rows of CARGA_ITENS, its suppliers and streets with their
    // operators CARGA_FORNECEDORES and CARGA_RUAS; the confirmations of picking and checking add to them.
    // ---------------------------------------------------------------------------------------------

    /** GetJSONCargaEstoque: the CARGAS row with its items for picking and for checking. */
    private synchronized JsonArray cargaComItens(JsonArray cargas) {
        for (JsonElement c : cargas) {
            JsonObject carga = c.getAsJsonObject();
            JsonArray separacao = new JsonArray();
            JsonArray conferencia = new JsonArray();
            for (JsonObject item : linhas("CARGA_ITENS", "COD_BORD", texto(campo(carga, "COD_BORD")))) {
                JsonObject s = item.deepCopy();
                s.add("QTD_CONFERIDO", item.get("QTD_SEPARADO"));
                separacao.add(s);
                JsonObject k = item.deepCopy();
                k.add("QTD", item.get("QTD_SEPARADO"));
                conferencia.add(k);
            }
            carga.add("ITENS_SEPARACAO", separacao);
            carga.add("ITENS_CONFERENCIA", conferencia);
        }
        return cargas;
    }

    /** The items' quantities, with the load's suppliers and streets and the user's picking checks. */
    private synchronized JsonObject itensCarga(Rota rota, JsonArray args, boolean datasnap) {
        JsonObject o = sucesso("S", "");
        o.add(rota.chave, filtrar(rota, args));
        String codBord = texto(valor(args, datasnap ? "0" : "cod_bord"));
        JsonArray fornecedores = new JsonArray();
        linhas("CARGA_FORNECEDORES", "COD_BORD", codBord).forEach(l -> fornecedores.add(l.deepCopy()));
        o.add("FORNECEDORES", fornecedores);
        JsonArray ruas = new JsonArray();
        linhas("CARGA_RUAS", "COD_BORD", codBord).forEach(l -> ruas.add(l.deepCopy()));
        o.add("RUAS", ruas);
        JsonObject usuario = primeira(tabela("USUARIOS"), "COD_FUNC", texto(valor(args, datasnap ? "2" : "cod_func")));
        for (String v : new String[]{"VALIDA_FORN_SEP", "VALIDA_RUA_SEP", "VALIDA_RUA_BLOCO_SEP", "VALIDA_CARGA_SEP"}) {
            if (usuario != null && usuario.has(v)) o.add(v, usuario.get(v));
        }
        return o;
    }

    /**
     * ConfirmaSeparacao/ConferenciaCargaEstoque(COD_BORD, COD_FUNC, items): adds them to the load;
     * ConfirmaSeparacaoOrcamentoEstoque/ConfirmaConferenciaOrcamentoEstoque2(COD_EMP, COD_PED, DIGITO,
     * COD_FUNC, items, ...): adds them to the order's rows of ORCAMENTO_ITENS. Each item also adds to the
     * user's row of CARGA_/ORCAMENTO_SEPARACOES or _CONFERENCIAS (one per load or order, product,
     * GELADO on loads and COD_FUNC; a new one with the user's APELIDO and the product's units).
     */
    private void somarItensCarga(JsonArray args, boolean separacao) {
        boolean orcamento = args.size() > 3;
        String codBord = orcamento ? null : texto(args.get(0));
        String codFunc = texto(args.get(orcamento ? 3 : 1));
        String qtd = separacao ? "QTD_SEPARADO" : "QTD_CONFERIDO";
        String falta = separacao ? "QTD_FALTA" : "QTD_FALTA_CONFERENCIA";
        String[] chaves = orcamento ? new String[]{"COD_EMP", "COD_PED", "DIGITO", "COD_PROD", "COD_FUNC"}
                : new String[]{"COD_BORD", "COD_PROD", "GELADO", "COD_FUNC"};
        for (JsonElement e : args.get(orcamento ? 4 : 2).getAsJsonArray()) {
            JsonObject enviado = e.getAsJsonObject();
            String gelado = enviado.has("GELADO") ? texto(enviado.get("GELADO")) : "N";
            for (JsonElement l : tabela(orcamento ? "ORCAMENTO_ITENS" : "CARGA_ITENS")) {
                JsonObject item = l.getAsJsonObject();
                if (!atende(item, orcamento ? new String[]{"0=COD_EMP", "1=COD_PED", "2=DIGITO"} : new String[]{"0=COD_BORD"}, args)
                        || !igual(texto(item.get("COD_PROD")), texto(enviado.get("COD_PROD")))
                        || item.has("GELADO") && !igual(texto(item.get("GELADO")), gelado)) continue;
                somar(item, qtd, enviado.get("QTD"));
                somar(item, falta, enviado.get(falta));
                operador(item, separacao ? "SEP_FUNC" : "CONF_FUNC", codFunc);
                for (JsonObject rua : linhas("CARGA_RUAS", "COD_BORD", codBord)) {
                    if (igual(texto(rua.get("RUA")), texto(item.get("RUA")))) operador(rua, separacao ? "SEP_FUNC_RUA" : "CONF_FUNC_RUA", codFunc);
                }
            }
            JsonObject doUsuario = new JsonObject();
            for (int i = 0; i < (orcamento ? 3 : 1); i++) doUsuario.add(chaves[i], args.get(i));
            doUsuario.add("COD_PROD", enviado.get("COD_PROD"));
            if (!orcamento) doUsuario.addProperty("GELADO", gelado);
            doUsuario.addProperty("COD_FUNC", codFunc);
            doUsuario.add(qtd, enviado.get("QTD"));
            doUsuario.add(falta, enviado.get(falta));
            JsonArray linhas = tabela((orcamento ? "ORCAMENTO_" : "CARGA_") + (separacao ? "SEPARACOES" : "CONFERENCIAS"));
            if (somarNaMesma(linhas, doUsuario, chaves, qtd, falta)) continue;
            doUsuario.addProperty("APELIDO", doFuncionario(codFunc, "APELIDO"));
            JsonObject carga = orcamento ? null : primeira(tabela("CARGAS"), "COD_BORD", codBord);
            JsonObject produto = primeira(carga != null ? carga.getAsJsonArray("PRODUTOS") : tabela("PRODUTOS"), "PROD", texto(enviado.get("COD_PROD")));
            if (produto == null) produto = new JsonObject();
            doUsuario.add("UNIDADE", produto.get("UND"));
            doUsuario.add("QTD_CONV", produto.has("QTD_CONV") ? produto.get("QTD_CONV") : new JsonPrimitive(1));
            doUsuario.add("UNID_CONV", produto.get("UNID_CONV"));
            linhas.add(doUsuario);
        }
    }

    /**
     * The rest of the picking and checking of loads and orders, as their screens read it back: a
     * cancel (Cancela{Separacao,Conferencia}Produto[Orcamento]) takes the user's row of CARGA_/ORCAMENTO_
     * SEPARACOES or _CONFERENCIAS away, its quantities off the item and the user off SEP_FUNC/CONF_FUNC;
     * a removal (Remove...) takes the quantity off the picked/checked or the missing figure, as its
     * status says, of the item and of the user's row; the close's log ("FINALIZADA A SEPARACAO" or
     * "...CONFERENCIA") moves the load's or order's SITUACAO on to 2 or 3; the box count (NR_CAIXAS) and
     * the packer (COD_FUNC_EMBALADOR, NOM_EMBALADOR: the one sent, or the user informing only the packer)
     * are kept; the load's supplier check and an employee's supplier, street or load check flip S/N.
     */
    private void cancelarEMarcarCarga(String nome, JsonArray args) {
        boolean orcamento = nome.endsWith("Orcamento");
        if (nome.matches("GravaLog(Carga|Orcamento)") && texto(args.get(orcamento ? 5 : 4)).startsWith("FINALIZADA A ")) {
            for (JsonElement l : tabela(orcamento ? "ORCAMENTOS" : "CARGAS")) {
                if (atende(l.getAsJsonObject(), orcamento ? new String[]{"0=COD_EMP", "1=COD_PED", "2=DIGITO"} : new String[]{"2=COD_BORD"}, args))
                    l.getAsJsonObject().addProperty("SITUACAO", texto(args.get(orcamento ? 5 : 4)).endsWith("SEPARACAO") ? "2" : "3");
            }
        }
        if (nome.equals("SetNumeroCaixasCarga")) {
            for (JsonObject carga : linhas("CARGAS", "COD_BORD", texto(valor(args, "COD_BORD")))) carga.add("NR_CAIXAS", valor(args, "NR_CAIXAS"));
        }
        String sinal = nome.equals("AtivaDesativaValidaFoornecedorCarga") ? "SEP_VALIDA_FORN"
                : !nome.startsWith("wms/carga-sep-conf/ativa-desativa-validacao-separacao-") ? null
                : nome.contains("-fornecedor-") ? "VALIDA_FORN_SEP" : nome.contains("-rua-") ? "VALIDA_RUA_SEP" : "VALIDA_CARGA_SEP";
        if (sinal != null) {
            for (JsonObject linha : sinal.startsWith("SEP") ? linhas("CARGAS", "COD_BORD", texto(valor(args, "COD_BORD")))
                    : linhas("USUARIOS", "COD_FUNC", texto(valor(args, "COD_FUNC")))) {
                linha.addProperty(sinal, "S".equals(texto(linha.get(sinal))) ? "N" : "S");
            }
        }
        if (nome.equals("InformaVolumeConferenciaOrcamento")) {
            String codEmbalador = texto(valor(args, "COD_EMBALADOR"));
            JsonElement nomEmbalador = valor(args, "NOME_EMBALADOR");
            if ((codEmbalador == null || codEmbalador.isEmpty()) && "S".equals(texto(valor(args, "APENAS_EMBALADOR")))) {
                codEmbalador = texto(valor(args, "COD_FUNC"));
                JsonObject usuario = primeira(tabela("USUARIOS"), "COD_FUNC", codEmbalador);
                nomEmbalador = usuario == null ? null : usuario.get("APELIDO");
            }
            for (JsonElement l : tabela("ORCAMENTOS")) {
                if (codEmbalador == null || codEmbalador.isEmpty() || !atende(l.getAsJsonObject(), new String[]{"COD_EMP=COD_EMP", "COD_PED=COD_PED", "DIGITO=DIGITO"}, args)) continue;
                l.getAsJsonObject().addProperty("COD_FUNC_EMBALADOR", codEmbalador);
                l.getAsJsonObject().add("NOM_EMBALADOR", nomEmbalador);
            }
        }
        if (!nome.matches("(Cancela|Remove)(Separacao|Conferencia)Produto(Orcamento)?")) return;
        boolean remove = nome.startsWith("Remove");
        boolean separacao = nome.contains("Separacao");
        int func = (orcamento ? 4 : 2) + (remove ? 1 : 0);   // COD_FUNC, then QTD and the status on a removal
        String[] chaves = orcamento ? new String[]{"0=COD_EMP", "1=COD_PED", "2=DIGITO", "3=COD_PROD"}
                : new String[]{"0=COD_BORD", "1=COD_PROD", (remove ? 6 : 3) + "=GELADO"};
        String[] doUsuario = java.util.Arrays.copyOf(chaves, chaves.length + 1);
        doUsuario[chaves.length] = func + "=COD_FUNC";
        String[] colunas = separacao ? new String[]{"QTD_SEPARADO", "QTD_FALTA"} : new String[]{"QTD_CONFERIDO", "QTD_FALTA_CONFERENCIA"};
        if (remove) colunas = new String[]{colunas["FALTA".equals(texto(args.get(func + 2))) ? 1 : 0]};
        JsonArray itens = tabela(orcamento ? "ORCAMENTO_ITENS" : "CARGA_ITENS");
        JsonArray linhas = tabela((orcamento ? "ORCAMENTO_" : "CARGA_") + (separacao ? "SEPARACOES" : "CONFERENCIAS"));
        JsonObject menos = new JsonObject();   // what comes off: the user's rows on a cancel, QTD on a removal
        if (remove) menos.add(colunas[0], args.get(func + 1));
        for (int i = linhas.size() - 1; i >= 0; i--) {
            if (remove || !atende(linhas.get(i).getAsJsonObject(), doUsuario, args)) continue;
            for (String c : colunas) somar(menos, c, linhas.get(i).getAsJsonObject().get(c));
            linhas.remove(i);
        }
        for (String c : colunas) if (menos.has(c)) menos.addProperty(c, menos.get(c).getAsBigDecimal().negate());
        String operador = separacao ? "SEP_FUNC" : "CONF_FUNC";
        for (JsonArray tabela : new JsonArray[]{itens, remove ? linhas : new JsonArray()}) {
            for (JsonElement l : tabela) {
                JsonObject linha = l.getAsJsonObject();
                if (!atende(linha, tabela == itens ? chaves : doUsuario, args)) continue;
                for (String c : colunas) somar(linha, c, menos.get(c));
                if (remove || !linha.has(operador)) continue;
                java.util.List<String> operadores = new java.util.ArrayList<>(java.util.Arrays.asList(texto(linha.get(operador)).split(",")));
                operadores.remove(texto(args.get(func)));
                linha.addProperty(operador, String.join(",", operadores));
            }
        }
    }

    private java.util.List<JsonObject> linhas(String tabela, String coluna, String valor) {
        java.util.List<JsonObject> r = new java.util.ArrayList<>();
        for (JsonElement l : tabela(tabela)) {
            if (igual(texto(campo(l.getAsJsonObject(), coluna)), valor)) r.add(l.getAsJsonObject());
        }
        return r;
    }

    private static void somar(JsonObject linha, String coluna, JsonElement qtd) {
        if (qtd == null || qtd.isJsonNull()) return;
        BigDecimal atual = linha.has(coluna) ? linha.get(coluna).getAsBigDecimal() : BigDecimal.ZERO;
        linha.addProperty(coluna, atual.add(qtd.getAsBigDecimal()));
    }

    private static void operador(JsonObject linha, String coluna, String codFunc) {
        String atual = linha.has(coluna) ? linha.get(coluna).getAsString() : "";
        if (!atual.contains(codFunc)) linha.addProperty(coluna, atual.isEmpty() ? codFunc : atual + "," + codFunc);
    }
}
