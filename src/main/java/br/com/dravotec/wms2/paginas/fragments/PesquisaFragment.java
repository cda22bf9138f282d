/*
 * Provides a reusable search bar fragment that turns typed, key-entered or camera-read codes into
 * calls on listener interfaces. Text from etPesquisa goes through pesquisar, which normalises the
 * code, then picks a listener by the current type and by prefixes such as "SEC", "CAR" or "ORC",
 * and finally clears the field and refocuses it. Camera reads take a separate route: handleResult
 * hands the raw text to the host activity through IOnReadBarcode, which onAttach requires. The
 * camera runs only while the ExpandableLayout is fully expanded, and the flash state is read from
 * and written to Global.getGlobal().flashAtivo rather than held by the fragment.
 */
package br.com.dravotec.wms2.paginas.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.IOnReadBarcode;
import br.com.dravotec.wms2.beans.Orcamento;
import br.com.dravotec.wms2.validacoes.Mascara;
import br.com.dravotec.wms2.validacoes.f;

import com.google.android.material.textfield.TextInputEditText;
import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import net.cachapa.expandablelayout.ExpandableLayout;

public class PesquisaFragment extends Fragment implements ZXingScannerView.ResultHandler {

    /**
     * Selects how pesquisar routes a code; TYPE_NORMAL, TYPE_CONF and any value without its own
     * case fall to the default branch, which tries every prefix in turn.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_CARGA = 1;
    public static final int TYPE_SECAO = 2;
    public static final int TYPE_PRODUTO = 3;
    public static final int TYPE_NOTA_FISCAL = 4;
    public static final int TYPE_BALANCO = 5;
    public static final int TYPE_VIAGEM = 6;
    public static final int TYPE_ORCAMENTO = 7;
    public static final int TYPE_CONF = 8;
    public static final int TYPE_CONF_VOLUME = 9;
    private static final int REQUEST_CODE_CAMERA = 9999;
    private static final String ARG_COD_PROD = "codProd";
    private static final String ARG_COD_BARRA = "codBarra";
    /**
     * Read by pesquisar on every call, so setType can switch routing at any time without
     * rebuilding the view.
     */
    private int type = TYPE_NORMAL;
    /**
     * Set only by the expansion listener: true once the scanner layout reaches EXPANDED, false in
     * every other state; onResume and the delayed resume in handleResult consult it.
     */
    private boolean cameraAtiva;
    private TextInputEditText etPesquisa;
    private ImageButton btnPesquisar;
    private ImageButton btnQtd;
    private ImageButton btnLimpar;
    private ImageButton btnFlash;
    private ImageButton btnCodBarra;
    private ImageButton btnCodBarraCamera;
    private ExpandableLayout elScanner;
    private RelativeLayout rlScanner;
    /**
     * Filled from XML attributes in onInflate; when the fragment is added in code these keep their
     * defaults (null and false), so configuraAtributos hides the quantity, clear, search and
     * barcode buttons and blocks the soft keyboard.
     */
    private CharSequence hint;
    private boolean showQtd;
    private boolean showClear;
    private boolean showSearch;
    private boolean showCodBarra;
    private boolean showKeyboard;
    /**
     * Quantity passed to onSearchCode for plain codes with no "*": 1.0 when true, 0.0 when false.
     */
    private boolean setUmParaQtdZero = true;
    /**
     * When false, pesquisar returns at once and leaves the typed text in place.
     */
    private boolean canSearch = true;
    private OnSearch onSearchListener;
    private OnSearchCode onSearchCodeListener;
    private OnSearchSecao onSearchSecaoListener;
    private OnSearchCarga onSearchCargaListener;
    private OnSearchBalanco onSearchBalancoListener;
    private OnSearchViagem onSearchViagemListener;
    private OnSearchOrcamento onSearchOrcamentoListener;
    private OnSelectQtd onSelectQtdListener;
    private OnCodBarras onCodBarrasListener;
    private OnSearchProduto onSearchProdutoListener;
    private OnSearchNotaFiscal onSearchNotaFiscalListener;
    private OnSearchConferenciaNota2Volume onSearchConferenciaNota2VolumeListener;
    /**
     * Default reaction to a rejected code: empties the field, shows an alert and plays the error
     * beep. Every call site checks for null, so setting null silences rejections entirely.
     */
    private OnInvalid onInvalidListener = (cod) -> {
        clearText();
        f.exibeAlerta(App.getInstance().getApplicationContext(), "Código inválido");
        App.beepErro();
    };
    private ZXingScannerView scanner;

