/*
 * Fetches one trip by code and accepts it in situation 1, 2 or 3. It stores the trip and its
 * returns list, downloads up to four return images, refreshes the company list and sets the trip
 * as the current company's active return trip. The constructor starts the task. onPreExecute shows
 * a spinner dialog whose Cancelar button writes isCancel. doInBackground runs the remote calls and
 * local writes on a worker thread while publishing progress text. onPostExecute closes the dialog
 * and reports the trip or an error code through OnResult.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.wms2.bd.BancoDeDados;
import br.com.dravotec.wms2.bd.DBEmpresa;
import br.com.dravotec.wms2.bd.DBViagem2;
import br.com.dravotec.wms2.bd.DBViagem2Devolucoes;
import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.beans.Empresa;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.Viagem2;
import br.com.dravotec.wms2.beans.Viagem2Devolucao;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import java.io.File;
import java.io.IOException;

public class JsonRetornoViagem2 extends AsyncTask<String,String,Viagem2>
{
    private ProgressDialog mProgressDialog;
    /**
     * volatile because the dialog button writes it on the UI thread while doInBackground reads it
     * on the worker thread.
     */
    private volatile boolean isCancel = false;
    private Activity context;
    /**
     * When true, a failure that falls past the try block keeps the company's active return trip
     * instead of clearing it.
     */
    private boolean atualizacao;
    private String codViagem;

    public String erro;
    public OnResult onResult;

    /**
     * Calls execute() itself, so it must be called on the UI thread and each instance runs once. A
     * null code becomes an empty string before f.lPad with width 5 and "0".
     */
    public JsonRetornoViagem2(Activity context, String codViagem, boolean atualizacao, OnResult onResult)
    {
        this.context = context;
        this.atualizacao = atualizacao;
        this.codViagem = f.lPad(codViagem == null ? "" : codViagem, 5, "0");
        this.onResult = onResult;
        execute();
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Buscando Viagem...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        // Cancelar sets the flag; doInBackground reads it before writing the trip and reports
        // CANCELADO.
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", (dialog, which)-> isCancel = true);
        mProgressDialog.show();
    }

    @Override
    protected void onProgressUpdate(String... values)
    {
        super.onProgressUpdate(values);

        // Only the first string of each publishProgress call replaces the dialog message.
        mProgressDialog.setMessage(values[0]);
    }

    @Override
    protected Viagem2 doInBackground(String... params)
    {
        DSRESTConnection restConnection = null;
        try
        {
            //BUSCA VIAGEM
            restConnection = Global.getGlobal().getConnection(context);
            DSProxy.TServerMethods1 serverMethods1Client = new DSProxy.TServerMethods1(restConnection);
            BancoDeDados.limparCache();

            // Only the first element of the reply is used; a null or empty array returns with
            // NAO_ECONTRADO before anything is written.
            TJSONArray viagens = serverMethods1Client.GetJSONViagemEstoque(codViagem);
            if(viagens != null  &&  viagens.size() > 0)
            {
                TJSONObject json = viagens.getAsJsonObject(0);

                Viagem2 v = new Viagem2(json, App.TIPO_JSON.PADRAO);
                // Unlike the first-version task, situation "1" is also accepted; null or any other
                // value returns with SITUACAO and writes nothing.
                if(v.getSITUACAO() != null && f.in(v.getSITUACAO(), "1", "2", "3"))
                {
                    // The only read of isCancel, so a press on Cancelar after this point lets the
                    // returns, images and company update run to the end.
                    if(isCancel)
                    {
                        erro = "CANCELADO";
                        return null;
                    }

                    //GRAVA A VIAGEM
                    publishProgress("Gravando Viagem...(" + 1 + "/" + 1 + ")");
                    DBViagem2.gravar(v);

                    //DEVOLUCOES
                    if(json.has("DEVOLUCOES"))
                    {
                        // Stored returns are cleared only when the reply has a DEVOLUCOES key, and
                        // then even if its array is null; a reply without the key keeps the
                        // previous returns. Each return is written by its own
                        // DBViagem2Devolucoes.gravar call, with no transaction opened in this
                        // method.
                        DBViagem2Devolucoes.apagarTodos();

                        TJSONArray devolucoes = json.getJSONArray("DEVOLUCOES");
                        if (devolucoes != null)
                        {
                            for (int i = 0; i < devolucoes.size(); i++)
                            {
                                // For index 0 of 4 the dialog shows Gravando Itens...(1/4).
                                publishProgress("Gravando Itens...(" + (i + 1) + "/" + devolucoes.size() + ")");
                                DBViagem2Devolucoes.gravar(new Viagem2Devolucao(devolucoes.getAsJsonObject(i)));
                            }
                        }
                    }

                    //DOWNLOAD DAS IMAGENS
                    if(v.getIMAGEM_RETORNO1() != null && !v.getIMAGEM_RETORNO1().isEmpty())
                    {
                        // The server-supplied name is joined to the image directory. The download
                        // runs only when dentroDoDiretorioImagens confirms the resolved path stays
                        // inside it; otherwise that image is skipped silently.
                        File fotoPath = new File(App.getDiretorioImagens() + "/" + v.getIMAGEM_RETORNO1());
                        if(dentroDoDiretorioImagens(fotoPath))
                            f.downloadImagem(context, restConnection, serverMethods1Client, fotoPath);
                    }

                    if(v.getIMAGEM_RETORNO2() != null && !v.getIMAGEM_RETORNO2().isEmpty())
                    {
                        File fotoPath = new File(App.getDiretorioImagens() + "/" + v.getIMAGEM_RETORNO2());
                        if(dentroDoDiretorioImagens(fotoPath))
                            f.downloadImagem(context, restConnection, serverMethods1Client, fotoPath);
                    }

                    if(v.getIMAGEM_RETORNO3() != null && !v.getIMAGEM_RETORNO3().isEmpty())
                    {
                        File fotoPath = new File(App.getDiretorioImagens() + "/" + v.getIMAGEM_RETORNO3());
                        if(dentroDoDiretorioImagens(fotoPath))
                            f.downloadImagem(context, restConnection, serverMethods1Client, fotoPath);
                    }

                    if(v.getIMAGEM_RETORNO4() != null && !v.getIMAGEM_RETORNO4().isEmpty())
                    {
                        File fotoPath = new File(App.getDiretorioImagens() + "/" + v.getIMAGEM_RETORNO4());
                        if(dentroDoDiretorioImagens(fotoPath))
                            f.downloadImagem(context, restConnection, serverMethods1Client, fotoPath);
                    }

                    //ATUALIZA LISTA DE EMPRESAS
                    TJSONArray jsonEmpresas = serverMethods1Client.GetJSONListaEmpresas();
                    // One DBEmpresa.gravarEmpresas call per company entry in the reply.
                    for (int i = 0; i < jsonEmpresas.size(); i++)
                    {
                        Empresa e = new Empresa();
                        e.carregarJSON(jsonEmpresas.getAsJsonObject(i));
                        DBEmpresa.gravarEmpresas(e);
                    }

                    //ATUALIZA VIAGEM NA EMPRESA
                    Global.getGlobal().getEmpresa().atualizar();
                    // atualizar runs on the current company before the trip code is set and salvar
                    // after it, matching the order in the clearing block below.
                    Global.getGlobal().getEmpresa().setVIAGEM_RETORNO_ATIVA(v.getCOD_VIAGEM());
                    Global.getGlobal().getEmpresa().salvar();

                    return v;
                }
                else
                {
                    erro = "SITUACAO";
                    return null;
                }
            }
            else
            {
                this.erro = "NAO_ECONTRADO";
                return null;
            }
        }
        catch (DBXException e)
        {
            e.printStackTrace();
            erro = "FALHA";
        }
        catch (Exception e)
        {
            e.printStackTrace();
            erro = "FALHA";
        }
        finally
        {
            // Closes the session on every path, including the returns inside the try, before the
            // clearing block runs.
            if(restConnection != null)
                restConnection.CloseSession();
        }

        //EM CASO DE FALHA LIMPA A VIAGEM ATIVA
        if(!atualizacao)
        {
            // Reached only when an exception was caught, since every other outcome returns inside
            // the try. CANCELADO, SITUACAO and NAO_ECONTRADO keep the active trip, while FALHA
            // clears it unless atualizacao is true.
            Global.getGlobal().getEmpresa().atualizar();
            Global.getGlobal().getEmpresa().setVIAGEM_RETORNO_ATIVA("");
            Global.getGlobal().getEmpresa().salvar();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Viagem2 result)
    {
        super.onPostExecute(result);

        // The dialog is dismissed before the callback; onFail always gets null as its trip,
        // because that branch runs only when result is null.
        mProgressDialog.dismiss();

        if(onResult != null)
        {
            if(result == null)
                this.onResult.onFail(erro, result);
            else
                this.onResult.onSuccess(result);
        }
    }

    private static boolean dentroDoDiretorioImagens(File arquivo) throws IOException
    {
        // Canonical paths resolve .. segments and symbolic links before the prefix test. The added
        // separator keeps /a/img2/x.jpg from matching a base of /a/img, and a name like ../x.jpg
        // lands outside /a/img/ and returns false. An IOException from getCanonicalPath ends in
        // the catch that sets FALHA.
        String base = new File(App.getDiretorioImagens() + "/").getCanonicalPath();
        if(!base.endsWith(File.separator))
            base += File.separator;
        return arquivo.getCanonicalPath().startsWith(base);
    }

    public interface OnResult
    {
        void onSuccess(Viagem2 viagem);
        void onFail(String erro, Viagem2 viagem);
    }
}
