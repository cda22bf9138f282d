/*
 * Settings screen: it loads the shared Configuracao from Global, shows each option in an EditText
 * or a Spinner, and writes the user's choices back and persists them. onCreate binds the views,
 * gives each spinner an adapter and a selection listener, and then calls regastarConfiguracoes, so
 * every spinner already has its items when its stored value is selected. Each listener only copies
 * the chosen index into the posicao field with the same suffix. The Salvar handler in eventoBotoes
 * turns those indexes into stored strings or numbers through switch statements, and
 * regastarConfiguracoes holds the inverse tables, so both must change together with the item order
 * of the resource arrays. When Global holds an Empresa whose senhaLiberacao is not empty and debug
 * mode is off, a password prompt is shown over the screen.
 */
package br.com.dravotec.wms2.paginas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.beans.Configuracao;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.validacoes.Validacoes;

public class PaginaConfiguracao extends Activity {
	
	/**
	 * Free-text settings. Salvar copies their text into config as typed, and regastarConfiguracoes
	 * fills them from config.
	 */
	private EditText etIP, etEmail, etSenha, etHost, etPorta, etIpSecundario, etIpSgi;
	/**
	 * Handlers for these are set in eventoBotoes. Salvar persists and closes, Cancelar closes
	 * after a confirmation, and LimparBancoDeDado opens PaginaBancoDeDados.
	 */
	private Button btnSalvar, btnCancelar, btnLimparBancoDeDado;
	/**
	 * One spinner per option, each filled by its own configurarCombo method and paired with the
	 * posicao field of the same suffix.
	 */
	private Spinner spTipoMap, spTipoList, spTipoImpressao, spNrRegistro, spTipoDesconto,
	spTipoTeclado, spChavePesqAdicProd, spTipoExibicaoQtd, spFoto, spImagemCupom, spTipoFiltroProduto, 
	spTamanhoScanner, spTempoScanner, spEsconderBotoesAcao, spLimpaPesquisaAuto, spConexaoBluetooth, 
	spExibirTeclado, spExibirProdutoAlerta, spTipoUso, spConferenciaCargaGuiada, spDiffEan13Dun13, 
	spConferenciaCargaItemPorItem, spOperadorUnicoForn, spConferenciaCargaExibirApenasPrimeiroItem, 
	spImpressao, spTipoAlertaData, spExibeBotaoConfirmar, spDescPickValidadeMenoAereo, spNrItensListagem, 
	spCrgSepApenasPrimeiroItem, spRessupBipaSecaoDestino;
	/**
	 * Last index reported by each spinner's listener. The Salvar handler reads these instead of
	 * querying the spinners, and since they start at 0, a listener that never fires makes Salvar
	 * store the first item of that list.
	 */
	private int posicaoMap = 0, posicaoList = 0, posicaoImp = 0, posicaoNrRegistros = 0, 
	posicaoTipoDesconto = 0, posicaoTipoTeclado = 0, posicaoChavPesProd = 0, posicaoTipoExibicaoQtd = 0, 
	posicaoFoto = 0, posicaoImagemCupom = 0, posicaoTipoFiltroProduto = 0, posicaoTamanhoScanner = 0, 
	posicaoTempoScanner = 0, posicaoEsconderBotoesAcao = 0, posicaoLimpaPesquisaAuto = 0, 
	posicaoConexaoBluetooth = 0, posicaoExibirTeclado = 0, posicaoExibirProdutoAlerta = 0, 
	posicaoTipoUso = 0, posicaoConferenciaCargaGuiada = 0, posicaoDiffEan13Dun13 = 0, 
	posicaoConferenciaCargaItemPorItem = 0, posicaoOperadorUnicoForn = 0, 
	posicaoConferenciaCargaExibirApenasPrimeiroItem = 0, posicaoImpressao = 0, posicaoTipoAlertaData = 0, 
	posicaoExibeBotaoConfirmar = 0, posicaoDescPickValidadeMenoAereo = 0, posicaoNrItensListagem = 0, 
	posicaoCrgSepApenasPrimeiroItem = 0, posicaoRessupBipaSecaoDestino = 0;
	/**
	 * Settings object taken from Global in onCreate and read by regastarConfiguracoes. The Salvar
	 * handler fetches it from Global again before writing to it.
	 */
	private Configuracao config;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content,
		// otherwise requestFeature throws, so this line must stay above the next two content
		// calls.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Keeps the soft keyboard closed when the screen opens, even though several EditTexts can
		// take focus.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.pagina_configuracao);		
		new DefaultActivityExceptionHandler(PaginaConfiguracao.this);

        // May be null, in which case regastarConfiguracoes restores nothing and the views keep
        // their defaults.
        config = Global.getGlobal().getConfiguracao();
        
        // Views must be bound first, because eventoBotoes and every configurarCombo method
        // dereference these fields.
        this.instanciarObjetos();
		this.eventoBotoes();
        // Each combo call attaches one adapter and one listener; their order among themselves does
        // not matter.
        this.configurarComboMapa();
        this.configurarComboNrRegistros();
        this.configurarComboTipoDesconto();
        this.configurarComboTipoLista();
        this.configurarComboTipoImpressao();
		this.configurarComboTipoTeclado();
		this.configurarComboChavePesAdcProd();
		this.configurarComboTipoExibicaoQtd();
		this.configurarComboFoto(); 
		this.configurarComboImagemCupom();
		this.configurarComboTipoFiltroProduto();
		this.configurarComboTamanhoScanner();
		this.configurarComboTempoScanner();
		this.configurarComboEsconderBotoesAcao();
		this.configurarComboLimpaPesquisaAuto();
		this.configurarComboConexaoBluetooth();
		this.configurarComboExibirTeclado();
		this.configurarComboExibirProdutoAlerta();
		this.configurarComboTipoUso();
		this.configurarComboConferenciaCargaGuiada();
		this.configurarComboDiffEan13Dun13();
		this.configurarComboConferenciaCargaItemPorItem();
		this.configurarComboOperadorUnicoForn();
		this.configurarComboConferenciaCargaExibirApenasPrimeiroItem();
		this.configurarComboImpressao();
		this.configurarComboTipoAlertaData();
		this.configurarComboExibeBotaoConfirmar();
		this.configurarComboDescPickValidadeMenoAereo();
		this.configurarComboNrItensListagem();
		this.configurarComboCrgSepApenasPrimeiroItem();
		this.configurarComboRessupBipaSecaoDestino();
		// Runs after all adapters are attached, so each setSelection has items to pick from.
		// Android reports these selections to the listeners, so the posicao fields then hold the
		// restored indexes.
		this.regastarConfiguracoes();
		
