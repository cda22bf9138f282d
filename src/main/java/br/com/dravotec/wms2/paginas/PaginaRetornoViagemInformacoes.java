/*
 * Manages a trip's return data: a free-text note and up to four photo slots on a Viagem loaded
 * from DBViagem by the company's active return-trip id. Every resume reloads the trip through
 * carregarInformacoes, which rebuilds the photo list and refills the note. Edits live in the
 * in-memory viagem and are written back with DBViagem.gravarViagem on pause, leave, back and after
 * each photo change. Adding picks the first empty slot into nFotoTemp, then camera or gallery,
 * then onActivityResult, then trataImagem, whose background task compresses the file and only on
 * success stores its name in that slot; removing clears the slot held in nFoto.
 */
package br.com.dravotec.wms2.paginas;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.dravotec.wms2.R;
import br.com.dravotec.wms2.bd.DBViagem;
import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.Viagem;
import br.com.dravotec.wms2.paginas.adapter.DividerItemDecorator;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterRetornoViagemImagens;
import br.com.dravotec.wms2.paginas.adapter.VerticalSpacingItemDecorator;
import br.com.dravotec.wms2.validacoes.FileUtil;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.TJSONArray;

import id.zelory.compressor.Compressor;

import java.io.File;

public class PaginaRetornoViagemInformacoes extends AppCompatActivity {

	private TableLayout tlButtons;
	private ImageButton btnOpcoes;
	private Button btnAdicionarFoto;
	private Button btnRemoverFoto;
	private Button btnVoltar;
	private EditText etObs;
	private RecyclerView lvImagens;

	private Viagem viagem;
	/**
	 * Slot number (1 to 4) last tapped in the photo list, or null; set by the list's click
	 * listener, read by removerFotoClick and cleared after each processed photo.
	 */
	private Integer nFoto;
	/**
	 * Slot the photo being added will fill; chosen before the camera or gallery opens and kept in
	 * the saved instance state so it survives recreation of this activity while the other app is
	 * in front.
	 */
	private Integer nFotoTemp;
	/**
	 * File the camera app is told to write to; onActivityResult reads it to find the captured
	 * photo, so it is also saved and restored across recreation.
	 */
	public File arquivoFoto;

