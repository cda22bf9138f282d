/*
 * Renders Orcamento rows with codes, client, value, date, seller, company and stock location. Some
 * fields are shown or hidden according to global and Empresa settings, and each row is colored by
 * its SIT_ATUAL state. One row can be selected: index holds its position, the selected color
 * overrides the state color, and a tap records the position, rebinds all rows and forwards the
 * tapped view to the constructor's listener. Every visibility is set explicitly in each branch, so
 * recycled rows never carry over another record's layout. Global.getGlobal().getEmpresa(), and
 * each Orcamento's Empresa and LocalEstoque, are read on every bind and must not be null.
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
import br.com.dravotec.wms2.beans.Empresa;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.Orcamento;
import br.com.dravotec.wms2.validacoes.UIHelper;
import br.com.dravotec.wms2.validacoes.f;

import java.util.ArrayList;
import java.util.List;

public class ItemListAdapterOrcamentos extends RecyclerView.Adapter<ItemListAdapterOrcamentos.ViewHolder> {

    private List<Orcamento> itens;
    private Context context;
    private View.OnClickListener onClickListener;
    private List<RelativeLayout> relativeLayoutList = new ArrayList<>();
    /**
     * Selected position, or -1 for none. It is read in onBindViewHolder to choose the background
     * and set only by the tap listener.
     */
    private int index = -1;
    ViewHolder holder;
    private boolean isSeparacao;

    public ItemListAdapterOrcamentos(Context context, List<Orcamento> itens, boolean isSeparacao, View.OnClickListener onClickListener) {
        this.context = context;
        this.itens = itens;
        this.onClickListener = onClickListener;
        this.isSeparacao = isSeparacao;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_orcamento, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        Orcamento ped = itens.get(position);

        if (itens != null) {

            holder.codigo_orc_interno.setText(ped.getCODIGO_ORC_INTERNO());
            holder.cod_emp.setText(ped.getCOD_EMP() + "");
            holder.cod_ped.setText(ped.getCOD_PED() + "");
            holder.cod_ped2.setText(f.lPad(ped.getCOD_PED(), 8, "0") + "");
            holder.digito.setText(ped.getDIGITO());
            // The " - " separator is added here in code, so a null name shows as " - null".
            holder.cliente.setText(" - " + ped.getNOME_CLI());
            holder.tipo_fat.setText(ped.getTIPO_FAT());
            holder.obs.setText(ped.getOBS());
            holder.valor.setText(f.formatoMoeda(Double.valueOf(ped.getTOTAL_LIQUIDO())));
            holder.vendedor.setText(ped.getAPELIDO());
            holder.empresa.setText(ped.getEmpresa().getFANTASIA());
            holder.local.setText(ped.getLocalEstoque().getDESCRICAO());
            holder.cidade.setText(ped.getNOM_CID());

            // Without a date the field gets ten blanks rather than empty text. The field is still
            // overwritten, so a recycled row loses its old date.
            if ( ped.getDT_PEDIDO() != null ){
                holder.data.setText(f.converterDateEmStringSemHora(ped.getDT_PEDIDO()));
            } else {
                holder.data.setText("          ");
            }

            // LOCAL_ESTOQUE of the global company, not of the order, decides whether the location
            // and its label appear. Only exactly "S" shows them, and the same flag applies to
            // every row.
            boolean isLocalEstoqueSim = Global.getGlobal().getEmpresa().getLOCAL_ESTOQUE().equals("S");
            holder.local.setVisibility((isLocalEstoqueSim) ? View.VISIBLE : View.GONE);
            holder.localLabel.setVisibility((isLocalEstoqueSim) ? View.VISIBLE : View.GONE);

            holder.sep.setText(ped.getNOM_SEPARADOR());
            holder.codEmb.setText(ped.getCOD_FUNC_EMBALADOR());
            holder.emb.setText(ped.getNOM_EMBALADOR());

            // This static Empresa flag switches on the grupo and transportadora fields and their
            // labels. In both branches the separator and packer fields stay visible.
            boolean isCosmeticosVisivels = Empresa.isARMAZEMDOSCOSMETICOS();
            if ( isCosmeticosVisivels ){

                // GRUPO picks a prefix and color: "0" gives ALTA in vermelho_logo, "1" gives MÉDIA
                // in orangered, and anything else gives BAIXA in black. For example, GRUPO "1"
                // with GRUPO_DESC "X" shows "MÉDIA - X". GRUPO must not be null on this path.
                if (ped.getGRUPO().equals("0")){
                    holder.grupo.setText("ALTA - "+ped.getGRUPO_DESC());
                    holder.grupo.setTextColor(UIHelper.loadColor(context, R.color.vermelho_logo));
                } else if ( ped.getGRUPO().equals("1")){
                    holder.grupo.setText("MÉDIA - "+ped.getGRUPO_DESC());
                    holder.grupo.setTextColor(UIHelper.loadColor(context, R.color.orangered));
                } else {
                    holder.grupo.setText("BAIXA - "+ped.getGRUPO_DESC());
                    holder.grupo.setTextColor(UIHelper.loadColor(context, R.color.black));
                }

                // COD_TRANSP and FANT_TRANSP are joined as code, dash, name.
                holder.transp.setText(ped.getCOD_TRANSP()+" - "+ped.getFANT_TRANSP());

                holder.grupo.setVisibility(View.VISIBLE);
                holder.grupoLabel.setVisibility(View.VISIBLE);
                holder.transp.setVisibility(View.VISIBLE);
                holder.transpLabel.setVisibility(View.VISIBLE);
                holder.sep.setVisibility(View.VISIBLE);
                holder.sepLabel.setVisibility(View.VISIBLE);
                holder.codEmb.setVisibility(View.VISIBLE);
                holder.emb.setVisibility(View.VISIBLE);
                holder.embLabel.setVisibility(View.VISIBLE);

            } else {

                holder.grupo.setVisibility(View.GONE);
                holder.grupoLabel.setVisibility(View.GONE);
                holder.transp.setVisibility(View.GONE);
                holder.transpLabel.setVisibility(View.GONE);
                holder.sep.setVisibility(View.VISIBLE);
                holder.sepLabel.setVisibility(View.VISIBLE);
                holder.codEmb.setVisibility(View.VISIBLE);
                holder.emb.setVisibility(View.VISIBLE);
                holder.embLabel.setVisibility(View.VISIBLE);
            }

            // The selected row's blue_babe always takes precedence, and state colors apply only to
            // the other rows.
            if ( index == position ){

                holder.layout.setBackgroundColor(UIHelper.loadColor(context, (index == position) ? R.color.blue_babe : R.color.transparent));

            } else {

                // SIT_ATUAL "F" paints green_light2, "I" paints battleship_grey2 and "R" paints
                // vermelho_muito_claro. A null or any other code leaves the row transparent, which
                // also clears a recycled row's old color.
                if (ped.getSIT_ATUAL() != null && ped.getSIT_ATUAL().equals("F")) {
                    holder.layout.setBackgroundColor(UIHelper.loadColor(context, R.color.green_light2));
                } else if (ped.getSIT_ATUAL() != null && ped.getSIT_ATUAL().equals("I")) {
                    holder.layout.setBackgroundColor(UIHelper.loadColor(context, R.color.battleship_grey2));
                } else if (ped.getSIT_ATUAL() != null && ped.getSIT_ATUAL().equals("R")) {
                    holder.layout.setBackgroundColor(UIHelper.loadColor(context, R.color.vermelho_muito_claro));
                } else {
                    holder.layout.setBackgroundColor(UIHelper.loadColor(context, R.color.transparent));
                }
            }

            // A second static Empresa flag controls only the city field and its label.
            boolean isAragao = Empresa.isARAGAO();
            if ( isAragao ) {
                holder.cidade.setVisibility(View.VISIBLE);
                holder.cidadeLabel.setVisibility(View.VISIBLE);
            } else {
                holder.cidade.setVisibility(View.GONE);
                holder.cidadeLabel.setVisibility(View.GONE);
            }

            /** controle de selecao da celula selecionada. */
            holder.layout.setOnClickListener(v -> {
                // position is the value captured at bind time. Assigning index before
                // notifyDataSetChanged lets the full rebind repaint the old row with its state
                // color and this one with blue_babe. The caller's listener then gets the tapped
                // layout.
                index = position;
                notifyDataSetChanged();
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
        // The id equals the position, so an item's id changes when items before it are added or
        // removed.
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout layout;
        TextView codigo_orc_interno;
        TextView cod_emp;
        TextView cod_ped;
        TextView cod_ped2;
        TextView digito;
        TextView cliente;
        TextView tipo_fat;
        TextView obs;
        TextView valor;
        TextView data;
        TextView vendedor;
        TextView empresa;
        TextView local;
        TextView localLabel;
        TextView grupo;
        TextView grupoLabel;
        TextView cidade;
        TextView cidadeLabel;
        TextView transp;
        TextView transpLabel;
        TextView sep;
        TextView sepLabel;
        TextView codEmb;
        TextView emb;
        TextView embLabel;

        /**
         * Every view is resolved once here and reused across binds, so item_list_orcamento must
         * contain each of these ids.
         */
        public ViewHolder(View v) {
            super(v);
            layout = (RelativeLayout) v.findViewById(R.id.rl_vendas_itens_list_raiz);

            codigo_orc_interno = (TextView) v.findViewById(R.id.tv_item_list_orcamento_codigo_orc_interno);
            cod_emp = (TextView) v.findViewById(R.id.tv_item_list_orcamento_cod_emp);
            cod_ped = (TextView) v.findViewById(R.id.tv_item_list_orcamento_cod_ped);
            cod_ped2 = (TextView) v.findViewById(R.id.tv_item_list_orcamento_cod_ped2);
            digito = (TextView) v.findViewById(R.id.tv_item_list_orcamento_digito);
            cliente = (TextView) v.findViewById(R.id.tv_item_list_orcamento_cliente);
            tipo_fat = (TextView) v.findViewById(R.id.tv_item_list_orcamento_tipo_fat);
            obs = (TextView) v.findViewById(R.id.tv_item_list_orcamento_obs);
            valor = (TextView) v.findViewById(R.id.tv_item_list_orcamento_valor);
            data = (TextView) v.findViewById(R.id.tv_item_list_orcamento_data);
            vendedor = (TextView) v.findViewById(R.id.tv_item_list_orcamento_vendedor);
            empresa = (TextView) v.findViewById(R.id.tv_item_list_orcamento_empresa);
            local = (TextView) v.findViewById(R.id.tv_item_list_orcamento_local);
            localLabel = (TextView) v.findViewById(R.id.tv_item_list_orcamento_local_label);
            grupo = (TextView) v.findViewById(R.id.tv_item_list_orcamento_grupo);
            grupoLabel = (TextView) v.findViewById(R.id.tv_item_list_orcamento_grupo_label);
            cidade = (TextView) v.findViewById(R.id.tv_item_list_orcamento_cidade);
            cidadeLabel = (TextView) v.findViewById(R.id.tv_item_list_orcamento_cidade_label);
            transp = (TextView) v.findViewById(R.id.tv_item_list_orcamento_transportadora);
            transpLabel = (TextView) v.findViewById(R.id.tv_item_list_orcamento_transportadora_label);
            sep = (TextView) v.findViewById(R.id.tv_item_list_orcamento_sep);
            sepLabel = (TextView) v.findViewById(R.id.tv_item_list_orcamento_sep_label);
            codEmb = (TextView) v.findViewById(R.id.tv_item_list_orcamento_cod_embalador);
            emb = (TextView) v.findViewById(R.id.tv_item_list_orcamento_embalador);
            embLabel = (TextView) v.findViewById(R.id.tv_item_list_orcamento_embalador_label);
        }
    }
}
