/*
 * Fragment with a search text field, a search button and a clear button. It normalizes what is
 * typed or scanned and passes the result to the listener set through setOnSearchListener.
 * onCreateView inflates the layout, binds the views, then wires their events, so the event code
 * relies on the views already being bound. After each search press, focus returns to the field 300
 * ms later. The listener is dropped in onDetach, so the host must set it again after reattaching.
 */
package br.com.dravotec.wms2.paginas.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.validacoes.Mascara;
import br.com.dravotec.wms2.validacoes.f;

public class PesquisaDigitadaFragment extends Fragment {
    public void setOnSearchListener(OnSearch onSearchListener) {
        this.onSearchListener = onSearchListener;
    }

    public interface OnSearch {
        void onSearch(String valor) ;
    }

    private OnSearch onSearchListener;

    private ImageButton btnPesquisar, btnLimpar;
    private EditText etPesquisa;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pesquisa_digitada, container, false);
        instanciarObjetos(view);
        configuraEventos(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void instanciarObjetos(View view) {
        etPesquisa = view.findViewById(R.id.et_fragment_pesquisa_digitada_pesquisa_produto);
        btnPesquisar = view.findViewById(R.id.btn_fragment_pesquisa_digitada_consulta_pesquisar);

        btnLimpar = view.findViewById(R.id.btn_fragment_pesquisa_digitada_consulta_limpa_texto);
        // Starts hidden; the focus listener below shows it only while the field has focus.
        btnLimpar.setVisibility(View.GONE);
    }

    // Configura os eventos
    private void configuraEventos(View view) {

        etPesquisa.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                btnLimpar.setVisibility(View.VISIBLE);
            } else {
                btnLimpar.setVisibility(View.GONE);
            }
        });

        //region [ etPesquisa ]
        etPesquisa.setOnKeyListener((v, keyCode, event) -> {
            // Handles key-down only, so the key-up of the same press does not fire a second
            // search; returning false leaves other keys to default handling.
            if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
            if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                // Sends Enter through the button's click handler so both paths share one
                // normalization.
                btnPesquisar.performClick();
                return true;
            }
            return false;
        });
        //endregion

        //region [ btnLimpar ]
        btnLimpar.setOnClickListener(view12 -> {
            etPesquisa.getText().clear();
        });
        //endregion

        //region [btnPesquisar]
        btnPesquisar.setOnClickListener(view1 -> {
            // Without a listener the text is not read, but the delayed focus request below still
            // runs.
            if (onSearchListener != null) {
                String search = etPesquisa.getText().toString() ;

                // Checks are chained on the current value, each after Mascara.retiraLetras and
                // trim; the cut uses the raw text, dropping its first two characters.
                if (Mascara.retiraLetras(search).trim().length() == 16) {
                    //passou o GS1 e retirou '01'
                    search = Mascara.retiraLetras(search.substring(2)).trim() ;
                }

                // A 12-character value becomes 13 characters with the leading "0".
                if (Mascara.retiraLetras(search).trim().length() == 12) {
                    //retirou o zero a esquerda
                    search = "0" + Mascara.retiraLetras(search).trim() ;
                }

                if (f.isCodigoBarra(Mascara.retiraLetras(search).trim())) {
                    search = Mascara.retiraLetras(search).trim() ;
                }
                onSearchListener.onSearch(search);
            }

            // Posted on the field's handler, so refocusing happens after the click finishes,
            // whether or not a listener exists.
            etPesquisa.postDelayed(() -> {
                requestFocus();
            },300);

        });
        //endregion
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
        TypedArray a = activity.obtainStyledAttributes(attrs, R.styleable.PesquisaFragment);
        if (a != null) {

            a.recycle();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the host's callback so the detached fragment holds no reference to it.
        onSearchListener = null;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Needs onCreateView to have run, since etPesquisa is bound there.
     */
    public void requestFocus() {
        etPesquisa.requestFocus();
        etPesquisa.requestFocusFromTouch();
    }

    public void clearFocus() {
        etPesquisa.clearFocus();
        // Besides dropping focus, hides the soft keyboard through the App helper.
        App.esconderTeclado(getActivity(), etPesquisa);
    }

    public void clearText() {
        etPesquisa.getText().clear();
    }

    public EditText getEdit() {return etPesquisa ;}

    /**
     * Lets the host trigger the button's search path from code; with no listener it does nothing,
     * not even the focus restore.
     */
    public void callOnSearch() {
        if (onSearchListener != null) {
            btnPesquisar.performClick();
        }
    }
}
