/*
 * Runs a guide screen that pages through eight full-screen images in a ViewPager, with a
 * "current/total" counter. The "notip" intent extra, true by default, decides whether this is the
 * first-run flow. In that flow the checkbox is shown, and leaving by the button or the back key
 * opens MainActivity; otherwise the button only closes the screen. A checked box is saved as
 * "notip" in the "HappyPai" preferences when the activity pauses.
 */
package com.velradex.android.happypai.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.velradex.android.happypai.R;
import com.velradex.android.happypai.adapter.ViewPageAdapter;

import java.util.ArrayList;

/**
 * 首次使用引导界面
 */
public class HelpActivity extends Activity {
	
	private ViewPager viewPage;
	private int pages;
	private Button btnStart;
	/**
	 * True when the screen is launched as the first-run guide. It is read once from the intent and
	 * then decides the checkbox visibility, the button text and where the screen exits to.
	 */
	private boolean noTipVisible;
	private TextView tvCurrentPager;
	private CheckBox ckb;
	private SharedPreferences pref;
	/**
	 * Follows the checkbox state and is read only in onPause.
	 */
	private boolean noTip;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		setViews();
		setListeners();
	}

	private void setViews() {
		noTipVisible=getIntent().getBooleanExtra("notip", true);
		viewPage=(ViewPager) findViewById(R.id.viewPage);
		btnStart=(Button) findViewById(R.id.btnStart);
		tvCurrentPager=(TextView) findViewById(R.id.tvCurrentPage);
		ckb=(CheckBox) findViewById(R.id.ckbTip);
		pref=getSharedPreferences("HappyPai", MODE_PRIVATE);
		if (noTipVisible) {
			ckb.setVisibility(View.VISIBLE);
			btnStart.setText("开始");
		}else{
			ckb.setVisibility(View.GONE);
			btnStart.setText("返回");
		}
		// Each page is a plain View with a guide drawable as its background. The order in which
		// views are added is the paging order.
		ArrayList<View> views = new ArrayList<View>();
		View view1=new View(this);
		View view2=new View(this);
		View view3=new View(this);
		View view4=new View(this);
		View view5=new View(this);
		View view6=new View(this);
		View view7=new View(this);
		View view8=new View(this);
		view1.setBackgroundResource(R.drawable.guide01);
		view2.setBackgroundResource(R.drawable.guide02);
		view3.setBackgroundResource(R.drawable.guide03);
		view4.setBackgroundResource(R.drawable.guide04);
		view5.setBackgroundResource(R.drawable.guide05);
		view6.setBackgroundResource(R.drawable.guide06);
		view7.setBackgroundResource(R.drawable.guide07);
		view8.setBackgroundResource(R.drawable.guide08);
		views.add(view1);
		views.add(view2);
		views.add(view3);
		views.add(view4);
		views.add(view5);
		views.add(view6);
		views.add(view7);
		views.add(view8);
		ViewPageAdapter adapter= new ViewPageAdapter(views);		
		viewPage.setAdapter(adapter);		
		// The count comes from the list, so the counter starts at "1/8" and the page listener
		// shows "n/8" as pages change.
		pages=views.size();
		tvCurrentPager.setText(1+"/"+pages);		
		
	}

	private void setListeners() {
		viewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// position is the 0-based selected page index.
				tvCurrentPager.setText((position+1)+"/"+pages);
				
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		btnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the first-run flow opens MainActivity before finishing; otherwise the
				// screen just closes and returns to whatever launched it.
				if (noTipVisible) {
					startActivity(new Intent(HelpActivity.this, MainActivity.class));
				}
				finish();
			}
		});
		ckb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				System.out.println("isChecked:"+isChecked);
				noTip=isChecked;
			}
		});
	}	
	
	
	@Override
	protected void onPause() {
		super.onPause();		
		// Only a true value is ever written, so this screen never stores false over an earlier
		// choice. commit() writes the change synchronously.
		if (noTip) {
			SharedPreferences.Editor editor=pref.edit();
			editor.putBoolean("notip", noTip);
			editor.commit();
		}
	}
	@Override
	public void onBackPressed() {
		// Uses the same exit path as the start button, so the back key and the button behave alike
		// in both modes.
		if (noTipVisible) {
			startActivity(new Intent(HelpActivity.this, MainActivity.class));
		}
		finish();
	}
	
}
