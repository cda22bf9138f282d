/*
 * Shows thumbnails from a TJSONArray of image entries in a RecyclerView. Each row decodes its
 * entry's NOME file from App.getDiretorioImagens() and labels it with N_IMAGEM. Tapping a row
 * stores its position in index, rebinds every row so only that position gets the blue_babe
 * background, and then passes the tapped view to the listener given to the constructor. index
 * starts at -1, so no row is highlighted until the first tap.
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

public class ItemListAdapterNotaImagens extends RecyclerView.Adapter<ItemListAdapterNotaImagens.ViewHolder> {
    ViewHolder holder;
    private Context context;
    private TJSONArray itens;
    private View.OnClickListener onClickListener;
    private int index = -1;

    public ItemListAdapterNotaImagens(Context context, TJSONArray itens, View.OnClickListener onClickListener) {
        this.context = context;
        this.itens = itens;
        this.onClickListener = onClickListener;
    }

    @Override
    public ItemListAdapterNotaImagens.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_list_nota_imagem, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemListAdapterNotaImagens.ViewHolder holder, int i) {
        TJSONObject jnota = itens.getAsJsonObject(i);

        if (jnota != null) {
            // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
            // setImageBitmap(null) then shows no image.
            Bitmap bitmap = BitmapFactory.decodeFile(new File(App.getDiretorioImagens(), jnota.getString("NOME")).getAbsolutePath());
            holder.ivImagem.setImageBitmap(bitmap);
            holder.tvNumero.setText(jnota.getString("N_IMAGEM"));

            // Either color is always set, so a rebound row drops an earlier highlight and becomes
            // transparent.
            holder.layout.setBackgroundColor(UIHelper.loadColor(context, (index == i?R.color.blue_babe :  R.color.transparent)));
            // The lambda captures i from this bind. notifyDataSetChanged rebinds all rows, so the
            // previous highlight is cleared before the listener runs.
            holder.layout.setOnClickListener(v -> {
                index = i;
                notifyDataSetChanged();
                onClickListener.onClick(v);
            });
        }
    }

    @Override
    public int getItemCount() {
        // The (int) cast fits the array's size into RecyclerView's int count.
        return (int) itens.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout;
        ImageView ivImagem;
        TextView tvNumero;

        public ViewHolder(View view) {
            super(view);
            layout = (RelativeLayout) view.findViewById(R.id.rl_vendas_itens_list_raiz);
            ivImagem = (ImageView) view.findViewById(R.id.iv_item_list_nota_imagem_imagem);
            tvNumero = (TextView) view.findViewById(R.id.tv_item_list_nota_imagem_numero);
        }
    }
}
