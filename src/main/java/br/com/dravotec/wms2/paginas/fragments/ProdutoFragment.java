/*
 * Shows one product in a card with a compact view and an expandable detail view, and turns button
 * taps into callbacks for whichever workflow loaded it (carga, orçamento, nota, conferência,
 * volume, balanço, viagem, reposição, seleção, seção or consulta). Each carregarProduto* method
 * clears the mode flags, sets one, often wipes the views, then either uses the Produto already
 * attached to the item or fetches it through a JsonProduto subclass and continues in its
 * onPostExecute. Both paths meet in setarProduto, which fills texts, image, colours and
 * visibilities from the mode flags and then reports to the OnLoadProduto listener. Every action
 * button carries the item's semicolon-separated tag, which the click handlers split and pass to
 * the first registered listener of that action. onCreateView must have run before any loader,
 * setter or refresh method that touches the views.
 */
package br.com.dravotec.wms2.paginas.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.bd.DBLocalEstoque;
import br.com.dravotec.wms2.bd.DBProduto;
import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.beans.BalancoItemSecaoVencimento;
import br.com.dravotec.wms2.beans.CargaItem;
import br.com.dravotec.wms2.beans.ConferenciaNota2VolumeItem;
import br.com.dravotec.wms2.beans.ConferenciaNotaItem2;
import br.com.dravotec.wms2.beans.ConferenciaNotaItem2Enderecamento;
import br.com.dravotec.wms2.beans.Empresa;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.LocalEstoque;
import br.com.dravotec.wms2.beans.NotaFiscalItem;
import br.com.dravotec.wms2.beans.OrcamentoItem;
import br.com.dravotec.wms2.beans.OrcamentoRetornoItem;
import br.com.dravotec.wms2.beans.Produto;
import br.com.dravotec.wms2.beans.ReposicaoPed;
import br.com.dravotec.wms2.beans.SelecaoProdItem;
import br.com.dravotec.wms2.beans.Viagem2Item;
import br.com.dravotec.wms2.beans.ViagemItem;
import br.com.dravotec.wms2.comunicacao.DownloadImagemTask;
import br.com.dravotec.wms2.comunicacao.JsonEstoqueReal;
import br.com.dravotec.wms2.comunicacao.JsonProduto;
import br.com.dravotec.wms2.validacoes.f;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.joda.time.LocalDate;

public class ProdutoFragment extends Fragment {

    /**
     * Argument keys written by newInstance and read back in onCreate; only one of the two holds a
     * real value, the other is stored as an empty string (or null is stored as the barcode when
     * newInstance gets null).
     */
    private static final String ARG_COD_PROD = "codProd";
    private static final String ARG_COD_BARRA = "codBarra";
    private static final int TAG_KEY_COD = 1;
    private static final int TAG_KEY_SECAO = 2;

    /**
     * Receives the outcome of every load, ok=true from setarProduto and ok=false after a failed
     * lookup; set by setOnLoadProduto or by onAttach when the host context implements
     * OnLoadProduto, and set to null in onDetach, so every call site checks for null first.
     */
    private OnLoadProduto mListener;

    // Métodos para envio de resultados dos botões ---------------------------------------------------------------------

    private OnConfirm onConfirm; // Método a ser chamado após confirmação padrão
    /**
     * Listeners of one action (confirm, cancel, falta, remove, remove from section) are tried by
     * the click handlers in instanciarObjetos in a fixed order, and only the first non-null one is
     * called, so registering two listeners for the same action silently leaves the later one in
     * that order unused by taps.
     */
    private OnConfirmCargaItem onConfirmCargaItem; // Método a ser chamado após confirmação de carga
    private OnConfirmConferenciaNota2Item onConfirmConferenciaNota2Item; // Método a ser chamado após confirmação de conferenciaNota2Item
    private OnConfirmBalancoItemSecaoVencimento onConfirmBalancoItemSecaoVencimento; // Método a ser chamado após confirmação de balanco
    private OnConfirmConferenciaNota2VolumeItem onConfirmConferenciaNota2VolumeItem; // Método a ser chamado após confirmação de conferenciaNota2VolumeItem
    private OnConfirmViagemitem onConfirmViagemItem; // Método a ser chamado após confirmação de viagem
    private OnConfirmViagem2item onConfirmViagem2Item; // Método a ser chamado após confirmação de viagem2
    private OnConfirmOrcamentoRetornoItem onConfirmOrcamentoRetornoItem; // Método a ser chamado após confirmação de orcamentoRetorno
    private OnConfirmSelecaoProdItem onConfirmSelecaoProdItem; // Método a ser chamado após confirmação de selecao prod lote saída
    private OnConfirmReposicaoItem onConfirmReposicaoItem; // Método a ser chamado após confirmação de reposição
    private OnCancel onCancel; // Método a ser chamado após cancelamento padrão
    private OnFalta onFalta; // Método a ser chamado após falta padrão
    /**
     * onConfirm2 and onCancel2 are tried right after onConfirm and onCancel, so they take
     * precedence over every item-specific confirm or cancel listener; they receive tag field 0 as
     * id and tag field 1 as codBarraInformado, with the literal text "null" turned into a Java
     * null.
     */
    private OnConfirm2 onConfirm2;
    private OnCancel2 onCancel2;
    private OnCancelCargaItem onCancelCargaItem; // Método a ser chamado após cancelamento de carga
    private OnCancelConferenciaNota2Item onCancelConferenciaNota2Item; // Método a ser chamado após cancelamento de conferenciaNota2Item
    private OnCancelConferenciaNota2VolumeItem onCancelConferenciaNota2VolumeItem; // Método a ser chamado após cancelamento de conferenciaNota2VolumeItem
    private OnCancelBalancoItemSecaoVencimento onCancelBalancoItemSecaoVencimento; // Método a ser chamado após cancelamento de balanço
    private OnCancelViagemItem onCancelViagemItem; // Método a ser chamado após cancelamento de viagem
    private OnCancelViagem2Item onCancelViagem2Item; // Método a ser chamado após cancelamento de viagem2
    private OnCancelOrcamentoRetornoItem onCancelOrcamentoRetornoItem; // Método a ser chamado após cancelamento de orcamentoRetorno
    private OnCancelSelecaoProdItem onCancelSelecaoProdItem; // Método a ser chamado após cancelamento de selecao prod lote saída
    private OnCancelReposicaoItem onCancelReposicaoItem; // Método a ser chamado após cancelamento de reposição
    private OnFalta2 onFalta2; // Método a ser chamado após falta padrão 2 (com código ean)
    private OnFaltaCargaItem onFaltaCargaItem; // Método a ser chamado após falta de carga
    private OnFaltaConferenciaNota2Item onFaltaConferenciaNota2Item; // Método a ser chamado após falta de conferencia nota
    private OnFaltaViagemItem onFaltaViagemItem; // Método a ser chamado após falta de viagem
    private OnFaltaViagem2Item onFaltaViagem2Item; // Método a ser chamado após falta de viagem2
    private OnFaltaReposicaoItem onFaltaReposicaoItem; // Método a ser chamado após falta de reposição
    private OnFaltaOrcamentoRetornoItem onFaltaOrcamentoRetornoItem; // Método a ser chamado após falta de orcamentoRetorno
    private OnRemoveProdutoSecao onRemoveProdutoSecao; // Método a ser chamado após botão remover produto da seção
    private OnRemove onRemove; // Método a ser chamado após exclusão padrão
    private OnRemoveCargaItem onRemoveCargaItem; // Método a ser chamado após exclusão de carga
    private OnRemoveConferenciaNota2VolumeItem onRemoveConferenciaNota2VolumeItem; // Método a ser chamado após exclusão de conferenciaNota2VolumeItem
    private OnRemoveViagemItem onRemoveViagemItem; // Método a ser chamado após exclusão de viagem
    private OnRemoveViagem2Item onRemoveViagem2Item; // Método a ser chamado após exclusão de viagem2
    private OnRemoveProdutoSecaoViagem2Item onRemoveProdutoSecaoViagem2Item; // Método a ser chamado após botão remover produto da seção em viagem 2
    private OnRemoveOrcamentoRetornoItem onRemoveOrcamentoRetornoItem; // Método a ser chamado após exclusão de orcamentoRetorno

    // -----------------------------------------------------------------------------------------------------------------

    private ExpandableLayout elQtd, elDetalhe;

    /**
     * Only rlInformacoesCompletas and the estoque rows are toggled later: rlInformacoesCompletas
     * in consulta and cadastro de conferência, the real-stock row by buscaEstoqueReal, and the
     * location rows by the LOCAL_ESTOQUE company setting.
     */
    private RelativeLayout rlQtd, rlDetalhe, rlInformacoesCompletas;
    /**
     * The three location rows map by position to the first three entries of DBLocalEstoque.list(0,
     * true); rows without a matching entry stay GONE and extra entries get no row.
     */
    private RelativeLayout rlEstoqueRealDetalhe, rlEstoqueLocaisDetalhe, rlEstoqueLocal1Detalhe, rlEstoqueLocal2Detalhe, rlEstoqueLocal3Detalhe;

    private TextView tvSecaoLabel, tvSecaoDetalheLabel;
    private ImageView ivImagem, ivImagemDetalhe;
    private ImageView ivGelo, ivGeloDetalhe;
    /**
     * These views are public; etGelado also acts as storage, since setaTextos writes the
     * geladoOuQuebrado text into it and setaVisibilidades reads it back to decide whether the ice
     * icon shows in carga mode.
     */
    public TextView etCodLabel, etEan13Label, etDun14Label, etSecaoLabel, etCod, etGelado;
    private TextView etDescricao, etEan13, etDun14, etSecao, etQtdPendente, etQtdTotal;
    private TextView etCodLabelDetalhe, etEan13LabelDetalhe, etDun14LabelDetalhe, etEstoqueDisponivel2LabelDetalhe, etSecaoLabelDetalhe, etCodDetalhe, etDescricaoDetalhe, etEan13Detalhe, etDun14Detalhe, etEstoqueDisponivel2Detalhe, etSecaoDetalhe, etQtdPendenteDetalhe, etQtdTotalDetalhe, etQtdSeparadoDetalhe;

    private TextView etUnPdvLabelDetalhe, etPesoLabelDetalhe, etPreco1LabelDetalhe, etPreco2LabelDetalhe,
            etNcmLabelDetalhe, etGrupoLabelDetalhe, etSubrupoLabelDetalhe, etMarcaLabelDetalhe,
            etFornecedorLabelDetalhe, etMultiploVendaLabelDetalhe, etDiasValidadeLabelDetalhe;

    private TextView etUnPdvDetalhe, etPesoDetalhe, etPreco1Detalhe, etPreco2Detalhe,
            etNcmDetalhe, etGrupoDetalhe, etSubrupoDetalhe, etMarcaDetalhe,
            etFornecedorDetalhe, etMultiploVendaDetalhe, etDiasValidadeDetalhe;

    private TextView tvEstoqueDisponivelDetalhe, tvEstoquePendenteDetalhe, tvEstoqueCarregamentoDetalhe, tvEstoqueSaldoDetalhe,
            tvEstoqueLocal1Detalhe, tvEstoqueLocal1LabelDetalhe, tvEstoqueLocal2Detalhe, tvEstoqueLocal2LabelDetalhe, tvEstoqueLocal3Detalhe, tvEstoqueLocal3LabelDetalhe;

    private TextView tvAtivoDetalhe, tvInativoDetalhe, tvExtintoDetalhe;

    private Button btnConfirmar, btnCancelar, btnFalta, btnRemoverSecao, btnRemover;
    private Button btnConfirmarSimplificado, btnCancelarSimplificado, btnFaltaSimplificado, btnRemoverSecaoSimplificado, btnRemoverSimplificado;

    private boolean showEstoqueReal = false;
    /**
     * apenasOnline is passed to every JsonProduto request; apenasSimplificado blocks the tap
     * toggling between compact and detail views; the showBtn* values are written by
     * configurarVisibilidadeBotoes and only reach the buttons when setaVisibilidades or
     * setarVisibilidadesBotoes runs next.
     */
    private boolean showBtnConfirmar = false, showBtnFalta = false,
            showBtnCancelar = false, showBtnCancelarFalta = false,
            apenasOnline = false, apenasDetalhe = false,
            apenasSimplificado = false, showBtnRemoverSecao = false,
            showBtnRemover = false, isExcluido = false,
            hideSecao = false, showCodProd = true,
            showEAN13 = true, showDUN14 = true,
            showUnPDV = true, showPeso = true,
            showPreco1 = true, showPreco2 = true,
            showLocalEstoques = true,
            showGrupo = true, showSubgrupo = true,
            showMarca = true, showFornecedor = true;

    /**
     * codProd and codBarra hold the last lookup key, with the other one normally empty;
     * identificador is the id of the current item, returned through OnLoadProduto and
     * getIdentificador, and imagemAnterior keeps the image name passed to setaImagem.
     */
    private String codProd, codBarra, identificador, imagemAnterior;
    /**
     * Button captions; each setter stores a non-null value upper-cased, and setaTextos applies
     * them to both copies of every button, so a caption changed after a load appears only on the
     * next load.
     */
    private String textoConfirmar = "CONFIRMAR", textoCancelar = "CANCELAR", textoFalta = "FALTA", textoRemover = "REMOVER", textoRemoverSecao = "REMOVER PRODUTO DA SEÇÃO";
    /**
     * Both fields point to the same object after setarProduto; getProduto returns produto, and it
     * stays null until the first successful load.
     */
    private Produto produto, produtoCarregado;

    /**
     * Mode flags: limpaTiposConsulta clears all of them, and each loader then sets one (nota and
     * conferência nota 2 pick the cega variant from conferenciaCega()); setaVisibilidades reads
     * them to decide which views show, and setaTextos reads isConsulta and isCadastroConferencia
     * to fill the extra fields.
     */
    private boolean isCarga, isOrcamento, isNotaFiscal, isNotaFiscalCega, isConsulta, isSecao, isConferenciaNota2, isConferenciaNota2Volume, isConferenciaNota2Cega,
            isCadastroConferencia, isBalanco, isViagem, isViagem2, isReposicao, isOrcamentoRetorno, isSelecaoProdLoteSaida;

    /**
     * Colour resource ids for pending, separated and total quantities; onCreate sets defaults,
     * cores() overrides them, and setarCores resolves them through the activity on each load.
     */
    private int cor1, cor2, cor3;

    /**
     * A host set here is replaced in onAttach if the attaching context itself implements
     * OnLoadProduto, because onAttach runs when the fragment is added.
     */
    public void setOnLoadProduto(OnLoadProduto mListener) {
        this.mListener = mListener;
    }

    // ----------------------------------------------------------------------------------------------

    public void setOnConfirm(OnConfirm mListener) {
        this.onConfirm = mListener;
    }

    public void setOnConfirmCargaItem(OnConfirmCargaItem onConfirmCargaItem) {
        this.onConfirmCargaItem = onConfirmCargaItem;
    }

