/*
 * Binds OrcamentoItem objects to RecyclerView rows for the separation screen. Each row shows
 * product data, a quantity chosen by the display mode, a lock icon under guided conference, and a
 * background that reflects item state and selection. The constructors may cut the list to a
 * configured maximum. onCreateViewHolder inflates one of two layouts by the company's layout
 * setting and wires the click listeners into each holder, and onBindViewHolder fills the row.
 * Selection is tracked by item identifier through the setter, which does not rebind, so the border
 * only moves once the caller has rows rebound.
 */
package br.com.dravotec.wms2.paginas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.OrcamentoItem;
import br.com.dravotec.wms2.validacoes.UIHelper;
import br.com.dravotec.wms2.validacoes.f;

import java.util.List;

public class ItemListAdapterSeparacaoOrcamentoItens extends RecyclerView.Adapter<ItemListAdapterSeparacaoOrcamentoItens.ViewHolder> {
  /**
   * Identifier of the selected item, where null means no row gets the bordered background.
   * Matching by identifier keeps the selection on the same item when positions shift.
   */
  private String identificadorItemSelecionado = null;
  /**
   * Display mode: "S" shows conferred, "F" shows missing and anything else shows pending; "P" also
   * changes whether the first row shows the lock.
   */
  private String situacaoExibicao;

  private Context context;
  private List<OrcamentoItem> itens;
  private View.OnClickListener onClickListener;
  private View.OnLongClickListener onLongClickListener;
  ItemListAdapterSeparacaoOrcamentoItens.ViewHolder holder;

  /**
   * When NR_ITENS_LISTAGEM parses to a positive number, only that many leading items are shown: 10
   * configured with 25 items gives 10, and 10 with 4 items gives 4. subList returns a view backed
   * by the caller's list. No long-click listener is stored here, so holders get null for it.
   */
  public ItemListAdapterSeparacaoOrcamentoItens(Context c, List<OrcamentoItem> it, String strSituacaoExibicao, View.OnClickListener oClick){
    context=c;
    if (f.parseIntDef(Global.getGlobal().getConfiguracao().getNR_ITENS_LISTAGEM(),0) > 0)
      itens=it.subList(0, Math.min(it.size(), Integer.parseInt(Global.getGlobal().getConfiguracao().getNR_ITENS_LISTAGEM())));
    else itens=it;
    situacaoExibicao=strSituacaoExibicao;
    onClickListener = oClick;
  }

  /**
   * Same truncation as the other constructor, skipped when the list is empty; this one also keeps
   * a long-click listener that is handed to each holder.
   */
  public ItemListAdapterSeparacaoOrcamentoItens(Context c, List<OrcamentoItem> it, String strSituacaoExibicao, View.OnClickListener oClick, View.OnLongClickListener oLongClick){
    context=c;
    if (f.parseIntDef(Global.getGlobal().getConfiguracao().getNR_ITENS_LISTAGEM(),0) > 0 && it.size() > 0)
      itens=it.subList(0, Math.min(it.size(), Integer.parseInt(Global.getGlobal().getConfiguracao().getNR_ITENS_LISTAGEM())));
    else itens=it;
    situacaoExibicao=strSituacaoExibicao;
    onClickListener = oClick;
    onLongClickListener = oLongClick;
  }

