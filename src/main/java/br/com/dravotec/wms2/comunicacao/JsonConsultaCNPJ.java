/*
 * Looks up a company's registration data by CNPJ on a public web service in the background. It
 * hands the reply's result object to the positive callback, or calls the negative callback when
 * validation, the request or parsing fails.
 */
package br.com.dravotec.wms2.comunicacao;

import android.os.AsyncTask;

import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.validacoes.Mascara;
import br.com.dravotec.wms2.validacoes.SGIRunnable;
import br.com.dravotec.wms2.validacoes.Verificador;
import br.com.dravotec.wms2.validacoes.f;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonConsultaCNPJ extends AsyncTask<String, Integer, JSONObject> {

    private String cnpj;
    private SGIRunnable<JSONObject> respostaPositiva;
    private SGIRunnable<JSONObject> respostaNegativa;

    public JsonConsultaCNPJ(String cnpj, SGIRunnable<JSONObject> respostaPositiva, SGIRunnable<JSONObject> respostaNegativa) {
        this.cnpj = cnpj;
        this.respostaPositiva = respostaPositiva;
        this.respostaNegativa = respostaNegativa;
        execute();
    }

    /* @description
     * Método conecta com a API HUB do Desenvolvedor e captura os dados da empresa
     */
    @Override
    protected JSONObject doInBackground(String... parametros) {
        // Mask characters are removed first, so formatted and bare numbers both validate and reach
        // the query string as digits only.
        cnpj = Mascara.semMascara(cnpj);

        // An invalid CNPJ skips the request entirely and yields null, which onPostExecute turns
        // into the negative callback.
        if (Verificador.validadorCNPJ(cnpj)) {
            try {
                return f.getJSONObjectFromURL("http://ws.hubdodesenvolvedor.com.br/v2/cnpj/?cnpj=" + cnpj + "&token=YOUR_API_TOKEN");
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        super.onPostExecute(json);
        // Only the result field of the reply is passed on; a reply without it throws
        // JSONException, which routes to the negative callback or, if none was given, to an alert
        // shown with the application context.
        if (json != null && respostaPositiva != null) {
            try {
                respostaPositiva.run(json.getJSONObject("result"));
                return;
            } catch (JSONException e) {
                e.printStackTrace();
                if (respostaNegativa != null) {
                    respostaNegativa.run();
                    return;
                } else {
                    f.exibeAlerta(App.getInstance().getApplicationContext(), "Falha ao buscar dados do Cliente!");
                    return;
                }
            }
        }

        // Reached when the lookup returned null or no positive callback was given; with neither
        // callback set nothing happens.
        if (respostaNegativa != null)
            respostaNegativa.run();
    }
}