    public void setOnConfirmConferenciaNota2Item(OnConfirmConferenciaNota2Item onConfirmConferenciaNota2Item) {
        this.onConfirmConferenciaNota2Item = onConfirmConferenciaNota2Item;
    }


    public void setOnConfirmBalancoItemSecaoVencimento(OnConfirmBalancoItemSecaoVencimento onConfirmBalancoItemSecaoVencimento) {
        this.onConfirmBalancoItemSecaoVencimento = onConfirmBalancoItemSecaoVencimento;
    }

    public void setOnConfirmConferenciaNota2VolumeItem(OnConfirmConferenciaNota2VolumeItem onConfirmConferenciaNota2VolumeItem) {
        this.onConfirmConferenciaNota2VolumeItem = onConfirmConferenciaNota2VolumeItem;
    }

    public void setOnConfirmViagemItem(OnConfirmViagemitem onConfirmViagemItem) {
        this.onConfirmViagemItem = onConfirmViagemItem;
    }

    public void setOnConfirmViagem2Item(OnConfirmViagem2item onConfirmViagem2Item) {
        this.onConfirmViagem2Item = onConfirmViagem2Item;
    }

    public void setOnConfirmOrcamentoRetornoItem(OnConfirmOrcamentoRetornoItem onConfirmOrcamentoRetornoItem) {
        this.onConfirmOrcamentoRetornoItem = onConfirmOrcamentoRetornoItem;
    }

    public void setOnConfirmSelecaoProdItem(OnConfirmSelecaoProdItem onConfirmSelecaoProdItem) {
        this.onConfirmSelecaoProdItem = onConfirmSelecaoProdItem;
    }

    public void setOnConfirmReposicaoItem(OnConfirmReposicaoItem onConfirmReposicaoItem) {
        this.onConfirmReposicaoItem = onConfirmReposicaoItem;
    }

    public void setOnCancel(OnCancel mListener) {
        this.onCancel = mListener;
    }

    public void setOnFalta(OnFalta mListener) {
        this.onFalta = mListener;
    }

    public void setOnConfirm2(OnConfirm2 mListener) {
        this.onConfirm2 = mListener;
    }

    public void setOnCancel2(OnCancel2 mListener) {
        this.onCancel2 = mListener;
    }

    // ----------------------------------------------------------------------------------------------

    public void setOnCancelCargaItem(OnCancelCargaItem onCancelCargaItem) {
        this.onCancelCargaItem = onCancelCargaItem;
    }

    public void setOnCancelConferenciaNota2Item(OnCancelConferenciaNota2Item onCancelConferenciaNota2Item) {
        this.onCancelConferenciaNota2Item = onCancelConferenciaNota2Item;
    }

    public void setOnCancelConferenciaNota2VolumeItem(OnCancelConferenciaNota2VolumeItem onCancelConferenciaNota2VolumeItem) {
        this.onCancelConferenciaNota2VolumeItem = onCancelConferenciaNota2VolumeItem;
    }

    public void setOnCancelBalancoItemSecaoVencimento(OnCancelBalancoItemSecaoVencimento onCancelBalancoItemSecaoVencimento) {
        this.onCancelBalancoItemSecaoVencimento = onCancelBalancoItemSecaoVencimento;
    }

    public void setOnCancelViagemItem(OnCancelViagemItem onCancelViagemItem) {
        this.onCancelViagemItem = onCancelViagemItem;
    }

    public void setOnCancelViagem2Item(OnCancelViagem2Item onCancelViagem2Item) {
        this.onCancelViagem2Item = onCancelViagem2Item;
    }

    public void setOnCancelOrcamentoRetornoItem(OnCancelOrcamentoRetornoItem onCancelOrcamentoRetornoItem) {
        this.onCancelOrcamentoRetornoItem = onCancelOrcamentoRetornoItem;
    }

    public void setOnCancelSelecaoProdItem(OnCancelSelecaoProdItem onCancelSelecaoProdItem) {
        this.onCancelSelecaoProdItem = onCancelSelecaoProdItem;
    }

    public void setOnCancelReposicaoItem(OnCancelReposicaoItem onCancelReposicaoItem) {
        this.onCancelReposicaoItem = onCancelReposicaoItem;
    }

    /**
     * onFalta2 is tried right after onFalta and gets tag field 0 as id and tag field 1 as
     * codBarraInformado, the text "null" becoming a Java null, mirroring onConfirm2 and onCancel2.
     */
    public void setOnFalta2(OnFalta2 onFalta2) {
        this.onFalta2 = onFalta2;
    }

    public void setOnFaltaCargaItem(OnFaltaCargaItem onFaltaCargaItem) {
        this.onFaltaCargaItem = onFaltaCargaItem;
    }

    public void setOnFaltaConferenciaNota2Item(OnFaltaConferenciaNota2Item onFaltaConferenciaNota2Item) {
        this.onFaltaConferenciaNota2Item = onFaltaConferenciaNota2Item;
    }

    public void setOnFaltaViagemItem(OnFaltaViagemItem onFaltaViagemItem) {
        this.onFaltaViagemItem = onFaltaViagemItem;
    }

    public void setOnFaltaViagem2Item(OnFaltaViagem2Item onFaltaViagem2Item) {
        this.onFaltaViagem2Item = onFaltaViagem2Item;
    }

    public void setOnFaltaReposicaoItem(OnFaltaReposicaoItem onFaltaReposicaoItem) {
        this.onFaltaReposicaoItem = onFaltaReposicaoItem;
    }

    public void setOnFaltaOrcamentoRetornoItem(OnFaltaOrcamentoRetornoItem onFaltaOrcamentoRetornoItem) {
        this.onFaltaOrcamentoRetornoItem = onFaltaOrcamentoRetornoItem;
    }

    public void setOnRemoveProdutoSecao(OnRemoveProdutoSecao mListener) {
        this.onRemoveProdutoSecao = mListener;
    }

    public void setOnRemove(OnRemove mListener) {
        this.onRemove = mListener;
    }

    public void setOnRemoveCargaItem(OnRemoveCargaItem onRemoveCargaItem) {
        this.onRemoveCargaItem = onRemoveCargaItem;
    }

    public void setOnRemoveConferenciaNota2VolumeItem(OnRemoveConferenciaNota2VolumeItem onRemoveConferenciaNota2VolumeItem) {
        this.onRemoveConferenciaNota2VolumeItem = onRemoveConferenciaNota2VolumeItem;
    }

    public void setOnRemoveViagemItem(OnRemoveViagemItem onRemoveViagemItem) {
        this.onRemoveViagemItem = onRemoveViagemItem;
    }

    public void setOnRemoveViagem2Item(OnRemoveViagem2Item onRemoveViagem2Item) {
        this.onRemoveViagem2Item = onRemoveViagem2Item;
    }

    /**
     * This listener is checked before onRemoveProdutoSecao, so when both are set a tap on the
     * remove-from-section button goes only to the viagem2 variant.
     */
    public void setOnRemoveProdutoSecaoViagem2Item(OnRemoveProdutoSecaoViagem2Item onRemoveProdutoSecaoViagem2Item) {
        this.onRemoveProdutoSecaoViagem2Item = onRemoveProdutoSecaoViagem2Item;
    }

    public void setOnRemoveOrcamentoRetornoItem(OnRemoveOrcamentoRetornoItem onRemoveOrcamentoRetornoItem) {
        this.onRemoveOrcamentoRetornoItem = onRemoveOrcamentoRetornoItem;
    }

    // ----------------------------------------------------------------------------------------------

    public ProdutoFragment() {
        // Required empty public constructor
    }

    public void setShowEstoqueReal(boolean showEstoqueReal) {
        this.showEstoqueReal = showEstoqueReal;
    }

    /**
     * Values shorter than 5 characters are treated as product codes: f.lPad(value, 5, "0") goes
     * into ARG_COD_PROD and the barcode is empty; anything else, including null and values of
     * exactly 5 characters, is stored as the barcode with an empty product code. For example "123"
     * goes the product-code way and "7891234567890" the barcode way.
     */
    public static ProdutoFragment newInstance(String codBarraOuProd) {
        ProdutoFragment fragment = new ProdutoFragment();
        Bundle args = new Bundle();
        if (codBarraOuProd != null && codBarraOuProd.length() < 5) {
            args.putString(ARG_COD_PROD, f.lPad(codBarraOuProd, 5, "0"));
            args.putString(ARG_COD_BARRA, "");
        } else {
            args.putString(ARG_COD_PROD, "");
            args.putString(ARG_COD_BARRA, codBarraOuProd);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Without arguments (plain constructor) codProd and codBarra stay null. The default colours
     * are assigned here, so a cores() call made before onCreate is overwritten by them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            codProd = getArguments().getString(ARG_COD_PROD);
            codBarra = getArguments().getString(ARG_COD_BARRA);
        }
        cor1 = R.color.pendente;
        cor2 = R.color.confirmado;
        cor3 = R.color.total;
    }

