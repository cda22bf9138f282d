/*
 * Downloads one invoice by its key from the remote server and stores it, with its items, sections,
 * products and companies, in the local database on a background thread. The constructor starts the
 * task at once: onPreExecute shows a spinner dialog whose Cancelar button only sets a flag, which
 * the loops in doInBackground poll between records while publishProgress feeds status text back to
 * the dialog. All database writes share one transaction that is committed only after every step
 * has finished. onPostExecute closes the dialog and reports through OnResult, with erro holding a
 * failure code.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.wms2.bd.BancoDeDados;
import br.com.dravotec.wms2.bd.DBEmpresa;
import br.com.dravotec.wms2.bd.DBNotaFiscal;
import br.com.dravotec.wms2.bd.DBNotaFiscalItem;
import br.com.dravotec.wms2.bd.DBProduto;
import br.com.dravotec.wms2.bd.DBSecao;
import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.beans.Empresa;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.NotaFiscal;
import br.com.dravotec.wms2.beans.NotaFiscalItem;
import br.com.dravotec.wms2.beans.Produto;
import br.com.dravotec.wms2.beans.Secao;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import java.io.File;
import java.util.ArrayList;

public class JsonNotaFiscal extends AsyncTask<String, String, NotaFiscal> {

	private Activity context;
	private String chaveNFE;
	private ProgressDialog mProgressDialog;
	/**
	 * Written by the dialog button and read in doInBackground only at the start of each item,
	 * section and product iteration, so a cancel takes effect between records, never during a
	 * server call or the company download.
	 */
	private boolean isCancel = false;
	/**
	 * True when the invoice is already on the device: incoming items keep their local conference
	 * progress, and the active invoice is not cleared after an exception.
	 */
	private boolean atualizacao;

	public interface OnResult {
		void onSuccess(NotaFiscal notaFiscal);
		void onFail(String error, NotaFiscal notaFiscal);
	}

	public OnResult onResult;
	/**
	 * Failure code for onFail: "NAO_ECONTRADO" when the server returns no invoice, "CANCELADO"
	 * after a cancel and "FALHA" for any exception; it stays null on success.
	 */
	public String erro;

	public JsonNotaFiscal(Activity context, String chaveNFE, boolean atualizado,
            OnResult onResult) {
		this.context = context;
		this.chaveNFE = chaveNFE;
		this.atualizacao = atualizado;
		this.onResult = onResult;
		// execute() runs inside the constructor, so the constructor must be called on the main
		// thread and each instance runs exactly once; calling execute() again would make AsyncTask
		// throw.
		execute();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mProgressDialog = new ProgressDialog(this.context);
		mProgressDialog.setMessage("Buscando Nota Fiscal...");
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The back key cannot close the dialog, and Cancelar only sets the flag, so the dialog
		// stays up until onPostExecute.
		mProgressDialog.setCancelable(false);
		mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				isCancel = true;
			}
		});
		mProgressDialog.show();
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		mProgressDialog.setMessage(values[0]);
	}

	@Override
	protected NotaFiscal doInBackground(String... params) {
		DSRESTConnection conexao = null;
		// Opened before the try so that the finally block always pairs it with endTransaction;
		// unless setTransactionSuccessful ran, the writes are not committed.
		BancoDeDados.beginTransaction();
		try {
			conexao = Global.getGlobal().getConnection(context);
			DSProxy.TServerMethods1 servidor = new DSProxy.TServerMethods1(conexao);
			BancoDeDados.limparCache();

			TJSONArray nfs = servidor.GetJSONNotaFiscalEstoque(chaveNFE);
			
			if (nfs == null || nfs.size() <= 0) {
				erro = "NAO_ECONTRADO";
				// Returning inside the try still runs the finally block but skips the code after
				// it, so a not-found result or a cancel leaves the active invoice unchanged.
				return null;
			}
			
			// Only the first returned invoice is used.
			TJSONObject nfJson = nfs.getAsJsonObject(0);
			
			publishProgress("Gravando Nota Fiscal ...(1/1)");
			NotaFiscal notaFiscal = new NotaFiscal(nfJson, App.TIPO_JSON.PADRAO);
			DBNotaFiscal.gravarNotaFiscal(notaFiscal);
			
			// Images are written to the image directory, outside the transaction, so they remain
			// even when the database writes are not committed.
			f.baixaImagemSeNaoExistir(servidor, App.getDiretorioImagens().getPath(), notaFiscal.getIMAGEM1());
			f.baixaImagemSeNaoExistir(servidor, App.getDiretorioImagens().getPath(), notaFiscal.getIMAGEM2());
			f.baixaImagemSeNaoExistir(servidor, App.getDiretorioImagens().getPath(), notaFiscal.getIMAGEM3());
			f.baixaImagemSeNaoExistir(servidor, App.getDiretorioImagens().getPath(), notaFiscal.getIMAGEM4());
			
			TJSONArray itensJson = nfJson.getJSONArray("ITENS");
			for (int i = 0; i < itensJson.size(); i++) {
				publishProgress("Gravando Itens...(" + (i+1) + "/" + itensJson.size() + ")");
				if (isCancel) {
					erro = "CANCELADO";
					return null;
				}
				
				TJSONObject itemJson = (TJSONObject) itensJson.getAsJsonObject(i);
				NotaFiscalItem item = new NotaFiscalItem(itemJson);
				
				if (atualizacao) {
					// The first local item with the same invoice id and product code supplies the
					// last conference and the locally counted quantity, so a refresh does not wipe
					// counting already done on the device.
					ArrayList<NotaFiscalItem> itensAtuais = DBNotaFiscalItem.getNotaFiscalItens(item.getID_NOTA_FISCAL(), item.getCOD_PROD(), "", "");
					if (itensAtuais.size() > 0) {
						NotaFiscalItem itemAtual = itensAtuais.get(0);
						
						item.setULTIMA_CONFERENCIA(itemAtual.getULTIMA_CONFERENCIA());
						item.setQTD_CONFERIDO_LOCAL(itemAtual.getQTD_CONFERIDO_LOCAL());
					}
				}
				
				notaFiscal.getItens().add(item);
				DBNotaFiscalItem.gravarNotaFiscalItem(item);
			}
			
			// Sections are fetched only while the local table is empty; if the server sends none,
			// the next import tries again.
			if (DBSecao.getNumeroSecoes() == 0) {
				publishProgress("Gravando Seções...");
				TJSONArray secoesJson = servidor.GetJSONListaSecoes2("", "", "", "", 0);
				DBSecao.apagarSecoes();
				if (secoesJson != null && secoesJson.size() > 0) {
					for (int i = 0; i < secoesJson.size(); i++) {
						publishProgress("Gravando Secoes...(" + (i+1) + "/" + secoesJson.size() + ")");
						if (isCancel) {
							erro = "CANCELADO";
							return null;
						}
	
						TJSONObject secaoJson = (TJSONObject) secoesJson.getAsJsonObject(i);
						Secao secao = new Secao(secaoJson);
						DBSecao.gravarSecao(secao);
					}
				}
			}
	
			TJSONArray produtosJson = nfJson.getJSONArray("PRODUTOS");
			for (int i = 0; i < produtosJson.size(); i++) {
				publishProgress("Gravando Produtos...(" + (i+1) + "/" + produtosJson.size() + ")");
				if (isCancel) {
					erro = "CANCELADO";
					return null;
				}
				
				TJSONObject produtoJson = (TJSONObject) produtosJson.getAsJsonObject(i);
				Produto produto = new Produto(produtoJson);
				
				DBProduto.gravarProdutos2(produto);
				f.downloadImagem(context, conexao, servidor, new File(App.getDiretorioImagens().getPath(), produto.getIMAGEM()));
			}
			
			TJSONArray empresasJson = servidor.GetJSONListaEmpresas();
			for (int i = 0; i < empresasJson.size(); i++) {
				Empresa empresa = new Empresa();
				empresa.carregarJSON(empresasJson.getAsJsonObject(i));
				DBEmpresa.gravarEmpresas(empresa);
			}
			
			// The company is reloaded before the new invoice is set as active, and it is saved
			// inside the same transaction as the rest.
			Global.getGlobal().getEmpresa().atualizar();
			Global.getGlobal().getEmpresa().setNOTA_FISCAL_ATIVA(notaFiscal.getID());
			Global.getGlobal().getEmpresa().salvar();
			
			BancoDeDados.setTransactionSuccessful();
			return notaFiscal;
		} catch (DBXException e) {
			e.printStackTrace();
			erro = "FALHA";
		} catch (Exception ec) {
			ec.printStackTrace();
			erro = "FALHA";
		} finally {
			if (conexao != null) {
				conexao.CloseSession();
			}

			BancoDeDados.endTransaction();
		}
		
		// Only reached after a failure: a first import clears the active invoice, a refresh keeps it
		if (!atualizacao) {
			Global.getGlobal().getEmpresa().atualizar();
			Global.getGlobal().getEmpresa().setNOTA_FISCAL_ATIVA(0);
			Global.getGlobal().getEmpresa().salvar();
		}
		return null;
	}

	@Override
	protected void onPostExecute(NotaFiscal result) {
		super.onPostExecute(result);
		mProgressDialog.dismiss();
		if (onResult != null) {
			if (result == null) {
				// The second argument is always null here.
				onResult.onFail(erro, result);
			} else {
				onResult.onSuccess(result);
			}
		}
	}
}
