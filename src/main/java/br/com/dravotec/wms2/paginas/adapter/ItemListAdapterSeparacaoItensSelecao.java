/*
 * Binds a list of CargaItem objects to rows of a BaseAdapter list. Each row shows product codes,
 * barcodes and a quantity whose meaning depends on the display mode, over a background that
 * reflects the item's state and whether it is the selected position. getView reuses a recycled row
 * by reading the ViewHolder stored in its tag, or else inflates one of two layouts chosen by the
 * company's separation layout setting and caches its child views. The display mode and the
 * selected index are set only in the constructor, so changing either needs a new adapter.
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

public class ItemListAdapterSeparacaoItensSelecao extends BaseAdapter {

  /**
   * Display mode: "S" shows the conferred quantity, "F" shows the missing quantity, and any other
   * value shows the pending quantity; getView calls equals on it, so it must not be null.
   */
  private String situacaoExibicao;

  private Context context;
  private List<CargaItem> itens;
  /**
   * Holder of the row most recently handled; getView reassigns it on every call, so it only means
   * something inside that call.
   */
  ViewHolder holder;
  /**
   * Position drawn with the bordered background; it is compared with the row index, so a value
   * outside 0..count-1, such as -1, marks no row.
   */
  private int ixSelecao;

  /**
   * The list is kept by reference, so changes the caller makes to it show up in getCount and
   * getView on the next refresh.
   */
  public ItemListAdapterSeparacaoItensSelecao(Context c, List<CargaItem> it, String strSituacaoExibicao, int ixItemSelecao){
    context=c;
    itens=it;
    situacaoExibicao=strSituacaoExibicao;
    ixSelecao = ixItemSelecao;
  }

  @Override
  public int getCount() {
    return itens.size();
  }

  @Override
  public CargaItem getItem(int i) {
    return itens.get(i);
  }

  @Override
  public long getItemId(int i) {
    // The position doubles as the id, so an id follows the row slot, not the item, when the list
    // changes.
    return i;
  }

  @Override
  public View getView(int i, View view, ViewGroup viewGroup) {
    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    // A null view means there is nothing to recycle: inflate a row, build a ViewHolder to cache
    // its child lookups, and store it as the tag so later reuse skips findViewById.
    if(view == null){
      // Layout setting 1 selects the alternate layout and any other value the standard one; both
      // must contain every id ViewHolder looks up.
      if (Global.getGlobal().getEmpresa().layoutSeparacao()==1)
        view = inflater.inflate(R.layout.item_list_separacaobkp_selecao,null);
      else
        view = inflater.inflate(R.layout.item_list_separacao_selecao,null);
          holder = new ViewHolder(view);
          view.setTag(holder);
    } else {
      // A recycled row keeps the holder and the layout it was first inflated with; the layout
      // setting is not checked again here.
      holder = (ViewHolder)view.getTag();
    }

    CargaItem item = itens.get(i);

    if(item != null){
      holder.cod_prod.setText(item.getCOD_PROD());
      holder.cod_bord.setText(item.getCOD_BORD());
      holder.gelado.setText(item.getGELADO());
      holder.descricao.setText(item.getProduto().getDescProd());
      holder.codigo.setText(item.getCOD_PROD());
      holder.secao_desc.setText(item.getProduto().getSecao()!=null?item.getProduto().getSecao().getDESCRICAO():"");
      holder.ean13.setText(item.getProduto().getEAN() + " " + item.getProduto().getUNIDADE());
      holder.dun14.setText(item.getProduto().getDUN14() + " x" + ((int)item.getProduto().getQTD_CONV()));
      // Example: in mode "S" with QTD_CONFERIDO 3 and QTD_CONFERIDO_LOCAL 2, the sum 5 is passed
      // to f with the conversion factor and both units, and the text gets the confirmed color.
      if (situacaoExibicao.equals("S")) {
        holder.qtd_pendente.setText(f.formataTextoQtdProduto(item.getQTD_CONFERIDO()+item.getQTD_CONFERIDO_LOCAL(), item.getProduto().getQTD_CONV(), item.getProduto().getUNIDADE(),item.getProduto().getUNID_CONV()), TextView.BufferType.SPANNABLE);
        holder.qtd_pendente.setTextColor(UIHelper.loadColor(context,R.color.confirmado));
      }
      else if (situacaoExibicao.equals("F")) {
        holder.qtd_pendente.setText(f.formataTextoQtdProduto(item.getQTD_FALTA()+item.getQTD_FALTA_LOCAL(), item.getProduto().getQTD_CONV(), item.getProduto().getUNIDADE(),item.getProduto().getUNID_CONV()), TextView.BufferType.SPANNABLE);
        holder.qtd_pendente.setTextColor(UIHelper.loadColor(context,R.color.falta));
      }
      else {
        holder.qtd_pendente.setText(f.formataTextoQtdProduto(item.getQtd_pendente(), item.getProduto().getQTD_CONV(), item.getProduto().getUNIDADE(),item.getProduto().getUNID_CONV()), TextView.BufferType.SPANNABLE);
        holder.qtd_pendente.setTextColor(UIHelper.loadColor(context,R.color.pendente));
      }
      // Selection only swaps in the black-bordered variant; the fill comes from item state,
      // checked as removed from the load first, then partially completed, then the default light
      // gray.
      boolean selecionado = (ixSelecao==i);
      if(item.isExcluidoDaCarga()){
        int drw = selecionado?R.drawable.background_vermelho_muito_claro_com_borda_preta:R.drawable.background_vermelho_muito_claro;
        holder.layout.setBackground(UIHelper.loadDrawable(context,drw));
      }else if(item.isParcialmenteCompletado()) {
        int drw = selecionado?R.drawable.background_battleship_grey_com_borda_preta:R.drawable.background_battleship_grey;
        holder.layout.setBackground(UIHelper.loadDrawable(context,drw));
      } else {
        int drw = selecionado?R.drawable.background_gray_light2_com_borda_preta:R.drawable.background_gray_light2;
        holder.layout.setBackground(UIHelper.loadDrawable(context,drw));
      }
      // Past the first row, the static Empresa check hides the section text; otherwise the company
      // setting decides. Every branch sets visibility because a recycled row keeps whatever the
      // previous item left.
      if (i > 0 && Empresa.isMATHEUZAO()){
        holder.secao_desc.setVisibility(View.GONE);
      }
      else if (!Global.getGlobal().getEmpresa().exibeSecaoItensSeparacao()) {
        holder.secao_desc.setVisibility(View.GONE);}
      else holder.secao_desc.setVisibility(View.VISIBLE);
      // equals is called on getGELADO, so it must not be null; "S" shows the ice icon and any
      // other value hides it.
      if (item.getGELADO().equals("S")) {
        holder.btn_gelo.setVisibility(View.VISIBLE);
      } else {
        holder.btn_gelo.setVisibility(View.GONE);
      }
    }
    return view;
  }


  /**
   * Caches the row's child views so that recycled rows are filled without repeated lookups.
   */
  public class ViewHolder {

    RelativeLayout layout;
    TextView cod_prod, gelado, cod_bord;
    TextView descricao, ean13, dun14, codigo, qtd_pendente;
    TextView secao_desc;
    ImageView btn_gelo;

    public ViewHolder(View v){
      layout = v.findViewById(R.id.rl_vendas_itens_list_raiz);
      cod_prod = v.findViewById(R.id.tv_item_list_separacao_selecao_cod_prod);
      gelado = v.findViewById(R.id.tv_item_list_separacao_selecao_gelado);
      cod_bord = v.findViewById(R.id.tv_item_list_separacao_selecao_cod_bord);
      descricao = v.findViewById(R.id.tv_item_list_separacao_selecao_descricao);
      ean13 = v.findViewById(R.id.tv_item_list_separacao_selecao_ean13);
      dun14 = v.findViewById(R.id.tv_item_list_separacao_selecao_dun14);
      codigo = v.findViewById(R.id.tv_item_list_separacao_selecao_codigo);
      qtd_pendente = v.findViewById(R.id.tv_item_list_separacao_selecao_pendente);
      secao_desc = v.findViewById(R.id.tv_item_list_separacao_selecao_secao_desc);
      btn_gelo = v.findViewById(R.id.btn_item_list_separacao_selecao_gelo);
    }
  }
}
