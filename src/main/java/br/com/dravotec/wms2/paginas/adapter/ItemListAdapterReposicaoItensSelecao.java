/*
 * A ListView adapter that draws ReposicaoPed entries. getView reuses convertView through a
 * ViewHolder kept in the view's tag. Each row gets product details and a section strip tinted by
 * the section type. The row background and the quantity shown depend on situacaoExibicao
 * ("PEDIDO", "SEPARADO", "FALTANDO" or anything else), on whether statusReposicao is "1", and on
 * how the separated and missing quantities compare with the ordered quantity. The row at
 * ixSelecionado gets the black-bordered version of its background. Status, display mode and
 * selection are fixed by the constructor and cannot be changed afterwards.
 */
package br.com.dravotec.wms2.paginas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.ReposicaoPed;
import br.com.dravotec.wms2.validacoes.UIHelper;
import br.com.dravotec.wms2.validacoes.f;

import java.util.ArrayList;

public class ItemListAdapterReposicaoItensSelecao extends BaseAdapter{
    private Context context;
    private ArrayList<ReposicaoPed> itens;
    private String statusReposicao, situacaoExibicao;
    private int ixSelecionado;
    /**
     * Overwritten on every getView call and used only within that call.
     */
    ViewHolder holder;

    public ItemListAdapterReposicaoItensSelecao(Context context, ArrayList<ReposicaoPed> itens, String statusReposicao, String situacaoExibicao, int ixSelecionado){
        this.context = context;
        this.itens = itens;
        this.statusReposicao = statusReposicao;
        this.situacaoExibicao = situacaoExibicao;
        this.ixSelecionado = ixSelecionado;
    }

    @Override
    public int getCount() {
        return itens.size();
    }

