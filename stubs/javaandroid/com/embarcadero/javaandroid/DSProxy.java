/*
 * Each call opens its own HttpURLConnection and builds the JSON with gson, whereas a DataSnap
 * generated proxy fills a DSRESTCommand with typed parameters and lets DSRESTConnection execute
 * it.
 */
package com.embarcadero.javaandroid;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Stands in for the DataSnap proxy generated for the app's back-office server (DSProxy with its
 * TServerMethods1). Each method sends its name and arguments to the server over HTTP:
 * POST http://host:port/datasnap/rest/TServerMethods1/&lt;Method&gt; with body
 * {"_parameters":[arg1, arg2, ...]} and header Authorization: Basic base64(userName:password).
 * The server answers {"result":[value]}, or {"error":"message"} (HTTP 403 {"error":"Forbidden"} for
 * a device it does not know), which is raised as a DBXException carrying that message.
 * Only the methods the app calls.
 */
public class DSProxy {

    public static class TServerMethods1 {

        private final DSRESTConnection connection;

        public TServerMethods1(DSRESTConnection connection) {
            this.connection = connection;
        }

        /** Sends the call and returns the first value of the answer's "result". */
        private JsonElement call(String method, Object... args) throws DBXException {
            JsonArray parametros = new JsonArray();
            for (Object arg : args) {
                parametros.add(TJSONObject.toJson(arg));
            }
            JsonObject corpo = new JsonObject();
            corpo.add("_parameters", parametros);
            JsonObject resposta;
            try {
                // Always uses the http scheme and the fixed datasnap/rest path, unlike
                // DSRESTConnection, whose protocol, URL path and context can be set.
                URL url = new URL("http://" + connection.getHost() + ":" + connection.getPort()
                        + "/datasnap/rest/TServerMethods1/" + method);
                HttpURLConnection http = (HttpURLConnection) url.openConnection();
                http.setConnectTimeout(connection.getConnectionTimeout());
                http.setReadTimeout(connection.getConnectionTimeout());
                // Every method is sent as POST with its arguments in _parameters, whereas DataSnap
                // REST picks the verb from the method-name prefix (GET by default) and puts GET
                // arguments in the URL path.
                http.setRequestMethod("POST");
                http.setDoOutput(true);
                http.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                String usuario = connection.getUserName() + ":" + connection.getPassword();
                http.setRequestProperty("Authorization", "Basic "
                        + Base64.getEncoder().encodeToString(usuario.getBytes(StandardCharsets.UTF_8)));
                try (OutputStream out = http.getOutputStream()) {
                    out.write(corpo.toString().getBytes(StandardCharsets.UTF_8));
                }
                InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream();
                String texto = ler(in);
                http.disconnect();
                resposta = JsonParser.parseString(texto).getAsJsonObject();
            } catch (IOException | RuntimeException e) {
                throw new DBXException(e.getMessage() != null ? e.getMessage() : e.toString());
            }
            if (resposta.has("error")) {
                throw new DBXException(resposta.get("error").getAsString());
            }
            JsonArray result = resposta.getAsJsonArray("result");
            // Only the first value is taken; DataSnap places var and out parameters after the
            // return value in this array, and this stub drops them.
            return result == null || result.size() == 0 ? null : result.get(0);
        }