    /**
     * View references must be bound before limpaDadosAnteriores, which writes to all of them; the
     * loaders, setHideSecao and buscaEstoqueReal also assume this has already run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_produto, container, false);
        instanciarObjetos(view);
        limpaDadosAnteriores();
        return view;
    }

    /**
     * Binds every view, prepares the stock-location rows from the local database and attaches one
     * shared click handler per action to both the detailed and the simplified button of that
     * action, so either copy of a button behaves the same.
     */
    private void instanciarObjetos(View view) {
        elQtd = view.findViewById(R.id.el_fragment_produto_qtd);
        rlQtd = view.findViewById(R.id.rl_fragment_produto_qtd);
        rlInformacoesCompletas = view.findViewById(R.id.rl_fragment_produto_informacoes_completas);
        rlEstoqueRealDetalhe = view.findViewById(R.id.rl_fragment_produto_estoque_real_detalhe);
        rlEstoqueLocaisDetalhe = view.findViewById(R.id.rl_fragment_produto_estoque_locais_detalhe);
        rlEstoqueLocal1Detalhe = view.findViewById(R.id.rl_fragment_produto_estoque_local_1_detalhe);
        rlEstoqueLocal2Detalhe = view.findViewById(R.id.rl_fragment_produto_estoque_local_2_detalhe);
        rlEstoqueLocal3Detalhe = view.findViewById(R.id.rl_fragment_produto_estoque_local_3_detalhe);
        tvSecaoLabel = view.findViewById(R.id.tv_fragment_produto_secao_label);
        tvSecaoDetalheLabel = view.findViewById(R.id.tv_fragment_produto_secao_label_detalhe);
        ivImagem = view.findViewById(R.id.iv_fragment_produto_imagem);
        ivGelo = view.findViewById(R.id.iv_fragment_produto_gelo);
        etCod = view.findViewById(R.id.tv_fragment_produto_codigo);
        etGelado = view.findViewById(R.id.tv_fragment_produto_gelado);
        etDescricao = view.findViewById(R.id.tv_fragment_produto_descricao);
        etEan13 = view.findViewById(R.id.tv_fragment_produto_ean13);
        etDun14 = view.findViewById(R.id.tv_fragment_produto_dun14);
        etSecao = view.findViewById(R.id.tv_fragment_produto_secao);
        etQtdPendente = view.findViewById(R.id.tv_fragment_produto_pendente);
        etQtdTotal = view.findViewById(R.id.tv_fragment_produto_total);
        etCodLabel = view.findViewById(R.id.tv_fragment_produto_codigo_label);
        etEan13Label = view.findViewById(R.id.tv_fragment_produto_ean13_label);
        etDun14Label = view.findViewById(R.id.tv_fragment_produto_dun14_label);
        etSecaoLabel = view.findViewById(R.id.tv_fragment_produto_secao_label);
        elDetalhe = view.findViewById(R.id.el_fragment_produto_detalhe);
        rlDetalhe = view.findViewById(R.id.rl_fragment_produto_detalhe);
        ivImagemDetalhe = view.findViewById(R.id.iv_fragment_produto_imagem_detalhe);
        ivGeloDetalhe = view.findViewById(R.id.iv_fragment_produto_gelo_detalhe);
        etCodDetalhe = view.findViewById(R.id.tv_fragment_produto_codigo_detalhe);
        etDescricaoDetalhe = view.findViewById(R.id.tv_fragment_produto_descricao_detalhe);
        etEan13Detalhe = view.findViewById(R.id.tv_fragment_produto_ean13_detalhe);
        etDun14Detalhe = view.findViewById(R.id.tv_fragment_produto_dun14_detalhe);
        etEstoqueDisponivel2Detalhe = view.findViewById(R.id.tv_fragment_produto_estoque_disponivel2_detalhe);
        etSecaoDetalhe = view.findViewById(R.id.tv_fragment_produto_secao_detalhe);
        etQtdPendenteDetalhe = view.findViewById(R.id.tv_fragment_produto_pendente_detalhe);
        etQtdTotalDetalhe = view.findViewById(R.id.tv_fragment_produto_total_detalhe);
        etQtdSeparadoDetalhe = view.findViewById(R.id.tv_fragment_produto_separado_detalhe);
        etCodLabelDetalhe = view.findViewById(R.id.tv_fragment_produto_codigo_label_detalhe);
        etEan13LabelDetalhe = view.findViewById(R.id.tv_fragment_produto_ean13_label_detalhe);
        etDun14LabelDetalhe = view.findViewById(R.id.tv_fragment_produto_dun14_label_detalhe);
        etEstoqueDisponivel2LabelDetalhe = view.findViewById(R.id.tv_fragment_produto_estoque_disponivel2_label_detalhe);
        etSecaoLabelDetalhe = view.findViewById(R.id.tv_fragment_produto_secao_label_detalhe);

        tvEstoqueDisponivelDetalhe = view.findViewById(R.id.tv_fragment_produto_estoque_estoque_disponivel_detalhe);
        tvEstoquePendenteDetalhe = view.findViewById(R.id.tv_fragment_produto_estoque_pendente_detalhe);
        tvEstoqueCarregamentoDetalhe = view.findViewById(R.id.tv_fragment_produto_estoque_carregamento_detalhe);
        tvEstoqueSaldoDetalhe = view.findViewById(R.id.tv_fragment_produto_estoque_saldo_detalhe);
        tvEstoqueLocal1LabelDetalhe = view.findViewById(R.id.tv_fragment_produto_estoque_estoque_local_1_detalhe_label);
        tvEstoqueLocal2LabelDetalhe = view.findViewById(R.id.tv_fragment_produto_estoque_estoque_local_2_detalhe_label);
        tvEstoqueLocal3LabelDetalhe = view.findViewById(R.id.tv_fragment_produto_estoque_estoque_local_3_detalhe_label);

        // With the company's LOCAL_ESTOQUE set to "S" all three location rows start hidden and the
        // loop reveals one row per location, labelled with f.toCamelCase of its description; with
        // two locations rows 1 and 2 show and row 3 stays GONE. Any other value hides the whole
        // location block. getLOCAL_ESTOQUE must not be null here.
        if (Global.getGlobal().getEmpresa().getLOCAL_ESTOQUE().equals("S")) {
            rlEstoqueLocaisDetalhe.setVisibility(View.VISIBLE);
            rlEstoqueLocal1Detalhe.setVisibility(View.GONE);
            rlEstoqueLocal2Detalhe.setVisibility(View.GONE);
            rlEstoqueLocal3Detalhe.setVisibility(View.GONE);

            ArrayList<LocalEstoque> lista = DBLocalEstoque.list(0, true);
            for (int i = 0; i < lista.size(); i++) {
                if (i == 0) {
                    tvEstoqueLocal1LabelDetalhe.setText(f.toCamelCase(lista.get(i).getDESCRICAO()));
                    rlEstoqueLocal1Detalhe.setVisibility(View.VISIBLE);
                } else if (i == 1) {
                    tvEstoqueLocal2LabelDetalhe.setText(f.toCamelCase(lista.get(i).getDESCRICAO()));
                    rlEstoqueLocal2Detalhe.setVisibility(View.VISIBLE);
                } else if (i == 2) {
                    tvEstoqueLocal3LabelDetalhe.setText(f.toCamelCase(lista.get(i).getDESCRICAO()));
                    rlEstoqueLocal3Detalhe.setVisibility(View.VISIBLE);
                }
            }
        } else {
            rlEstoqueLocaisDetalhe.setVisibility(View.GONE);
        }

        // The value fields of the location rows are bound after the label loop;
        // limpaDadosAnteriores and buscaEstoqueReal write to them.
        tvEstoqueLocal1Detalhe = view.findViewById(R.id.tv_fragment_produto_estoque_estoque_local_1_detalhe);
        tvEstoqueLocal2Detalhe = view.findViewById(R.id.tv_fragment_produto_estoque_estoque_local_2_detalhe);
        tvEstoqueLocal3Detalhe = view.findViewById(R.id.tv_fragment_produto_estoque_estoque_local_3_detalhe);

        etUnPdvDetalhe = view.findViewById(R.id.tv_fragment_produto_un_pdv_detalhe);
        etPesoDetalhe = view.findViewById(R.id.tv_fragment_produto_peso_detalhe);
        etPreco1Detalhe = view.findViewById(R.id.tv_fragment_produto_preco1_detalhe);
        etPreco2Detalhe = view.findViewById(R.id.tv_fragment_produto_preco2_detalhe);
        etNcmDetalhe = view.findViewById(R.id.tv_fragment_produto_ncm_detalhe);
        etGrupoDetalhe = view.findViewById(R.id.tv_fragment_produto_grupo_detalhe);
        etSubrupoDetalhe = view.findViewById(R.id.tv_fragment_produto_subgrupo_detalhe);
        etMarcaDetalhe = view.findViewById(R.id.tv_fragment_produto_marca_detalhe);
        etFornecedorDetalhe = view.findViewById(R.id.tv_fragment_produto_fornecedor_detalhe);
        etMultiploVendaDetalhe = view.findViewById(R.id.tv_fragment_produto_multiplo_venda_detalhe);
        etDiasValidadeDetalhe = view.findViewById(R.id.tv_fragment_produto_dias_validade_detalhe);

        tvAtivoDetalhe = view.findViewById(R.id.tv_fragment_produto_situacao_ativo_detalhe);
        tvInativoDetalhe = view.findViewById(R.id.tv_fragment_produto_situacao_inativo_detalhe);
        tvExtintoDetalhe = view.findViewById(R.id.tv_fragment_produto_situacao_extinto_detalhe);

        etUnPdvLabelDetalhe = view.findViewById(R.id.tv_fragment_produto_un_pdv_label_detalhe);
        etPesoLabelDetalhe = view.findViewById(R.id.tv_fragment_produto_peso_label_detalhe);
        etPreco1LabelDetalhe= view.findViewById(R.id.tv_fragment_produto_preco1_label_detalhe);
        etPreco2LabelDetalhe = view.findViewById(R.id.tv_fragment_produto_preco2_label_detalhe);
        etNcmLabelDetalhe = view.findViewById(R.id.tv_fragment_produto_ncm_label_detalhe);
        etGrupoLabelDetalhe = view.findViewById(R.id.tv_fragment_produto_grupo_label_detalhe);
        etSubrupoLabelDetalhe = view.findViewById(R.id.tv_fragment_produto_subgrupo_label_detalhe);
        etMarcaLabelDetalhe = view.findViewById(R.id.tv_fragment_produto_marca_label_detalhe);
        etFornecedorLabelDetalhe = view.findViewById(R.id.tv_fragment_produto_fornecedor_label_detalhe);
        etMultiploVendaLabelDetalhe = view.findViewById(R.id.tv_fragment_produto_multiplo_venda_label_detalhe);
        etDiasValidadeLabelDetalhe = view.findViewById(R.id.tv_fragment_produto_dias_validade_label_detalhe);

        btnConfirmar = view.findViewById(R.id.btn_fragment_produto_confirmar_separacao);
        btnCancelar = view.findViewById(R.id.btn_fragment_produto_cancelar_separacao);
        btnFalta = view.findViewById(R.id.btn_fragment_produto_falta_separacao);
        btnRemoverSecao = view.findViewById(R.id.btn_fragment_produto_remover_produto_secao);
        btnRemover = view.findViewById(R.id.btn_fragment_produto_remover_produto_carga);

        btnConfirmarSimplificado = view.findViewById(R.id.btn_fragment_produto_confirmar_separacao_simplificado);
        btnCancelarSimplificado = view.findViewById(R.id.btn_fragment_produto_cancelar_separacao_simplificado);
        btnFaltaSimplificado = view.findViewById(R.id.btn_fragment_produto_falta_separacao_simplificado);
        btnRemoverSecaoSimplificado = view.findViewById(R.id.btn_fragment_produto_remover_produto_secao_simplificado);
        btnRemoverSimplificado = view.findViewById(R.id.btn_fragment_produto_remover_produto_carga_simplificado);

        // Tapping the compact area opens the detail view and tapping the detail area returns to
        // compact; the toggle is tied to the ExpandableLayouts, so it works only while the tapped
        // layout is visible.
        elQtd.setOnClickListener(v -> {
            if (!apenasSimplificado)
                showDetalhe(); // Só expande e colapsa caso a visualização não esteja travada apenas para o modo Simplificado
        });

        elDetalhe.setOnClickListener(v -> {
            if (!apenasSimplificado)
                showSimplificado(); // Só expande e colapsa caso a visualização não esteja travada apenas para o modo Simplificado
        });

        // Each action button's tag is the item's TAG_FRAGMENT_PRODUTO string set in setaTextos;
        // tapping before any load means the tag is null. The handler splits it on ';', then tries
        // the confirm listeners in order and calls only the first non-null one.
        View.OnClickListener onConfirmar = v -> {
            // Field meanings depend on the listener: field 0 is usually the item id; carga gets
            // field 2 as barcode; conferência nota 2, volume, balanço and seleção read a date text
            // from field 2; viagem, viagem2 and orçamento retorno read it from field 1. For a tag
            // "12;A;789", onConfirmCargaItem receives ("12", "789") and onConfirm2 receives ("12",
            // "A").
            String[] idsAuxiliares = ((String) v.getTag()).split("\\;");
            // Dates become LocalDate via f.converterStringEmDateSemHora only when the field exists
            // and is neither empty nor "null", otherwise null. Volume parses field 0 as qtd,
            // viagem2 parses field 2, and seleção and reposição parse field 3 (reposição also
            // field 2) with Integer.parseInt; seleção reads fields 2 and 3 and carga field 2
            // without checking the array length.
            if (onConfirm != null) onConfirm.onConfirm(idsAuxiliares[0]);
            else if (onConfirm2 != null) onConfirm2.onConfirm2(idsAuxiliares[0], (idsAuxiliares.length > 1 && !idsAuxiliares[1].equals("null")) ? idsAuxiliares[1] : null);
            else if (onConfirmCargaItem != null) onConfirmCargaItem.onConfirm(idsAuxiliares[0], idsAuxiliares[2]);
            else if (onConfirmConferenciaNota2Item != null) onConfirmConferenciaNota2Item.onConfirm(idsAuxiliares[0], (idsAuxiliares.length > 2 && !idsAuxiliares[2].isEmpty() && !idsAuxiliares[2].equals("null")) ? new LocalDate(f.converterStringEmDateSemHora(idsAuxiliares[2])) : null);
            else if (onConfirmConferenciaNota2VolumeItem != null) onConfirmConferenciaNota2VolumeItem.onConfirm(Integer.parseInt(idsAuxiliares[0]), idsAuxiliares[1], (idsAuxiliares.length > 2 && !idsAuxiliares[2].isEmpty() && !idsAuxiliares[2].equals("null")) ? new LocalDate(f.converterStringEmDateSemHora(idsAuxiliares[2])) : null);
            else if (onConfirmBalancoItemSecaoVencimento != null) onConfirmBalancoItemSecaoVencimento.onConfirm(idsAuxiliares[0], idsAuxiliares[1], (idsAuxiliares.length > 2 && !idsAuxiliares[2].isEmpty() && !idsAuxiliares[2].equals("null")) ? new LocalDate(f.converterStringEmDateSemHora(idsAuxiliares[2])) : null);
            else if (onConfirmViagemItem != null) onConfirmViagemItem.onConfirm(idsAuxiliares[0], (idsAuxiliares.length > 1 && !idsAuxiliares[1].isEmpty() && !idsAuxiliares[1].equals("null")) ? new LocalDate(f.converterStringEmDateSemHora(idsAuxiliares[1])) : null);
            else if (onConfirmViagem2Item != null) onConfirmViagem2Item.onConfirm(Integer.parseInt(idsAuxiliares[2]), (idsAuxiliares.length > 1 && !idsAuxiliares[1].isEmpty() && !idsAuxiliares[1].equals("null")) ? new LocalDate(f.converterStringEmDateSemHora(idsAuxiliares[1])) : null);
            else if (onConfirmOrcamentoRetornoItem != null) onConfirmOrcamentoRetornoItem.onConfirm(idsAuxiliares[0], (idsAuxiliares.length > 1 && !idsAuxiliares[1].isEmpty() && !idsAuxiliares[1].equals("null")) ? new LocalDate(f.converterStringEmDateSemHora(idsAuxiliares[1])) : null);
            else if (onConfirmSelecaoProdItem != null) onConfirmSelecaoProdItem.onConfirm(idsAuxiliares[0], idsAuxiliares[1], (!idsAuxiliares[2].isEmpty() && !idsAuxiliares[2].equals("null")) ? new LocalDate(f.converterStringEmDateSemHora(idsAuxiliares[2])) : null, Integer.parseInt(idsAuxiliares[3]));
            else if (onConfirmReposicaoItem != null) onConfirmReposicaoItem.onConfirm(idsAuxiliares[0], idsAuxiliares[1], Integer.parseInt(idsAuxiliares[2]), Integer.parseInt(idsAuxiliares[3]));
        };
        btnConfirmar.setOnClickListener(onConfirmar);
        btnConfirmarSimplificado.setOnClickListener(onConfirmar);

        // Same tag splitting, listener order and field positions as the confirm handler, with each
        // cancel listener mirroring its confirm counterpart.
        View.OnClickListener onCancelar = v -> {
            String[] idsAuxiliares = ((String) v.getTag()).split("\\;");
            // The order decides precedence: onCancel, then onCancel2, then the carga, conferência,
            // volume, balanço, viagem, viagem2, orçamento retorno, seleção and reposição variants.
            if (onCancel != null) onCancel.onCancel(idsAuxiliares[0]);
            else if (onCancel2 != null) onCancel2.onCancel2(idsAuxiliares[0], (idsAuxiliares.length > 1 && !idsAuxiliares[1].equals("null"))  ? idsAuxiliares[1] : null);
            else if (onCancelCargaItem != null) onCancelCargaItem.onCancel(idsAuxiliares[0], idsAuxiliares[2]);
            else if (onCancelConferenciaNota2Item != null) onCancelConferenciaNota2Item.onCancel(idsAuxiliares[0], (idsAuxiliares.length > 2 && !idsAuxiliares[2].isEmpty() && !idsAuxiliares[2].equals("null")) ? new LocalDate(f.converterStringEmDateSemHora(idsAuxiliares[2])) : null);
            else if (onCancelConferenciaNota2VolumeItem != null) onCancelConferenciaNota2VolumeItem.onCancel(Integer.parseInt(idsAuxiliares[0]), idsAuxiliares[1], (idsAuxiliares.length > 2 && !idsAuxiliares[2].isEmpty() && !idsAuxiliares[2].equals("null")) ? new LocalDate(f.converterStringEmDateSemHora(idsAuxiliares[2])) : null);
            else if (onCancelBalancoItemSecaoVencimento != null) onCancelBalancoItemSecaoVencimento.onCancel(idsAuxiliares[0], idsAuxiliares[1], (idsAuxiliares.length > 2 && !idsAuxiliares[2].isEmpty() && !idsAuxiliares[2].equals("null")) ? new LocalDate(f.converterStringEmDateSemHora(idsAuxiliares[2])) : null);
            else if (onCancelViagemItem != null) onCancelViagemItem.onCancel(idsAuxiliares[0], (idsAuxiliares.length > 1 && !idsAuxiliares[1].isEmpty() && !idsAuxiliares[1].equals("null")) ? new LocalDate(f.converterStringEmDateSemHora(idsAuxiliares[1])) : null);
            else if (onCancelViagem2Item != null) onCancelViagem2Item.onCancel(Integer.parseInt(idsAuxiliares[2]), (idsAuxiliares.length > 1 && !idsAuxiliares[1].isEmpty() && !idsAuxiliares[1].equals("null")) ? new LocalDate(f.converterStringEmDateSemHora(idsAuxiliares[1])) : null);
            else if (onCancelOrcamentoRetornoItem != null) onCancelOrcamentoRetornoItem.onCancel(idsAuxiliares[0], (idsAuxiliares.length > 1 && !idsAuxiliares[1].isEmpty() && !idsAuxiliares[1].equals("null")) ? new LocalDate(f.converterStringEmDateSemHora(idsAuxiliares[1])) : null);
            else if (onCancelSelecaoProdItem != null) onCancelSelecaoProdItem.onCancel(idsAuxiliares[0], idsAuxiliares[1], (!idsAuxiliares[2].isEmpty() && !idsAuxiliares[2].equals("null")) ? new LocalDate(f.converterStringEmDateSemHora(idsAuxiliares[2])) : null, Integer.parseInt(idsAuxiliares[3]));
            else if (onCancelReposicaoItem != null) onCancelReposicaoItem.onCancel(idsAuxiliares[0], idsAuxiliares[1], Integer.parseInt(idsAuxiliares[2]), Integer.parseInt(idsAuxiliares[3]));
        };
        btnCancelar.setOnClickListener(onCancelar);
        btnCancelarSimplificado.setOnClickListener(onCancelar);

        // Falta has no volume, balanço or seleção variant; the remaining ones read the same tag
        // fields as their confirm counterparts.
        View.OnClickListener onFaltar = v -> {
            String[] idsAuxiliares = ((String) v.getTag()).split("\\;");
            // Order: onFalta, onFalta2, then carga, conferência nota 2, viagem, viagem2, orçamento
            // retorno and finally reposição, which parses fields 2 and 3 as integers.
            if (onFalta != null) onFalta.onFalta(idsAuxiliares[0]);
            else if (onFalta2 != null) onFalta2.onFalta2(idsAuxiliares[0], (idsAuxiliares.length > 1 && !idsAuxiliares[1].equals("null")) ? idsAuxiliares[1] : null);
            else if (onFaltaCargaItem != null) onFaltaCargaItem.onFalta(idsAuxiliares[0], idsAuxiliares[2]);
            else if (onFaltaConferenciaNota2Item != null) onFaltaConferenciaNota2Item.onFalta(idsAuxiliares[0], (idsAuxiliares.length > 2 && !idsAuxiliares[2].isEmpty() && !idsAuxiliares[2].equals("null")) ? new LocalDate(f.converterStringEmDateSemHora(idsAuxiliares[2])) : null);
            else if (onFaltaViagemItem != null) onFaltaViagemItem.onFalta(idsAuxiliares[0], (idsAuxiliares.length > 1 && !idsAuxiliares[1].isEmpty() && !idsAuxiliares[1].equals("null")) ? new LocalDate(f.converterStringEmDateSemHora(idsAuxiliares[1])) : null);
            else if (onFaltaViagem2Item != null) onFaltaViagem2Item.onFalta(Integer.parseInt(idsAuxiliares[2]), (idsAuxiliares.length > 1 && !idsAuxiliares[1].isEmpty() && !idsAuxiliares[1].equals("null")) ? new LocalDate(f.converterStringEmDateSemHora(idsAuxiliares[1])) : null);
            else if (onFaltaOrcamentoRetornoItem != null) onFaltaOrcamentoRetornoItem.onFalta(idsAuxiliares[0], (idsAuxiliares.length > 1 && !idsAuxiliares[1].isEmpty() && !idsAuxiliares[1].equals("null")) ? new LocalDate(f.converterStringEmDateSemHora(idsAuxiliares[1])) : null);
            else if (onFaltaReposicaoItem != null) onFaltaReposicaoItem.onFalta(idsAuxiliares[0], idsAuxiliares[1], Integer.parseInt(idsAuxiliares[2]), Integer.parseInt(idsAuxiliares[3]));
        };
        btnFalta.setOnClickListener(onFaltar);
        btnFaltaSimplificado.setOnClickListener(onFaltar);

        // The viagem2 listener wins over the plain one: it receives Integer.parseInt of tag field
        // 2 and the date from field 1, while onRemoveProdutoSecao receives field 0 only.
        View.OnClickListener onRemoverProdSecao = v -> {
            String[] idsAuxiliares = ((String) v.getTag()).split("\\;");
            if (onRemoveProdutoSecaoViagem2Item != null) onRemoveProdutoSecaoViagem2Item.onRemoveProdutoSecao(Integer.parseInt(idsAuxiliares[2]), (idsAuxiliares.length > 1 && !idsAuxiliares[1].isEmpty() && !idsAuxiliares[1].equals("null")) ? new LocalDate(f.converterStringEmDateSemHora(idsAuxiliares[1])) : null);
            else if (onRemoveProdutoSecao != null) onRemoveProdutoSecao.onRemoveProdutoSecao(idsAuxiliares[0]);
        };
        btnRemoverSecao.setOnClickListener(onRemoverProdSecao);
        btnRemoverSecaoSimplificado.setOnClickListener(onRemoverProdSecao);

        // Remove listeners are tried in the order plain, carga, volume, viagem, viagem2 and
        // orçamento retorno; carga passes field 2 as the barcode without a date, and volume parses
        // field 0 as qtd.
        View.OnClickListener onRemover = v -> {
            String[] idsAuxiliares = ((String) v.getTag()).split("\\;");
            if (onRemove != null) onRemove.onRemove(idsAuxiliares[0]);
            else if (onRemoveCargaItem != null) onRemoveCargaItem.onRemove(idsAuxiliares[0], idsAuxiliares[2]);
            else if (onRemoveConferenciaNota2VolumeItem != null) onRemoveConferenciaNota2VolumeItem.onRemove(Integer.parseInt(idsAuxiliares[0]), idsAuxiliares[1], (idsAuxiliares.length > 2 && !idsAuxiliares[2].isEmpty() && !idsAuxiliares[2].equals("null")) ? new LocalDate(f.converterStringEmDateSemHora(idsAuxiliares[2])) : null);
            else if (onRemoveViagemItem != null) onRemoveViagemItem.onRemove(idsAuxiliares[0], (idsAuxiliares.length > 1 && !idsAuxiliares[1].isEmpty() && !idsAuxiliares[1].equals("null")) ? new LocalDate(f.converterStringEmDateSemHora(idsAuxiliares[1])) : null);
            else if (onRemoveViagem2Item != null) onRemoveViagem2Item.onRemove(Integer.parseInt(idsAuxiliares[2]), (idsAuxiliares.length > 1 && !idsAuxiliares[1].isEmpty() && !idsAuxiliares[1].equals("null")) ? new LocalDate(f.converterStringEmDateSemHora(idsAuxiliares[1])) : null);
            else if (onRemoveOrcamentoRetornoItem != null) onRemoveOrcamentoRetornoItem.onRemove(idsAuxiliares[0], (idsAuxiliares.length > 1 && !idsAuxiliares[1].isEmpty() && !idsAuxiliares[1].equals("null")) ? new LocalDate(f.converterStringEmDateSemHora(idsAuxiliares[1])) : null);
        };
        btnRemover.setOnClickListener(onRemover);
        btnRemoverSimplificado.setOnClickListener(onRemover);
    }

