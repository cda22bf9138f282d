/*
 * Shows CargaItem rows for a separation list, choosing one of two layouts from a global company
 * setting. Each row shows codes, the GELADO value, COD_BORD, description, section, EAN, DUN14, and
 * one quantity picked by the display mode. Global configuration is read on every bind: with
 * CONFERENCIA_CARGA_GUIADA set to "s" a lock button shows on rows, and company settings decide
 * whether the section text is visible. The row background depends, in order of precedence, on
 * isExcluidoDaCarga(), isParcialmenteCompletado() and selection, where the selection is an item
 * identifier string set from outside. Clicks go to one listener and long clicks to an optional
 * second one.
 */
package br.com.dravotec.wms2.paginas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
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

public class ItemListAdapterSeparacaoItens extends RecyclerView.Adapter<ItemListAdapterSeparacaoItens.ViewHolder> {
    private Context context;
    private List<CargaItem> itens;
    private String situacaoExibicao;
    private View.OnClickListener onClickListener;
    /**
     * Null when the four-argument constructor is used; ViewHolder then attaches no long-click
     * listener.
     */
    private View.OnLongClickListener onLongClickListener;

    /**
     * Null means nothing is highlighted; otherwise it is compared with getIdentificador() of each
     * item.
     */
    private String identificadorItemSelecionado = null;

    public ItemListAdapterSeparacaoItens(Context context, List<CargaItem> itens, String situacaoExibicao, View.OnClickListener onClickListener) {
        this.context = context;
        this.itens = itens;
        this.situacaoExibicao = situacaoExibicao;
        this.onClickListener = onClickListener;
    }

    public ItemListAdapterSeparacaoItens(Context context, List<CargaItem> itens, String situacaoExibicao, View.OnClickListener onClickListener, View.OnLongClickListener onLongClickListener) {
        this.context = context;
        this.itens = itens;
        this.situacaoExibicao = situacaoExibicao;
        this.onClickListener = onClickListener;
        this.onLongClickListener = onLongClickListener;
    }

    public String getIdentificadorItemSelecionado(){
        return identificadorItemSelecionado;
    }

    /**
     * Only stores the identifier; visible rows change background only when rebound.
     */
    public void setIdentificadorItemSelecionado(String identificadorItemSelecionado){
        this.identificadorItemSelecionado = identificadorItemSelecionado;
    }