  @NonNull
  @Override
  public ItemListAdapterSeparacaoOrcamentoItens.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // Layout setting 1 picks the alternate layout and any other value the standard one; both must
    // provide every id the ViewHolder looks up.
    if (Global.getGlobal().getEmpresa().layoutSeparacao()==1)
      return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_separacao_orcamentobkp, parent, false), onClickListener, onLongClickListener);
    else
      return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_separacao_orcamento, parent, false), onClickListener, onLongClickListener);
  }

  @Override
  public void onBindViewHolder(@NonNull ItemListAdapterSeparacaoOrcamentoItens.ViewHolder holder, int i) {
    OrcamentoItem item = itens.get(i);

    if(itens != null){
      holder.cod_prod.setText(item.getCOD_PROD());

      holder.codigo_orc_interno.setText(item.getCODIGO_ORC_INTERNO());

      holder.descricao.setText(item.getProduto().getDescProd());
      holder.codigo.setText(item.getCOD_PROD());
      holder.secao_desc.setText(item.getProduto().getSecao()!=null?item.getProduto().getSecao().getDESCRICAO():"");

      holder.ean13.setText(item.getProduto().getEAN() + " " + item.getProduto().getUNIDADE());
      holder.dun14.setText(item.getProduto().getDUN14() + " x" + ((int)item.getProduto().getQTD_CONV()));
      // Example: in mode "F" with QTD_FALTA 1 and QTD_FALTA_LOCAL 4, the sum 5 is passed to f with
      // the conversion factor and units, and the text gets the missing color.
      if (situacaoExibicao.equals("S")) {
        holder.qtd_pendente.setText(f.formataTextoQtdProduto(item.getQTD_CONFERIDO() + item.getQTD_CONFERIDO_LOCAL(), item.getProduto().getQTD_CONV(), item.getProduto().getUNIDADE(),item.getProduto().getUNID_CONV()), TextView.BufferType.SPANNABLE);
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
      // With guided conference set to "s", every row past the first shows the lock, and the first
      // row does too unless the mode is "P". In mode "P" row 0 stays unlocked while rows 1 and on
      // are locked; in mode "S" all rows are locked.
      if (Global.getGlobal().getConfiguracao().getCONFERENCIA_CARGA_GUIADA().equals("s") && (i > 0 || !situacaoExibicao.equals("P"))) {
        holder.btn_bloqueado.setVisibility(View.VISIBLE);
      } else {
        holder.btn_bloqueado.setVisibility(View.GONE);
      }

      // Selected only when an identifier is set and equals this item's identifier, so a null
      // selection never matches.
      boolean selecionado = (getIdentificadorItemSelecionado()!=null && getIdentificadorItemSelecionado().equals(item.getIdentificador()));
      // State is checked in order: removed from the budget, then partially completed, then the
      // default; the selected variant adds a black border to the same fill.
      if(item.isExcluidoDaOrcamento()){
        int drw = selecionado?R.drawable.background_vermelho_muito_claro_com_borda_preta:R.drawable.background_vermelho_muito_claro;
        holder.layout.setBackground(UIHelper.loadDrawable(context,drw));
      }else if(item.isParcialmenteCompletado()) {
        int drw = selecionado?R.drawable.background_battleship_grey_com_borda_preta:R.drawable.background_battleship_grey;
        holder.layout.setBackground(UIHelper.loadDrawable(context,drw));
      } else {
        // In guided mode past the first row the background matches the other branch, and the lock
        // visibility is set to visible again.
        if (Global.getGlobal().getConfiguracao().getCONFERENCIA_CARGA_GUIADA().equals("s") && i > 0) {
          int drw = selecionado?R.drawable.background_gray_light2_com_borda_preta:R.drawable.background_gray_light2;
          holder.layout.setBackground(UIHelper.loadDrawable(context, drw));
          holder.btn_bloqueado.setVisibility(View.VISIBLE);
        } else {
          int drw = selecionado?R.drawable.background_gray_light2_com_borda_preta:R.drawable.background_gray_light2;
          holder.layout.setBackground(UIHelper.loadDrawable(context,drw));
        }
      }
      // Every branch sets visibility, because a recycled holder keeps the previous row's state.
      if (!Global.getGlobal().getEmpresa().exibeSecaoItensSeparacao())
        holder.secao_desc.setVisibility(View.GONE);
      else holder.secao_desc.setVisibility(View.VISIBLE);
      // When references are enabled, a null REFERENCIA shows as empty text rather than being
      // passed to setText.
      if (Global.getGlobal().getEmpresa().exibeReferenciaProdutos()){
        holder.ref.setVisibility(View.VISIBLE);
        holder.ref_label.setVisibility(View.VISIBLE);
        holder.ref.setText(item.getProduto().getREFERENCIA()!=null?item.getProduto().getREFERENCIA():"");
      } else {
        holder.ref.setVisibility(View.GONE);
        holder.ref_label.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public long getItemId(int position) {
    // The position doubles as the id, so it does not follow an item when the list changes.
    return position;
  }

  @Override
  public int getItemCount() {
    return itens.size();
  }

  public class ViewHolder extends RecyclerView.ViewHolder {

    RelativeLayout layout;
    TextView cod_prod, codigo_orc_interno;
    TextView descricao, ean13, dun14, codigo, qtd_pendente;
    TextView secao_desc;
    TextView ref_label, ref;
    ImageButton btn_bloqueado;

    public ViewHolder(View v, View.OnClickListener oClick, View.OnLongClickListener oLongClick) {
      super(v);
      layout = v.findViewById(R.id.rl_vendas_itens_list_raiz);
      cod_prod = v.findViewById(R.id.tv_item_list_separacao_orcamento_cod_prod);

      codigo_orc_interno = v.findViewById(R.id.tv_item_list_separacao_orcamento_codigo_orc_interno);

      descricao = v.findViewById(R.id.tv_item_list_separacao_orcamento_descricao);
      ean13 = v.findViewById(R.id.tv_item_list_separacao_orcamento_ean13);
      dun14 = v.findViewById(R.id.tv_item_list_separacao_orcamento_dun14);
      codigo = v.findViewById(R.id.tv_item_list_separacao_orcamento_codigo);
      qtd_pendente = v.findViewById(R.id.tv_item_list_separacao_orcamento_pendente);
      secao_desc = v.findViewById(R.id.tv_item_list_separacao_orcamento_secao_desc);
      ref_label = v.findViewById(R.id.tv_item_list_separacao_orcamento_referencia_label);
      ref = v.findViewById(R.id.tv_item_list_separacao_orcamento_referencia);
      btn_bloqueado = v.findViewById(R.id.btn_item_list_separacao_orcamento_bloqueado);
      // Every row view gets the click listener even if it is null. The long-click listener is only
      // attached when given, so rows from the four-argument constructor never have one.
      v.setOnClickListener(oClick);
      if (oLongClick != null)
        v.setOnLongClickListener(oLongClick);
    }
  }

  public String getIdentificadorItemSelecionado() {
    return identificadorItemSelecionado;
  }

  /**
   * Only stores the identifier; nothing is rebound here, so the caller must have the rows rebound
   * to show the new selection.
   */
  public void setIdentificadorItemSelecionado(String identificadorItemSelecionado) {
    this.identificadorItemSelecionado = identificadorItemSelecionado;
  }
}
