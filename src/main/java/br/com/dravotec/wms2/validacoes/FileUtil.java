/*
 * Static helpers with no state: getRealPath turns a picked Uri into a path by trying, in order,
 * the Uri itself, the MediaStore DATA column and a copy into the cache folder. The writing helpers
 * open their own streams in try-with-resources and report failure as false or null instead of
 * throwing; copiar is the byte loop shared by the copy paths.
 */
package br.com.dravotec.wms2.validacoes;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for the photos and the database import.
 */
public class FileUtil {

    /**
     * The file system path of a picked file: the path of a file Uri, the DATA column of a media
     * Uri, or else a copy of the content in the cache folder. Null when nothing can be read.
     */
    public static String getRealPath(Context context, Uri uri) {
        if (uri == null)
            return null;
        // A Uri with no scheme is taken as a bare path, like a file Uri.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null)
            return uri.getPath();

        // The cursor is closed by the try; a provider that rejects the query throws, which is only
        // logged so the copy fallback still gets its turn.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int coluna = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // getColumnIndex gives -1 when the provider has no DATA column, and a null value
                // gives no path; both fall through to the copy.
                if (coluna >= 0 && !cursor.isNull(coluna))
                    return cursor.getString(coluna);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Providers without a DATA column: the content is copied so callers can open it as a File.
        try (InputStream entrada = context.getContentResolver().openInputStream(uri)) {
            if (entrada == null)
                return null;
            // getName keeps only the last name element, so a segment like "a/b.jpg" still lands
            // directly in the cache folder; an earlier copy with the same name is overwritten.
            String nome = uri.getLastPathSegment() != null ? new File(uri.getLastPathSegment()).getName() : "arquivo";
            File copia = new File(context.getCacheDir(), nome);
            try (OutputStream saida = new FileOutputStream(copia)) {
                copiar(entrada, saida);
            }
            return copia.getPath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The photo scaled to 1024 on the long side (ImageUtil.redimencionarFoto).
     */
    public static Bitmap redimencionarBitmap(Bitmap bitmap) {
        return ImageUtil.redimencionarFoto(bitmap);
    }

    /**
     * Writes the bitmap to the file as JPEG. True only when the write succeeded; any exception
     * gives false.
     */
    public static boolean adicionarImagemArquivo(File destino, Bitmap bitmap) {
        try (OutputStream saida = new FileOutputStream(destino)) {
            // compress returns false when the bitmap could not be written; the stream is closed by
            // the try either way.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 75, saida);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies origem over destino. True on success.
     */
    public static boolean copiarArquivo(File origem, File destino) {
        try (InputStream entrada = new FileInputStream(origem);
             OutputStream saida = new FileOutputStream(destino)) {
            copiar(entrada, saida);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void copiar(InputStream entrada, OutputStream saida) throws java.io.IOException {
        byte[] buffer = new byte[8192];
        int lidos;
        // read gives -1 at the end of the stream, which ends the loop; only the bytes actually
        // read are written.
        while ((lidos = entrada.read(buffer)) > 0) {
            saida.write(buffer, 0, lidos);
        }
    }
}
