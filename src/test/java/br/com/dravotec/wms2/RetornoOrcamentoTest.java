package br.com.dravotec.wms2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

import br.com.dravotec.wms2.paginas.PaginaMenu;
import br.com.dravotec.wms2.paginas.PaginaRetornoOrcamento;
import br.com.dravotec.wms2.paginas.PaginaRetornoOrcamentoInformacoes;

/** Job 14: order return, with returned and missing lines, a photo and a note. */
public class RetornoOrcamentoTest extends TesteBase {

    private PaginaRetornoOrcamento abrir() {
        PaginaMenu menu = logarNaEmpresa(3);
        clicar(menu, R.id.btn_retorno_viagem);
        return proximaTela(menu, PaginaRetornoOrcamento.class);
    }

    private static void esperarPedidoAberto(PaginaRetornoOrcamento tela) {
        try {
            esperarAte("o retorno do pedido 1204 aberto", () -> ((TextView) tela.findViewById(R.id.tv_retorno_orcamento_desc))
                    .getText().toString().startsWith("1204 - "));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " (última mensagem: " + mensagem() + ")");
        }
    }

    private static JsonObject item(int i) {
        return gravacoes("ConfirmaItemRetornoOrcamentoEstoque").get(i).getAsJsonObject().getAsJsonArray("params").get(0).getAsJsonObject();
    }

    @Test
    public void retornaPedidoComFaltaFotoEObservacao() throws Exception {
        PaginaRetornoOrcamento tela = abrir();
        clicar(tela, R.id.btn_retorno_orcamento_orcamento_retorno);
        esperarMensagem("Digite o código do pedido.");
        digitarNoDialogo("0");
        responder("Confirmar");
        esperarMensagem("Valor inválido!");
        responder("OK");
        esperarMensagem("Digite o código do pedido.");
        digitarNoDialogo("1204");
        responder("Confirmar");
        esperarPedidoAberto(tela);

        tela.onRead("7891200000012");
        clicar(naJanela(R.id.alerta_data_btn_ind));   // vencimento indeterminado
        informarQuantidade("2");
        esperarAte("o item devolvido", () -> gravacoes("ConfirmaItemRetornoOrcamentoEstoque").size() == 1);
        assertEquals("12001", item(0).get("COD_PROD").getAsString());
        assertEquals(2.0, item(0).get("QTD").getAsDouble(), 0);

        AutoCompleteTextView situacao = tela.findViewById(R.id.act_retorno_orcamento_filtro_situacao);
        situacao.getOnItemClickListener().onItemClick(null, null, 1, 1);   // FALTANDO
        esperar();
        tela.onRead("7891200000029");
        ((EditText) naJanela(R.id.alerta_data_edit)).setText("31122027");
        clicar(naJanela(R.id.alerta_data_btn_sim));
        informarQuantidade("1");
        esperarAte("o item em falta", () -> gravacoes("ConfirmaItemRetornoOrcamentoEstoque").size() == 2);
        assertEquals(1.0, item(1).get("QTD_FALTA").getAsDouble(), 0);
        assertTrue(item(1).get("DATA_VENCIMENTO").getAsString(), item(1).get("DATA_VENCIMENTO").getAsString().contains("2027"));

        clicar(tela, R.id.btn_retorno_orcamento_opcoes);
        clicar(popup().findViewById(R.id.tv_popup_retorno_orcamento_mais_info));
        PaginaRetornoOrcamentoInformacoes info = proximaTela(tela, PaginaRetornoOrcamentoInformacoes.class);
        digitar(info, R.id.et_retorno_orcamento_informacoes_obs, "Caixa amassada");
        clicar(info, R.id.btn_retorno_orcamento_informacoes_adicionar_foto);
        esperarMensagem("Deseja carregar foto da galeria ou tirar foto?");
        responder("Galeria");
        Intent galeria = shadowOf(info).getNextStartedActivityForResult().intent;
        File foto = new File(app().getCacheDir(), "avaria.jpg");
        try (FileOutputStream out = new FileOutputStream(foto)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(info).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(foto)));
        esperarMensagem("Foto adicionada com sucesso!");
        responder("OK");
        clicar(info, R.id.btn_retorno_orcamento_informacoes_voltar);

        clicar(tela, R.id.btn_retorno_orcamento_opcoes);
        clicar(popup().findViewById(R.id.tv_popup_retorno_orcamento_confirmar));
        esperarMensagem("Confirmar retorno do pedido?");
        responder("Sim");
        esperarMensagem("Retorno confirmado com sucesso!");
        assertEquals(1, gravacoes("SetArquivo").size());
        JsonObject retorno = gravacoes("ConfirmaRetornoOrcamentoEstoque").get(0).getAsJsonObject().getAsJsonArray("params").get(0).getAsJsonObject();
        assertEquals(1204, retorno.get("COD_PED").getAsInt());
        assertEquals("Caixa amassada", retorno.get("OBS").getAsString());
        assertTrue(retorno.has("IMAGEM1"));
    }
}
