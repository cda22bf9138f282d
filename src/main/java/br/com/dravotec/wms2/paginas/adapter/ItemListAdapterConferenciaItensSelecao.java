/*
 * Supplies rows for a classic list or spinner view (BaseAdapter) that shows load items (CargaItem)
 * in the item-checking selection screen. getView reuses a recycled row when one is given,
 * otherwise it inflates one of two layouts based on the company's layoutSeparacao setting and
 * keeps a ViewHolder in the view's tag. It then fills the same product fields as the checking list
 * and shows the checked, shortage or pending quantity chosen by situacaoExibicao. Highlighting is
 * by position: only the row whose index equals ixSelecao, fixed at construction, gets the bordered
 * background.
 */
package br.com.dravotec.wms2.paginas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.beans.CargaItem;
import br.com.dravotec.wms2.beans.Empresa;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.validacoes.UIHelper;
import br.com.dravotec.wms2.validacoes.f;

import java.util.List;

public class ItemListAdapterConferenciaItensSelecao extends BaseAdapter {

    private Context context;
    private List<CargaItem> itens;
    /**
     * "S" selects checked totals, "F2" selects summed shortages, and anything else selects the
     * pending quantity. It must be non-null, as equals is called on it.
     */
    private String situacaoExibicao;
    /**
     * Reassigned on every getView call, so it refers only to the row being bound at that moment.
     */
    ViewHolder holder;
    /**
     * Position of the highlighted row. The constructor always overwrites the default 0, and the
     * class offers no setter, so changing the highlight needs a new adapter.
     */
    private int ixSelecao = 0;

    public ItemListAdapterConferenciaItensSelecao(Context context, List<CargaItem> itens, String situacaoExibicao, int ixSelecao) {
        this.context = context;
        this.itens = itens;
        this.situacaoExibicao = situacaoExibicao;
        this.ixSelecao = ixSelecao;
    }

    @Override
    public int getCount() {
        return itens.size();
    }

