/*
 * Shows a progress dialog while the image at the "url" extra downloads on an AsyncTask worker
 * thread. The decoded bitmap is then placed in the ImageView on the UI thread and the dialog is
 * closed.
 */
package com.velradex.android.happypai.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;

import com.velradex.android.happypai.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageShowActivity extends Activity {
	private ImageView imgView;
	private String urlstr;
	private ProgressDialog proDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageresult);
		urlstr = getIntent().getStringExtra("url");
		imgView = (ImageView) findViewById(R.id.imgView);
		proDialog=new ProgressDialog(this);
		proDialog.setMessage(getString(R.string.msg_img_loading));
		proDialog.show();
		new AsyncTask<String, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(String... params) {
				// The bundled drawable is decoded first, so a malformed URL or an I/O failure
				// still returns this fallback bitmap.
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.bottombar);
				try {
					URL url = new URL(params[0]);
					HttpURLConnection urlcon =(HttpURLConnection) url.openConnection(); 
					InputStream is =urlcon.getInputStream();					
					bitmap = BitmapFactory.decodeStream(is);
					is.close();
					urlcon.disconnect();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				imgView.setImageBitmap(result);
				proDialog.dismiss();
			}
		}.execute(urlstr);
	}
}
