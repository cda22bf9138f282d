/*
 * Runs the Android screen where an operator separates the items of one orcamento, in two modes
 * chosen by whether the field orcamento is null. With no orcamento, it lists orcamentos from the
 * server, filtered by the chosen carga, and the operator picks one by tapping a row, scanning,
 * typing or using the camera. buscarOrcamento then fetches it, stores it and its items in the
 * local database, and carregarOrcamento switches to item mode. In item mode, scanned codes go
 * through confereProduto, which refreshes the item from the server, applies the company and
 * configuration rules, and opens a quantity dialog. confirmarSeparacaoProduto and faltaClick
 * record the quantity locally, and enviaItens sends it to the server, resetting local quantities
 * that the server rejects. Around each asynchronous call, bloqueiaPesquisa and liberaPesquisa
 * disable and re-enable scanning, filters and buttons, while a timer keeps the focus on whichever
 * search field accepts input.
 */
package br.com.dravotec.wms2.paginas;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.bd.BancoDeDados;
import br.com.dravotec.wms2.bd.DBOrcamento;
import br.com.dravotec.wms2.bd.DBOrcamentoItens;
import br.com.dravotec.wms2.bd.DBSecao;
import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.beans.AutoCompleteItem;
import br.com.dravotec.wms2.beans.BluetoothScanner;
import br.com.dravotec.wms2.beans.Carga;
import br.com.dravotec.wms2.beans.Empresa;
import br.com.dravotec.wms2.beans.ErroValidacao;
import br.com.dravotec.wms2.beans.Fornecedor;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.IOnReadBarcode;
import br.com.dravotec.wms2.beans.Orcamento;
import br.com.dravotec.wms2.beans.OrcamentoItem;
import br.com.dravotec.wms2.beans.Produto;
import br.com.dravotec.wms2.beans.SGITimer;
import br.com.dravotec.wms2.beans.Secao;
import br.com.dravotec.wms2.comunicacao.JsonListaCargas;
import br.com.dravotec.wms2.comunicacao.JsonListaOrcamentos;
import br.com.dravotec.wms2.comunicacao.JsonListaSeparacoesPorFuncionarioOrcamento;
import br.com.dravotec.wms2.comunicacao.JsonOrcamentoQtdItens;
import br.com.dravotec.wms2.comunicacao.JsonOrcamentoSeparacao;
import br.com.dravotec.wms2.comunicacao.JsonValidaSeparacaoOrcamento;
import br.com.dravotec.wms2.comunicacao.send.CancelaSeparacaoProdutoOrcamento;
import br.com.dravotec.wms2.comunicacao.send.ConfirmaSeparacaoOrcamento;
import br.com.dravotec.wms2.comunicacao.send.RemoveSeparacaoOrcamento;
import br.com.dravotec.wms2.paginas.adapter.AutoCompleteListaAdapter;
import br.com.dravotec.wms2.paginas.adapter.DividerItemDecorator;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterCancelamentoSeparacaoConferencia;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterErrosValidacao;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterOrcamentos;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterSeparacaoOrcamentoItens;
import br.com.dravotec.wms2.paginas.adapter.VerticalSpacingItemDecorator;
import br.com.dravotec.wms2.paginas.components.AlertaList;
import br.com.dravotec.wms2.paginas.components.AlertaQtdProduto;
import br.com.dravotec.wms2.paginas.components.AlertaQtdProdutoItemPorItem;
import br.com.dravotec.wms2.paginas.fragments.PesquisaFragment;
import br.com.dravotec.wms2.paginas.fragments.ProdutoFragment;
import br.com.dravotec.wms2.paginas.fragments.ScannerFragment;
import br.com.dravotec.wms2.validacoes.Impressora;
import br.com.dravotec.wms2.validacoes.SGIRunnable;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.TJSONArray;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import net.cachapa.expandablelayout.ExpandableLayout;

/**
 * Implements IOnReadBarcode so that the BluetoothScanner singleton, once this activity is
 * registered with it, delivers each read to onRead.
 */
public class PaginaSepararOrcamento extends AppCompatActivity implements IOnReadBarcode {

	private RecyclerView lvOrcamentos, lvItens;
	private SwipeRefreshLayout srlOrcamento, srlProduto;
	private Button btnAtualizar, btnConferir, btnFiltros, btnConfirmar, btnCancelar, btnPular, btnFalta;
	private TextInputLayout tilSecao, tilSituacao, tilFornecedores;
	private AutoCompleteTextView actSecao, actSituacao, actFornecedores;
	private ImageButton btnOpcoes;
	private TextView tvDescOrcamento;
	private RelativeLayout rlItens;
	private LinearLayout llBtnPular, llBtnFalta;
	/**
	 * Chooses the screen mode: null shows the orcamento list and non-null shows its items. Many
	 * methods below dereference it without a null check, so they must only be reachable while an
	 * orcamento is loaded.
	 */
	private Orcamento orcamento;
	public ScannerFragment scannerFragment;
	public PesquisaFragment pesquisaOrcamentoFragment;
	public PesquisaFragment pesquisaProdutoFragment;
	public ProdutoFragment produtoFragment;
	private ExpandableLayout elOrcamento, elProduto, elFiltros;
	private ItemListAdapterSeparacaoOrcamentoItens adapterItens;
	private TableLayout tlOrcamento, tlButtonsProduto;

	/**
	 * Created by startTimer on every onResume and stopped in onDestroy; startTimer stops any
	 * previous instance first, so only one timer runs.
	 */
	private SGITimer countDownTimer;

	/**
	 * Internal code of the row last tapped in the orcamento list. It is cleared each time the list
	 * reloads, so btnConferir only acts on a row chosen from the current list.
	 */
	private String codigoOrcInterno;

	/**
	 * Request codes that onActivityResult uses to route results: 50 for a product quantity, 51 and
	 * 52 for a product barcode from the keypad or camera, and 60 and 61 for an orcamento code from
	 * the keypad or camera.
	 */
	private final int REQUEST_CODE_PRODUTO_QTD = 50;
	private final int REQUEST_CODE_PRODUTO_COD_BARRA = 51;
	private final int REQUEST_CODE_PRODUTO_COD_BARRA_CAMERA = 52;
	private final int REQUEST_CODE_ORCAMENTO_COD_BARRA = 60;
	private final int REQUEST_CODE_ORCAMENTO_COD_BARRA_CAMERA = 61;

	private String TAG = "PAGINA_SEPARAR_ORCAMENTO";

	private ArrayList<AutoCompleteItem> situacoes = new ArrayList<>();
	private ArrayList<AutoCompleteItem> secoes = new ArrayList<>();
	private ArrayList<AutoCompleteItem> fornecedores = new ArrayList<>();
	/**
	 * Selected position in each combo. It is kept across the rebuilds in
	 * apresentarSecoesFornecedores and reapplied with f.setValorAutoComplete, so a refresh keeps
	 * the operator's filter.
	 */
	private int indexSituacao = 0;
	private int indexSecao = 0;
	private int indexFornecedor = 0;

	AutoCompleteListaAdapter adapterSecao;
	AutoCompleteListaAdapter adapterSituacao;
	AutoCompleteListaAdapter adapterFornecedores;

	private boolean primeiroCarregamentoComboFornecedor = true;

	/**
	 * Section code accepted by the section-first scan flow. While it is empty and the company
	 * requires both a section and a product scan, product reads are treated as section codes, and
	 * confereProduto rejects products whose section differs from it.
	 */
	private String secaoBipada = "";
	/**
	 * Identifier reported by produtoFragment when it loads an item. It is handed to every new
	 * ItemListAdapterSeparacaoOrcamentoItens so the selection survives list rebuilds.
	 */
	private String identificadorItemSelecionado;

	/**
	 * Index of the item being separated within orcamento.getTodosItens(), written by
	 * confereProduto.
	 */
	private int posItemSeparacao;

	/**
	 * Carga key sent to JsonListaOrcamentos to filter the list. The empty string matches the
	 * "TODAS" option in exibeAlertaCarga.
	 */
	private String carga = "";

	public PaginaSepararOrcamento() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before setContentView, because Android rejects window
		// features once content is set.
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getSupportActionBar().hide();
		setContentView(R.layout.pagina_separar_orcamento);

		// Tratamento erro não previsto
		new DefaultActivityExceptionHandler(this);

		// instanciarObjetos must run first because configuraFiltros, eventoBotoes and
		// eventoFragments all use the views and fragments it looks up.
		instanciarObjetos();
		configuraFiltros();
		eventoBotoes();
		eventoFragments();

