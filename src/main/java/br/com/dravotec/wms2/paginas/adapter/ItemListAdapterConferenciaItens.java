/*
 * Binds a list of load items (CargaItem) to RecyclerView rows for the item-checking screen,
 * choosing one of two row layouts from the company's layoutSeparacao setting. For each row it
 * fills product codes, description, section, EAN and DUN14 text, then shows one quantity chosen by
 * situacaoExibicao and colours it to match. The row background comes from the item's state plus
 * whether its identifier equals the stored selected identifier. One click listener, supplied by
 * the caller, is attached to every row view. The caller reads the selection through the getter and
 * sets it through the setter.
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
import br.com.dravotec.wms2.beans.CargaItem;
import br.com.dravotec.wms2.beans.Empresa;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.validacoes.UIHelper;
import br.com.dravotec.wms2.validacoes.f;

import java.util.List;

public class ItemListAdapterConferenciaItens extends RecyclerView.Adapter<ItemListAdapterConferenciaItens.ViewHolder> {

    private Context context;
    private List<CargaItem> itens;
    /**
     * Picks which quantity the row shows: "S" shows the checked total, "F2" shows the summed
     * shortages, and any other value shows the pending quantity. It must be non-null, because
     * equals is called on it.
     */
    private String situacaoExibicao;
    /**
     * Identifier of the highlighted item, compared with CargaItem.getIdentificador() by equals;
     * null means no row is highlighted.
     */
    private String identificadorItemSelecionado = null;
    /**
     * Passed unchanged to every ViewHolder, so all rows share one listener and it receives the
     * clicked row view.
     */
    private View.OnClickListener onClickListener;
    ViewHolder viewHolder;

    public ItemListAdapterConferenciaItens(Context context, List<CargaItem> itens, String situacaoExibicao, View.OnClickListener onClickListener) {
        this.context = context;
        this.itens = itens;
        this.situacaoExibicao = situacaoExibicao;
        this.onClickListener = onClickListener;
    }

    public String getIdentificadorItemSelecionado() {
        return identificadorItemSelecionado;
    }

    /**
     * Only stores the value. Rows already bound keep their old background until the adapter is
     * told its data changed and rebinds them.
     */
    public void setIdentificadorItemSelecionado(String identificadorItemSelecionado) {
        this.identificadorItemSelecionado = identificadorItemSelecionado;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (Global.getGlobal().getEmpresa().layoutSeparacao() == 1) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_conferenciabkp, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_conferencia, parent, false);
        }
        ViewHolder vh = new ViewHolder(v, onClickListener);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The item is fetched before anything else, so position must be inside the list.
        final CargaItem item = itens.get(position);
        if (itens != null) {
            holder.cod_prod.setText(item.getCOD_PROD());
            holder.cod_bord.setText(item.getCOD_BORD());
            holder.gelado.setText(item.getGELADO());
            holder.descricao.setText(item.getProduto().getDescProd());
            holder.codigo.setText(item.getCOD_PROD());
            // A product without a section gets empty text rather than a null lookup.
            holder.secao_desc.setText((item.getProduto().getSecao() != null) ? item.getProduto().getSecao().getDESCRICAO() : "");
            holder.ean13.setText(item.getProduto().getEAN() + " " + item.getProduto().getUNIDADE());
            // The conversion factor is truncated to int for display, so a QTD_CONV of 12.0 or 12.7
            // both appear as "x12".
            holder.dun14.setText(item.getProduto().getDUN14() + " x" + (int) item.getProduto().getQTD_CONV());
            // Checked mode adds the synced and local checked amounts. For example, QTD_CONFERIDO 3
            // plus QTD_CONFERIDO_LOCAL 2 passes 5, together with the product's conversion factor
            // and both units.
            if (situacaoExibicao.equals("S")) {
                holder.qtd_pendente.setText(f.formataTextoQtdProduto((item.getQTD_CONFERIDO() + item.getQTD_CONFERIDO_LOCAL()), item.getProduto().getQTD_CONV(), item.getProduto().getUNIDADE(), item.getProduto().getUNID_CONV()), TextView.BufferType.SPANNABLE);
                holder.qtd_pendente.setTextColor(UIHelper.loadColor(this.context, R.color.confirmado));
            } else if (situacaoExibicao.equals("F2")) {
                // Shortage mode adds four values: picking shortage, local picking shortage,
                // checking shortage and local checking shortage. For example, 1 + 0 + 2 + 1 passes
                // 4.
                holder.qtd_pendente.setText(f.formataTextoQtdProduto((item.getQTD_FALTA() + item.getQTD_FALTA_LOCAL() + item.getQTD_FALTA_CONFERENCIA() + item.getQTD_FALTA_CONFERENCIA_LOCAL()), item.getProduto().getQTD_CONV(), item.getProduto().getUNIDADE(), item.getProduto().getUNID_CONV()), TextView.BufferType.SPANNABLE);
                holder.qtd_pendente.setTextColor(UIHelper.loadColor(this.context, R.color.falta));
            } else {
                // Every other mode uses the item's pending quantity, with it and the conversion
                // factor cast to double.
                holder.qtd_pendente.setText(f.formataTextoQtdProduto((double)item.getQtd_pendente(), (double)item.getProduto().getQTD_CONV(), item.getProduto().getUNIDADE(), item.getProduto().getUNID_CONV()), TextView.BufferType.SPANNABLE);
                holder.qtd_pendente.setTextColor(UIHelper.loadColor(this.context, R.color.pendente));
            }

            // A row is selected only when a selected identifier exists and equals this item's
            // identifier. With a null selection no row gets the bordered background.
            boolean selecionado = (getIdentificadorItemSelecionado() != null && getIdentificadorItemSelecionado().equals(item.getIdentificador())) ? true : false;

            // Background priority is: removed from the load, then partially completed, then the
            // default grey. Selection only switches to the bordered variant of that colour and
            // never changes which colour family is used.
            if (item.isExcluidoDaCarga()) {
                int selector = selecionado ? R.drawable.background_vermelho_muito_claro_com_borda_preta : R.drawable.background_vermelho_muito_claro;
                holder.layout.setBackground(UIHelper.loadDrawable(this.context, selector));
            } else if (item.isParcialmenteCompletado()) {
                int selector = selecionado ? R.drawable.background_battleship_grey_com_borda_preta : R.drawable.background_battleship_grey;
                holder.layout.setBackground(UIHelper.loadDrawable(this.context, selector));
            } else {
                int selector = selecionado ? R.drawable.background_gray_light2_com_borda_preta : R.drawable.background_gray_light2;
                holder.layout.setBackground(UIHelper.loadDrawable(this.context, selector));
            }

            // With the static Empresa flag set, only the first row (position 0) can show the
            // section. Otherwise the company's exibeSecaoItensConferencia setting decides for all
            // rows.
            if (position > 0 && Empresa.isMATHEUZAO()) {
                holder.secao_desc.setVisibility(View.GONE);
            } else if (!Global.getGlobal().getEmpresa().exibeSecaoItensConferencia()) {
                holder.secao_desc.setVisibility(View.GONE);
            } else {
                holder.secao_desc.setVisibility(View.VISIBLE);
            }

            // GELADO must be non-null. Both branches set visibility because a recycled holder
            // keeps the state from its previous item.
            if (item.getGELADO().equals("S")) {
                holder.btn_gelo.setVisibility(View.VISIBLE);
            } else {
                holder.btn_gelo.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The list must be non-null when the RecyclerView asks for the count.
        return itens.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes whenever items before it are inserted or
        // removed.
        return position;
    }

    /**
     * Holds the row's views, looked up once when the holder is created so binding does no further
     * id searches.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView qtd_conferido;
        RelativeLayout layout;
        TextView gelado;
        TextView cod_prod;
        TextView cod_bord;
        TextView descricao;
        TextView ean13;
        TextView dun14;
        TextView codigo;
        TextView qtd_pendente;
        TextView secao_desc;
        ImageView btn_gelo;

        public ViewHolder(View view, View.OnClickListener onClickListener) {
            super(view);
            this.layout = (RelativeLayout) view.findViewById(R.id.rl_vendas_itens_list_raiz);
            this.gelado = (TextView) view.findViewById(R.id.tv_item_list_conferencia_gelado);
            this.cod_prod = (TextView) view.findViewById(R.id.tv_item_list_conferencia_cod_prod);
            this.cod_bord = (TextView) view.findViewById(R.id.tv_item_list_conferencia_cod_bord);
            this.descricao = (TextView) view.findViewById(R.id.tv_item_list_conferencia_descricao);
            this.ean13 = (TextView) view.findViewById(R.id.tv_item_list_conferencia_ean13);
            this.dun14 = (TextView) view.findViewById(R.id.tv_item_list_conferencia_dun14);
            this.codigo = (TextView) view.findViewById(R.id.tv_item_list_conferencia_codigo);
            this.qtd_pendente = (TextView) view.findViewById(R.id.tv_item_list_conferencia_pendente);
            this.secao_desc = (TextView) view.findViewById(R.id.tv_item_list_conferencia_nome_secao);
            this.btn_gelo = (ImageView) view.findViewById(R.id.btn_item_list_conferencia_gelo);
            // The whole row is the click target, so the listener's View argument is this row's
            // root view.
            view.setOnClickListener(onClickListener);
        }
    }
}