		// With no Empresa in Global the screen opens with no prompt at all.
		if (Global.getGlobal().getEmpresa() != null) {
			// An empty release password or debug mode falls into the empty branch, so the screen
			// stays usable without a prompt.
			if (Global.getGlobal().getEmpresa().senhaLiberacao().isEmpty() || Validacoes.isDebugMode()) {
			} else {
				// The views are already built and filled at this point. The prompt receives null
				// as its second argument and a callback that finishes this activity.
				Validacoes.exibeAlertaSenha(PaginaConfiguracao.this, null, ()-> PaginaConfiguracao.this.finish()); 
			}
		}
		
	}

	/**
	 * Binds every field to its view in R.layout.pagina_configuracao. A missing id would leave the
	 * field null and fail later in the combo setup or in eventoBotoes.
	 */
	public void instanciarObjetos() {		
		etIP = (EditText) findViewById(R.id.et_configuracao_ip);
		etEmail = (EditText) findViewById(R.id.et_configuracao_email);
		etSenha = (EditText) findViewById(R.id.et_configuracao_senha);
		etHost = (EditText) findViewById(R.id.et_configuracao_host);
		etPorta = (EditText) findViewById(R.id.et_configuracao_porta);
		etIpSecundario = (EditText) findViewById(R.id.et_configuracao_ip_secundario);
		etIpSgi = (EditText) findViewById(R.id.et_configuracao_ip_sgi);
		btnSalvar = (Button) findViewById(R.id.btn_configuracao_salvar);
		btnCancelar = (Button) findViewById(R.id.btn_configuracao_cancel);
		btnLimparBancoDeDado = (Button) findViewById(R.id.btn_configuracao_limpar_banco_de_dados);
		spChavePesqAdicProd = (Spinner) findViewById(R.id.sp_configuracao_chave_adicionar_produtos);
		spTipoMap = (Spinner) findViewById(R.id.sp_configuracao_tipo_mapa);
		spTipoList = (Spinner) findViewById(R.id.sp_configuracao_tipo_lista);
		spTipoImpressao = (Spinner) findViewById(R.id.sp_configuracao_tipo_impressao);
		spNrRegistro = (Spinner) findViewById(R.id.sp_configuracao_nr_registro);
		spTipoDesconto = (Spinner) findViewById(R.id.sp_configuracao_tipo_desconto);
		spTipoTeclado = (Spinner) findViewById(R.id.sp_configuracao_tipo_teclado);
		spTipoExibicaoQtd = (Spinner) findViewById (R.id.sp_configuracao_tipo_exibicao_qtd);
		spFoto =  (Spinner) findViewById(R.id.sp_configuracao_foto);
		spImagemCupom =  (Spinner) findViewById(R.id.sp_configuracao_imagem_cupom);
		spTipoFiltroProduto =  (Spinner) findViewById(R.id.sp_configuracao_tipo_filtro_produto);
		spTamanhoScanner =  (Spinner) findViewById(R.id.sp_configuracao_tamanho_scanner);
		spTempoScanner = (Spinner) findViewById(R.id.sp_configuracao_tempo_scanner);
		spEsconderBotoesAcao = (Spinner) findViewById(R.id.sp_configuracao_esconder_botoes_acao);
		spLimpaPesquisaAuto = (Spinner) findViewById(R.id.sp_configuracao_limpa_pesquisa_auto);
		spConexaoBluetooth = (Spinner) findViewById(R.id.sp_configuracao_conexao_bluetooth);
		spExibirTeclado = (Spinner) findViewById(R.id.sp_configuracao_exibir_teclado);
		spExibirProdutoAlerta = (Spinner) findViewById(R.id.sp_configuracao_exibir_produto_alerta);
		spTipoUso = (Spinner) findViewById(R.id.sp_configuracao_tipo_uso);
		spConferenciaCargaGuiada = (Spinner) findViewById(R.id.sp_configuracao_conferencia_carga_guiada);
		spDiffEan13Dun13 = (Spinner) findViewById(R.id.sp_configuracao_diferenciar_ean13_dun14);
		spConferenciaCargaItemPorItem = (Spinner) findViewById(R.id.sp_configuracao_conferencia_carga_item_por_item);
		spOperadorUnicoForn = (Spinner) findViewById(R.id.sp_configuracao_operador_unico_forn);
		spConferenciaCargaExibirApenasPrimeiroItem = (Spinner) findViewById(R.id.sp_configuracao_conferencia_carga_exibir_apenas_primeiro_item);
		spImpressao = (Spinner) findViewById(R.id.sp_configuracao_impressao);
		spTipoAlertaData = (Spinner) findViewById(R.id.sp_configuracao_tipo_alerta_data);
		spExibeBotaoConfirmar = (Spinner) findViewById(R.id.sp_configuracao_exibe_btn_confirmar);
		spDescPickValidadeMenoAereo = (Spinner) findViewById(R.id.sp_configuracao_desce_picking_validade_menor_aereo);
		spNrItensListagem = (Spinner) findViewById(R.id.sp_configuracao_nr_itens_listagem);
		spCrgSepApenasPrimeiroItem = (Spinner) findViewById(R.id.sp_configuracao_carga_sep_apenas_primeiro_item);
		spRessupBipaSecaoDestino = (Spinner) findViewById(R.id.sp_configuracao_ressuprimento_bipa_secao_destino);
	}
	
	/**
	 * Fills spTipoMap from R.array.tipo_maps. Salvar stores index 0, 1 and 2 as normal, hibrido
	 * and satelite, and restore selects the same indexes from those strings.
	 */
	public void configurarComboMapa() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, 
											    R.array.tipo_maps, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spTipoMap.setAdapter(adapter);
		
		spTipoMap.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View v, int posicao, long id) {			
				// Only records the index; nothing is written to config until Salvar is pressed.
				posicaoMap= posicao;							
			}
			@Override
			public void onNothingSelected(AdapterView<?> a) {	
			}
		});	
	}	
	
	/**
	 * Index 0 is saved as lista and index 1 as tabela. A stored value matching neither leaves the
	 * spinner on its current index.
	 */
	public void configurarComboTipoLista() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, 
												R.array.tipo_list, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spTipoList.setAdapter(adapter);
		
		spTipoList.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View v, int posicao, long id) {
				// Same pattern as the map combo: the index is kept for the Salvar switch.
				posicaoList= posicao;							
			}
	
			@Override
			public void onNothingSelected(AdapterView<?> a) {
			}					
		});	
	}
	
	/**
	 * Index 0 maps to Com desconto and index 1 to Sem desconto. Restore compares these exact,
	 * case-sensitive strings, so editing the text in one place alone breaks the round trip.
	 */
	public void configurarComboTipoImpressao() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, 
												R.array.tipo_impressao, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spTipoImpressao.setAdapter(adapter);		
		
		spTipoImpressao.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
				posicaoImp = position;							
			}			
			@Override
			public void onNothingSelected(AdapterView<?> a) {				
			}					
		});		
	}
	
	/**
	 * Twelve positions map to record counts from 25 to 1000. For example, index 8 saves 300, and a
	 * stored 300 selects index 8 again. Restore sends null or any unknown value to index 10.
	 */
	public void configurarComboNrRegistros() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, 
												R.array.nr_registro, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spNrRegistro.setAdapter(adapter);
		
		spNrRegistro.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
				posicaoNrRegistros = position;							
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> a) {				
			}					
		});		
	}
	
	/**
	 * Index 0 saves percentual and index 1 saves valor as TIPO_DESCONTO.
	 */
	public void configurarComboTipoDesconto() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, 
												R.array.tipo_desconto, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spTipoDesconto.setAdapter(adapter);
		
		spTipoDesconto.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
				posicaoTipoDesconto = position;
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> a) {				
			}
					
		});			
	}
	
	/**
	 * Index 0 saves nativo and index 1 saves aplicacao as TECLADO.
	 */
	public void configurarComboTipoTeclado() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, 
												R.array.tipo_teclado, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spTipoTeclado.setAdapter(adapter);
		
		spTipoTeclado.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
				posicaoTipoTeclado = position;							
			}
	
			@Override
			public void onNothingSelected(AdapterView<?> a) {				
			}					
		});		
	}
	
	/**
	 * Indexes 0, 1 and 2 save descricao, codigo and fornecedor as CHAVE_PES_ADC_PROD, and restore
	 * maps the same three strings back.
	 */
	public void configurarComboChavePesAdcProd() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, 
												R.array.chave_pesquisa_produtos, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spChavePesqAdicProd.setAdapter(adapter);
		
		spChavePesqAdicProd.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
				posicaoChavPesProd = position;							
			}
	
			@Override
			public void onNothingSelected(AdapterView<?> a) {				
			}					
		});		
	}
	
	/**
	 * The index itself is stored as the integer TIPO_EXIBICAO_QTD. On restore, 0 and 1 select
	 * themselves and any other value selects index 2.
	 */
	public void configurarComboTipoExibicaoQtd() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, 
												R.array.tipo_exibicao_qtd, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spTipoExibicaoQtd.setAdapter(adapter);
		
		spTipoExibicaoQtd.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
				posicaoTipoExibicaoQtd = position;
			}			
			@Override
			public void onNothingSelected(AdapterView<?> a) {				
			}					
		});
	}

	/**
	 * Uses R.array.sin_nao_list like most of the combos below: Salvar stores index 0 as s and
	 * index 1 as n. On restore, any FOTO other than s selects index 1.
	 */
	public void configurarComboFoto() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
																			 R.array.sin_nao_list, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spFoto.setAdapter(adapter);
		
		spFoto.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
				posicaoFoto = position;							
			}	
			@Override
			public void onNothingSelected(AdapterView<?> a) {				
			}					
		});	
	}
		
	/**
	 * Index 0 saves FORNECEDOR, index 1 saves SECAO and index 2 saves RUA. Restore selects index 0
	 * for anything that is not SECAO or RUA.
	 */
	public void configurarComboTipoFiltroProduto() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, 
				R.array.tipo_filtro_produto, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spTipoFiltroProduto.setAdapter(adapter);
		
		spTipoFiltroProduto.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
				posicaoTipoFiltroProduto = position;							
			}	
			@Override
			public void onNothingSelected(AdapterView<?> a) {				
			}			
		});		
	}
	
	/**
	 * s at index 0 and n at index 1. On restore only an exact n selects index 1, so a null or
	 * unknown IMAGEM_CUPOM shows index 0.
	 */
	public void configurarComboImagemCupom() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
																			 R.array.sin_nao_list, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spImagemCupom.setAdapter(adapter);
		
		spImagemCupom.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
				posicaoImagemCupom = position;							
			}	
			@Override
			public void onNothingSelected(AdapterView<?> a) {				
			}			
		});		
	}
	
	
	/**
	 * Indexes 0 to 5 save 100 to 600 in steps of 100, and index 6 saves 99999. For example, index
	 * 3 saves 400.
	 */
	public void configurarComboTamanhoScanner() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, 
				R.array.tamanho_scanner, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spTamanhoScanner.setAdapter(adapter);
		
		spTamanhoScanner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
				posicaoTamanhoScanner = position;							
			}	
			@Override
			public void onNothingSelected(AdapterView<?> a) {				
			}			
		});		
	}
	
	/**
	 * Indexes 0 to 4 save 200 to 1000 in steps of 200, index 5 saves 2000 and index 6 saves 99999.
	 * A stored value outside this set leaves the spinner unchanged on restore.
	 */
	public void configurarComboTempoScanner() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, 
				R.array.tempo_scanner, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spTempoScanner.setAdapter(adapter);
		
		spTempoScanner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
				posicaoTempoScanner = position;							
			}	
			@Override
			public void onNothingSelected(AdapterView<?> a) {				
			}			
		});		
	}	
	
	/**
	 * s at index 0 and n at index 1 for ESCONDER_BOTOES_ACAO. Restore sends null or anything but s
	 * to index 1.
	 */
	public void configurarComboEsconderBotoesAcao() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
																			 R.array.sin_nao_list, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spEsconderBotoesAcao.setAdapter(adapter);
		
		spEsconderBotoesAcao.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
				posicaoEsconderBotoesAcao = position;							
			}	
			@Override
			public void onNothingSelected(AdapterView<?> a) {				
			}			
		});				
	}
	
	/**
	 * s at index 0 and n at index 1 for LIMPA_PESQUISA_AUTO. Any stored value other than s
	 * restores to index 1.
	 */
	public void configurarComboLimpaPesquisaAuto() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
																			 R.array.sin_nao_list, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spLimpaPesquisaAuto.setAdapter(adapter);
		
		spLimpaPesquisaAuto.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
				posicaoLimpaPesquisaAuto = position;							
			}	
			@Override
			public void onNothingSelected(AdapterView<?> a) {				
			}			
		});			
		
	}
	
	/**
	 * Same s and n mapping for CONEXAO_BLUETOOTH; a non-s value restores to index 1.
	 */
	public void configurarComboConexaoBluetooth() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
																			 R.array.sin_nao_list, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spConexaoBluetooth.setAdapter(adapter);
		
		spConexaoBluetooth.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
				posicaoConexaoBluetooth = position;							
			}	
			@Override
			public void onNothingSelected(AdapterView<?> a) {				
			}			
		});		
		
	}
	
	/**
	 * Same s and n mapping for EXIBIR_TECLADO; a non-s value restores to index 1.
	 */
	public void configurarComboExibirTeclado() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
																			 R.array.sin_nao_list, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spExibirTeclado.setAdapter(adapter);
		
		spExibirTeclado.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
				posicaoExibirTeclado = position;							
			}	
			@Override
			public void onNothingSelected(AdapterView<?> a) {				
			}			
		});		
		
	}
	
	/**
	 * Same s and n mapping for EXIBIR_PRODUTO_ALERTA; a non-s value restores to index 1.
	 */
	public void configurarComboExibirProdutoAlerta() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
																			 R.array.sin_nao_list, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spExibirProdutoAlerta.setAdapter(adapter);
		
		spExibirProdutoAlerta.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
				posicaoExibirProdutoAlerta = position;							
			}	
			@Override
			public void onNothingSelected(AdapterView<?> a) {				
			}			
		});		
		
	}
	
	/**
	 * Index 0 saves padrao and index 1 saves leitor. Restore checks only for leitor, so any other
	 * value selects index 0.
	 */
	public void configurarComboTipoUso() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.tipo_uso_list, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spTipoUso.setAdapter(adapter);
		
		spTipoUso.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
				posicaoTipoUso = position;							
			}	
			@Override
			public void onNothingSelected(AdapterView<?> a) {				
			}			
		});		
		
	}	
	
	/**
	 * s and n for CONFERENCIA_CARGA_GUIADA; a non-s value restores to index 1.
	 */
	public void configurarComboConferenciaCargaGuiada() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
																			 R.array.sin_nao_list, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spConferenciaCargaGuiada.setAdapter(adapter);
		
		spConferenciaCargaGuiada.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
				posicaoConferenciaCargaGuiada = position;							
			}	
			@Override
			public void onNothingSelected(AdapterView<?> a) {				
			}			
		});		
		
	}
	
	/**
	 * s and n, saved as DIFF_EAN13_DUN14; a non-s value restores to index 1.
	 */
	public void configurarComboDiffEan13Dun13() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
																			 R.array.sin_nao_list, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spDiffEan13Dun13.setAdapter(adapter);
		
		spDiffEan13Dun13.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
				posicaoDiffEan13Dun13 = position;							
			}	
			@Override
			public void onNothingSelected(AdapterView<?> a) {				
			}			
		});		
		
	}

	/**
	 * s and n for CONFERENCIA_CARGA_ITEM_POR_ITEM; a non-s value restores to index 1.
	 */
	public void configurarComboConferenciaCargaItemPorItem() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
																			 R.array.sin_nao_list, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spConferenciaCargaItemPorItem.setAdapter(adapter);
		
		spConferenciaCargaItemPorItem.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
				posicaoConferenciaCargaItemPorItem = position;							
			}	
			@Override
			public void onNothingSelected(AdapterView<?> a) {				
			}			
		});		
		
	}
	
	/**
	 * s and n for OPERADOR_UNICO_FORN; a non-s value restores to index 1.
	 */
	public void configurarComboOperadorUnicoForn() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
																			 R.array.sin_nao_list, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spOperadorUnicoForn.setAdapter(adapter);
		
		spOperadorUnicoForn.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
				posicaoOperadorUnicoForn = position;							
			}	
			@Override
			public void onNothingSelected(AdapterView<?> a) {				
			}			
		});		
		
	}	
	
	/**
	 * s and n, saved through setCONFERENCIA_CARGA_EXIBIR_APENAS_PRIMEIRO; a non-s value restores
	 * to index 1.
	 */
	public void configurarComboConferenciaCargaExibirApenasPrimeiroItem() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
																			 R.array.sin_nao_list, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spConferenciaCargaExibirApenasPrimeiroItem.setAdapter(adapter);
		
		spConferenciaCargaExibirApenasPrimeiroItem.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
				posicaoConferenciaCargaExibirApenasPrimeiroItem = position;							
			}	
			@Override
			public void onNothingSelected(AdapterView<?> a) {				
			}			
		});		
		
	}	
	
	/**
	 * s and n for IMPRESSAO. This is separate from spTipoImpressao, which uses its own array.
	 */
	public void configurarComboImpressao() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
																			 R.array.sin_nao_list, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spImpressao.setAdapter(adapter);
		
		spImpressao.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
				posicaoImpressao = position;							
			}	
			@Override
			public void onNothingSelected(AdapterView<?> a) {				
			}			
		});	
	}
	
	/**
	 * Items come from R.array.tipo_alerta_data. Unlike the other combos, no switch is used: Salvar
	 * stores the index plus 1 and restore subtracts 1.
	 */
	public void configurarComboTipoAlertaData() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.tipo_alerta_data, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spTipoAlertaData.setAdapter(adapter);
		
		spTipoAlertaData.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
				posicaoTipoAlertaData = position;							
			}	
			@Override
			public void onNothingSelected(AdapterView<?> a) {				
			}			
		});	
	}
	
	
	/**
	 * s and n for EXIBE_BTN_CONFIRMAR. On restore only an exact n selects index 1, and null
	 * selects index 0.
	 */
	public void configurarComboExibeBotaoConfirmar() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.sin_nao_list, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spExibeBotaoConfirmar.setAdapter(adapter);
		
		spExibeBotaoConfirmar.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
				posicaoExibeBotaoConfirmar = position;							
			}	
			@Override
			public void onNothingSelected(AdapterView<?> a) {				
			}			
		});		
		
	}
	
	/**
	 * s and n for DESCE_PICK_VALDDE_MENOR_AER, with the same restore rule as EXIBE_BTN_CONFIRMAR:
	 * only n gives index 1.
	 */
	public void configurarComboDescPickValidadeMenoAereo() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.sin_nao_list, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spDescPickValidadeMenoAereo.setAdapter(adapter);
		
		spDescPickValidadeMenoAereo.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
				posicaoDescPickValidadeMenoAereo = position;							
			}	
			@Override
			public void onNothingSelected(AdapterView<?> a) {				
			}			
		});			
		
	}
	
	/**
	 * Index 0 saves an empty string, and indexes 1 to 6 save 100, 200, 300, 500, 1000 and 2000.
	 * Restore sends any unlisted value, the empty string included, back to index 0.
	 */
	public void configurarComboNrItensListagem() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.nr_itens_list, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spNrItensListagem.setAdapter(adapter);
		
		spNrItensListagem.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
				posicaoNrItensListagem = position;							
			}	
			@Override
			public void onNothingSelected(AdapterView<?> a) {				
			}			
		});			
	}
	
	/**
	 * s and n for CRG_SEP_PRI_ITEM; a non-s value restores to index 1.
	 */
	public void configurarComboCrgSepApenasPrimeiroItem() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.sin_nao_list, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spCrgSepApenasPrimeiroItem.setAdapter(adapter);
		
		spCrgSepApenasPrimeiroItem.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
				posicaoCrgSepApenasPrimeiroItem = position;							
			}	
			@Override
			public void onNothingSelected(AdapterView<?> a) {				
			}			
		});			
	}
	
	/**
	 * s and n for RESSUP_BIPA_SECAO_DESTINO; a non-s value restores to index 1.
	 */
	public void configurarComboRessupBipaSecaoDestino() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.sin_nao_list, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spRessupBipaSecaoDestino.setAdapter(adapter);
		
		spRessupBipaSecaoDestino.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
				posicaoRessupBipaSecaoDestino = position;							
			}	
			@Override
			public void onNothingSelected(AdapterView<?> a) {				
			}			
		});			
	}
	
	/**
	 * Sets the three button handlers. It needs instanciarObjetos to have run, because it
	 * dereferences the button fields right away.
	 */
	public void eventoBotoes() {
		
		btnSalvar.setOnClickListener(view -> {
			
			// Fetched again at click time, so the edits go into whatever object Global holds when
			// Salvar is pressed.
			config = Global.getGlobal().getConfiguracao();
			config.setIP(etIP.getText().toString());
			
			// These switches have no default, so an index outside the listed cases skips the
			// setter and leaves the earlier value in config.
			switch (posicaoMap) {
				case 0: 
					config.setTIPO_MAPA("normal");
					break;
				case 1:
					config.setTIPO_MAPA("hibrido");
					break;
				case 2:
					config.setTIPO_MAPA("satelite");
					break;
			}
			
			switch (posicaoList) {
				case 0:
					config.setTIPO_LISTA("lista");
					break;
				case 1:
					config.setTIPO_LISTA("tabela");
					break;
			}
			
			// The literals written here are the ones regastarConfiguracoes compares against; they
			// must match character for character.
			switch (posicaoImp) {
			case 0:
				config.setTIPO_IMPRESSAO("Com desconto");
				break;
			case 1:
				config.setTIPO_IMPRESSAO("Sem desconto");
				break;
			}			
			
			switch (posicaoNrRegistros) {
			case 0:
				config.setNR_REGISTROS("25");
				break;
			case 1:
				config.setNR_REGISTROS("50");
				break;
			case 2:
				config.setNR_REGISTROS("75");
				break;
			case 3:
				config.setNR_REGISTROS("100");
				break;
			case 4:
				config.setNR_REGISTROS("125");
				break;
			case 5:
				config.setNR_REGISTROS("150");
				break;
			case 6:
				config.setNR_REGISTROS("175");				
				break;
			case 7:
				config.setNR_REGISTROS("200");
				break;
			case 8:
				config.setNR_REGISTROS("300");
				break;
			case 9:
				config.setNR_REGISTROS("400");					
				break;
			case 10:
				config.setNR_REGISTROS("500");
				break;
			case 11:
				config.setNR_REGISTROS("1000");
				break;
			// Any index past 11 falls back to 500, the same value index 10 stores.
			default: 
				config.setNR_REGISTROS("500");
			}
			
			switch (posicaoTipoDesconto) {
			case 0:
				config.setTIPO_DESCONTO("percentual");
				break;
			case 1:
				config.setTIPO_DESCONTO("valor");
				break;
			}

			// A keyboard type is written only for indexes 0 and 1; any other index leaves TECLADO
			// as it was.
			switch (posicaoTipoTeclado) {
			case 0:
				config.setTECLADO("nativo");
				break;
			case 1:
				config.setTECLADO("aplicacao");
				break;
			}	
			
			switch (posicaoChavPesProd) {
			case 0:
				config.setCHAVE_PES_ADC_PROD("descricao");
				break;
			case 1:
				config.setCHAVE_PES_ADC_PROD("codigo");
				break;
			case 2:
				config.setCHAVE_PES_ADC_PROD("fornecedor");
				break;
			}
			
			switch (posicaoTipoExibicaoQtd) {
			case 0:
				// The index is stored unchanged as an integer, so index 2 stores 2.
				config.setTIPO_EXIBICAO_QTD(0);
				break;
			case 1:
				config.setTIPO_EXIBICAO_QTD(1);
				break;
			case 2:
				config.setTIPO_EXIBICAO_QTD(2);
				break;
			}			
			
			switch (posicaoFoto) {
			case 0:
				config.setFOTO("s");
				break;
			case 1:
				config.setFOTO("n");
				break;
			}
			
			switch (posicaoImagemCupom) {
			case 0:
				config.setIMAGEM_CUPOM("s");
				break;
			case 1:
				config.setIMAGEM_CUPOM("n");
				break;
			}			
			
			switch (posicaoTipoFiltroProduto) {
			case 0:
				config.setTIPO_FILTRO_PRODUTO("FORNECEDOR");
				break;
			case 1:
				config.setTIPO_FILTRO_PRODUTO("SECAO");
				// Only SECAO and RUA set TIPO_PESQUISA_SECAO, to 0 and 1. Choosing FORNECEDOR
				// leaves whatever value it already had.
				config.setTIPO_PESQUISA_SECAO(0);
				break;
			case 2:
				config.setTIPO_FILTRO_PRODUTO("RUA");
				config.setTIPO_PESQUISA_SECAO(1);
				break;
			}
			
			switch (posicaoTamanhoScanner) {
			case 0:
				config.setTAMANHO_SCANNER(100);
				break;
			case 1:
				config.setTAMANHO_SCANNER(200);
				break;
			case 2:
				config.setTAMANHO_SCANNER(300);
				break;
			case 3:
				config.setTAMANHO_SCANNER(400);
				break;
			case 4:
				config.setTAMANHO_SCANNER(500);
				break;
			case 5:
				config.setTAMANHO_SCANNER(600);
				break;
			case 6:
				// Index 6 breaks the step of 100 and stores 99999, which restore maps back to
				// index 6.
				config.setTAMANHO_SCANNER(99999);
				break;
			}
			
			switch (posicaoTempoScanner) {
			case 0:
				config.setTEMPO_SCANNER(200);
				break;
			case 1:
				config.setTEMPO_SCANNER(400);
				break;
			case 2:
				config.setTEMPO_SCANNER(600);
				break;
			case 3:
				config.setTEMPO_SCANNER(800);
				break;
			case 4:
				config.setTEMPO_SCANNER(1000);
				break;
			case 5:
				config.setTEMPO_SCANNER(2000);
				break;	
			case 6:
				// As with the scanner size, the last index stores 99999 instead of continuing the
				// sequence.
				config.setTEMPO_SCANNER(99999);
				break;	
			}
			
			switch (posicaoEsconderBotoesAcao) {
				case 0:
					// From here on, most yes/no combos follow one rule: index 0 stores s and index
					// 1 stores n.
					config.setESCONDER_BOTOES_ACAO("s");
					break;
				case 1:
					config.setESCONDER_BOTOES_ACAO("n");
					break;
			}
			
			switch (posicaoLimpaPesquisaAuto) {
				case 0:
					config.setLIMPA_PESQUISA_AUTO("s");
					break;
				case 1:
					config.setLIMPA_PESQUISA_AUTO("n");
					break;
			}
			
			switch (posicaoConexaoBluetooth) {
				case 0:
					config.setCONEXAO_BLUETOOTH("s");
					break;
				case 1:
					config.setCONEXAO_BLUETOOTH("n");
					break;
			}
			
			switch (posicaoExibirTeclado) {
				case 0:
					config.setEXIBIR_TECLADO("s");
					break;
				case 1:
					config.setEXIBIR_TECLADO("n");
					break;
			}
			
			switch (posicaoExibirProdutoAlerta) {
				case 0:
					config.setEXIBIR_PRODUTO_ALERTA("s");
					break;
				case 1:
					config.setEXIBIR_PRODUTO_ALERTA("n");
					break;
			}
			
			switch (posicaoTipoUso) {
				case 0:
					// Not a yes/no pair: index 0 stores padrao and index 1 stores leitor.
					config.setTIPO_USO("padrao");
					break;
				case 1:
					config.setTIPO_USO("leitor");
					break;
			}
			
			switch (posicaoConferenciaCargaGuiada) {
				case 0:
					config.setCONFERENCIA_CARGA_GUIADA("s");
					break;
				case 1:
					config.setCONFERENCIA_CARGA_GUIADA("n");
					break;
			}
			
			switch (posicaoDiffEan13Dun13) {
				case 0:
					config.setDIFF_EAN13_DUN14("s");
					break;
				case 1:
					config.setDIFF_EAN13_DUN14("n");
					break;
			}
			
			switch (posicaoConferenciaCargaItemPorItem) {
				case 0:
					config.setCONFERENCIA_CARGA_ITEM_POR_ITEM("s");
					break;
				case 1:
					config.setCONFERENCIA_CARGA_ITEM_POR_ITEM("n");
					break;
			}
			
			switch (posicaoOperadorUnicoForn) {
				case 0:
					config.setOPERADOR_UNICO_FORN("s");
					break;
				case 1:
					config.setOPERADOR_UNICO_FORN("n");
					break;
			}

			
			switch (posicaoConferenciaCargaExibirApenasPrimeiroItem) {
				case 0:
					config.setCONFERENCIA_CARGA_EXIBIR_APENAS_PRIMEIRO("s");
					break;
				case 1:
					config.setCONFERENCIA_CARGA_EXIBIR_APENAS_PRIMEIRO("n");
					break;
			}
			
			switch (posicaoImpressao) {
				case 0:
					config.setIMPRESSAO("s");
					break;
				case 1:
					config.setIMPRESSAO("n");
					break;
			}
			
			// o tipo de alerta começa em 1, a posição do combo em 0
			config.setTIPO_ALERTA_DATA(posicaoTipoAlertaData + 1);
			
			// On restore this flag treats only n as index 1, unlike the combos above, which treat
			// only s as index 0.
			switch (posicaoExibeBotaoConfirmar) {
			case 0:
				config.setEXIBE_BTN_CONFIRMAR("s");
				break;
			case 1:
				config.setEXIBE_BTN_CONFIRMAR("n");
				break;
			}
			
			switch (posicaoDescPickValidadeMenoAereo) {
			case 0:
				config.setDESCE_PICK_VALDDE_MENOR_AER("s");
				break;
			case 1:
				config.setDESCE_PICK_VALDDE_MENOR_AER("n");
				break;
			}
			
			// Worked example: index 4 stores 500, and a stored 500 selects index 4 again on
			// restore.
			switch (posicaoNrItensListagem) {
				case 0:
					config.setNR_ITENS_LISTAGEM("");
					break;
				case 1:
					config.setNR_ITENS_LISTAGEM("100");
					break;
				case 2:
					config.setNR_ITENS_LISTAGEM("200");
					break;
				case 3:
					config.setNR_ITENS_LISTAGEM("300");
					break;
				case 4:
					config.setNR_ITENS_LISTAGEM("500");
					break;
				case 5:
					config.setNR_ITENS_LISTAGEM("1000");
					break;
				case 6:
					config.setNR_ITENS_LISTAGEM("2000");
					break;
			}
			
			switch (posicaoCrgSepApenasPrimeiroItem) {
				case 0:
					config.setCRG_SEP_PRI_ITEM("s");
					break;
				case 1:
					config.setCRG_SEP_PRI_ITEM("n");
					break;
			}
			
			switch (posicaoRessupBipaSecaoDestino) {
				case 0:
					config.setRESSUP_BIPA_SECAO_DESTINO("s");
					break;
				case 1:
					config.setRESSUP_BIPA_SECAO_DESTINO("n");
					break;
			}
			
			// Text fields are copied as typed, with no trimming or validation, so a blank field
			// stores an empty string.
			config.setEMAIL(etEmail.getText().toString());
			config.setHOST(etHost.getText().toString());
			config.setIP_SECUNDARIO(etIpSecundario.getText().toString());
			config.setIP_SGI(etIpSgi.getText().toString());
			config.setPORTA(etPorta.getText().toString());
			config.setSENHA(etSenha.getText().toString());			
			
			// The object is handed back to Global, and gravar is then called on what Global
			// returns.
			Global.getGlobal().setConfiguracao(config);
			// gravar reports whether persisting worked; only the alert text depends on it.
			if(Global.getGlobal().getConfiguracao().gravar()) {
				Validacoes.exibeAlerta(PaginaConfiguracao.this, "Informações gravadas com sucesso!");
			} else {
				Validacoes.exibeAlerta(PaginaConfiguracao.this, "Não foi possível gravar as informações");
			}
			
			// The screen closes right after the alert call, whichever branch ran.
			PaginaConfiguracao.this.finish();
		});
		
		btnCancelar.setOnClickListener((view) -> {
			// The lambda passed here finishes the activity; null is passed as the last argument.
			Validacoes.exibeAlertaConfirmacao(PaginaConfiguracao.this, "Você tem certeza que deseja cancelar?", () -> {
				PaginaConfiguracao.this.finish();
			}, null);			
		});
		
		btnLimparBancoDeDado.setOnClickListener((view) -> {
			// Opens PaginaBancoDeDados on top of this screen without saving the edits made here.
			this.startActivity(new Intent(PaginaConfiguracao.this, PaginaBancoDeDados.class));
		});
	}
	
	/**
	 * Pushes config into the views by matching each stored value against the literals the Salvar
	 * handler writes, then fills the text fields. Only NR_REGISTROS, IMAGEM_CUPOM,
	 * ESCONDER_BOTOES_ACAO, EXIBE_BTN_CONFIRMAR and DESCE_PICK_VALDDE_MENOR_AER are checked for
	 * null. The other getters are dereferenced directly, so they must return non-null values.
	 */
	public void regastarConfiguracoes() {
		// With no config nothing is restored and every spinner stays on its first item.
		if( config != null) {
			// Null falls to index 10, which Salvar stores as 500.
			if (config.getNR_REGISTROS() != null) {
				if (config.getNR_REGISTROS().equals("25")) {
					spNrRegistro.setSelection(0);
				} else if (config.getNR_REGISTROS().equals("50")) {
					spNrRegistro.setSelection(1);
				} else if (config.getNR_REGISTROS().equals("75")) {
					spNrRegistro.setSelection(2);
				} else if (config.getNR_REGISTROS().equals("100")) {
					spNrRegistro.setSelection(3);
				} else if (config.getNR_REGISTROS().equals("125")) {
					spNrRegistro.setSelection(4);
				} else if (config.getNR_REGISTROS().equals("150")) {
					spNrRegistro.setSelection(5);
				} else if (config.getNR_REGISTROS().equals("175")) {
					spNrRegistro.setSelection(6);
				} else if (config.getNR_REGISTROS().equals("200")) {
					spNrRegistro.setSelection(7);
				} else if (config.getNR_REGISTROS().equals("300")) {
					spNrRegistro.setSelection(8);
				} else if (config.getNR_REGISTROS().equals("400")) {
					spNrRegistro.setSelection(9);
				} else if (config.getNR_REGISTROS().equals("1000")) {
					spNrRegistro.setSelection(11);
				} else {
					// 500 has no branch of its own; it and any unknown value land on index 10, the
					// index Salvar maps to 500.
					spNrRegistro.setSelection(10);
				}
			} else {
				spNrRegistro.setSelection(10);
			}
			
			// A value matching neither literal makes no setSelection call, so the spinner keeps
			// its current index.
			if (config.getTIPO_LISTA().equals("lista")) {
				spTipoList.setSelection(0);
			} else if (config.getTIPO_LISTA().equals("tabela")) {
				spTipoList.setSelection(1);
			}
			
			if (config.getTIPO_IMPRESSAO().equals("Com desconto")) {
				spTipoImpressao.setSelection(0);
			} else if (config.getTIPO_IMPRESSAO().equals("Sem desconto")) {
				spTipoImpressao.setSelection(1);
			}
			
			if (config.getTIPO_MAPA().equals("normal")) {
				spTipoMap.setSelection(0);
			} else if (config.getTIPO_MAPA().equals("hibrido")) {
				spTipoMap.setSelection(1);
			} else if (config.getTIPO_MAPA().equals("satelite")) {
				spTipoMap.setSelection(2);
			}
			
			if (config.getTIPO_DESCONTO().equals("percentual")) {
				spTipoDesconto.setSelection(0);
			} else if (config.getTIPO_DESCONTO().equals("valor")) {
				spTipoDesconto.setSelection(1);
			}
			
			if (config.getTECLADO().equals("nativo")) {
				spTipoTeclado.setSelection(0);
			} else if (config.getTECLADO().equals("aplicacao")) {
				spTipoTeclado.setSelection(1);
			}
			
			if (config.getCHAVE_PES_ADC_PROD().equals("descricao")) {
				spChavePesqAdicProd.setSelection(0);
			} else if (config.getCHAVE_PES_ADC_PROD().equals("codigo")) {
				spChavePesqAdicProd.setSelection(1);
			} else if (config.getCHAVE_PES_ADC_PROD().equals("fornecedor")) {
				spChavePesqAdicProd.setSelection(2);
			}
			
			// equals on the boxed Integer compares by value: a stored 1 selects index 1, and 2 or
			// any other number selects index 2.
			if (config.getTIPO_EXIBICAO_QTD().equals(0)) {
				spTipoExibicaoQtd.setSelection(0);
			} else if (config.getTIPO_EXIBICAO_QTD().equals(1)) {
				spTipoExibicaoQtd.setSelection(1);
			} else {
				spTipoExibicaoQtd.setSelection(2);
			}
			
			// Any FOTO other than s, n included, selects index 1.
			if(config.getFOTO().equals("s")) {
				spFoto.setSelection(0);
			} else {
				spFoto.setSelection(1);
			}
			
			if (config.getIMAGEM_CUPOM() != null) {
				if(config.getIMAGEM_CUPOM().equals("n")) {
					spImagemCupom.setSelection(1);
				} else {
					spImagemCupom.setSelection(0);
				}
			} else {
				spImagemCupom.setSelection(0);
			}
			
			// FORNECEDOR and any unknown value both select index 0.
			if(config.getTIPO_FILTRO_PRODUTO().equals("SECAO")) {
				spTipoFiltroProduto.setSelection(1);
			} else if(config.getTIPO_FILTRO_PRODUTO().equals("RUA")) {
				spTipoFiltroProduto.setSelection(2);
			} else {
				spTipoFiltroProduto.setSelection(0);
			}
			
			// An unmatched size makes no setSelection call, so the spinner stays where it was,
			// normally index 0.
			if(config.getTAMANHO_SCANNER().equals(100)) {
				spTamanhoScanner.setSelection(0);
			} else if(config.getTAMANHO_SCANNER().equals(200)) {
				spTamanhoScanner.setSelection(1);
			} else if(config.getTAMANHO_SCANNER().equals(300)) {
				spTamanhoScanner.setSelection(2);
			} else if(config.getTAMANHO_SCANNER().equals(400)) {
				spTamanhoScanner.setSelection(3);
			} else if(config.getTAMANHO_SCANNER().equals(500)) {
				spTamanhoScanner.setSelection(4);
			} else if(config.getTAMANHO_SCANNER().equals(600)) {
				spTamanhoScanner.setSelection(5);
			} else if(config.getTAMANHO_SCANNER().equals(99999)) {
				spTamanhoScanner.setSelection(6);
			}
			
			if(config.getTEMPO_SCANNER().equals(200)) {
				spTempoScanner.setSelection(0);
			} else if(config.getTEMPO_SCANNER().equals(400)) {
				spTempoScanner.setSelection(1);
			} else if(config.getTEMPO_SCANNER().equals(600)) {
				spTempoScanner.setSelection(2);
			} else if(config.getTEMPO_SCANNER().equals(800)) {
				spTempoScanner.setSelection(3);
			} else if(config.getTEMPO_SCANNER().equals(1000)) {
				spTempoScanner.setSelection(4);
			} else if(config.getTEMPO_SCANNER().equals(2000)) {
				spTempoScanner.setSelection(5);
			} else if(config.getTEMPO_SCANNER().equals(99999)) {
				spTempoScanner.setSelection(6);
			}
			
			// Null means index 1 here, while IMAGEM_CUPOM and EXIBE_BTN_CONFIRMAR default to index
			// 0 when null.
			if (config.getESCONDER_BOTOES_ACAO() != null) {
				if(config.getESCONDER_BOTOES_ACAO().equals("s")) {
					spEsconderBotoesAcao.setSelection(0);
				} else {
					spEsconderBotoesAcao.setSelection(1);
				}
			} else {
				spEsconderBotoesAcao.setSelection(1);
			}
			
			if(config.getLIMPA_PESQUISA_AUTO().equals("s")) {
				spLimpaPesquisaAuto.setSelection(0);
			} else {
				spLimpaPesquisaAuto.setSelection(1);
			}
			
			if(config.getCONEXAO_BLUETOOTH().equals("s")) {
				spConexaoBluetooth.setSelection(0);
			} else {
				spConexaoBluetooth.setSelection(1);
			}
			
			if(config.getEXIBIR_TECLADO().equals("s")) {
				spExibirTeclado.setSelection(0);
			} else {
				spExibirTeclado.setSelection(1);
			}
			
			if(config.getEXIBIR_PRODUTO_ALERTA().equals("s")) {
				spExibirProdutoAlerta.setSelection(0);
			} else {
				spExibirProdutoAlerta.setSelection(1);
			}
			
			// Only leitor is checked, so padrao and any other value select index 0.
			if(config.getTIPO_USO().equals("leitor")) {
				spTipoUso.setSelection(1);
			} else {
				spTipoUso.setSelection(0);
			}
			
			if(config.getCONFERENCIA_CARGA_GUIADA().equals("s")) {
				spConferenciaCargaGuiada.setSelection(0);
			} else {
				spConferenciaCargaGuiada.setSelection(1);
			}
			
			if(config.getDIFF_EAN13_DUN14().equals("s")) {
				spDiffEan13Dun13.setSelection(0);
			} else {
				spDiffEan13Dun13.setSelection(1);
			}
			
			if(config.getCONFERENCIA_CARGA_ITEM_POR_ITEM().equals("s")) {
				spConferenciaCargaItemPorItem.setSelection(0);
			} else {
				spConferenciaCargaItemPorItem.setSelection(1);
			}
			
			if(config.getOPERADOR_UNICO_FORN().equals("s")) {
				spOperadorUnicoForn.setSelection(0);
			} else {
				spOperadorUnicoForn.setSelection(1);
			}
			
			if(config.getCONFERENCIA_CARGA_EXIBIR_APENAS_PRIMEIRO().equals("s")) {
				spConferenciaCargaExibirApenasPrimeiroItem.setSelection(0);
			} else {
				spConferenciaCargaExibirApenasPrimeiroItem.setSelection(1);
			}
			
			if(config.getIMPRESSAO().equals("s")) {
				spImpressao.setSelection(0);
			} else {
				spImpressao.setSelection(1);
			}
			
			if (config.getEXIBE_BTN_CONFIRMAR() != null) {
				if(config.getEXIBE_BTN_CONFIRMAR().equals("n")) {
					spExibeBotaoConfirmar.setSelection(1);
				} else {
					spExibeBotaoConfirmar.setSelection(0);
				}
			} else {
				spExibeBotaoConfirmar.setSelection(0);
			}
			
			if (config.getDESCE_PICK_VALDDE_MENOR_AER() != null) {
				if(config.getDESCE_PICK_VALDDE_MENOR_AER().equals("n")) {
					spDescPickValidadeMenoAereo.setSelection(1);
				} else {
					spDescPickValidadeMenoAereo.setSelection(0);
				}
			} else {
				spDescPickValidadeMenoAereo.setSelection(0);
			}
			
			
			// Worked example: a stored 1000 selects index 5, and Salvar maps index 5 back to 1000.
			if (config.getNR_ITENS_LISTAGEM().equals("100")) {
				spNrItensListagem.setSelection(1);
			} else if(config.getNR_ITENS_LISTAGEM().equals("200")) {
				spNrItensListagem.setSelection(2);
			} else if(config.getNR_ITENS_LISTAGEM().equals("300")) {
				spNrItensListagem.setSelection(3);
			} else if(config.getNR_ITENS_LISTAGEM().equals("500")) {
				spNrItensListagem.setSelection(4);
			} else if(config.getNR_ITENS_LISTAGEM().equals("1000")) {
				spNrItensListagem.setSelection(5);
			} else if(config.getNR_ITENS_LISTAGEM().equals("2000")) {
				spNrItensListagem.setSelection(6);
			} else {
				spNrItensListagem.setSelection(0);
			}
			
			if (config.getCRG_SEP_PRI_ITEM().equals("s")) {
				spCrgSepApenasPrimeiroItem.setSelection(0);
			} else {
				spCrgSepApenasPrimeiroItem.setSelection(1);
			}
			

			if (config.getRESSUP_BIPA_SECAO_DESTINO().equals("s")) {
				spRessupBipaSecaoDestino.setSelection(0);
			} else {
				spRessupBipaSecaoDestino.setSelection(1);
			}
			// Inverse of the plus 1 in Salvar: a stored 3 selects index 2, and a stored 1 selects
			// index 0.
			spTipoAlertaData.setSelection(config.getTIPO_ALERTA_DATA()-1);
			// Text fields are filled last, each from its getter as returned.
			etIP.setText(config.getIP());
			etEmail.setText(config.getEMAIL());
			etSenha.setText(config.getSENHA());
			etHost.setText(config.getHOST());
			etIpSecundario.setText(config.getIP_SECUNDARIO());
			etIpSgi.setText(config.getIP_SGI());
			etPorta.setText(config.getPORTA());
		}
	}
	
	/**
	 * Back closes the screen directly, without the confirmation Cancelar asks for and without
	 * saving.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}
}