		// Registers this activity as the receiver of scanner reads before the scanner is
		// initialized.
		BluetoothScanner.getInstance().setActivity(this);
		BluetoothScanner.getInstance().inicializar();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the screen. Re-registering with the scanner sends reads here
		// again after another activity has been in front, and carregarOrcamento rebuilds whichever
		// mode applies.
		Global.verificaLogin(this);
		BluetoothScanner.getInstance().setActivity(this);
		startTimer();
		carregarOrcamento();
	}

	/**
	 * Binds every view and fragment to its field and applies the configuration-driven visibility.
	 * The three search combos and the two RecyclerViews get their layout and decoration here,
	 * once.
	 */
	public void instanciarObjetos() {

		elOrcamento = findViewById(R.id.el_separar_orcamento_orcamento);
		elProduto = findViewById(R.id.el_separar_orcamento_produtos);
		elFiltros = findViewById(R.id.rl_separar_orcamento_produto_filtros);
		srlOrcamento = findViewById(R.id.srl_separar_orcamento_lista_orcamentos);
		srlProduto = findViewById(R.id.srl_separar_orcamento_lista_produtos);
		// Disables the pull gesture on the product list. The refresh indicator is still driven by
		// apresentarItens through setRefreshing.
		srlProduto.setEnabled(false);

		btnAtualizar = findViewById(R.id.btn_separar_orcamento_orcamento_atualizar);
		btnConferir = findViewById(R.id.btn_separar_orcamento_orcamento_separar);
		lvOrcamentos = findViewById(R.id.lv_separar_orcamento_orcamentos);
		lvOrcamentos.setLayoutManager(new LinearLayoutManager(this));
		lvOrcamentos.addItemDecoration(new VerticalSpacingItemDecorator(10));
		lvOrcamentos.addItemDecoration(new DividerItemDecorator(this, R.drawable.divider_gray_light));

		tlOrcamento = findViewById(R.id.tl_separar_orcamento_consulta_orcamento);

		rlItens = findViewById(R.id.rl_separar_orcamento_produtos);

		tlButtonsProduto = findViewById(R.id.tl_separar_orcamento_produto_buttons);

		llBtnPular = findViewById(R.id.ll_btn_separar_orcamento_produto_pular);
		llBtnFalta = findViewById(R.id.ll_btn_separar_orcamento_produto_falta);

		pesquisaOrcamentoFragment = (PesquisaFragment) getSupportFragmentManager().findFragmentById(R.id.f_separar_orcamento_pesquisa_orcamento);
		// Configures the orcamento search fragment with type 7, a value the PesquisaFragment code
		// defines.
		pesquisaOrcamentoFragment.setType(7);

		pesquisaProdutoFragment = (PesquisaFragment) getSupportFragmentManager().findFragmentById(R.id.f_separar_orcamento_pesquisa_produto);
		pesquisaProdutoFragment.setaUmParaQtdZero(false);

		produtoFragment = (ProdutoFragment) getSupportFragmentManager().findFragmentById(R.id.f_separar_orcamento_produto);

		btnOpcoes = findViewById(R.id.btn_separar_orcamento_opcoes);
		btnFiltros = findViewById(R.id.btn_separar_orcamento_filtro);
		tvDescOrcamento = findViewById(R.id.tv_separar_orcamento_desc);

		btnConfirmar = findViewById(R.id.btn_separar_orcamento_produto_confirmar);
		btnCancelar = findViewById(R.id.btn_separar_orcamento_produto_cancel);
		btnPular = findViewById(R.id.btn_separar_orcamento_produto_pular);
		btnFalta = findViewById(R.id.btn_separar_orcamento_produto_falta);

		tilSecao = findViewById(R.id.til_separar_orcamento_filtro_secao);
		tilSituacao = findViewById(R.id.til_separar_orcamento_filtro_situacao);
		tilFornecedores = findViewById(R.id.til_separar_orcamento_filtro_fornecedor);

		actSecao = findViewById(R.id.act_separar_orcamento_filtro_secao);
		actSituacao = findViewById(R.id.act_separar_orcamento_filtro_situacao);
		actFornecedores = findViewById(R.id.act_separar_orcamento_filtro_fornecedor);

		lvItens = findViewById(R.id.lv_separar_orcamento_itens);
		lvItens.setLayoutManager(new LinearLayoutManager(this));
		lvItens.addItemDecoration(new VerticalSpacingItemDecorator(10));
		lvItens.addItemDecoration(new DividerItemDecorator(this, R.drawable.divider_gray_light));

		// Global settings decide whether the product action buttons are shown at all.
		if (Global.getGlobal().esconderBotoesAcao()) {
			tlButtonsProduto.setVisibility(View.GONE);
		} else {
			tlButtonsProduto.setVisibility(View.VISIBLE);
		}

		// The skip and missing buttons exist only in guided mode, where CONFERENCIA_CARGA_GUIADA
		// is "s".
		if (Global.getGlobal().getConfiguracao().getCONFERENCIA_CARGA_GUIADA().equals("s")) {
			llBtnPular.setVisibility(View.VISIBLE);
			llBtnFalta.setVisibility(View.VISIBLE);
		} else {
			llBtnPular.setVisibility(View.GONE);
			llBtnFalta.setVisibility(View.GONE);
		}
	}

	public void eventoBotoes() {

		// The popup and its view live in fields of this anonymous listener, so they are inflated
		// once on the first tap and reused on later taps.
		btnOpcoes.setOnClickListener(new View.OnClickListener() {
			private PopupWindow popupWindow;
			View popupView;

			@Override
			public void onClick(View v) {
				// Search is blocked while the menu is open. The dismiss listener set below is what
				// releases it, including when a second tap closes the popup.
				bloqueiaPesquisa();

				if (popupWindow == null) {
					LayoutInflater layoutInflater = (LayoutInflater) getBaseContext()
							.getSystemService(LAYOUT_INFLATER_SERVICE);

					popupView = layoutInflater.inflate(R.layout.layout_pop_separar_orcamento_opcoes, null);

					popupWindow = new PopupWindow(popupView,
							ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

					popupWindow.setOutsideTouchable(true);
				}

				popupWindow.setOnDismissListener(() -> liberaPesquisa());

				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					popupWindow.showAsDropDown(btnOpcoes, 60, 0);
				}

				// Views are looked up and listeners re-attached on every tap so that each action
				// sees the current orcamento and carga.
				TextView itemAtualizar = popupView.findViewById(R.id.tv_popup_separar_orcamento_atualizar);
				TextView itemConfirmar = popupView.findViewById(R.id.tv_popup_separar_orcamento_confirmar);
				TextView itemCancelar = popupView.findViewById(R.id.tv_popup_separar_orcamento_cancelar);
				TextView itemPular = popupView.findViewById(R.id.tv_popup_separar_orcamento_pular);
				TextView itemFalta = popupView.findViewById(R.id.tv_popup_separar_orcamento_falta);
				TextView itemReconectar = popupView.findViewById(R.id.tv_popup_separar_orcamento_reconectar_leitor);
				TextView itemCarga = popupView.findViewById(R.id.tv_popup_separar_orcamento_carga);

				// Without an orcamento, only the actions that do not dereference orcamento stay
				// visible: reconnect and carga.
				if (orcamento == null) {
					itemAtualizar.setVisibility(View.GONE);
					itemConfirmar.setVisibility(View.GONE);
					itemCancelar.setVisibility(View.GONE);
					itemPular.setVisibility(View.GONE);
					itemFalta.setVisibility(View.GONE);
					itemCarga.setVisibility(View.VISIBLE);

				} else {
					itemAtualizar.setVisibility(View.VISIBLE);
					itemConfirmar.setVisibility(View.VISIBLE);
					itemCancelar.setVisibility(View.VISIBLE);
					itemPular.setVisibility(Global.getGlobal().getConfiguracao().getCONFERENCIA_CARGA_GUIADA().equals("s") ? View.VISIBLE : View.GONE);
					itemFalta.setVisibility(Global.getGlobal().getConfiguracao().getCONFERENCIA_CARGA_GUIADA().equals("s") ? View.VISIBLE : View.GONE);
					itemCarga.setVisibility(View.GONE);
				}

				itemAtualizar.setOnClickListener(v12 -> {
					// Passes atualizacao true to refresh the loaded orcamento from the server,
					// unlike a fresh search.
					buscarOrcamento(orcamento.getCOD_EMP(), orcamento.getCOD_PED(), orcamento.getDIGITO(), true);
					popupWindow.dismiss();
				});

				itemConfirmar.setOnClickListener(v1 -> {
					confirmarClick();
					popupWindow.dismiss();
				});

				itemCancelar.setOnClickListener(v13 -> {
					cancelarClick();
					popupWindow.dismiss();
				});

				itemPular.setOnClickListener(v14 -> {
					btnPularClick();
					popupWindow.dismiss();
				});

				itemFalta.setOnClickListener(v15 -> {
					btnFaltaClick();
					popupWindow.dismiss();
				});

				// configura botão para reconectar ao leitor
				itemReconectar.setOnClickListener(view12 -> {
					// The stored scanner setting is cleared and persisted before disconnecting, so
					// conectarLeitor starts without the previous device recorded in the
					// configuration.
					Global.getGlobal().getConfiguracao().setSCANNER(null);
					Global.getGlobal().getConfiguracao().salvar();

					BluetoothScanner.getInstance().desconectar();
					BluetoothScanner.getInstance().iniciouConnectActivity = false;
					BluetoothScanner.getInstance().conectarLeitor();

					popupWindow.dismiss();
				});

				itemCarga.setText("Carga - " + carga);
				// Text colour depends only on whether a carga filter is set.
				itemCarga.setTextColor(ContextCompat.getColor(PaginaSepararOrcamento.this, carga.isEmpty() ? R.color.white : R.color.battleship_grey3));
				itemCarga.setOnClickListener(view1 -> {
					// Passing null makes exibeAlertaCarga fetch the carga list before showing the
					// picker.
					exibeAlertaCarga(null);
					popupWindow.dismiss();
				});
			}
		});

		btnFiltros.setOnClickListener(v -> elFiltros.toggle(true));

		btnConfirmar.setOnClickListener(v -> {
			confirmarClick();
		});

		btnCancelar.setOnClickListener(v -> {
			cancelarClick();
		});

		btnAtualizar.setOnClickListener(v -> {
			apresentarOrcamentos();
		});

		btnConferir.setOnClickListener(v -> {
			// Requires a tapped row. codigoOrcInterno is split into company code, orcamento code
			// and digit, and the first two go through Integer.parseInt, which throws
			// NumberFormatException on non-numeric parts.
			if (codigoOrcInterno != null && !codigoOrcInterno.isEmpty()) {
				String[] codigos = Orcamento.codigoOrcInternoToArray(codigoOrcInterno);
				buscarOrcamento(Integer.parseInt(codigos[0]), Integer.parseInt(codigos[1]), codigos[2], false);
			} else {
				f.exibeAlerta(this, "Selecione um item.");
			}
		});

		btnPular.setOnClickListener(view -> {
			btnPularClick();
		});

		btnFalta.setOnClickListener(view -> {
			btnFaltaClick();
		});
	}

	/**
	 * Wires the refresh gestures, the search and barcode callbacks of both PesquisaFragment
	 * instances, and the action callbacks of produtoFragment into the methods of this activity.
	 */
	public void eventoFragments() {

		srlOrcamento.setOnRefreshListener(() -> {
			apresentarOrcamentos();
		});

		srlProduto.setOnRefreshListener(() -> {
			// The result of f.getLastVisiblePosition(lvItens) is passed as the scroll target, so
			// the rebuilt list returns near where it was.
			apresentarItens(f.getLastVisiblePosition(lvItens));
		});

		pesquisaOrcamentoFragment.setOnSearchOrcamentoListener((codigoVenda, codEmp, codPed, digito) -> {
			App.beepSucesso1();

			// Rejects a search for the same code already stored as the active orcamento in the
			// company settings. This check runs after the success beep.
			if (Global.getGlobal().getEmpresa().getORCAMENTO_SEPARACAO_ATIVO() != null &&
					!Global.getGlobal().getEmpresa().getORCAMENTO_SEPARACAO_ATIVO().isEmpty() &&
					Global.getGlobal().getEmpresa().getORCAMENTO_SEPARACAO_ATIVO().equals(codigoVenda)) {
				f.exibeAlerta(this, "Esta orcamento já está em conferência neste dispositivo. Favor verificar dados inseridos.");
				return;
			}

			buscarOrcamento(codEmp, codPed, digito, false);
		});

		pesquisaOrcamentoFragment.setOnCodBarrasListener(new PesquisaFragment.OnCodBarras() {
			@Override
			public void onCodBarras() {
				// The keypad's answer comes back in onActivityResult under
				// REQUEST_CODE_ORCAMENTO_COD_BARRA.
				Bundle params = new Bundle();
				params.putString("LABEL", "Cód. Orçamento");
				params.putString("TIPO", "1");

				Intent mIntent = new Intent(PaginaSepararOrcamento.this, PaginaTecladoNumerico.class);
				mIntent.putExtras(params);

				startActivityForResult(mIntent, REQUEST_CODE_ORCAMENTO_COD_BARRA);
			}

			@Override
			public void onCodBarrasCamera() {
				Intent intent = new Intent(PaginaSepararOrcamento.this, SimpleScannerActivity.class);
				startActivityForResult(intent, REQUEST_CODE_ORCAMENTO_COD_BARRA_CAMERA);
			}
		});

		pesquisaProdutoFragment.setOnSearchCodeListener((quantidade, codigo) -> {
			// In the section-then-product flow, the first read after loading is taken as a section
			// code. A barcode is first converted with Secao.decodeEAN13 and then passed to f.lPad
			// with length 5 and "0", to match the keys used by DBSecao.getSecao.
			if (Global.getGlobal().getEmpresa().separacaoBipaSecaoEProduto() && f.isNullOrEmpty(secaoBipada)) {
				Secao secao;
				OrcamentoItem item;
				if (f.isCodigoBarra(codigo)) {
					codigo = String.valueOf(Secao.decodeEAN13(codigo));
					codigo = f.lPad(codigo, 5, "0");
				}

				secao = DBSecao.getSecao(codigo);

				if (secao == null) {
					f.exibeAlertaObrigatorio(this, "Seção não encontrada!");
					App.beepErro();
					return;
				}

				// A section is accepted only if the orcamento holds an item in it. Otherwise
				// secaoBipada stays empty and the next read is again treated as a section.
				item = orcamento.buscaItemPorSecao(secao.getCOD_SEC());
				if (item != null) {
					secaoBipada = secao.getCOD_SEC();

					// For codes 99991 and 99992, the section is recorded but no item is loaded
					// into the product card.
					if (!f.in(secaoBipada, "99991", "99992")) {
						produtoFragment.carregarProdutoOrcamento(item, false);
					}

					App.beepSucesso1();
				} else {
					f.exibeAlertaObrigatorio(this, "Seção não encontrada no Orçamento!");
					App.beepErro();
				}

			} else {
				// Normal path: the read, with any quantity typed before it, goes to confereProduto
				// with section checking on.
				confereProduto(quantidade, codigo, false, true);
			}
		});

		pesquisaProdutoFragment.setOnSearchSecaoListener(codigoSecao -> {
			Secao secao;
			OrcamentoItem item;
			AutoCompleteItem itemSecao = null;

			// When the company needs section plus product, a scanned section works like the
			// section read above. Otherwise it only selects that section in the filter combo.
			if (Global.getGlobal().getEmpresa().separacaoBipaSecaoEProduto()) {
				secao = DBSecao.getSecao(codigoSecao);

				if (secao != null) {
					item = orcamento.buscaItemPorSecao(secao.getCOD_SEC());
					if (item != null) {
						secaoBipada = secao.getCOD_SEC();
						App.beepSucesso1();

						if (!f.in(secaoBipada, "99991", "99992")) {
							produtoFragment.carregarProdutoOrcamento(item, false);
						}

					} else {
						f.exibeAlertaObrigatorio(this, "Seção não encontrada no Orçamento!");
						return;
					}
				} else {
					f.exibeAlertaObrigatorio(this, "Seção não encontrada!");
					return;
				}

			} else {
				// The loop does not break, so if keys repeat, the last matching entry wins.
				for (int i = 0; i < secoes.size(); i++) {
					if (secoes.get(i).key.equals(codigoSecao)) {
						itemSecao = secoes.get(i);
						indexSecao = i;
					}
				}

				if (itemSecao != null && orcamento != null) {
					f.setValorAutoComplete(indexSecao, actSecao, secoes);

					// Null scroll, because a new section filter makes the old position
					// meaningless.
					apresentarItens(null);
					App.beepSucesso1();
				} else {
					f.exibeAlertaObrigatorio(this, "Nenhum produto da Seção neste Orcamento!");
					App.beepErro();
				}

			}
		});

		pesquisaProdutoFragment.setOnSelectQtdListener(() -> {
			Bundle params = new Bundle();
			params.putString("LABEL", "Quantidade");
			// The entered quantity comes back in onActivityResult under REQUEST_CODE_PRODUTO_QTD
			// and is put before the "*" in the search text.
			params.putString("TIPO", "2");

			Intent mIntent = new Intent(this, PaginaTecladoNumerico.class);
			mIntent.putExtras(params);
			startActivityForResult(mIntent, REQUEST_CODE_PRODUTO_QTD);
		});

		pesquisaProdutoFragment.setOnCodBarrasListener(new PesquisaFragment.OnCodBarras() {
			@Override
			public void onCodBarras() {
				Bundle params = new Bundle();
				params.putString("LABEL", "Cód. Barras Produto");
				params.putString("TIPO", "2");

				Intent mIntent = new Intent(PaginaSepararOrcamento.this, PaginaTecladoNumerico.class);
				mIntent.putExtras(params);
				startActivityForResult(mIntent, REQUEST_CODE_PRODUTO_COD_BARRA);
			}

			@Override
			public void onCodBarrasCamera() {
				Intent intent = new Intent(PaginaSepararOrcamento.this, SimpleScannerActivity.class);
				startActivityForResult(intent, REQUEST_CODE_PRODUTO_COD_BARRA_CAMERA);
			}
		});

		// Confirming from the product card passes quantity 0, so exibeAlertaSeparacaoProduto later
		// defaults the dialog to the pending quantity. Section checking is applied only when the
		// company requires section plus product.
		produtoFragment.setOnConfirm((cod_prod) -> {
			if (Global.getGlobal().getEmpresa().separacaoBipaSecaoEProduto()) {
				confereProduto(0, cod_prod, false, true);
			} else {
				confereProduto(0, cod_prod, false, false);
			}
		});

		produtoFragment.setOnCancel((cod_prod) -> {
			cancelarProdutoClick(cod_prod, false);
		});

		produtoFragment.setOnFalta((cod_prod) -> {
			faltaClick(cod_prod, false);
		});

		produtoFragment.setOnRemove((cod_prod) -> {
			removerProdutoOrcamentoClick(cod_prod, null, false);
		});

		// Keeps the list selection in step with the item shown in produtoFragment, both in the
		// field and in the current adapter.
		produtoFragment.setOnLoadProduto((orcamentoItem, dadosAtualizados, identificador) -> {
			identificadorItemSelecionado = identificador;

			if (adapterItens != null) {
				adapterItens.setIdentificadorItemSelecionado(identificador);
				adapterItens.notifyDataSetChanged();
			}
		});

	}

	/**
	 * Both handlers do nothing without an orcamento. The real work runs only after the user
	 * confirms the prompt.
	 */
	public void confirmarClick() {
		if (orcamento != null) {
			f.exibeAlertaConfirmacao(this, "Confirmar separação da orcamento?", this::confimarSeparacao, null);
		}
	}

	public void cancelarClick() {
		if (orcamento != null) {
			f.exibeAlertaConfirmacao(this, "Tem certeza que deseja cancelar a separação da Orcamento?", this::cancelarOrcamento, null, "Sim, tenho certeza", "Não");
		}
	}

	/*
	 * #########################################
	 * ############## ORCAMENTO ###############
	 * #########################################
	 * */
	public void buscarOrcamento(int codEmp, int codPed, String digito, boolean atualizacao) {
		// The product card is cleared before the request, so no item of a previous orcamento
		// remains visible while the new one loads.
		produtoFragment.limpaDadosAnteriores();
		produtoFragment.showSimplificado();

		new JsonOrcamentoSeparacao(this, codEmp, codPed, digito, atualizacao, new JsonOrcamentoSeparacao.OnResult() {
			@Override
			public void onSuccess(Orcamento orcamentoBuscado) {
				// salva orcamento e itens no banco
				try {
					// The orcamento and all its items are written in one transaction.
					// setTransactionSuccessful is reached only after every item is written, and
					// endTransaction sits in finally so the transaction is closed even if a write
					// throws.
					BancoDeDados.beginTransaction();

					DBOrcamento.gravarOrcamento(orcamentoBuscado);

					for (OrcamentoItem item : orcamentoBuscado.getItens()) {
						DBOrcamentoItens.gravarOrcamentoItem(item);
					}

					BancoDeDados.setTransactionSuccessful();
				} finally {
					BancoDeDados.endTransaction();
				}

				// carregarOrcamento reads from the database only while the field orcamento is
				// null. When an orcamento is already loaded, as in a refresh, the existing object
				// is kept and its items are re-queried by apresentarItens.
				carregarOrcamento();
			}

			@Override
			public void onFail(String status, Orcamento orcamento) {
				String mensagem;
				// Known server statuses get fixed messages. A status containing "[SGI]" is shown
				// as-is without that marker, and anything else gets a generic message.
				if (status.equals("NAO_ECONTRADO")) {
					mensagem = "Orcamento não encontrado. Verifique os dados e tente novamente!";

				} else if (status.equals("STATUS")) {
					mensagem = "Orcamento não liberado. Verifique os dados e tente novamente!";

				} else if (status.equals("SITUACAO")) {
					mensagem = "Orcamento não está em separação. Verifique os dados e tente novamente!";

				} else if (status.equals("SEPARADO")) {
					mensagem = "Orcamento já foi separado. Verifique os dados e tente novamente!";

				} else if (status.contains("[SGI]")) {
					mensagem = status.replace("[SGI]", "");

				} else {
					mensagem = "Falha ao buscar Orcamento. Verifique suas configurações e tente novamente!";
				}

				// Retry repeats the request with exactly the same arguments, including the
				// atualizacao flag.
				f.exibeAlertaConfirmacao(PaginaSepararOrcamento.this, mensagem, () -> {
							buscarOrcamento(codEmp, codPed, digito, atualizacao);
						},
						null, "Tentar novamente", "Cancelar"
				);
				App.beepErro();
			}
		});
	}

	/**
	 * Collapses the panel of the current mode's opposite and expands the other 400 ms later, after
	 * the collapse has started.
	 */
	public void atualizarLayout() {
		// Sem orcamento carregado exibe a lista de orcamentos, senão exibe os produtos

		if (this.orcamento == null) {
			elProduto.collapse();

			new Handler().postDelayed(() -> {
				elOrcamento.expand(true);
			}, 400);

		} else {
			elOrcamento.collapse();

			new Handler().postDelayed(() -> {
				elProduto.expand(true);
			}, 400);
		}
	}

	public void carregarOrcamento() {
		// After a restart the field is null, so the orcamento is reloaded from the database using
		// the active code stored in the company settings. If that fails, the screen falls back to
		// the list.
		if (orcamento == null && Global.getGlobal().getEmpresa().getORCAMENTO_SEPARACAO_ATIVO() != null)
			orcamento = DBOrcamento.getOrcamento(Global.getGlobal().getEmpresa().getORCAMENTO_SEPARACAO_ATIVO());

		if (orcamento != null) {
			tvDescOrcamento.setText("COD: " + orcamento.getCOD_PED() + " CLI: " + orcamento.getNOME_CLI());

			// Filters are rebuilt before the item query so that apresentarItens reads the current
			// combo values.
			apresentarSecoesFornecedores();

			apresentarItens(f.getLastVisiblePosition(lvItens));

			pesquisaProdutoFragment.requestFocus();
		} else
			apresentarOrcamentos();

		atualizarLayout();
	}

	/**
	 * Rebuilds the supplier and section combos from the orcamento's current data and reselects the
	 * saved positions. apresentarItens calls it after every refresh, so counts and pending markers
	 * stay current.
	 */
	public void apresentarSecoesFornecedores() {

		orcamento.carregarFornecedores();

		fornecedores.clear();
		fornecedores.add(new AutoCompleteItem("", "TODOS"));

		for (int i = 0; i < orcamento.getFornecedores().size(); i++) {
			Fornecedor fornecedor = orcamento.getFornecedores().get(i);

			// The counts are cast to int and truncated. For example, supplier 12 with 3.0 of 10.0
			// units done shows "12 NAME (3/10)". For the company matched by Empresa.isSERGIO, the
			// counts are left out.
			String descricao = fornecedor.getCOD_FORN() + " " + fornecedor.getNOME_FAN() + " (" + (int) fornecedor.getQtdConferido() + "/" + (int) fornecedor.getQtd() + ")";

			if (Empresa.isSERGIO()) {
				descricao = fornecedor.getCOD_FORN() + " " + fornecedor.getNOME_FAN();
			}

			AutoCompleteItem item = new AutoCompleteItem(fornecedor.getCOD_FORN(), descricao, fornecedor.getCor());
			// Suppliers for which canSeparar is false get a block icon in the list, though they
			// remain selectable.
			item.showBlockIcon = !fornecedor.canSeparar();

			fornecedores.add(item);
		}

		adapterFornecedores = new AutoCompleteListaAdapter(this, fornecedores, true);
		adapterFornecedores.setShowKey(false);
		adapterFornecedores.notifyDataSetInvalidated();

		actFornecedores.setAdapter(adapterFornecedores);
		adapterFornecedores.notifyDataSetChanged();

		// A null key listener makes the field read-only. Touching it only opens the dropdown, and
		// search stays blocked until the dropdown is dismissed.
		actFornecedores.setKeyListener(null);
		actFornecedores.setOnTouchListener((view, motionEvent) -> {
			bloqueiaPesquisa();
			((AutoCompleteTextView) view).showDropDown();
			return true;
		});

		actFornecedores.setOnDismissListener(this::liberaPesquisa);

		actFornecedores.setOnItemClickListener((arg0, arg1, position, arg3) -> {

			// Choosing a different supplier reloads from the top (scroll null). Picking the same
			// one again keeps the current position.
			boolean editou = indexFornecedor != position;

			indexFornecedor = position;

			if (orcamento != null) {
				apresentarItens(editou ? null : f.getLastVisiblePosition(lvItens));
				pesquisaProdutoFragment.requestFocus();
			}
		});

		f.setValorAutoComplete(indexFornecedor, actFornecedores, fornecedores);

		orcamento.carregarSecoes();

		secoes.clear();
		secoes.add(new AutoCompleteItem("", "TODAS"));

		// TIPO_PESQUISA_SECAO 0 filters by section code; any other value filters by rua, which
		// serves as both key and label. The third argument is true when nothing is pending there.
		if (Global.getGlobal().getConfiguracao().getTIPO_PESQUISA_SECAO().equals(0)) {
			for (Secao secao : orcamento.getSecoes()) {
				secoes.add(new AutoCompleteItem(secao.getCOD_SEC(), secao.getDESCRICAO(), secao.getItens_pendentes() == 0));
			}
		} else {
			for (Secao secao : orcamento.getRuas()) {
				secoes.add(new AutoCompleteItem(secao.getRUA(), secao.getRUA(), secao.getItens_pendentes() == 0));
			}
		}

		adapterSecao = new AutoCompleteListaAdapter(this, secoes, true);
		adapterSecao.setShowKey(false);
		adapterSecao.notifyDataSetInvalidated();

		actSecao.setAdapter(adapterSecao);
		adapterSecao.notifyDataSetChanged();

		actSecao.setKeyListener(null);
		actSecao.setOnTouchListener((view, motionEvent) -> {
			bloqueiaPesquisa();
			((AutoCompleteTextView) view).showDropDown();
			return true;
		});

		actSecao.setOnDismissListener(this::liberaPesquisa);

		actSecao.setOnItemClickListener((arg0, arg1, position, arg3) -> {

			boolean editou = indexSecao != position;

			indexSecao = position;

			if (orcamento != null) {
				apresentarItens(editou ? null : f.getLastVisiblePosition(lvItens));
				pesquisaProdutoFragment.requestFocus();
			}
		});

		f.setValorAutoComplete(indexSecao, actSecao, secoes);
	}

	/**
	 * Asks the server for the item quantities of the whole orcamento, then calls carregarItens
	 * with the three filter keys and rebuilds the list. scroll is the row to return to, or null to
	 * stay at the top. Search is blocked until either callback runs.
	 */
	public void apresentarItens(Integer scroll) {
		srlProduto.setRefreshing(true);
		bloqueiaPesquisa();

		new JsonOrcamentoQtdItens(this, orcamento.getCOD_EMP(), orcamento.getCOD_PED(), orcamento.getDIGITO(),
				true, new JsonOrcamentoQtdItens.OnResult() {
			@Override
			public void onSuccess() {
				orcamento.carregarItens(
						f.getValorAutoComplete(actSecao, secoes),
						f.getValorAutoComplete(actSituacao, situacoes),
						f.getValorAutoComplete(actFornecedores, fornecedores)
				);
				apresentarSecoesFornecedores();

				// Tapping a row loads into the product card the item whose COD_PROD matches the
				// code shown in the row. This does nothing in guided mode with TIPO_USO "leitor",
				// where items must come from scans.
				View.OnClickListener listener = view -> {
					if (Global.getGlobal().getConfiguracao().getCONFERENCIA_CARGA_GUIADA().equals("s") &&
							Global.getGlobal().getConfiguracao().getTIPO_USO().equals("leitor"))
						return;

					TextView tvCodProd = view.findViewById(R.id.tv_item_list_separacao_orcamento_cod_prod);
					String codigo = tvCodProd.getText().toString();

					if (codigo != null) {
						for (OrcamentoItem item : orcamento.getItens()) {
							if (item.getCOD_PROD().equals(codigo)) {
								produtoFragment.carregarProdutoOrcamento(item, false);
								break;
							}
						}
					}

				};

				// The long-press menu works only when guided mode is on or TIPO_USO is "leitor".
				// In every other case, false is returned and the press is not consumed.
				View.OnLongClickListener listenerLongo = view -> {
					if ((!Global.getGlobal().getConfiguracao().getCONFERENCIA_CARGA_GUIADA().equals("s") &&
							!Global.getGlobal().getConfiguracao().getTIPO_USO().equals("leitor"))) {
						return false;
					}

					TextView tvCodProd = view.findViewById(R.id.tv_item_list_separacao_orcamento_cod_prod);

					String codProd = tvCodProd.getText().toString();

					OrcamentoItem item = orcamento.buscaItem(codProd);
					if (item == null) {
						return true;
					}

					CharSequence[] opcoesPadrao = new CharSequence[]{"Cancelar Separação/Falta", "Voltar"};
					CharSequence[] opcoes;

					// An item with QTD 0 or a negative pending quantity can only have its
					// separation removed. Every other item offers a cancel instead.
					if (item.getQTD().doubleValue() == 0 || item.getQtd_pendente() < 0) {
						opcoes = new CharSequence[]{"Remover Separação", "Voltar"};
					} else {
						opcoes = opcoesPadrao;
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(PaginaSepararOrcamento.this);

					builder.setTitle("Selecione uma ação:");
					builder.setItems(opcoes, (dialog, which) -> {

						// Index 0 is the action. Index 1, "Voltar", falls through both checks and
						// just closes the menu.
						if (which == 0 && (item.getQTD().doubleValue() == 0 || item.getQtd_pendente() < 0)) {
							removerProdutoOrcamentoClick(codProd, null, false);
							return;
						}

						if (which == 0) {
							cancelarProdutoClick(codProd, false);
						}

					});

					f.createDialog(builder).show();

					return true;
				};

				adapterItens = new ItemListAdapterSeparacaoOrcamentoItens(PaginaSepararOrcamento.this, orcamento.getItens(), f.getValorAutoComplete(actSituacao, situacoes), listener, listenerLongo);
				adapterItens.setIdentificadorItemSelecionado(identificadorItemSelecionado);
				lvItens.setAdapter(adapterItens);

				// Scrolls only to a valid index. For example, scroll 7 with 5 rows is ignored.
				if (scroll != null && scroll >= 0 && adapterItens.getItemCount() > 0 && scroll < adapterItens.getItemCount()) {
					lvItens.smoothScrollToPosition(scroll);
				}

				// In guided mode with the PENDENTES filter, the first listed item is loaded
				// automatically, because confereProduto and faltaClick accept only that item.
				if (Global.getGlobal().getConfiguracao().getCONFERENCIA_CARGA_GUIADA().equals("s") && orcamento.getItens().size() > 0 &&
						f.getValorAutoComplete(actSituacao, situacoes).equals("P")) {
					produtoFragment.carregarProdutoOrcamento(orcamento.getItens().get(0), false);
				}

				liberaPesquisa();
				srlProduto.setRefreshing(false);
			}

			@Override
			public void onFail(String status) {
				// On failure, the list is emptied rather than left showing stale rows.
				adapterItens = new ItemListAdapterSeparacaoOrcamentoItens(PaginaSepararOrcamento.this, new ArrayList<>(), f.getValorAutoComplete(actSituacao, situacoes), null);
				lvItens.setAdapter(adapterItens);
				f.exibeAlerta(PaginaSepararOrcamento.this, "Falha ao atualizar itens!");
				liberaPesquisa();
				srlProduto.setRefreshing(false);
			}
		});
	}

	public void apresentarOrcamentos() {
		srlOrcamento.setRefreshing(true);
		// Cleared because the rows are about to be replaced and the old selection may no longer
		// exist.
		codigoOrcInterno = null;

		// Requests the list with "1" and the current carga filter. Tapping a row only records its
		// code; loading waits for btnConferir.
		new JsonListaOrcamentos(this, "1", carga, new JsonListaOrcamentos.OnResult() {
			@Override
			public void onSuccess(ArrayList<Orcamento> lista_orcamentos) {
				View.OnClickListener listener = view -> {
					TextView tvCodigoOrcInterno = (TextView) view.findViewById(R.id.tv_item_list_orcamento_codigo_orc_interno);
					codigoOrcInterno = tvCodigoOrcInterno.getText().toString();
				};

				lvOrcamentos.setAdapter(new ItemListAdapterOrcamentos(PaginaSepararOrcamento.this, lista_orcamentos, true, listener));

				srlOrcamento.setRefreshing(false);
			}

			@Override
			public void onFail(String status, ArrayList<Orcamento> lista) {
				if (status.equals("INTERNET")) {
					f.exibeAlerta(PaginaSepararOrcamento.this, "Verifique sua conexão com a internet!");
				} else {
					f.exibeAlerta(PaginaSepararOrcamento.this, "Falha ao buscar orcamentos!");
				}

				lvOrcamentos.setAdapter(new ItemListAdapterOrcamentos(PaginaSepararOrcamento.this, new ArrayList<>(), true, null));

				srlOrcamento.setRefreshing(false);
			}
		});
	}

	/*
	 * #########################################
	 * ############ FIM ORCAMENTO ############
	 * #########################################
	 * */

	/*
	 * #########################################
	 * ############## PRODUTO ##################
	 * #########################################
	 * */
	public void confereProduto(double quantidade, String codigo, boolean dadosAtualizados, boolean verificaSecao) {
		if (codigo == null || codigo.isEmpty()) {
			f.exibeAlertaObrigatorio(this, "Produto inválido!");
			App.beepErro();
			return;
		}

		// Some companies accept only barcodes here, which rules out typed product codes.
		if (Global.getGlobal().getEmpresa().obrigaUsarCodigoBarrasSeparacao() && !f.isCodigoBarra(codigo)) {
			f.exibeAlertaObrigatorio(this, "Favor bipar um código de barras.");
			return;
		}

		final OrcamentoItem item = orcamento.buscaItem(codigo);

		// No section scanned yet means rejection. A known item from another section also means
		// rejection, while an unknown item falls through to the not-found message below.
		if (verificaSecao && Global.getGlobal().getEmpresa().separacaoBipaSecaoEProduto()) {
			if (f.isNullOrEmpty(secaoBipada)) {
				f.exibeAlertaObrigatorio(this, "Favor bipar a seção antes do produto!");
				return;
			}

			if (item != null && item.getProduto() != null) {
				if (!item.getProduto().getCOD_SEC().equals(secaoBipada)) {
					f.exibeAlertaObrigatorio(this, "Produto e Seção divergentes!");
					return;
				}
			}
		}

		if (item == null) {
			f.exibeAlertaObrigatorio(this, "Produto não encontrado neste orçamento ('" + codigo + "')!");
			App.beepErro();
			return;
		}

		if (!dadosAtualizados) {
			// busca novamente os dados daquele item antes de conferir
			new JsonOrcamentoQtdItens(this, item.getCOD_EMP(), item.getCOD_PED(), item.getDIGITO(),
					item.getCOD_PROD(), true, new JsonOrcamentoQtdItens.OnResult() {
				@Override
				public void onSuccess() {
					item.recalcular();
					recalculaItemListView(item);
					confereProduto(quantidade, codigo, true, verificaSecao);
				}

				@Override
				public void onFail(String status) {
					f.exibeAlertaObrigatorio(PaginaSepararOrcamento.this, "Falha ao buscar informações do produto! Favor verificar conexão.");
					App.beepErro();
					return;
				}
			});
			return;
		}

		// When nothing is pending, the item is still loaded into the card so the operator can see
		// why the read was refused.
		if (item.getQtd_pendente() == 0) {
			produtoFragment.carregarProdutoOrcamento(item, false);
			f.exibeAlertaObrigatorio(this, "Todas as unidades deste produto já foram separadas!");
			App.beepErro();
			return;
		}

		// A code that matches both the item's EAN and its DUN14, when boxes hold more than one
		// unit, cannot tell a unit from a box, so the read is refused.
		if (Global.getGlobal().getConfiguracao().diffEan13Dun14() && item.isEAN(codigo) && item.isDUN14(codigo) && item.getProduto().getQTD_CONV() > 1) {
			produtoFragment.carregarProdutoOrcamento(item, false);
			f.exibeAlertaObrigatorio(this, "Duplicidade de código! Favor verificar");
			App.beepErro();
			return;
		}

		// In single-operator-per-supplier mode, an operator with pending suppliers may only handle
		// items from those suppliers. The message names the first one by RAZAO_SOC, or by NOME_FAN
		// when that is empty. With no pending suppliers, an item whose SEP_FUNC_FORN is set
		// without this user's COD_FUNC belongs to someone else.
		if (Global.getGlobal().getConfiguracao().getOPERADOR_UNICO_FORN().equals("s")) {
			if (orcamento.getFornecedoresPendentesOperador().size() > 0) {
				//Verifica se o fornecedor do item esta entre os fornecedores liberado para separação
				boolean fornecedorLiberado = false;
				for (Fornecedor fornecedor : orcamento.getFornecedoresPendentesOperador()) {
					if (fornecedor.getCOD_FORN().equals(item.getCOD_FORN())) {
						fornecedorLiberado = true;
						break;
					}
				}

				// Impede o envio se o fornecedor do item selecionado não esta entre os fornecedores liberados
				if (!fornecedorLiberado) {
					String nomeFornecedor = orcamento.getFornecedoresPendentesOperador().get(0).getRAZAO_SOC();
					f.exibeAlertaObrigatorio(this, "Você deve separar produtos do fornecedor "
							+ (nomeFornecedor == null || nomeFornecedor.isEmpty() ? orcamento.getFornecedoresPendentesOperador().get(0).getNOME_FAN() : nomeFornecedor)
							+ ".");
					App.beepErro();
					return;
				}
			} else if (!item.getSEP_FUNC_FORN().isEmpty() && !item.getSEP_FUNC_FORN().contains(Global.getGlobal().getUsuario().getCOD_FUNC())) {
				f.exibeAlertaObrigatorio(this, "O fornecedor do produto selecionado já esta sendo separado por outro operador.");
				App.beepErro();
				return;
			}
		}

		// In guided mode, the situation filter must be P and only the first listed item is
		// accepted. An empty list gets a message for whichever filter, supplier or section/rua, is
		// currently narrowing it.
		if (Global.getGlobal().getConfiguracao().getCONFERENCIA_CARGA_GUIADA().equals("s")) {
			String valorSituacao = f.getValorAutoComplete(actSituacao, situacoes);

			if (valorSituacao == null || !valorSituacao.equals("P")) {
				f.exibeAlertaObrigatorio(this, "Só é possível buscar produtos quando o valor do filtro de SITUAÇÃO for igual a PENDENTE!");
				App.beepErro();
				return;
			}

			if (orcamento.getItens().size() == 0) {
				String cod_forn = f.getValorAutoComplete(actFornecedores, fornecedores);

				if (cod_forn != null && !cod_forn.isEmpty()) {
					f.exibeAlertaObrigatorio(this, "Não há mais produtos pendentes do FORNECEDOR selecionado!");
				} else {
					String cod_secao = f.getValorAutoComplete(actSecao, secoes);

					if (cod_secao != null && !cod_secao.isEmpty()) {
						if (Global.getGlobal().getConfiguracao().getTIPO_PESQUISA_SECAO().equals(0)) {
							f.exibeAlertaObrigatorio(this, "Não há mais produtos pendentes da SEÇÃO selecionada!");
						} else {
							f.exibeAlertaObrigatorio(this, "Não há mais produtos pendentes da RUA selecionada!");
						}
					} else {
						f.exibeAlertaObrigatorio(this, "Não há mais produtos pendentes!");
					}
				}
				App.beepErro();
				return;
			}

			if (!item.getCOD_PROD().equals(orcamento.getItens().get(0).getCOD_PROD())) {
				f.exibeAlertaObrigatorio(this, "Você deve seguir a sequência da listagem de produtos!");
				App.beepErro();
				return;
			}
		}

		// Item-by-item mode applies only when the code is one of the item's barcodes. For example,
		// with QTD_CONV 12 and 8 pending, a DUN14 scan is refused because a full box no longer
		// fits. With 20 pending and diffEan13Dun14 on, an EAN scan is refused because whole boxes
		// remain.
		if (Global.getGlobal().getEmpresa().separacaoCargaItemPorItem() && item.isCodigoBarra(codigo) && item.isCodigoBarra(codigo)) {
			posItemSeparacao = orcamento.getTodosItens().indexOf(item);
			produtoFragment.carregarProdutoOrcamento(item, false);

			boolean isDUN14 = item.isDUN14(codigo);

			if (isDUN14 && item.getQtd_pendente() < item.getProduto().getQTD_CONV()) {
				App.beepErro();
				f.exibeAlerta(this, "Não há mais caixas deste produto para separar!");
				return;
			} else if (item.getProduto().getQTD_CONV() > 1 && item.isEAN(codigo) && item.getQtd_pendente() >= item.getProduto().getQTD_CONV() && Global.getGlobal().getConfiguracao().diffEan13Dun14()) {
				App.beepErro();
				f.exibeAlerta(this, "Ainda há caixas pendente do deste produto");
				return;
			}

			App.beepSucesso2();

			Handler handler = new Handler();
			// The dialog opens 300 ms after the success beep. Only a quantity above zero is
			// recorded, with the scanned code stored on the item.
			handler.postDelayed(() -> new AlertaQtdProdutoItemPorItem(PaginaSepararOrcamento.this, "Quantidade pendente:")
					.setValorInput(item.getQtd_pendente())
					.setValorMaximo(item.getQtd_pendente())
					.setQtdConv(item.getProduto().getQTD_CONV())
					.setUnidade(item.getProduto().getUNIDADE())
					.setUnidConv(item.getProduto().getUNID_CONV())
					.setProduto(item.getProduto())
					.setTipo(isDUN14 ? "CAIXA" : "UNIDADE")
					.setApenasCxOuApenasUnidade(Global.getGlobal().getConfiguracao().diffEan13Dun14() && item.isCodigoBarra(codigo))
					.setFracionado(item.getProduto().getVEND_FRACAO().equals("S"))
					.setRespostaPosivita(new SGIRunnable<Double>() {
						@Override
						public void run(Double qtd) {

							if (qtd > 0) {
								item.setCODIGO_BIPADO(codigo);

								confirmarSeparacaoProduto(qtd, item);

								App.beepSucesso1();
							}
						}
					})
					.setCodigoBipado(codigo)
					.show(), 300);
		} else {
			posItemSeparacao = orcamento.getTodosItens().indexOf(item);
			// item.getQtd derives the quantity from the code and any typed quantity. The dialog
			// then treats 0 or less as the whole pending amount.
			double qtdSeparar = item.getQtd(codigo, quantidade);
			produtoFragment.carregarProdutoOrcamento(item, false);
			exibeAlertaSeparacaoProduto(codigo, qtdSeparar);
		}

	}

	/**
	 * Adds the quantity to the local separated total and saves the item and the orcamento's last
	 * product before sending. If enviaItens then fails, its failure path resets the local totals
	 * the server reports.
	 */
	public void confirmarSeparacaoProduto(double qtd, OrcamentoItem item) {
		item.setQTD_CONFERIDO_LOCAL(item.getQTD_CONFERIDO_LOCAL() + qtd);
		item.setULTIMA_CONFERENCIA(System.currentTimeMillis());

		DBOrcamentoItens.gravarOrcamentoItem(item);

		String cod_prod = new String(item.getCOD_PROD());

		orcamento.setULTIMO_PRODUTO(cod_prod);
		DBOrcamento.gravarOrcamento(orcamento);

		// Focus returns to the product search field and the card is cleared, so the next scan can
		// start before the server replies.
		pesquisaProdutoFragment.requestFocus();
		pesquisaProdutoFragment.getEdit().requestFocus();

		produtoFragment.limpaDadosAnteriores();
		produtoFragment.showSimplificado();

		enviaItens(() -> {
			App.beepSucesso1();
			apresentarItens(f.getLastVisiblePosition(lvItens));
		}, false, false);

	}

	/**
	 * Final confirmation. Pending items are sent first, with registrarLog true and a volume prompt
	 * if the company requires one. Only after that send succeeds does the server validate the
	 * whole orcamento.
	 */
	public void confimarSeparacao() {
		if (orcamento != null) {
			enviaItens(() -> new JsonValidaSeparacaoOrcamento(PaginaSepararOrcamento.this, orcamento.getCOD_PED(), orcamento.getCOD_EMP(), "O", new JsonValidaSeparacaoOrcamento.OnResult() {
						@Override
						public void onSuccess(int codDnfTemp, int codDnf, String cubagem) {
							//deleta orcamento do banco
							DBOrcamento.deletarOrcamento(orcamento.getCODIGO_ORC_INTERNO());

							//Zera dados antigos
							orcamento = null;
							produtoFragment.limpaDadosAnteriores();
							produtoFragment.showSimplificado();

							Global.getGlobal().getEmpresa().setORCAMENTO_SEPARACAO_ATIVO("");
							Global.getGlobal().getEmpresa().salvar();

							atualizarLayout();

							apresentarOrcamentos();

							// Offering to print labels depends on the company settings, the
							// company matched by Empresa.isARMAZEMDOSCOSMETICOS and IMPRESSAO "s".
							// Every other case gets a plain success message.
							if (!Global.getGlobal().getEmpresa().telaConferenciaOrcamentoApenasInformaVolume() && Empresa.isARMAZEMDOSCOSMETICOS() && Global.getGlobal().getConfiguracao().getIMPRESSAO().equals("s")) {

								App.beepSucesso1();

								f.exibeAlertaConfirmacao(PaginaSepararOrcamento.this, "Separação confirmada com sucesso. Deseja imprimir as etiquetas?",
										() -> {
											Impressora.imprimirEtiquetaSeparacaoOrcamento(PaginaSepararOrcamento.this, codDnfTemp, codDnf);
										}, null, "Sim", "Não");
							} else {
								f.exibeAlerta(PaginaSepararOrcamento.this, "Separação confirmada com sucesso!");

								App.beepSucesso1();
							}
						}

						@Override
						public void onFail(String status, ArrayList<ErroValidacao> lista_erros) {
							android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(PaginaSepararOrcamento.this);
							builder.setTitle("Separação não passou na validação.");
							builder.setNegativeButton("Cancelar", (dialog, id) -> {
								dialog.cancel();
							});
							// "Repetir" reruns the whole confirmation, including the send and the
							// volume prompt.
							builder.setPositiveButton("Repetir", (dialog, id) -> {
								dialog.cancel();
								confimarSeparacao();
							});
							builder.setAdapter(new ItemListAdapterErrosValidacao(PaginaSepararOrcamento.this, lista_erros), (dialog, item) -> {
							});

							f.createDialog(builder).show();
						}
					}),
					true,
					Global.getGlobal().getEmpresa().separacaoInformaVolume());
		}
	}

	/*
	 * #########################################
	 * ########### FIM PRODUTO #################
	 * #########################################
	 * */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_PRODUTO_QTD) {
				Bundle extras = data.getExtras();
				String qtd = extras.getString("resultado");

				if (qtd != null && qtd.length() > 0) {
					String leitura = pesquisaProdutoFragment.getEdit().getText().toString().trim();

					// The search text holds "quantity*code". A new quantity replaces the part
					// before "*": "3*789" with 5 becomes "5*789", and "789" becomes "5*789". No
					// search is started.
					if (leitura.contains("*")) {
						String[] aux = leitura.split("\\*", 2);
						leitura = aux[1];

						pesquisaProdutoFragment.getEdit().setText(qtd + "*" + leitura);
					} else {
						pesquisaProdutoFragment.getEdit().setText(qtd + "*" + leitura);
					}
				}
			}

			if (requestCode == REQUEST_CODE_PRODUTO_COD_BARRA || requestCode == REQUEST_CODE_PRODUTO_COD_BARRA_CAMERA) {
				Bundle extras = data.getExtras();
				String codigo_barras = extras.getString("resultado");

				if (codigo_barras != null && codigo_barras.length() > 0) {
					String leitura = pesquisaProdutoFragment.getEdit().getText().toString().trim();

					// A new barcode keeps any quantity prefix: "5*111" with 789 becomes "5*789".
					// Without "*", the code alone is used, and the search then runs.
					if (leitura.contains("*")) {
						String[] aux = leitura.split("\\*", 2);
						leitura = aux[0];

						pesquisaProdutoFragment.getEdit().setText(leitura + "*" + codigo_barras);
					} else {
						pesquisaProdutoFragment.getEdit().setText(codigo_barras + "");
					}

					pesquisaProdutoFragment.pesquisar();
				}
			}

			if (requestCode == REQUEST_CODE_ORCAMENTO_COD_BARRA || requestCode == REQUEST_CODE_ORCAMENTO_COD_BARRA_CAMERA) {
				Bundle extras = data.getExtras();
				String codigoOrc = extras.getString("resultado");

				if (codigoOrc != null && codigoOrc.length() > 0) {
					if (codigoOrc != "") {
						// The typed number goes through f.parseIntDef with default 0 and is
						// combined with the company code and "O" into the internal form, prefixed
						// with "ORC", before the orcamento search runs.
						codigoOrc = "ORC" + Orcamento.toCodigoOrcInterno(Global.getGlobal().getEmpresa().getCOD_EMP(), f.parseIntDef(codigoOrc, 0), "O");
						pesquisaOrcamentoFragment.getEdit().setText(codigoOrc);
						pesquisaOrcamentoFragment.pesquisar();
					} else {
						f.exibeAlerta(this, "Código inválido!");
					}
				}
			}
		}

		BluetoothScanner.getInstance().activityResut(requestCode, resultCode, data);
	}

	@Override
	public void onRead(String leitura) {
		// Reads are dropped while an alert is open or while search is blocked. Otherwise they are
		// appended to the current text of the search field for the active mode and searched at
		// once.
		if (!Global.getGlobal().hasAlertaAtivo()) {
			if (orcamento != null) {
				if (pesquisaProdutoFragment.canSearch()) {
					pesquisaProdutoFragment.getEdit().getText().append(leitura);
					pesquisaProdutoFragment.pesquisar();
				}
			} else {
				if (pesquisaOrcamentoFragment.canSearch()) {
					pesquisaOrcamentoFragment.getEdit().getText().append(leitura);
					pesquisaOrcamentoFragment.pesquisar();
				}
			}
		}
	}

	/**
	 * Abandons the orcamento on this device only: it clears the active code, deletes the local
	 * copy and returns to the list. No server call is made here.
	 */
	public void cancelarOrcamento() {

		Global.getGlobal().getEmpresa().setORCAMENTO_SEPARACAO_ATIVO("");
		Global.getGlobal().getEmpresa().salvar();

		DBOrcamento.deletarOrcamento(orcamento.getCODIGO_ORC_INTERNO());

		orcamento = null;
		atualizarLayout();

		apresentarOrcamentos();

	}

	/**
	 * Runs once from onCreate, so the fixed situation entries are added once. TIPO_FILTRO_PRODUTO
	 * "FORNECEDOR" shows the supplier combo instead of the section combo.
	 */
	public void configuraFiltros() {
		if (Global.getGlobal().getConfiguracao().getTIPO_FILTRO_PRODUTO().equals("FORNECEDOR")) {
			tilSecao.setVisibility(View.GONE);
			tilFornecedores.setVisibility(View.VISIBLE);
		} else {
			tilSecao.setVisibility(View.VISIBLE);
			tilFornecedores.setVisibility(View.GONE);
		}

		situacoes.add(new AutoCompleteItem("P", "PENDENTES"));
		situacoes.add(new AutoCompleteItem("S", "SEPARADO"));
		situacoes.add(new AutoCompleteItem("F", "FALTANDO"));

		adapterSituacao = new AutoCompleteListaAdapter(this, situacoes, true);
		adapterSituacao.setShowKey(false);
		actSituacao.setAdapter(adapterSituacao);

		actSituacao.setKeyListener(null);
		actSituacao.setOnTouchListener((view, motionEvent) -> {
			bloqueiaPesquisa();
			((AutoCompleteTextView) view).showDropDown();
			return true;
		});

		actSituacao.setOnDismissListener(this::liberaPesquisa);

		// A situation change also reconfigures the product card buttons, because they depend on
		// indexSituacao.
		actSituacao.setOnItemClickListener((arg0, arg1, position, arg3) -> {

			boolean editou = indexSituacao != position;

			indexSituacao = position;

			if (orcamento != null) {
				apresentarItens(editou ? null : f.getLastVisiblePosition(lvItens));
				configuraBotoesProdutos();
				pesquisaProdutoFragment.requestFocus();
			}
		});

		f.setValorAutoComplete(indexSituacao, actSituacao, situacoes);

		configuraBotoesProdutos();
	}

	private void startTimer() {
		// Stopping first keeps repeated onResume calls from leaving several timers running.
		stopTimer();
		countDownTimer = new SGITimer(300) {

			@Override
			public void onTick(long millisUntilFinished) {

				// Each tick puts the focus on the orcamento search while the list is shown and it
				// accepts input, otherwise on the product search, so scanner keystrokes land in a
				// field.
				if (!Global.getGlobal().hasAlertaAtivo()) {
					// Pesquisa em foco
					if (pesquisaOrcamentoFragment.canSearch() && orcamento == null) {
						pesquisaOrcamentoFragment.requestFocus();
					} else if (pesquisaProdutoFragment.canSearch()) {
						pesquisaProdutoFragment.requestFocus();
					}
				}
			}
		};

		countDownTimer.start();
	}

	private void stopTimer() {
		if (countDownTimer != null) {
			countDownTimer.stop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopTimer();
	}

	/*
	 * #########################################
	 * ############### VALIDAÇÕES ##############
	 * #########################################
	 * */

	public void exibeAlertaSeparacaoProduto(final String codProd, double quantidade) {

		if (orcamento == null) return;

		final OrcamentoItem item = orcamento.buscaItem(codProd);
		if (item == null) return;

		double maximo = item.getQtd_pendente();

		if (quantidade <= 0) quantidade = maximo;

		SGIRunnable respostaPosivita = new SGIRunnable<Double>() {
			@Override
			public void run(Double v) {
				// The item is looked up again by the same code at confirmation time, and the code
				// is saved as the scanned one before confirmarSeparacaoProduto runs.
				OrcamentoItem item = orcamento.buscaItem(codProd);

				if (item != null) {
					item.setCODIGO_BIPADO(codProd);
					confirmarSeparacaoProduto(v, item);
				}
			}
		};

		new AlertaQtdProduto(this, "Quantidade à separar:")
				.setRespostaPosivita(respostaPosivita)
				.setValorInput(quantidade)
				.setValorMaximo(maximo)
				.setQtdConv(item.getProduto().getQTD_CONV())
				.setUnidade(item.getProduto().getUNIDADE())
				.setUnidConv(item.getProduto().getUNID_CONV())
				.setProduto(item.getProduto())
				.setTipo(item.isDUN14(codProd) ? "CAIXA" : "UNIDADE")
				.setApenasCxOuApenasUnidade(Global.getGlobal().getConfiguracao().diffEan13Dun14() && item.isCodigoBarra(codProd))
				.setAlertaSeNaoForIgualAoValorMaximo(true)
				.setFracionado(item.getProduto().getVEND_FRACAO().equals("S"))
				.setCodigoBipado(codProd)
				.show();
	}

	/**
	 * Fetches every separation recorded for this product before showing the cancel dialog. On
	 * failure, search is released.
	 */
	public void exibeAlertaListagemSeparacoes(final OrcamentoItem item) {
		if (item == null) return;

		new JsonListaSeparacoesPorFuncionarioOrcamento(this, item.getCOD_EMP(), item.getCOD_PED(), item.getDIGITO(), item.getCOD_PROD(), new JsonListaSeparacoesPorFuncionarioOrcamento.OnResult() {
			@Override
			public void onResult(TJSONArray separacoes) {
				exibeAlertaCancelamentoSeparacaoProduto2(item, separacoes);
			}

			@Override
			public void onFail(String status) {
				App.beepErro();
				f.exibeAlerta(PaginaSepararOrcamento.this, "Falha ao buscar informações!");
				liberaPesquisa();
			}
		});
	}

	/**
	 * Lists the product's separations. The "Sim" button is added only if at least one of them
	 * belongs to the logged-in user, and it cancels the product's separation as a whole.
	 */
	public void exibeAlertaCancelamentoSeparacaoProduto2(final OrcamentoItem item, TJSONArray separacoes) {

		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setTitle("Tem certeza que deseja cancelar os itens que separou? ");
		builder.setNeutralButton("Fechar", (dialog, id) -> dialog.cancel());

		for (int i = 0; i < separacoes.size(); i++) {

			if (separacoes.getAsJsonObject(i).getString("COD_FUNC").equals(Global.getGlobal().getUsuario().getCOD_FUNC())) {
				builder.setPositiveButton("Sim",
						(dialog, id) -> {
							new CancelaSeparacaoProdutoOrcamento(this, item.getCOD_EMP(), item.getCOD_PED(), item.getDIGITO(), item.getCOD_PROD(), new CancelaSeparacaoProdutoOrcamento.OnResult() {
								@Override
								public void onSuccess() {
									apresentarItens(f.getLastVisiblePosition(lvItens));
									produtoFragment.limpaDadosAnteriores();
									produtoFragment.showSimplificado();

									App.beepSucesso1();
									f.exibeAlerta(PaginaSepararOrcamento.this, "Separação cancelada com sucesso!");
									liberaPesquisa();
								}

								@Override
								public void onFail(String status) {
									App.beepErro();
									String mensagem = (status != null && status.equals("SITUACAO")) ? "Pedido não está em separação. Favor verificar" : "Falha ao cancelar separação!";
									f.exibeAlerta(PaginaSepararOrcamento.this, mensagem);
									dialog.cancel();
									// After a failed cancel, the dialog is shown again with the
									// same list so the user can retry.
									exibeAlertaCancelamentoSeparacaoProduto2(item, separacoes);
									liberaPesquisa();
								}
							});
						});
			}
		}

		// Tapping a row closes the list dialog, so it is rebuilt to stay on screen.
		builder.setAdapter(new ItemListAdapterCancelamentoSeparacaoConferencia(this, separacoes, true), (dialog, s) -> exibeAlertaCancelamentoSeparacaoProduto2(item, separacoes));

		f.createDialog(builder).show();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Records a missing quantity. Like confereProduto, it first refreshes the item from the server
	 * and calls itself with dadosAtualizados true, then applies the same supplier and
	 * guided-sequence rules. It skips the barcode and section checks.
	 */
	public void faltaClick(final String codProd, boolean dadosAtualizados) {
		final OrcamentoItem item = this.orcamento.buscaItem(codProd);

		if (item == null) {
			return;
		}

		if (!dadosAtualizados) {
			// busca novamente os dados daquele item antes de informar a falta
			new JsonOrcamentoQtdItens(this, item.getCOD_EMP(), item.getCOD_PED(), item.getDIGITO(),
					item.getCOD_PROD(), true, new JsonOrcamentoQtdItens.OnResult() {
				@Override
				public void onSuccess() {
					item.recalcular();
					recalculaItemListView(item);
					faltaClick(codProd, true);
				}

				@Override
				public void onFail(String status) {
					f.exibeAlertaObrigatorio(PaginaSepararOrcamento.this, "Falha ao buscar informações do produto! Favo verificar conexão.");
					App.beepErro();
					return;
				}
			});

			return;
		}

		if (Global.getGlobal().getConfiguracao().getOPERADOR_UNICO_FORN().equals("s")) {
			if (orcamento.getFornecedoresPendentesOperador().size() > 0) {
				//Verifica se o fornecedor do item esta entre os fornecedores liberado para separação
				boolean fornecedorLiberado = false;
				for (Fornecedor fornecedor : orcamento.getFornecedoresPendentesOperador()) {
					if (fornecedor.getCOD_FORN().equals(item.getCOD_FORN())) {
						fornecedorLiberado = true;
						break;
					}
				}

				// Impede o envio se o fornecedor do item selecionado não esta entre os fornecedores liberados
				if (!fornecedorLiberado) {
					String nomeFornecedor = orcamento.getFornecedoresPendentesOperador().get(0).getRAZAO_SOC();
					f.exibeAlertaObrigatorio(this, "Você deve separar produtos do fornecedor "
							+ (nomeFornecedor == null || nomeFornecedor.isEmpty() ? orcamento.getFornecedoresPendentesOperador().get(0).getNOME_FAN() : nomeFornecedor)
							+ ".");
					App.beepErro();
					return;
				}
			} else if (!item.getSEP_FUNC_FORN().isEmpty() && !item.getSEP_FUNC_FORN().contains(Global.getGlobal().getUsuario().getCOD_FUNC())) {
				f.exibeAlertaObrigatorio(this, "O fornecedor do produto selecionado já esta sendo separado por outro operador.");
				App.beepErro();
				return;
			}
		}

		if (Global.getGlobal().getConfiguracao().getCONFERENCIA_CARGA_GUIADA().equals("s")) {
			String valorSituacao = f.getValorAutoComplete(actSituacao, situacoes);

			if (valorSituacao == null || !valorSituacao.equals("P")) {
				f.exibeAlertaObrigatorio(this, "Só é possível buscar produtos quando o valor do filtro de SITUAÇÃO for igual a PENDENTE!");
				App.beepErro();
				return;
			}

			if (orcamento.getItens().size() == 0) {
				String cod_forn = f.getValorAutoComplete(actFornecedores, fornecedores);

				if (cod_forn != null && !cod_forn.isEmpty()) {
					f.exibeAlertaObrigatorio(this, "Não há mais produtos pendentes do FORNECEDOR selecionado!");
				} else {
					String cod_secao = f.getValorAutoComplete(actSecao, secoes);

					if (cod_secao != null && !cod_secao.isEmpty()) {
						if (Global.getGlobal().getConfiguracao().getTIPO_PESQUISA_SECAO().equals(0)) {
							f.exibeAlertaObrigatorio(this, "Não há mais produtos pendentes da SEÇÃO selecionada!");
						} else {
							f.exibeAlertaObrigatorio(this, "Não há mais produtos pendentes da RUA selecionada!");
						}
					} else {
						f.exibeAlertaObrigatorio(this, "Não há mais produtos pendentes!");
					}
				}
				App.beepErro();
				return;
			}

			if (!item.getCOD_PROD().equals(orcamento.getItens().get(0).getCOD_PROD())) {
				f.exibeAlertaObrigatorio(this, "Você deve seguir a sequência da listagem de produtos!");
				App.beepErro();
				return;
			}
		}

		// The dialog starts at, and is capped by, the pending quantity.
		double maximo = item.getQtd_pendente();

		SGIRunnable respostaPosivita = new SGIRunnable<Double>() {
			@Override
			public void run(Double v) {
				final OrcamentoItem item = orcamento.buscaItem(codProd);

				if (item != null) {
					bloqueiaPesquisa();

					item.setCODIGO_BIPADO(codProd);

					// The missing amount is added to the local total and saved before the send,
					// and the item is looked up again at confirmation time.
					item.setQTD_FALTA_LOCAL(item.getQTD_FALTA_LOCAL() + v);
					DBOrcamentoItens.gravarOrcamentoItem(item);

					enviaItens(() -> {
						produtoFragment.limpaDadosAnteriores();
						produtoFragment.showSimplificado();
						apresentarItens(f.getLastVisiblePosition(lvItens));
						App.beepSucesso1();
						f.exibeAlerta(PaginaSepararOrcamento.this, "Falta confirmada com sucesso!");
					}, false, false);
				}
			}
		};

		SGIRunnable respostaNegativa = new SGIRunnable<Double>() {
			@Override
			public void run(Double v) {
				// Declining still sends whatever local changes are pending, without a success
				// callback.
				enviaItens(null, false, false);
			}
		};

		new AlertaQtdProduto(this, "Quantidade faltando:")
				.setRespostaPosivita(respostaPosivita)
				.setRespostaNegativa(respostaNegativa)
				.setValorInput(maximo)
				.setValorMaximo(maximo)
				.setQtdConv(item.getProduto().getQTD_CONV())
				.setUnidade(item.getProduto().getUNIDADE())
				.setUnidConv(item.getProduto().getUNID_CONV())
				.setProduto(item.getProduto())
				.setFracionado(item.getProduto().getVEND_FRACAO().equals("S"))
				.setCodigoBipado(codProd)
				.show();
	}

	/**
	 * Sends with zero volumes.
	 */
	public void enviaItens(final Runnable onSuccess, boolean registrarLog, boolean informarVolume) {
		enviaItens(onSuccess, registrarLog, informarVolume, 0);

	}

	public void enviaItens(final Runnable onSuccess, boolean registrarLog, boolean informarVolume, int volumes) {
		// The volume prompt comes first. Its answer re-enters this method with informarVolume
		// false, so the user is asked once and the count is sent with the request.
		if (informarVolume) {
			f.exibeAlertaQuantidade(this, "Digite a quantidade de volumes", new SGIRunnable<Integer>() {
				@Override
				public void run(Integer qtd) {
					enviaItens(onSuccess, registrarLog, false, qtd);
				}
			}, null);
			return;
		}

		// Without an orcamento nothing is sent and onSuccess never runs.
		if (orcamento != null) {
			bloqueiaPesquisa();

			new ConfirmaSeparacaoOrcamento(this, orcamento.getCOD_EMP(), orcamento.getCOD_PED(), orcamento.getDIGITO(), registrarLog, volumes, new ConfirmaSeparacaoOrcamento.OnResult() {

				@Override
				public void onSuccess() {
					liberaPesquisa();

					if (onSuccess != null) {
						onSuccess.run();
					}
				}

				@Override
				public void onFail(String status, String msg, ArrayList<ConfirmaSeparacaoOrcamento.ResValidacao> lista) {

					// For each product the server reports, the local separated and missing totals
					// are reset to 0 and saved, so failed local quantities are not resent. Unknown
					// products and quantity mismatches are reported in separate blocks appended to
					// msg: one unknown and two mismatches give the unknown block first, then the
					// mismatch block.
					if (lista != null && lista.size() > 0) {
						int totalInexistente = 0;
						int totalQtdDiferente = 0;
						String diferencas = "##############################\nExiste divergência na quantidade dos seguintes produtos: \n";
						String inexistentes = "##############################\nOs seguintes Produtos não foram encontrados na Orcamento: \n\n";

						for (ConfirmaSeparacaoOrcamento.ResValidacao resValidacao : lista) {
							if (resValidacao.erro.equals("INEXISTENTE")) {
								inexistentes += "\n" + resValidacao.descricao + "\n\n";
								totalInexistente++;
							} else {
								diferencas += "\n" + resValidacao.descricao + "\n";
								diferencas += "Separado: " + resValidacao.qtd + " Restante: " + resValidacao.qtdPendente + "\n\n";
								totalQtdDiferente++;
							}

							// Reseta quantidade de confirmação local
							OrcamentoItem item = orcamento.buscaItem(resValidacao.codProd);
							item.setQTD_CONFERIDO_LOCAL(0.0);
							item.setQTD_FALTA_CONFERENCIA_LOCAL(0.0);
							item.setQTD_FALTA_LOCAL(0.0);
							DBOrcamentoItens.gravarOrcamentoItem(item);
						}

						if (totalInexistente > 0) {
							msg += inexistentes + "\n\n\n";
						}
						if (totalQtdDiferente > 0) {
							msg += diferencas;
						}

					} else if (status.equals("SITUACAO") && f.isNullOrEmpty(msg)) {
						msg = "Orcamento não está em separação. Favor verificar.";
					} else if (status.equals("STATUS") && f.isNullOrEmpty(msg)) {
						msg = "Orcamento não está liberada. Favor verificar.";
					} else if (status.equals("FALHA") && f.isNullOrEmpty(msg)) {
						msg = "Falha ao validar separação da Orcamento.";
					} else if (status.equals("SEPARADO") && f.isNullOrEmpty(msg)) {
						msg = "Falha esta Orcamento já foi separada.";
					} else if (f.isNullOrEmpty(msg)) {
						msg = "Falha ao enviar separação do Orcamento.";
					}

					// Closing the alert reloads the items, which then reflect the reset local
					// totals.
					f.exibeAlertaObrigatorio(PaginaSepararOrcamento.this, msg, () -> {
						apresentarItens(f.getLastVisiblePosition(lvItens));
						liberaPesquisa();
					});
					liberaPesquisa();
				}
			});
		}
	}

	/**
	 * Disables everything that could start another request while one is running, including scanner
	 * input, which onRead and the timer check through canSearch. liberaPesquisa undoes it on each
	 * completion path.
	 */
	private void bloqueiaPesquisa() {
		pesquisaOrcamentoFragment.setCanSearch(false);
		pesquisaProdutoFragment.setCanSearch(false);
		actFornecedores.setEnabled(false);
		actSecao.setEnabled(false);
		actSituacao.setEnabled(false);

		btnConfirmar.setEnabled(false);
		btnCancelar.setEnabled(false);
		btnPular.setEnabled(false);
		btnFalta.setEnabled(false);
	}

	private void liberaPesquisa() {
		pesquisaOrcamentoFragment.setCanSearch(true);
		pesquisaProdutoFragment.setCanSearch(true);
		actFornecedores.setEnabled(true);
		actSecao.setEnabled(true);
		actSituacao.setEnabled(true);

		btnConfirmar.setEnabled(true);
		btnCancelar.setEnabled(true);
		btnPular.setEnabled(true);
		btnFalta.setEnabled(true);
	}

	/**
	 * Sets the six button flags of produtoFragment. Guided mode with TIPO_USO "leitor" turns them
	 * all off. Situation index 0, PENDENTES, uses EXIBE_BTN_CONFIRMAR for the first flag and turns
	 * on the third, while other situations turn on only the second.
	 */
	private void configuraBotoesProdutos() {
		if (Global.getGlobal().getConfiguracao().getCONFERENCIA_CARGA_GUIADA().equals("s") && Global.getGlobal().getConfiguracao().getTIPO_USO().equals("leitor")) {
			produtoFragment.configurarVisibilidadeBotoes(false, false, false, false, false, false);
		} else {
			if (indexSituacao == 0) {
				produtoFragment.configurarVisibilidadeBotoes(Global.getGlobal().getConfiguracao().getEXIBE_BTN_CONFIRMAR().equals("s"), false, true, false, false, false);
			} else {
				produtoFragment.configurarVisibilidadeBotoes(false, true, false, false, false, false);
			}
		}
	}

	/*
	 * #########################################
	 * ############### VALIDAÇÕES ##############
	 * ########################### FIM #########
	 * */

	private void removerProdutoOrcamentoClick(String codProd, String tipo, boolean dadosAtualizados) {
		final OrcamentoItem item = orcamento.buscaItem(codProd);

		if (item == null)
			return;

		// With no explicit type, the current situation key is used. Only "F" removes a missing
		// quantity; any other key removes separated quantity.
		if (tipo == null || tipo.isEmpty()) {
			removerProdutoOrcamentoClick(codProd, f.getValorAutoComplete(actSituacao, situacoes), dadosAtualizados);
			return;
		}

		if (!dadosAtualizados) {
			// busca novamente os dados daquele item antes de remover
			new JsonOrcamentoQtdItens(this, item.getCOD_EMP(), item.getCOD_PED(), item.getDIGITO(),
					item.getCOD_PROD(), true, new JsonOrcamentoQtdItens.OnResult() {
				@Override
				public void onSuccess() {
					item.recalcular();
					removerProdutoOrcamentoClick(codProd, tipo, true);
				}

				@Override
				public void onFail(String status) {
					f.exibeAlertaObrigatorio(PaginaSepararOrcamento.this, "Falha ao buscar informações do produto! Favo verificar conexão.");
					App.beepErro();
				}
			});

			return;
		}

		String descricao = tipo.equals("F") ? "falta" : "separação";
		double valorDisponivel;

		// The removable amount is the server total plus the unsent local total. For example, 4
		// separated on the server and 2 locally gives 6.
		if (tipo.equals("F"))
			valorDisponivel = item.getQTD_FALTA() + item.getQTD_FALTA_LOCAL();
		else
			valorDisponivel = item.getQTD_CONFERIDO() + item.getQTD_CONFERIDO_LOCAL();

		SGIRunnable respostaPositiva = new SGIRunnable<Double>() {
			@Override
			public void run(final Double v) {

				String descricaoQuantidade = v + item.getProduto().getUNIDADE();

				// When TIPO_EXIBICAO_QTD is 1 or 2, the confirmation shows boxes plus the leftover
				// units, computed with Produto.unidadeToCaixa and Produto.unidadesDeSobraCaixa,
				// instead of plain units.
				if (f.in(Global.getGlobal().getConfiguracao().getTIPO_EXIBICAO_QTD(), Integer.valueOf(1), Integer.valueOf(2))) {
					double qtdCx = Produto.unidadeToCaixa(v, item.getProduto().getQTD_CONV());

					descricaoQuantidade = qtdCx + "cx" + Produto.unidadesDeSobraCaixa(v, qtdCx, item.getProduto().getQTD_CONV()) + item.getProduto().getUNIDADE().toLowerCase();
				}

				f.exibeAlertaConfirmacao(PaginaSepararOrcamento.this, "Confirma remoção da " + descricao + " de " + descricaoQuantidade + " do produto?",
						() -> removerSeparacao(item, v, tipo), null
						, "Sim", "Não");
			}
		};

		new AlertaQtdProduto(PaginaSepararOrcamento.this, "Quantidade à ser removida:")
				.setRespostaPosivita(respostaPositiva)
				.setValorInput(valorDisponivel)
				.setValorMaximo(valorDisponivel)
				.setQtdConv(item.getProduto().getQTD_CONV())
				.setUnidade(item.getProduto().getUNIDADE())
				.setUnidConv(item.getProduto().getUNID_CONV())
				.setProduto(item.getProduto())
				.setFracionado(item.getProduto().getVEND_FRACAO().equals("S"))
				.setCodigoBipado(codProd)
				.show();
	}

	private void removerSeparacao(OrcamentoItem item, double qtd, String tipo) {
		// Sends the removal with the product's section code, so the item's produto and secao must
		// be loaded.
		new RemoveSeparacaoOrcamento(PaginaSepararOrcamento.this, item.getCOD_EMP(), item.getCOD_PED(), item.getDIGITO(), item.getCOD_PROD(), item.getProduto().getSecao().getCOD_SEC(), qtd, tipo, new RemoveSeparacaoOrcamento.OnResult() {
			@Override
			public void onSuccess() {
				// An item whose QTD is zero is deleted from the local database after a successful
				// removal.
				if (item.getQTD().doubleValue() == 0) {
					// remove item do banco de dados local quando a quantidade do item é zero
					DBOrcamentoItens.apagarVendaIten(item);
				}

				apresentarItens(f.getLastVisiblePosition(lvItens));
				produtoFragment.limpaDadosAnteriores();
				produtoFragment.showSimplificado();
				liberaPesquisa();

				App.beepSucesso1();
				f.exibeAlerta(PaginaSepararOrcamento.this, "Separação removida com sucesso!");
			}

			@Override
			public void onFail(String status) {
				f.exibeAlertaConfirmacao(PaginaSepararOrcamento.this, "Falha ao remover separação. Deseja tentar novamente?",
						() -> removerSeparacao(item, qtd, tipo), null,
						"Tentar Novamente", "Cancelar");
				App.beepErro();
			}
		});
	}

	private void btnPularClick() {
		// Guarded by canSearch so it cannot run while a request is in progress. It always acts on
		// the first listed item.
		if (orcamento == null || orcamento.getItens().size() == 0 || !pesquisaProdutoFragment.canSearch()) return;

		OrcamentoItem item = orcamento.getItens().get(0);

		f.exibeAlertaConfirmacao(this, "Tem certeza que deseja pular o produto?", () -> {
					// muda a ordem do item para mudar a ordem de exibição
					item.setORDEM(item.getORDEM() + 1);
					DBOrcamentoItens.gravarOrcamentoItem(item);
					App.beepSucesso1();
					apresentarItens(f.getLastVisiblePosition(lvItens));
				}, null,
				"Pular", "Cancelar", item.getProduto());
	}

	private void btnFaltaClick() {
		// Also acts only on the first listed item. faltaClick then refreshes it from the server
		// before asking for the quantity.
		if (orcamento == null || orcamento.getItens().size() == 0 || !pesquisaProdutoFragment.canSearch()) return;

		OrcamentoItem item = orcamento.getItens().get(0);

		f.exibeAlertaConfirmacao(this, "Tem certeza que deseja informar a falta  do produto?",
				() -> faltaClick(item.getCOD_PROD(), false), null,
				"Sim", "Cancelar", item.getProduto());
	}

	/**
	 * Refreshes the item from the server first, then shows the list of its separations, from which
	 * the cancel is made.
	 */
	private void cancelarProdutoClick(String codProd, boolean dadosAtualizados) {
		if (orcamento == null)
			return;

		final OrcamentoItem item = orcamento.buscaItem(codProd);

		if (item == null)
			return;

		if (!dadosAtualizados) {
			// busca novamente os dados daquele item antes de cancelar
			new JsonOrcamentoQtdItens(this, item.getCOD_EMP(), item.getCOD_PED(), item.getDIGITO(),
					item.getCOD_PROD(), true, new JsonOrcamentoQtdItens.OnResult() {
				@Override
				public void onSuccess() {
					item.recalcular();
					recalculaItemListView(item);
					cancelarProdutoClick(codProd, true);
				}

				@Override
				public void onFail(String status) {
					f.exibeAlertaObrigatorio(PaginaSepararOrcamento.this, "Falha ao buscar informações do produto! Favo verificar conexão.");
					App.beepErro();
				}
			});

			return;
		}

		exibeAlertaListagemSeparacoes(item);
	}

	/**
	 * Recalculates the first displayed item with the same COD_PROD and redraws only that row. It
	 * relies on adapterItens having been built by apresentarItens.
	 */
	private void recalculaItemListView(OrcamentoItem item) {
		int itemIndex = 0;
		for (OrcamentoItem i : orcamento.getItens()) {
			if (i.getCOD_PROD().equals(item.getCOD_PROD())) {
				i.recalcular();
				adapterItens.notifyItemChanged(itemIndex);
				break;
			}
			itemIndex++;
		}
	}

	/**
	 * With null, fetches the cargas and calls itself with the result. With a list, shows a picker
	 * with "TODAS", whose key is empty, followed by one entry per carga, stores the chosen key and
	 * reloads the orcamento list.
	 */
	public void exibeAlertaCarga(ArrayList<Carga> cargas) {
		if (cargas == null) {
			new JsonListaCargas(this, "1", "", true, new JsonListaCargas.OnResult() {
				@Override
				public void onSuccess(ArrayList<Carga> lista_cargas) {
					exibeAlertaCarga(lista_cargas);
				}

				@Override
				public void onFail(String status, ArrayList<Carga> lista) {
					f.exibeAlertaObrigatorio(PaginaSepararOrcamento.this, "Falha ao buscar informações das cargas!");
				}
			});
			return;
		}

		ArrayList<AutoCompleteItem> opcoes = new ArrayList<>();

		opcoes.add(new AutoCompleteItem("", "TODAS"));

		for (Carga carga : cargas) {
			opcoes.add(new AutoCompleteItem(carga.getCOD_BORD(), carga.getCOD_BORD() + " - " + carga.getNOME_RESP()));
		}

		new AlertaList(this)
				.setTitulo("Selecione a carga:")
				.setItens(opcoes)
				.setOnConfirm(item -> {
					carga = item.key;
					apresentarOrcamentos();
				})
				.show();
	}
}
