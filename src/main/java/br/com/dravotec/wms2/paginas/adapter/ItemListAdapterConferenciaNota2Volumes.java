/*
 * Shows a list of conference volumes, capped at 200 rows, each with its id, product code and
 * description, expiry, registration date, quantity and the conference it belongs to. A row's
 * background is chosen first by selection, then by the volume's SIT_ATUAL status. Selection is the
 * adapter's own index field: clicking a row stores its position, rebinds every row so the old
 * highlight is cleared, and then forwards the click to the caller's listener. The click handler is
 * set on the row layout during binding, not in the ViewHolder.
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
import br.com.dravotec.wms2.beans.ConferenciaNota2Volume;
import br.com.dravotec.wms2.validacoes.UIHelper;
import br.com.dravotec.wms2.validacoes.f;

import java.util.ArrayList;
import java.util.List;

public class ItemListAdapterConferenciaNota2Volumes extends RecyclerView.Adapter<ItemListAdapterConferenciaNota2Volumes.ViewHolder> {

    private List<ConferenciaNota2Volume> itens;
    private Context context;
    private View.OnClickListener onClickListener;
    ViewHolder holder;
    private List<RelativeLayout> relativeLayoutList = new ArrayList<>();
    /**
     * -1 means no row is selected, since positions start at 0.
     */
    private int index = -1;

    public ItemListAdapterConferenciaNota2Volumes(Context c, List<ConferenciaNota2Volume> conferenciaNota2Volumes, View.OnClickListener onClickListener){
        this.context = c;
        this.itens = conferenciaNota2Volumes;
        this.onClickListener = onClickListener;
    }



    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_conf_volume, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final ConferenciaNota2Volume item = this.itens.get(position);

        if (this.itens != null) {
            // Appending "" turns the int into a String so setText does not read it as a resource
            // id.
            holder.id_conf_volume.setText(item.getID_CONF_VOLUME()+"");
            holder.cod_prod.setText(item.getProduto_cod());
            holder.descricao.setText(item.getProduto_cod() + " - " + item.getProduto_desc());
            // A volume without an expiry shows "Indeterminado" rather than a blank.
            holder.vencimento.setText(item.getProduto_vencimento() != null ? f.converterDateEmString(item.getProduto_vencimento().toDate()) : "Indeterminado");
            // Registration date uses the "dd/MM/yy HH:mm" pattern; a null date shows an empty
            // string.
            holder.cadastro.setText(item.getDATA_CADASTRO() != null ? f.converterDateEmString(item.getDATA_CADASTRO(), "dd/MM/yy HH:mm") : "");

            holder.qtd.setText(f.formataTextoQtdProduto(item.getProduto_qtd(), item.getProduto_qtd_conv(), item.getProduto_unidade(), item.getProduto_unid_conv()));

            // Only a positive conference id is shown, joined to its description, e.g. 15 becomes
            // "15 - " plus the description; 0 or less leaves the field empty.
            holder.conferencia.setText((item.getId_conf_cab() > 0 ? (item.getId_conf_cab() + " - " + item.getConf_desc()) : ""));

            // Order matters: the selected row is always blue_babe whatever its status; otherwise
            // "F" is light green, "I" grey, "R" very light red and any other or null status
            // transparent.
            if (this.index == position) {
                holder.layout.setBackgroundColor(UIHelper.loadColor(this.context, this.index == position ? R.color.blue_babe : R.color.transparent));
            } else if (item.getSIT_ATUAL() != null && item.getSIT_ATUAL().equals("F")) {
                holder.layout.setBackgroundColor(UIHelper.loadColor(this.context, R.color.green_light2));
            } else if (item.getSIT_ATUAL() != null && item.getSIT_ATUAL().equals("I")) {
                holder.layout.setBackgroundColor(UIHelper.loadColor(this.context, R.color.battleship_grey2));
            } else if (item.getSIT_ATUAL() != null && item.getSIT_ATUAL().equals("R")) {
                holder.layout.setBackgroundColor(UIHelper.loadColor(this.context, R.color.vermelho_muito_claro));
            } else {
                holder.layout.setBackgroundColor(UIHelper.loadColor(this.context, R.color.transparent));
            }



            // index is set before notifyDataSetChanged so the rebind already sees the new
            // selection; the caller's listener runs after that, with the clicked layout as its
            // view.
            holder.layout.setOnClickListener((view) -> {
                this.index = position;
                notifyDataSetChanged();
                onClickListener.onClick(view);
            });
        }
    }


    /**
     * With 350 volumes this returns 200, so only positions 0 to 199 are ever bound; with 50 it
     * returns 50.
     */
    @Override
    public int getItemCount() {
        // shows at most the first 200 volumes
        if (this.itens.size() > 200)
            return 200;
        else
            return this.itens.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, not tied to a volume.
        return position;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout;
        TextView id_conf_volume;
        TextView descricao;
        TextView cod_prod;
        TextView vencimento;
        TextView cadastro;
        TextView conferencia;
        TextView qtd;



        /**
         * No click listener is wired here; onBindViewHolder sets it on layout each time a row is
         * bound.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            layout = (RelativeLayout) itemView.findViewById(R.id.rl_vendas_itens_list_raiz);
            id_conf_volume = (TextView) itemView.findViewById(R.id.tv_item_list_conf_volume_id_conf_volume);
            descricao = (TextView) itemView.findViewById(R.id.tv_item_list_conf_volume_descricao);
            cod_prod = (TextView) itemView.findViewById(R.id.tv_item_list_conf_volume_cod_prod);
            vencimento = (TextView) itemView.findViewById(R.id.tv_item_list_conf_volume_vencimento);
            cadastro = (TextView) itemView.findViewById(R.id.tv_item_list_conf_volume_cadastro);
            conferencia = (TextView) itemView.findViewById(R.id.tv_item_list_conf_volume_conferencia_entrada);
            qtd = (TextView) itemView.findViewById(R.id.tv_item_list_conf_volume_qtd);




        }

    }


}
