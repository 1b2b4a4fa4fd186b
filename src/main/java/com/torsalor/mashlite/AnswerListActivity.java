/*
 * Shows a list of answers passed in through a static field and hands one back to the caller as an
 * activity result. The caller must call setListData before starting this activity; otherwise
 * onCreate logs an error and finishes at once. Tapping a row, or pressing the random button,
 * returns that answer's text under the "name" extra with RESULT_OK. Cancel returns RESULT_CANCELED
 * with no data. The private adapter renders the same shared list, so row positions and click
 * positions index one list.
 */
package com.torsalor.mashlite;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.torsalor.mashhalloween.R;
import com.torsalor.data.Answer;

import java.util.ArrayList;
import java.util.Random;

public class AnswerListActivity extends Activity  {
	/**
	 * Static so a caller can fill it before the activity exists; it holds whatever list was set
	 * last, and a later launch uses it until it is replaced.
	 */
	private static ArrayList<Answer> mAnswerList;



	private ListView lstAnswers;
	private Button btnCancel;
	private Button btnRandom;


	private MyAdapter mAdapter;

	public static void setListData(ArrayList<Answer> list){
		mAnswerList = list;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {


		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact);
		// Without data, the adapter and click handlers would have nothing to index, so the
		// activity closes before any view is wired up.
		if(mAnswerList == null){
			Exception e = new Exception("Creating AnswerListActivity before list data has been set!");
			Log.e("Mash", "Error!", e);
			finish();
			return;
		}

		AdRequest adRequest = new AdRequest();
		AdView adView = (AdView)findViewById(R.id.adView);
		if(adView != null){
			adView.loadAd(adRequest);
		}

		lstAnswers = (ListView) findViewById(R.id.lstcontactList);
		btnCancel  = (Button)findViewById(R.id.btnCancel);
		btnRandom  = (Button)findViewById(R.id.btnRandom);

		Drawable d = getResources().getDrawable(R.drawable.b_line);

		
		lstAnswers.setDivider(d);

		mAdapter = new MyAdapter(this, mAnswerList);
		lstAnswers.setAdapter(mAdapter);


		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Hides any soft keyboard open on this window before the activity closes.
				InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(btnCancel.getWindowToken(), 0);

				// Response to parent
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		btnRandom.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(btnRandom.getWindowToken(), 0);

				Random rand = new Random();
				// Picks an index from 0 to size minus 1; with five answers it is one of 0 to 4.
				int randomPos = rand.nextInt(mAnswerList.size());
				// Response to parent
				Intent intentback = new Intent();
				intentback.putExtra("name",
						mAnswerList.get(randomPos).getText());
				setResult(RESULT_OK, intentback);

				finish();
			}
		});




		lstAnswers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intentback = new Intent();
				// The clicked position is a valid list index because the adapter maps rows one to
				// one onto this same list.
				intentback.putExtra("name",
						mAnswerList.get(position).getText());
				setResult(RESULT_OK, intentback);

				finish();
			}
		});

	}


	private class MyAdapter extends BaseAdapter{
		ArrayList<Answer> datarow;
		Activity activity;

		public MyAdapter(Activity a, ArrayList<Answer> d){
			activity = a;
			datarow = d;
		}

		public int getCount() {
			return datarow.size();
		}

		public Object getItem(int position) {
			return datarow.get(position);
		}

		public long getItemId(int location) {
			// Uses the Answer's hash code as the row id, so ids are only as distinct as those hash
			// codes.
			return datarow.get(location).hashCode();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			// Inflates a row only when the ListView has no recycled view to offer; a reused view
			// just gets its text replaced.
			if (convertView == null){
				LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				vi = inflater.inflate(R.layout.contact_item2, null);
			}


			TextView t1 = (TextView) vi.findViewById(R.id.txtQuestion);
			t1.setText(datarow.get(position).getText());

			return vi;
		}

	}
}
