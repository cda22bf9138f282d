/*
 * Shows a modal dialog in which the operator counts a product down by scanning its barcodes
 * instead of typing quantities. The fluent setters only store options. show() reads them through
 * the getters, so their defaults apply, and hands them to exibeAlertaQuantidadeProduto, which
 * builds the views, fills a box count and a unit count, and wires the listeners. Each accepted
 * scan lowers one of the two counts by one, and a repeating timer keeps focus on the scan field.
 * Confirming passes the maximum minus what is still left to the positive callback. The dialog's id
 * stays registered in Global from creation until dismiss.
 */
package br.com.dravotec.wms2.paginas.components;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.text.InputType;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.bd.DBCodigoBarra;
import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.beans.CodigoBarra;
import br.com.dravotec.wms2.beans.Empresa;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.Produto;
import br.com.dravotec.wms2.beans.SGITimer;
import br.com.dravotec.wms2.validacoes.SGIRunnable;
import br.com.dravotec.wms2.validacoes.UIHelper;
import br.com.dravotec.wms2.validacoes.f;

/**
 * Holds the options between the fluent setters and show(). Each call to show() builds a new Dialog
 * from the current values, so one instance can be shown more than once.
 */
@SuppressLint("ResourceAsColor")
public class AlertaQtdProdutoItemPorItem {
    private SGIRunnable<Double> respostaPosivita;
    private SGIRunnable<Double> respostaNegativa;
    private String pergunta;
    private String btnSim;
    private String btnNao;
    private double valorInput;
    /**
     * -1 means never set. setValorMaximo stores 0 for negative input, and the dialog treats any
     * maximum not above 0 as a maximum of 0.
     */
    private double valorMaximo = -1;
    private boolean exibeQtdDisponivel = true;
    private Activity activity;
    /**
     * Conversion factor from the caller; may be null. A barcode record with a positive QTD_ITENS
     * replaces it inside the dialog.
     */
    private Double qtdConv;
    private String unidade;
    private String unidConv;
    private boolean liberaZero;
    /**
     * When true, scans must be of the kind chosen by tipo. When TIPO_EXIBICAO_QTD is not 0, only
     * one of the two count rows is shown.
     */
    private boolean apenasCxOuApenasUnidade;
    private String tipo;
    /**
     * Looked up in DBCodigoBarra when the dialog is built. A record with a positive QTD_ITENS
     * switches the dialog to box-only counting.
     */
    private String codigoBipado;
    private Produto produto;
    private SGIRunnable<Dialog> onShowListener;
    /**
     * Must be non-null when show() runs, because it is unboxed into a boolean parameter. When
     * true, counts keep their decimal text.
     */
    private Boolean fracionado;
    /**
     * Null means the default is taken in getExibeProdutoSecao.
     */
    private Boolean exibeProdutoSecao;