    public void setOnSearchListener(OnSearch onSearchListener) {
        this.onSearchListener = onSearchListener;
    }

    public void setOnSearchCodeListener(OnSearchCode onSearchCodeListener) {
        this.onSearchCodeListener = onSearchCodeListener;
    }

    public void setOnSelectQtdListener(OnSelectQtd onSelectQtdListener) {
        this.onSelectQtdListener = onSelectQtdListener;
    }

    public void setOnCodBarrasListener(OnCodBarras onCodBarrasListener) {
        this.onCodBarrasListener = onCodBarrasListener;
    }

    public void setOnSearchSecaoListener(OnSearchSecao onSearchSecaoListener) {
        this.onSearchSecaoListener = onSearchSecaoListener;
    }

    public void setOnSearchCargaListener(OnSearchCarga onSearchCargaListener) {
        this.onSearchCargaListener = onSearchCargaListener;
    }

    public void setOnSearchBalancoListener(OnSearchBalanco onSearchBalancoListener) {
        this.onSearchBalancoListener = onSearchBalancoListener;
    }

    public void setOnSearchViagemListener(OnSearchViagem onSearchViagemListener) {
        this.onSearchViagemListener = onSearchViagemListener;
    }

    public void setOnSearchOrcamentoListener(OnSearchOrcamento onSearchOrcamentoListener) {
        this.onSearchOrcamentoListener = onSearchOrcamentoListener;
    }

    public void setOnSearchProdutoListener(OnSearchProduto onSearchProdutoListener) {
        this.onSearchProdutoListener = onSearchProdutoListener;
    }

    public void setOnSearchNotaFiscalListener(OnSearchNotaFiscal onSearchNotaFiscalListener) {
        this.onSearchNotaFiscalListener = onSearchNotaFiscalListener;
    }

    public void setOnSearchConferenciaNota2VolumeListener(OnSearchConferenciaNota2Volume onSearchConferenciaNota2VolumeListener) {
        this.onSearchConferenciaNota2VolumeListener = onSearchConferenciaNota2VolumeListener;
    }

    public void setOnInvalidListener(OnInvalid onInvalidListener) {
        this.onInvalidListener = onInvalidListener;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Chooses the quantity sent with codes that carry no "qty*" part; see setUmParaQtdZero.
     */
    public void setaUmParaQtdZero(boolean sim) {
        setUmParaQtdZero = sim;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // instanciarObjetos must run first because the other two steps use the fields it fills;
        // configuraAtributos runs last so its visibility choices override the GONE set on
        // btnLimpar during lookup.
        final View view = inflater.inflate(R.layout.fragment_pesquisa, container, false);
        instanciarObjetos(view);
        configuraEventos(view);
        configuraAtributos(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is set again on each resume so camera results keep reaching handleResult;
        // the flash follows the shared Global flag.
        scanner.setResultHandler(this);
        scanner.setFlash(Global.getGlobal().flashAtivo);
        if (cameraAtiva)
            mostrarScanner();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Collapsing the layout makes the expansion listener stop the camera and clear
        // cameraAtiva.
        esconderScanner();
    }

    private void instanciarObjetos(final View view) {
        etPesquisa = view.findViewById(R.id.et_fragment_pesquisa);
        btnPesquisar = view.findViewById(R.id.btn_fragment_pesquisa_pesquisar);
        btnQtd = view.findViewById(R.id.btn_fragment_pesquisa_quantidade);
        btnCodBarra = view.findViewById(R.id.btn_fragment_pesquisa_produto);
        btnCodBarraCamera = view.findViewById(R.id.btn_fragment_pesquisa_produto_camera);
        btnLimpar = view.findViewById(R.id.btn_fragment_pesquisa_limpar_pesquisa);
        btnLimpar.setVisibility(View.GONE);
        btnFlash = view.findViewById(R.id.btn_fragment_pesquisa_scanner_flash);
        elScanner = view.findViewById(R.id.el_fragment_pesquisa_scanner);
        rlScanner = view.findViewById(R.id.rl_fragment_pesquisa_scanner);
        // The scanner area height comes from configuration; the same value is compared with 99999
        // by the camera button.
        rlScanner.getLayoutParams().height = Global.getGlobal().getConfiguracao().getTAMANHO_SCANNER();
        // The scanner view is built in code and added to the frame layout, so it exists before any
        // listener touches it.
        scanner = new ZXingScannerView(getActivity());
        final ViewGroup frameLayout = view.findViewById(R.id.fl_fragment_pesquisa_scanner);
        frameLayout.addView(scanner);
    }

    private void configuraEventos(final View view) {
        // The clear button shows only while the field has focus, overriding configuraAtributos
        // after the first focus change.
        etPesquisa.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                btnLimpar.setVisibility(View.VISIBLE);
            } else {
                btnLimpar.setVisibility(View.GONE);
            }
        });

