/*
 * Shows image records held in a TJSONArray as rows with a picture and a number. Each bind loads
 * the picture by taking the object's "NOME" as a file name under App.getDiretorioImagens() and
 * decoding it. The "N_IMAGEM" value is shown as text. Tapping a row stores its position, rebinds
 * every row so the blue highlight moves, and then calls the constructor's listener.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.validacoes.UIHelper;

import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import java.io.File;

public class ItemListAdapterRetornoViagem2Imagens extends RecyclerView.Adapter<ItemListAdapterRetornoViagem2Imagens.ViewHolder>{
    private Context context;

    private TJSONArray itens;

    private View.OnClickListener onClickListener;

    /**
     * Position of the highlighted row, or -1 when none is selected.
     */
    private int index = -1;

    public ItemListAdapterRetornoViagem2Imagens(Context context, TJSONArray itens, View.OnClickListener onClickListener){
        this.context = context;
        this.itens = itens;
        this.onClickListener = onClickListener;
    }

    @NonNull
    @Override
    public ItemListAdapterRetornoViagem2Imagens.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v;
        v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_list_retorno_viagem_imagem, viewGroup, false);

        return new ViewHolder(v);

    }

    ViewHolder holder;
    public class ViewHolder extends RecyclerView.ViewHolder{

        RelativeLayout layout;
        ImageView ivImagem;
        TextView tvNumero;


        public ViewHolder(View itemView) {
            super(itemView);

            layout = (RelativeLayout)itemView.findViewById(R.id.rl_vendas_itens_list_raiz);
            ivImagem = itemView.findViewById(R.id.iv_item_list_retorno_viagem_imagem_imagem);
            tvNumero = itemView.findViewById(R.id.tv_item_list_retorno_viagem_imagem_numero);

        }
    }


    @Override
    public void onBindViewHolder(@NonNull ItemListAdapterRetornoViagem2Imagens.ViewHolder holder, int i) {
        final int position = i;
        // Only non-null objects at this position are bound.
        TJSONObject item = itens.getAsJsonObject(position);
        if(item != null){

            // The full file is decoded on every bind. BitmapFactory returns null for a missing or
            // unreadable file, and setImageBitmap(null) then leaves the image empty.
            Bitmap bitmap = BitmapFactory.decodeFile(new File(App.getDiretorioImagens(), item.getString("NOME")).getAbsolutePath());
            holder.ivImagem.setImageBitmap(bitmap);

            holder.tvNumero.setText(item.getString("N_IMAGEM"));

            // The row whose position equals index is shown in blue and every other row is
            // transparent.
            holder.layout.setBackgroundColor(UIHelper.loadColor(context, (index == position ? R.color.blue_babe : R.color.transparent)));
            // The position captured at bind becomes the selection. notifyDataSetChanged then
            // repaints all rows before the outer listener is called.
            holder.layout.setOnClickListener(v ->{
                index = position;
                notifyDataSetChanged();
                onClickListener.onClick(v);
            });
        }


    }

    @Override
    public int getItemCount() {
        // TJSONArray's size is cast to the int that RecyclerView expects.
        return (int) itens.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
