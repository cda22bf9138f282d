/*
 * Keeps no fields besides constants; the shared state it touches lives in Global. Every dialog
 * passes through createDialog, which records an id in Global while it is open, and answers through
 * Runnable or SGIRunnable callbacks run from its buttons. Dates go through formata and interpreta,
 * with a fresh formatter per call and strict parsing that tries formats in order. Server calls use
 * HttpURLConnection with Basic authorization from the device id or a connection's credentials;
 * verificaConexao tests hosts on a worker thread and returns to the UI thread to report.
 */
package br.com.dravotec.wms2.validacoes;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.InputType;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONObject;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import br.com.dravotec.wms2.bd.BancoDeDados;
import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.beans.AutoCompleteItem;
import br.com.dravotec.wms2.beans.Configuracao;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.Produto;
import br.com.dravotec.wms2.paginas.components.AlertaQtd;

/**
 * Funções gerais do aplicativo: alertas, conversões de números e datas, verificações, acesso ao
 * servidor, arquivos e permissões. Validacoes, Utilitarios e Conversor estendem esta classe e
 * atendem pelos mesmos nomes.
 *
 * Formatos de data: tela "dd/MM/yyyy" (com hora "dd/MM/yyyy HH:mm:ss", que é também o texto
 * enviado ao servidor); banco local "yyyy-MM-dd" e "yyyy-MM-dd HH:mm:ss".
 */
public class f {

    /**
     * Plain text keyboard, the default of the short exibeAlertaInput.
     */
    public static final int INPUT_TEXTO = InputType.TYPE_CLASS_TEXT;

    /**
     * Must equal the authority of the FileProvider declared for the app; getUriForFile rejects any
     * other.
     */
    public static final String AUTORIDADE_ARQUIVOS = "br.com.dravotec.sgiwms2.fileprovider";

    private static final String FORMATO_DATA = "dd/MM/yyyy";
    private static final String FORMATO_DATA_HORA = "dd/MM/yyyy HH:mm:ss";
    private static final String FORMATO_BANCO = "yyyy-MM-dd";
    private static final String FORMATO_BANCO_HORA = "yyyy-MM-dd HH:mm:ss";

    /**
     * Fixed locale for numbers and dates, so the comma decimal and dot grouping do not depend on
     * the device language.
     */
    private static final Locale PT_BR = new Locale("pt", "BR");

    /**
     * No instances; protected only so Validacoes, Utilitarios and Conversor can extend the class.
     */
    protected f() {
    }

    // region Alertas

