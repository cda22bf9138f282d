/*
 * Shows a single-choice list dialog of AutoCompleteItem entries set through the chained setters.
 * show() copies the items into an AutoCompleteListaAdapter in list order, so a tapped row index
 * picks the same element of getItens() for onConfirm. A Cancel button calls onCancel. The dialog
 * keeps a random key in Global from show until dismiss.
 */
package br.com.dravotec.wms2.paginas.components;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import br.com.dravotec.wms2.beans.AutoCompleteItem;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.paginas.adapter.AutoCompleteListaAdapter;
import br.com.dravotec.wms2.validacoes.f;

import java.util.ArrayList;

public class AlertaList {
    private Activity activity;
    private String titulo;
    private ArrayList<AutoCompleteItem> itens;
    private OnCancel onCancel;
    private OnConfirm onConfirm;
    private AlertDialog dialog;
    /**
     * Passed to the adapter on each show(). The adapter uses it to decide how rows are drawn.
     */
    private boolean showKey = false;

    public AlertaList(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getTitulo() {
        return titulo;
    }

    public AlertaList setTitulo(String titulo) {
        this.titulo = titulo;
        return this;
    }

    public OnConfirm getOnConfirm() {
        return onConfirm;
    }

    public AlertaList setOnConfirm(OnConfirm onConfirm) {
        this.onConfirm = onConfirm;
        return this;
    }

    public OnCancel getOnCancel() {
        return onCancel;
    }

    public AlertaList setOnCancel(OnCancel onCancel) {
        this.onCancel = onCancel;
        return this;
    }

    public ArrayList<AutoCompleteItem> getItens() {
        return itens;
    }

    public AlertaList setItens(ArrayList<AutoCompleteItem> itens) {
        this.itens = itens;
        return this;
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    public boolean isShowKey() {
        return showKey;
    }

    public void setShowKey(boolean showKey) {
        this.showKey = showKey;
    }

    public AlertDialog show() {
        String chaveAlerta = f.random();
        Global.getGlobal().addAlerta(chaveAlerta);
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
        builderSingle.setTitle(getTitulo());
        AutoCompleteListaAdapter arrayAdapter = new AutoCompleteListaAdapter(getActivity(), new ArrayList<>());
        arrayAdapter.setShowKey(isShowKey());
        // setItens must have been called before show(). The items are added in list order, which
        // keeps row indices aligned with getItens().
        for (AutoCompleteItem autoCompleteItem : getItens()) {
            arrayAdapter.add(autoCompleteItem);
        }
        builderSingle.setNegativeButton("Cancelar", (dialog, which) -> {
            if (onCancel != null) {
                onCancel.onCancel();
            }
        });

        // AlertDialog closes after an item tap, so onConfirm runs with the item at the tapped
        // index and the dialog then dismisses.
        builderSingle.setAdapter(arrayAdapter, (dialog, which) -> {
            if (onConfirm != null) {
                onConfirm.onConfirm(getItens().get(which));
            }
        });

        // Runs on every way the dialog closes, so the key added at the start of show() is always
        // released.
        builderSingle.setOnDismissListener((dialog) -> {
            Global.getGlobal().removerAlerta(chaveAlerta);
        });

        return builderSingle.show();
    }

    public interface OnConfirm {
        public void onConfirm(AutoCompleteItem autoCompleteItem);
    }

    public interface OnCancel {
        public void onCancel();
    }
}
