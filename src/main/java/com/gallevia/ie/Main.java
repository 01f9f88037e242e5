/*
 * Runs a one-screen web browser built on a WebView. readPreferences loads the user agent, search
 * engine and start page into fields, so it runs before the views are set up. performSearch turns
 * the URL field's text into either an address or a search query, loads it and requests an ad. The
 * two inner clients pass page events back to the progress bar, the URL field and the back and
 * forward buttons. Followed web links go through the URL field and performSearch again.
 */
package com.gallevia.ie;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class Main extends Activity {
	
	public static final String PREFS_NAME = "MyPrefsFile";
	public static final String exModeIdentifier = "extreme_mode2";

	/**
	 * Picked by the "searchEngine" preference: "0" maps to BING and "1" to GOOGLE.
	 */
	enum SEARCH_ENGINE{BING, GOOGLE};
	
	private WebView webview;
	private ProgressBar progressBar;
	private EditText urlEdittext;
	private LinearLayout goBack;
	private LinearLayout goForward;
	private AdView adView;
	/**
	 * Default shared preferences, read in onCreate and again in each onResume.
	 */
	private SharedPreferences settings;
	private String userAgent;
	private SEARCH_ENGINE searchEngine;
	private String defaultSite;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {

	settings = PreferenceManager.getDefaultSharedPreferences(this);
	readPreferences();
	
	setContentView(R.layout.main);
	adView = findViewById(R.id.adView);
	webview = findViewById(R.id.webview);
	progressBar = findViewById(R.id.progressbar);
	goBack = findViewById(R.id.goBack);
	goForward = findViewById(R.id.goForward);
	urlEdittext = findViewById(R.id.url);
	// The field starts with the start page, so the first performSearch in onStart loads it.
	urlEdittext.setText(defaultSite);
	urlEdittext.setOnEditorActionListener(new OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
	        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
	        	performSearch();
	            handled = true;
	        }
	        return handled;
		}
	});
	
	// Both stay disabled until onPageFinished finds history to move through.
	goBack.setEnabled(false);
	goForward.setEnabled(false);
	
	webview.setVerticalScrollBarEnabled(true);
	webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
	webview.setWebChromeClient(new MChromeClient());
	webview.setWebViewClient(new MWebViewClient());
	// The user agent is passed to the WebView only here, so a value read again in onResume reaches
	// it only when the activity is created again.
	webview.getSettings().setUserAgentString(userAgent);
	webview.getSettings().setJavaScriptEnabled(true);
		
		super.onCreate(savedInstanceState);

	}
	
	@Override
	protected void onStart() {
		// Runs on every start, so coming back to the activity reloads whatever the URL field
		// holds, which by then is the last URL written by onPageStarted.
		performSearch();
		super.onStart();
	}

	@Override
	protected void onResume() {
		// Picks up changes made on the settings screen; engine and start page take effect at the
		// next performSearch.
		readPreferences();
		super.onResume();
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Both cases continue to the superclass call, whose result is returned for every item.
		switch (item.getItemId()) {
		case R.id.im_settings:
			startActivity(new Intent(this, MyPreferencesActivity.class));
			break;
		
		
		case R.id.im_share:
			Intent intent=new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			intent.putExtra(android.content.Intent.EXTRA_TEXT, "Net explorer 6" + " https://play.google.com/store/apps/details?id=" + getPackageName());
			startActivity(Intent.createChooser(intent, getString(R.string.share)));
			break;
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Values are stored as strings and parsed as integers; a number with no matching case leaves
	 * the field as it was, which is null on the first call.
	 */
	private void readPreferences(){
		//user agent 

		switch (Integer.valueOf(settings.getString("useragent", "0"))) {
		case 0:
			//default
			userAgent = "Mozilla/5.0 (Windows; U; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 2.0.50727)";
			break;
		case 1:
			userAgent ="Mozilla/5.0 (compatible; MSIE 10.6; Windows NT 6.1; Trident/5.0; InfoPath.2; SLCC1; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729; .NET CLR 2.0.50727) 3gpp-gba UNTRUSTED/1.0";
			break;
		case 2:
			//chrome for PC
			userAgent = "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/28.0.1468.0 Safari/537.36";
			break;
		}
		
		switch (Integer.valueOf(settings.getString("searchEngine", "0"))) {
		case 0:
			searchEngine = SEARCH_ENGINE.BING;
			break;
		case 1:
			searchEngine = SEARCH_ENGINE.GOOGLE;
			break;
		}

		// Loaded when the URL field is empty, and the text the field starts with.
		defaultSite = settings.getString("defaultSite", "http://bing.com");
		
	}
	
	private void performSearch(){
		
		//close keyboard
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard whether the load came from the keyboard action, a button or a
		// followed link.
		imm.hideSoftInputFromWindow(urlEdittext.getWindowToken(), 0);
		
		String url = urlEdittext.getText().toString();
		
		if (!TextUtils.isEmpty(url)) {
			
			//text containing a dot and no space is treated as an address
			if (url.contains(".") && !url.trim().contains(" ")) {
				
				if (url.startsWith("http://")
						|| url.startsWith("https://")) {
					
					webview.loadUrl(url);

				} else {
					
					webview.loadUrl("http://" + url);
				}
			} else {
				
				switch (searchEngine) {
				case BING:
					// The query is percent-encoded but for spaces, which become '+', e.g. "red car"
					// gives "search?q=red+car".
					webview.loadUrl(("http://it.bing.com/search?q=" + Uri.encode(url, " ")).replace(" ", "+"));
					break;
				case GOOGLE:
					webview.loadUrl(("https://www.google.it/search?q=" + Uri.encode(url, " ")).replace(" ", "+"));
					break;
				}
				
			}
		}else{
			
			//default
			webview.loadUrl(defaultSite);
		}
		// A new ad is requested on each load made here, including loads from followed links.
		adView.loadAd(new AdRequest());
	}
	
	public void go(View v){
		performSearch();
	}
	
	public void reload(View v){
		webview.reload();
	}
	
	public void stop(View v){
		webview.stopLoading();
	}
	
	public void goBack(View v){
		webview.goBack();
	}
	
	public void goForward(View v){
		webview.goForward();
	}

	public class MChromeClient extends WebChromeClient {
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The WebView reports progress from 0 to 100.
			progressBar.setProgress(newProgress);
			super.onProgressChanged(view, newProgress);
		}

	}
	
	public class MWebViewClient extends WebViewClient {
		
	@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progressBar.setVisibility(View.VISIBLE);
			// Keeps the field in step with the page that is loading, so a later performSearch or
			// restart reloads that page.
			urlEdittext.setText(url);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			progressBar.setVisibility(View.GONE);
			// Updated only when a load finishes, from the WebView's own history.
			goBack.setEnabled(view.canGoBack());
			goForward.setEnabled(view.canGoForward());
			super.onPageFinished(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Every other web link goes into the URL field and is reloaded through performSearch;
			// phone, mail and other links go to the app that handles them.
			// Returning true cancels the WebView's own navigation.
			if (url.equals("about:blank")) {
				
				// Sending this to performSearch would turn it into a search query, since it has no
				// dot.
				return false;
			
			} else if (!url.startsWith("http://") && !url.startsWith("https://")) {

				try {
					// If the exception is caught, the link does nothing, and true is still
					// returned.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					// no app handles this link
				}
				return true;

			} else {

				// Routing through the field makes the shown address match what gets loaded and
				// refreshes the ad.
				urlEdittext.setText(url);
				performSearch();
				return true;
			}
		}
	}
}