    @Override
    public CargaItem getItem(int position) {
        // Returns the list element itself, so callers can read the chosen item straight from the
        // adapter.
        return itens.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parents) {
        View vi = convertView;
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A null convertView means no row is available for reuse. The new row gets a ViewHolder
        // stored as its tag, and later calls read that tag back instead of repeating the id
        // lookups.
        if (convertView == null) {
            if (Global.getGlobal().getEmpresa().layoutSeparacao() == 1) {
                // Layout choice is made only when inflating, so a reused row keeps whichever
                // layout it was created with.
                vi = inflater.inflate(R.layout.item_list_conferenciabkp_selecao, null);
            } else {
                vi = inflater.inflate(R.layout.item_list_conferencia_selecao, null);
            }
            this.holder = new ViewHolder(vi);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        CargaItem col = itens.get(position);
        // A null list element leaves the row with whatever content it had before, or unfilled if
        // it was just inflated.
        if (col != null) {
            holder.cod_prod.setText(col.getCOD_PROD());
            holder.cod_bord.setText(col.getCOD_BORD());
            holder.descricao.setText(col.getProduto().getDescProd());
            holder.codigo.setText(col.getCOD_PROD());
            holder.gelado.setText(col.getGELADO());
            holder.secao_desc.setText((col.getProduto().getSecao() != null) ? col.getProduto().getSecao().getDESCRICAO() : "");
            holder.ean13.setText(col.getProduto().getEAN() + " " + col.getProduto().getUNIDADE());
            // The conversion factor is truncated to int here, so 6.0 shows as "x6".
            holder.dun14.setText(col.getProduto().getDUN14() + " x" + (int) col.getProduto().getQTD_CONV());
            if (situacaoExibicao.equals("S")) {
                // Sums synced and local checked amounts. For example, 4 and 1 give 5, passed with
                // the conversion factor and both product units.
                holder.qtd_pendente.setText(f.formataTextoQtdProduto((col.getQTD_CONFERIDO() + col.getQTD_CONFERIDO_LOCAL()), col.getProduto().getQTD_CONV(), col.getProduto().getUNIDADE(), col.getProduto().getUNID_CONV()), TextView.BufferType.SPANNABLE);
                holder.qtd_pendente.setTextColor(UIHelper.loadColor(this.context, R.color.confirmado));
            } else if (situacaoExibicao.equals("F2")) {
                // Sums all four shortage counters. For example, 0 + 2 + 1 + 0 = 3.
                holder.qtd_pendente.setText(f.formataTextoQtdProduto((col.getQTD_FALTA() + col.getQTD_FALTA_LOCAL() + col.getQTD_FALTA_CONFERENCIA() + col.getQTD_FALTA_CONFERENCIA_LOCAL()), col.getProduto().getQTD_CONV(), col.getProduto().getUNIDADE(), col.getProduto().getUNID_CONV()), TextView.BufferType.SPANNABLE);
                holder.qtd_pendente.setTextColor(UIHelper.loadColor(this.context, R.color.falta));
            } else {
                holder.qtd_pendente.setText(f.formataTextoQtdProduto((double)col.getQtd_pendente(), (double)col.getProduto().getQTD_CONV(), col.getProduto().getUNIDADE(), col.getProduto().getUNID_CONV()), TextView.BufferType.SPANNABLE);
                holder.qtd_pendente.setTextColor(UIHelper.loadColor(this.context, R.color.pendente));
            }

            // With ixSelecao 2, only the row at position 2 is bordered. A value outside 0 to
            // getCount() - 1 highlights no row.
            boolean selecionado = (ixSelecao == position) ? true : false;

            // A removed item takes precedence over a partially completed one, and both take
            // precedence over the default grey. Selection picks only the bordered variant.
            if (col.isExcluidoDaCarga()) {
                int selector = selecionado ? R.drawable.background_vermelho_muito_claro_com_borda_preta: R.drawable.background_vermelho_muito_claro;
                holder.layout.setBackground(UIHelper.loadDrawable(this.context, selector));
            } else if (col.isParcialmenteCompletado()) {
                int selector = selecionado ? R.drawable.background_battleship_grey_com_borda_preta : R.drawable.background_battleship_grey;
                holder.layout.setBackground(UIHelper.loadDrawable(this.context, selector));
            } else {
                int selector = selecionado ? R.drawable.background_gray_light2_com_borda_preta : R.drawable.background_gray_light2;
                holder.layout.setBackground(UIHelper.loadDrawable(this.context, selector));
            }

            // With the static Empresa flag set, the section label survives only on position 0.
            // Otherwise the company's display setting applies uniformly.
            if (position > 0 && Empresa.isMATHEUZAO()) {
                holder.secao_desc.setVisibility(View.GONE);
            } else if (!Global.getGlobal().getEmpresa().exibeSecaoItensConferencia()) {
                holder.secao_desc.setVisibility(View.GONE);
            } else {
                holder.secao_desc.setVisibility(View.VISIBLE);
            }

            // Visibility is set in both branches because reused rows carry over the previous
            // item's state. GELADO must be non-null.
            if (col.getGELADO().equals("S")) {
                holder.btn_gelo.setVisibility(View.VISIBLE);
            } else {
                holder.btn_gelo.setVisibility(View.GONE);
            }
        }
        return vi;
    }

    /**
     * Plain holder kept in the row's tag. Its ids carry the _selecao suffix and so must exist in
     * both selection layouts.
     */
    public class ViewHolder {
        TextView qtd_conferido;
        RelativeLayout layout;
        TextView cod_prod;
        TextView cod_bord;
        TextView descricao;
        TextView gelado;
        TextView ean13;
        TextView dun14;
        TextView codigo;
        TextView qtd_pendente;
        TextView secao_desc;
        ImageView btn_gelo;

        public ViewHolder(View vi) {
            this.layout = (RelativeLayout) vi.findViewById(R.id.rl_vendas_itens_list_raiz);
            this.cod_prod = (TextView) vi.findViewById(R.id.tv_item_list_conferencia_selecao_cod_prod);
            this.cod_bord = (TextView) vi.findViewById(R.id.tv_item_list_conferencia_selecao_cod_bord);
            this.gelado = (TextView) vi.findViewById(R.id.tv_item_list_conferencia_selecao_gelado);
            this.descricao = (TextView) vi.findViewById(R.id.tv_item_list_conferencia_selecao_descricao);
            this.ean13 = (TextView) vi.findViewById(R.id.tv_item_list_conferencia_selecao_ean13);
            this.dun14 = (TextView) vi.findViewById(R.id.tv_item_list_conferencia_selecao_dun14);
            this.codigo = (TextView) vi.findViewById(R.id.tv_item_list_conferencia_selecao_codigo);
            this.qtd_pendente = (TextView) vi.findViewById(R.id.tv_item_list_conferencia_selecao_pendente);
            this.secao_desc = (TextView) vi.findViewById(R.id.tv_item_list_conferencia_selecao_nome_secao);
            this.btn_gelo = (ImageView) vi.findViewById(R.id.btn_item_list_conferencia_selecao_gelo);
        }
    }
}
