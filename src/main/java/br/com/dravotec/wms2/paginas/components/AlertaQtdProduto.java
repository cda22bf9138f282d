/*
 * Shows a modal quantity prompt for a product and reports the chosen amount through callbacks. The
 * user can enter boxes, loose units or both. The class is a fluent builder: setters store options
 * and return this, lazy getters fill in defaults, and show() passes every value to a static method
 * that builds a new Dialog on each call. That method picks a layout from a scanned-barcode record,
 * the global display setting and the single-type flag. It wires the +/- buttons against a limit,
 * validates on confirm, and can close itself and rebuild with the other unit type. Each open
 * prompt is registered in Global under a generated id and unregistered when it is dismissed.
 */
package br.com.dravotec.wms2.paginas.components;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.text.InputType;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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
import br.com.dravotec.wms2.validacoes.SGIRunnable;
import br.com.dravotec.wms2.validacoes.UIHelper;
import br.com.dravotec.wms2.validacoes.f;

public class AlertaQtdProduto {
    private Activity activity;
    private String pergunta;
    private SGIRunnable<Double> respostaPosivita;
    private SGIRunnable<Double> respostaNegativa;
    private String btnSim;
    private String btnNao;
    /**
     * -1 marks "no limit". setValorMaximo turns any negative value into 0, so only a field that
     * was never set keeps -1. In the dialog, -1 makes the + buttons unbounded and skips the
     * over-limit check on confirm, while 0 rejects any positive total.
     */
    private double valorMaximo = -1;
    /**
     * Units per box. Null is accepted and becomes 1 in the dialog. A value of 1 leaves only the
     * unit row in use, unless a scanned barcode supplies its own quantity.
     */
    private Double qtdConv;
    private String unidade;
    /**
     * Starting quantity. The dialog splits it between the box and unit fields according to the
     * layout. The barcode-driven layout ignores it and starts both fields at 0.
     */
    private double valorInput;
    /**
     * Looked up in DBCodigoBarra when the dialog opens. A match with a positive QTD_ITENS replaces
     * qtdConv and unidConv and selects the red, box-only layout.
     */
    private String codigoBipado;
    private boolean liberaZero;
    /**
     * When true, only one row is shown, chosen by tipo, and the switch button rebuilds the dialog
     * with the other type. When false, the switch handler does nothing.
     */
    private boolean apenasCxOuApenasUnidade;
    /**
     * Only "CAIXA" is tested. Any other value, including the empty default from getTipo, takes the
     * unit-row path in single-type mode.
     */
    private String tipo;
    private Produto produto;
    private SGIRunnable<Dialog> onShowListener;
    /**
     * When true, confirm asks for a second confirmation if the total differs from a positive
     * valorMaximo.
     */
    private boolean alertaSeNaoForIgualAoValorMaximo;
    private boolean exibeQtdDisponivel = true;

    private String unidConv;
    /**
     * Resource ids for backgrounds. Null keeps the layout's own look, except in the box-only
     * layout, where the buttons fall back to a red selector. The barcode layout overrides all
     * three ids.
     */
    private Integer backgroundProduto;
    private Integer backgroundBotaoSim;
    private Integer backgroundBotaoNao;
    private Boolean fracionado;
    private Boolean exibeProdutoSecao;