    /**
     * A host activity that implements OnLoadProduto replaces any listener given earlier through
     * setOnLoadProduto; other contexts leave the current listener untouched.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnLoadProduto)
            mListener = (OnLoadProduto) context;
    }

    /**
     * After detaching, results from lookups still in flight reach no listener, because every call
     * site checks mListener for null.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    // Métodos de carregamento para lançamento de todos os dados esperados de cada situação ----------------------------------------------

    public void carregarProdutoCarga(CargaItem cargaItem, boolean showDetalhe) {
        // Order matters in every loader: the mode flags are reset and the new mode set before
        // anything else, because setarProduto later reads them to choose the visible views.
        limpaTiposConsulta();
        isCarga = true;
        limpaDadosAnteriores();
        codProd = cargaItem.getCOD_PROD();
        identificador = cargaItem.getIdentificador();
        // With a Produto already attached the card fills synchronously; faltaLocal is the sum of
        // QTD_FALTA_LOCAL and QTD_FALTA_CONFERENCIA_LOCAL, and the item's GELADO value goes in as
        // geladoOuQuebrado so setaVisibilidades can show the ice icon.
        if (cargaItem.getProduto() != null)
            setarProduto(cargaItem.getProduto(), cargaItem.getQTD(), cargaItem.getQtd_pendente(), cargaItem.getQTD_CONFERIDO(), cargaItem.getQTD_CONFERIDO_LOCAL(), cargaItem.getQTD_FALTA_LOCAL() + cargaItem.getQTD_FALTA_CONFERENCIA_LOCAL(), showDetalhe, true, cargaItem.getTAG_FRAGMENT_PRODUTO(), cargaItem.getGELADO());
        else {
            // Quantities are copied into locals before the request, so the asynchronous result
            // shows the values the item had when the load started; in this path faltaLocal is
            // QTD_FALTA_LOCAL alone.
            double total = cargaItem.getQTD(), pendente = cargaItem.getQtd_pendente();
            double conferido = cargaItem.getQTD_CONFERIDO();
            double conferidoLocal = cargaItem.getQTD_CONFERIDO_LOCAL(), faltaLocal = cargaItem.getQTD_FALTA_LOCAL();
            // codBarra is not reset by this loader, so the request carries the item's codProd
            // together with whatever barcode the fragment last held. A null result shows the
            // task's msgErro and reports ok=false with this item's identificador.
            new JsonProduto(getActivity(), codProd, codBarra, false, apenasOnline, true) {
                @Override
                protected void onPostExecute(Produto produto) {
                    super.onPostExecute(produto);
                    if (produto != null) {
                        setarProduto(produto, total, pendente, conferido, conferidoLocal, faltaLocal, showDetalhe, true, cargaItem.getTAG_FRAGMENT_PRODUTO(), cargaItem.getGELADO());
                    } else {
                        f.exibeAlerta(getActivity(), msgErro);
                        if (mListener != null) mListener.onLoadProduto(produto, false, identificador);
                    }
                }
            };
        }
    }

    /**
     * Same flow as carga, but geladoOuQuebrado is always "N", so no ice icon ever shows outside
     * carga mode anyway.
     */
    public void carregarProdutoOrcamento(OrcamentoItem orcamentoItem, boolean showDetalhe) {
        limpaTiposConsulta();
        isOrcamento = true;
        limpaDadosAnteriores();
        codProd = orcamentoItem.getCOD_PROD();
        identificador = orcamentoItem.getIdentificador();
        if (orcamentoItem.getProduto() != null) {
            setarProduto(orcamentoItem.getProduto(), orcamentoItem.getQTD(), orcamentoItem.getQtd_pendente(), orcamentoItem.getQTD_CONFERIDO(), orcamentoItem.getQTD_CONFERIDO_LOCAL(), orcamentoItem.getQTD_FALTA_LOCAL() + orcamentoItem.getQTD_FALTA_CONFERENCIA_LOCAL(), showDetalhe, true, orcamentoItem.getTAG_FRAGMENT_PRODUTO(), "N");

            // When the Empresa company check here is true, the detail-view confirm button is
            // disabled after filling; btnConfirmarSimplificado is not touched, and setEnabled is
            // not reset by any other load in this class.
            if (Empresa.isARMAZEMDOSCOSMETICOS())
                btnConfirmar.setEnabled(false);
        } else {
            double total = orcamentoItem.getQTD(), pendente = orcamentoItem.getQtd_pendente();
            double conferido = orcamentoItem.getQTD_CONFERIDO();
            double conferidoLocal = orcamentoItem.getQTD_CONFERIDO_LOCAL(), faltaLocal = orcamentoItem.getQTD_FALTA_LOCAL();
            new JsonProduto(getActivity(), codProd, codBarra, false, apenasOnline, true) {
                @Override
                protected void onPostExecute(Produto produto) {
                    super.onPostExecute(produto);
                    if (produto != null) {
                        setarProduto(produto, total, pendente, conferido, conferidoLocal, faltaLocal, showDetalhe, true, orcamentoItem.getTAG_FRAGMENT_PRODUTO(), "N");

                        if (Empresa.isARMAZEMDOSCOSMETICOS())
                            btnConfirmar.setEnabled(false);
                    } else {
                        f.exibeAlerta(getActivity(), msgErro);
                        if (mListener != null) mListener.onLoadProduto(produto, false, identificador);
                    }
                }
            };
        }
    }

    /**
     * Viagem items have no total: QTD_CONFERIDO goes into the pendente slot and all other
     * quantities are 0, so setaTextos always sets isExcluido true here (total == 0), and only the
     * pending text shows among the quantities.
     */
    public void carregarProdutoViagem(ViagemItem viagemItem, boolean showDetalhe) {
        limpaTiposConsulta();
        isViagem = true;
        limpaDadosAnteriores();
        codProd = viagemItem.getCOD_PROD();
        identificador = viagemItem.getIdentificador();
        if (viagemItem.getProduto() != null)
            setarProduto(viagemItem.getProduto(), 0, viagemItem.getQTD_CONFERIDO(), 0, 0, 0, showDetalhe, true, viagemItem.getTAG_FRAGMENT_PRODUTO(), "N");
        else {
            double pendente = viagemItem.getQTD_CONFERIDO();
            new JsonProduto(getActivity(), codProd, codBarra, false, apenasOnline, true) {
                @Override
                protected void onPostExecute(Produto produto) {
                    super.onPostExecute(produto);
                    if (produto != null) {
                        setarProduto(produto, 0, pendente, 0, 0, 0, showDetalhe, true, viagemItem.getTAG_FRAGMENT_PRODUTO(), "N");
                    } else {
                        f.exibeAlerta(getActivity(), msgErro);
                        if (mListener != null) mListener.onLoadProduto(produto, false, identificador);
                    }
                }
            };
        }
    }

    /**
     * Same layout as viagem: QTD_CONFERIDO shown as pending, the rest 0; the tag from
     * TAG_FRAGMENT_PRODUTO drives the viagem2 listeners, which parse field 2 as an integer.
     */
    public void carregarProdutoViagem2(Viagem2Item viagem2Item, boolean showDetalhe) {
        limpaTiposConsulta();
        isViagem2 = true;
        limpaDadosAnteriores();
        codProd = viagem2Item.getCOD_PROD();
        identificador = viagem2Item.getIdentificador();
        if (viagem2Item.getProduto() != null)
            setarProduto(viagem2Item.getProduto(), 0, viagem2Item.getQTD_CONFERIDO(), 0, 0, 0, showDetalhe, true, viagem2Item.getTAG_FRAGMENT_PRODUTO(), "N");
        else {
            double pendente = viagem2Item.getQTD_CONFERIDO();
            new JsonProduto(getActivity(), codProd, codBarra, false, apenasOnline, true) {
                @Override
                protected void onPostExecute(Produto produto) {
                    super.onPostExecute(produto);
                    if (produto != null) {
                        setarProduto(produto, 0, pendente, 0, 0, 0, showDetalhe, true, viagem2Item.getTAG_FRAGMENT_PRODUTO(), "N");
                    } else {
                        f.exibeAlerta(getActivity(), msgErro);
                        if (mListener != null) mListener.onLoadProduto(produto, false, identificador);
                    }
                }
            };
        }
    }

    /**
     * Orçamento retorno follows the viagem pattern: QTD_CONFERIDO in the pendente slot and total
     * 0, which makes isExcluido true.
     */
    public void carregarProdutoOrcamentoRetorno(OrcamentoRetornoItem orcamentoRetornoItem, boolean showDetalhe) {
        limpaTiposConsulta();
        isOrcamentoRetorno = true;
        limpaDadosAnteriores();
        codProd = orcamentoRetornoItem.getCOD_PROD();
        identificador = orcamentoRetornoItem.getIdentificador();
        if (orcamentoRetornoItem.getProduto() != null)
            setarProduto(orcamentoRetornoItem.getProduto(), 0, orcamentoRetornoItem.getQTD_CONFERIDO(), 0, 0, 0, showDetalhe, true, orcamentoRetornoItem.getTAG_FRAGMENT_PRODUTO(), "N");
        else {
            double pendente = orcamentoRetornoItem.getQTD_CONFERIDO();
            new JsonProduto(getActivity(), codProd, codBarra, false, apenasOnline, true) {
                @Override
                protected void onPostExecute(Produto produto) {
                    super.onPostExecute(produto);
                    if (produto != null) {
                        setarProduto(produto, 0, pendente, 0, 0, 0, showDetalhe, true, orcamentoRetornoItem.getTAG_FRAGMENT_PRODUTO(), "N");
                    } else {
                        f.exibeAlerta(getActivity(), msgErro);
                        if (mListener != null) mListener.onLoadProduto(produto, false, identificador);
                    }
                }
            };
        }
    }

