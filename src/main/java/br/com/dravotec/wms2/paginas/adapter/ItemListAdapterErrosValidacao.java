/*
 * Lists ErroValidacao entries in an AdapterView, each row showing the entry's code, product
 * description and message read from its fields. Rows are recycled through a ViewHolder stored in
 * the view tag.
 */
package br.com.dravotec.wms2.paginas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.beans.ErroValidacao;

import java.util.ArrayList;

public class ItemListAdapterErrosValidacao extends BaseAdapter {

    /**
     * The initial empty list is replaced by the constructor argument, which then backs getCount,
     * getItem and getView.
     */
    private ArrayList<ErroValidacao> produtos = new ArrayList<>();
    private Context contexto;

    ViewHolder holder;

    //Construtor
    public ItemListAdapterErrosValidacao(Context contexto, ArrayList<ErroValidacao> produtos) {
        this.contexto = contexto;
        this.produtos = produtos;
    }

    public class ViewHolder {
        TextView cod;
        TextView mensagem;
        TextView descricao;


        /**
         * Resolves the three text views once per inflated row, so recycled rows skip the lookups.
         */
        public ViewHolder(View view) {
            cod = (TextView) view.findViewById(R.id.tv_list_erros_validacao_cod);
            descricao = (TextView) view.findViewById(R.id.tv_list_erros_validacao_desc_produto);
            mensagem = (TextView) view.findViewById(R.id.tv_list_erros_validacao_mensagem);
        }
    }

    @Override
    public int getCount() {
        return produtos.size();
    }

    @Override
    public ErroValidacao getItem(int i) {
        return produtos.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (view == null) {
            // Inflating with a null parent means the layout_* attributes of the row's root element
            // are not applied.
            view = inflater.inflate(R.layout.item_list_erros_validacao, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        ErroValidacao e = produtos.get(i);

        // For a null entry nothing is written, so a recycled row keeps the texts of the entry it
        // showed before.
        if (e != null) {
            holder.cod.setText(e.cod);
            holder.descricao.setText(e.descricao);
            holder.mensagem.setText(e.mensagem);
        }

        return view;
    }
}