    public AlertaQtdProduto(Activity act, String perg) {
        activity = act;
        pergunta = perg;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getPergunta() {
        if (pergunta == null) {
            pergunta = "";
        }
        return pergunta;
    }

    public SGIRunnable<Double> getRespostaPosivita() {
        if (pergunta == null) {
            pergunta = "";
        }
        return respostaPosivita;
    }

    public AlertaQtdProduto setRespostaPosivita(SGIRunnable<Double> respostaPosivita) {
        this.respostaPosivita = respostaPosivita;
        return this;
    }

    public SGIRunnable<Double> getRespostaNegativa() {
        return respostaNegativa;
    }

    public AlertaQtdProduto setRespostaNegativa(SGIRunnable<Double> respostaNegativa) {
        this.respostaNegativa = respostaNegativa;
        return this;
    }

    public String getBtnSim() {
        if (btnSim == null) {
            btnSim = "Confirmar";
        }
        return btnSim;
    }

    public AlertaQtdProduto setBtnSim(String btnSim) {
        this.btnSim = btnSim;
        return this;
    }

    public String getBtnNao() {
        if (btnNao == null) {
            btnNao = "Cancelar";
        }
        return btnNao;
    }

    public AlertaQtdProduto setBtnNao(String btnNao) {
        this.btnNao = btnNao;
        return this;
    }

    public double getValorInput() {
        return valorInput;
    }

    public AlertaQtdProduto setValorInput(double valorInput) {
        this.valorInput = valorInput;
        return this;
    }

    public String getCodigoBipado() {
        return codigoBipado;
    }

    public AlertaQtdProduto setCodigoBipado(String codigoBipado) {
        this.codigoBipado = codigoBipado;
        return this;
    }

    public double getValorMaximo() {
        return valorMaximo;
    }

    public AlertaQtdProduto setValorMaximo(double valorMaximo) {
        // A negative limit becomes 0, not -1, so this setter cannot switch the limit off. For
        // example, setValorMaximo(-5) leaves a limit of 0, and confirm then rejects any positive
        // total.
        if (valorMaximo < 0) {
            this.valorMaximo = 0;
            return this;
        }
        this.valorMaximo = valorMaximo;
        return this;
    }

    public Double getQtdConv() {
        return qtdConv;
    }

    public AlertaQtdProduto setQtdConv(Double qtdConv) {
        this.qtdConv = qtdConv;
        return this;
    }

    public String getUnidade() {
        if (unidade == null) {
            unidade = "";
        }
        return unidade;
    }

    public AlertaQtdProduto setUnidade(String unidade) {
        this.unidade = unidade;
        return this;
    }

    public boolean isLiberaZero() {
        return liberaZero;
    }

    public AlertaQtdProduto setLiberaZero(boolean liberaZero) {
        this.liberaZero = liberaZero;
        return this;
    }

    public boolean isApenasCxOuApenasUnidade() {
        return apenasCxOuApenasUnidade;
    }

    public AlertaQtdProduto setApenasCxOuApenasUnidade(boolean apenasCxOuApenasUnidade) {
        this.apenasCxOuApenasUnidade = apenasCxOuApenasUnidade;
        return this;
    }

    public String getTipo() {
        if (tipo == null) {
            tipo = "";
        }
        return tipo;
    }

    public AlertaQtdProduto setTipo(String tipo) {
        this.tipo = tipo;
        return this;
    }

    public Produto getProduto() {
        return produto;
    }

    public AlertaQtdProduto setProduto(Produto produto) {
        this.produto = produto;
        return this;
    }

    public SGIRunnable<Dialog> getOnShowListener() {
        return onShowListener;
    }

    public AlertaQtdProduto setOnShowListener(SGIRunnable<Dialog> onShowListener) {
        this.onShowListener = onShowListener;
        return this;
    }

    public Boolean getFracionado() {
        // Computed once and cached: true only when a product is set and its VEND_FRACAO is "S". A
        // later setProduto does not change the result unless setFracionado(null) is called first.
        // show() passes this value as usaDecimal, which controls decimal entry and number
        // formatting.
        if (fracionado == null) {
            if (getProduto() != null && getProduto().getVEND_FRACAO().equals("S")) {
                fracionado = true;
            } else  {
                fracionado = false;
            }
        }
        return fracionado;
    }

    public AlertaQtdProduto setFracionado(Boolean fracionado) {
        this.fracionado = fracionado;
        return this;
    }

    public Boolean getExibeProdutoSecao() {
        // Cached on first read as the negation of Empresa.isMATHEUZAO(). A value given through the
        // setter takes precedence.
        if (exibeProdutoSecao == null) {
            exibeProdutoSecao = !Empresa.isMATHEUZAO();
        }
        return exibeProdutoSecao;
    }

    public AlertaQtdProduto setExibeProdutoSecao(Boolean exibeProdutoSecao) {
        this.exibeProdutoSecao = exibeProdutoSecao;
        return this;
    }

    public Dialog show() {
        // Each call reads every option through its getter, which fills defaults such as
        // "Confirmar" and "Cancelar", and builds a new dialog. The static builder only reassigns
        // its own parameters, so the dialog never writes back into this object. If the user
        // switches type, the returned dialog is dismissed and the replacement dialog is not
        // returned to the caller.
        return exibeAlertaQuantidadeProduto(getActivity(), getPergunta(), getRespostaPosivita(), getRespostaNegativa(), getBtnSim(), getBtnNao(), getValorInput(), getValorMaximo(), getQtdConv(), getUnidade(), getUnidConv(), isLiberaZero(),
                isApenasCxOuApenasUnidade(), getTipo(), getProduto(), getOnShowListener(), isAlertaSeNaoForIgualAoValorMaximo(), isExibeQtdDisponivel(), getBackgroundProduto(), getBackgroundBotaoSim(), getBackgroundBotaoNao(), getFracionado(), getExibeProdutoSecao(), getCodigoBipado());
    }

    /**
     * qtdConv, unidConv and the background ids are reassigned below. Lambdas can only capture
     * effectively final variables, so effectively final copies are taken before the listeners that
     * use them.
     */
    private static Dialog exibeAlertaQuantidadeProduto(final Activity activity, String pergunta, final SGIRunnable<Double> respostaPosivita, final SGIRunnable<Double> respostaNegativa,
                                                       String btnSim, String btnNao, double valorInput, double valorMaximo, Double qtdConv, String unidade, String unidConv, boolean liberaZero, boolean apenasCxOuApenasUnidade, String tipo, Produto produto, SGIRunnable<Dialog> onShowListener,
                                                       boolean alertaSeNaoForIgualAoValorMaximo, boolean exibeQtdDisponivel, Integer backgroundProduto, Integer backgroundBotaoSim, Integer backgroundBotaoNao, boolean usaDecimal, boolean exibeSecao, String codigoBipado) {

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_alerta_quantidade_produto);
        // Back presses and outside taps cannot close the prompt. It ends only through confirm,
        // cancel or the type switch, and each of these dismisses it explicitly.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // Registers the open prompt in Global. The dismiss listener set near the end removes the
        // same id, so every path that closes this dialog unregisters it.
        final String aId = f.random();
        Global.getGlobal().addAlerta(aId);

        final TextView tvPerguntaAlerta = dialog.findViewById(R.id.alerta_quantidade_produto_texto);

        final TextView tvCx = dialog.findViewById(R.id.alerta_quantidade_produto_cx_exibicao);
        final TextView tvUn = dialog.findViewById(R.id.alerta_quantidade_produto_un_exibicao);

        final RelativeLayout rlCx = dialog.findViewById(R.id.rl_alerta_quantidade_produto_cx);
        final RelativeLayout rlProduto = dialog.findViewById(R.id.alerta_quantidade_produto_prod_rl);
        final RelativeLayout rlUn = dialog.findViewById(R.id.rl_alerta_quantidade_produto_un);

        final ImageButton btnCxMais = dialog.findViewById(R.id.btn_alerta_quantidade_produto_cx_maisum);
        final ImageButton btnCxMenos = dialog.findViewById(R.id.btn_alerta_quantidade_produto_cx_menosum);
        final ImageButton btnUnMais = dialog.findViewById(R.id.btn_alerta_quantidade_produto_un_maisum);
        final ImageButton btnUnMenos = dialog.findViewById(R.id.btn_alerta_quantidade_produto_un_menosum);
        final ImageButton btnTrocarTipo = dialog.findViewById(R.id.btn_alerta_quantidade_produto_trocar_tipo);

        final Button btnSimAlerta = dialog.findViewById(R.id.alerta_quantidade_produto_btn_sim);
        final Button btnNaoAlerta = dialog.findViewById(R.id.alerta_quantidade_produto_btn_nao);

        final EditText edtCx = dialog.findViewById(R.id.alerta_quantidade_produto_cx_edit);
        edtCx.setSelectAllOnFocus(true);
        // The box field accepts whole numbers only. The unit field accepts decimals only when
        // usaDecimal is true.
        edtCx.setInputType(InputType.TYPE_CLASS_NUMBER);

        final EditText edtUn = dialog.findViewById(R.id.alerta_quantidade_produto_un_edit);
        edtUn.setSelectAllOnFocus(true);
        edtUn.setInputType(usaDecimal ? InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_NUMBER);

        tvPerguntaAlerta.setText(pergunta);

        // The product panel appears only when the EXIBIR_PRODUTO_ALERTA setting is "s" and the
        // product has a non-empty description. Otherwise the same layout, looked up again by the
        // same id, is hidden.
        if (Global.getGlobal().getConfiguracao().getEXIBIR_PRODUTO_ALERTA().equals("s") && produto != null && produto.getDESCRICAO() != null && !produto.getDESCRICAO().isEmpty()) {
            final TextView tvProdDesc = dialog.findViewById(R.id.alerta_quantidade_produto_prod_desc);
            final TextView tvProdCod = dialog.findViewById(R.id.alerta_quantidade_produto_prod_cod);
            final TextView tvProdEan13 = dialog.findViewById(R.id.alerta_quantidade_produto_prod_ean13);
            final TextView tvProdSecao = dialog.findViewById(R.id.alerta_quantidade_produto_prod_secao);

            tvProdDesc.setText(produto.getDESCRICAO());
            tvProdCod.setText("Cod: " + produto.getCOD() + " / " + produto.getCOD_NO_FOR());
            tvProdEan13.setText("EAN13: " + (produto.getEAN() != null ? produto.getEAN() : ""));
            tvProdSecao.setText("Seção: " + produto.getSecaoDesc());

            tvProdSecao.setVisibility(exibeSecao ? View.VISIBLE : View.GONE);

            rlProduto.setVisibility(View.VISIBLE);
        } else {
            final RelativeLayout rlProdutoDesc = dialog.findViewById(R.id.alerta_quantidade_produto_prod_rl);
            rlProdutoDesc.setVisibility(View.GONE);
        }

        // Enter on the unit field clicks the confirm button, so validation and callbacks run
        // exactly as for a tap. The box field has no such listener.
        edtUn.setOnKeyListener((view, keyCode, keyEvent) -> {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                btnSimAlerta.performClick();
                return true;
            }
            return false;
        });

