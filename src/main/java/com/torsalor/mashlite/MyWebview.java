/*
 * Displays a web view that loads the URL passed in the launching intent's "link" extra; the intent
 * must carry extras holding that string.
 */
package com.torsalor.mashlite;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.torsalor.mashhalloween.R;

public class MyWebview extends Activity {
	
	private WebView mywebview ;
	private String strLink;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mywebview);
		mywebview = (WebView) findViewById(R.id.webkit_view);
		
		Bundle extras = getIntent().getExtras(); 
		strLink = extras.getString("link");
	
	
		mywebview.loadUrl(strLink);
		
		
	}
	
	
	
}
