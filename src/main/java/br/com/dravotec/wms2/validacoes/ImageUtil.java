/*
 * Bitmap helpers for three jobs: turning an image upright from the EXIF orientation in its source
 * file, scaling it to a fixed size chosen from its aspect ratio, and stamping a logo in its
 * lower-right corner. Each method takes a bitmap and returns the bitmap it produced. The three
 * share no state and can be called in any order.
 */
package br.com.dravotec.wms2.validacoes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ExifInterface;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.beans.Empresa;

import java.io.IOException;

public class ImageUtil {
    /**
     * src is a file path whose EXIF data is read; bm should be decoded from that same file, or the
     * rotation will not match it.
     */
    public static Bitmap rotacionarImagem(Bitmap bm, String src) {
        Bitmap bmResult;
        Matrix m = new Matrix();
        int w = 0, h = 0;
        try {
            w = bm.getWidth();
            h = bm.getHeight();
            m = new Matrix();

            // A missing tag is read as 1; it and any value other than the three rotations,
            // mirrored ones included, leave the matrix unrotated.
            ExifInterface e = new ExifInterface(src);
            switch (e.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1))
            {
                case ExifInterface.ORIENTATION_ROTATE_90: //6
                    m.postRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180: //3
                    m.postRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270: //8
                    m.postRotate(270);
                    break;
                default:
                    m.postRotate(0);
                    break;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        // The output size follows the rotated matrix, so a 90 or 270 degree turn of a 4000x3000
        // bitmap yields 3000x4000.
        bmResult = Bitmap.createBitmap(bm, 0, 0, w, h, m, true);
        return bmResult;
    }

    /**
     * The longer side always becomes 1024 and the other side comes from the ratio. Both ratios
     * pass through f.arredondar with 5 and are compared as strings. Example: 1920x1080 gives the
     * same quotient as 16/9 and becomes 1024x576, and 4000x3000 becomes 1024x768.
     */
    public static Bitmap redimencionarFoto(Bitmap bitmap){
        Bitmap bm = null;
        int altura = bitmap.getHeight();
        int largura = bitmap.getWidth();
        int larguraNova = 1024;
        int alturaNova = 768;
        double proporcao;

        String strProporcao43 = Double.toString(f.arredondar((double) 4/3, 5));
        String strProporcao169 = Double.toString(f.arredondar((double) 16/9, 5));
        String strProporcao11 = Double.toString(f.arredondar((double) 1/1, 5));

        // Square inputs take this branch, which is the only one with the 1:1 size; a ratio that
        // matches none of the three is forced to 1024x768, so 1000x600 is stretched.
        if (largura >= altura){
            proporcao = (double) largura / altura;
            proporcao = f.arredondar(proporcao, 5);
            String strProporcao = Double.toString(proporcao);

            if(strProporcao.equals(strProporcao169)){
                larguraNova = 1024;
                alturaNova = 576;
            } else if (strProporcao.equals(strProporcao43)){
                larguraNova = 1024;
                alturaNova = 768;
            } else if (strProporcao.equals(strProporcao11)){
                larguraNova = 1024;
                alturaNova = 1024;
            } else {
                larguraNova = 1024;
                alturaNova = 768;
            }

            bm = Bitmap.createScaledBitmap(bitmap, larguraNova, alturaNova, true);
        } else {
            // Here the ratio is height over width, so the same constants apply: a 3000x4000 image
            // becomes 768x1024.
            proporcao = (double) altura / largura;
            proporcao = f.arredondar(proporcao, 5);
            String strProporcao = Double.toString(proporcao);

            if(strProporcao.equals(strProporcao169)){
                larguraNova = 576;
                alturaNova = 1024;
            } else if (strProporcao.equals(strProporcao43)){
                larguraNova = 768;
                alturaNova = 1024;
            } else {
                larguraNova = 768;
                alturaNova = 1024;
            }
            bm = Bitmap.createScaledBitmap(bitmap, larguraNova, alturaNova, true);
        }


        if (bm == null)
            bm = bitmap;

        return bm;
    }

    /**
     * Draws the source onto a new canvas of the same size and config, using ARGB_8888 when the
     * source reports none. It then overlays a logo picked by two company checks, with a third
     * drawable as the fallback.
     */
    public static Bitmap adicionarMarcaDaguaFoto(Bitmap bitmap, Context context){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        Bitmap bitmapResult;
        int larguraImagem = bitmap.getWidth();
        int alturaImagem = bitmap.getHeight();
        Bitmap.Config cor =  bitmap.getConfig();
        bitmapResult = Bitmap.createBitmap(larguraImagem, alturaImagem,  cor != null ? cor : Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmapResult);
        canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG));


        int resourceLogo = Empresa.isCENTAURO_VC() ? R.drawable.centaurovc : Empresa.isCENTAURO_SUL() ? R.drawable.centaurosul : R.drawable.mongoios;

        Bitmap waterMark = BitmapFactory.decodeResource(context.getResources(), resourceLogo);
        // The logo is scaled so its height is a tenth of the image's: for a 768-pixel-tall image
        // and a 200-pixel logo the factor is 0.384, giving a 76.8-pixel logo.
        float propocao = (float) (alturaImagem * 0.1 / (float) waterMark.getHeight());
        Matrix m = new Matrix();
        m.postScale(propocao, propocao);

        // Places the watermark at the lower right corner of the picture
        final RectF rectOfTarget=new RectF(0, 0, waterMark.getWidth(),waterMark.getHeight()); //bitmap source rect
        // mapRect yields the logo's size after scaling. postTranslate comes after the scale and
        // moves the logo by image size minus that size, so its bottom-right corner meets the
        // image's.
        m.mapRect(rectOfTarget);
        m.postTranslate(larguraImagem - rectOfTarget.width(), alturaImagem - rectOfTarget.height());
        final Paint paint = new Paint();
        paint.setAlpha(280);
        canvas.drawBitmap(waterMark, m, paint);
        // The decoded logo serves only this one draw, so it is recycled right after; the context
        // is used only to load it.
        waterMark.recycle();


        return bitmapResult;
    }

}
