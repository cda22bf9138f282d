/*
 * Chains the company block check into the users download after a second-screen login. The block
 * answer decides between restarting at MainActivity and running JsonUsuario; onConcluido runs only
 * from JsonUsuario's completion callback.
 */
package br.com.dravotec.wms2.comunicacao;

import android.app.Activity;
import android.content.Intent;

import br.com.dravotec.wms2.MainActivity;
import br.com.dravotec.wms2.validacoes.SGIRunnable;

/**
 * The update after a login on the second login screen: the company block check
 * (TaskVerificaEmpresa), then the users download (JsonUsuario), then onConcluido. A blocked
 * company goes back to the login (MainActivity) instead, as on the main login screen; a failed
 * download offers JsonUsuario's retry and does not go on.
 */
public class JsonAtualizacao {

    public JsonAtualizacao(Activity context, Runnable onConcluido) {
        // The task gets the application context, while the callback uses the activity to navigate
        // and finish.
        new TaskVerificaEmpresa(context.getApplicationContext(), (bloqueada) -> {
            if (bloqueada) {
                Intent reiniciar = new Intent(context, MainActivity.class);
                // A cleared task leaves no screen of the blocked session reachable with Back.
                reiniciar.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(reiniciar);
                context.finish();
                return;
            }
            new JsonUsuario(context, false, false, new SGIRunnable<String>() {
                @Override
                public void run(String valor) {
                    // The value passed to the callback is ignored; only completion matters here.
                    onConcluido.run();
                }
            });
        });
    }
}
