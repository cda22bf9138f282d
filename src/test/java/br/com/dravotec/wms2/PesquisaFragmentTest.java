/*
 * Hosts PesquisaFragment in a minimal activity and registers listeners that record what reaches
 * them for sections, volumes and product codes. Seven codes are then typed, each followed by a
 * press of the search button. The recorded list shows which listener every code form reaches, and
 * with what quantity, in typing order.
 */
package br.com.dravotec.wms2;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import br.com.dravotec.wms2.beans.IOnReadBarcode;
import br.com.dravotec.wms2.paginas.fragments.PesquisaFragment;

/**
 * The scan/search bar of the work screens (PesquisaFragment): the code forms it tells apart and
 * the listener each one reaches. Hosted here by a bare screen with the listeners the work screens set.
 */
public class PesquisaFragmentTest extends TesteBase {

    /** A host screen: the bar needs an activity that takes barcode reads. */
    public static class Tela extends AppCompatActivity implements IOnReadBarcode {
        /**
         * Set in onCreate and read by the test after setup(), which has run onCreate by then.
         */
        PesquisaFragment pesquisa;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is applied before super.onCreate so the views created afterwards, the
            // fragment's included, use it.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            FrameLayout raiz = new FrameLayout(this);
            // add(containerId, fragment) needs a container with an id, and a root made in code has
            // none, so one is generated.
            raiz.setId(android.view.View.generateViewId());
            setContentView(raiz);
            pesquisa = new PesquisaFragment();
            // commitNow attaches the fragment at once, so its views exist as soon as setup()
            // returns.
            getSupportFragmentManager().beginTransaction().add(raiz.getId(), pesquisa).commitNow();
        }

        @Override
        public void onRead(String codigo) {
        }
    }

    @Test
    public void separaOsCodigosLidos() {
        Tela tela = Robolectric.buildActivity(Tela.class).setup().get();
        List<String> recebidos = new ArrayList<>();
        tela.pesquisa.setOnSearchSecaoListener(secao -> recebidos.add("secao " + secao));
        tela.pesquisa.setOnSearchConferenciaNota2VolumeListener(volume -> recebidos.add("volume " + volume));
        // The quantity listener is set but records nothing, so it adds no entry to the expected
        // list.
        tela.pesquisa.setOnSelectQtdListener(() -> { });
        tela.pesquisa.setOnSearchCodeListener((qtd, codigo) -> recebidos.add(qtd + " x " + codigo));

        // By the expected list: "SEC00012" and "1111100000123" both give section 00012, and
        // "2222200000420" gives volume 42. A "3*" prefix sets the quantity to 3.0, and plain codes
        // get 1.0. "11111", which is only the section prefix with nothing after it, reaches the
        // code listener as an ordinary code.
        for (String lido : new String[]{"SEC00012", "1111100000123", "2222200000420", "3*7891000100103", "7891000100103", "3*101", "11111"}) {
            digitar(tela, R.id.et_fragment_pesquisa, lido);
            clicar(tela, R.id.btn_fragment_pesquisa_pesquisar);
        }

        // Made in code, with no XML attributes, the bar shows neither search nor barcode buttons.
        assertEquals(View.GONE, tela.findViewById(R.id.btn_fragment_pesquisa_pesquisar).getVisibility());
        assertEquals(View.GONE, tela.findViewById(R.id.btn_fragment_pesquisa_produto_camera).getVisibility());
        assertEquals(List.of("secao 00012", "secao 00012", "volume 42", "3.0 x 7891000100103",
                "1.0 x 7891000100103", "3.0 x 101", "1.0 x 11111"), recebidos);
    }
}
