/*
 * Wraps the product-stock server call and converts its TJSONObject answer into a Gson JsonObject.
 * Every outcome comes back as an object: the product or an error object with "erro" and
 * "cod_erro". The instance is a lazily created singleton, and each call opens and closes its own
 * connection session.
 */
package br.com.dravotec.wms2.comunicacao;

import android.content.Context;

import br.com.dravotec.wms2.beans.Global;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Server calls whose answer the callers read as Gson objects.
 */
public class WebService {

    private static WebService instance;

    private WebService() {
    }

    /**
     * Synchronized so concurrent first calls share one instance.
     */
    public static synchronized WebService getInstance() {
        if (instance == null)
            instance = new WebService();
        return instance;
    }

    /**
     * The product with its stock and sections (GetJSONProdutoEstoque, by code or barcode). A
     * failure comes back as an object with "erro" (the message) and "cod_erro" (a numeric
     * string): "404" when the server has no such product, "500" when the call failed.
     */
    public JsonObject GetJSONProdutoEstoque(Context context, String codProd, String codBarra) {
        DSRESTConnection connection = null;
        try {
            connection = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 servidor = new DSProxy.TServerMethods1(connection);
            TJSONObject produto = servidor.GetJSONProdutoEstoque(codProd, codBarra);
            // Converted by serializing to text and parsing with Gson, so callers only see Gson
            // types.
            JsonObject retorno = produto == null ? null : JsonParser.parseString(produto.toString()).getAsJsonObject();
            // An error object sent by the server is passed through unchanged, with whatever
            // cod_erro it carries.
            if (retorno == null || retorno.has("erro"))
                return retorno != null ? retorno : erro("Produto não encontrado!", "404");
            // An answer without a PROD key counts as not found, for example an empty object gives
            // cod_erro "404".
            if (!retorno.has("PROD"))
                return erro("Produto não encontrado!", "404");
            return retorno;
        } catch (DBXException e) {
            e.printStackTrace();
            // A server-call failure becomes code "500" with the exception message appended to the
            // text.
            return erro("Falha ao buscar produto! " + e.getMessage(), "500");
        } finally {
            // The session is closed on every path, including the early returns above.
            if (connection != null)
                connection.CloseSession();
        }
    }

    private static JsonObject erro(String mensagem, String codigo) {
        JsonObject erro = new JsonObject();
        erro.addProperty("erro", mensagem);
        erro.addProperty("cod_erro", codigo);
        return erro;
    }
}
