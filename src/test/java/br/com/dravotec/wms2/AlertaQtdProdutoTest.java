/*
 * Drives the quantity dialogs directly on a started app with quantities shown in boxes, types into
 * their fields, and checks what the positive runnable receives through confirmado. Each test
 * builds a dialog, waits, reads its views through noDialogo, and answers the type-switch prompt
 * before checking the converted field.
 */
package br.com.dravotec.wms2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Test;

import br.com.dravotec.wms2.beans.Configuracao;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.paginas.components.AlertaQtdProduto;
import br.com.dravotec.wms2.paginas.components.AlertaQtdProdutoItemPorItem;
import br.com.dravotec.wms2.validacoes.SGIRunnable;

/**
 * The box/unit quantity dialog the work screens open after a bar code read (one type only, as
 * with separate EAN and DUN14): switching between units and boxes keeps what was typed. The
 * item-by-item dialog of picking warns of what is left of a fractional product.
 */
public class AlertaQtdProdutoTest extends TesteBase {

    /**
     * Null until guardarConfirmado runs, so a null after a click shows that the runnable was not
     * called.
     */
    private Double confirmado;

    /** Keeps what the dialog confirms in confirmado. */
    private final SGIRunnable<Double> guardarConfirmado = new SGIRunnable<Double>() {
        @Override
        public void run(Double valor) {
            confirmado = valor;
        }
    };

    /** The app started with the quantities shown in boxes. */
    private MainActivity iniciarComExibicaoEmCaixas() {
        MainActivity tela = iniciarApp();
        // The display type is set on the shared Global configuration after the app starts, before
        // the callers build any dialog on this screen.
        Global.getGlobal().getConfiguracao().setTIPO_EXIBICAO_QTD(Configuracao.EXIBICAO_QTD_CX);
        return tela;
    }

    /** The one-type dialog of a product with 6 units a box, open on valorInput units of that type. */
    private void abrirAlerta(double valorInput, String tipo) {
        // With setQtdConv(6.0) a box holds 6 units, so 12 units and 2 boxes are the same amount in
        // the tests below.
        new AlertaQtdProduto(iniciarComExibicaoEmCaixas(), "Informe a quantidade:")
                .setRespostaPosivita(guardarConfirmado)
                .setValorInput(valorInput).setValorMaximo(100).setQtdConv(6.0)
                .setApenasCxOuApenasUnidade(true).setTipo(tipo)
                .show();
        esperar();
    }

    @Test
    public void trocarDeUnidadeParaCaixaConverteOQueFoiDigitado() {
        abrirAlerta(1, "UNIDADE");
        ((EditText) noDialogo(R.id.alerta_quantidade_produto_un_edit)).setText("12");
        // After 12 units are typed and the type is switched, 12 / 6 gives the 2 checked in the box
        // field once the prompt is accepted.
        clicar(noDialogo(R.id.btn_alerta_quantidade_produto_trocar_tipo));
        assertEquals("Informe a quantidade em CAIXA!", mensagem());
        responder(DialogInterface.BUTTON_POSITIVE);

        assertEquals("2", ((EditText) noDialogo(R.id.alerta_quantidade_produto_cx_edit)).getText().toString());
        clicar(noDialogo(R.id.alerta_quantidade_produto_btn_sim));
        // The confirmed value is 12.0 although the field shows 2 boxes, so the runnable receives
        // the amount in units.
        assertEquals(12.0, confirmado, 0);
    }

    @Test
    public void trocarDeCaixaParaUnidadeMostraAsCaixasEmUnidades() {
        abrirAlerta(12, "CAIXA");
        // Opened with 12 as a box-type input, the box field already shows 12 / 6 = 2.
        assertEquals("2", ((EditText) noDialogo(R.id.alerta_quantidade_produto_cx_edit)).getText().toString());
        clicar(noDialogo(R.id.btn_alerta_quantidade_produto_trocar_tipo));
        assertEquals("Informe a quantidade em UNIDADE!", mensagem());
        responder(DialogInterface.BUTTON_POSITIVE);

        // Switching back multiplies the 2 boxes by 6 and shows 12 units, and the confirmed value
        // is again 12.0.
        assertEquals("12", ((EditText) noDialogo(R.id.alerta_quantidade_produto_un_edit)).getText().toString());
        clicar(noDialogo(R.id.alerta_quantidade_produto_btn_sim));
        assertEquals(12.0, confirmado, 0);
    }

    @Test
    public void itemPorItemFracionadoAvisaOQueAindaResta() {
        new AlertaQtdProdutoItemPorItem(iniciarComExibicaoEmCaixas(), "Quantidade pendente:")
                .setRespostaPosivita(guardarConfirmado)
                .setValorInput(5).setValorMaximo(5).setQtdConv(1.0).setFracionado(true)
                .setApenasCxOuApenasUnidade(true).setTipo("UNIDADE")
                .show();
        esperar();
        // Clicking confirm brings up the warning checked below, and confirmado is still null at
        // that point, so the runnable has not been called yet.
        clicar(noDialogo(R.id.alerta_quantidade_produto_item_por_item_btn_sim));

        assertEquals("Ainda restam 5.0 unidades do produto. Deseja confirmar mesmo assim?", mensagem());
        assertNull(confirmado);
    }
}