        // A quantidade de conversão do cod de barras bipado, quando houver, prevalece sobre a conversão do produto.
        int convMultiplicador = 1;
        // A null qtdConv becomes 1.0, which keeps the multiplier at 1. Only values above 1 change
        // the multiplier, truncated by intValue: 12.0 gives the suffix (x12), and 2.5 gives (x2).
        if (qtdConv == null) {
            qtdConv = 1.0;
        }
        if (qtdConv != null && qtdConv > 1) {
            convMultiplicador = qtdConv.intValue();
        }

        // The box label defaults to "CX" and is upper-cased in every case.
        if (f.isNullOrEmpty(unidConv)) {
            unidConv = "CX";
        } else {
            unidConv = unidConv.toUpperCase();
        }

        boolean exibicaoMinimalista = false;
        // For example, a record with 6 items and no UNIDADE sets qtdConv to 6 and the box label to
        // "UN(x6)".
        CodigoBarra cBarra = DBCodigoBarra.get(codigoBipado, "");
        if (cBarra != null && cBarra.getQTD_ITENS() > 0) {
            exibicaoMinimalista = true;
            unidConv = f.isNullOrEmpty(cBarra.getUNIDADE()) ? "UN" : cBarra.getUNIDADE().toUpperCase();
            qtdConv = cBarra.getQTD_ITENS();
            convMultiplicador = qtdConv.intValue();
        }