    ViewHolder holder;
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        // Read each time a holder is created; both layouts must contain every view id that
        // ViewHolder looks up.
        if(Global.getGlobal().getEmpresa().layoutSeparacao() == 1){
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_list_separacaobkp, parent, false);
            return new ViewHolder(view, onClickListener, onLongClickListener);
        }else{
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_list_separacao, parent, false);
            return new ViewHolder(view, onClickListener, onLongClickListener);

        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final CargaItem item = itens.get(position);

        if( itens != null ) {
            holder.cod_prod.setText(item.getCOD_PROD());
            // The raw GELADO value is shown as text; it also decides btn_gelo's visibility further
            // down.
            holder.gelado.setText(item.getGELADO());
            holder.cod_bord.setText(item.getCOD_BORD());
            holder.descricao.setText(item.getProduto().getDescProd());
            holder.codigo.setText(item.getCOD_PROD());
            // A missing section gives an empty text, so a recycled row does not keep another
            // item's section.
            holder.secao_desc.setText(item.getProduto().getSecao() != null ? item.getProduto().getSecao().getDESCRICAO() : "");
            holder.ean13.setText(item.getProduto().getEAN() + " " + item.getProduto().getUNIDADE());
            // The int cast truncates QTD_CONV: 6.0 shows as "x6" and 2.5 as "x2".
            holder.dun14.setText(item.getProduto().getDUN14() + " x" + (int) item.getProduto().getQTD_CONV());

            // Mode "S" passes QTD_CONFERIDO plus QTD_CONFERIDO_LOCAL, e.g. 10 + 2 = 12, in the
            // confirmado color, and "F" sums QTD_FALTA and QTD_FALTA_LOCAL the same way in falta.
            // Any other mode, including "SP", uses getQtd_pendente() in pendente.
            if (situacaoExibicao.equals("S")) {
                holder.qtd_pendente.setText(f.formataTextoQtdProduto(item.getQTD_CONFERIDO() + item.getQTD_CONFERIDO_LOCAL(), item.getProduto().getQTD_CONV(), item.getProduto().getUNIDADE(), item.getProduto().getUNID_CONV()), TextView.BufferType.SPANNABLE);
                holder.qtd_pendente.setTextColor(UIHelper.loadColor(context, R.color.confirmado));
            } else if (situacaoExibicao.equals("F")) {
                holder.qtd_pendente.setText(f.formataTextoQtdProduto(item.getQTD_FALTA() + item.getQTD_FALTA_LOCAL(), item.getProduto().getQTD_CONV(), item.getProduto().getUNIDADE(), item.getProduto().getUNID_CONV()), TextView.BufferType.SPANNABLE);
                holder.qtd_pendente.setTextColor(UIHelper.loadColor(context, R.color.falta));
            } else {
                holder.qtd_pendente.setText(f.formataTextoQtdProduto(item.getQtd_pendente(), item.getProduto().getQTD_CONV(), item.getProduto().getUNIDADE(), item.getProduto().getUNID_CONV()), TextView.BufferType.SPANNABLE);
                holder.qtd_pendente.setTextColor(UIHelper.loadColor(context, R.color.pendente));
            }

            // With guided conference on, the lock shows on every row except the first row in mode
            // "SP": in "SP" row 0 stays unlocked and row 1 is locked, while in any other mode row
            // 0 is locked too. getCONFERENCIA_CARGA_GUIADA() must be non-null, since equals is
            // called on it.
            if (Global.getGlobal().getConfiguracao().getCONFERENCIA_CARGA_GUIADA().equals("s") && (position > 0 || !situacaoExibicao.equals("SP"))) {
                holder.btn_bloqueado.setVisibility(View.VISIBLE);
            } else {
                holder.btn_bloqueado.setVisibility(View.GONE);
            }

            // True only when a selection exists and equals this item's identifier; it picks the
            // bordered drawable in each background branch below.
            boolean habilitado = getIdentificadorItemSelecionado() != null && getIdentificadorItemSelecionado().equals(item.getIdentificador());

            // Branches are checked in order, so an excluded item stays red even if partially
            // completed, and either state overrides the guided-conference branch.
            if( item.isExcluidoDaCarga() ){
                int id_drawable = R.drawable.background_vermelho_muito_claro;

                if( habilitado ){
                    id_drawable = R.drawable.background_vermelho_muito_claro_com_borda_preta;
                }

                holder.layout.setBackground(UIHelper.loadDrawable(context, id_drawable));
            } else if( item.isParcialmenteCompletado() ){
                int id_drawable = R.drawable.background_battleship_grey;

                if( habilitado ){
                    id_drawable = R.drawable.background_battleship_grey_com_borda_preta;
                }

                holder.layout.setBackground(UIHelper.loadDrawable(context, id_drawable));
            } else if (Global.getGlobal().getConfiguracao().getCONFERENCIA_CARGA_GUIADA().equals("s") && position > 0) {

                int id_drawable = R.drawable.background_gray_light2_com_borda_preta;

                if( !habilitado ){
                    id_drawable = R.drawable.background_gray_light2;
                }

                holder.layout.setBackground(UIHelper.loadDrawable(context, id_drawable));
                holder.btn_bloqueado.setVisibility(View.VISIBLE);

            }else {
                int id_drawable = R.drawable.background_gray_light2_com_borda_preta;

                if( !habilitado ){
                    id_drawable = R.drawable.background_gray_light2;
                }

                holder.layout.setBackground(UIHelper.loadDrawable(context, id_drawable));
            }

            // Rows after the first hide the section when the static Empresa check is true;
            // otherwise the company setting decides. Setting VISIBLE explicitly stops recycled
            // holders from staying hidden.
            if(position > 0 && Empresa.isMATHEUZAO()) {
                holder.secao_desc.setVisibility(View.GONE);
            }else if(!Global.getGlobal().getEmpresa().exibeSecaoItensSeparacao()){
                holder.secao_desc.setVisibility(View.GONE);
            }else{
                holder.secao_desc.setVisibility(View.VISIBLE);
            }

            // GELADO must be non-null; only the exact value "S" shows btn_gelo, so a lowercase "s"
            // hides it.
            if(item.getGELADO().equals("S")){
                holder.btn_gelo.setVisibility(View.VISIBLE);
            }else{
                holder.btn_gelo.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return itens.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they shift with inserts and removals.
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout;
        TextView cod_prod, gelado, cod_bord, descricao, ean13, dun14, codigo, qtd_pendente, secao_desc;
        ImageButton btn_bloqueado;
        ImageView btn_gelo;

        public ViewHolder(View itemView, View.OnClickListener onClickListener, View.OnLongClickListener onLongClickListener) {
            super(itemView);

            layout = (RelativeLayout) itemView.findViewById(R.id.rl_vendas_itens_list_raiz);
            cod_prod  = (TextView) itemView.findViewById(R.id.tv_item_list_separacao_cod_prod);
            gelado  = (TextView) itemView.findViewById(R.id.tv_item_list_separacao_gelado);
            cod_bord  = (TextView) itemView.findViewById(R.id.tv_item_list_separacao_cod_bord);
            descricao = (TextView) itemView.findViewById(R.id.tv_item_list_separacao_descricao);
            ean13 = (TextView) itemView.findViewById(R.id.tv_item_list_separacao_ean13);
            dun14 = (TextView) itemView.findViewById(R.id.tv_item_list_separacao_dun14);
            codigo = (TextView) itemView.findViewById(R.id.tv_item_list_separacao_codigo);
            qtd_pendente = (TextView) itemView.findViewById(R.id.tv_item_list_separacao_pendente);
            secao_desc = (TextView) itemView.findViewById(R.id.tv_item_list_separacao_secao_desc);
            btn_bloqueado = (ImageButton) itemView.findViewById(R.id.btn_item_list_separacao_bloqueado);
            btn_gelo = (ImageView) itemView.findViewById(R.id.btn_item_list_separacao_gelo);

            // Taps anywhere on the row reach the shared click listener.
            itemView.setOnClickListener(onClickListener);

            // The long-click listener is attached only when one was given, so rows built through
            // the four-argument constructor have none.
            if( onLongClickListener != null ) {
                itemView.setOnLongClickListener(onLongClickListener);
            }
        }
    }
}
