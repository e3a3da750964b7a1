/*
 * Scans barcodes from the camera preview. onResume builds the format hints from preferences and
 * opens the camera. Preview starts once both camera and surface exist, from whichever of onResume
 * and surfaceCreated comes second. Each frame goes to ZXing until one decodes. Then the callback
 * is removed, the device may vibrate, the result is classed as link, card or text, and
 * ResultActivity opens with save=true. onPause releases the camera, so every resume opens it
 * again.
 */
package com.velradex.android.happypai.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;
import com.velradex.android.happypai.R;

import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 扫描：显示时打开相机，预览帧按设置的格式用 ZXing 解码，识别后按设置振动并打开 ResultActivity。
 */
public class Saomiao extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera camera;
	/**
	 * Read once per open. onPreviewFrame reads each frame's bytes with this width and height.
	 */
	private Camera.Size size;
	private SurfaceHolder holder;
	/**
	 * startPreview runs only when this is true and camera is non-null.
	 */
	private boolean hasSurface = false;
	private MultiFormatReader reader = new MultiFormatReader();
	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.saomiao);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
		// Push buffers are needed for camera preview on old Android versions. Later versions set
		// this themselves.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 设置见 res/xml/preferences.xml，默认值与之相同
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Each flag defaults to true, so with no saved settings all ten formats are tried.
		Vector<BarcodeFormat> formats = new Vector<BarcodeFormat>();
		if (prefs.getBoolean("preferences_decode_QR", true)) {
			formats.add(BarcodeFormat.QR_CODE);
		}
		if (prefs.getBoolean("preferences_decode_1D", true)) {
			formats.addAll(Arrays.asList(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
					BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.CODE_39,
					BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF));
		}
		if (prefs.getBoolean("preferences_decode_Data_Matrix", true)) {
			formats.add(BarcodeFormat.DATA_MATRIX);
		}
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		// Set on every resume, so changes made in PrefActivity apply on returning.
		reader.setHints(hints);

		camera = Camera.open();
		size = camera.getParameters().getPreviewSize();
		// The callback is set before the preview starts, so no early frame is missed.
		camera.setPreviewCallback(this);
		if (hasSurface) {
			startPreview();
		}
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The callback is cleared before release, so no frame arrives for a released camera.
		// camera is set to null so a surfaceCreated while paused does not start a preview.
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	// 预览帧为 NV21，前 width*height 字节即亮度
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Crops the full frame without mirroring. A 640×480 preview, for example, uses the first
		// 307200 bytes.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width,
				size.height, 0, 0, size.width, size.height, false);
		Result result;
		try {
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			return;// 没有识别出来，等下一帧
		} finally {
			// Runs on success and failure alike, so each frame starts without state left from the
			// last.
			reader.reset();
		}
		// Uses the camera parameter, the same camera as the field. Only the first decode opens
		// ResultActivity, since the callback comes back only in onResume.
		camera.setPreviewCallback(null);
		if (prefs.getBoolean("preferences_vibrate", false)) {
			((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(200);
		}
		// 0 文本，1 链接，2 名片
		int type = 0;
		// URI gives 1 and ADDRESSBOOK gives 2. Any other kind, such as plain text or a product
		// code, stays 0.
		ParsedResultType parsed = ResultParser.parseResult(result).getType();
		if (parsed == ParsedResultType.URI) {
			type = 1;
		} else if (parsed == ParsedResultType.ADDRESSBOOK) {
			type = 2;
		}
		Intent intent = new Intent(this, ResultActivity.class);
		intent.putExtra("qrcode", result.getText());
		intent.putExtra("save", true);
		intent.putExtra("type", type);
		startActivity(intent);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The surface may come after onResume, and then the preview starts here.
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only the flag changes here. The camera is stopped in onPause.
		hasSurface = false;
	}
}