        // The multiplier text is drawn at 70% of the label size and appended after the unit name,
        // for example "CX" followed by "(x12)".
        SpannableString spannableCx = new SpannableString("(x" + convMultiplicador + ")");
        spannableCx.setSpan(new RelativeSizeSpan(0.7f), 0, spannableCx.length(), 33);

        SpannableStringBuilder ssbCx = new SpannableStringBuilder();
        ssbCx.append(unidConv);
        ssbCx.append(spannableCx);

        tvCx.setText(ssbCx);

        SpannableString spannableUn = new SpannableString("(x1)");
        spannableUn.setSpan(new RelativeSizeSpan(0.7f), 0, spannableUn.length(), 33);
        SpannableStringBuilder ssbUn = new SpannableStringBuilder();
        // The unit label falls back to "un" and is lower-cased. Its multiplier is always (x1).
        ssbUn.append(f.isNullOrEmpty(unidade) ? "un" : unidade.toLowerCase());
        ssbUn.append(spannableUn);

        tvUn.setText(ssbUn);

        TextView tvAlertaAdicional = dialog.findViewById(R.id.alerta_quantidade_produto_alerta_adicional);

        // Barcode layout: both fields start at 0 whatever valorInput holds. Red colour ids replace
        // any background the caller set. Only the box row is shown and the switch button is
        // hidden.
        if (exibicaoMinimalista) {
            tvAlertaAdicional.setVisibility(View.VISIBLE);

            backgroundProduto = R.color.vermelho_logo;
            backgroundBotaoSim = R.color.vermelho_logo;
            backgroundBotaoNao = R.color.vermelho_logo;

            tvCx.setTextColor(UIHelper.loadColor(activity, R.color.vermelho_logo));

            edtCx.setText("0");
            edtUn.setText("0");

            rlUn.setVisibility(View.GONE);
            rlCx.setVisibility(View.VISIBLE);

            btnTrocarTipo.setVisibility(View.GONE);
        } else {
            tvAlertaAdicional.setVisibility(View.GONE);

            // A setting of 0 forces the unit-only layout, showing valorInput unchanged whatever
            // qtdConv is.
            if (Global.getGlobal().getConfiguracao().getTIPO_EXIBICAO_QTD().equals(0)) {

                edtCx.setText("0");
                edtUn.setText(usaDecimal ? Double.toString(valorInput) : Integer.toString((int) valorInput));

                rlUn.setVisibility(View.VISIBLE);
                rlCx.setVisibility(View.GONE);
            } else {

                if (apenasCxOuApenasUnidade) {

                    // The box-only view requires more than one unit per box. valorInput is
                    // converted with Produto.unidadeToCaixa and shown as a whole number unless
                    // usaDecimal is true.
                    if (tipo.equals("CAIXA") && qtdConv > 1) {
                        double valorCx = f.truncateDouble(Produto.unidadeToCaixa(valorInput, qtdConv), 3);
                        edtCx.setText(usaDecimal ? Double.toString(f.truncateDouble(valorCx, 2)) : Integer.toString((int) valorCx));

                        edtUn.setText("0");

                        rlUn.setVisibility(View.GONE);
                        rlCx.setVisibility(View.VISIBLE);

                        btnTrocarTipo.setVisibility(View.VISIBLE);
                    } else {
                        // Unit mode of the single-type display. The box part is computed only to
                        // derive the leftover units to show, while the box field stays at 0. Whole
                        // boxes, as after a switch from boxes, are shown whole in units.
                        double fracaoCompleta = Produto.unidadeToCaixa(valorInput, qtdConv);

                        fracaoCompleta = f.truncateDouble(fracaoCompleta, 3);

                        double valorUn = Produto.unidadesDeSobraCaixa(valorInput, fracaoCompleta, qtdConv);
                        if (valorUn <= 0) valorUn = valorInput;

                        valorUn = f.truncateDouble(valorUn, 3);

                        edtCx.setText("0");
                        edtUn.setText(usaDecimal ? Double.toString(f.truncateDouble(valorUn, 3)) : Integer.toString((int) valorUn));

                        rlUn.setVisibility(View.VISIBLE);
                        rlCx.setVisibility(View.GONE);

                        // The switch button is offered only when a box holds more than one unit.
                        btnTrocarTipo.setVisibility(qtdConv > 1 ? View.VISIBLE : View.GONE);
                    }
                } else {

                    // Boxes are shown only when a box holds at least 2 units and the limit covers
                    // at least one full box. Because the unset limit is -1, a prompt without
                    // valorMaximo always stays unit-only here. For example, qtdConv 12 with
                    // valorMaximo 10 shows units only, while valorMaximo 30 shows both rows.
                    if (qtdConv < 2 || valorMaximo < qtdConv) {
                        edtCx.setText("0");
                        edtUn.setText(usaDecimal ? Double.toString(f.truncateDouble(valorInput, 3)) : Integer.toString((int) valorInput));

                        rlUn.setVisibility(View.VISIBLE);
                        rlCx.setVisibility(View.GONE);
                        btnTrocarTipo.setVisibility(View.GONE);
                    } else {
                        // Both fields are filled: boxes from valorInput, then the leftover units
                        // from Produto.unidadesDeSobraCaixa. Each value is truncated to 3
                        // decimals.
                        double valorCx = f.truncateDouble(Produto.unidadeToCaixa(valorInput, qtdConv), 3);

                        double valorUn = f.truncateDouble(Produto.unidadesDeSobraCaixa(valorInput, valorCx, qtdConv), 3);

                        edtCx.setText(usaDecimal ? Double.toString(valorCx) : Integer.toString((int) valorCx));
                        edtUn.setText(usaDecimal ? Double.toString(valorUn) : Integer.toString((int) valorUn));

                        rlUn.setVisibility(View.VISIBLE);
                        rlCx.setVisibility(View.VISIBLE);

                        btnTrocarTipo.setVisibility(View.GONE);
                    }
                }
            }
        }