    /**
     * QTD_CONTAGEM is shown as the pending quantity; with mostrarQuantidades false all five
     * quantity texts are blanked instead, while the balanço mode still hides estoque disponível 2
     * in the detail view.
     */
    public void carregarProdutoBalanco2(BalancoItemSecaoVencimento balancoItemSecaoVencimento, boolean showDetalhe, boolean mostrarQuantidades) {
        limpaTiposConsulta();
        isBalanco = true;
        limpaDadosAnteriores();
        codProd = balancoItemSecaoVencimento.getCOD_PROD();
        identificador = balancoItemSecaoVencimento.getIdentificador();

        if (balancoItemSecaoVencimento.getProduto() != null)
            setarProduto(balancoItemSecaoVencimento.getProduto(), 0, balancoItemSecaoVencimento.getQTD_CONTAGEM(), 0, 0, 0, showDetalhe, mostrarQuantidades, balancoItemSecaoVencimento.getTAG_FRAGMENT_PRODUTO(), "N");
        else {
            double pendente = balancoItemSecaoVencimento.getQTD_CONTAGEM();
            new JsonProduto(getActivity(), codProd, codBarra, false, apenasOnline, true) {
                @Override
                protected void onPostExecute(Produto produto) {
                    super.onPostExecute(produto);
                    if (produto != null) {
                        setarProduto(produto, 0, pendente, 0, 0, 0, showDetalhe, mostrarQuantidades, balancoItemSecaoVencimento.getTAG_FRAGMENT_PRODUTO(), "N");
                    } else {
                        f.exibeAlerta(getActivity(), msgErro);
                        if (mListener != null) mListener.onLoadProduto(produto, false, identificador);
                    }
                }
            };
        }
    }

    /**
     * In cega mode (conferenciaCega() true) setaVisibilidades hides the total and separated
     * quantities, leaving only the pending one; faltaLocal is always 0 for notas.
     */
    public void carregarProdutoNota(NotaFiscalItem notaFiscalItem, boolean showDetalhe) {
        limpaTiposConsulta();
        if (Global.getGlobal().getEmpresa().conferenciaCega())
            isNotaFiscalCega = true;
        else
            isNotaFiscal = true;
        limpaDadosAnteriores();
        codProd = notaFiscalItem.getCOD_PROD();
        identificador = notaFiscalItem.getIdentificador();
        if (notaFiscalItem.getProduto() != null)
            setarProduto(notaFiscalItem.getProduto(), notaFiscalItem.getQTD(), notaFiscalItem.getQtd_pendente(), notaFiscalItem.getQTD_CONFERIDO(), notaFiscalItem.getQTD_CONFERIDO_LOCAL(), 0, showDetalhe, true, notaFiscalItem.getTAG_FRAGMENT_PRODUTO(), "N");
        else {
            double total = notaFiscalItem.getQTD(), pendente = notaFiscalItem.getQtd_pendente();
            double conferido = notaFiscalItem.getQTD_CONFERIDO();
            double conferidoLocal = notaFiscalItem.getQTD_CONFERIDO_LOCAL();
            new JsonProduto(getActivity(), codProd, codBarra, false, apenasOnline, true) {
                @Override
                protected void onPostExecute(Produto produto) {
                    super.onPostExecute(produto);
                    if (produto != null) {
                        setarProduto(produto, total, pendente, conferido, conferidoLocal, 0, showDetalhe, true, notaFiscalItem.getTAG_FRAGMENT_PRODUTO(), "N");
                    } else {
                        f.exibeAlerta(getActivity(), msgErro);
                        if (mListener != null) mListener.onLoadProduto(produto, false, identificador);
                    }
                }
            };
        }
    }

    /**
     * pendente comes from QTD_ENDERECADA when considerarQuantidadeEnderecada is true and from
     * QTD_CONTAGEM otherwise; for example QTD 10, QTD_CONTAGEM 7 and QTD_ENDERECADA 4 show 4 or 7
     * as pending with 10 as total. Separated is always 0 here.
     */
    public void carregarProdutoConferenciaNota2(ConferenciaNotaItem2 conferenciaNotaItem2, boolean showDetalhe, boolean mostrarQuantidades, boolean considerarQuantidadeEnderecada) {
        limpaTiposConsulta();
        if (Global.getGlobal().getEmpresa().conferenciaCega())
           isConferenciaNota2Cega = true;
        else
            isConferenciaNota2 = true;
        limpaDadosAnteriores();
        codProd = conferenciaNotaItem2.getCOD_PROD();
        identificador = conferenciaNotaItem2.getIdentificador();
        double pendente = considerarQuantidadeEnderecada ? conferenciaNotaItem2.getQTD_ENDERECADA() : conferenciaNotaItem2.getQTD_CONTAGEM();
        if (conferenciaNotaItem2.getProduto() != null)
            setarProduto(conferenciaNotaItem2.getProduto(), conferenciaNotaItem2.getQTD(), pendente, 0, 0, 0, showDetalhe, mostrarQuantidades, conferenciaNotaItem2.getTAG_FRAGMENT_PRODUTO(), "N");
        else {
            new JsonProduto(getActivity(), codProd, codBarra, false, apenasOnline, true) {
                @Override
                protected void onPostExecute(Produto produto) {
                    super.onPostExecute(produto);
                    if (produto != null) {
                        // The asynchronous path passes QTD as the total, like the local path.
                        setarProduto(produto, conferenciaNotaItem2.getQTD(), pendente, 0, 0, 0, showDetalhe, mostrarQuantidades, conferenciaNotaItem2.getTAG_FRAGMENT_PRODUTO(), "N");
                    } else {
                        f.exibeAlerta(getActivity(), msgErro);
                        if (mListener != null) mListener.onLoadProduto(produto, false, identificador);
                    }
                }
            };
        }
    }

    /**
     * Endereçamento view: total is QTD_CONTAGEM, conferido is QTD_ENDERECADA and pendente is
     * Qtd_pendente_enderecamento, so separated shows QTD_ENDERECADA. It always opens in detail
     * with quantities, and isCadastroConferencia also fills and shows the full information block.
     */
    public void carregarProdutoConferenciaNota2Enderecamento(ConferenciaNotaItem2 conferenciaNotaItem2, ConferenciaNotaItem2Enderecamento conferenciaNotaItem2Enderecamento) {
        limpaTiposConsulta();
        isCadastroConferencia = true;
        limpaDadosAnteriores();
        codProd = conferenciaNotaItem2.getCOD_PROD();
        identificador = conferenciaNotaItem2.getIdentificador();
        double total = conferenciaNotaItem2.getQTD_CONTAGEM();
        double conferido = conferenciaNotaItem2.getQTD_ENDERECADA();
        double pendente = conferenciaNotaItem2.getQtd_pendente_enderecamento();
        if (conferenciaNotaItem2.getProduto() != null)
            setarProduto(conferenciaNotaItem2.getProduto(), total, pendente, conferido, 0, 0, true, true, conferenciaNotaItem2.getTAG_FRAGMENT_PRODUTO(), "N");
        else {
            new JsonProduto(getActivity(), codProd, codBarra, false, apenasOnline, true) {
                @Override
                protected void onPostExecute(Produto produto) {
                    super.onPostExecute(produto);
                    if (produto != null) {
                        setarProduto(produto, total, pendente, conferido, 0, 0, true, true, conferenciaNotaItem2.getTAG_FRAGMENT_PRODUTO(), "N");
                    } else {
                        f.exibeAlerta(getActivity(), msgErro);
                        if (mListener != null) mListener.onLoadProduto(produto, false, identificador);
                    }
                }
            };
        }
    }

    /**
     * pendente comes from QTD_ENDERECADA or QTD_LOCAL depending on considerarQuantidadeEnderecada;
     * QTD is the total. The volume listeners parse tag field 0 as an integer qtd.
     */
    public void carregarProdutoConferenciaNota2Volume(ConferenciaNota2VolumeItem conferenciaNota2VolumeItem, boolean showDetalhe, boolean considerarQuantidadeEnderecada) {
        limpaTiposConsulta();
        isConferenciaNota2Volume = true;
        limpaDadosAnteriores();
        codProd = conferenciaNota2VolumeItem.getCOD_PROD();
        identificador = conferenciaNota2VolumeItem.getIdentificador();
        double pendente = considerarQuantidadeEnderecada ? conferenciaNota2VolumeItem.getQTD_ENDERECADA() : conferenciaNota2VolumeItem.getQTD_LOCAL();
        if (conferenciaNota2VolumeItem.getProduto() != null)
            setarProduto(conferenciaNota2VolumeItem.getProduto(), conferenciaNota2VolumeItem.getQTD(), pendente, 0, 0, 0, showDetalhe, true, conferenciaNota2VolumeItem.getTAG_FRAGMENT_PRODUTO(), "N");
        else {
            new JsonProduto(getActivity(), codProd, codBarra, false, apenasOnline, true) {
                @Override
                protected void onPostExecute(Produto produto) {
                    super.onPostExecute(produto);
                    if (produto != null) {
                        setarProduto(produto, conferenciaNota2VolumeItem.getQTD(), pendente, 0, 0, 0, showDetalhe, true, conferenciaNota2VolumeItem.getTAG_FRAGMENT_PRODUTO(), "N");
                    } else {
                        f.exibeAlerta(getActivity(), msgErro);
                        if (mListener != null) mListener.onLoadProduto(produto, false, identificador);
                    }
                }
            };
        }
    }

    /**
     * Only QTD is passed, as total; pending and separated are 0, so isExcluido is true only when
     * QTD is 0.
     */
    public void carregarProdutoSelecaoProdLote(SelecaoProdItem selecaoProdItem, boolean showDetalhe) {
        limpaTiposConsulta();
        isSelecaoProdLoteSaida = true;
        limpaDadosAnteriores();
        codProd = selecaoProdItem.getCOD_PROD();
        identificador = selecaoProdItem.getIdentificador();

        if (selecaoProdItem.getProduto() != null)
            setarProduto(selecaoProdItem.getProduto(), selecaoProdItem.getQTD(), 0, 0, 0, 0, showDetalhe, true, selecaoProdItem.getTAG_FRAGMENT_PRODUTO(), "N");
        else {
            double total = selecaoProdItem.getQTD();
            new JsonProduto(getActivity(), codProd, codBarra, false, apenasOnline, true) {
                @Override
                protected void onPostExecute(Produto produto) {
                    super.onPostExecute(produto);
                    if (produto != null) {
                        setarProduto(produto, total, 0, 0, 0, 0, showDetalhe, true, selecaoProdItem.getTAG_FRAGMENT_PRODUTO(), "N");
                    } else {
                        f.exibeAlerta(getActivity(), msgErro);
                        if (mListener != null) mListener.onLoadProduto(produto, false, identificador);
                    }
                }
            };
        }
    }

    /**
     * Same shape as seleção: QTD as total and zeros elsewhere; the reposição listeners parse tag
     * fields 2 and 3 as integers.
     */
    public void carregarProdutoReposicao(ReposicaoPed reposicaoPed, boolean showDetalhe) {
        limpaTiposConsulta();
        isReposicao = true;
        limpaDadosAnteriores();
        codProd = reposicaoPed.getCOD_PROD();
        identificador = reposicaoPed.getIdentificador();

        if (reposicaoPed.getProduto() != null)
            setarProduto(reposicaoPed.getProduto(), reposicaoPed.getQTD(), 0, 0, 0, 0, showDetalhe, true, reposicaoPed.getTAG_FRAGMENT_PRODUTO(), "N");
        else {
            double total = reposicaoPed.getQTD();
            new JsonProduto(getActivity(), codProd, codBarra, false, apenasOnline, true) {
                @Override
                protected void onPostExecute(Produto produto) {
                    super.onPostExecute(produto);
                    if (produto != null) {
                        setarProduto(produto, total, 0, 0, 0, 0, showDetalhe, true, reposicaoPed.getTAG_FRAGMENT_PRODUTO(), "N");
                    } else {
                        f.exibeAlerta(getActivity(), msgErro);
                        if (mListener != null) mListener.onLoadProduto(produto, false, identificador);
                    }
                }
            };
        }
    }

    /**
     * Skips the lookup when the value equals the stored codProd or codBarra, so repeated scans
     * keep the card, though the mode still switches to seção. Values of up to 5 characters are
     * looked up as product codes after f.lPad, longer ones as barcodes; the local DBProduto is
     * tried first and JsonProduto only when it finds nothing. The views are not cleared first.
     */
    public void carregarProdutoSecao(String codBarraOuProduto) {
        limpaTiposConsulta();
        isSecao = true;
        if (!codBarraOuProduto.equals(codProd) && !codBarraOuProduto.equals(codBarra)) {
            Produto produto;
            if (codBarraOuProduto != null && codBarraOuProduto.length() <= 5) {
                codBarra = "";
                codProd = f.lPad(codBarraOuProduto, 5, "0");
                produto = DBProduto.getProdutoPorCodigo(codProd);
            } else {
                codProd = "";
                codBarra = codBarraOuProduto;
                produto = DBProduto.getProdutoPorCodBarra(codBarraOuProduto, false, false);
            }

            if (produto != null) {
                identificador = produto.getIdentificador();
                setarProduto(produto, 0, 0, 0, 0, 0, false, true, produto.getTAG_FRAGMENT_PRODUTO(), "N");
            } else {
                new JsonProduto(getActivity(), codProd, codBarra, false, apenasOnline, false) {
                    @Override
                    protected void onPostExecute(Produto produto) {
                        super.onPostExecute(produto);
                        if (produto != null) {
                            identificador = produto.getIdentificador();
                            setarProduto(produto, 0, 0, 0, 0, 0, false, true, produto.getTAG_FRAGMENT_PRODUTO(), "N");
                        } else {
                            f.exibeAlerta(getActivity(), msgErro);
                            if (mListener != null) mListener.onLoadProduto(produto, false, identificador);
                        }
                    }
                };
            }
        }
    }

    /**
     * Consulta defaulting to the compact view.
     */
    public void carregarProdutoConsulta(String codBarraOuProduto) {
        carregarProdutoConsulta(codBarraOuProduto, false);
    }

    /**
     * Unlike seção this always goes through JsonProduto, passing true as its fourth argument, and
     * shows a non-cancellable spinner (mProgressDialog and context belong to the JsonProduto
     * subclass) that is dismissed before the result is handled. identificador changes only on
     * success, so a failure reports the previous item's identificador.
     */
    public void carregarProdutoConsulta(String codBarraOuProduto, boolean showDetalheInicial) {
        limpaTiposConsulta();
        isConsulta = true;
        if (codBarraOuProduto != null && codBarraOuProduto.length() <= 5) {
            codBarra = "";
            codProd = f.lPad(codBarraOuProduto, 5, "0");
        } else {
            codProd = "";
            codBarra = codBarraOuProduto;
        }

        new JsonProduto(getActivity(), codProd, codBarra, true, apenasOnline, false) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mProgressDialog = new ProgressDialog(context);
                mProgressDialog.setMessage("Buscando Produto...");
                mProgressDialog.setIndeterminate(false);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
            }

