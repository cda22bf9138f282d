/*
 * Synchronous helpers that push data to the server through the DSProxy.TServerMethods1 proxy. Each
 * method takes a connection from Global, builds a TJSONObject, calls one server method, and closes
 * the session in finally, so every return path after the connection is obtained releases it. They
 * block on network I/O, so callers run them off the UI thread, as EnviarSituacaoCarga does in
 * doInBackground. Results are plain booleans; exceptions are logged and turned into false.
 */
package br.com.dravotec.wms2.comunicacao.send;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import br.com.dravotec.wms2.bd.BancoDeDados;
import br.com.dravotec.wms2.beans.EstoqueAereo;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class EnvioServidor {
    /**
     * Uploads the local database file, Base64-encoded, under the fixed name SGIWMS.db. It returns
     * false when the file is absent or the server call throws; otherwise it returns what
     * SetArquivo returns.
     */
    public boolean enviarBackup(Context context) {
        boolean retorno = false;
        DSRESTConnection connection = Global.getGlobal().getConnection(context);
        DSProxy.TServerMethods1 sm = new DSProxy.TServerMethods1(connection);
        try {
            Log.d("Autenticação: ","OK");
            String path = context.getDatabasePath(BancoDeDados.NOME_BANCO).getPath();
            File file = new File(path);
            // The early return still passes through finally, so the session is closed even though
            // nothing was sent.
            if(!file.exists())
                return false;

            FileInputStream fis = null;
            try {
                fis = new FileInputStream(path);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            byte[] buffer = new byte[0];
            try {
                // The buffer length is the file size cast to int, so the whole file is held in a
                // single array.
                buffer = new byte[(int)fis.getChannel().size()];
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                fis.read(buffer);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Base64 turns every 3 bytes into 4 characters, so a 3 MB database becomes about 4 MB
            // of text. The DEFAULT flag also inserts line breaks.
            String str = Base64.encodeToString(buffer, Base64.DEFAULT);
            try {
                TJSONObject obj = new TJSONObject();
                obj.addPairs("buffer", str);
                // size carries the raw byte count, not the length of the encoded string.
                obj.addPairs("size", buffer.length);
                retorno = sm.SetArquivo(obj, "SGIWMS.db");
            } catch (DBXException e) {
                e.printStackTrace();
                return false;
            }
        } finally {
            if(connection != null)
                connection.CloseSession();
        }
        return retorno;
    }

    /**
     * Uploads one image into the company's image folder under its bare file name. A missing file
     * counts as success with nothing sent, while failing to open, size or read the file returns
     * false.
     */
    public boolean enviarArquivoImagem(Context context, File file) {
        boolean retorno = false;
        int size = 0;
        DSRESTConnection connection = Global.getGlobal().getConnection(context);
        DSProxy.TServerMethods1 sm = new DSProxy.TServerMethods1(connection);
        try {
            Log.d("Autenticação: ","OK");
            Log.d("Imagem", "auth ok");

            // Returning true here lets a batch of uploads continue past images that no longer
            // exist locally.
            if(!file.exists()) {
                Log.d("Imagem", "passou");
                return true;
            }

            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.d("Imagem", "falou input");
                return false;
            }
            byte[] buffer = new byte[0];
            try {
                size = (int)fis.getChannel().size();
                buffer = new byte[size];
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("Imagem", "falhou buffe");
                return false;
            }
            try {
                fis.read(buffer);
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("Imagem", "falhou read");
                return false;
            }

            String str = Base64.encodeToString(buffer, Base64.DEFAULT);
            Log.d("Imagem", "str: " + str);
            try {
                TJSONObject obj = new TJSONObject();
                obj.addPairs("buffer", str);
                obj.addPairs("size", size);
                // The destination folder comes from the current company in Global. Only
                // file.getName() is sent, so the local directory part of the path is dropped.
                obj.addPairs("path", Global.getGlobal().getEmpresa().getPASTA_IMAGENS());
                Log.d("Imagem", "ajustou obj: " + size);
                retorno = sm.SetArquivo(obj, file.getName());
            } catch (DBXException e) {
                e.printStackTrace();
                Log.d("Imagem", "catch envio");
                return false;
            }
        } finally {
            if(connection != null)
                connection.CloseSession();
        }
        return retorno;
    }

    /**
     * Sets the status of load codBord to situacao. COD_VEN is filled from the logged-in user's
     * COD_FUNC and COD_EMP from the current company, so both must already be set in Global.
     */
    public boolean enviarSituacaoCarga(Context context, String codBord, String situacao) {
        boolean retorno = false;
        DSRESTConnection connection = Global.getGlobal().getConnection(context);
        DSProxy.TServerMethods1 sm = new DSProxy.TServerMethods1(connection);
        try {
            TJSONObject jsonParams = new TJSONObject();
            jsonParams.addPairs("SITUACAO", situacao);
            jsonParams.addPairs("COD_BORD", codBord);
            jsonParams.addPairs("COD_VEN", Global.getGlobal().getUsuario().getCOD_FUNC());
            jsonParams.addPairs("COD_EMP", Global.getGlobal().getEmpresa().getCOD_EMP());
            try {
                String m = sm.SetJSONStatusCarga(jsonParams);
                // Only the exact reply "OK" counts as success. A null reply or any other text
                // leaves retorno false.
                if(m != null && m.equals("OK")) {
                    retorno = true;
                }
            } catch (DBXException e) {
                e.printStackTrace();
                Log.d("Erro: ", " " + e.getMessage());
                return false;
            }
        } finally {
            if(connection != null)
                connection.CloseSession();
        }
        return retorno;
    }

    /**
     * Static, unlike the other helpers, so it can be called without an instance. It sends one
     * overhead-stock record, with its expiry date converted to text by
     * f.converterDateEmStringComHora.
     */
    public static boolean enviarEstoqueAereo(Context context, EstoqueAereo estoqueAereo) {
        boolean retorno = false;
        DSRESTConnection connection = Global.getGlobal().getConnection(context);
        DSProxy.TServerMethods1 sm = new DSProxy.TServerMethods1(connection);
        try {

            TJSONObject jsonParams = new TJSONObject();
            jsonParams.addPairs("COD_PROD", estoqueAereo.getCOD_PROD());
            jsonParams.addPairs("COD_SEC", estoqueAereo.getCOD_SEC());
            jsonParams.addPairs("QTD", estoqueAereo.getQTD());
            jsonParams.addPairs("DATA_VENCIMENTO", f.converterDateEmStringComHora(estoqueAereo.getDATA_VENCIMENTO()));
            jsonParams.addPairs("NR_LOTE", estoqueAereo.getNR_LOTE());

            try {
                String m =  sm.SetJSONEstoqueAereo(jsonParams);
                // Success follows the same exact-"OK" rule as enviarSituacaoCarga.
                if(m != null && m.equals("OK")) {
                    retorno = true;
                }
            } catch (DBXException e) {
                e.printStackTrace();
                Log.d("Erro: ", " " + e.getMessage());
                return false;
            }
        } finally {
            if(connection != null)
                connection.CloseSession();
        }
        return retorno;
    }
}