        btnSimAlerta.setText(btnSim);
        btnNaoAlerta.setText(btnNao);

        // Limite não negativo usado nos incrementos e no saldo restante; as validações usam o valor recebido
        final double finalValorMaximo = valorMaximo > 0 ? valorMaximo : (valorMaximo > -1 ? 0 : Double.MAX_VALUE);
        // These copies exist because qtdConv and the views are captured by the listeners below,
        // and lambdas need effectively final variables.
        final Double finalQtdConv = qtdConv;
        final EditText finalEdtCx = edtCx;
        final EditText finalEdtUn = edtUn;

        // Box + adds one box only when the room left is at least a full box. The room is the limit
        // minus the current combined total, truncated to 3 decimals. With 10 units of room and
        // qtdConv 12 it does nothing, although unit + would still add one because 10 > 0.
        btnCxMais.setOnClickListener(view -> {
            double valorCaixa = f.parseDoubleDef(finalEdtCx.getText().toString(), 0);
            valorCaixa = f.truncateDouble(valorCaixa, 3);

            double valorUnidade = f.parseDoubleDef(finalEdtUn.getText().toString(), 0);
            valorUnidade = f.truncateDouble(valorUnidade, 3);

            double valorAtual = f.truncateDouble(finalValorMaximo - Produto.somaCaixaEUnidade(valorCaixa, valorUnidade, finalQtdConv), 3);

            if (valorAtual >= finalQtdConv) {
                valorCaixa++;

                finalEdtCx.setText(usaDecimal ? Double.toString(valorCaixa) : Integer.toString((int) valorCaixa));
            }
        });

