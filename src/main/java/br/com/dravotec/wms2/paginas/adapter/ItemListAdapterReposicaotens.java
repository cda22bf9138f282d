/*
 * Shows the lines of a replenishment order (ReposicaoPed) as RecyclerView rows. Each row has
 * product codes, description, section and a quantity. situacaoExibicao decides which quantity is
 * shown, and statusReposicao "1" together with the separated and missing totals decides whether a
 * row gets the darker in-progress background. The row layout is picked from the global company
 * setting each time a row is inflated. The caller moves the bordered highlight by calling
 * setIdentificadorItemSelecionado and then notifying the adapter, because the setter does not
 * trigger a rebind.
 */
package br.com.dravotec.wms2.paginas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.ReposicaoPed;
import br.com.dravotec.wms2.validacoes.UIHelper;
import br.com.dravotec.wms2.validacoes.f;

import java.util.List;

public class ItemListAdapterReposicaotens extends RecyclerView.Adapter<ItemListAdapterReposicaotens.ViewHolder>{
    private Context context;

    private List<ReposicaoPed> itens;

    private View.OnClickListener onClickListener;
    private View.OnLongClickListener onLongClickListener;

    /**
     * Null means no row is highlighted. Otherwise it is matched against each item's
     * getIdentificador() during bind.
     */
    private String identificadorItemSelecionado = null;
    /**
     * Only the exact value "1" enables the darker in-progress styling. Any other value, including
     * an empty string, renders every row with the light background.
     */
    private String statusReposicao;
    /**
     * "PEDIDO" shows the ordered or remaining quantity, "SEPARADO" the separated quantity, and
     * "FALTANDO" the missing quantity. Any other value falls back to the separated quantity on the
     * light background.
     */
    private String situacaoExibicao;

    public String getIdentificadorItemSelecionado() {
        return identificadorItemSelecionado;
    }
    /**
     * This only stores the identifier. Rows change their border on their next bind, so the caller
     * has to call a notify method afterwards.
     */
    public void setIdentificadorItemSelecionado(String identificadorItemSelecionado) {
        this.identificadorItemSelecionado = identificadorItemSelecionado;
    }


