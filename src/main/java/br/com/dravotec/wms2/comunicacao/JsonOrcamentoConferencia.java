/*
 * Loads an order for checking from the server on a background thread and stores it locally,
 * together with its items, sections, suppliers, products and companies, inside a single database
 * transaction. The constructor starts the task at once. onPreExecute shows a spinner dialog with a
 * Cancelar button, doInBackground does the network and database work while publishing status
 * messages, and onPostExecute closes the dialog and reports to the OnResult callback. The isCancel
 * flag is shared between the dialog button and the background loops. The erro field carries the
 * failure code back to the caller.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dravotec.wms2.bd.BancoDeDados;
import br.com.dravotec.wms2.bd.DBEmpresa;
import br.com.dravotec.wms2.bd.DBFornecedor;
import br.com.dravotec.wms2.bd.DBOrcamento;
import br.com.dravotec.wms2.bd.DBOrcamentoItens;
import br.com.dravotec.wms2.bd.DBProduto;
import br.com.dravotec.wms2.bd.DBSecao;
import br.com.dravotec.wms2.beans.Empresa;
import br.com.dravotec.wms2.beans.Fornecedor;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.Orcamento;
import br.com.dravotec.wms2.beans.OrcamentoItem;
import br.com.dravotec.wms2.beans.Produto;
import br.com.dravotec.wms2.beans.Secao;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import java.util.ArrayList;

public class JsonOrcamentoConferencia extends AsyncTask<String, String, Orcamento>{
	
	private Activity context;
	private ProgressDialog mProgressDialog;
	private boolean atualizacao;
	private int codEmp;
	private int codPed;
	private String digito;
	/**
	 * Set from the dialog button on the UI thread and checked only between records, so a server
	 * call already running finishes before cancellation is noticed.
	 */
	private boolean isCancel = false;
	/**
	 * Holds a code such as "STATUS", "SITUACAO", "CANCELADO", "NAO_ENCONTRADO", "FALHA", or a
	 * message prefixed "[SGI]". It is passed to onFail whenever the result is null.
	 */
	public String erro;
	
	/**
	 * Calls execute() itself, so callers must not execute the task again. onResult is assigned
	 * before execute so that onPostExecute can see it.
	 */
	public JsonOrcamentoConferencia(Activity ctx, int codEmp, int codPed, String digito, boolean isAtualizacao, OnResult onResult){
		this.context = ctx;
		this.atualizacao = isAtualizacao;
		this.codEmp = codEmp;
		this.codPed = codPed;
		this.digito = digito;
		this.onResult = onResult;
		this.execute();
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setMessage("Buscando Pedido...");
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() {
			   @Override
			   public void onClick(DialogInterface dialog, int which) {
				    isCancel = true;
			   }
		      });
		
		mProgressDialog.show();
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		// Each publishProgress call passes a single message, so only values[0] is shown.
		mProgressDialog.setMessage(values[0]);
	}

	@Override
	protected Orcamento doInBackground(String... arg0) {
		
		// Opened before the try block so the endTransaction in finally always pairs with it.
		// setTransactionSuccessful is reached only on the success path, so every early return and
		// every exception ends the transaction without it.
		BancoDeDados.beginTransaction();

		DSRESTConnection conn = null;
		try{
			conn = Global.getGlobal().getConnection(context);
			DSProxy.TServerMethods1 ServerMethods1Client = new DSProxy.TServerMethods1(conn);
			BancoDeDados.limparCache();			
			
			// The server-side start check runs only for a first load. A refresh goes straight to
			// fetching the order.
			if(!atualizacao){
				//Valida o inicio da conferencia; sem resposta do servidor segue adiante
				TJSONObject Jv = new TJSONObject();
				Jv.addPairs("TIPO", "CONFERENCIA");
				Jv.addPairs("COD_EMP", codEmp);
				Jv.addPairs("COD_PED", codPed);
				Jv.addPairs("DIGITO", digito);
				Jv.addPairs("COD_FUNC", Global.getGlobal().getUsuario().getCOD_FUNC());
				
				Jv = ServerMethods1Client.ValidaInicioSeparacaoConferenciaOrcamento(Jv);
				
				// A null reply is let through. Only an explicit SUCESSO of "N" stops the load, and
				// it does so before anything is written.
				if(Jv != null && Jv.getString("SUCESSO").equals("N")){
					erro = "[SGI]" + Jv.getString("MSG");
					return null;
				}
			}
			
			TJSONArray jvArray = ServerMethods1Client.GetJSONOrcamentoEstoque(codEmp, codPed, digito, Global.getGlobal().getUsuario().getCOD_FUNC(), "N", "S", atualizacao ? "S":"N" , "N");  
			if(jvArray != null && jvArray.size() > 0){
				
				//Gravar o Orcamento
				TJSONObject jvOrcamento = jvArray.getAsJsonObject(0);
				Orcamento orc = new Orcamento(jvOrcamento);
				// A missing STATUS fails with "STATUS" and a missing ST_ESTOQUE fails with
				// "SITUACAO", before the order is written.
				if(orc.getSTATUS() == null || f.in(orc.getSTATUS(), "1") == false ){
					erro = "STATUS";
					return null;
				}
				else if(orc.getST_ESTOQUE() == null || f.in(orc.getST_ESTOQUE(), "1", "2") == false){
					erro = "SITUACAO";
					return null;
				}
				else {
					
					DBOrcamento.gravarOrcamento(orc);
					publishProgress("Gravando Orcamento...(1/1)");
					
					//Gravar os Itens do Orcamento
					TJSONArray jvItens = (TJSONArray)jvOrcamento.getJSONArray("ITENS_CONFERENCIA");
					
					for(int i = 0 ; i < jvItens.size(); i++){
						
						publishProgress("Gravando Itens...(" + (i + 1) + "/" + jvItens.size() + ")");
						
						if(isCancel){
							erro = "CANCELADO";
							return null;
						}
						
						OrcamentoItem item = new OrcamentoItem(jvItens.getAsJsonObject(i)); 
						
						// On refresh, the device's own progress is carried over from the first
						// stored item with the same internal order code and product. For example,
						// a local QTD_CONFERIDO_LOCAL of 3 survives the re-download instead of
						// being replaced by the server's item.
						if(atualizacao){
							ArrayList<OrcamentoItem> lista = DBOrcamentoItens.getOrcamentoItens(item.getCODIGO_ORC_INTERNO(), item.getCOD_PROD(), "", "", "", false, false);
							if(lista.size() > 0){
								OrcamentoItem itemAtual = lista.get(0);
								item.setULTIMA_CONFERENCIA(itemAtual.getULTIMA_CONFERENCIA());
								item.setQTD_CONFERIDO_LOCAL(itemAtual.getQTD_CONFERIDO_LOCAL());
							}
						}
						
						orc.getItens().add(item);
						DBOrcamentoItens.gravarOrcamentoItem(item);
					}
					
					//Gravar Secoes
					if(DBSecao.getNumeroSecoes() == 0){
						
						publishProgress("Gravando Seções...");
						
						TJSONArray Secoes = ServerMethods1Client.GetJSONListaSecoes2("", "", "", "", 0);
						// Existing sections are deleted before the new ones are inserted, even
						// when the server returns none.
						DBSecao.apagarSecoes();
						if(Secoes != null && Secoes.size() > 0){
							for(int i = 0; i < Secoes.size(); i++){
								
								publishProgress("Gravando Secoes...(" + (i + 1) + "/" + Secoes.size() + ")");
								
								if(isCancel){
									erro = "CANCELADO";
									return null;
								}
								
								TJSONObject JvSecao = (TJSONObject)Secoes.getAsJsonObject(i);
								Secao secao = new Secao(JvSecao);
								DBSecao.gravarSecao(secao);
							}
						}
					}
					
					//Gravar Fornecedores
					publishProgress("Gravando Fornecedores...");
					// Suppliers, unlike sections, are downloaded on every load.
					TJSONArray jvFornecedores = ServerMethods1Client.GetJSONListaFornecedores();
					if(jvFornecedores != null && jvFornecedores.size() > 0){
						for(int i = 0; i < jvFornecedores.size(); i++){
							
							publishProgress("Gravando Fornecedores...(" + (i + 1) + "/" + jvFornecedores.size() + ")");
							
							if(isCancel){
								erro = "CANCELADO";
								return null;
							}
							
							TJSONObject JvFornecedor = jvFornecedores.getAsJsonObject(i);
							Fornecedor fornecedor = new Fornecedor(JvFornecedor);
							DBFornecedor.gravarFornecedor(fornecedor);
						}
					}
					
					//Gravar Produtos
					if(jvOrcamento.has("PRODUTOS") && (jvOrcamento.getJSONArray("PRODUTOS") != null && jvOrcamento.getJSONArray("PRODUTOS").size() > 0)){
						TJSONArray jvProdutos = (TJSONArray)jvOrcamento.getJSONArray("PRODUTOS");
						for(int i = 0; i < jvProdutos.size(); i++){
							
							publishProgress("Gravando Produtos...(" + (i + 1) + "/" + jvProdutos.size() + ")");
							
							if(isCancel){
								erro = "CANCELADO";
								return null;
							}
							
							TJSONObject JvProduto = (TJSONObject)jvProdutos.getAsJsonObject(i);
							Produto prod = new Produto(JvProduto);
							DBProduto.gravarProdutos2(prod);
						}
					}else{
						//Busca os produtos do servidor em paginas de 500
						boolean buscando = true;
						int qtd = 0;
						int total = 0;
						int init = 0;
						
						// Each request asks for 500 products starting at init, and a full page
						// means more may follow. For example, 1,200 products arrive as pages of
						// 500, 500 and 200 at init 0, 500 and 1000, and the short last page ends
						// the loop. Exactly 1,000 products need a third call that returns 0.
						while(buscando){
							
							if(isCancel){
								break;
							}
							 
							publishProgress("Gravando Produtos...(" + (qtd) + "/" + total + ")");
							
							TJSONArray jsonArray = ServerMethods1Client.GetJSONListaProdutosPaginacao(500, init);
							
							if(jsonArray.size() == 500){
								buscando = true;
							}else{
								buscando = false;
							}
							
							init+=500;
							// total grows one page at a time, so the progress text shows the count
							// known so far, not the final count.
							total += jsonArray.size();
							
							for(int i= 0;i < jsonArray.size(); i++){
								if(isCancel){
									erro = "CANCELADO";
									return null;
								}
								qtd++;
								publishProgress("Gravando Produtos...(" + (qtd) + "/" + total + ")");
								DBProduto.gravarProdutos2(new Produto(jsonArray.getAsJsonObject(i)));
							}
						}
					}
					
					//Gravar Empresas
					TJSONArray empresas = ServerMethods1Client.GetJSONListaEmpresas();
					// The company loop has no cancel check.
					for (int i = 0; i < empresas.size(); i++) {
						Empresa empresa = new Empresa();
						empresa.carregarJSON(empresas.getAsJsonObject(i));
						DBEmpresa.gravarEmpresas(empresa);
					}
					
					// Once items are loaded, every item must resolve to a stored product. A
					// missing one fails with its COD_PROD in the message, and the whole download
					// is rolled back.
					orc.carregarItens();
					for(OrcamentoItem item : orc.getTodosItens()){
						Produto Prod = item.getProduto();
						if(Prod == null){
							erro = "[SGI]Produto '" + item.getCOD_PROD() + "' com problema no cadastro! Favor verificar.";
							return null;
						}
					}
					
					// The start log is written only for a first load, after all local data is in
					// place.
					if(!atualizacao)
						//Log de Inicio da Conferencia
						ServerMethods1Client.GravaLogOrcamento(codEmp, codPed, digito, Global.getGlobal().getUsuario().getCOD_FUNC(), "", "INICIADA A CONFERENCIA");
					
					// The company record is refreshed, marked with this order's internal code as
					// the active check, and saved, all before the transaction is marked
					// successful.
					Global.getGlobal().getEmpresa().atualizar();
					Global.getGlobal().getEmpresa().setORCAMENTO_CONFERENCIA_ATIVO(orc.getCODIGO_ORC_INTERNO());
					Global.getGlobal().getEmpresa().salvar();
					
					BancoDeDados.setTransactionSuccessful();
					return orc;
				}
			}else{
				erro = "NAO_ENCONTRADO";
				return null;
			}
			
		}
		catch (DBXException e){
			e.printStackTrace();
			erro = "FALHA";
			
		}catch (Exception e) {
			e.printStackTrace();
			erro = "FALHA";
		}
		finally{
			// The server session is closed on every exit, including the early returns.
			if(conn != null){
				conn.CloseSession();
			}
			BancoDeDados.endTransaction();
		}
		
		//Em caso de falha limpa o orcamento em conferencia ativo
		if(!atualizacao){
			Global.getGlobal().getEmpresa().atualizar();
			Global.getGlobal().getEmpresa().setORCAMENTO_CONFERENCIA_ATIVO("");
			Global.getGlobal().getEmpresa().salvar();
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Orcamento result) {
		super.onPostExecute(result);
		mProgressDialog.dismiss();
		
		if(onResult != null){
			// onFail always receives a null order here. The null check on onResult lets the task
			// run without a listener.
			if(result == null){
				onResult.onFail(erro, result);
			}else{
				onResult.onSuccess(result);
			}
		}
	}
	
	public OnResult onResult;

	public interface OnResult{
		public void onSuccess(Orcamento orc);
		public void onFail(String erro, Orcamento orc);
	}

	
}