        // Box − returns early only when the field reads exactly 0. It has no limit check, because
        // lowering the amount cannot exceed the maximum.
        btnCxMenos.setOnClickListener(view -> {
            double valorCaixa = f.parseDoubleDef(finalEdtCx.getText().toString(), 0);
            valorCaixa = f.truncateDouble(valorCaixa, 3);

            if (valorCaixa == 0) {
                return;
            }

            valorCaixa--;
            finalEdtCx.setText(usaDecimal ? Double.toString(valorCaixa) : Integer.toString((int) valorCaixa));
        });

        btnUnMais.setOnClickListener(view -> {
            double valorCaixa = f.parseDoubleDef(finalEdtCx.getText().toString(), 0);
            valorCaixa = f.truncateDouble(valorCaixa, 3);

            double valorUnidade = f.parseDoubleDef(finalEdtUn.getText().toString(), 0);
            valorUnidade = f.truncateDouble(valorUnidade, 3);

            double valorAtual = f.truncateDouble(finalValorMaximo - Produto.somaCaixaEUnidade(valorCaixa, valorUnidade, finalQtdConv), 3);

            if (valorAtual > 0) {
                valorUnidade++;
                finalEdtUn.setText(usaDecimal ? Double.toString(valorUnidade) : Integer.toString((int) valorUnidade));
            }
        });

        // Unit − clamps at zero, so a typed 0.5 drops to 0 instead of going negative.
        btnUnMenos.setOnClickListener(view -> {
            double valorUnidade = f.parseDoubleDef(finalEdtUn.getText().toString(), 0);
            valorUnidade = f.truncateDouble(valorUnidade, 3);

            if (valorUnidade == 0) {
                return;
            }

            valorUnidade = Math.max(valorUnidade - 1, 0);
            finalEdtUn.setText(usaDecimal ? Double.toString(valorUnidade) : Integer.toString((int) valorUnidade));
        });

        final Double eQtdConv = qtdConv;
        String eUnidConv = unidConv;
        final String eUnidade = unidade;

        // Confirm reads both fields, counting unparsable text as 0, and combines them with
        // eQtdConv into one total. The checks then run in order: zero, over-limit, then the
        // optional remainder confirmation. Any failed check leaves the dialog open.
        btnSimAlerta.setOnClickListener(view -> {
            double valorCaixa = f.parseDoubleDef(finalEdtCx.getText().toString(), 0);
            valorCaixa = f.truncateDouble(valorCaixa, 3);

            double valorUnidade = f.parseDoubleDef(finalEdtUn.getText().toString(), 0);
            valorUnidade = f.truncateDouble(valorUnidade, 3);

            double valorTotal = Produto.somaCaixaEUnidade(valorCaixa, valorUnidade, eQtdConv);
            valorTotal = f.truncateDouble(valorTotal, 3);

            // A zero total is rejected unless liberaZero is set.
            if (!liberaZero && valorTotal == 0) {
                f.exibeAlerta(activity, "Valor inválido");
                return;
            }

            // Uses the raw limit, so the unset -1 skips this check and a limit of 0 rejects any
            // positive total. The message includes the limit, formatted with eQtdConv, eUnidade
            // and eUnidConv, unless exibeQtdDisponivel is false.
            if (valorMaximo > -1 && valorTotal > valorMaximo) {
                if (exibeQtdDisponivel) {
                    f.exibeAlerta(activity, "Valor excede o total de produtos disponíveis (" + f.formataTextoQtdProduto(valorMaximo, eQtdConv, eUnidade, eUnidConv) + ")");
                } else {
                    f.exibeAlerta(activity, "Valor excede o total de produtos disponíveis.");
                }
                return;
            }

            // For example, with a limit of 30 and a total of 18, the prompt asks whether to
            // confirm with 12 still remaining. This dialog is dismissed and the callback receives
            // 18 only from that confirm action.
            if (alertaSeNaoForIgualAoValorMaximo && valorTotal != valorMaximo && valorMaximo > 0) {
                double diferencaTotal = finalValorMaximo - valorTotal;
                final double valorConfirmado = valorTotal;

                f.exibeAlertaConfirmacao(activity, "Ainda restam " + f.formataTextoQtdProduto(diferencaTotal, produto) + ". Deseja confirmar assim mesmo?", () -> {
                    dialog.dismiss();
                    if (respostaPosivita != null) {
                        respostaPosivita.run(valorConfirmado);
                    }
                }, null);
                return;
            }

            // The dialog is dismissed before the positive callback receives the total.
            dialog.dismiss();

            if (respostaPosivita != null) {
                respostaPosivita.run(valorTotal);
            }
        });