    public AlertaQtdProdutoItemPorItem(Activity activity, String pergunta) {
        this.activity = activity;
        this.pergunta = pergunta;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getPergunta() {
        // A null question becomes an empty string and is stored back, so the dialog always gets
        // text.
        if (this.pergunta == null) this.pergunta = "";
        return pergunta;
    }

    public SGIRunnable<Double> getRespostaPosivita() {
        if (this.pergunta == null) this.pergunta = "";
        return respostaPosivita;
    }

    public AlertaQtdProdutoItemPorItem setRespostaPosivita(SGIRunnable<Double> respostaPosivita) {
        this.respostaPosivita = respostaPosivita;
        return this;
    }

    public SGIRunnable<Double> getRespostaNegativa() {
        return respostaNegativa;
    }

    public AlertaQtdProdutoItemPorItem setRespostaNegativa(SGIRunnable<Double> respostaNegativa) {
        this.respostaNegativa = respostaNegativa;
        return this;
    }

    public String getBtnSim() {
        // Unset button labels default to "Confirmar" and "Cancelar". The default is written into
        // the field, so later getters return it too.
        if (this.btnSim == null) this.btnSim = "Confirmar";
        return btnSim;
    }

    public AlertaQtdProdutoItemPorItem setBtnSim(String btnSim) {
        this.btnSim = btnSim;
        return this;
    }

    public String getBtnNao() {
        if (this.btnNao == null) this.btnNao = "Cancelar";
        return btnNao;
    }

    public AlertaQtdProdutoItemPorItem setBtnNao(String btnNao) {
        this.btnNao = btnNao;
        return this;
    }

    public double getValorInput() {
        return valorInput;
    }

    public AlertaQtdProdutoItemPorItem setValorInput(double valorInput) {
        this.valorInput = valorInput;
        return this;
    }

    public double getValorMaximo() {
        return valorMaximo;
    }

    public AlertaQtdProdutoItemPorItem setValorMaximo(double valorMaximo) {
        // Negative values are stored as 0, so only the initial -1 marks an unset maximum; for
        // example, setValorMaximo(-5) leaves 0.
        if (valorMaximo < 0) this.valorMaximo = 0.0;
        else this.valorMaximo = valorMaximo;
        return this;
    }

    public Double getQtdConv() {
        return qtdConv;
    }

    public AlertaQtdProdutoItemPorItem setQtdConv(Double qtdConv) {
        this.qtdConv = qtdConv;
        return this;
    }

    public String getUnidade() {
        if (this.unidade == null) this.unidade = "";
        return unidade;
    }

    public AlertaQtdProdutoItemPorItem setUnidade(String unidade) {
        this.unidade = unidade;
        return this;
    }

    public String getUnidConv() {
        if (this.unidConv == null) this.unidConv = "";
        return unidConv;
    }

    public AlertaQtdProdutoItemPorItem setUnidConv(String unidConv) {
        this.unidConv = unidConv;
        return this;
    }

    public boolean isLiberaZero() {
        return liberaZero;
    }

    public AlertaQtdProdutoItemPorItem setLiberaZero(boolean liberaZero) {
        this.liberaZero = liberaZero;
        return this;
    }

    public boolean isApenasCxOuApenasUnidade() {
        return apenasCxOuApenasUnidade;
    }

    public AlertaQtdProdutoItemPorItem setApenasCxOuApenasUnidade(boolean apenasCxOuApenasUnidade) {
        this.apenasCxOuApenasUnidade = apenasCxOuApenasUnidade;
        return this;
    }

    public String getTipo() {
        if (this.tipo == null) this.tipo = "";
        return tipo;
    }

    public AlertaQtdProdutoItemPorItem setTipo(String tipo) {
        this.tipo = tipo;
        return this;
    }

    public Produto getProduto() {
        return produto;
    }

    public AlertaQtdProdutoItemPorItem setProduto(Produto produto) {
        this.produto = produto;
        return this;
    }

    public SGIRunnable<Dialog> getOnShowListener() {
        return onShowListener;
    }

    public AlertaQtdProdutoItemPorItem setOnShowListener(SGIRunnable<Dialog> onShowListener) {
        this.onShowListener = onShowListener;
        return this;
    }

    public Boolean getFracionado() {
        return fracionado;
    }

    public AlertaQtdProdutoItemPorItem setFracionado(Boolean fracionado) {
        this.fracionado = fracionado;
        return this;
    }

    public String getCodigoBipado() {
        if (this.codigoBipado == null) this.codigoBipado = "";
        return codigoBipado;
    }

    public AlertaQtdProdutoItemPorItem setCodigoBipado(String codigoBipado) {
        this.codigoBipado = codigoBipado;
        return this;
    }

    public Boolean getExibeProdutoSecao() {
        // When unset, the default comes from Empresa and is cached in the field, so later calls
        // return that same value.
        if (this.exibeProdutoSecao == null) this.exibeProdutoSecao = !Empresa.isMATHEUZAO();
        return exibeProdutoSecao;
    }

    public AlertaQtdProdutoItemPorItem setExibeProdutoSecao(Boolean exibeProdutoSecao) {
        this.exibeProdutoSecao = exibeProdutoSecao;
        return this;
    }

    /**
     * Getters are used instead of raw fields so their null defaults apply before the values reach
     * the static builder. Returns the Dialog that is already shown.
     */
    public Dialog show() {
        return AlertaQtdProdutoItemPorItem.exibeAlertaQuantidadeProduto(
                this.getActivity(),
                this.getPergunta(),
                this.getRespostaPosivita(),
                this.getRespostaNegativa(),
                this.getBtnSim(),
                this.getBtnNao(),
                this.getValorInput(),
                this.getValorMaximo(),
                this.getQtdConv(),
                this.getUnidade(),
                this.getUnidConv(),
                this.isLiberaZero(),
                this.isApenasCxOuApenasUnidade(),
                this.getTipo(),
                this.getProduto(),
                this.getOnShowListener(),
                this.isExibeQtdDisponivel(),
                this.getFracionado(),
                this.getExibeProdutoSecao(),
                this.getCodigoBipado()
        );
    }

    /**
     * Builds the dialog in this order: views, the initial counts, the scan key listener, the
     * buttons, and the show and dismiss listeners. Only then is it shown. The listeners are
     * attached before dialog.show(), so the show listener fires for this display.
     */
    private static Dialog exibeAlertaQuantidadeProduto(
            Activity activity,
            final String pergunta,
            final SGIRunnable<Double> respostaPosivita,
            final SGIRunnable<Double> respostaNegativa,
            final String textoSim,
            final String textoNao,
            double valorInput,
            double valorMaximo,
            Double qtdConv,
            String unidade,
            String unidConv,
            boolean liberaZero,
            boolean apenasCxOuApenasUnidade,
            String tipo,
            Produto produto,
            SGIRunnable<Dialog> onShowListener,
            boolean exibeQtdDisponivel,
            boolean fracionado,
            boolean exibirSecao,
            String codigoBipado
    ) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_alerta_quantidade_produto_item_por_item);
        // Back presses and outside touches are both blocked, so the dialog closes only through the
        // two buttons' dismiss paths.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        String idAlerta = f.random();
        // The id stays registered until the dismiss listener removes it. The timer below checks
        // Global for any registered alert.
        Global.getGlobal().addAlerta(idAlerta);