            @Override
            protected void onPostExecute(Produto produto) {
                super.onPostExecute(produto);
                mProgressDialog.dismiss();
                if (produto != null) {
                    identificador = produto.getIdentificador();
                    setarProduto(produto, 0, 0, 0, 0, 0, showDetalheInicial, true, produto.getTAG_FRAGMENT_PRODUTO(), "N");
                } else {
                    f.exibeAlerta(getActivity(), msgErro);
                    if (mListener != null) mListener.onLoadProduto(produto, false, identificador);
                }
            }
        };
    }

    /**
     * Shows an already loaded Produto without any lookup or clearing; produto must be non-null
     * because its identificador is read first.
     */
    public void carregarProdutoConsulta(Produto produto, boolean showDetalheInicial) {
        limpaTiposConsulta();
        isConsulta = true;
        identificador = produto.getIdentificador();
        setarProduto(produto, 0, 0, 0, 0, 0, showDetalheInicial, true, produto.getTAG_FRAGMENT_PRODUTO(), "N");
    }

    // -----------------------------------------------------------------------------------------------------------------------------------

    private void setarProduto(Produto produto, double total, double pendente, double conferido, double conferidoLocal, double faltaLocal, boolean showDetalhe, boolean mostrarQuantidades, String tagFragment, String geladoOuQuebrado) {
        // Common fill path for every loader; produto is stored first because setaImagem reads
        // this.produto rather than its argument.
        this.produto = produto;
        this.produtoCarregado = this.produto;

        // Texts run before visibilities, because setaVisibilidades reads the etGelado text written
        // by setaTextos, and the button tags must exist before any tap.
        setaTextos(produto, total, pendente, conferido, conferidoLocal, faltaLocal, mostrarQuantidades, tagFragment, geladoOuQuebrado);
        setaImagem(this.produto.getIMAGEM());
        setarCores();
        setaVisibilidades();

        // The caller's showDetalhe decides the starting mode; apenasSimplificado only blocks later
        // taps, so a loader asked for detail still opens it.
        if (showDetalhe)
            showDetalhe();
        else
            showSimplificado();

        // The listener hears ok=true only after the card is fully filled, so a host can read
        // getProduto and the view state inside the callback.
        if (mListener != null)
            mListener.onLoadProduto(this.produto, true, identificador);
    }

    /**
     * Blanks texts, resets both images to the unavailable picture and hides the detail quantities,
     * all ten buttons and the situation labels; the mode flags, etGelado and the button tags are
     * left as they are.
     */
    public void limpaDadosAnteriores() {

        ivImagem.setImageResource(R.drawable.imagem_indisponivel);
        etDescricao.setText("");
        etCod.setText("");
        etEan13.setText("");
        etDun14.setText("");
        etQtdPendente.setText("");
        etQtdTotal.setText("");
        etSecao.setText("");

        ivImagemDetalhe.setImageResource(R.drawable.imagem_indisponivel);
        etDescricaoDetalhe.setText("");
        etCodDetalhe.setText("");
        etEan13Detalhe.setText("");
        etDun14Detalhe.setText("");
        etEstoqueDisponivel2Detalhe.setText("");
        etQtdPendenteDetalhe.setText("");
        etQtdTotalDetalhe.setText("");
        etQtdSeparadoDetalhe.setText("");
        etSecaoDetalhe.setText("");

        etQtdPendenteDetalhe.setVisibility(View.GONE);
        etQtdTotalDetalhe.setVisibility(View.GONE);
        etQtdSeparadoDetalhe.setVisibility(View.GONE);

        btnConfirmar.setVisibility(View.GONE);
        btnCancelar.setVisibility(View.GONE);
        btnFalta.setVisibility(View.GONE);
        btnRemoverSecao.setVisibility(View.GONE);
        btnRemover.setVisibility(View.GONE);
        btnConfirmarSimplificado.setVisibility(View.GONE);
        btnCancelarSimplificado.setVisibility(View.GONE);
        btnFaltaSimplificado.setVisibility(View.GONE);
        btnRemoverSecaoSimplificado.setVisibility(View.GONE);
        btnRemoverSimplificado.setVisibility(View.GONE);

        etUnPdvDetalhe.setText("");
        etPesoDetalhe.setText("");
        etPreco1Detalhe.setText("");
        etPreco2Detalhe.setText("");
        etNcmDetalhe.setText("");
        etGrupoDetalhe.setText("");
        etSubrupoDetalhe.setText("");
        etMarcaDetalhe.setText("");
        etFornecedorDetalhe.setText("");
        etMultiploVendaDetalhe.setText("");
        etDiasValidadeDetalhe.setText("");

        tvEstoqueDisponivelDetalhe.setText("");
        tvEstoquePendenteDetalhe.setText("");
        tvEstoqueCarregamentoDetalhe.setText("");
        tvEstoqueSaldoDetalhe.setText("");

        tvEstoqueLocal1Detalhe.setText("");
        tvEstoqueLocal2Detalhe.setText("");
        tvEstoqueLocal3Detalhe.setText("");

        tvAtivoDetalhe.setVisibility(View.GONE);
        tvInativoDetalhe.setVisibility(View.GONE);
        tvExtintoDetalhe.setVisibility(View.GONE);
    }

    /**
     * Exactly one of the two expandable layouts is open after either call, and isExpanded reports
     * the detail one.
     */
    public void showSimplificado() {
        elDetalhe.collapse();
        elQtd.expand();
    }

    public void showDetalhe() {
        elQtd.collapse();
        elDetalhe.expand();
    }

    /**
     * apenasOnline is read when a loader builds its JsonProduto, so a change affects only lookups
     * started afterwards.
     */
    public boolean isApenasOnline() {
        return apenasOnline;
    }

    public void setApenasOnline(boolean apenasOnline) {
        this.apenasOnline = apenasOnline;
    }

    /**
     * A null argument keeps the previous caption; "ok" is stored as "OK" (default-locale upper
     * case).
     */
    public void setTextoConfirmar(String textoConfirmar) {
        if (textoConfirmar != null)
            this.textoConfirmar = textoConfirmar.toUpperCase();
    }

    public void setTextoCancelar(String textoCancelar) {
        if (textoCancelar != null)
            this.textoCancelar = textoCancelar.toUpperCase();
    }

    public void setTextoFalta(String textoFalta) {
        if (textoFalta != null)
            this.textoFalta = textoFalta.toUpperCase();
    }

    public void setTextoRemover(String textoRemover) {
        if (textoRemover != null)
            this.textoRemover = textoRemover.toUpperCase();
    }

    public void setTextoRemoverSecao(String textoRemoverSecao) {
        if (textoRemoverSecao != null)
            this.textoRemoverSecao = textoRemoverSecao.toUpperCase();
    }

    public void setApenasDetalhe(boolean apenasDetalhe) {
        this.apenasDetalhe = apenasDetalhe;
    }

    /**
     * Only the tap handlers read this, so setting it does not collapse a detail view that is
     * already open.
     */
    public void setApenasSimplificado(boolean apenasSimplificado) {
        this.apenasSimplificado = apenasSimplificado;
    }

    private void setaTextos(Produto produto, double total, double pendente, double conferido, double conferidoLocal,
                            double faltaLocal, boolean mostrarQuantidades, String tag, String geladoOuQuebrado) {
        // The code line joins COD and COD_NO_FOR with " / "; the EAN line appends the unit, and
        // the DUN14 line appends "x" plus QTD_CONV truncated to int, so QTD_CONV 12.7 shows "x12".
        etCod.setText(produto.getCOD() + " / " + produto.getCOD_NO_FOR());
        etGelado.setText(geladoOuQuebrado);
        etDescricao.setText(produto.getDESCRICAO());
        etEan13.setText(produto.getEAN() + " " + produto.getUNIDADE());
        etDun14.setText(produto.getDUN14() + " x" + (int) produto.getQTD_CONV());
        etSecao.setText(produto.getSecaoDesc());
        // Detail texts are copied from the compact ones, so both views show the same strings.
        etCodDetalhe.setText(etCod.getText().toString());
        etDescricaoDetalhe.setText(etDescricao.getText().toString());
        etEan13Detalhe.setText(etEan13.getText().toString());
        etDun14Detalhe.setText(etDun14.getText().toString());
        etEstoqueDisponivel2Detalhe.setText(f.formataTextoQtdProduto(produto.getQTD_ATU_B(), produto));
        etSecaoDetalhe.setText(etSecao.getText().toString());

        // Shared with atualizaQuantidadesCarga and atualizaQuantidadesOrcamento, which refresh
        // quantities without a full reload.
        atualizaQuantidadesProduto(produto, total, pendente, conferido, conferidoLocal, faltaLocal, mostrarQuantidades);

        // EXTINTO "S" takes precedence over SITUACAO; otherwise SITUACAO "1" shows the active
        // label and any other value the inactive one. Neither getter may return null, because
        // equals is called on them.
        if (produto.getEXTINTO().equals("S")) {
            tvExtintoDetalhe.setVisibility(View.VISIBLE);
            tvAtivoDetalhe.setVisibility(View.GONE);
            tvInativoDetalhe.setVisibility(View.GONE);
        } else {
            if (produto.getSITUACAO().equals("1")) {
                tvExtintoDetalhe.setVisibility(View.GONE);
                tvAtivoDetalhe.setVisibility(View.VISIBLE);
                tvInativoDetalhe.setVisibility(View.GONE);
            } else {
                tvExtintoDetalhe.setVisibility(View.GONE);
                tvAtivoDetalhe.setVisibility(View.GONE);
                tvInativoDetalhe.setVisibility(View.VISIBLE);
            }
        }

        // Both branches of the TIPO_EXIBICAO_QTD test give every button the same caption and the
        // same tag, so the tag format the click handlers split does not depend on this setting.
        // isExcluido becomes true when total is 0 or pendente negative, e.g. total 5 with pendente
        // -1.
        if (Global.getGlobal().getConfiguracao().getTIPO_EXIBICAO_QTD().equals(0)) {
            btnConfirmar.setText(textoConfirmar);
            btnConfirmar.setTag(tag);
            btnConfirmarSimplificado.setText(textoConfirmar);
            btnConfirmarSimplificado.setTag(tag);
            btnCancelar.setText(textoCancelar);
            btnCancelar.setTag(tag);
            btnCancelarSimplificado.setText(textoCancelar);
            btnCancelarSimplificado.setTag(tag);
            btnFalta.setText(textoFalta);
            btnFalta.setTag(tag);
            btnFaltaSimplificado.setText(textoFalta);
            btnFaltaSimplificado.setTag(tag);

            btnRemoverSecao.setText(textoRemoverSecao);
            btnRemoverSecao.setTag(tag);
            btnRemoverSecaoSimplificado.setText(textoRemoverSecao);
            btnRemoverSecaoSimplificado.setTag(tag);

            btnRemover.setText(textoRemover);
            btnRemover.setTag(tag);
            btnRemoverSimplificado.setText(textoRemover);
            btnRemoverSimplificado.setTag(tag);

            isExcluido = total == 0 || pendente < 0;
        } else {
            btnConfirmar.setText(textoConfirmar);
            btnConfirmar.setTag(tag);
            btnConfirmarSimplificado.setText(textoConfirmar);
            btnConfirmarSimplificado.setTag(tag);
            btnCancelar.setText(textoCancelar);
            btnCancelar.setTag(tag);
            btnCancelarSimplificado.setText(textoCancelar);
            btnCancelarSimplificado.setTag(tag);
            btnFalta.setText(textoFalta);
            btnFalta.setTag(tag);
            btnFaltaSimplificado.setText(textoFalta);
            btnFaltaSimplificado.setTag(tag);

            btnRemoverSecao.setText(textoRemoverSecao);
            btnRemoverSecao.setTag(tag);
            btnRemoverSecaoSimplificado.setText(textoRemoverSecao);
            btnRemoverSecaoSimplificado.setTag(tag);

            btnRemover.setText(textoRemover);
            btnRemover.setTag(tag);
            btnRemoverSimplificado.setText(textoRemover);
            btnRemoverSimplificado.setTag(tag);

            isExcluido = total == 0 || pendente < 0;
        }

        // Extra fields only for consulta and cadastro: UN_PDV blank unless positive, PESO blank
        // when null or not positive and otherwise suffixed with "kg" (2.5 shows "2.5kg"),
        // fornecedor as COD_FORN-name only when COD_FORN is non-empty, and MULTIPLO_VENDA
        // truncated to int. Other modes keep the empty texts from limpaDadosAnteriores.
        if (isConsulta || isCadastroConferencia) {
            etUnPdvDetalhe.setText(produto.getUN_PDV() > 0 ? Integer.toString(produto.getUN_PDV()) : "");
            etPesoDetalhe.setText(produto.getPESO() != null && produto.getPESO() > 0 ? produto.getPESO() + "kg" : "");

            etPreco1Detalhe.setText(f.formatoMoeda(produto.getPREC_V_01()));
            etPreco2Detalhe.setText(f.formatoMoeda(produto.getPREC_V_02()));
            etNcmDetalhe.setText(produto.getNCM());
            etGrupoDetalhe.setText(produto.getNomeGrupo());
            etSubrupoDetalhe.setText(produto.getNomeSubgrupo());
            etMarcaDetalhe.setText(produto.getNomeMarca());
            etFornecedorDetalhe.setText(produto.getCOD_FORN() != null && !produto.getCOD_FORN().isEmpty() ? produto.getCOD_FORN() + "-" + produto.getNomeFornecedor() : "");
            etMultiploVendaDetalhe.setText((int) produto.getMULTIPLO_VENDA() + "");
            etDiasValidadeDetalhe.setText(produto.getDIAS_VALIDADE() + "");
        }
    }

    /**
     * Needs an attached activity, since getActivity is the context for resolving the resource ids
     * in cor1, cor2 and cor3.
     */
    public void setarCores() {
        etQtdPendente.setTextColor(ContextCompat.getColor(getActivity(), cor1));
        etQtdPendenteDetalhe.setTextColor(ContextCompat.getColor(getActivity(), cor1));
        etQtdSeparadoDetalhe.setTextColor(ContextCompat.getColor(getActivity(), cor2));
        etQtdTotalDetalhe.setTextColor(ContextCompat.getColor(getActivity(), cor3));
    }

    /**
     * The file and download name both come from produto.getIMAGEM(), not from the IMAGEM argument,
     * which is only kept in imagemAnterior; this.produto must therefore be set before the call. On
     * failure the image views keep whatever they showed before.
     */
    private void setaImagem(final String IMAGEM) {
        final File arquivo = new File(App.getDiretorioImagens(), produto.getIMAGEM());
        new DownloadImagemTask(getActivity(), arquivo, produto.getIMAGEM()) {
            @Override
            protected void onPostExecute(Boolean OK) {
                super.onPostExecute(OK);
                if (OK) {
                    // Both views share one set of options: ARGB_8888 decoding, fit-center
                    // downsampling, no disk cache, gray placeholder and the unavailable picture on
                    // error.
                    final RequestOptions options = new RequestOptions()
                            .format(DecodeFormat.PREFER_ARGB_8888)
                            .downsample(DownsampleStrategy.FIT_CENTER)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .encodeFormat(Bitmap.CompressFormat.JPEG)
                            .placeholder(R.color.gray)
                            .error(R.drawable.imagem_indisponivel)
                            .dontAnimate();
                    // The same downloaded file feeds the compact and the detail image; invalidate
                    // forces each view to redraw.
                    f.carregarImagem(getActivity(), arquivo, produto.getIMAGEM(), ivImagem, options, produto.getIMAGEM());
                    ivImagem.invalidate();
                    f.carregarImagem(getActivity(), arquivo, produto.getIMAGEM(), ivImagemDetalhe, options, produto.getIMAGEM());
                    ivImagemDetalhe.invalidate();
                }
            }
        };
        imagemAnterior = IMAGEM;
    }

    private void setaVisibilidades() {
        // Each vis(...) call lists the modes in which a view appears, and vis returns VISIBLE if
        // any listed flag is true; the code field is in every mode's list, so it shows whenever a
        // mode is set.
        etCod.setVisibility(vis(isCarga, isOrcamento, isSecao, isNotaFiscal, isNotaFiscalCega, isConferenciaNota2, isConferenciaNota2Volume, isConferenciaNota2Cega, isConsulta, isBalanco, isViagem, isViagem2, isOrcamentoRetorno, isCadastroConferencia, isSelecaoProdLoteSaida, isOrcamentoRetorno, isReposicao));
        // The ice icon shows only in carga mode and only when etGelado holds exactly "S", the
        // GELADO value of the cargaItem; every other loader passes "N".
        if (isCarga)
            ivGelo.setVisibility(((etGelado.getText().toString().equals("S"))) ? View.VISIBLE : View.GONE);
        else
            ivGelo.setVisibility(View.GONE);
        etDescricao.setVisibility(vis(isCarga, isOrcamento, isSecao, isNotaFiscal, isNotaFiscalCega, isConferenciaNota2, isConferenciaNota2Volume, isConferenciaNota2Cega, isConsulta, isBalanco, isViagem, isViagem2, isOrcamentoRetorno, isCadastroConferencia, isSelecaoProdLoteSaida, isReposicao));
        etEan13.setVisibility(vis(isCarga, isOrcamento, isSecao, isNotaFiscal, isNotaFiscalCega, isConferenciaNota2, isConferenciaNota2Volume, isConferenciaNota2Cega, isConsulta, isBalanco, isViagem, isViagem2, isOrcamentoRetorno, isCadastroConferencia, isSelecaoProdLoteSaida, isReposicao));
        etDun14.setVisibility(vis(isCarga, isOrcamento, isSecao, isNotaFiscal, isNotaFiscalCega, isConferenciaNota2, isConferenciaNota2Volume, isConferenciaNota2Cega, isConsulta, isBalanco, isViagem, isViagem2, isOrcamentoRetorno, isCadastroConferencia, isSelecaoProdLoteSaida, isReposicao));
        etSecao.setVisibility(vis(isCarga, isOrcamento, isSecao, isNotaFiscal, isNotaFiscalCega, isConferenciaNota2, isConferenciaNota2Volume, isConferenciaNota2Cega, isConsulta, isBalanco, isViagem, isViagem2, isOrcamentoRetorno, isCadastroConferencia, isSelecaoProdLoteSaida, isReposicao));
        // The pending quantity is hidden only in seção and consulta; the compact total shows only
        // for carga, orçamento, nota (not cega), cadastro and seleção.
        etQtdPendente.setVisibility(vis(isCarga, isOrcamento, isNotaFiscal, isNotaFiscalCega, isConferenciaNota2, isConferenciaNota2Volume, isConferenciaNota2Cega, isBalanco, isViagem, isViagem2, isOrcamentoRetorno, isCadastroConferencia, isSelecaoProdLoteSaida, isReposicao));
        etQtdTotal.setVisibility(vis(isCarga, isOrcamento, isNotaFiscal, isCadastroConferencia, isSelecaoProdLoteSaida));

        etCodDetalhe.setVisibility(vis(isCarga, isOrcamento, isSecao, isNotaFiscal, isNotaFiscalCega, isConferenciaNota2, isConferenciaNota2Volume, isConferenciaNota2Cega, isConsulta, isBalanco, isViagem, isViagem2, isOrcamentoRetorno, isCadastroConferencia, isSelecaoProdLoteSaida, isReposicao));
        etDescricaoDetalhe.setVisibility(vis(isCarga, isOrcamento, isSecao, isNotaFiscal, isNotaFiscalCega, isConferenciaNota2, isConferenciaNota2Volume, isConferenciaNota2Cega, isConsulta, isBalanco, isViagem, isViagem2, isOrcamentoRetorno, isCadastroConferencia, isSelecaoProdLoteSaida, isReposicao));
        etEan13Detalhe.setVisibility(vis(isCarga, isOrcamento, isSecao, isNotaFiscal, isNotaFiscalCega, isConferenciaNota2, isConferenciaNota2Volume, isConferenciaNota2Cega, isConsulta, isBalanco, isViagem, isViagem2, isOrcamentoRetorno, isCadastroConferencia, isSelecaoProdLoteSaida, isReposicao));
        etDun14Detalhe.setVisibility(vis(isCarga, isOrcamento, isSecao, isNotaFiscal, isNotaFiscalCega, isConferenciaNota2, isConferenciaNota2Volume, isConferenciaNota2Cega, isConsulta, isBalanco, isViagem, isViagem2, isOrcamentoRetorno, isCadastroConferencia, isSelecaoProdLoteSaida, isReposicao));
        // Estoque disponível 2 is listed for every mode except balanço, so counting screens do not
        // show the stored stock figure.
        etEstoqueDisponivel2Detalhe.setVisibility(vis(isCarga, isOrcamento, isSecao, isNotaFiscal, isNotaFiscalCega, isConferenciaNota2, isConferenciaNota2Volume, isConferenciaNota2Cega, isConsulta, isViagem, isViagem2, isOrcamentoRetorno, isCadastroConferencia, isSelecaoProdLoteSaida, isReposicao));
        etSecaoDetalhe.setVisibility(vis(isCarga, isOrcamento, isSecao, isNotaFiscal, isNotaFiscalCega, isConferenciaNota2, isConferenciaNota2Volume, isConferenciaNota2Cega, isConsulta, isBalanco, isViagem, isViagem2, isOrcamentoRetorno, isCadastroConferencia, isSelecaoProdLoteSaida, isReposicao));
        etQtdPendenteDetalhe.setVisibility(vis(isCarga, isOrcamento, isNotaFiscal, isNotaFiscalCega, isConferenciaNota2, isConferenciaNota2Volume, isConferenciaNota2Cega, isBalanco, isViagem, isViagem2, isOrcamentoRetorno, isCadastroConferencia, isSelecaoProdLoteSaida, isReposicao));
        // Detail total and separated quantities share the same list of modes: carga, orçamento,
        // nota, conferência nota 2, volume, cadastro, seleção and reposição, so cega modes show
        // neither.
        etQtdTotalDetalhe.setVisibility(vis(isCarga, isOrcamento, isNotaFiscal, isConferenciaNota2, isConferenciaNota2Volume, isCadastroConferencia, isSelecaoProdLoteSaida, isReposicao));
        etQtdSeparadoDetalhe.setVisibility(vis(isCarga, isOrcamento, isNotaFiscal, isConferenciaNota2, isConferenciaNota2Volume, isCadastroConferencia, isSelecaoProdLoteSaida, isReposicao));

        if (Global.getGlobal().getEmpresa().getLOCAL_ESTOQUE().equals("S")) {
            // The location block shows in every mode except cadastro de conferência, and only when
            // the company setting LOCAL_ESTOQUE is "S"; the individual rows keep the visibility
            // chosen in instanciarObjetos.
            rlEstoqueLocaisDetalhe.setVisibility(vis(isConsulta, isCarga, isOrcamento, isSecao, isNotaFiscal, isNotaFiscalCega, isConferenciaNota2, isConferenciaNota2Volume, isConferenciaNota2Cega, isBalanco, isViagem, isViagem2, isOrcamentoRetorno, isSelecaoProdLoteSaida, isReposicao));
        } else {
            rlEstoqueLocaisDetalhe.setVisibility(View.GONE);
        }

        // The full information block and UN PDV appear in consulta and cadastro; peso, marca and
        // the prices appear only in consulta.
        rlInformacoesCompletas.setVisibility(vis(isConsulta, isCadastroConferencia));
        etUnPdvDetalhe.setVisibility(vis(isConsulta, isCadastroConferencia));

        etPesoDetalhe.setVisibility(vis(isConsulta));
        // When the Empresa company check is true, both prices stay hidden unless the logged user's
        // COD_FUNC is one of the two codes listed; otherwise they follow the consulta rule.
        if(Empresa.isARMAZEMDOSCOSMETICOS() && !f.in(Global.getGlobal().getUsuario().getCOD_FUNC(), "139", "142"))
            etPreco1Detalhe.setVisibility(View.GONE);
        else
            etPreco1Detalhe.setVisibility(vis(isConsulta));
        if(Empresa.isARMAZEMDOSCOSMETICOS() && !f.in(Global.getGlobal().getUsuario().getCOD_FUNC(), "139", "142"))
            etPreco2Detalhe.setVisibility(View.GONE);
        else
            etPreco2Detalhe.setVisibility(vis(isConsulta));
        etNcmDetalhe.setVisibility(vis(isConsulta, isCadastroConferencia));
        etMarcaDetalhe.setVisibility(vis(isConsulta));
        etFornecedorDetalhe.setVisibility(vis(isConsulta, isCadastroConferencia));

        if (Empresa.isSERGIO()) { // Para essa empresa, grupo e subgrupo ficam ocultos e múltiplo de venda e dias de validade são exibidos

            etGrupoDetalhe.setVisibility(View.GONE);
            etSubrupoDetalhe.setVisibility(View.GONE);

            etMultiploVendaDetalhe.setVisibility(vis(isConsulta, isCadastroConferencia));
            etDiasValidadeDetalhe.setVisibility(vis(isConsulta, isCadastroConferencia));

            // Inside this branch, in carga mode, a second company check combined with a non-empty
            // CARGA_SEPARACAO_ATIVA hides the pending quantity and estoque disponível 2 in the
            // detail view.
            if (isCarga && Empresa.isMONGOIOS() && !f.isNullOrEmpty(Global.getGlobal().getEmpresa().getCARGA_SEPARACAO_ATIVA())) {
                etQtdPendenteDetalhe.setVisibility(View.GONE);
                etEstoqueDisponivel2Detalhe.setVisibility(View.GONE);
            }
        } else {
            etGrupoDetalhe.setVisibility(vis(isConsulta));
            etSubrupoDetalhe.setVisibility(vis(isConsulta));
            etMultiploVendaDetalhe.setVisibility(View.GONE);
            etDiasValidadeDetalhe.setVisibility(View.GONE);
        }

        // The real-stock block is hidden on every load; only buscaEstoqueReal shows it, so a host
        // must call that after the product has loaded.
        rlEstoqueRealDetalhe.setVisibility(View.GONE);

        // Button visibilities come from the showBtn* flags, not from the mode, so the host
        // controls which actions are offered.
        setarVisibilidadesBotoes();

        // hideSecao is applied after the vis() calls, because they would otherwise bring the
        // section views back on each load.
        if (hideSecao) {
            tvSecaoLabel.setVisibility(View.GONE);
            tvSecaoDetalheLabel.setVisibility(View.GONE);
            etSecao.setVisibility(View.GONE);
            etSecaoDetalhe.setVisibility(View.GONE);
        }

        // Each label copies the final visibility of its value view, so this block must stay after
        // every rule above, including the company rules and hideSecao.
        etCodLabel.setVisibility(etCod.getVisibility());
        etEan13Label.setVisibility(etEan13.getVisibility());
        etDun14Label.setVisibility(etDun14.getVisibility());
        etSecaoLabel.setVisibility(etSecao.getVisibility());
        etCodLabelDetalhe.setVisibility(etCodDetalhe.getVisibility());
        etEan13LabelDetalhe.setVisibility(etEan13Detalhe.getVisibility());
        etDun14LabelDetalhe.setVisibility(etDun14Detalhe.getVisibility());
        etSecaoLabelDetalhe.setVisibility(etSecaoDetalhe.getVisibility());

        etUnPdvLabelDetalhe.setVisibility(etUnPdvDetalhe.getVisibility());
        etPesoLabelDetalhe.setVisibility(etPesoDetalhe.getVisibility());
        etPreco1LabelDetalhe.setVisibility(etPreco1Detalhe.getVisibility());
        etPreco2LabelDetalhe.setVisibility(etPreco2Detalhe.getVisibility());
        etNcmLabelDetalhe.setVisibility(etNcmDetalhe.getVisibility());
        etGrupoLabelDetalhe.setVisibility(etGrupoDetalhe.getVisibility());
        etSubrupoLabelDetalhe.setVisibility(etSubrupoDetalhe.getVisibility());
        etMarcaLabelDetalhe.setVisibility(etMarcaDetalhe.getVisibility());
        etFornecedorLabelDetalhe.setVisibility(etFornecedorDetalhe.getVisibility());
        etMultiploVendaLabelDetalhe.setVisibility(etMultiploVendaDetalhe.getVisibility());
        etDiasValidadeLabelDetalhe.setVisibility(etDiasValidadeDetalhe.getVisibility());
        etEstoqueDisponivel2LabelDetalhe.setVisibility(etEstoqueDisponivel2Detalhe.getVisibility());
    }

    /**
     * Returns VISIBLE if any argument is true and GONE otherwise, including when called with no
     * arguments; vis(false, true) gives VISIBLE and vis(false, false) gives GONE.
     */
    private int vis(boolean... parans) {
        for (boolean param : parans)
            if (param) return View.VISIBLE;
        return View.GONE;
    }

    /**
     * Takes colour resource ids, not colour values; they apply on the next setarCores, which runs
     * during each load.
     */
    public void cores(int cor1, int cor2, int cor3) {
        this.cor1 = cor1;
        this.cor2 = cor2;
        this.cor3 = cor3;
    }

    /**
     * Each action's detailed and simplified buttons share one flag, so both copies are always
     * shown or hidden together; needs the views bound.
     */
    public void setarVisibilidadesBotoes() {
        btnRemover.setVisibility(vis(showBtnRemover));
        btnRemoverSimplificado.setVisibility(vis(showBtnRemover));

        btnConfirmar.setVisibility(vis(showBtnConfirmar));
        btnConfirmarSimplificado.setVisibility(vis(showBtnConfirmar));
        btnCancelar.setVisibility(vis(showBtnCancelar));
        btnCancelarSimplificado.setVisibility(vis(showBtnCancelar));
        btnFalta.setVisibility(vis(showBtnFalta));
        btnFaltaSimplificado.setVisibility(vis(showBtnFalta));

        btnRemoverSecao.setVisibility(vis(showBtnRemoverSecao));
        btnRemoverSecaoSimplificado.setVisibility(vis(showBtnRemoverSecao));
    }

    /**
     * Only stores the flags; they reach the buttons on the next load or an explicit
     * setarVisibilidadesBotoes call.
     */
    public void configurarVisibilidadeBotoes(boolean showBtnConfirmar, boolean showBtnCancelar, boolean showBtnFalta, boolean showBtnCancelarFalta, boolean showBtnRemoverSecao, boolean showBtnRemover) {
        this.showBtnConfirmar = showBtnConfirmar;
        this.showBtnCancelar = showBtnCancelar;
        this.showBtnFalta = showBtnFalta;
        this.showBtnCancelarFalta = showBtnCancelarFalta;
        this.showBtnRemoverSecao = showBtnRemoverSecao;
        this.showBtnRemover = showBtnRemover;
    }

    /**
     * Swaps estoque disponível 2 for the real-stock block, shows "..." in all seven values, then
     * fills them from the JsonEstoqueReal callback or writes "erro" in each when ok is false. The
     * next load hides the block again.
     */
    public void buscaEstoqueReal(Produto produto) {
        etEstoqueDisponivel2Detalhe.setVisibility(View.GONE);
        etEstoqueDisponivel2LabelDetalhe.setVisibility(View.GONE);
        rlEstoqueRealDetalhe.setVisibility(View.VISIBLE);
        tvEstoqueDisponivelDetalhe.setText("...");
        tvEstoquePendenteDetalhe.setText("...");
        tvEstoqueCarregamentoDetalhe.setText("...");
        tvEstoqueSaldoDetalhe.setText("...");

        tvEstoqueLocal1Detalhe.setText("...");
        tvEstoqueLocal2Detalhe.setText("...");
        tvEstoqueLocal3Detalhe.setText("...");

        // Unit data is copied into finals so the callback formats with the product given here,
        // even if another product has loaded by the time the answer arrives.
        final double qtd_conv = produto.getQTD_CONV();
        final String un = produto.getUNIDADE();
        final String un_conv = produto.getUNID_CONV();

        new JsonEstoqueReal(getActivity(), produto.getCOD(), (ok, estoque_disponivel, estoque_pendente, estoque_carregamento, estoque_saldo, estoque_outro, estoque_local1, estoque_local2, estoque_local3) -> {
            if (ok) {
                tvEstoqueDisponivelDetalhe.setText(f.formataTextoQtdProduto((double) estoque_disponivel, qtd_conv, un, un_conv));
                tvEstoquePendenteDetalhe.setText(f.formataTextoQtdProduto((double) estoque_pendente, qtd_conv, un, un_conv));
                tvEstoqueCarregamentoDetalhe.setText(f.formataTextoQtdProduto((double) estoque_carregamento, qtd_conv, un, un_conv));
                tvEstoqueSaldoDetalhe.setText(f.formataTextoQtdProduto((double) estoque_saldo, qtd_conv, un, un_conv));
                tvEstoqueLocal1Detalhe.setText(f.formataTextoQtdProduto((double) estoque_local1, qtd_conv, un, un_conv));
                tvEstoqueLocal2Detalhe.setText(f.formataTextoQtdProduto((double) estoque_local2, qtd_conv, un, un_conv));
                tvEstoqueLocal3Detalhe.setText(f.formataTextoQtdProduto((double) estoque_local3, qtd_conv, un, un_conv));
            } else {
                tvEstoqueDisponivelDetalhe.setText("erro");
                tvEstoquePendenteDetalhe.setText("erro");
                tvEstoqueCarregamentoDetalhe.setText("erro");
                tvEstoqueSaldoDetalhe.setText("erro");
                tvEstoqueLocal1Detalhe.setText("erro");
                tvEstoqueLocal2Detalhe.setText("erro");
                tvEstoqueLocal3Detalhe.setText("erro");
            }
        });

    }

    /**
     * Whatever the argument, the four section views are hidden at once; passing false only stops
     * setaVisibilidades from hiding them again, so they come back on the next load.
     */
    public void setHideSecao(boolean hideSecao) {
        this.hideSecao = hideSecao;
        tvSecaoLabel.setVisibility(View.GONE);
        tvSecaoDetalheLabel.setVisibility(View.GONE);
        etSecao.setVisibility(View.GONE);
        etSecaoDetalhe.setVisibility(View.GONE);
    }

    /**
     * True while the detail layout is open, i.e. after showDetalhe until showSimplificado.
     */
    public boolean isExpanded() {
        return elDetalhe.isExpanded();
    }

    public Produto getProduto() {
        return this.produto;
    }

    /**
     * Refreshes only the quantity texts, always with mostrarQuantidades true; the item's attached
     * Produto supplies the unit data, so getProduto() must be non-null, and isExcluido and the
     * button tags stay as they were.
     */
    public void atualizaQuantidadesCarga(CargaItem cargaItem) {
        atualizaQuantidadesProduto(cargaItem.getProduto(), cargaItem.getQTD(), cargaItem.getQtd_pendente(), cargaItem.getQTD_CONFERIDO(), cargaItem.getQTD_CONFERIDO_LOCAL(), cargaItem.getQTD_FALTA_LOCAL() + cargaItem.getQTD_FALTA_CONFERENCIA_LOCAL(), true);
    }

    public void atualizaQuantidadesOrcamento(OrcamentoItem orcamentoItem) {
        atualizaQuantidadesProduto(orcamentoItem.getProduto(), orcamentoItem.getQTD(), orcamentoItem.getQtd_pendente(), orcamentoItem.getQTD_CONFERIDO(), orcamentoItem.getQTD_CONFERIDO_LOCAL(), orcamentoItem.getQTD_FALTA_LOCAL() + orcamentoItem.getQTD_FALTA_CONFERENCIA_LOCAL(), true);
    }

    /**
     * mostrarQuantidades false blanks all five texts; otherwise pending and total are formatted
     * with QTD_CONV, UNIDADE and UNID_CONV, and separated shows conferidoLocal + conferido, e.g. 3
     * + 2 formats 5.
     */
    private void atualizaQuantidadesProduto(Produto produto, double total, double pendente, double conferido, double conferidoLocal, double faltaLocal, boolean mostrarQuantidades) {
        if (!mostrarQuantidades) {
            etQtdPendente.setText("");
            etQtdTotal.setText("");
            etQtdPendenteDetalhe.setText("");
            etQtdTotalDetalhe.setText("");
            etQtdSeparadoDetalhe.setText("");
        } else {
            etQtdPendente.setText(f.formataTextoQtdProduto(pendente, produto.getQTD_CONV(), produto.getUNIDADE(), produto.getUNID_CONV()));
            etQtdTotal.setText(f.formataTextoQtdProduto(total, produto.getQTD_CONV(), produto.getUNIDADE(), produto.getUNID_CONV()));
            etQtdPendenteDetalhe.setText(f.formataTextoQtdProduto(pendente, produto.getQTD_CONV(), produto.getUNIDADE(), produto.getUNID_CONV()));
            etQtdTotalDetalhe.setText(f.formataTextoQtdProduto(total, produto.getQTD_CONV(), produto.getUNIDADE(), produto.getUNID_CONV()));
            etQtdSeparadoDetalhe.setText(f.formataTextoQtdProduto(conferidoLocal + conferido, produto.getQTD_CONV(), produto.getUNIDADE(), produto.getUNID_CONV()));
        }
    }

    /**
     * Must run before a loader sets its own flag, because vis() shows a view when any flag is true
     * and a leftover flag from the previous mode would keep extra views visible.
     */
    private void limpaTiposConsulta() {
        isConsulta = false;
        isCarga = false;
        isSecao = false;
        isNotaFiscal = false;
        isNotaFiscalCega = false;
        isConferenciaNota2 = false;
        isConferenciaNota2Cega = false;
        isConferenciaNota2Volume = false;
        isCadastroConferencia = false;
        isBalanco = false;
        isViagem = false;
        isViagem2 = false;
        isOrcamento = false;
        isOrcamentoRetorno = false;
        isSelecaoProdLoteSaida = false;
        isReposicao = false;
    }

    /**
     * Returns "" instead of null before any item has set identificador.
     */
    public String getIdentificador() {
        if (identificador != null)
            return identificador;
        return "";
    }

    // -----------------------------------------------------------------------------------------------------------------

    public interface OnLoadProduto {
        /**
         * ok is false only with a null produto after a failed lookup; id is the identificador at
         * that moment.
         */
        void onLoadProduto(Produto produto, boolean ok, String id);
    }

    public interface OnConfirm {
        void onConfirm(String id);
    }

    public interface OnConfirmCargaItem {
        /**
         * codBarraInformado receives tag field 2, read without a length check.
         */
        void onConfirm(String idCargaItem, String codBarraInformado);
    }

    public interface OnConfirmConferenciaNota2Item {
        /**
         * dataValidade comes from tag field 2 and is null when that field is missing, empty or
         * "null".
         */
        void onConfirm(String idConferenciaNota2Item, LocalDate dataValidade);
    }

    public interface OnConfirmBalancoItemSecaoVencimento {
        /**
         * codBarraInformado is tag field 1 and dataValidade tag field 2.
         */
        void onConfirm(String idBalancoItemSecaoVencimento, String codBarraInformado, LocalDate dataValidade);
    }

    public interface OnConfirmConferenciaNota2VolumeItem {
        /**
         * qtd is Integer.parseInt of tag field 0, so that field must hold an integer; the id is
         * field 1 and the date field 2.
         */
        void onConfirm(int qtd, String idConferenciaNota2VolumeItem, LocalDate dataValidade);
    }

    public interface OnConfirmViagemitem {
        void onConfirm(String idViagemItem, LocalDate dataValidade);
    }

    public interface OnConfirmViagem2item {
        /**
         * qtd is Integer.parseInt of tag field 2 and the date comes from field 1.
         */
        void onConfirm(int qtd, LocalDate dataValidade);
    }

    public interface OnConfirmOrcamentoRetornoItem {
        /**
         * The first parameter receives tag field 0 and the date comes from field 1.
         */
        void onConfirm(String idViagemItem, LocalDate dataValidade);
    }

    public interface OnConfirmSelecaoProdItem {
        /**
         * tipoExibicaoQtd is Integer.parseInt of tag field 3, and the date text in field 2 is read
         * without checking the array length.
         */
        public void onConfirm(String idSelecaoProdItem, String codBarraInformado, LocalDate dataValidade, int tipoExibicaoQtd);
    }

    public interface OnConfirmReposicaoItem {
        /**
         * qtdTipo and tipoExibicaoQtd are Integer.parseInt of tag fields 2 and 3; fields 0 and 1
         * pass through as strings.
         */
        public void onConfirm(String idReposicaoPedItem, String codBarraInformado, int qtdTipo, int tipoExibicaoQtd);
    }

    public interface OnCancel {
        void onCancel(String id);
    }

    public interface OnFalta {
        void onFalta(String id);
    }

    public interface OnConfirm2 {
        /**
         * codBarraInformado is tag field 1, or null when absent or the text "null".
         */
        void onConfirm2(String id, String codBarraInformado);
    }

    public interface OnCancel2 {
        void onCancel2(String id, String codBarraInformado);
    }

    // Cancelamentos -------------------------------------------------------------------------------------------------------------------------

    public interface OnCancelCargaItem {
        /**
         * Each cancel interface receives the same tag fields as its confirm counterpart, parsed
         * the same way.
         */
        void onCancel(String idCargaItem, String codBarraInformado);
    }

    public interface OnCancelConferenciaNota2Item {
        void onCancel(String idConferenciaNota2Item, LocalDate dataValidade);
    }

    public interface OnCancelConferenciaNota2VolumeItem {
        void onCancel(int qtd, String idConferenciaNota2VolumeItem, LocalDate dataValidade);
    }

    public interface OnCancelBalancoItemSecaoVencimento {
        void onCancel(String idBalancoItemSecaoVencimento, String codBarraInformado, LocalDate dataValidade);
    }

    public interface OnCancelViagemItem {
        public void onCancel(String idViagemItem, LocalDate dataValidade);
    }

    public interface OnCancelViagem2Item {
        public void onCancel(int qtd, LocalDate dataValidade);
    }

    public interface OnCancelOrcamentoRetornoItem {
        public void onCancel(String idViagemItem, LocalDate dataValidade);
    }

    public interface OnCancelSelecaoProdItem {
        public void onCancel(String idSelecaoProdItem, String codBarraInformado, LocalDate dataValidade, int tipoExibicaoQtd);
    }

    public interface OnCancelReposicaoItem {
        public void onCancel(String idReposicaoPedItem, String codBarraInformado, int qtdTipo, int tipoExibicaoQtd);
    }

    // Faltas --------------------------------------------------------------------------------------------------------------------------------
    public interface OnFalta2 {
        /**
         * Receives tag fields 0 and 1 like onConfirm2; tried right after OnFalta.
         */
        void onFalta2(String id, String codBarraInformado);
    }

    public interface OnFaltaCargaItem {
        void onFalta(String idCargaItem, String codBarraInformado);
    }

    public interface OnFaltaConferenciaNota2Item {
        void onFalta(String idConferenciaNota2Item, LocalDate dataValidade);
    }

    public interface OnFaltaViagemItem {
        public void onFalta(String idViagemItem, LocalDate dataValidade);
    }

    public interface OnFaltaViagem2Item {
        public void onFalta(int qtd, LocalDate dataValidade);
    }

    public interface OnFaltaReposicaoItem {
        public void onFalta(String idReposicaoPedItem, String codBarraInformado, int qtdTipo, int tipoExibicaoQtd);
    }

    public interface OnFaltaOrcamentoRetornoItem {
        public void onFalta(String idViagemItem, LocalDate dataValidade);
    }

    // Remoções ------------------------------------------------------------------------------------------------------------------------------

    public interface OnRemoveProdutoSecao {
        /**
         * Receives only tag field 0; called only when no viagem2 remove-from-section listener is
         * set.
         */
        void onRemoveProdutoSecao(String id);
    }

    public interface OnRemove {
        void onRemove(String id);
    }

    public interface OnRemoveCargaItem {
        void onRemove(String idCargaItem, String codBarraInformado);
    }

    public interface OnRemoveConferenciaNota2VolumeItem {
        void onRemove(int qtd, String idConferenciaNota2VolumeItem, LocalDate dataValidade);
    }

    public interface OnRemoveViagemItem {
        public void onRemove(String idViagemItem, LocalDate dataValidade);
    }

    public interface OnRemoveViagem2Item {
        public void onRemove(int qtd, LocalDate dataValidade);
    }

    public interface OnRemoveProdutoSecaoViagem2Item {
        /**
         * qtd is Integer.parseInt of tag field 2 and the date comes from field 1.
         */
        public void onRemoveProdutoSecao(int qtd, LocalDate dataValidade);
    }

    public interface OnRemoveOrcamentoRetornoItem {
        public void onRemove(String idViagemItem, LocalDate dataValidade);
    }
}
