/*
 * Binds checking headers (ConferenciaNota2) to RecyclerView rows showing id, description, creation
 * date, status text and progress counts. The status value decides both the text and which pair of
 * counts is compared, and that comparison picks the row colour. Tapping a row stores its position
 * in index, redraws every row so the highlight moves, then forwards the tap to the caller's
 * listener. The selected index therefore lives in the adapter and overrides the progress colour.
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
import br.com.dravotec.wms2.beans.ConferenciaNota2;
import br.com.dravotec.wms2.validacoes.UIHelper;
import br.com.dravotec.wms2.validacoes.f;

import java.util.List;

public class ItemListAdapterConferenciaNota2 extends RecyclerView.Adapter<ItemListAdapterConferenciaNota2.ViewHolder> {

    private Context context;
    private List<ConferenciaNota2> itens;
    ViewHolder viewHolder;
    private View.OnClickListener onClickListener;
    /**
     * Position of the tapped row; -1 means none is highlighted yet.
     */
    private int index = -1;

    public ItemListAdapterConferenciaNota2(Context context, List<ConferenciaNota2> itens, View.OnClickListener onClickListener) {
        this.context = context;
        this.itens = itens;
        this.onClickListener = onClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_conferencia_nota2, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ConferenciaNota2 nota = itens.get(position);
        if (itens != null) {
            // Appending "" turns the numeric id into text.
            holder.id_balanco.setText(nota.getID_CONF_CAB() + "");
            holder.descricao.setText(nota.getDESCRICAO());
            // A missing creation date shows empty text, so a recycled row never keeps an older
            // date.
            if (nota.getDT_CADASTRO() != null)
                holder.data.setText(f.converterDateEmStringSemHora(nota.getDT_CADASTRO()));
            else
                holder.data.setText("");
            // Status "1" and "2" have fixed labels, and any other value clears the text. STATUS
            // must be non-null here.
            if (nota.getSTATUS().equals("1")) {
                holder.status.setText("Liberado para contagem");
            } else if (nota.getSTATUS().equals("2")) {
                holder.status.setText("Liberado para endereçamento");
            } else {
                holder.status.setText("");
            }
            // Shows counted out of total items, for example "7 / 10".
            holder.contado.setText(nota.getTotal_itens_contados() + " / " + nota.getTotal_itens());
            // The addressed count, shown out of counted items, appears only in status "2". Both
            // the value and its label are hidden otherwise.
            if (nota.getSTATUS().equals("2")) {
                holder.enderecado.setText(nota.getTotal_itens_enderecados() + " / " + nota.getTotal_itens_contados());
                holder.enderecado.setVisibility(View.VISIBLE);
                holder.enderecadoLabel.setVisibility(View.VISIBLE);
            } else {
                holder.enderecado.setVisibility(View.GONE);
                holder.enderecadoLabel.setVisibility(View.GONE);
            }

            // In status "2" the comparison is counted against addressed; otherwise it is total
            // against counted.
            int pendence_itens = (nota.getSTATUS().equals("2")) ? nota.getTotal_itens_contados() : nota.getTotal_itens();
            int pendence_enderecar = (nota.getSTATUS().equals("2")) ? nota.getTotal_itens_enderecados() : nota.getTotal_itens_contados();

            // The highlight wins over progress colours. Otherwise, with status "1", total 10 and
            // counted 7, the row is grey; counted 10 gives green; and counted 11 falls through to
            // transparent.
            if (index == position) {
                holder.layout.setBackgroundColor(UIHelper.loadColor(this.context, R.color.blue_babe));
            } else if (pendence_itens > pendence_enderecar) {
                holder.layout.setBackgroundColor(UIHelper.loadColor(this.context, R.color.battleship_grey));
            } else if (pendence_itens == pendence_enderecar) {
                holder.layout.setBackgroundColor(UIHelper.loadColor(this.context, R.color.green_light2));
            } else {
                holder.layout.setBackgroundColor(UIHelper.loadColor(this.context, R.color.transparent));
            }
            // The lambda captures the position from this bind.
            holder.layout.setOnClickListener(v -> {
                index = position;
                // A full rebind is used because both the old and the new highlighted rows must be
                // redrawn.
                notifyDataSetChanged();
                // The caller is notified only after index is updated, and it receives the row
                // layout view.
                onClickListener.onClick(v);
            });
        }
    }

    @Override
    public int getItemCount() {
        return itens.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when the list changes.
        return position;
    }

    /**
     * Caches the row's views once at creation; the click handler is attached during binding rather
     * than here.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout;
        TextView id_balanco;
        TextView descricao;
        TextView data;
        TextView status;
        TextView contado;
        TextView enderecado;
        TextView enderecadoLabel;

        public ViewHolder(View view) {
            super(view);
            this.layout = (RelativeLayout) view.findViewById(R.id.rl_vendas_itens_list_raiz);
            this.id_balanco = (TextView) view.findViewById(R.id.tv_item_list_conferencia_nota2_id);
            this.descricao = (TextView) view.findViewById(R.id.tv_item_list_conferencia_nota2_descricao);
            this.data = (TextView) view.findViewById(R.id.tv_item_list_conferencia_nota2_data);
            this.status = (TextView) view.findViewById(R.id.tv_item_list_conferencia_nota2_status);
            this.contado = (TextView) view.findViewById(R.id.tv_item_list_conferencia_nota2_contagem);
            this.enderecado = (TextView) view.findViewById(R.id.tv_item_list_conferencia_nota2_enderecado);
            this.enderecadoLabel = (TextView) view.findViewById(R.id.tv_item_list_conferencia_nota2_enderecado_label);
        }
    }
}