        //Variáveis------------------------------------------------------------------------
        final EditText EDTcxEdit;
        final EditText EDTunEdit;
        String UNIDADE;
        SGITimer timer;

        // Any maximum not above 0, including the unset -1, becomes 0 here. The box-split test
        // further down compares the raw valorMaximo instead.
        double QTDMAXIMA = valorMaximo > 0 ? valorMaximo : 0;
        int TEMBARRA = 0;
        //caso nao tenha a quantidade na conversao
        int QTDITENS = ((qtdConv != null && qtdConv > 1) ? qtdConv.intValue() : 1);
        // Box label: an empty conversion unit gives "CX", otherwise it is upper-cased, so "fd"
        // becomes "FD".
        UNIDADE = f.isNullOrEmpty(unidConv) ? "CX" : unidConv.toUpperCase();
        // fator usado nos cálculos: o da conversão ou, se houver, o da barra
        Double QTDITENStemp = qtdConv;
        //consulta a barra aqui.

        CodigoBarra codigoBarra = DBCodigoBarra.get(codigoBipado, "");

        // For example, a record with QTD_ITENS 6 and unit "fd" makes the label "FD(x6)" and the
        // factor 6. An empty unit gives "UN".
        if (codigoBarra != null && codigoBarra.getQTD_ITENS() > 0) {
            UNIDADE = f.isNullOrEmpty(codigoBarra.getUNIDADE()) ? "UN" : codigoBarra.getUNIDADE().toUpperCase();

            // TEMBARRA 1 marks box-only mode: the box label turns red, the extra notice is shown,
            // and both counts start at "0".
            TEMBARRA = 1;
            QTDITENS = codigoBarra.getQTD_ITENS().intValue();
            QTDITENStemp = codigoBarra.getQTD_ITENS();
        }

        //Controles------------------------------------------------------------------------
        final TextView txt_pergunta, txt_cx_exibicao, txt_un_exibicao;
        final RelativeLayout rlCX, rlUN;
        final Button btnSim, btnNao;
        String finalIdAlerta = idAlerta;

        //Referenciando os Controles------------------------------------------------------------------------
        txt_pergunta = dialog.findViewById(R.id.alerta_quantidade_produto_item_por_item_texto);
        txt_cx_exibicao = dialog.findViewById(R.id.alerta_quantidade_produto_item_por_item_cx_exibicao);
        txt_un_exibicao = dialog.findViewById(R.id.alerta_quantidade_produto_item_por_item_un_exibicao);
        rlCX = dialog.findViewById(R.id.rl_alerta_quantidade_produto_item_por_item_cx);
        rlUN = dialog.findViewById(R.id.rl_alerta_quantidade_produto_item_por_item_un);
        btnSim = dialog.findViewById(R.id.alerta_quantidade_produto_item_por_item_btn_sim);
        btnNao = dialog.findViewById(R.id.alerta_quantidade_produto_item_por_item_btn_nao);
        EDTcxEdit = dialog.findViewById(R.id.alerta_quantidade_produto_item_por_item_cx_edit);
        // Both count fields are disabled and unfocusable, so their text changes only through the
        // initial setText calls and the scan listener below.
        EDTcxEdit.setEnabled(false);
        EDTcxEdit.setFocusable(false);
        EDTcxEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        EDTunEdit = dialog.findViewById(R.id.alerta_quantidade_produto_item_por_item_un_edit);
        EDTunEdit.setEnabled(false);
        EDTunEdit.setFocusable(false);
        EDTunEdit.setInputType(fracionado ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_NUMBER);