        // Enter or DPAD center on key down runs the search button's click handler, which works
        // even when the button is hidden, since performClick calls its listener regardless of
        // visibility; returning true consumes the key so the edit text does not also handle it.
        etPesquisa.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN)
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                    btnPesquisar.performClick();
                    return true;
                }
            return false;
        });

        btnLimpar.setOnClickListener(view1 -> etPesquisa.getText().clear());

        btnQtd.setOnClickListener(view1 -> {
            if (onSelectQtdListener != null)
                onSelectQtdListener.onSelectQtd();
        });

        btnPesquisar.setOnClickListener(view1 -> pesquisar());

        btnCodBarra.setOnClickListener(view1 -> {
            if (onCodBarrasListener != null)
                onCodBarrasListener.onCodBarras();
        });

        btnCodBarraCamera.setOnClickListener(view1 -> {
            // When the configured scanner size equals 99999, the host handles camera reading
            // through onCodBarrasCamera; otherwise the inline scanner is expanded or collapsed.
            if (Global.getGlobal().getConfiguracao().getTAMANHO_SCANNER().equals(99999)) {
                if (onCodBarrasListener != null)
                    onCodBarrasListener.onCodBarrasCamera();
            } else
                elScanner.toggle(true);
        });

        btnFlash.setOnClickListener(view1 -> toggleFlash());

        // Fires during the animation as well; only the final EXPANDED state starts the camera,
        // while EXPANDING, COLLAPSING and COLLAPSED all stop it, so the camera never runs in a
        // half-open panel.
        elScanner.setOnExpansionUpdateListener((expansionFraction, state) -> {
            if (state == ExpandableLayout.State.EXPANDED) {
                scanner.startCamera();
                btnFlash.setVisibility(View.VISIBLE);
                cameraAtiva = true;
            } else {
                scanner.stopCamera();
                btnFlash.setVisibility(View.GONE);
                cameraAtiva = false;
            }
        });
    }

    private void configuraAtributos(final View view) {
        if (showQtd)
            btnQtd.setVisibility(View.VISIBLE);
        else
            btnQtd.setVisibility(View.GONE);
        if (showClear)
            btnLimpar.setVisibility(View.VISIBLE);
        else
            btnLimpar.setVisibility(View.GONE);
        if (showSearch)
            btnPesquisar.setVisibility(View.VISIBLE);
        else
            btnPesquisar.setVisibility(View.GONE);
        if (showCodBarra) {
            btnCodBarra.setVisibility(View.VISIBLE);
            btnCodBarraCamera.setVisibility(View.VISIBLE);
        } else {
            btnCodBarra.setVisibility(View.GONE);
            btnCodBarraCamera.setVisibility(View.GONE);
        }
        if (hint != null)
            etPesquisa.setHint(hint);
        // TYPE_NULL keeps the soft keyboard from opening while the field still receives key
        // events.
        if (!showKeyboard)
            etPesquisa.setRawInputType(InputType.TYPE_NULL);
    }

    @Override
    public void onInflate(@NonNull Activity activity, @NonNull AttributeSet attrs, @Nullable Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
        // Attribute values are read by index into the PesquisaFragment styleable; every boolean
        // defaults to true when the attribute is absent from the layout XML.
        TypedArray a = activity.obtainStyledAttributes(attrs, R.styleable.PesquisaFragment);
        if (a != null) {
            hint = a.getText(0);
            showQtd = a.getBoolean(4, true);
            showClear = a.getBoolean(1, true);
            showSearch = a.getBoolean(5, true);
            showCodBarra = a.getBoolean(2, true);
            showKeyboard = a.getBoolean(3, true);
            // The TypedArray must be recycled after use so the framework can reuse it.
            a.recycle();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only these two listeners are cleared; the others stay referenced until replaced.
        onSearchListener = null;
        onSelectQtdListener = null;
    }

    @Override
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);
        // handleResult casts getActivity() to IOnReadBarcode, so a host that does not implement it
        // is rejected here with a RuntimeException.
        if (!(context instanceof IOnReadBarcode)) {
            throw new RuntimeException(context.toString()
                    + " must implement IReadBarcode");
        }
    }

    public void requestFocus() {
        // requestFocusFromTouch is called as well so the field also takes focus while the device
        // is in touch mode.
        etPesquisa.requestFocus();
        etPesquisa.requestFocusFromTouch();
    }

    public void clearFocus() {
        etPesquisa.clearFocus();
        // Also hides the soft keyboard through App.esconderTeclado.
        App.esconderTeclado(getActivity(), etPesquisa);
    }

    public void clearText() {
        etPesquisa.getText().clear();
    }

    public TextInputEditText getEdit() {
        return etPesquisa;
    }

    public void pesquisar() {
        if (!canSearch)
            return;
        String busca = etPesquisa.getText().toString().trim();
        // For a 16-character cleaned result, the first two characters of the trimmed raw text are
        // dropped and the rest is cleaned again before the length checks below.
        if (Mascara.retiraLetras(busca).trim().length() == 16) {
            busca = Mascara.retiraLetras(busca.substring(2)).trim();
        }
        // Short codes are left-padded to 13 characters: an 11-character result gets "00" and a
        // 12-character one gets "0", e.g. "789123456789" becomes "0789123456789". Padding uses the
        // cleaned text, so letters are gone after this step.
        if (Mascara.retiraLetras(busca).trim().length() == 12) {
            busca = "0" + Mascara.retiraLetras(busca).trim();
        } else if (Mascara.retiraLetras(busca).trim().length() == 11) {
            busca = "00" + Mascara.retiraLetras(busca).trim();
        }
        // Letters are removed only when the remaining digits pass f.isCodigoBarra, so prefixed
        // codes such as "SEC12" keep their prefix for the switch below, and a "qty*code" keeps
        // its "*".
        if (!busca.contains("*") && f.isCodigoBarra(Mascara.retiraLetras(busca).trim())) {
            busca = Mascara.retiraLetras(busca).trim();
        }
        // Each typed case accepts only its own prefix, strips those three characters and calls one
        // listener; anything else, or a missing listener, goes to onInvalidListener.
        switch (type) {
            case TYPE_CARGA:
                if (busca.startsWith("CAR") && onSearchCargaListener != null) {
                    busca = busca.substring(3);
                    onSearchCargaListener.onSearchCarga(busca);
                } else {
                    if (onInvalidListener != null)
                        onInvalidListener.onInvalid(busca);
                }
                break;
            case TYPE_SECAO:
                if (busca.startsWith("SEC") && onSearchSecaoListener != null) {
                    busca = busca.substring(3);
                    onSearchSecaoListener.onSearchSecao(busca);
                } else {
                    if (onInvalidListener != null)
                        onInvalidListener.onInvalid(busca);
                }
                break;
            case TYPE_BALANCO:
                if (busca.startsWith("BAL") && onSearchBalancoListener != null) {
                    busca = busca.substring(3);
                    // Receives the value returned by f.parseIntDef for the text after "BAL", with
                    // 0 as its second argument.
                    onSearchBalancoListener.onSearchBalanco(f.parseIntDef(busca, 0));
                } else {
                    if (onInvalidListener != null)
                        onInvalidListener.onInvalid(busca);
                }
                break;
            case TYPE_NOTA_FISCAL:
                // Notas fiscais accept any text with no prefix check and never reach
                // onInvalidListener.
                if (onSearchNotaFiscalListener != null) {
                    onSearchNotaFiscalListener.onSearchNotaFiscal(busca);
                }
                break;
            case TYPE_PRODUTO:
                // Products are rejected only for the SEC and CAR prefixes; other prefixed codes
                // such as "VIA" pass through as product codes.
                if (!busca.startsWith("SEC") && !busca.startsWith("CAR") && onSearchProdutoListener != null) {
                    onSearchProdutoListener.onSearchProduto(busca);
                } else {
                    if (onInvalidListener != null)
                        onInvalidListener.onInvalid(busca);
                }
                break;
            case TYPE_VIAGEM:
                if (busca.startsWith("VIA") && onSearchViagemListener != null) {
                    busca = busca.substring(3);
                    onSearchViagemListener.onSearchViagem(busca);
                } else {
                    if (onInvalidListener != null)
                        onInvalidListener.onInvalid(busca);
                }
                break;
            case TYPE_ORCAMENTO:
                if (busca.startsWith("ORC") && onSearchOrcamentoListener != null) {
                    busca = busca.substring(3);
                    // After "ORC" is removed, Orcamento.codigoOrcInternoToArray splits the rest;
                    // elements 0 and 1 are parsed with Integer.parseInt as cdEmp and cdFil,
                    // element 2 goes as text, and the whole remainder is passed first.
                    String[] codigos = Orcamento.codigoOrcInternoToArray(busca);
                    onSearchOrcamentoListener.onSearchOrcamento(busca, Integer.parseInt(codigos[0]), Integer.parseInt(codigos[1]), codigos[2]);
                } else {
                    if (onInvalidListener != null)
                        onInvalidListener.onInvalid(busca);
                }
                break;
            case TYPE_CONF_VOLUME:
                if (busca.startsWith("CFV") && onSearchConferenciaNota2VolumeListener != null) {
                    busca = busca.substring(3);
                    // Integer.parseInt throws NumberFormatException for text after "CFV" that is
                    // not a plain integer, such as "12A".
                    onSearchConferenciaNota2VolumeListener.onSearchConferenciaNota2Volume(Integer.parseInt(busca));
                } else {
                    if (onInvalidListener != null)
                        onInvalidListener.onInvalid(busca);
                }
                break;
            default:
                // Prefixes are tried in a fixed order and the first match whose listener is set
                // wins; a prefix whose listener is null falls through to later branches,
                // eventually to the code or free-text listeners.
                if (busca.startsWith("SEC") && onSearchSecaoListener != null) {
                    busca = busca.substring(3);
                    onSearchSecaoListener.onSearchSecao(busca);
                } else if (busca.startsWith("11111") && busca.length() >= 12 && onSearchSecaoListener != null) {
                    busca = busca.substring(7, 12);
                    onSearchSecaoListener.onSearchSecao(busca);
                } else if (busca.startsWith("CFV") && onSearchConferenciaNota2VolumeListener != null) {
                    busca = busca.substring(3);
                    onSearchConferenciaNota2VolumeListener.onSearchConferenciaNota2Volume(Integer.parseInt(busca));
                } else if (busca.startsWith("22222") && busca.length() >= 12 && onSearchConferenciaNota2VolumeListener != null) {
                    // A "22222" code yields the seven characters at indexes 5 to 11 as an int,
                    // e.g. "2222200001234" gives "0000123", parsed to 123.
                    busca = busca.substring(5, 12);
                    onSearchConferenciaNota2VolumeListener.onSearchConferenciaNota2Volume(Integer.parseInt(busca));
                } else if (busca.startsWith("CAR") && onSearchCargaListener != null) {
                    busca = busca.substring(3);
                    onSearchCargaListener.onSearchCarga(busca);
                } else if (busca.startsWith("BAL") && onSearchBalancoListener != null) {
                    busca = busca.substring(3);
                    onSearchBalancoListener.onSearchBalanco(f.parseIntDef(busca, 0));
                } else if (busca.startsWith("VIA") && onSearchViagemListener != null) {
                    busca = busca.substring(3);
                    onSearchViagemListener.onSearchViagem(busca);
                } else if (busca.startsWith("ORC") && onSearchOrcamentoListener != null) {
                    busca = busca.substring(3);
                    String[] codigos = Orcamento.codigoOrcInternoToArray(busca);
                    onSearchOrcamentoListener.onSearchOrcamento(busca, Integer.parseInt(codigos[0]), Integer.parseInt(codigos[1]), codigos[2]);
                } else if (onSelectQtdListener != null) {
                    // With a quantity listener present, codes go to onSearchCode; "qty*code"
                    // splits at the first "*", e.g. "3*789" sends 3.0 and "789", while "x*789"
                    // keeps the default 1.0 because the parse failure is ignored.
                    Double qtd = 1.0;
                    if (busca.contains("*")) {
                        String[] qtdCod = busca.split("\\*", 2);
                        try {
                            qtd = Double.valueOf(qtdCod[0]);
                        } catch (NumberFormatException e) {
                        }
                        // The part after the first "*" is used as the code even when empty, as
                        // with "5*", since split with limit 2 keeps the trailing empty string.
                        busca = qtdCod[1];
                        onSearchCodeListener.onSearchCode(qtd, busca);
                    } else {
                        if (setUmParaQtdZero)
                            onSearchCodeListener.onSearchCode(1.0, busca);
                        else
                            onSearchCodeListener.onSearchCode(0.0, busca);
                    }
                } else if (onSearchCodeListener != null && Mascara.retiraLetras(busca.trim()).length() == busca.trim().length()) {
                    // Reached only without a quantity listener, and only when Mascara.retiraLetras
                    // leaves the trimmed text at the same length, meaning nothing was removed.
                    if (setUmParaQtdZero)
                        onSearchCodeListener.onSearchCode(1.0, busca);
                    else
                        onSearchCodeListener.onSearchCode(0.0, busca);
                } else if (onSearchListener != null) {
                    // Any remaining text goes to the free-text listener unchanged; if that is also
                    // unset the input is dropped without feedback.
                    onSearchListener.onSearch(busca);
                }
        }
        // Runs after every branch, valid or not, readying the field for the next read.
        clearText();
        requestFocus();
    }

    public boolean canSearch() {
        return canSearch;
    }

    public void setCanSearch(final boolean canSearch) {
        this.canSearch = canSearch;
    }

    @Override
    public void handleResult(final Result rawResult) {
        // Camera reads bypass pesquisar and go straight to the host activity as the Result's
        // string form.
        final IOnReadBarcode onReadBarcode = (IOnReadBarcode) getActivity();

        onReadBarcode.onRead(rawResult.toString());

        // delay para evitar leitura de diversos códigos ao mesmo tempo
        new Handler().postDelayed(() -> {
            // The preview resumes only after the configured TEMPO_SCANNER delay and only if the
            // camera is still active; the ZXing view delivers no further result until
            // resumeCameraPreview is called.
            if (scanner != null && cameraAtiva)
                scanner.resumeCameraPreview(this);
        }, Global.getGlobal().getConfiguracao().getTEMPO_SCANNER());

    }

    public void mostrarScanner() {
        // Skips the expand when already expanded or expanding, so repeated calls do not restart
        // the animation or camera.
        if (elScanner.getState() != ExpandableLayout.State.EXPANDED &&
                elScanner.getState() != ExpandableLayout.State.EXPANDING) {
            scanner.setFlash(Global.getGlobal().flashAtivo);
            elScanner.expand(true);
        }
    }

    public void esconderScanner() {
        // Turns the torch off without touching the shared flag, so mostrarScanner and onResume can
        // restore the previous flash choice.
        scanner.setFlash(false);
        elScanner.collapse(true);
    }

    public void toggleScanner() {
        elScanner.toggle(true);
    }

    public void toggleFlash() {
        // The flag lives in Global, so the choice applies wherever that flag is read.
        Global.getGlobal().flashAtivo = !Global.getGlobal().flashAtivo;
        scanner.setFlash(Global.getGlobal().flashAtivo);
    }

    public interface OnSearch {
        void onSearch(String busca);
    }

    public interface OnSearchCode {
        /**
         * qtd is 1.0 or 0.0 for bare codes, per setaUmParaQtdZero, or the parsed prefix of a
         * "qty*code" entry.
         */
        void onSearchCode(Double qtd, String codigo);
    }

    public interface OnSelectQtd {
        void onSelectQtd();
    }

    /**
     * onCodBarras answers the plain barcode button; onCodBarrasCamera answers the camera button
     * only when the scanner size setting equals 99999.
     */
    public interface OnCodBarras {
        void onCodBarras();

        void onCodBarrasCamera();
    }

    public interface OnSearchSecao {
        void onSearchSecao(String secao);
    }

    public interface OnSearchCarga {
        void onSearchCarga(String carga);
    }

    public interface OnSearchBalanco {
        /**
         * Receives the number after "BAL" as converted by f.parseIntDef(busca, 0).
         */
        void onSearchBalanco(int secao);
    }

    public interface OnSearchViagem {
        void onSearchViagem(String viagem);
    }

    public interface OnSearchOrcamento {
        /**
         * codigo is the text after "ORC"; the other three come from
         * Orcamento.codigoOrcInternoToArray.
         */
        void onSearchOrcamento(String codigo, int cdEmp, int cdFil, String orcamentoSemCodigos);
    }

    public interface OnSearchProduto {
        void onSearchProduto(String codigo);
    }

    public interface OnSearchNotaFiscal {
        void onSearchNotaFiscal(String codigo);
    }

    public interface OnSearchConferenciaNota2Volume {
        void onSearchConferenciaNota2Volume(int codigo);
    }

    /**
     * Receives the normalised text, after padding and any letter stripping, that failed the
     * current type's check.
     */
    public interface OnInvalid {
        void onInvalid(String codigo);
    }
}
