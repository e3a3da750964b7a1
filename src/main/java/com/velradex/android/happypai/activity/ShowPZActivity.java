/*
 * Shows one stored voucher, picked by the "id" long extra, read through PingZhengDbAdapter.
 * onCreate opens the adapter and fetches the row. It fills the image view and text fields, then
 * closes the cursor and adapter in that order. It copies the share data into the public fields,
 * where the help button's listener reads it later to open shareActivity.
 */
package com.velradex.android.happypai.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velradex.android.happypai.R;
import com.velradex.android.happypai.db.PingZhengDbAdapter;

public class ShowPZActivity extends Activity {

	/**
	 * Stays null until a row is read, so with no "id" extra or an empty result the help button
	 * only shows the "cannot share" toast.
	 */
	public byte[] hrcode = null;
	public String title;
	public String urls;
	public String timeouts;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showpz);
		PingZhengDbAdapter mDbHelper=new PingZhengDbAdapter(this);
			mDbHelper.open();
			// -1 marks a missing "id" extra; every database read below is then skipped and the
			// fields keep their layout text.
			long id=getIntent().getLongExtra("id",-1);
			View help =findViewById(R.id.help);
			help.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(hrcode!=null){
					Intent intent = new Intent();
					intent.setClass(ShowPZActivity.this, shareActivity.class);
					intent.putExtra("title", title);
					intent.putExtra("urls", urls);
					intent.putExtra("hrcode", hrcode);
					intent.putExtra("timeouts", timeouts);
					startActivity(intent); 
					}else{
						Toast.makeText(ShowPZActivity.this, "该凭证不能分享!", 1000).show();
					}
				}
			});
			// Chooses how the availability line is filled: 0 or 1 read pz_state, 2 forces
			// "unavailable", and any other value, or a missing extra (which gives 0), follows
			// those rules.
			int pzstatic = getIntent().getIntExtra("pzstatic", 0);
			if (id!=-1){
				Cursor cur=mDbHelper.fetch(id);
				if (cur.getCount()>0){
					
					ImageView imageView = (ImageView) findViewById(R.id.imageView1);
					// A null or empty blob leaves the image view unchanged and is only logged.
					byte[] qrcode=cur.getBlob(cur.getColumnIndex("qrcode"));
					if(qrcode != null && qrcode.length > 0) {  
	                	imageView.setImageBitmap(BitmapFactory.decodeByteArray(qrcode, 0, qrcode.length));  
		            }  else{
		            	Log.v("paipai", "数据库没有图片");
		            }
					// These values are copied into fields so the click listener can use them after
					// the cursor is closed below.
					hrcode = cur.getBlob(cur.getColumnIndex("hercode"));
					title = cur.getString(cur.getColumnIndex("pz_name"));
					urls = cur.getString(cur.getColumnIndex("urls"));
					TextView nameText =(TextView)findViewById(R.id.TextView01);
					nameText.append(title);
					TextView idText =(TextView)findViewById(R.id.TextView02);
					idText.append(cur.getString(cur.getColumnIndex("pz_id")));
					TextView timeText =(TextView)findViewById(R.id.TextView03);
					timeouts = cur.getString(cur.getColumnIndex("deadline"));
					timeText.append(timeouts);
					TextView remarkText =(TextView)findViewById(R.id.TextView06);
					remarkText.append(cur.getString(cur.getColumnIndex("pz_remark")));
					TextView useinText =(TextView)findViewById(R.id.TextView05);
					// For 1 and 0, a pz_state of 1 shows "可用" and anything else shows "不可用". For 2
					// the column is ignored. Any other pzstatic appends nothing.
					if(pzstatic==1){
						useinText.append(cur.getInt(cur.getColumnIndex("pz_state")) == 1 ? "可用" : "不可用");
					}
					if(pzstatic==2){
							useinText.append("不可用");
					}
					if (pzstatic==0){
						useinText.append(cur.getInt(cur.getColumnIndex("pz_state")) == 1 ? "可用" : "不可用");
					}
				}
				cur.close();
			}
			mDbHelper.close();
	}
}