        //leitura de codigo
        final EditText finalEDTunEdit = EDTunEdit;
        final EditText finalEDTcxEdit = EDTcxEdit;
        EditText edtLeituraCodigo = dialog.findViewById(R.id.alerta_quantidade_produto_item_por_item_codigo_barras);
        final Dialog finalDialog = dialog;
        // The factor every listener and the initial split use: the barcode's QTD_ITENS if one
        // matched, otherwise qtdConv.
        final Double finalQtdItenstemp = QTDITENStemp;
        // Treats a key-down of Enter or DPAD center as the end of a scan. Other keys return false,
        // so characters still reach the field.
        edtLeituraCodigo.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                    || keyCode == KeyEvent.KEYCODE_ENTER)) {
                String codigoBarra1 = edtLeituraCodigo.getText().toString();

                // A code that does not belong to produto is rejected with an error beep and a
                // message. The field is cleared for the next reading.
                if (!produto.isCodigoBarra(codigoBarra1)) {
                    App.beepErro();
                    f.exibeAlerta(finalDialog.getContext(), "Você deve bipar o produto " + produto.getCOD() + " - " + produto.getDESCRICAO());
                    edtLeituraCodigo.getText().clear();
                    return true;
                }

                // In single-kind mode the code must also be the right kind: a DUN14 when tipo is
                // "CAIXA", an EAN otherwise.
                if (apenasCxOuApenasUnidade) {
                    if (tipo != null && tipo.equals("CAIXA")) {
                        if (!produto.isDUN14(codigoBarra1)) {
                            App.beepErro();
                            f.exibeAlerta(finalDialog.getContext(), "Você deve bipar o DUN14 do produto" + produto.getCOD() + " - " + produto.getDESCRICAO());
                            edtLeituraCodigo.getText().clear();
                            return true;
                        }
                    } else {
                        if (!produto.isEAN(codigoBarra1)) {
                            App.beepErro();
                            f.exibeAlerta(finalDialog.getContext(), "Você deve bipar o EAN13 do produto " + produto.getCOD() + " - " + produto.getDESCRICAO());
                            edtLeituraCodigo.getText().clear();
                            return true;
                        }
                    }
                }

                // Both counts are read back from the fields on every scan, so the field text is
                // the only record of what remains.
                double cx_value = f.truncateDouble(f.parseDoubleDef(finalEDTcxEdit.getText().toString(), 0.0), 3);
                double un_value = f.truncateDouble(f.parseDoubleDef(finalEDTunEdit.getText().toString(), 0.0), 3);
                // A DUN14 scan takes one box off, and any other accepted code takes one unit off.
                // For example, box text "3" becomes "2"; with fracionado, unit text "2.5" becomes
                // "1.5".
                if (produto.isDUN14(codigoBarra1)) {
                    // At 0 the count is not lowered further: the scan beeps an error and reports
                    // that no boxes remain.
                    if (cx_value > 0) {
                        double restante = cx_value - 1;
                        finalEDTcxEdit.setText(fracionado ? Double.toString(restante) : Integer.toString((int) restante));
                        App.beepSucesso1();
                    } else {
                        App.beepErro();
                        f.exibeAlerta(finalDialog.getContext(), "Não há mais caixas restantes");
                    }
                } else {
                    if (un_value > 0) {
                        double restante = un_value - 1;
                        finalEDTunEdit.setText(fracionado ? Double.toString(restante) : Integer.toString((int) restante));
                        App.beepSucesso1();
                    } else {
                        App.beepErro();
                        f.exibeAlerta(finalDialog.getContext(), "Não há mais unidades restantes");
                    }
                }
                // Cleared after every handled scan so the next reading starts empty. Returning
                // true consumes the key.
                edtLeituraCodigo.getText().clear();
                return true;
            }
            return false;
        });

        // Each tick puts focus back on the scan field while Global has any alert registered, so
        // reader input keeps landing there. The timer runs from the show listener until dismiss.
        timer = new SGITimer(300) {
            @Override
            public void onTick(long elapsed) {
                // Checks Global as a whole, not this dialog's own id.
                if (!Global.getGlobal().hasAlertaAtivo()) {
                    return;
                }

                edtLeituraCodigo.requestFocus();
            }
        };


        txt_pergunta.setText(pergunta);
        // The product panel appears only when EXIBIR_PRODUTO_ALERTA is "s" and produto has a
        // non-empty description. Otherwise the panel is hidden.
        if (Global.getGlobal().getConfiguracao().getEXIBIR_PRODUTO_ALERTA().equals("s") && produto != null && (produto.getDESCRICAO() != null && !produto.getDESCRICAO().isEmpty())) {
            RelativeLayout prodLayout = dialog.findViewById(R.id.alerta_quantidade_produto_item_por_item_prod_rl);
            TextView txtProdDesc = dialog.findViewById(R.id.alerta_quantidade_produto_item_por_item_prod_desc);
            TextView txtProdCod = dialog.findViewById(R.id.alerta_quantidade_produto_item_por_item_prod_cod);
            TextView txtProdEAN = dialog.findViewById(R.id.alerta_quantidade_produto_item_por_item_prod_ean13);
            TextView txtSecao = dialog.findViewById(R.id.alerta_quantidade_produto_item_por_item_prod_secao);

            txtProdDesc.setText(produto.getDESCRICAO());
            txtProdCod.setText("Cod: " + produto.getCOD() + " / " + produto.getCOD_NO_FOR());
            txtProdEAN.setText("EAN13: " + (produto.getEAN() != null ? produto.getEAN() : ""));
            txtSecao.setText("Seão: " + produto.getSecaoDesc());
            // The section row follows exibirSecao, which defaults through getExibeProdutoSecao.
            txtSecao.setVisibility(exibirSecao ? View.VISIBLE : View.GONE);
            prodLayout.setVisibility(View.VISIBLE);
        } else {
            RelativeLayout prodLayout = dialog.findViewById(R.id.alerta_quantidade_produto_item_por_item_prod_rl);
            prodLayout.setVisibility(View.GONE);
        }
        // Box row label: the unit followed by a smaller "(xN)" at 0.7 size, for example "CX(x12)".
        // The span covers only the suffix string before it is appended.
        SpannableString spanString = new SpannableString("(x" + QTDITENS + ")");
        spanString.setSpan(new RelativeSizeSpan(0.7F), 0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(UNIDADE);
        spannableStringBuilder.append(spanString);

        txt_cx_exibicao.setText(spannableStringBuilder);


        // The unit row always ends in "(x1)", after the lower-cased unit or "un" when none is
        // given, for example "un(x1)".
        SpannableString spanStringUn = new SpannableString("(x1)");
        spanStringUn.setSpan(new RelativeSizeSpan(0.7F), 0, spanStringUn.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(f.isNullOrEmpty(unidade) ? "un" : unidade.toLowerCase());
        sb.append(spanStringUn);

        txt_un_exibicao.setText(sb);

        TextView txtAlertaBarra = dialog.findViewById(R.id.alerta_quantidade_produto_alerta_adicional);
        txtAlertaBarra.setVisibility(TEMBARRA == 1 ? View.VISIBLE : View.GONE);

        // Initial counts come from one of three cases. Barcode mode starts both at 0 with only the
        // box row. TIPO_EXIBICAO_QTD of 0 puts all of valorInput in units. Any other value splits
        // valorInput between boxes and units.
        if (TEMBARRA == 1) {
            txt_cx_exibicao.setTextColor(UIHelper.loadColor(activity, R.color.vermelho_logo));
            EDTcxEdit.setText("0");
            EDTunEdit.setText("0");
            rlUN.setVisibility(View.GONE);
            rlCX.setVisibility(View.VISIBLE);
        } else if (!Global.getGlobal().getConfiguracao().getTIPO_EXIBICAO_QTD().equals(0)) {
            // Single-kind mode shows one row. For "CAIXA" with a factor above 1, it shows the box
            // count and turns both buttons red. Otherwise it shows only the units left over from
            // the split.
            if (apenasCxOuApenasUnidade) {
                if (tipo.equals("CAIXA") && finalQtdItenstemp > 1) {
                    double qtd = Produto.unidadeToCaixa(valorInput, finalQtdItenstemp);
                    qtd = f.truncateDouble(qtd, 3);
                    EDTcxEdit.setText(fracionado ? Double.toString(f.truncateDouble(qtd, 3)) : Integer.toString((int) qtd));
                    EDTunEdit.setText("0");
                    rlUN.setVisibility(View.GONE);
                    rlCX.setVisibility(View.VISIBLE);
                    btnSim.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.button_selector_2_red));
                    btnSim.setTextColor(UIHelper.loadColor(activity, R.color.white));
                    btnNao.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.button_selector_2_red));
                    btnNao.setTextColor(UIHelper.loadColor(activity, R.color.white));
                } else {

                    double qtd = Produto.unidadeToCaixa(valorInput, finalQtdItenstemp);
                    qtd = f.truncateDouble(qtd, 3);
                    double qtdUnidades = Produto.unidadesDeSobraCaixa(valorInput, qtd, finalQtdItenstemp);
                    qtdUnidades = f.truncateDouble(qtdUnidades, 3);

                    EDTcxEdit.setText("0");
                    EDTunEdit.setText(fracionado ? Double.toString(qtdUnidades) : Integer.toString((int) qtdUnidades));
                    rlUN.setVisibility(View.VISIBLE);
                    rlCX.setVisibility(View.GONE);
                }
            } else {
                // Everything goes to units when the factor is below 2 or the raw valorMaximo is
                // below it. For example, factor 12 with valorMaximo 10, or with the unset -1,
                // shows units only. Otherwise both rows show the split.
                if (finalQtdItenstemp < 2 || valorMaximo < finalQtdItenstemp) {
                    EDTcxEdit.setText("0");
                    EDTunEdit.setText(fracionado ? Double.toString(f.truncateDouble(valorInput, 3)) : Integer.toString((int) valorInput));
                    rlUN.setVisibility(View.VISIBLE);
                    rlCX.setVisibility(View.GONE);
                } else {
                    double qtd = Produto.unidadeToCaixa(valorInput, finalQtdItenstemp);
                    qtd = f.truncateDouble(qtd, 3);
                    double qtdUnidades = Produto.unidadesDeSobraCaixa(valorInput, qtd, finalQtdItenstemp);
                    qtdUnidades = f.truncateDouble(qtdUnidades, 3);
                    EDTcxEdit.setText(fracionado ? Double.toString(qtd) : Integer.toString((int) qtd));
                    EDTunEdit.setText(fracionado ? Double.toString(qtdUnidades) : Integer.toString((int) qtdUnidades));
                    rlUN.setVisibility(View.VISIBLE);
                    rlCX.setVisibility(View.VISIBLE);
                }
            }
        } else {
            EDTcxEdit.setText("0");
            EDTunEdit.setText(fracionado ? Double.toString(f.truncateDouble(valorInput, 3)) : Integer.toString((int) valorInput));
            rlUN.setVisibility(View.VISIBLE);
            rlCX.setVisibility(View.GONE);
        }


        //eventos de check.
        btnSim.setText(textoSim);
        btnNao.setText(textoNao);

        // Copied into an effectively final local so the click lambda can capture it.
        final double INTERNAL_QTDMAXIMA = QTDMAXIMA;
        // On confirm the remaining counts are read from the fields. If anything is left, the
        // operator must confirm again. Either way, the positive callback receives ziro.
        btnSim.setOnClickListener(view -> {
            double qtdCXAux = Produto.unidadeToCaixa(valorInput, finalQtdItenstemp);
            qtdCXAux = f.truncateDouble(qtdCXAux, 3);
            double qtdUnitAux = Produto.unidadesDeSobraCaixa(valorInput, qtdCXAux, finalQtdItenstemp);
            qtdUnitAux = f.truncateDouble(qtdUnitAux, 3);

            // parseDoubleDef reads the remaining counts, so decimal text from fractional products
            // is kept.
            double qtdCxTemp = f.parseDoubleDef(EDTcxEdit.getText().toString(), 0.0);
            qtdCxTemp = f.truncateDouble(qtdCxTemp, 3);
            double qtdUnTemp = f.parseDoubleDef(EDTunEdit.getText().toString(), 0.0);
            qtdUnTemp = f.truncateDouble(qtdUnTemp, 3);
            // The remaining box and unit counts are combined with the factor into qtdSoma, which
            // the non-single-kind branch tests and ziro subtracts.
            double qtdSoma = Produto.somaCaixaEUnidade(qtdCxTemp, qtdUnTemp, finalQtdItenstemp);
            qtdSoma = f.truncateDouble(qtdSoma, 3);

            // For example, with QTDMAXIMA 10 and qtdSoma 3, ziro is 7. With no maximum set,
            // QTDMAXIMA is 0, so the same leftover gives -3.
            double ziro = f.truncateDouble((INTERNAL_QTDMAXIMA - qtdSoma), 3);

            double ficouFaltandoCx = f.truncateDouble((qtdCXAux - qtdCxTemp), 3);
            double ficouFaltandoUn = f.truncateDouble((qtdUnitAux - qtdUnTemp), 3);

            // In single-kind mode only the count of that kind decides whether the extra
            // confirmation appears. For "CAIXA", leftover units do not trigger it.
            if (apenasCxOuApenasUnidade && !Global.getGlobal().getConfiguracao().getTIPO_EXIBICAO_QTD().equals(0)) {
                if (tipo != null && tipo.equals("CAIXA")) {
                    if (qtdCxTemp > 0) {
                        // Dismissal and the callback run only inside the confirmation's positive
                        // action.
                        f.exibeAlertaConfirmacao(activity, "Ainda restam " + qtdCxTemp + " caixas. Deseja confirmar mesmo assim?",
                                () -> {
                                    finalDialog.dismiss();
                                    if (respostaPosivita != null)
                                        respostaPosivita.run(ziro);
                                }, null);
                    } else {
                        finalDialog.dismiss();
                        if (respostaPosivita != null)
                            respostaPosivita.run(ziro);
                    }
                } else {
                    if (qtdUnTemp > 0) {
                        f.exibeAlertaConfirmacao(activity, "Ainda restam " + qtdUnTemp + " unidades do produto. Deseja confirmar mesmo assim?",
                                () -> {
                                    finalDialog.dismiss();
                                    if (respostaPosivita != null)
                                        respostaPosivita.run(ziro);
                                }, null);
                    } else {
                        finalDialog.dismiss();
                        if (respostaPosivita != null)
                            respostaPosivita.run(ziro);
                    }
                }
            } else {
                // Outside single-kind mode the combined total decides, and the message shows it
                // formatted for the product.
                if (qtdSoma > 0) {
                    f.exibeAlertaConfirmacao(activity, "Ainda restam " + f.formataTextoQtdProduto(qtdSoma, produto) + ". Deseja confirmar mesmo assim?",
                            () -> {
                                finalDialog.dismiss();
                                if (respostaPosivita != null)
                                    respostaPosivita.run(ziro);
                            }, null);
                } else {
                    finalDialog.dismiss();
                    if (respostaPosivita != null)
                        respostaPosivita.run(ziro);
                }
            }
        });

        // Cancel also asks for confirmation, then dismisses and passes 0 to the negative callback.
        btnNao.setOnClickListener(view -> f.exibeAlertaConfirmacao(activity, "Tem certeza que deseja cancelar?",
                () -> {
                    finalDialog.dismiss();
                    if (respostaNegativa != null)
                        respostaNegativa.run((double) 0);
                },
                null));

        final SGITimer finalTimer = timer;
        // The timer starts only once the dialog is displayed; the caller's onShowListener then
        // receives the dialog.
        dialog.setOnShowListener(dialogInterface -> {
            finalTimer.start();
            if (onShowListener != null) {
                onShowListener.run(finalDialog);
            }
        });
        // Every close goes through dismiss, so the alert id is released and the timer stopped
        // whichever button closed the dialog.
        dialog.setOnDismissListener(dialogInterface -> {
            Global.getGlobal().removerAlerta(finalIdAlerta);
            if (finalTimer != null)
                finalTimer.stop();
        });

        // Exibe a dialog
        dialog.show();
        f.configuraTamanhoDialog(activity, dialog);
        return dialog;
    }

    public boolean isExibeQtdDisponivel() {
        return exibeQtdDisponivel;
    }

    public AlertaQtdProdutoItemPorItem setExibeQtdDisponivel(boolean exibeQtdDisponivel) {
        this.exibeQtdDisponivel = exibeQtdDisponivel;
        return this;
    }
}
