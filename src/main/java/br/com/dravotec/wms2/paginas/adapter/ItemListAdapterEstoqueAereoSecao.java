/*
 * Shows sections as single RecyclerView rows. Each row gets a side bar marking picking or aerial
 * type, and its description turns red when the section is occupied. A tap stores the row position
 * in index, redraws all rows so only that row keeps the selected border, and then reports the
 * position through OnClick. Selection is kept by position only, so it stays on the same index if
 * the list changes.
 */
package br.com.dravotec.wms2.paginas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.beans.Secao;
import br.com.dravotec.wms2.validacoes.UIHelper;

import java.util.List;

public class ItemListAdapterEstoqueAereoSecao extends RecyclerView.Adapter<ItemListAdapterEstoqueAereoSecao.ViewHolder> {

    ViewHolder holder;
    private List<Secao> itens;
    private Context context;

    public ItemListAdapterEstoqueAereoSecao(Context context, List<Secao> itens, OnClick onClickListener) {
        this.context = context;
        this.itens = itens;
        this.onClickListener = onClickListener;
    }

    /**
     * Must be non-null: every row tap calls it without a check.
     */
    private OnClick onClickListener;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_estoque_aereo_secoes, parent, false);
        final ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Secao item = itens.get(position);

        if (itens != null) {

            boolean picking = false;
            // A null TIPO counts as not picking, so the row shows the aerial bar.
            if(item.getTIPO() != null && item.getTIPO().equals("P"))
                picking = true;

            holder.descricao.setText(item.getDESCRICAO());
            // OCUPADO must be non-null; "S" gives vermelho_bordo and any other value gives black.
            holder.descricao.setTextColor(UIHelper.loadColor(context, (item.getOCUPADO().equals("S") ? R.color.vermelho_bordo : R.color.black)));

            // INVISIBLE rather than GONE keeps the hidden bar's space, so the two bar states take
            // the same room.
            holder.barraAereo.setVisibility(picking ? View.INVISIBLE : View.VISIBLE);
            holder.barraPicking.setVisibility(picking ? View.VISIBLE : View.INVISIBLE);
            holder.barraProgresso.setVisibility(View.GONE);

            // destaca o item selecionado
            if ((index == position)) holder.layout.setBackgroundDrawable(UIHelper.loadDrawable(context, R.drawable.borda_edittext_gray_light_selecionado));
            else holder.layout.setBackgroundDrawable(UIHelper.loadDrawable(context, R.drawable.borda_edittext_gray_light));

            // The lambda captures the position at bind time; notifyDataSetChanged rebinds every
            // row, which clears the old highlight and draws the new one before the callback runs.
            holder.layout.setOnClickListener((view) -> {
                index = position;
                notifyDataSetChanged();

                onClickListener.onClick(position);
            });
        }
    }

    /**
     * -1 means no row is highlighted until the first tap.
     */
    private int index = -1;

    @Override
    public int getItemCount() {
        return this.itens.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout;
        TextView barraAereo;
        TextView barraPicking;
        TextView descricao;
        ProgressBar barraProgresso;

        public ViewHolder(View v) {
            super(v);
            layout = v.findViewById(R.id.rl_vendas_itens_list_raiz);
            barraAereo = (TextView) v.findViewById(R.id.tv_item_list_estoque_aereo_secoes_barra_aereo);
            barraPicking = (TextView) v.findViewById(R.id.tv_item_list_estoque_aereo_secoes_barra_picking);
            descricao = (TextView) v.findViewById(R.id.tv_item_list_estoque_aereo_secoes_descricao);
            barraProgresso = (ProgressBar) v.findViewById(R.id.pb_item_list_estoque_aereo_secoes_barra_progresso);
        }
    }

    public interface OnClick {
        void onClick(int position);
    }

}