        private static String ler(InputStream in) throws IOException {
            if (in == null) return "{}";
            try (InputStream i = in) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] bytes = new byte[8192];
                for (int n; (n = i.read(bytes)) > 0; ) buffer.write(bytes, 0, n);
                return buffer.toString("UTF-8");
            }
        }

        private static TJSONArray array(JsonElement e) {
            return e == null || !e.isJsonArray() ? null : new TJSONArray(e.getAsJsonArray());
        }

        private static TJSONObject object(JsonElement e) {
            return e == null || !e.isJsonObject() ? null : new TJSONObject(e.getAsJsonObject());
        }

        private static String string(JsonElement e) {
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        private static boolean bool(JsonElement e) {
            return e != null && !e.isJsonNull() && e.getAsBoolean();
        }

        public String AdicionarEstoqueAereo(int a, double b) throws DBXException { return string(call("AdicionarEstoqueAereo", a, b)); }
        public String AlteraDataVencimentoEstoqueAereo(int a, String b) throws DBXException { return string(call("AlteraDataVencimentoEstoqueAereo", a, b)); }
        public String AlteraQuantidadeEstoqueAereo(int a, double b) throws DBXException { return string(call("AlteraQuantidadeEstoqueAereo", a, b)); }
        public TJSONObject AlteraQuantidadeVolumeEstoque(int a, double b) throws DBXException { return object(call("AlteraQuantidadeVolumeEstoque", a, b)); }
        public TJSONObject AlteraVencimentoVolumeEstoque(int a, String b) throws DBXException { return object(call("AlteraVencimentoVolumeEstoque", a, b)); }
        public TJSONObject AtivaDesativaValidaFoornecedorCarga(TJSONObject a) throws DBXException { return object(call("AtivaDesativaValidaFoornecedorCarga", a)); }
        public String CancelaConferenciaProduto(String a, String b, String c, String d) throws DBXException { return string(call("CancelaConferenciaProduto", a, b, c, d)); }
        public String CancelaConferenciaProdutoOrcamento(int a, int b, String c, String d, String e) throws DBXException { return string(call("CancelaConferenciaProdutoOrcamento", a, b, c, d, e)); }
        public TJSONObject CancelaEnderecamentoConferenciaNota2Estoque(TJSONObject a) throws DBXException { return object(call("CancelaEnderecamentoConferenciaNota2Estoque", a)); }
        public TJSONObject CancelaItemBalancoEstoque2(TJSONObject a) throws DBXException { return object(call("CancelaItemBalancoEstoque2", a)); }
        public TJSONObject CancelaItemConferenciaNota2Estoque(TJSONObject a) throws DBXException { return object(call("CancelaItemConferenciaNota2Estoque", a)); }
        public TJSONObject CancelaItemConferenciaNota2VolumeEstoque(TJSONObject a) throws DBXException { return object(call("CancelaItemConferenciaNota2VolumeEstoque", a)); }
        public String CancelaItemRetornoOrcamentoEstoque(TJSONObject a) throws DBXException { return string(call("CancelaItemRetornoOrcamentoEstoque", a)); }
        public String CancelaItemRetornoViagemEstoque(TJSONObject a) throws DBXException { return string(call("CancelaItemRetornoViagemEstoque", a)); }
        public TJSONObject CancelaItemSelecaoProdEstoque(TJSONObject a) throws DBXException { return object(call("CancelaItemSelecaoProdEstoque", a)); }
        public TJSONObject CancelaLiberacaoReposicaoEstoque(TJSONObject a) throws DBXException { return object(call("CancelaLiberacaoReposicaoEstoque", a)); }
        public TJSONObject CancelaPedidoReposicaoEstoque(TJSONObject a) throws DBXException { return object(call("CancelaPedidoReposicaoEstoque", a)); }
        public TJSONObject CancelaReposicaoEstoque(TJSONObject a) throws DBXException { return object(call("CancelaReposicaoEstoque", a)); }
        public TJSONObject CancelaSelecaoProdEstoque(TJSONObject a) throws DBXException { return object(call("CancelaSelecaoProdEstoque", a)); }
        public String CancelaSeparacaoProduto(String a, String b, String c, String d) throws DBXException { return string(call("CancelaSeparacaoProduto", a, b, c, d)); }
        public String CancelaSeparacaoProdutoOrcamento(int a, int b, String c, String d, String e) throws DBXException { return string(call("CancelaSeparacaoProdutoOrcamento", a, b, c, d, e)); }
        public TJSONObject CancelaSeparacaoReposicaoEstoque(TJSONObject a) throws DBXException { return object(call("CancelaSeparacaoReposicaoEstoque", a)); }
        public TJSONObject ConfirmaBalancoEstoque2(TJSONObject a) throws DBXException { return object(call("ConfirmaBalancoEstoque2", a)); }
        public TJSONObject ConfirmaConferenciaCargaEstoque(String a, String b, TJSONArray c) throws DBXException { return object(call("ConfirmaConferenciaCargaEstoque", a, b, c)); }
        public TJSONObject ConfirmaConferenciaNota2Estoque(TJSONObject a) throws DBXException { return object(call("ConfirmaConferenciaNota2Estoque", a)); }
        public TJSONObject ConfirmaConferenciaNota2VolumeEstoque(TJSONObject a) throws DBXException { return object(call("ConfirmaConferenciaNota2VolumeEstoque", a)); }
        public TJSONObject ConfirmaConferenciaNotaFiscalEstoque(String a, String b, TJSONArray c, TJSONObject d) throws DBXException { return object(call("ConfirmaConferenciaNotaFiscalEstoque", a, b, c, d)); }
        public TJSONObject ConfirmaConferenciaOrcamentoEstoque2(int a, int b, String c, String d, TJSONArray e, int f, String g) throws DBXException { return object(call("ConfirmaConferenciaOrcamentoEstoque2", a, b, c, d, e, f, g)); }
        public TJSONObject ConfirmaEnderecamentoConferenciaNota2VolumeEstoque(TJSONObject a) throws DBXException { return object(call("ConfirmaEnderecamentoConferenciaNota2VolumeEstoque", a)); }
        public TJSONObject ConfirmaEnderecamentoItemConferenciaNota2Estoque(TJSONObject a) throws DBXException { return object(call("ConfirmaEnderecamentoItemConferenciaNota2Estoque", a)); }
        public TJSONObject ConfirmaEnderecamentoNota2Estoque(TJSONObject a) throws DBXException { return object(call("ConfirmaEnderecamentoNota2Estoque", a)); }
        public TJSONObject ConfirmaItemBalancoEstoque2(TJSONObject a) throws DBXException { return object(call("ConfirmaItemBalancoEstoque2", a)); }
        public TJSONObject ConfirmaItemConferenciaNota2Estoque(TJSONObject a) throws DBXException { return object(call("ConfirmaItemConferenciaNota2Estoque", a)); }
        public TJSONObject ConfirmaItemConferenciaNota2VolumeEstoque(TJSONObject a) throws DBXException { return object(call("ConfirmaItemConferenciaNota2VolumeEstoque", a)); }
        public TJSONObject ConfirmaItemRetornoOrcamentoEstoque(TJSONObject a) throws DBXException { return object(call("ConfirmaItemRetornoOrcamentoEstoque", a)); }
        public TJSONObject ConfirmaItemRetornoViagemEstoque(TJSONObject a) throws DBXException { return object(call("ConfirmaItemRetornoViagemEstoque", a)); }
        public TJSONObject ConfirmaItemSelecaoProdEstoque(TJSONObject a) throws DBXException { return object(call("ConfirmaItemSelecaoProdEstoque", a)); }
        public TJSONObject ConfirmaLiberacaoReposicaoEstoque(TJSONObject a) throws DBXException { return object(call("ConfirmaLiberacaoReposicaoEstoque", a)); }
        public TJSONObject ConfirmaPedidoReposicaoEstoque(TJSONObject a) throws DBXException { return object(call("ConfirmaPedidoReposicaoEstoque", a)); }
        public String ConfirmaReenderecamento(TJSONObject a) throws DBXException { return string(call("ConfirmaReenderecamento", a)); }
        public TJSONObject ConfirmaReposicaoEstoque(TJSONObject a) throws DBXException { return object(call("ConfirmaReposicaoEstoque", a)); }
        public TJSONObject ConfirmaRetornoOrcamentoEstoque(TJSONObject a) throws DBXException { return object(call("ConfirmaRetornoOrcamentoEstoque", a)); }
        public TJSONObject ConfirmaRetornoViagemEstoque(TJSONObject a, TJSONArray b) throws DBXException { return object(call("ConfirmaRetornoViagemEstoque", a, b)); }
        public TJSONObject ConfirmaSelecaoProdEstoque(TJSONObject a) throws DBXException { return object(call("ConfirmaSelecaoProdEstoque", a)); }
        public TJSONObject ConfirmaSeparacaoCargaEstoque(String a, String b, TJSONArray c) throws DBXException { return object(call("ConfirmaSeparacaoCargaEstoque", a, b, c)); }
        public TJSONObject ConfirmaSeparacaoOrcamentoEstoque(int a, int b, String c, String d, TJSONArray e, int f) throws DBXException { return object(call("ConfirmaSeparacaoOrcamentoEstoque", a, b, c, d, e, f)); }
        public TJSONObject ConfirmaSeparacaoReposicaoEstoque(TJSONObject a) throws DBXException { return object(call("ConfirmaSeparacaoReposicaoEstoque", a)); }
        public String DescerEstoqueAereo(int a, double b) throws DBXException { return string(call("DescerEstoqueAereo", a, b)); }
        public String DescerEstoqueAereo2(int a, double b, TJSONObject c) throws DBXException { return string(call("DescerEstoqueAereo2", a, b, c)); }
        public String GetCodSecFromDescricao(String a, int b) throws DBXException { return string(call("GetCodSecFromDescricao", a, b)); }
        public TJSONArray GetJSONBALANCO_CAB(String a, int b) throws DBXException { return array(call("GetJSONBALANCO_CAB", a, b)); }
        public TJSONArray GetJSONBalancoEstoque2(int a, String b, String c) throws DBXException { return array(call("GetJSONBalancoEstoque2", a, b, c)); }
        public TJSONArray GetJSONCargaEstoque(String a, String b, String c, String d, String e) throws DBXException { return array(call("GetJSONCargaEstoque", a, b, c, d, e)); }
        public TJSONObject GetJSONConferenciaNota2Estoque(int a, String b) throws DBXException { return object(call("GetJSONConferenciaNota2Estoque", a, b)); }
        public TJSONObject GetJSONConferenciaNota2VolumeEstoque(int a) throws DBXException { return object(call("GetJSONConferenciaNota2VolumeEstoque", a)); }
        public TJSONObject GetJSONEstoqueArmazenadoProduto(String a, int b) throws DBXException { return object(call("GetJSONEstoqueArmazenadoProduto", a, b)); }
        public TJSONObject GetJSONEstoqueRealProduto(String a, int b) throws DBXException { return object(call("GetJSONEstoqueRealProduto", a, b)); }
        public TJSONArray GetJSONLOCAL_ESTOQUE() throws DBXException { return array(call("GetJSONLOCAL_ESTOQUE")); }
        public TJSONArray GetJSONListaCargasEstoque(String a, int b) throws DBXException { return array(call("GetJSONListaCargasEstoque", a, b)); }
        public TJSONArray GetJSONListaCodigosBarra() throws DBXException { return array(call("GetJSONListaCodigosBarra")); }
        public TJSONArray GetJSONListaConferenciaNota2Estoque(TJSONObject a) throws DBXException { return array(call("GetJSONListaConferenciaNota2Estoque", a)); }
        public TJSONArray GetJSONListaConferenciaNota2VolumesEstoque(TJSONObject a) throws DBXException { return array(call("GetJSONListaConferenciaNota2VolumesEstoque", a)); }
        public TJSONArray GetJSONListaConferenciasProduto(String a, String b, String c, String d) throws DBXException { return array(call("GetJSONListaConferenciasProduto", a, b, c, d)); }
        public TJSONArray GetJSONListaConferenciasProdutoConferenciaNota2Volume(TJSONObject a) throws DBXException { return array(call("GetJSONListaConferenciasProdutoConferenciaNota2Volume", a)); }
        public TJSONArray GetJSONListaConferenciasProdutoOrcamento(int a, int b, String c, String d, String e) throws DBXException { return array(call("GetJSONListaConferenciasProdutoOrcamento", a, b, c, d, e)); }
        public TJSONArray GetJSONListaConferentes() throws DBXException { return array(call("GetJSONListaConferentes")); }
        public TJSONObject GetJSONListaDatasExistentes(TJSONObject a) throws DBXException { return object(call("GetJSONListaDatasExistentes", a)); }
        public TJSONObject GetJSONListaDatasMovimentadas(TJSONObject a) throws DBXException { return object(call("GetJSONListaDatasMovimentadas", a)); }
        public TJSONArray GetJSONListaDocas() throws DBXException { return array(call("GetJSONListaDocas")); }
        public TJSONArray GetJSONListaEmpresas() throws DBXException { return array(call("GetJSONListaEmpresas")); }
        public TJSONArray GetJSONListaEmpresasWMS() throws DBXException { return array(call("GetJSONListaEmpresasWMS")); }
        public TJSONArray GetJSONListaEstoqueAereo(TJSONObject a) throws DBXException { return array(call("GetJSONListaEstoqueAereo", a)); }
        public TJSONArray GetJSONListaEstoqueAereoRuas(int a) throws DBXException { return array(call("GetJSONListaEstoqueAereoRuas", a)); }
        public TJSONArray GetJSONListaEstoqueAereoSecao2(TJSONObject a) throws DBXException { return array(call("GetJSONListaEstoqueAereoSecao2", a)); }
        public TJSONArray GetJSONListaEstoqueAereoSecaoPaginado(TJSONObject a) throws DBXException { return array(call("GetJSONListaEstoqueAereoSecaoPaginado", a)); }
        public TJSONArray GetJSONListaFornecedores() throws DBXException { return array(call("GetJSONListaFornecedores")); }
        public TJSONArray GetJSONListaGrupos() throws DBXException { return array(call("GetJSONListaGrupos")); }
        public TJSONArray GetJSONListaItensBalancoSec(int a, int b) throws DBXException { return array(call("GetJSONListaItensBalancoSec", a, b)); }
        public TJSONObject GetJSONListaItensCargaEstoque2(String a, String b, String c) throws DBXException { return object(call("GetJSONListaItensCargaEstoque2", a, b, c)); }
        public TJSONArray GetJSONListaItensContagemConferenciaNota2Estoque(int a, int b, String c) throws DBXException { return array(call("GetJSONListaItensContagemConferenciaNota2Estoque", a, b, c)); }
        public TJSONArray GetJSONListaItensContagemConferenciaNota2VolumeEstoque(TJSONObject a) throws DBXException { return array(call("GetJSONListaItensContagemConferenciaNota2VolumeEstoque", a)); }
        public TJSONArray GetJSONListaItensEnderecamentoConferenciaNota2Estoque(int a) throws DBXException { return array(call("GetJSONListaItensEnderecamentoConferenciaNota2Estoque", a)); }
        public TJSONObject GetJSONListaItensOrcamentoEstoque2(int a, int b, String c, String d, String e) throws DBXException { return object(call("GetJSONListaItensOrcamentoEstoque2", a, b, c, d, e)); }
        public TJSONObject GetJSONListaItensRetornoOrcamentoEstoque(int a, int b, String c, String d, String e) throws DBXException { return object(call("GetJSONListaItensRetornoOrcamentoEstoque", a, b, c, d, e)); }
        public TJSONObject GetJSONListaItensRetornoViagemEstoque(String a, String b, String c) throws DBXException { return object(call("GetJSONListaItensRetornoViagemEstoque", a, b, c)); }
        public TJSONArray GetJSONListaMarcas() throws DBXException { return array(call("GetJSONListaMarcas")); }
        public TJSONArray GetJSONListaNotasFiscaisEstoque() throws DBXException { return array(call("GetJSONListaNotasFiscaisEstoque")); }
        public TJSONArray GetJSONListaOrcamentosEstoque(String a, int b) throws DBXException { return array(call("GetJSONListaOrcamentosEstoque", a, b)); }
        public TJSONArray GetJSONListaOrcamentosEstoque2(TJSONObject a) throws DBXException { return array(call("GetJSONListaOrcamentosEstoque2", a)); }
        public TJSONArray GetJSONListaProdutos() throws DBXException { return array(call("GetJSONListaProdutos")); }
        public TJSONArray GetJSONListaProdutosPaginacao(int a, int b) throws DBXException { return array(call("GetJSONListaProdutosPaginacao", a, b)); }
        public TJSONArray GetJSONListaProdutosPesquisa(TJSONObject a) throws DBXException { return array(call("GetJSONListaProdutosPesquisa", a)); }
        public TJSONArray GetJSONListaQtdItensSelecaoProdEstoque(TJSONObject a) throws DBXException { return array(call("GetJSONListaQtdItensSelecaoProdEstoque", a)); }
        public TJSONArray GetJSONListaReposicaoEstoque(TJSONObject a) throws DBXException { return array(call("GetJSONListaReposicaoEstoque", a)); }
        public TJSONArray GetJSONListaRessuprimento(TJSONObject a) throws DBXException { return array(call("GetJSONListaRessuprimento", a)); }
        public TJSONArray GetJSONListaRetornoViagemSobras(TJSONObject a) throws DBXException { return array(call("GetJSONListaRetornoViagemSobras", a)); }
        public TJSONArray GetJSONListaSecoes() throws DBXException { return array(call("GetJSONListaSecoes")); }
        public TJSONArray GetJSONListaSecoes2(String a, String b, String c, String d, int e) throws DBXException { return array(call("GetJSONListaSecoes2", a, b, c, d, e)); }
        public TJSONArray GetJSONListaSelecaoProdEstoque(TJSONObject a) throws DBXException { return array(call("GetJSONListaSelecaoProdEstoque", a)); }
        public TJSONArray GetJSONListaSeparacoesProduto(String a, String b, String c, String d) throws DBXException { return array(call("GetJSONListaSeparacoesProduto", a, b, c, d)); }
        public TJSONArray GetJSONListaSeparacoesProdutoOrcamento(int a, int b, String c, String d, String e) throws DBXException { return array(call("GetJSONListaSeparacoesProdutoOrcamento", a, b, c, d, e)); }
        public TJSONArray GetJSONListaSubgrupos() throws DBXException { return array(call("GetJSONListaSubgrupos")); }
        public TJSONArray GetJSONListaTODOSProdutos() throws DBXException { return array(call("GetJSONListaTODOSProdutos")); }
        public TJSONArray GetJSONListaTodosProdutosPaginacao(int a, int b) throws DBXException { return array(call("GetJSONListaTodosProdutosPaginacao", a, b)); }
        public TJSONArray GetJSONListaUsuarios(String a) throws DBXException { return array(call("GetJSONListaUsuarios", a)); }
        public TJSONArray GetJSONListaViagensEstoque() throws DBXException { return array(call("GetJSONListaViagensEstoque")); }
        public TJSONArray GetJSONNotaFiscalEstoque(String a) throws DBXException { return array(call("GetJSONNotaFiscalEstoque", a)); }
        public TJSONArray GetJSONOrcamentoEstoque(int a, int b, String c, String d, String e, String f, String g, String h) throws DBXException { return array(call("GetJSONOrcamentoEstoque", a, b, c, d, e, f, g, h)); }
        public TJSONObject GetJSONProdutoEstoque(String a, String b) throws DBXException { return object(call("GetJSONProdutoEstoque", a, b)); }
        public TJSONObject GetJSONProdutosSecao(TJSONObject a) throws DBXException { return object(call("GetJSONProdutosSecao", a)); }
        public TJSONArray GetJSONSELECAO_PROD_MOTIVO(TJSONObject a) throws DBXException { return array(call("GetJSONSELECAO_PROD_MOTIVO", a)); }
        public TJSONArray GetJSONViagemEstoque(String a) throws DBXException { return array(call("GetJSONViagemEstoque", a)); }
        public void GravaLogCarga(int a, String b, String c, String d, String e) throws DBXException { call("GravaLogCarga", a, b, c, d, e); }
        public void GravaLogOrcamento(int a, int b, String c, String d, String e, String f) throws DBXException { call("GravaLogOrcamento", a, b, c, d, e, f); }
        public TJSONObject GravaLoginDispositivo(TJSONObject a) throws DBXException { return object(call("GravaLoginDispositivo", a)); }
        public TJSONObject InformaVolumeConferenciaOrcamento(TJSONObject a) throws DBXException { return object(call("InformaVolumeConferenciaOrcamento", a)); }
        public TJSONObject InformarErroConferencia(TJSONObject a) throws DBXException { return object(call("InformarErroConferencia", a)); }
        public TJSONObject InformarErroSeparacao(TJSONObject a) throws DBXException { return object(call("InformarErroSeparacao", a)); }
        public String MoverEstoqueAereo(int a, double b, String c) throws DBXException { return string(call("MoverEstoqueAereo", a, b, c)); }
        public String MudarSecaoPickingProduto(String a, String b, int c) throws DBXException { return string(call("MudarSecaoPickingProduto", a, b, c)); }
        public TJSONObject RemoveConferenciaNota2VolumeEstoque(TJSONObject a) throws DBXException { return object(call("RemoveConferenciaNota2VolumeEstoque", a)); }
        public String RemoveConferenciaProduto(String a, String b, String c, String d, Double e, String f, String g) throws DBXException { return string(call("RemoveConferenciaProduto", a, b, c, d, e, f, g)); }
        public String RemoveConferenciaProdutoOrcamento(int a, int b, String c, String d, String e, String f, Double g, String h) throws DBXException { return string(call("RemoveConferenciaProdutoOrcamento", a, b, c, d, e, f, g, h)); }
        public TJSONObject RemoveItemConferenciaNota2VolumeEstoque(TJSONObject a) throws DBXException { return object(call("RemoveItemConferenciaNota2VolumeEstoque", a)); }
        public TJSONObject RemoveReposicaoEstoque(TJSONObject a) throws DBXException { return object(call("RemoveReposicaoEstoque", a)); }
        public TJSONObject RemoveRetornoViagem2Sobra(TJSONObject a) throws DBXException { return object(call("RemoveRetornoViagem2Sobra", a)); }
        public String RemoveSeparacaoProduto(String a, String b, String c, String d, Double e, String f, String g) throws DBXException { return string(call("RemoveSeparacaoProduto", a, b, c, d, e, f, g)); }
        public String RemoveSeparacaoProdutoOrcamento(int a, int b, String c, String d, String e, String f, Double g, String h) throws DBXException { return string(call("RemoveSeparacaoProdutoOrcamento", a, b, c, d, e, f, g, h)); }
        public String RemoverCompletamenteEstoqueAereo(int a) throws DBXException { return string(call("RemoverCompletamenteEstoqueAereo", a)); }
        public String RemoverEstoqueAereoSecao(String a) throws DBXException { return string(call("RemoverEstoqueAereoSecao", a)); }
        public boolean SetArquivo(TJSONObject a, String b) throws DBXException { return bool(call("SetArquivo", a, b)); }
        public TJSONObject SetJSONAlteracaoProduto(TJSONObject a) throws DBXException { return object(call("SetJSONAlteracaoProduto", a)); }
        public TJSONObject SetJSONBalancoSec(TJSONObject a) throws DBXException { return object(call("SetJSONBalancoSec", a)); }
        public TJSONObject SetJSONBloqueioTelaConsultaProduto(TJSONObject a) throws DBXException { return object(call("SetJSONBloqueioTelaConsultaProduto", a)); }
        public TJSONObject SetJSONConfItn(TJSONObject a) throws DBXException { return object(call("SetJSONConfItn", a)); }
        public TJSONObject SetJSONConfVolume(TJSONObject a) throws DBXException { return object(call("SetJSONConfVolume", a)); }
        public String SetJSONEstoqueAereo(TJSONObject a) throws DBXException { return string(call("SetJSONEstoqueAereo", a)); }
        public String SetJSONEstoqueAereoSecao(TJSONObject a) throws DBXException { return string(call("SetJSONEstoqueAereoSecao", a)); }
        public String SetJSONImpressao(String a, TJSONObject b) throws DBXException { return string(call("SetJSONImpressao", a, b)); }
        public TJSONObject SetJSONReposicao(TJSONObject a) throws DBXException { return object(call("SetJSONReposicao", a)); }
        public TJSONObject SetJSONRetornoViagem2Sobra(TJSONObject a) throws DBXException { return object(call("SetJSONRetornoViagem2Sobra", a)); }
        public String SetJSONSecao(TJSONObject a) throws DBXException { return string(call("SetJSONSecao", a)); }
        public TJSONObject SetJSONSelecaoProd(TJSONObject a) throws DBXException { return object(call("SetJSONSelecaoProd", a)); }
        public String SetJSONStatusCarga(TJSONObject a) throws DBXException { return string(call("SetJSONStatusCarga", a)); }
        public TJSONObject SetNumeroCaixasCarga(TJSONObject a) throws DBXException { return object(call("SetNumeroCaixasCarga", a)); }
        public TJSONObject SetNumeroCaixasViagem(TJSONObject a) throws DBXException { return object(call("SetNumeroCaixasViagem", a)); }
        public TJSONObject ValidaInicioRetornoOrcamento(TJSONObject a) throws DBXException { return object(call("ValidaInicioRetornoOrcamento", a)); }
        public TJSONObject ValidaInicioSeparacaoConferenciaCarga(TJSONObject a) throws DBXException { return object(call("ValidaInicioSeparacaoConferenciaCarga", a)); }
        public TJSONObject ValidaInicioSeparacaoConferenciaOrcamento(TJSONObject a) throws DBXException { return object(call("ValidaInicioSeparacaoConferenciaOrcamento", a)); }
        public TJSONObject ValidaSeparacaoOrcamento(String a, int b, int c, String d) throws DBXException { return object(call("ValidaSeparacaoOrcamento", a, b, c, d)); }
        public TJSONObject VerificaSeparacaoFinalizadaOrcamento(String a, int b, int c, String d) throws DBXException { return object(call("VerificaSeparacaoFinalizadaOrcamento", a, b, c, d)); }
    }
}