    /**
     * Alerta simples com OK. Sem uma Activity (contexto da aplicação) a mensagem vira um Toast;
     * uma Activity que já está fechando não recebe o alerta.
     */
    public static void exibeAlerta(Context context, String mensagem) {
        // Only an Activity can host a dialog window, so other contexts fall back to the Toast.
        if (!(context instanceof Activity)) {
            Toast.makeText(context, mensagem, Toast.LENGTH_LONG).show();
            return;
        }
        Activity activity = (Activity) context;
        // A dialog on a finishing Activity has no window to attach to; the message is dropped
        // silently.
        if (activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(mensagem);
        // OK has no listener: it only closes, and the dismiss listener of createDialog clears the
        // alert from Global.
        builder.setPositiveButton("OK", null);
        createDialog(builder).show();
    }

    /**
     * Mandatory alert with nothing to run after OK.
     */
    public static void exibeAlertaObrigatorio(Activity activity, String mensagem) {
        exibeAlertaObrigatorio(activity, mensagem, null);
    }

    /** Alerta que só fecha pelo OK; depois dele roda aoFechar, quando informado. */
    public static void exibeAlertaObrigatorio(Activity activity, String mensagem, final Runnable aoFechar) {
        if (activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(mensagem);
        // Back and touches outside cannot close it, so aoFechar runs exactly when OK is pressed.
        builder.setCancelable(false);
        builder.setPositiveButton("OK", (dialog, which) -> {
            if (aoFechar != null) {
                aoFechar.run();
            }
        });
        createDialog(builder).show();
    }

    public static void exibeAlertaConfirmacao(Activity activity, String mensagem, Runnable sim, Runnable nao) {
        // Default labels Sim and Não, no product.
        exibeAlertaConfirmacao(activity, mensagem, sim, nao, "Sim", "Não");
    }

    public static void exibeAlertaConfirmacao(Activity activity, String mensagem, Runnable sim, Runnable nao, String txtSim, String txtNao) {
        exibeAlertaConfirmacao(activity, mensagem, sim, nao, txtSim, txtNao, null);
    }

    /**
     * Pergunta de sim/não: roda sim ou nao (qualquer um pode ser null) conforme o botão. Com um
     * produto, a descrição, o código e o EAN dele aparecem abaixo da pergunta.
     */
    public static void exibeAlertaConfirmacao(Activity activity, String mensagem, final Runnable sim, final Runnable nao, String txtSim, String txtNao, Produto produto) {
        if (activity.isFinishing()) {
            return;
        }
        String texto = mensagem;
        // The product lines follow a blank line; a missing EAN shows an empty label instead of
        // null.
        if (produto != null) {
            texto += "\n\n" + produto.getDESCRICAO()
                    + "\nCod: " + produto.getCOD()
                    + "\nEAN13: " + (produto.getEAN() != null ? produto.getEAN() : "");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(texto);
        // Not cancelable: the answer always comes from one of the two buttons, and a null Runnable
        // just closes.
        builder.setCancelable(false);
        builder.setPositiveButton(txtSim, (dialog, which) -> {
            if (sim != null) {
                sim.run();
            }
        });
        builder.setNegativeButton(txtNao, (dialog, which) -> {
            if (nao != null) {
                nao.run();
            }
        });
        createDialog(builder).show();
    }

    public static void exibeAlertaQuantidade(Activity activity, String pergunta, SGIRunnable<Integer> ok, Runnable cancelar) {
        // Defaults: starts at 0, valorMaximo -1 for no limit, zero not accepted.
        exibeAlertaQuantidade(activity, pergunta, ok, cancelar, "Confirmar", "Cancelar", 0, -1, false);
    }

    public static void exibeAlertaQuantidade(Activity activity, String pergunta, SGIRunnable<Integer> ok, Runnable cancelar, String txtOk, String txtCancelar, int valorInicial, int valorMaximo) {
        exibeAlertaQuantidade(activity, pergunta, ok, cancelar, txtOk, txtCancelar, valorInicial, valorMaximo, false);
    }

    /**
     * Pede um número inteiro no alerta de quantidade (AlertaQtd). valorMaximo negativo é sem
     * limite; liberaZero aceita confirmar 0.
     */
    public static void exibeAlertaQuantidade(Activity activity, String pergunta, final SGIRunnable<Integer> ok, final Runnable cancelar, String txtOk, String txtCancelar, int valorInicial, int valorMaximo, boolean liberaZero) {
        // AlertaQtd answers with a Double in both directions; the setters are chained, and the
        // limit is added below only when given.
        AlertaQtd alerta = new AlertaQtd(activity, pergunta)
                .setBtnSim(txtOk)
                .setBtnNao(txtCancelar)
                .setValorInput(valorInicial)
                .setLiberaZero(liberaZero)
                .setRespostaPosivita(new SGIRunnable<Double>() {
                    @Override
                    public void run(Double valor) {
                        if (ok != null) {
                            // intValue cuts toward zero, so an answer of 2.7 reaches ok as 2.
                            ok.run(valor.intValue());
                        }
                    }
                })
                .setRespostaNegativa(new SGIRunnable<Double>() {
                    @Override
                    public void run(Double valor) {
                        // The value of the negative answer is discarded; cancelar gets nothing.
                        if (cancelar != null) {
                            cancelar.run();
                        }
                    }
                });
        // A negative limit is never passed on, so AlertaQtd keeps its own default.
        if (valorMaximo >= 0) {
            alerta.setValorMaximo(valorMaximo);
        }
        alerta.show();
    }

    public static void exibeAlertaInput(Activity activity, String pergunta, SGIRunnable<String> ok, SGIRunnable<String> cancelar, String txtOk, String txtCancelar) {
        // Text keyboard and an empty starting value.
        exibeAlertaInput(activity, pergunta, ok, cancelar, txtOk, txtCancelar, INPUT_TEXTO, "");
    }

    /**
     * Pede um texto. ok recebe o texto digitado; cancelar (pode ser null) também. Enter, como o
     * leitor de código de barras envia, confirma.
     */
    public static void exibeAlertaInput(Activity activity, String pergunta, final SGIRunnable<String> ok, final SGIRunnable<String> cancelar, String txtOk, String txtCancelar, int tipoInput, String valorInicial) {
        if (activity.isFinishing()) {
            return;
        }
        final EditText editText = new EditText(activity);
        editText.setInputType(tipoInput);
        editText.setSingleLine(true);
        // The cursor is placed after the initial text, so typing adds to it.
        if (valorInicial != null) {
            editText.setText(valorInicial);
            editText.setSelection(editText.getText().length());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(pergunta);
        builder.setView(editText);
        // Not cancelable, so only the buttons, or Enter, end the input.
        builder.setCancelable(false);
        builder.setPositiveButton(txtOk, (dialog, which) -> {
            if (ok != null) {
                ok.run(editText.getText().toString());
            }
        });
        builder.setNegativeButton(txtCancelar, (dialog, which) -> {
            if (cancelar != null) {
                cancelar.run(editText.getText().toString());
            }
        });
        // The dialog is created before the key listener because the listener needs it; getButton
        // only finds the button after show(), which has run by the time a key arrives.
        final AlertDialog dialog = createDialog(builder);
        editText.setOnKeyListener((v, keyCode, event) -> {
            // Only the key-down of Enter confirms, so the matching key-up does not press the
            // button a second time; returning true keeps the key from reaching the field.
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                return true;
            }
            return false;
        });
        dialog.show();
        // Focus is requested after show() so the field receives typed or scanned input.
        editText.requestFocus();
    }

    public static void exibeAlertaInputNumero(Activity activity, String pergunta, SGIRunnable<String> ok, SGIRunnable<String> cancelar, String txtOk, String txtCancelar) {
        // Same dialog with a numeric keyboard; the answer is still a String.
        exibeAlertaInput(activity, pergunta, ok, cancelar, txtOk, txtCancelar, InputType.TYPE_CLASS_NUMBER, "");
    }

    /** Cria o diálogo e o registra em Global como alerta aberto até ser fechado. */
    public static AlertDialog createDialog(AlertDialog.Builder builder) {
        // A fresh UUID per dialog keeps ids distinct, so Global can hold several open alerts at
        // once and remove exactly this one.
        final String id = random();
        AlertDialog dialog = builder.create();
        Global.getGlobal().addAlerta(id);
        // Any dismiss, by button or in code, removes the id; this replaces a dismiss listener set
        // on the builder.
        dialog.setOnDismissListener(d -> Global.getGlobal().removerAlerta(id));
        return dialog;
    }

    /**
     * Same registration for AppCompat dialogs.
     */
    public static androidx.appcompat.app.AlertDialog createDialog(androidx.appcompat.app.AlertDialog.Builder builder) {
        final String id = random();
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        Global.getGlobal().addAlerta(id);
        dialog.setOnDismissListener(d -> Global.getGlobal().removerAlerta(id));
        return dialog;
    }

    /** Depois do show(): o diálogo ocupa 90% da largura da tela. */
    public static void configuraTamanhoDialog(Activity activity, Dialog dialog) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        // 90% of the screen width in pixels, cut to int: a 1080-pixel-wide screen gives 972; the
        // height follows the content.
        int largura = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.9);
        window.setLayout(largura, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    // endregion

    // region Listas

    /** Última posição visível da lista, ou null quando não há nenhuma. */
    public static Integer getLastVisiblePosition(RecyclerView recyclerView) {
        // Only LinearLayoutManager and its subclasses such as GridLayoutManager have
        // findLastVisibleItemPosition; any other manager, or no list, gives null.
        if (recyclerView == null || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return null;
        }
        int posicao = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        return posicao == RecyclerView.NO_POSITION ? null : posicao;
    }

    /** key do item cujo texto está no campo; "" quando nenhum confere. */
    public static String getValorAutoComplete(AutoCompleteTextView campo, ArrayList<AutoCompleteItem> itens) {
        if (campo == null || itens == null) {
            return "";
        }
        String texto = campo.getText().toString();
        for (AutoCompleteItem item : itens) {
            // Matches the displayed text of each item exactly; with repeated labels the first item
            // wins, and a null key reads as empty.
            if (item.toString().equals(texto)) {
                return item.key == null ? "" : item.key;
            }
        }
        return "";
    }

    public static void setValorAutoComplete(int index, AutoCompleteTextView campo, ArrayList<AutoCompleteItem> itens) {
        // An index outside the list is ignored, leaving the field unchanged.
        if (itens == null || index < 0 || index >= itens.size()) {
            return;
        }
        // false turns off filtering, so setting the text does not open the suggestion list.
        campo.setText(itens.get(index).toString(), false);
    }

    public static void setValorAutoComplete(String key, AutoCompleteTextView campo, ArrayList<AutoCompleteItem> itens) {
        if (itens == null) {
            return;
        }
        for (int i = 0; i < itens.size(); i++) {
            // Objects.equals lets a null key match an item whose key is null; the first match is
            // shown.
            if (Objects.equals(itens.get(i).key, key)) {
                setValorAutoComplete(i, campo, itens);
                return;
            }
        }
    }

    // endregion

    // region Números e textos

    public static boolean isNullOrEmpty(String valor) {
        // Only null and zero length count; a text of spaces is not empty.
        return valor == null || valor.isEmpty();
    }

    /** Completa valor à esquerda com pad até tamanho caracteres; null conta como "". */
    public static String lPad(String valor, int tamanho, String pad) {
        // Text already at or beyond tamanho is returned uncut. lPad("42", 5, "0") gives "00042"; a
        // two-character pad is inserted whole, so lPad("7", 4, "ab") gives "abab7".
        StringBuilder sb = new StringBuilder(valor == null ? "" : valor);
        while (sb.length() < tamanho) {
            sb.insert(0, pad);
        }
        return sb.toString();
    }

    public static String lPad(int valor, int tamanho, String pad) {
        return lPad(String.valueOf(valor), tamanho, pad);
    }

    public static int parseIntDef(String valor, int padrao) {
        try {
            // A null text, non-digits or a value beyond int range all land in the catch and give
            // padrao.
            return Integer.parseInt(valor.trim());
        } catch (Exception e) {
            return padrao;
        }
    }

    /** Aceita vírgula como separador decimal. */
    public static Double parseDoubleDef(String valor, double padrao) {
        try {
            // Only the comma becomes a dot: "1,5" gives 1.5, but "1.234,5" becomes "1.234.5",
            // fails and gives padrao.
            return Double.parseDouble(valor.trim().replace(",", "."));
        } catch (Exception e) {
            return padrao;
        }
    }

    /** Corta as casas além de casas, sem arredondar. */
    public static double truncateDouble(double valor, int casas) {
        // BigDecimal.valueOf uses the shortest decimal text of the double, so 2.999 to two places
        // gives 2.99; DOWN cuts toward zero, so -1.5 to no places gives -1.
        return BigDecimal.valueOf(valor).setScale(casas, RoundingMode.DOWN).doubleValue();
    }

    public static double arredondar(double valor, int casas) {
        // HALF_UP on that decimal text: 2.345 to two places gives 2.35.
        return BigDecimal.valueOf(valor).setScale(casas, RoundingMode.HALF_UP).doubleValue();
    }

    public static String formatoMoeda(double valor) {
        // 1234.5 gives "R$ 1.234,50".
        return "R$ " + formatoMoedaSemChifrao(valor);
    }

    public static String formatoMoedaSemChifrao(double valor) {
        // Always two decimals with Brazilian grouping; a new formatter each call, since
        // DecimalFormat is not thread-safe.
        return new DecimalFormat("#,##0.00", new DecimalFormatSymbols(PT_BR)).format(valor);
    }

    private static String formataNumero(double valor) {
        // Up to three decimals without trailing zeros, comma decimal: 2.5 gives "2,5" and 3.0
        // gives "3".
        return new DecimalFormat("#0.###", new DecimalFormatSymbols(PT_BR)).format(valor);
    }

    public static SpannableStringBuilder formataTextoQtdProduto(double qtd, Produto produto) {
        if (produto == null) {
            // Without a product the factor is 1, which the overload below always shows in units.
            return formataTextoQtdProduto(qtd, 1, "un", "Cx");
        }
        return formataTextoQtdProduto(qtd, produto.getQTD_CONV(), produto.getUNIDADE(), produto.getUNID_CONV());
    }

    /**
     * Quantidade em unidades conforme Configuracao.TIPO_EXIBICAO_QTD: EXIBICAO_QTD_UN "30 un";
     * EXIBICAO_QTD_CX "2 Cx(x12) + 6 un"; EXIBICAO_QTD_CX_COMPLETO o mesmo seguido do total
     * "(30 un)". Com fator de conversão menor que 2 sempre em unidades.
     */
    public static SpannableStringBuilder formataTextoQtdProduto(double qtd, double qtdConv, String unidade, String unidadeConv) {
        String un = isNullOrEmpty(unidade) ? "un" : unidade;
        String unConv = isNullOrEmpty(unidadeConv) ? "Cx" : unidadeConv;
        // A null setting is treated like EXIBICAO_QTD_UN.
        Integer tipo = Global.getGlobal().getConfiguracao().getTIPO_EXIBICAO_QTD();

        SpannableStringBuilder sb = new SpannableStringBuilder();
        // Factors below 2, including 1 and 0, skip the box split, which also keeps a zero factor
        // out of the division.
        if (tipo == null || tipo == Configuracao.EXIBICAO_QTD_UN || qtdConv < 2) {
            sb.append(formataNumero(qtd)).append(" ").append(un);
            return sb;
        }

        // Whole boxes, truncated: qtd 30 with factor 12 gives 2.5, cut to 2.
        double caixas = truncateDouble(qtd / qtdConv, 0);
        // The remainder is rounded to three places to drop floating residue: 30 - 2 * 12 gives 6,
        // so the text is "2 Cx(x12) + 6 un".
        double unidades = arredondar(qtd - caixas * qtdConv, 3);
        if (caixas != 0) {
            sb.append(formataNumero(caixas)).append(" ").append(unConv);
            // The factor is shown as an int next to the box unit, at 70% size: 12.0 prints
            // "(x12)".
            SpannableString fator = new SpannableString("(x" + (int) qtdConv + ")");
            fator.setSpan(new RelativeSizeSpan(0.7f), 0, fator.length(), 33);
            sb.append(fator);
        }
        // The unit part appears when something is left, or when there is no box at all: 5 of 12
        // gives "5 un", and 24 of 12 gives just "2 Cx(x12)".
        if (unidades != 0 || caixas == 0) {
            if (sb.length() > 0) {
                sb.append(" + ");
            }
            sb.append(formataNumero(unidades)).append(" ").append(un);
        }
        if (tipo == Configuracao.EXIBICAO_QTD_CX_COMPLETO) {
            sb.append(" (").append(formataNumero(qtd)).append(" ").append(un).append(")");
        }
        return sb;
    }

    /** Verdadeiro quando algum dos valores é verdadeiro. */
    public static boolean in(boolean... valores) {
        // No arguments gives false.
        for (boolean valor : valores) {
            if (valor) {
                return true;
            }
        }
        return false;
    }

    public static boolean in(String valor, String... opcoes) {
        for (String opcao : opcoes) {
            // Objects.equals, so a null valor matches a null option.
            if (Objects.equals(valor, opcao)) {
                return true;
            }
        }
        return false;
    }

    public static boolean in(Integer valor, Integer... opcoes) {
        // Compared with Objects.equals, not ==, so equal values outside the Integer cache still
        // match.
        for (Integer opcao : opcoes) {
            if (Objects.equals(valor, opcao)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Código de barras: só dígitos e mais de cinco caracteres (até cinco é um código interno de
     * produto, completado com zeros).
     */
    public static boolean isCodigoBarra(String codigo) {
        // Six digits is the shortest code accepted: "123456" is a barcode, "12345" is not, and
        // "12345A" fails the digit test.
        return codigo != null && codigo.length() > 5 && codigo.matches("[0-9]+");
    }

    public static String retiraAcentos(String texto) {
        if (texto == null) {
            return "";
        }
        // NFD splits each accented letter into the base letter plus a combining mark, and the
        // marks are removed: "Ação" gives "Acao".
        return Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    /** "DEPOSITO CENTRAL" vira "Deposito Central". */
    public static String toCamelCase(String texto) {
        if (texto == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Splitting on single spaces keeps empty words between repeated spaces, so "A  B" keeps
        // both spaces; leading spaces are dropped, and split discards trailing ones.
        for (String palavra : texto.toLowerCase().split(" ")) {
            if (sb.length() > 0) {
                sb.append(" ");
            }
            if (!palavra.isEmpty()) {
                sb.append(Character.toUpperCase(palavra.charAt(0))).append(palavra.substring(1));
            }
        }
        return sb.toString();
    }

    /** Hash MD5 das senhas locais, em hexadecimal minúsculo (32 caracteres). */
    public static String md5(String texto) {
        if (texto == null) {
            return null;
        }
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(texto.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // b & 0xff reads the byte as unsigned, so -1 prints "ff" rather than a
                // sign-extended value.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // MD5 is an algorithm every Java platform must provide, so the checked exception is
            // only wrapped.
            throw new RuntimeException(e);
        }
    }

    /** Literal SQL entre aspas simples, com as aspas do texto dobradas. */
    public static String adicionarAspasSimples(String texto) {
        // d'água gives 'd''água'.
        return "'" + (texto == null ? "" : texto.replace("'", "''")) + "'";
    }

    public static String random() {
        // 36 characters with hyphens; used as the alert id in createDialog.
        return UUID.randomUUID().toString();
    }

    /** Código que não se repete, usado como nome de arquivo de foto. */
    public static String gerarCodigoUnico() {
        // Hyphens removed: 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static boolean isDebugMode() {
        return App.DEBUG;
    }

    // endregion

    // region Datas

    private static String formata(Date data, String formato) {
        // A new SimpleDateFormat per call, since instances are not thread-safe.
        return new SimpleDateFormat(formato, PT_BR).format(data);
    }

    /** Primeiro formato que aceita o texto, sem datas impossíveis; null quando nenhum aceita. */
    private static Date interpreta(String texto, String... formatos) {
        // Null or blank text never reaches a formatter.
        if (texto == null || texto.trim().isEmpty()) {
            return null;
        }
        for (String formato : formatos) {
            SimpleDateFormat sdf = new SimpleDateFormat(formato, PT_BR);
            // Strict parsing: a 31st of February fails instead of rolling into March.
            sdf.setLenient(false);
            try {
                // parse ignores text after the match, so the order of formatos matters: a longer
                // pattern must come before any pattern that is its prefix.
                return sdf.parse(texto.trim());
            } catch (ParseException e) {
                // tenta o próximo formato
            }
        }
        return null;
    }

    /** Data e hora vindas do servidor ("dd/MM/yyyy HH:mm:ss", ou ISO "yyyy-MM-dd HH:mm:ss"). */
    public static Date converterStringEmDate(String texto) {
        // Longest first: "dd/MM/yyyy" placed first would accept a full timestamp and drop the
        // time. A text with hours and minutes only fails the first pattern and matches the second.
        return interpreta(texto, FORMATO_DATA_HORA, "dd/MM/yyyy HH:mm", FORMATO_DATA,
                "yyyy-MM-dd'T'HH:mm:ss", FORMATO_BANCO_HORA, FORMATO_BANCO);
    }

    public static Date converterStringEmDate(String texto, String formato) {
        return interpreta(texto, formato);
    }

    /** Data da tela (dd/MM/yyyy), sem hora. */
    public static Date converterStringEmDateSemHora(String texto) {
        // Text after the date, such as a time, is ignored, so the result is at midnight.
        return interpreta(texto, FORMATO_DATA);
    }

    public static Date converterStringEmDateSemHoraFormatoBanco(String texto) {
        return interpreta(texto, FORMATO_BANCO);
    }

    public static Date converterStringEmDateComHoraFormatoBanco(String texto) {
        // Falls back to the date-only format, giving midnight.
        return interpreta(texto, FORMATO_BANCO_HORA, FORMATO_BANCO);
    }

    public static String converterDateEmString(Date data) {
        // Screen date; null gives an empty text for display.
        return data == null ? "" : formata(data, FORMATO_DATA);
    }

    public static String converterDateEmString(Date data, String formato) {
        return data == null ? "" : formata(data, formato);
    }

    public static String converterDateEmStringSemHora(Date data) {
        return data == null ? "" : formata(data, FORMATO_DATA);
    }

    /** Texto enviado ao servidor: "dd/MM/yyyy HH:mm:ss"; "" sem data. */
    public static String converterDateEmStringComHora(Date data) {
        return data == null ? "" : formata(data, FORMATO_DATA_HORA);
    }

    /** Data gravada no banco local ("yyyy-MM-dd"); null sem data. */
    public static String converterDateEmStringFormatoBanco(Date data) {
        return data == null ? null : formata(data, FORMATO_BANCO);
    }

    public static String converterDateEmStringComHoraFormatoBanco(Date data) {
        // Bank formats give null for a missing date, unlike the screen formats, which give empty
        // text.
        return data == null ? null : formata(data, FORMATO_BANCO_HORA);
    }

    public static String converterDateEmStringFormatoMesAno(Date data) {
        // Month and year only; a null date gives empty text.
        return data == null ? "" : formata(data, "MM/yyyy");
    }

    public static boolean isValidDate(String texto) {
        // Any format accepted by converterStringEmDate; unreadable text is invalid.
        return isValidDate(converterStringEmDate(texto));
    }

    /** Data presente e depois de 1900 (as datas zeradas do servidor não valem). */
    public static boolean isValidDate(Date data) {
        if (data == null) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(data);
        // The year is taken in the device time zone; the year 1900 itself fails.
        return calendar.get(Calendar.YEAR) > 1900;
    }

    public static boolean isValidDate(org.joda.time.LocalDate data) {
        // The same year rule for Joda dates.
        return data != null && data.getYear() > 1900;
    }

    // endregion

    // region Servidor

    /** Endereço da API web do servidor no host informado, na porta configurada. */
    public static String urlSite(String host) {
        // Plain http with no trailing slash; callers append paths beginning with "/".
        return "http://" + host + ":" + Global.getGlobal().getConfiguracao().getPORTA();
    }

    private static String autorizacao(String usuario, String senha) {
        String credenciais = (usuario == null ? "" : usuario) + ":" + (senha == null ? "" : senha);
        // NO_WRAP keeps the Base64 text on one line; the default flags add a line break that would
        // corrupt the header value. A null user or password counts as empty.
        return "Basic " + Base64.encodeToString(credenciais.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    private static String lerTexto(InputStream in) throws IOException {
        // getErrorStream can return null when there is no error body; that reads as empty text.
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int lidos;
        while ((lidos = in.read(buffer)) != -1) {
            out.write(buffer, 0, lidos);
        }
        in.close();
        // The whole body is read before decoding, so a UTF-8 character split across two reads
        // stays intact.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * POST do JSON para a API web do servidor, identificado pelo aparelho; devolve o corpo da
     * resposta. Uma falha (sem conexão, recusa do servidor) vira RuntimeException com a mensagem
     * do servidor, quando houver.
     */
    public static String postJSONWebservice(Context context, String url, TJSONObject json) {
        HttpURLConnection conexao = null;
        try {
            conexao = (HttpURLConnection) new URL(url).openConnection();
            conexao.setRequestMethod("POST");
            // 15 s to connect and 60 s to read the answer; a timeout surfaces as an IOException
            // below.
            conexao.setConnectTimeout(15000);
            conexao.setReadTimeout(60000);
            conexao.setDoOutput(true);
            conexao.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The device id is the user of the Basic authorization, with no password.
            conexao.setRequestProperty("Authorization", autorizacao(Global.getGlobal().getIdDevice(context), ""));
            // Opening the output stream starts the request; the JSON text is sent as UTF-8 bytes.
            OutputStream out = conexao.getOutputStream();
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
            out.close();

            int status = conexao.getResponseCode();
            // Only 2xx counts as success; anything else goes to the error body.
            if (status >= 200 && status < 300) {
                return lerTexto(conexao.getInputStream());
            }
            String erro = lerTexto(conexao.getErrorStream());
            String mensagem = "HTTP " + status;
            try {
                // The server's message is taken from the "error" field; an empty or non-JSON body,
                // or one without that field, keeps text such as "HTTP 500".
                mensagem = new JSONObject(erro).getString("error");
            } catch (JSONException e) {
                // corpo sem "error": fica o código HTTP
            }
            // This RuntimeException is not an IOException, so it passes the catch below with its
            // message unchanged.
            throw new RuntimeException(mensagem);
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage(), e);
        } finally {
            if (conexao != null) {
                // Disconnect runs on success, error and exception alike.
                conexao.disconnect();
            }
        }
    }

    /**
     * No authorization and a 30 s read limit; a non-2xx status makes getInputStream throw
     * IOException, and a body that is not a JSON object throws JSONException.
     */
    public static JSONObject getJSONObjectFromURL(String url) throws IOException, JSONException {
        HttpURLConnection conexao = (HttpURLConnection) new URL(url).openConnection();
        try {
            conexao.setRequestMethod("GET");
            conexao.setConnectTimeout(15000);
            conexao.setReadTimeout(30000);
            return new JSONObject(lerTexto(conexao.getInputStream()));
        } finally {
            conexao.disconnect();
        }
    }

    /**
     * Testa os hosts configurados fora da tela e guarda o que responder (Global.getConnection
     * grava ULTIMO_IP); então roda aoConectar. Sem host que responda, nada roda e, com
     * exibirAlerta, o operador é avisado. O resultado chega depois; o retorno só diz que o teste
     * começou.
     */
    public static boolean verificaConexao(final Activity activity, final boolean exibirAlerta, boolean exibirProgresso, final Runnable aoConectar) {
        final ProgressDialog progresso;
        if (exibirProgresso) {
            // The progress dialog is shown on the calling thread before the worker starts, and is
            // not registered through createDialog.
            progresso = new ProgressDialog(activity);
            progresso.setMessage("Verificando conexão...");
            progresso.setCancelable(false);
            progresso.show();
        } else {
            progresso = null;
        }
        new Thread(() -> {
            // Success is read only from ULTIMO_IP after getConnection, so the value left by an
            // earlier test is reset first.
            Global.getGlobal().resetaUltimoIp();
            Global.getGlobal().getConnection(activity);
            final boolean conectado = !isNullOrEmpty(Global.getGlobal().getConfiguracao().getULTIMO_IP());
            // Dialogs and aoConectar must run on the UI thread; if the Activity finished
            // meanwhile, exibeAlerta drops the message.
            activity.runOnUiThread(() -> {
                if (progresso != null) {
                    progresso.dismiss();
                }
                if (conectado) {
                    if (aoConectar != null) {
                        aoConectar.run();
                    }
                } else if (exibirAlerta) {
                    exibeAlerta(activity, "Não foi possível conectar ao servidor. Por favor, verifique as suas configurações.");
                }
            });
        }).start();
        return true;
    }

    /**
     * Baixa do servidor a imagem de nome arquivo.getName() para arquivo
     * (GET /api/sincronizacao-ws/imagens/<nome>). Imagem que o servidor não tem (404) não gera
     * arquivo nem erro; recusa do aparelho vira DBXException.
     */
    public static void downloadImagem(Context context, DSRESTConnection connection, DSProxy.TServerMethods1 servidor, File arquivo) throws DBXException, IOException {
        // Host, user and password come from the given connection.
        baixarImagem(connection.getHost(), connection.getUserName(), connection.getPassword(), arquivo);
    }

    /** Baixa pasta/nome só quando o arquivo ainda não existe; nome vazio não faz nada. */
    public static void baixaImagemSeNaoExistir(DSProxy.TServerMethods1 servidor, String pasta, String nome) {
        if (isNullOrEmpty(nome)) {
            return;
        }
        File arquivo = new File(pasta, nome);
        // An existing file is never downloaded again, so a newer image on the server under the
        // same name is not fetched.
        if (arquivo.exists()) {
            return;
        }
        try {
            // Same credentials as postJSONWebservice: the last working host and the device id with
            // no password. Failures are only logged; the caller is not told.
            baixarImagem(Global.getGlobal().getConfiguracao().getULTIMO_IP(),
                    Global.getGlobal().getIdDevice(App.getInstance().getApplicationContext()), "", arquivo);
        } catch (Exception e) {
            Log.e("IMAGEM", "Falha ao baixar " + nome + ": " + e.getMessage());
        }
    }

    private static void baixarImagem(String host, String usuario, String senha, File arquivo) throws DBXException, IOException {
        // URLEncoder does form encoding, so a space in the name becomes "+": "foto 1.jpg" is
        // requested as "foto+1.jpg".
        String url = urlSite(host) + "/api/sincronizacao-ws/imagens/" + URLEncoder.encode(arquivo.getName(), "UTF-8");
        HttpURLConnection conexao = (HttpURLConnection) new URL(url).openConnection();
        try {
            conexao.setConnectTimeout(15000);
            conexao.setReadTimeout(60000);
            conexao.setRequestProperty("Authorization", autorizacao(usuario, senha));
            int status = conexao.getResponseCode();
            // Returning before any stream is opened leaves no file for a missing image.
            if (status == HttpURLConnection.HTTP_NOT_FOUND) {
                return;
            }
            if (status == HttpURLConnection.HTTP_FORBIDDEN) {
                throw new DBXException("Forbidden");
            }
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status + " ao baixar " + arquivo.getName());
            }
            if (arquivo.getParentFile() != null) {
                // Creates the folder on the first download into it.
                arquivo.getParentFile().mkdirs();
            }
            InputStream in = conexao.getInputStream();
            OutputStream out = new FileOutputStream(arquivo);
            try {
                byte[] buffer = new byte[8192];
                int lidos;
                while ((lidos = in.read(buffer)) != -1) {
                    out.write(buffer, 0, lidos);
                }
                out.close();
            } catch (IOException e) {
                out.close();
                // A failed transfer deletes the partial file, so baixaImagemSeNaoExistir does not
                // later take it as complete.
                arquivo.delete();
                throw e;
            } finally {
                // The input stream is closed on every path, and the connection afterwards by the
                // outer finally.
                in.close();
            }
        } finally {
            conexao.disconnect();
        }
    }

    /** Mostra o arquivo local no ImageView pelo Glide; chave identifica a imagem no cache. */
    public static void carregarImagem(Context context, File arquivo, String nome, ImageView imageView, RequestOptions options, String chave) {
        // Glide caches by the file plus the signature, so a new chave for the same path makes it
        // load the image again; a null chave counts as empty.
        Glide.with(context)
                .load(arquivo)
                .apply(options)
                .signature(new ObjectKey(chave == null ? "" : chave))
                .into(imageView);
    }

    // endregion

    // region Arquivos e permissões

    /** Uri content:// do arquivo pelo SgiFileProvider, para a câmera ou um anexo. */
    public static Uri uriFromFile(Context context, File arquivo) {
        // The file must sit under a path configured for this provider, or getUriForFile throws
        // IllegalArgumentException.
        return FileProvider.getUriForFile(context, AUTORIDADE_ARQUIVOS, arquivo);
    }

    /** Anexa a cópia do banco (Global.getPastaAnexos()/SGIWMS.db) a um e-mail. */
    public static void enviarBancoDeDadosPorEmail(Activity activity) {
        File arquivo = new File(Global.getGlobal().getPastaAnexos(), BancoDeDados.NOME_BANCO + ".db");
        if (!arquivo.exists()) {
            exibeAlerta(activity, "Arquivo do banco de dados não encontrado.");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Generic binary type, so any app that takes attachments can receive it; the recipient is
        // filled in only when an e-mail is configured.
        intent.setType("application/octet-stream");
        String email = Global.getGlobal().getConfiguracao().getEMAIL();
        if (!isNullOrEmpty(email)) {
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, "Banco de dados SGIWMS");
        intent.putExtra(Intent.EXTRA_STREAM, uriFromFile(activity, arquivo));
        // Lets the chosen app read the content Uri, which it could not open otherwise.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // The chooser lists the apps; with none able to send, the Toast tells the user.
            activity.startActivity(Intent.createChooser(intent, "Enviar banco de dados"));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity.getApplicationContext(), "Não há serviço de email instalado.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Câmera e o armazenamento externo (leitura até o Android 12, escrita até o 10). Devolve true quando todas já estão
     * concedidas; senão, com pedir, solicita as que faltam com requestCode e devolve false.
     */
    public static boolean verificaPermissoes(Activity activity, int requestCode, boolean pedir) {
        List<String> permissoes = new ArrayList<>();
        permissoes.add(Manifest.permission.CAMERA);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            permissoes.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            permissoes.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        List<String> faltando = new ArrayList<>();
        for (String permissao : permissoes) {
            // Only the permissions still missing are collected, so one already granted is not
            // asked for again.
            if (ContextCompat.checkSelfPermission(activity, permissao) != PackageManager.PERMISSION_GRANTED) {
                faltando.add(permissao);
            }
        }
        if (faltando.isEmpty()) {
            return true;
        }
        if (pedir) {
            // The answer arrives later in the Activity's onRequestPermissionsResult with this
            // requestCode, so false here also means waiting.
            ActivityCompat.requestPermissions(activity, faltando.toArray(new String[0]), requestCode);
        }
        return false;
    }

    // endregion
}
