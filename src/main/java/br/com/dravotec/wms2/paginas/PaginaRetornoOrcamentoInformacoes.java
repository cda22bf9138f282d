/*
 * Runs an Android screen for editing the return data of the active quote record: an observation
 * text and up to four photo slots. On each resume, onResume loads the record from
 * DBOrcamentoRetorno and fills the image list and text box. Edits go into the in-memory orcamento,
 * which is saved on pause, on leaving and after each photo change. Adding a photo picks the first
 * free slot into nFotoTemp and opens the camera or gallery; onActivityResult then passes the file
 * to trataImagem, which compresses it on a background task and writes the file name into that
 * slot. Removing clears the slot in nFoto, which is set by tapping an item in the list.
 */
package br.com.dravotec.wms2.paginas;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import br.com.dravotec.wms2.bd.DBOrcamentoRetorno;
import br.com.dravotec.wms2.beans.App;
import br.com.dravotec.wms2.beans.Global;
import br.com.dravotec.wms2.beans.OrcamentoRetorno;
import br.com.dravotec.wms2.paginas.adapter.DividerItemDecorator;
import br.com.dravotec.wms2.paginas.adapter.ItemListAdapterOrcamentoRetornoImagens;
import br.com.dravotec.wms2.paginas.adapter.VerticalSpacingItemDecorator;
import br.com.dravotec.wms2.validacoes.FileUtil;
import br.com.dravotec.wms2.validacoes.f;

import com.embarcadero.javaandroid.TJSONArray;

import id.zelory.compressor.Compressor;

import java.io.File;

public class PaginaRetornoOrcamentoInformacoes extends AppCompatActivity{
	/**
	 * Tell camera results from gallery results in onActivityResult; the constructor sets them to
	 * 10 and 11.
	 */
	private final int REQUEST_CODE_ABRIR_CAMERA;
	private final int REQUEST_CODE_ABRIR_GALERIA;

	private TableLayout tlButtons;
	private ImageButton btnOpcoes;
	private Button btnAdicionarFoto;
	private Button btnRemoverFoto;
	private Button btnVoltar;
	private RecyclerView lvImagens;
	private EditText etObs;

	private OrcamentoRetorno orcamento;
	/**
	 * Slot number (1 to 4) last tapped in the image list, or null when nothing is selected;
	 * removerFotoClick uses it and onPostExecute clears it.
	 */
	private Integer nFoto;

	/**
	 * File the camera app is told to write into; it goes into the saved instance state so
	 * onActivityResult can still find it after the activity is recreated.
	 */
	public File arquivoFoto;
	/**
	 * Slot chosen by adicionarFotoClick for the photo being added; onPostExecute reads it once the
	 * image is processed, so it is also kept in the saved state.
	 */
	private Integer nFotoTemp;

