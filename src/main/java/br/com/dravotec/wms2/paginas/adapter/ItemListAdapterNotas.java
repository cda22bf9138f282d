/*
 * Shows a list of NotaFiscal records in a RecyclerView, one item_list_nota row each, and keeps one
 * row highlighted as the current selection. onCreateViewHolder inflates the row and ViewHolder
 * caches its views once. onBindViewHolder copies the record's fields into those views and paints
 * the background from the shared index field. A tap stores the row's position in index, rebinds
 * every row so only that one stays highlighted, then passes the tapped view to the listener given
 * to the constructor.
 */
package br.com.dravotec.wms2.paginas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.beans.NotaFiscal;
import br.com.dravotec.wms2.validacoes.UIHelper;
import br.com.dravotec.wms2.validacoes.f;

import java.util.ArrayList;
import java.util.List;

public class ItemListAdapterNotas extends RecyclerView.Adapter<ItemListAdapterNotas.ViewHolder> {

    private List<NotaFiscal> itens;
    private Context context;
    private View.OnClickListener onClickListener;
    private List<RelativeLayout> relativeLayoutList = new ArrayList<>();
    /**
     * Position of the highlighted row. The value -1 means no row is selected, since no position
     * can equal it. Only the tap listener set in onBindViewHolder changes it.
     */
    private int index = -1;
    ViewHolder holder;

    public ItemListAdapterNotas(Context context, List<NotaFiscal> itens, View.OnClickListener onClickListener) {
        this.context = context;
        this.itens = itens;
        this.onClickListener = onClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_nota, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        NotaFiscal nota = itens.get(position);

        if (itens != null) {

            holder.chave_nfe.setText(nota.getCHAVE());
            holder.fornecedor.setText(nota.getNOME_FORN());
            holder.nr_doc.setText(nota.getNR_DOC());
            holder.obs.setText(nota.getOBS());

            // A null DATA still overwrites the field with an empty string, so a recycled row never
            // keeps the date of the record it showed before.
            if ( nota.getDATA() != null ){
                holder.data.setText(f.converterDateEmStringSemHora(nota.getDATA()));
            } else {
                holder.data.setText("");
            }

            /**
             * controle de selecao da celula selecionada.
             */
            holder.layout.setBackgroundColor(UIHelper.loadColor(context, (index == position) ? R.color.blue_babe : R.color.transparent));
            // index is assigned before notifyDataSetChanged because the rebind that follows reads
            // it. For example, tapping row 3 while row 1 is selected sets index to 3, and the
            // rebind turns row 1 transparent and row 3 blue_babe. The caller's listener runs last
            // and receives the tapped layout, not the position.
            holder.layout.setOnClickListener(v -> {
                index = position;
                notifyDataSetChanged();
                onClickListener.onClick(v);
            });
        }
    }

    @Override public int getItemCount() {
        return itens.size();
    }

    /**
     * The id is simply the position, so an item's id shifts whenever items are inserted or removed
     * before it.
     */
    @Override public long getItemId(int position) { return position; }

    public class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout layout;
        TextView chave_nfe;
        TextView nr_doc;
        TextView fornecedor;
        TextView obs;
        TextView data;

        /**
         * Views are looked up once per holder and reused on every bind, so the inflated layout
         * must contain each of these ids.
         */
        public ViewHolder(View v) {
            super(v);
            layout = (RelativeLayout) v.findViewById(R.id.rl_vendas_itens_list_raiz);
            chave_nfe = (TextView) v.findViewById(R.id.tv_item_list_nota_chave_nfe);
            nr_doc = (TextView) v.findViewById(R.id.tv_item_list_nota_nr_doc);
            fornecedor = (TextView) v.findViewById(R.id.tv_item_list_nota_fornecedor);
            obs = (TextView) v.findViewById(R.id.tv_item_list_nota_obs);
            data = (TextView) v.findViewById(R.id.tv_item_list_nota_data);
        }
    }
}