        // Cancel always reports 0.0, whatever the fields contain.
        btnNaoAlerta.setOnClickListener(view -> {
            dialog.dismiss();
            if (respostaNegativa != null) {
                respostaNegativa.run(0.0);
            }
        });

        final EditText eEdtCx = edtCx;
        final Dialog dialog2 = dialog;
        final Integer eBackgroundProduto = backgroundProduto;
        final Integer eBackgroundBotaoSim = backgroundBotaoSim;
        final Integer eBackgroundBotaoNao = backgroundBotaoNao;

        // Closes this dialog at once, then, after a mandatory notice, rebuilds it through a
        // recursive call with the other tipo. The new dialog gets the same options, using the
        // already-resolved qtdConv, unidConv and background ids.
        View.OnClickListener onClickListenerTrocarTipo = view -> {
            if (apenasCxOuApenasUnidade) {
                dialog2.dismiss();

                if (tipo.equals("CAIXA")) {
                    f.exibeAlertaObrigatorio(activity, "Informe a quantidade em UNIDADE!", () -> {
                        // The typed boxes become units for the new dialog. For example, 3 boxes
                        // with qtdConv 12 gives 36, and an empty or zero field is raised to 1.
                        double valorCx = f.parseDoubleDef(eEdtCx.getText().toString(), 0);

                        valorCx *= eQtdConv;
                        valorCx = f.truncateDouble(valorCx, 3);

                        if (valorCx <= 0) {
                            valorCx = 1;
                        }
                        exibeAlertaQuantidadeProduto(activity, pergunta, respostaPosivita, respostaNegativa, btnSim, btnNao, valorCx, valorMaximo, eQtdConv, eUnidade, eUnidConv, liberaZero, apenasCxOuApenasUnidade, "UNIDADE", produto, onShowListener,
                                alertaSeNaoForIgualAoValorMaximo, exibeQtdDisponivel, eBackgroundProduto, eBackgroundBotaoSim, eBackgroundBotaoNao, usaDecimal, exibeSecao, codigoBipado);
                    });

                } else {
                    f.exibeAlertaObrigatorio(activity, "Informe a quantidade em CAIXA!", () -> {
                        // The typed units go on as the input, which the CAIXA dialog shows in
                        // boxes. An unparsable field defaults to 1 here (not 0), and any
                        // non-positive value is also raised to 1.
                        double valorCx = f.parseDoubleDef(finalEdtUn.getText().toString(), 1);
                        valorCx = f.truncateDouble(valorCx, 3);

                        if (valorCx <= 0) {
                            valorCx = 1;
                        }
                        exibeAlertaQuantidadeProduto(activity, pergunta, respostaPosivita, respostaNegativa, btnSim, btnNao, valorCx, valorMaximo, eQtdConv, eUnidade, eUnidConv, liberaZero, apenasCxOuApenasUnidade, "CAIXA", produto, onShowListener,
                                alertaSeNaoForIgualAoValorMaximo, exibeQtdDisponivel, eBackgroundProduto, eBackgroundBotaoSim, eBackgroundBotaoNao, usaDecimal, exibeSecao, codigoBipado);
                    });
                }
            }
        };

        final Dialog dialogFinal = dialog;
        final RelativeLayout rlUnFinal = rlUn;
        final RelativeLayout rlProdutoFinal = rlProduto;

        btnTrocarTipo.setOnClickListener(onClickListenerTrocarTipo);