    @Override
    public ReposicaoPed getItem(int i) {
        return itens.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        boolean selecionado;
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(convertView == null){
            // The layout is chosen only when a fresh view is inflated: layoutSeparacao() equal to
            // 1 selects item_list_reposicao_itnbkp, and any other value selects
            // item_list_reposicao_itn; recycled views keep the layout they were built with.
            convertView = (Global.getGlobal().getEmpresa().layoutSeparacao() == 1) ? inflater.inflate(R.layout.item_list_reposicao_itnbkp, null): inflater.inflate(R.layout.item_list_reposicao_itn, null);
            holder = new ViewHolder(convertView);
            // Storing the holder in the tag lets recycled views skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ReposicaoPed item = itens.get(position);
        // A null entry skips all binding, and the view is returned as it is.
        if(item != null) {
            holder.identificador.setText(item.getIdentificador());
            holder.id_local_estoque.setText(""+item.getID_LOCAL_ESTOQUE());
            holder.cod_prod.setText(item.getCOD_PROD());
            // Requires getProduto() and getSecao() to be non-null for every non-null entry.
            holder.descricao.setText(item.getProduto().getDescProd());
            holder.codigo.setText(item.getCOD_PROD());
            holder.secao_desc.setText(item.getSecao().getDESCRICAO());
            holder.ean13.setText(item.getProduto().getEAN()+" "+item.getProduto().getUNIDADE());
            holder.dun14.setText(item.getProduto().getDUN14()+" x"+(int)item.getProduto().getQTD_CONV());
            // Section TIPO "A" gets battleship_grey3 and any other type gets green_dark; TIPO must
            // be non-null.
            if(item.getSecao().getTIPO().equals("A")) holder.layout_secao.setBackground(UIHelper.loadDrawable(this.context, R.drawable.background_battleship_grey3));
            else holder.layout_secao.setBackground(UIHelper.loadDrawable(this.context, R.drawable.background_green_dark));

            // Only one row can match; passing -1, or any value outside the list, selects none.
            selecionado = (ixSelecionado == position);

            // Total already handled, separated plus missing, which is compared with QTD below to
            // tell partly processed items from untouched or finished ones.
            double qtdSepFalta = item.getQTD_SEP() + item.getQTD_FALTA();

            if(this.situacaoExibicao.equals("PEDIDO")){
                // With status "1", QTD 10, QTD_SEP 4 and QTD_FALTA 1, the sum is 5, which is above
                // 0 and differs from 10. The row gets the dark background and shows the remaining
                // 5. With a sum of 0 or 10 it gets the light background and shows the full 10.
                if(statusReposicao.equals("1") && (qtdSepFalta > 0) && (qtdSepFalta != item.getQTD())){
                    holder.layout.setBackground(UIHelper.loadDrawable(this.context, selecionado?R.drawable.background_battleship_grey2_com_borda_preta:R.drawable.background_battleship_grey2));
                    holder.qtd.setText(f.formataTextoQtdProduto((item.getQTD()-item.getQTD_SEP()-item.getQTD_FALTA()), item.getProduto().getQTD_CONV(), item.getProduto().getUNIDADE(), item.getProduto().getUNID_CONV()), TextView.BufferType.SPANNABLE);
                    // Every branch hides the due-date and origin fields and their labels, so a
                    // recycled row never shows them from an earlier bind.
                    holder.vencimento.setVisibility(View.GONE);holder.vencimento_label.setVisibility(View.GONE);holder.origem.setVisibility(View.GONE);holder.origem_label.setVisibility(View.GONE);
                } else {
                    holder.layout.setBackground(UIHelper.loadDrawable(this.context, selecionado?R.drawable.background_gray_light2_com_borda_preta:R.drawable.background_gray_light2));
                    holder.qtd.setText(f.formataTextoQtdProduto(item.getQTD(), item.getProduto().getQTD_CONV(), item.getProduto().getUNIDADE(), item.getProduto().getUNID_CONV()), TextView.BufferType.SPANNABLE);
                    holder.vencimento.setVisibility(View.GONE);holder.vencimento_label.setVisibility(View.GONE);holder.origem.setVisibility(View.GONE);holder.origem_label.setVisibility(View.GONE);
                }
            } else if(this.situacaoExibicao.equals("SEPARADO")){
                // Here the background rule ignores whether anything was handled: with status "1",
                // any sum other than QTD is dark, for example QTD 10 with 0 separated and 0
                // missing. Both cases show QTD_SEP.
                if(statusReposicao.equals("1") && qtdSepFalta != item.getQTD()){
                    holder.layout.setBackground(UIHelper.loadDrawable(this.context, selecionado?R.drawable.background_battleship_grey2_com_borda_preta:R.drawable.background_battleship_grey2));
                    holder.qtd.setText(f.formataTextoQtdProduto(item.getQTD_SEP(), item.getProduto().getQTD_CONV(), item.getProduto().getUNIDADE(), item.getProduto().getUNID_CONV()), TextView.BufferType.SPANNABLE);
                    // The due date is formatted from SEP_DATA_VENCIMENTO, or shows "INDETERMINADO"
                    // when it is null. The origin gets SEP_NOME_SEC with a blue badge when
                    // SEP_TIPO_SEC is "P", so SEP_TIPO_SEC must be non-null. Both fields are
                    // hidden again right after.
                    holder.vencimento.setText((item.getSEP_DATA_VENCIMENTO() == null) ? "INDETERMINADO" : f.converterDateEmString(item.getSEP_DATA_VENCIMENTO().toDate()));
                    holder.vencimento.setVisibility(View.GONE);holder.vencimento_label.setVisibility(View.GONE);holder.origem.setText(item.getSEP_NOME_SEC());
                    holder.origem.setBackground(UIHelper.loadDrawable(this.context, (item.getSEP_TIPO_SEC().equals("P") ? R.drawable.background_blue_dark_arredondado : R.drawable.background_battleship_grey3_arredondado)));holder.origem.setVisibility(View.GONE);holder.origem_label.setVisibility(View.GONE);
                } else {
                    holder.layout.setBackground(UIHelper.loadDrawable(this.context, selecionado?R.drawable.background_gray_light2_com_borda_preta:R.drawable.background_gray_light2));
                    holder.qtd.setText(f.formataTextoQtdProduto(item.getQTD_SEP(), item.getProduto().getQTD_CONV(), item.getProduto().getUNIDADE(), item.getProduto().getUNID_CONV()), TextView.BufferType.SPANNABLE);
                    holder.vencimento.setVisibility(View.GONE);holder.vencimento_label.setVisibility(View.GONE);holder.origem.setVisibility(View.GONE);holder.origem_label.setVisibility(View.GONE);
                }
            } else if(this.situacaoExibicao.equals("FALTANDO")){
                // Uses the same background rule as "SEPARADO" but always shows QTD_FALTA; for
                // example, QTD 10 with 3 missing and 7 separated is fully handled, so the light
                // background is used.
                if(statusReposicao.equals("1") && qtdSepFalta != item.getQTD()){
                    holder.layout.setBackground(UIHelper.loadDrawable(this.context, selecionado?R.drawable.background_battleship_grey2_com_borda_preta:R.drawable.background_battleship_grey2));
                    holder.qtd.setText(f.formataTextoQtdProduto(item.getQTD_FALTA(), item.getProduto().getQTD_CONV(), item.getProduto().getUNIDADE(), item.getProduto().getUNID_CONV()), TextView.BufferType.SPANNABLE);
                    holder.vencimento.setVisibility(View.GONE);holder.vencimento_label.setVisibility(View.GONE);holder.origem.setVisibility(View.GONE);holder.origem_label.setVisibility(View.GONE);
                } else {
                    holder.layout.setBackground(UIHelper.loadDrawable(this.context, selecionado?R.drawable.background_gray_light2_com_borda_preta:R.drawable.background_gray_light2));
                    holder.qtd.setText(f.formataTextoQtdProduto(item.getQTD_FALTA(), item.getProduto().getQTD_CONV(), item.getProduto().getUNIDADE(), item.getProduto().getUNID_CONV()), TextView.BufferType.SPANNABLE);
                    holder.vencimento.setVisibility(View.GONE);holder.vencimento_label.setVisibility(View.GONE);holder.origem.setVisibility(View.GONE);holder.origem_label.setVisibility(View.GONE);
                }
            } else {
                // Any other display mode always uses the light background, with the border only
                // when selected, and shows QTD_SEP.
                holder.layout.setBackground(UIHelper.loadDrawable(this.context, selecionado?R.drawable.background_gray_light2_com_borda_preta:R.drawable.background_gray_light2));
                holder.qtd.setText(f.formataTextoQtdProduto(item.getQTD_SEP(), item.getProduto().getQTD_CONV(), item.getProduto().getUNIDADE(), item.getProduto().getUNID_CONV()), TextView.BufferType.SPANNABLE);
                holder.vencimento.setVisibility(View.GONE);holder.vencimento_label.setVisibility(View.GONE);holder.origem.setVisibility(View.GONE);holder.origem_label.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * A plain holder, not a RecyclerView one. Both row layouts must contain every id looked up
     * here, or the later setText and setBackground calls would hit null views.
     */
    public class ViewHolder{

        TextView identificador, id_local_estoque, cod_prod, descricao, ean13, dun14, codigo, qtd, secao_desc, vencimento, vencimento_label, origem, origem_label;
        RelativeLayout layout, layout_secao;

        public ViewHolder(View itemView) {
            layout = itemView.findViewById(R.id.rl_vendas_itens_list_raiz);
            layout_secao = itemView.findViewById(R.id.ll_item_list_reposicao_itn_secao);
            identificador = itemView.findViewById(R.id.tv_item_list_reposicao_itn_identificador);
            id_local_estoque = itemView.findViewById(R.id.tv_item_list_reposicao_itn_id_local_estoque);
            cod_prod = itemView.findViewById(R.id.tv_item_list_reposicao_itn_cod_prod);
            descricao = itemView.findViewById(R.id.tv_item_list_reposicao_itn_descricao);
            ean13 = itemView.findViewById(R.id.tv_item_list_reposicao_itn_ean13);
            dun14 = itemView.findViewById(R.id.tv_item_list_reposicao_itn_dun14);
            codigo = itemView.findViewById(R.id.tv_item_list_reposicao_itn_codigo);
            qtd = itemView.findViewById(R.id.tv_item_list_reposicao_itn_qtd);
            secao_desc = itemView.findViewById(R.id.tv_item_list_reposicao_itn_secao_desc);
            vencimento = itemView.findViewById(R.id.tv_item_list_reposicao_itn_vencimento);
            vencimento_label = itemView.findViewById(R.id.tv_item_list_reposicao_itn_vencimento_label);
            origem = itemView.findViewById(R.id.tv_item_list_reposicao_itn_origem);
            origem_label = itemView.findViewById(R.id.tv_item_list_reposicao_itn_origem_label);
        }
    }
}
