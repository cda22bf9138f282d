/*
 * Shows Carga loads in a RecyclerView, one row each, with load code, company, responsible name,
 * box count, date and optional dock, plus two status icons. A row's background marks the selected
 * row first and otherwise the load's SIT_ATUAL status. Tapping a row stores its position in index,
 * rebinds every row so only that row is highlighted, and then forwards the click to the
 * constructor's listener. index is the only state kept between binds, and its starting value of -1
 * means no row is selected.
 */
package br.com.dravotec.wms2.paginas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.beans.Carga;
import br.com.dravotec.wms2.beans.Empresa;
import br.com.dravotec.wms2.validacoes.GerenciadorPermissoes;
import br.com.dravotec.wms2.validacoes.UIHelper;
import br.com.dravotec.wms2.validacoes.f;

import java.util.ArrayList;
import java.util.List;

public class ItemListAdapterCargas extends RecyclerView.Adapter<ItemListAdapterCargas.ViewHolder> {


    private Context context;
    private List<Carga> itens;

    private View.OnClickListener onClickListener;
    private boolean isSeparacao;
    private List<RelativeLayout> relativeLayoutList = new ArrayList<>();
    /**
     * The position of the selected row. It is -1 until a row is tapped and is read on every bind
     * to pick the highlight.
     */
    private int index = -1;


    public ItemListAdapterCargas(Context context, List<Carga> itens, boolean isSeparacao,
                                 View.OnClickListener onClickListener) {
        this.context = context;
        this.itens = itens;
        this.onClickListener = onClickListener;
        this.isSeparacao = isSeparacao;
    }

    ViewHolder holder;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_carga, parent, false);

        // The holder gets no listener here because onBindViewHolder attaches the click handler to
        // the row layout.
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final Carga item = itens.get(position);

        if (itens != null) {
            holder.cod_bord.setText(item.getCOD_BORD());
            // Numbers are concatenated with an empty string so setText receives text.
            holder.cod_emp.setText(item.getCOD_EMP() + "");
            holder.descricao.setText(item.getNOME_RESP());
            holder.nr_caixas.setText(item.getNR_CAIXAS() + "");
            // A missing date clears the field.
            if (item.getDATA() != null)
                holder.data.setText(f.converterDateEmStringSemHora(item.getDATA()));
            else
                holder.data.setText("");
            // The selected row is always blue_babe, whatever its status. Otherwise "F" gives
            // green_light2, "I" gives battleship_grey2 and "R" gives vermelho_muito_claro, while
            // null or any other status gives transparent. Every branch sets a colour so a reused
            // holder never keeps the previous row's background.
            if (index == position) {
                holder.layout.setBackgroundColor(UIHelper.loadColor(context, index == position ? R.color.blue_babe : R.color.transparent));
            } else if (item.getSIT_ATUAL() != null && item.getSIT_ATUAL().equals("F")) {
                holder.layout.setBackgroundColor(UIHelper.loadColor(context, R.color.green_light2));
            } else if (item.getSIT_ATUAL() != null && item.getSIT_ATUAL().equals("I")) {
                holder.layout.setBackgroundColor(UIHelper.loadColor(context, R.color.battleship_grey2));
            } else if (item.getSIT_ATUAL() != null && item.getSIT_ATUAL().equals("R")) {
                holder.layout.setBackgroundColor(UIHelper.loadColor(context, R.color.vermelho_muito_claro));
            } else {
                holder.layout.setBackgroundColor(UIHelper.loadColor(context, R.color.transparent));
            }
            // The dock text and its label are shown together only when a Doca is present. Both
            // visibilities are set each time because holders are recycled between rows.
            if (item.getDoca() != null) {
                holder.doca.setText(item.getDoca().getNOME_DOCA());
                holder.doca.setVisibility(View.VISIBLE);
                holder.doca_label.setVisibility(View.VISIBLE);
            } else {
                holder.doca.setVisibility(View.GONE);
                holder.doca_label.setVisibility(View.GONE);
            }

            // getSEP_VALIDA_FORN() must be non-null because equals is called on it. The icon shows
            // only when the value is "N", Empresa.isSERGIO() is true and the permission check
            // passes. Any other combination hides it.
            if(item.getSEP_VALIDA_FORN().equals("N") && Empresa.isSERGIO() && GerenciadorPermissoes.can("ATIVAR_DESATIVAR_VALIDACAO_FORN", false))
                holder.ivIgnorada.setVisibility(View.VISIBLE);
            else
                holder.ivIgnorada.setVisibility(View.GONE);


            // The blocked icon is hidden on every bind.
            holder.ivBloqueada.setVisibility(View.GONE);

            // The position is captured at bind time. index is updated before notifyDataSetChanged
            // so the rebind highlights the new row and clears the old one. onClickListener is then
            // called with the tapped view, so it must not be null.
            holder.layout.setOnClickListener(view -> {
                index = position;
                notifyDataSetChanged();
                onClickListener.onClick(view);
            });
        }

    }


    @Override
    public int getItemCount() {
        return itens.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position and does not stay with an item when the list changes.
        return position;
    }

    /**
     * Holds the row's views, found once when the holder is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout layout;
        TextView cod_bord;
        TextView cod_emp;
        TextView descricao;
        TextView data;
        TextView doca;
        TextView doca_label;
        TextView nr_caixas;
        ImageView ivIgnorada;
        ImageView ivBloqueada;


        public ViewHolder(View view) {
            super(view);

            layout = view.findViewById(R.id.rl_vendas_itens_list_raiz);
            cod_bord = view.findViewById(R.id.tv_item_list_carga_cod_bord);
            cod_emp = view.findViewById(R.id.tv_item_list_carga_cod_emp);
            descricao = view.findViewById(R.id.tv_item_list_carga_descricao);
            data = view.findViewById(R.id.tv_item_list_carga_data);
            doca = view.findViewById(R.id.tv_item_list_carga_doca);
            doca_label = view.findViewById(R.id.tv_item_list_carga_doca_label);
            nr_caixas = view.findViewById(R.id.tv_item_list_carga_nr_caixas);
            ivIgnorada = view.findViewById(R.id.iv_item_list_carga_valida);
            ivBloqueada = view.findViewById(R.id.iv_item_list_carga_bloqueada);

        }
    }
}
