/*
 * Sends a section code, together with the product codes stored locally for that section, to the
 * server in a background task that the constructor starts. doInBackground returns the server's
 * reply string. It returns "FALHA" when the reply is null or empty or when any exception is
 * raised. No onPostExecute is overridden, so no callback or dialog is involved.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import br.com.dravotec.wms2.bd.DBSecaoTemp2;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.SecaoProd2;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

public class ConfirmarSecao extends AsyncTask<String, Integer, String> {

    private String codSecao;
    private Context context;

    public ConfirmarSecao(Context context, String codSecao) {
        this.context = context;
        this.codSecao = codSecao;
        execute();
    }

    @Override
    protected String doInBackground(String... strings) {
        DSRESTConnection conn = Global.getGlobal().getConnection(context);
        DSProxy.TServerMethods1 tServerMethods1 = new DSProxy.TServerMethods1(conn);
        try {
            TJSONObject j = new TJSONObject();
            j.addPairs("COD_SEC", codSecao);
            TJSONArray jArrayProds = new TJSONArray();

            // The products scanned into the section (SECAO_PROD_TEMP).
            for (SecaoProd2 prod : DBSecaoTemp2.getSecoesProdTemp(codSecao)) {
                // Each product becomes an object holding only COD_PROD, so a section with no
                // stored products sends an empty PRODUTOS array.
                TJSONObject jProd = new TJSONObject();
                jProd.addPairs("COD_PROD", prod.getCOD_PROD());
                jArrayProds.add(jProd);
            }
            j.addPairs("PRODUTOS", jArrayProds);

            String ret = tServerMethods1.SetJSONSecao(j);

            if (ret != null && !ret.isEmpty()) {
                return ret;
            }
            else
            {
                return "FALHA";
            }
        } catch (Exception e) {
            e.printStackTrace();
            // After logging, control falls through to the final return, so exceptions also yield
            // "FALHA".
            Log.d("Erro: ", " " + e.getMessage());
        } finally {
            if (conn != null) {
                conn.CloseSession();
            }
        }
        return "FALHA";
    }

}
