/*
 * Shows a fixed menu of 18 image buttons, and every one of them opens PaginaFuncaoEstatica with a
 * "titulo" extra taken from f.random(). All buttons therefore lead to the same screen, and the
 * view that was clicked is never inspected.
 */
package br.com.dravotec.wms2.paginas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.validacoes.f;

import java.util.ArrayList;

public class PaginaMenuEstatico extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, or Android throws an exception when
        // the window feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pagina_menu_novo);

        ArrayList<ImageButton> botoes = new ArrayList<>();
        botoes.add((ImageButton)this.findViewById(R.id.btn_separar_carga));
        botoes.add((ImageButton)this.findViewById(R.id.btn_conferir_carga));
        botoes.add((ImageButton)this.findViewById(R.id.btn_retorno_viagem));
        botoes.add((ImageButton)this.findViewById(R.id.btn_conferir_entrada));
        botoes.add((ImageButton)this.findViewById(R.id.btn_palletizar_entrada));
        botoes.add((ImageButton)this.findViewById(R.id.btn_enderecar_entrada));
        botoes.add((ImageButton)this.findViewById(R.id.btn_estoque_aerea));
        botoes.add((ImageButton)this.findViewById(R.id.btn_reenderecamento));
        botoes.add((ImageButton)this.findViewById(R.id.btn_balanco));
        botoes.add((ImageButton)this.findViewById(R.id.btn_lote_entrada));
        botoes.add((ImageButton)this.findViewById(R.id.btn_lote_saida));
        botoes.add((ImageButton)this.findViewById(R.id.btn_estoque_ressuprimento));
        botoes.add((ImageButton)this.findViewById(R.id.btn_consulta_produto));
        botoes.add((ImageButton)this.findViewById(R.id.btn_sincronizar));
        botoes.add((ImageButton)this.findViewById(R.id.btn_configurar));
        botoes.add((ImageButton)this.findViewById(R.id.btn_balanco_rapido));
        botoes.add((ImageButton)this.findViewById(R.id.btn_reposicao));
        botoes.add((ImageButton)this.findViewById(R.id.btn_imprimir_etiqueta));

        // Each button gets its own anonymous listener, but all of them behave the same way.
        for(ImageButton botao : botoes){
            botao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent newActivity = new Intent(PaginaMenuEstatico.this, PaginaFuncaoEstatica.class);
                    // Concatenating with "" turns whatever f.random returns into the String put in
                    // the extra.
                    newActivity.putExtra("titulo", "" + f.random());
                    startActivity(newActivity);
                }
            });
        }
    }
}
