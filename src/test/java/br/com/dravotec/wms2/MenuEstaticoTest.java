/*
 * Logs in as "teste" with "123" without setting a server or downloading registers, and this
 * reaches the static menu rather than PaginaMenu. The btn_balanco tile opens a screen that adds
 * its two fields, so 12 and 30 give "42".
 */
package br.com.dravotec.wms2;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;

import br.com.dravotec.wms2.paginas.PaginaFuncaoEstatica;
import br.com.dravotec.wms2.paginas.PaginaMenuEstatico;

/** The demo login TESTE opens the static menu, whose tiles add two numbers. */
public class MenuEstaticoTest extends TesteBase {

    @Test
    public void loginTesteSomaDoisNumeros() {
        MainActivity main = iniciarApp();
        entrar(main, "teste", "123");
        PaginaMenuEstatico menu = proximaTela(main, PaginaMenuEstatico.class);
        clicar(menu, R.id.btn_balanco);
        PaginaFuncaoEstatica funcao = proximaTela(menu, PaginaFuncaoEstatica.class);
        digitar(funcao, R.id.et_funcao_estatica_numero_1, "12");
        digitar(funcao, R.id.et_funcao_estatica_numero2, "30");
        clicar(funcao, R.id.btn_funcao_estatica_calcular);
        assertEquals("42", ((TextView) funcao.findViewById(R.id.tv_funcao_estatica_resultado)).getText().toString());
    }
}