        // Each branch waits 200 ms on a new Handler. It then applies the backgrounds and focuses
        // the visible field. The keyboard is shown when EXIBIR_TECLADO is "s", and the caller's
        // onShowListener runs last.
        dialog.setOnShowListener(dialog1 -> {
            // Box-only layout: buttons without a given background get the red selector drawable,
            // while the other two branches leave the layout's default.
            if (rlCx.getVisibility() == View.VISIBLE && rlUnFinal.getVisibility() == View.GONE) {
                new Handler().postDelayed(() -> {
                    if (eBackgroundProduto != null) {
                        rlProdutoFinal.setBackground(ContextCompat.getDrawable(activity, eBackgroundProduto));
                    }
                    btnSimAlerta.setBackground(ContextCompat.getDrawable(activity, eBackgroundBotaoSim != null ? eBackgroundBotaoSim : R.drawable.button_selector_2_red));
                    btnNaoAlerta.setBackground(ContextCompat.getDrawable(activity, eBackgroundBotaoNao != null ? eBackgroundBotaoNao : R.drawable.button_selector_2_red));
                    eEdtCx.requestFocus();
                    if (Global.getGlobal().getConfiguracao().getEXIBIR_TECLADO().equals("s")) {
                        App.mostrarTeclado(dialogFinal.getContext(), eEdtCx);
                    }

                    if (onShowListener != null) {
                        onShowListener.run(dialogFinal);
                    }

                }, 200);

            } else if (rlCx.getVisibility() == View.VISIBLE) {
                // Both rows visible: focus still goes to the box field.
                new Handler().postDelayed(() -> {
                    if (eBackgroundProduto != null) {
                        rlProdutoFinal.setBackground(ContextCompat.getDrawable(activity, eBackgroundProduto));
                    }
                    if (eBackgroundBotaoSim != null) {
                        btnSimAlerta.setBackground(ContextCompat.getDrawable(activity, eBackgroundBotaoSim));
                    }
                    if (eBackgroundBotaoNao != null) {
                        btnNaoAlerta.setBackground(ContextCompat.getDrawable(activity, eBackgroundBotaoNao));
                    }
                    eEdtCx.requestFocus();
                    if (Global.getGlobal().getConfiguracao().getEXIBIR_TECLADO().equals("s")) {
                        App.mostrarTeclado(dialogFinal.getContext(), eEdtCx);
                    }

                    if (onShowListener != null) {
                        onShowListener.run(dialogFinal);
                    }
                }, 200);
            } else {
                // Unit-only layout: focus goes to the unit field.
                new Handler().postDelayed(() -> {
                    if (eBackgroundProduto != null) {
                        rlProdutoFinal.setBackground(ContextCompat.getDrawable(activity, eBackgroundProduto));
                    }
                    if (eBackgroundBotaoSim != null) {
                        btnSimAlerta.setBackground(ContextCompat.getDrawable(activity, eBackgroundBotaoSim));
                    }
                    if (eBackgroundBotaoNao != null) {
                        btnNaoAlerta.setBackground(ContextCompat.getDrawable(activity, eBackgroundBotaoNao));
                    }
                    finalEdtUn.requestFocus();
                    if (Global.getGlobal().getConfiguracao().getEXIBIR_TECLADO().equals("s")) {
                        App.mostrarTeclado(dialogFinal.getContext(), finalEdtUn);
                    }

                    if (onShowListener != null) {
                        onShowListener.run(dialogFinal);
                    }
                }, 200);
            }
        });

        // Pairs with addAlerta above and runs on every dismissal, including the confirm, cancel
        // and type-switch paths.
        dialog.setOnDismissListener(dialog1 -> Global.getGlobal().removerAlerta(aId));

        dialog.show();
        // Sizing is applied after show(), and the caller receives a dialog that is already
        // visible.
        f.configuraTamanhoDialog(activity, dialog);
        return dialog;
    }

    public boolean isAlertaSeNaoForIgualAoValorMaximo() {
        return alertaSeNaoForIgualAoValorMaximo;
    }

    public AlertaQtdProduto setAlertaSeNaoForIgualAoValorMaximo(boolean alertaSeNaoForIgualAoValorMaximo) {
        this.alertaSeNaoForIgualAoValorMaximo = alertaSeNaoForIgualAoValorMaximo;
        return this;
    }

    public boolean isExibeQtdDisponivel() {
        return exibeQtdDisponivel;
    }

    public AlertaQtdProduto setExibeQtdDisponivel(boolean exibeQtdDisponivel) {
        this.exibeQtdDisponivel = exibeQtdDisponivel;
        return this;
    }

    public String getUnidConv() {
        return unidConv;
    }

    public AlertaQtdProduto setUnidConv(String unidConv) {
        this.unidConv = unidConv;
        return this;
    }

    public Integer getBackgroundProduto() {
        return backgroundProduto;
    }

    public AlertaQtdProduto setBackgroundProduto(Integer backgroundProduto) {
        this.backgroundProduto = backgroundProduto;
        return this;
    }

    public Integer getBackgroundBotaoSim() {
        return backgroundBotaoSim;
    }

    public AlertaQtdProduto setBackgroundBotaoSim(Integer backgroundBotaoSim) {
        this.backgroundBotaoSim = backgroundBotaoSim;
        return this;
    }

    public Integer getBackgroundBotaoNao() {
        return backgroundBotaoNao;
    }

    public AlertaQtdProduto setBackgroundBotaoNao(Integer backgroundBotaoNao) {
        this.backgroundBotaoNao = backgroundBotaoNao;
        return this;
    }
}
