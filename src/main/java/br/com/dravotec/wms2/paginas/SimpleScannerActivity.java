package br.com.dravotec.wms2.paginas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Full-screen camera scanner that returns the first barcode read, with its text and format, as the
 * activity result.
 */
public class SimpleScannerActivity extends Activity implements ZXingScannerView.ResultHandler {
    private ZXingScannerView mScannerView;
    private final String TAG = "SCANNER_ACTIVITY";

    
     @Override
        public void onCreate(Bundle state) {
            super.onCreate(state);
            mScannerView = new ZXingScannerView(this);   // Programmatically initialize the scanner view
            setContentView(mScannerView);                // Set the scanner view as the content view
        }

        @Override
        public void onResume() {
            super.onResume();
            // The handler is registered again on each resume, which pairs with the camera restart
            // below.
            mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
            mScannerView.startCamera();          // Start camera on resume
        }

        @Override
        public void onPause() {
            super.onPause();
            // Releases the camera whenever the activity leaves the foreground, so other apps can
            // open it.
            mScannerView.stopCamera();           // Stop camera on pause
        }

        @Override
        public void handleResult(Result rawResult) {
        	Log.v(TAG, rawResult.getText()); // Prints scan results
            Log.v(TAG, rawResult.getBarcodeFormat().toString());
        	
            // "resultado" holds the decoded text and "type" holds the barcode format name.
            Intent data = new Intent();
    		data.putExtra("resultado", rawResult.getText());
    		data.putExtra("type", rawResult.getBarcodeFormat().toString());
    		setResult(RESULT_OK, data);
    		
    		// The camera is stopped before finish so no further frames are decoded after the first
    		// result.
    		mScannerView.stopCamera();
    		finish();
        }
    }
