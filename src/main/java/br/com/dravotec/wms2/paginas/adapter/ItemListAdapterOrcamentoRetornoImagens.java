/*
 * Lists images described by a TJSONArray, one row per JSON object, showing the picture read from
 * disk and its number, with a single selected row highlighted. Each object supplies NOME, the file
 * name looked up under App.getDiretorioImagens(), and N_IMAGEM, the text shown beside the picture.
 * Selection works through the index field: a tap records the position, rebinds every row, then
 * calls the constructor's listener with the tapped view.
 */
package br.com.dravotec.wms2.paginas.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.validacoes.UIHelper;

import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import java.io.File;

public class ItemListAdapterOrcamentoRetornoImagens extends RecyclerView.Adapter<ItemListAdapterOrcamentoRetornoImagens.ViewHolder> {

    private TJSONArray itens;
    private Context context;
    private View.OnClickListener onClickListener;
    /**
     * The value -1 means nothing is selected; any other value is the position painted blue_babe on
     * bind.
     */
    private int index = -1;
    ViewHolder holder;

    public ItemListAdapterOrcamentoRetornoImagens(Context context, TJSONArray itens, View.OnClickListener onClickListener) {
        this.context = context;
        this.itens = itens;
        this.onClickListener = onClickListener;
    }

    @Override
    public ItemListAdapterOrcamentoRetornoImagens.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_retorno_orcamento_imagem, parent, false);
        return new ItemListAdapterOrcamentoRetornoImagens.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ItemListAdapterOrcamentoRetornoImagens.ViewHolder holder, final int position) {

        TJSONObject ret = itens.getAsJsonObject(position);

        // When getAsJsonObject yields null the row is not bound at all, so it keeps whatever a
        // recycled view last showed.
        if (ret != null){

            File file = new File(App.getDiretorioImagens(), ret.getString("NOME"));

            // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded,
            // and setImageBitmap(null) then shows no image instead of failing.
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            holder.ivImagem.setImageBitmap(bitmap);

            holder.tvNumero.setText(ret.getString("N_IMAGEM"));

            /**
             * controle de selecao da celula selecionada.
             */
            holder.layout.setBackgroundColor(UIHelper.loadColor(context, (index == position) ? R.color.blue_babe : R.color.transparent));
            // index is updated before the rebind so every row repaints against the new selection.
            // The listener receives only the view, so a caller needing the item must work it out
            // from that view.
            holder.layout.setOnClickListener(v -> {
                index = position;
                notifyDataSetChanged();
                onClickListener.onClick(v);
            });
        }
    }

    @Override public int getItemCount() {
        // The array's size is cast because getItemCount must return an int.
        return (int) itens.size();
    }

    @Override public long getItemId(int position) { return position; }

    public class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout layout;
        ImageView ivImagem;
        TextView tvNumero;

        /**
         * The three views are resolved once per holder, and onBindViewHolder only fills them.
         */
        public ViewHolder(View v) {
            super(v);
            layout = v.findViewById(R.id.rl_vendas_itens_list_raiz);
            ivImagem = v.findViewById(R.id.iv_item_list_retorno_orcamento_imagem_imagem);
            tvNumero = v.findViewById(R.id.tv_item_list_retorno_orcamento_imagem_numero);
        }
    }
}