	/**
	 * Request codes let onActivityResult tell a camera result from a gallery result.
	 */
	private final int REQUEST_CODE_ABRIR_CAMERA = 10;
	private final int REQUEST_CODE_ABRIR_GALERIA = 11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Restores the values written by onSaveInstanceState; on a first start the bundle is null
		// and both fields stay null.
		if (savedInstanceState != null) {
			String caminhoFoto = savedInstanceState.getString("arquivoFoto");
			if (caminhoFoto != null) arquivoFoto = new File(caminhoFoto);
			if (savedInstanceState.containsKey("nFotoTemp")) nFotoTemp = savedInstanceState.getInt("nFotoTemp");
		}
		// The window feature has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getSupportActionBar().hide();
		setContentView(R.layout.pagina_retorno_viagem_informacoes);
		new DefaultActivityExceptionHandler(this);
		instanciarObjetos();
		eventoBotoes();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (arquivoFoto != null) outState.putString("arquivoFoto", arquivoFoto.getPath());
		if (nFotoTemp != null) outState.putInt("nFotoTemp", nFotoTemp);
	}

	@Override
	public void onResume() {
		// The trip is reloaded on every resume; onPause saved the edits held in memory.
		super.onResume();
		Global.verificaLogin(this);
		carregarInformacoes();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Guards the case where carregarInformacoes never ran, so there is no trip to save.
		if (viagem != null) {
			DBViagem.gravarViagem(viagem);
		}
	}

	public void instanciarObjetos() {
		tlButtons = findViewById(R.id.tl_retorno_viagem_informacoes_notas_buttons);
		btnOpcoes = findViewById(R.id.btn_retorno_viagem_informacoes_opcoes);
		btnAdicionarFoto = findViewById(R.id.btn_retorno_viagem_informacoes_adicionar_foto);
		btnRemoverFoto = findViewById(R.id.btn_retorno_viagem_informacoes_remover_foto);
		btnVoltar = findViewById(R.id.btn_retorno_viagem_informacoes_voltar);
		etObs = findViewById(R.id.et_retorno_viagem_informacoes_obs);
		lvImagens = (RecyclerView) findViewById(R.id.lv_retorno_viagem_informacoes_imagens);
		lvImagens.setLayoutManager(new LinearLayoutManager(this));
		lvImagens.addItemDecoration(new VerticalSpacingItemDecorator(10));
		lvImagens.addItemDecoration(new DividerItemDecorator(this, R.drawable.divider_gray_light));

		// When the buttons are hidden, the popup opened from btnOpcoes still offers the same three
		// actions.
		if (Global.getGlobal().esconderBotoesAcao()) {
			tlButtons.setVisibility(View.GONE);
		} else {
			tlButtons.setVisibility(View.VISIBLE);
		}
	}

	public void eventoBotoes() {
		this.btnOpcoes.setOnClickListener(new View.OnClickListener() {

			private PopupWindow pw;
			View popupView;

			@Override
			public void onClick(View v) {

				// The popup is built on the first tap and reused; pw and popupView are fields of
				// this listener, so they persist between taps.
				if (pw == null) {
					// Recuperando a view da pop-up
					LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					popupView = layoutInflater.inflate(R.layout.layout_pop_retorno_viagem_informacoes_opcoes, null);
					// Recuperando o container da pop-up
					pw = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
					pw.setOutsideTouchable(true);
				}

				pw.setOnDismissListener(() -> {
				});

				// Each tap toggles the popup: a second tap while it is showing dismisses it.
				if (pw.isShowing()) pw.dismiss();
				else {
					pw.showAsDropDown(btnOpcoes, 60, 0);
				}

				// The three item listeners are bound again on every tap, replacing the earlier
				// ones; each action also dismisses the popup.
				TextView btnVoltar = popupView.findViewById(R.id.tv_popup_retorno_viagem_informacoes_voltar);
				TextView btnAdicionarFoto = popupView.findViewById(R.id.tv_popup_retorno_viagem_informacoes_adicionar_foto);
				TextView btnRemoverFoto = popupView.findViewById(R.id.tv_popup_retorno_viagem_informacoes_remover_foto);

				btnVoltar.setOnClickListener(v1 -> {
					voltarClick();
					pw.dismiss();
				});

				btnAdicionarFoto.setOnClickListener(v1 -> {
					adicionarFotoClick();
					pw.dismiss();
				});

				btnRemoverFoto.setOnClickListener(v1 -> {
					removerFotoClick();
					pw.dismiss();
				});
			}
		});

		// Every edit is copied into the trip's OBS_RETORNO; the setText in carregarInformacoes
		// also fires this, writing the loaded value back unchanged.
		this.etObs.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				viagem.setOBS_RETORNO(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		this.btnAdicionarFoto.setOnClickListener(view -> adicionarFotoClick());

		this.btnRemoverFoto.setOnClickListener(view -> removerFotoClick());

		this.btnVoltar.setOnClickListener(view -> voltarClick());
	}

	/**
	 * Saves before finishing so the note, held only in memory, is stored.
	 */
	public void voltarClick() {
		DBViagem.gravarViagem(viagem);
		finish();
	}

	public void removerFotoClick() {
		f.exibeAlertaConfirmacao(this, "Tem certeza que deseja excluir?", () -> {
			// The selection is checked inside the confirm action, so the question is asked even
			// when no item is selected.
			if (nFoto == null) {
				f.exibeAlerta(this, "Por favor, selecione um item.");
				return;
			}

			// A slot outside 1 to 4 clears nothing, but the trip is still saved and reloaded.
			if (nFoto == 1)
				viagem.setIMAGEM_RETORNO1(null);
			else if (nFoto == 2)
				viagem.setIMAGEM_RETORNO2(null);
			else if (nFoto == 3)
				viagem.setIMAGEM_RETORNO3(null);
			else if (nFoto == 4)
				viagem.setIMAGEM_RETORNO4(null);

			// Saving before reloading matters: carregarInformacoes replaces viagem with the copy
			// read from the database.
			DBViagem.gravarViagem(viagem);
			carregarInformacoes();
		}, null);
	}

	public void adicionarFotoClick() {
		nFotoTemp = null;

		// Primeira posição de foto livre
		if (viagem.getIMAGEM_RETORNO1() == null || viagem.getIMAGEM_RETORNO1().isEmpty()) {
			nFotoTemp = 1;
		} else if (viagem.getIMAGEM_RETORNO2() == null || viagem.getIMAGEM_RETORNO2().isEmpty()) {
			nFotoTemp = 2;
		} else if (viagem.getIMAGEM_RETORNO3() == null || viagem.getIMAGEM_RETORNO3().isEmpty()) {
			nFotoTemp = 3;
		} else if (viagem.getIMAGEM_RETORNO4() == null || viagem.getIMAGEM_RETORNO4().isEmpty()) {
			nFotoTemp = 4;
		}


		if (nFotoTemp == null){
			f.exibeAlerta(this,"Máximo de fotos atingido");
			return;
		}

		// The trip is saved before another app opens, because the resume that follows reloads it
		// from the database and would drop unsaved edits.
		DBViagem.gravarViagem(viagem);

		// The first action opens the gallery and the second the camera, in the same order as the
		// labels "Galeria" and "Tirar foto".
		f.exibeAlertaConfirmacao(this, "Deseja carregar foto da galeria ou tirar foto?", () -> {
				abrirGaleria();
		}, () -> {
			abrirCamera();
		}, "Galeria", "Tirar foto");



	}

	public void carregarInformacoes() {
		// Replaces any in-memory trip with the stored one, so callers save first to keep their
		// changes.
		viagem = DBViagem.getViagem(Global.getGlobal().getEmpresa().getVIAGEM_RETORNO_ATIVA());
		apresentarImagens();
		etObs.setText(viagem.getOBS_RETORNO());
	}

	//=========================================================================
	//IMAGENS
	public void apresentarImagens() {

		// A new adapter is built from the trip's image JSON array on every load, so removals and
		// additions show after each reload.
		TJSONArray jsonArrayImagens = viagem.getJSONArrayImagens();

		ItemListAdapterRetornoViagemImagens itemListAdapterRetornoViagemImagens = new ItemListAdapterRetornoViagemImagens(PaginaRetornoViagemInformacoes.this, jsonArrayImagens, new View.OnClickListener() {
			@Override
			public void onClick(View view)  {
				TextView tvCodigoFoto = view.findViewById(R.id.tv_item_list_retorno_viagem_imagem_numero);

				// The slot number is read from the tapped row's number view; a result of 0 or less
				// clears the selection.
				int nFoto = f.parseIntDef(tvCodigoFoto.getText().toString(), 0);
				if(nFoto > 0) PaginaRetornoViagemInformacoes.this.nFoto = nFoto;
				else PaginaRetornoViagemInformacoes.this.nFoto = null;
			}
		});
		lvImagens.setAdapter(itemListAdapterRetornoViagemImagens);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results stop here, leaving nFotoTemp as it was until the next add.
		if (resultCode != RESULT_OK) return;

		if (requestCode == REQUEST_CODE_ABRIR_CAMERA) {

			// The camera wrote straight to arquivoFoto, and that same file is later overwritten
			// with the compressed image.
			trataImagem(arquivoFoto, false);

		} else if (requestCode == REQUEST_CODE_ABRIR_GALERIA) {

			// A gallery pick arrives as a content URI; it is turned into a file path, and the
			// compressed copy goes to the images directory under a generated name, leaving the
			// source file as it is.
			String realPath = FileUtil.getRealPath(this, data.getData());
			File file = new File(realPath);
			trataImagem(file, true);
		}
	}

	public void trataImagem(File imagemFonte, boolean galeria) {

		System.gc();

		String nomeImagem = imagemFonte.getName();
		// Camera photos keep their generated name; gallery photos get a new unique name ending in
		// .jpg.
		String finalNomeImagem = galeria ? f.gerarCodigoUnico() + ".jpg" : nomeImagem;

		// doInBackground runs off the main thread; onPreExecute and onPostExecute run on it, which
		// is why the dialog and the trip are touched only there.
		new AsyncTask<String, String, Boolean>() {
			ProgressDialog progressDialog;
			File imagemDestino;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog = new ProgressDialog(PaginaRetornoViagemInformacoes.this);
				progressDialog.setTitle("");
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage("Tratando foto. Aguarde alguns segundos...");
				progressDialog.show();
			}

			@Override
			protected void onProgressUpdate(String... values) {
				super.onProgressUpdate(values);
				progressDialog.setMessage("Tratando foto. Aguarde alguns segundos... [" + values[0] + "]");
			}

			@Override
			protected Boolean doInBackground(String... strings) {
				try {
					if (galeria) {
						imagemDestino = new File(App.getDiretorioImagens(), finalNomeImagem);
					} else {
						imagemDestino = new File(imagemFonte.getPath());
					}

					// The image is scaled to at most 800 by 800 as JPEG at quality 75, then passed
					// through FileUtil's resize before being written to imagemDestino.
					Bitmap bmpImagem = new Compressor(getApplicationContext())
							.setQuality(75)
							.setCompressFormat(Bitmap.CompressFormat.JPEG)
							.setMaxWidth(800)
							.setMaxHeight(800)
							.compressToBitmap(imagemFonte);

					bmpImagem = FileUtil.redimencionarBitmap(bmpImagem);

					if (FileUtil.adicionarImagemArquivo(imagemDestino, bmpImagem)) {

						System.gc();
						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					System.gc();
				}

				// Reached on any exception or when the write reports failure, which the post step
				// shows as a failed add.
				return false;
			}

			@Override
			protected void onPostExecute(Boolean tratouImagem) {
				super.onPostExecute(tratouImagem);
				progressDialog.dismiss();

				// Only a successful write stores the file name in the slot chosen earlier; the
				// trip is then saved and reloaded to show it.
				if (tratouImagem) {
					if (nFotoTemp == 1) {
						viagem.setIMAGEM_RETORNO1(finalNomeImagem);
					} else if (nFotoTemp == 2) {
						viagem.setIMAGEM_RETORNO2(finalNomeImagem);
					} else if (nFotoTemp == 3) {
						viagem.setIMAGEM_RETORNO3(finalNomeImagem);
					} else if (nFotoTemp == 4) {
						viagem.setIMAGEM_RETORNO4(finalNomeImagem);
					}

					DBViagem.gravarViagem(viagem);
					carregarInformacoes();

					f.exibeAlerta(PaginaRetornoViagemInformacoes.this, "Foto adicionada com sucesso!");
				} else {
					f.exibeAlerta(PaginaRetornoViagemInformacoes.this, "Falha adicionar foto!");
				}

				// Both selections are cleared whatever the outcome, so a later removal needs a
				// fresh tap.
				nFotoTemp = null;
				nFoto = null;
			}
		}.execute();

	}

	@Override
	public void onBackPressed() {
		// Back saves the trip the same way voltarClick does before closing.
		DBViagem.gravarViagem(viagem);
		this.finish();
	}

	private void abrirCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		// When no app can handle the capture intent, nothing is launched and no file is prepared.
		if (intent.resolveActivity(getPackageManager()) != null) {
			String nomeFotoOrigem = f.gerarCodigoUnico() + ".jpg";
			File file = new File(App.getDiretorioImagens() + File.separator + nomeFotoOrigem);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, f.uriFromFile(this, file));
			// Stored before launching so the result handler knows which file the camera filled.
			arquivoFoto = file;
			startActivityForResult(intent, REQUEST_CODE_ABRIR_CAMERA);
		}
	}

	private void abrirGaleria() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_CODE_ABRIR_GALERIA);
	}
}