	public PaginaRetornoOrcamentoInformacoes() {
		REQUEST_CODE_ABRIR_CAMERA = 10;
		REQUEST_CODE_ABRIR_GALERIA = 11;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getSupportActionBar().hide();
		setContentView(R.layout.pagina_retorno_orcamento_informacoes);
		new DefaultActivityExceptionHandler(this);

		instanciarObjetos();
		eventoBotoes();

		if (savedInstanceState != null) {
			String caminhoFoto = savedInstanceState.getString("arquivoFoto");
			if (caminhoFoto != null) {
				arquivoFoto = new File(caminhoFoto);
			}
			// The containsKey check is needed because getInt returns 0 for a missing key, and 0
			// matches no slot.
			if (savedInstanceState.containsKey("nFotoTemp")) {
				nFotoTemp = savedInstanceState.getInt("nFotoTemp");
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (arquivoFoto != null) {
			outState.putString("arquivoFoto", arquivoFoto.getPath());
		}
		if (nFotoTemp != null) {
			outState.putInt("nFotoTemp", nFotoTemp);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// orcamento is null when carregarInformacoes found no record, so there is nothing to save.
		if (orcamento != null) {
			DBOrcamentoRetorno.gravar(orcamento);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Global.verificaLogin(this);

		// Reloads the record on every resume, so the screen always shows what is stored; changes
		// are already saved by onPause.
		carregarInformacoes();
	}

	public void instanciarObjetos() {
		tlButtons = findViewById(R.id.tl_retorno_orcamento_informacoes_notas_buttons);
		btnOpcoes = findViewById(R.id.btn_retorno_orcamento_informacoes_opcoes);
		btnAdicionarFoto = findViewById(R.id.btn_retorno_orcamento_informacoes_adicionar_foto);
		btnRemoverFoto = findViewById(R.id.btn_retorno_orcamento_informacoes_remover_foto);
		btnVoltar = findViewById(R.id.btn_retorno_orcamento_informacoes_voltar);
		etObs = findViewById(R.id.et_retorno_orcamento_informacoes_obs);

		lvImagens = findViewById(R.id.lv_retorno_orcamento_informacoes_imagens);
		lvImagens.setLayoutManager(new LinearLayoutManager(this));
		lvImagens.addItemDecoration(new VerticalSpacingItemDecorator(10));
		lvImagens.addItemDecoration(new DividerItemDecorator(this, R.drawable.divider_gray_light));

		// A global flag hides the button row; the options popup still offers the same three
		// actions.
		if (Global.getGlobal().esconderBotoesAcao()) {
			tlButtons.setVisibility(View.GONE);
		} else {
			tlButtons.setVisibility(View.VISIBLE);
		}

	}

	public void eventoBotoes() {
		btnOpcoes.setOnClickListener(new View.OnClickListener() {
			private PopupWindow popupWindow;
			View popupView;

			@Override
			public void onClick(View view) {
				// The popup is built on the first tap and reused; a later tap while it is showing
				// closes it instead of reopening it.
				if (popupWindow == null) {
					LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
					popupView = inflater.inflate(R.layout.layout_pop_retorno_orcamento_informacoes_opcoes, null);
					popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					popupWindow.setOutsideTouchable(true);
				}
				popupWindow.setOnDismissListener(() -> { });

				if(popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					popupWindow.showAsDropDown(btnOpcoes, 60, 0);
				}

				TextView tvVoltar = popupView.findViewById(R.id.tv_popup_retorno_orcamento_informacoes_voltar);
				TextView tvAdicionarFoto = popupView.findViewById(R.id.tv_popup_retorno_orcamento_informacoes_adicionar_foto);
				TextView tvRemoverFoto = popupView.findViewById(R.id.tv_popup_retorno_orcamento_informacoes_remover_foto);

				tvVoltar.setOnClickListener((view1) -> {
					voltarClick();
					popupWindow.dismiss();
				});

				tvAdicionarFoto.setOnClickListener((view1) -> {
					adicionarFotoClick();
					popupWindow.dismiss();
				});

				tvRemoverFoto.setOnClickListener((view1) -> {
					removerFotoClick();
					popupWindow.dismiss();
				});
			}
		});

		etObs.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			@Override
			public void afterTextChanged(Editable s) {
				// Every change is copied straight into the record; the setText in
				// carregarInformacoes also lands here and writes back the text it just read.
				orcamento.setOBS_RETORNO(s.toString());
			}
		});

		btnAdicionarFoto.setOnClickListener(view -> adicionarFotoClick());
		btnRemoverFoto.setOnClickListener(view -> removerFotoClick());
		btnVoltar.setOnClickListener(view -> voltarClick());
	}

	public void voltarClick() {
		// Saves before finishing so the observation text and photo slots are kept.
		DBOrcamentoRetorno.gravar(orcamento);
		finish();
	}

	public void removerFotoClick() {
		f.exibeAlertaConfirmacao(this, "Tem certeza que deseja excluir?",
				() -> {
					// The selection is checked only after the user confirms, so an empty selection
					// shows a second alert rather than deleting anything.
					if (nFoto == null) {
						f.exibeAlerta(this, "Por favor, selecione um item.");
						return;
					}
					if (nFoto == 1) {
						orcamento.setIMAGEM_RETORNO1(null);
					} else if (nFoto == 2) {
						orcamento.setIMAGEM_RETORNO2(null);
					} else if (nFoto == 3) {
						orcamento.setIMAGEM_RETORNO3(null);
					} else if (nFoto == 4) {
						orcamento.setIMAGEM_RETORNO4(null);
					}
					// After a slot is cleared the record is saved and reloaded, which rebuilds the
					// list without that image.
					DBOrcamentoRetorno.gravar(orcamento);
					carregarInformacoes();
				}
				, null);
	}

	public void adicionarFotoClick() {
		nFotoTemp = null;
		// The first empty slot wins, and null or an empty string both count as empty; for example,
		// slot 1 filled and slot 2 "" gives nFotoTemp = 2.
		if (orcamento.getIMAGEM_RETORNO1() == null || orcamento.getIMAGEM_RETORNO1().isEmpty()) {
			nFotoTemp = 1;
		} else if (orcamento.getIMAGEM_RETORNO2() == null || orcamento.getIMAGEM_RETORNO2().isEmpty()) {
			nFotoTemp = 2;
		} else if (orcamento.getIMAGEM_RETORNO3() == null || orcamento.getIMAGEM_RETORNO3().isEmpty()) {
			nFotoTemp = 3;
		} else if (orcamento.getIMAGEM_RETORNO4() == null || orcamento.getIMAGEM_RETORNO4().isEmpty()) {
			nFotoTemp = 4;
		}

		if (nFotoTemp == null) {
			f.exibeAlerta(this, "Máximo de fotos atingido");
			return;
		}

		// Saved before opening the picker, since this screen goes to the background while the
		// camera or gallery is open.
		DBOrcamentoRetorno.gravar(orcamento);

		// The gallery and camera callbacks are passed in the same order as the "Galeria" and
		// "Tirar foto" labels.
		f.exibeAlertaConfirmacao(this, "Deseja carregar foto da galeria ou tirar foto?",
				() -> abrirGaleria(),
				() -> abrirCamera(),
				"Galeria", "Tirar foto");
	}

	public void carregarInformacoes() {
		// The record id comes from the current company's active quote-return field.
		orcamento = DBOrcamentoRetorno.get(Global.getGlobal().getEmpresa().getORCAMENTO_RETORNO_ATIVO());
		if (orcamento != null) {
			apresentarImagens();

			etObs.setText(orcamento.getOBS_RETORNO());
		}
	}

	public void apresentarImagens() {
		TJSONArray jsonArray = orcamento.getJSONArrayImagens();
		// The adapter is rebuilt on each load; a tap reads the item's number label, so "3" selects
		// slot 3, while a label that is not a number parses to the default 0 and clears the
		// selection.
		lvImagens.setAdapter(new ItemListAdapterOrcamentoRetornoImagens(this, jsonArray, view -> {
			int numero = f.parseIntDef(((TextView) view.findViewById(R.id.tv_item_list_retorno_orcamento_imagem_numero)).getText().toString(), 0);
			nFoto = numero > 0 ? numero : null;
		}));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		//recebe o codigo da requisicao. camera ou galeria .
		//ativado quando startActivityForResult chamado

		//only run the block on RESULT_OK
		if (resultCode == RESULT_OK) {
			// The camera has already written into arquivoFoto inside the images directory, so the
			// file is processed in place and keeps its name.
			if (requestCode == REQUEST_CODE_ABRIR_CAMERA) {
				// arquivoFoto is a field, kept across a recreation of the activity through the
				// saved instance state.
				trataImagem(arquivoFoto, false);

			} else if (requestCode == REQUEST_CODE_ABRIR_GALERIA) {
				//coleta o uri retornado por intent.
				Uri uri = data.getData();
				//obtem absoluto caminho da imagem
				String path = FileUtil.getRealPath(this, uri);
				// A gallery image lies outside the app's directory, so passing true makes
				// trataImagem write a copy there under a new unique name.
				trataImagem(new File(path), true);
			}
		}
	}

	public void trataImagem(File imagemFonte, boolean limparImagemFonte) {
		System.gc();
		String nomeImagem = imagemFonte.getName();
		// The final name is worked out before the task starts because both doInBackground and
		// onPostExecute need it.
		String finalNomeImagem = (limparImagemFonte) ? f.gerarCodigoUnico() + ".jpg" : nomeImagem;
		new AsyncTask<String, String, Boolean>() {
			File imagemDestino;
			ProgressDialog progressDialog;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				progressDialog = new ProgressDialog(PaginaRetornoOrcamentoInformacoes.this);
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
					if (limparImagemFonte) {
						// Gallery copies go to the app images directory; camera files overwrite
						// themselves at the same path.
						imagemDestino = new File(App.getDiretorioImagens(), finalNomeImagem);
					} else {
						imagemDestino = new File(imagemFonte.getPath());
					}
					// Compresses to JPEG at quality 75 within 800 by 800 pixels, then FileUtil
					// resizes the bitmap again before it is written.
					Compressor cp = new Compressor(getApplicationContext())
							.setQuality(75)
							.setCompressFormat(Bitmap.CompressFormat.JPEG)
							.setMaxWidth(800)
							.setMaxHeight(800);
					Bitmap bitmapRedimencionado = cp.compressToBitmap(imagemFonte);
					bitmapRedimencionado = FileUtil.redimencionarBitmap(bitmapRedimencionado);
					// The task reports success only when the write returns true; a false return or
					// any exception ends in false.
					if (FileUtil.adicionarImagemArquivo(imagemDestino, bitmapRedimencionado)) {
						System.gc();
						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					System.gc();
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean sucesso) {
				super.onPostExecute(sucesso);
				progressDialog.dismiss();

				if (sucesso) {
					// Stores the file name in the slot reserved before the picker opened, so the
					// stored name matches the file written by doInBackground.
					if (nFotoTemp == 1) {
						orcamento.setIMAGEM_RETORNO1(finalNomeImagem);
					} else if (nFotoTemp == 2) {
						orcamento.setIMAGEM_RETORNO2(finalNomeImagem);
					} else if (nFotoTemp == 3) {
						orcamento.setIMAGEM_RETORNO3(finalNomeImagem);
					} else if (nFotoTemp == 4) {
						orcamento.setIMAGEM_RETORNO4(finalNomeImagem);
					}
					DBOrcamentoRetorno.gravar(orcamento);

					// Reloading after the save makes the list show the new image from the stored
					// record.
					carregarInformacoes();

					f.exibeAlerta(PaginaRetornoOrcamentoInformacoes.this, "Foto adicionada com sucesso!");

				} else {
					f.exibeAlerta(PaginaRetornoOrcamentoInformacoes.this, "Falha adicionar foto!");
				}
				// Both selections are cleared after every attempt, success or failure.
				nFotoTemp = null;
				nFoto = null;
			}
		}.execute();
	}

	@Override
	public void onBackPressed() {
		// Back does the same as the Voltar button: save the record, then close.
		DBOrcamentoRetorno.gravar(orcamento);
		finish();
	}

	private void abrirCamera() {
		Intent shootIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		shootIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		File arquivo;
		// The camera is launched only if some app can handle the capture intent; otherwise the tap
		// does nothing.
		if (shootIntent.resolveActivity(getPackageManager()) != null) {
			String nomeImagem = f.gerarCodigoUnico() + ".jpg";
			File diretorioImagens = new File(App.getDiretorioImagens() + File.separator + nomeImagem);
			shootIntent.putExtra(MediaStore.EXTRA_OUTPUT, f.uriFromFile(this, diretorioImagens));
			arquivo = diretorioImagens;
			// Stored in the field before launching so onActivityResult knows where the photo was
			// written.
			arquivoFoto = arquivo;
			startActivityForResult(shootIntent, REQUEST_CODE_ABRIR_CAMERA);
		}
	}

	private void abrirGaleria() {
		Intent pickIntent = new Intent(Intent.ACTION_PICK);
		// Limits the picker to images, so the returned URI points to a picture for
		// FileUtil.getRealPath.
		pickIntent.setType("image/*");
		startActivityForResult(pickIntent, REQUEST_CODE_ABRIR_GALERIA);
	}

}