    /**
     * The list is kept by reference, so the caller's later changes to it appear after a notify
     * call. situacaoExibicao must not be null, because every bind calls equals on it.
     */
    public ItemListAdapterReposicaotens(Context context, List<ReposicaoPed> itens, String statusReposicao, String situacaoExibicao, View.OnClickListener onClickListener){
        this.context = context;
        this.itens = itens;
        this.statusReposicao = statusReposicao;
        this.situacaoExibicao = situacaoExibicao;
        this.onClickListener = onClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v;

        // A layoutSeparacao() value of 1 uses item_list_reposicao_itnbkp, and any other value uses
        // item_list_reposicao_itn. ViewHolder looks up the same ids in either layout and bind
        // writes to all of them, so both layouts need every id.
        if(Global.getGlobal().getEmpresa().layoutSeparacao() == 1){
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_list_reposicao_itnbkp, viewGroup, false);
            return new ViewHolder(v, onClickListener);
        }
        else {

            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_list_reposicao_itn, viewGroup, false);
            return new ViewHolder(v, onClickListener);
        }

    }

    ViewHolder holder;
    /**
     * Finds each row view once per inflated layout so that bind can reuse the references when the
     * row is recycled.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        RelativeLayout layout;
        RelativeLayout layout_secao;
        TextView id_local_estoque;
        TextView identificador;
        TextView cod_prod;
        TextView descricao;
        TextView ean13;
        TextView dun14;
        TextView codigo;
        TextView qtd;
        TextView secao_desc;
        TextView vencimento;
        TextView vencimento_label;
        TextView origem;
        TextView origem_label;


        public ViewHolder(View itemView, View.OnClickListener onClickListener ) {
            super(itemView);

            layout = (RelativeLayout)itemView.findViewById(R.id.rl_vendas_itens_list_raiz);
            layout_secao = (RelativeLayout)itemView.findViewById(R.id.ll_item_list_reposicao_itn_secao);
            id_local_estoque = (TextView)itemView.findViewById(R.id.tv_item_list_reposicao_itn_id_local_estoque);
            identificador = (TextView)itemView.findViewById(R.id.tv_item_list_reposicao_itn_identificador);
            cod_prod = (TextView)itemView.findViewById(R.id.tv_item_list_reposicao_itn_cod_prod);
            descricao = (TextView)itemView.findViewById(R.id.tv_item_list_reposicao_itn_descricao);
            ean13 = (TextView)itemView.findViewById(R.id.tv_item_list_reposicao_itn_ean13);
            dun14 = (TextView)itemView.findViewById(R.id.tv_item_list_reposicao_itn_dun14);
            codigo = (TextView)itemView.findViewById(R.id.tv_item_list_reposicao_itn_codigo);
            qtd = (TextView)itemView.findViewById(R.id.tv_item_list_reposicao_itn_qtd);
            secao_desc = (TextView)itemView.findViewById(R.id.tv_item_list_reposicao_itn_secao_desc);
            vencimento = (TextView)itemView.findViewById(R.id.tv_item_list_reposicao_itn_vencimento);
            vencimento_label = (TextView)itemView.findViewById(R.id.tv_item_list_reposicao_itn_vencimento_label);
            origem = (TextView)itemView.findViewById(R.id.tv_item_list_reposicao_itn_origem);
            origem_label = (TextView)itemView.findViewById(R.id.tv_item_list_reposicao_itn_origem_label);

            // Every row shares the single listener from the constructor, and it receives the row's
            // root view.
            itemView.setOnClickListener(onClickListener);
            // The long-click listener is read from the adapter field when the holder is built.
            // Setting that field later does not reach rows that already exist.
            if(onLongClickListener != null){
                itemView.setOnLongClickListener(onLongClickListener);
            }
        }
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        // The item is read by position from the shared list, so the list and getItemCount must
        // agree.
        ReposicaoPed item = itens.get(i);
        if(itens != null){

            holder.identificador.setText(item.getIdentificador());
            // Concatenating with an empty string makes the value a String, so setText treats it as
            // text.
            holder.id_local_estoque.setText(""+item.getID_LOCAL_ESTOQUE());
            holder.cod_prod.setText(item.getCOD_PROD());
            holder.descricao.setText(item.getProduto().getDescProd());
            holder.codigo.setText(item.getCOD_PROD());
            // A section TIPO of "A" gets the grey background and any other value gets dark green.
            // getTIPO() must not be null here.
            if(item.getSecao().getTIPO().equals("A")) {
                holder.layout_secao.setBackground(UIHelper.loadDrawable(context, R.drawable.background_battleship_grey3));
            }
            else{
                holder.layout_secao.setBackground(UIHelper.loadDrawable(context, R.drawable.background_green_dark));
            }
            holder.secao_desc.setText(item.getSecao().getDESCRICAO());
            holder.ean13.setText(item.getProduto().getEAN()+" "+item.getProduto().getUNIDADE());
            // The cast drops the fraction of the conversion factor. For example, QTD_CONV 12.0
            // shows "x12" and 2.5 shows "x2".
            holder.dun14.setText(item.getProduto().getDUN14()+" x"+(int)item.getProduto().getQTD_CONV());


            // The selected row uses the "_com_borda_preta" variant of whichever background its
            // branch picks.
            boolean selecionado = (getIdentificadorItemSelecionado() != null && getIdentificadorItemSelecionado().equals(item.getIdentificador()));

            // For example, with QTD 10, QTD_SEP 4 and QTD_FALTA 1, the sum is 5. The branches
            // below compare this sum with QTD.
            double qtd_somado_separado_faltando = item.getQTD_SEP()+item.getQTD_FALTA();


            if (situacaoExibicao.equals("PEDIDO")) {

                // A row counts as partly handled only when the sum is above zero and differs from
                // QTD. With QTD 10, SEP 4 and FALTA 1, it is grey and shows 10 - 4 - 1 = 5 still
                // to separate. With a sum of 0 or 10, it is light and shows the full 10.
                if(statusReposicao.equals("1") && (qtd_somado_separado_faltando > 0 && (qtd_somado_separado_faltando != item.getQTD()))){
                    // exibe a quantidade que ainda resta separar
                    holder.layout.setBackground(UIHelper.loadDrawable(context, !selecionado ? R.drawable.background_battleship_grey2 : R.drawable.background_battleship_grey2_com_borda_preta));
                    holder.qtd.setText(f.formataTextoQtdProduto(item.getQTD() - item.getQTD_SEP() - item.getQTD_FALTA(), item.getProduto().getQTD_CONV(), item.getProduto().getUNIDADE(), item.getProduto().getUNID_CONV()), TextView.BufferType.SPANNABLE);
                }
                else{
                    holder.layout.setBackground(UIHelper.loadDrawable(context, !selecionado ? R.drawable.background_gray_light2 : R.drawable.background_gray_light2_com_borda_preta));
                    holder.qtd.setText(f.formataTextoQtdProduto(item.getQTD(), item.getProduto().getQTD_CONV(), item.getProduto().getUNIDADE(), item.getProduto().getUNID_CONV()), TextView.BufferType.SPANNABLE);
                }
                // Every branch sets visibility explicitly because rows are recycled. A row last
                // bound with the expiry and origin visible would otherwise keep them.
                holder.vencimento.setVisibility(View.GONE);
                holder.vencimento_label.setVisibility(View.GONE);

                holder.origem.setVisibility(View.GONE);
                holder.origem_label.setVisibility(View.GONE);

            }
            else if (situacaoExibicao.equals("SEPARADO")) {

                // Unlike the PEDIDO branch, there is no check for a sum above zero. With QTD 10
                // and nothing separated or missing, the sum 0 differs from 10, so the row is grey
                // and shows 0.
                if(statusReposicao.equals("1") && (qtd_somado_separado_faltando != item.getQTD())) {

                    holder.layout.setBackground(UIHelper.loadDrawable(context, !selecionado ? R.drawable.background_battleship_grey2 : R.drawable.background_battleship_grey2_com_borda_preta));
                    holder.qtd.setText(f.formataTextoQtdProduto(item.getQTD_SEP(), item.getProduto().getQTD_CONV(), item.getProduto().getUNIDADE(), item.getProduto().getUNID_CONV()), TextView.BufferType.SPANNABLE);
                    // A null separation expiry is shown as "INDETERMINADO". Otherwise the date is
                    // converted to a date, then to text.
                    holder.vencimento.setText((item.getSEP_DATA_VENCIMENTO() == null) ? "INDETERMINADO" : f.converterDateEmString(item.getSEP_DATA_VENCIMENTO().toDate()));
                    holder.vencimento.setVisibility(View.VISIBLE);
                    holder.vencimento_label.setVisibility(View.VISIBLE);

                    holder.origem.setText(item.getSEP_NOME_SEC());
                    // Origin section type "P" gets the rounded dark blue background and any other
                    // type gets rounded grey. getSEP_TIPO_SEC() must not be null.
                    holder.origem.setBackground(UIHelper.loadDrawable(context, item.getSEP_TIPO_SEC().equals("P") ? R.drawable.background_blue_dark_arredondado : R.drawable.background_battleship_grey3_arredondado));
                    holder.origem.setVisibility(View.VISIBLE);
                    holder.origem_label.setVisibility(View.VISIBLE);

                }
                else{
                    holder.layout.setBackground(UIHelper.loadDrawable(context, !selecionado ? R.drawable.background_gray_light2 : R.drawable.background_gray_light2_com_borda_preta));
                    holder.qtd.setText(f.formataTextoQtdProduto(item.getQTD_SEP(), item.getProduto().getQTD_CONV(), item.getProduto().getUNIDADE(), item.getProduto().getUNID_CONV()), TextView.BufferType.SPANNABLE);

                    holder.vencimento.setVisibility(View.GONE);
                    holder.vencimento_label.setVisibility(View.GONE);

                    holder.origem.setVisibility(View.GONE);
                    holder.origem_label.setVisibility(View.GONE);
                }

            }
            else if (situacaoExibicao.equals("FALTANDO")) {

                // The same in-progress test as SEPARADO is used. Both branches show QTD_FALTA and
                // differ only in background.
                if(statusReposicao.equals("1") && (qtd_somado_separado_faltando != item.getQTD())) {

                    holder.layout.setBackground(UIHelper.loadDrawable(context, !selecionado ? R.drawable.background_battleship_grey2 : R.drawable.background_battleship_grey2_com_borda_preta));
                    holder.qtd.setText(f.formataTextoQtdProduto(item.getQTD_FALTA(), item.getProduto().getQTD_CONV(), item.getProduto().getUNIDADE(), item.getProduto().getUNID_CONV()), TextView.BufferType.SPANNABLE);
                    holder.vencimento.setVisibility(View.GONE);
                    holder.vencimento_label.setVisibility(View.GONE);

                    holder.origem.setVisibility(View.GONE);
                    holder.origem_label.setVisibility(View.GONE);
                }
                else{
                    holder.layout.setBackground(UIHelper.loadDrawable(context, !selecionado ? R.drawable.background_gray_light2 : R.drawable.background_gray_light2_com_borda_preta));
                    holder.qtd.setText(f.formataTextoQtdProduto(item.getQTD_FALTA(), item.getProduto().getQTD_CONV(), item.getProduto().getUNIDADE(), item.getProduto().getUNID_CONV()), TextView.BufferType.SPANNABLE);

                    holder.vencimento.setVisibility(View.GONE);
                    holder.vencimento_label.setVisibility(View.GONE);

                    holder.origem.setVisibility(View.GONE);
                    holder.origem_label.setVisibility(View.GONE);
                }

            }
            else{
                // Any unrecognised situacaoExibicao shows the separated quantity with the light
                // background and hides the expiry and origin.
                holder.layout.setBackground(UIHelper.loadDrawable(context, !selecionado ? R.drawable.background_gray_light2 : R.drawable.background_gray_light2_com_borda_preta));
                holder.qtd.setText(f.formataTextoQtdProduto(item.getQTD_SEP(), item.getProduto().getQTD_CONV(), item.getProduto().getUNIDADE(), item.getProduto().getUNID_CONV()), TextView.BufferType.SPANNABLE);

                holder.vencimento.setVisibility(View.GONE);
                holder.vencimento_label.setVisibility(View.GONE);

                holder.origem.setVisibility(View.GONE);
                holder.origem_label.setVisibility(View.GONE);
            }

        }


    }

    @Override
    public int getItemCount() {
        // The list must not be null, because its size is read without a check.
        return itens.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the position, so an item's id changes whenever it moves in the list.
        return position;
    }
}
