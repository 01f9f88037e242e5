/*
 * Robolectric tests that launch Main the way the home screen would and drive it through its URL
 * field, toolbar buttons, WebView callbacks, options menu and settings screen. Before each test,
 * startAsLauncher builds a fresh resumed activity and caches its views. WebView effects are read
 * back through its shadow: the last loaded URL, call counts, and the registered WebViewClient and
 * WebChromeClient, whose callbacks the tests invoke directly. The settings tests open
 * MyPreferencesActivity from the intent Main starts, change its preferences, then cycle or
 * relaunch Main to see the values take effect.
 */
package com.gallevia.ie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ProgressBar;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Registers StopCountingWebView for every test here, so shadowOf(webview) returns it and the cast
 * in reloadAndStopReachTheWebView holds.
 */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
@Config(shadows = MainTest.StopCountingWebView.class)
public class MainTest {

	/** Counts stopLoading, which Robolectric's WebView shadow leaves unrecorded. */
	@Implements(WebView.class)
	public static class StopCountingWebView extends ShadowWebView {
		/**
		 * Starts at zero for each test, since each test builds a new activity and WebView.
		 */
		int stops;

		@Implementation
		protected void stopLoading() {
			// Does not call the superclass, so only the count changes.
			stops++;
		}
	}

	/**
	 * These four fields are replaced whenever startAsLauncher runs, including the second call in
	 * choicesReachTheNextSearchAndTheNextStart.
	 */
	private ActivityController<Main> controller;
	private Main main;
	private EditText url;
	private WebView webview;

	@Before
	public void startAsLauncher() {
		// The launcher intent resolves through the manifest, and the first test checks that it
		// names Main.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.gallevia.ie");
		// setup() takes the activity to resumed, so whatever Main reads on resume is already in
		// place.
		controller = Robolectric.buildActivity(Main.class, launch).setup();
		main = controller.get();
		url = (EditText) main.findViewById(R.id.url);
		webview = (WebView) main.findViewById(R.id.webview);
	}

	private String loaded() {
		return shadowOf(webview).getLastLoadedUrl();
	}

	/** The toolbar button that shows the given word. */
	private View button(String word) {
		ArrayList<View> found = new ArrayList<>();
		url.getRootView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
		// Matching views are collected in tree order; this throws IndexOutOfBoundsException when
		// no view shows the word.
		return found.get(0);
	}

	private void type(String text) {
		url.setText(text);
		// Passes the search action as the keyboard would; onlyTheSearchActionLoads shows that
		// other actions load nothing.
		url.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	@Test
	public void launcherStartLoadsDefaultSiteWithDefaultAgent() {
		assertEquals(Main.class.getName(), main.getIntent().getComponent().getClassName());
		assertEquals("http://bing.com", url.getText().toString());
		assertEquals("http://bing.com", loaded());
		assertEquals("Mozilla/5.0 (Windows; U; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 2.0.50727)",
				webview.getSettings().getUserAgentString());
		// No page has been visited yet, so both history buttons begin disabled.
		assertFalse(main.findViewById(R.id.goBack).isEnabled());
		assertFalse(main.findViewById(R.id.goForward).isEnabled());
	}

	@Test
	public void addressGetsHttpOnlyWhenItHasNoScheme() {
		type("example.com/a");
		assertEquals("http://example.com/a", loaded());
		type("https://example.com");
		assertEquals("https://example.com", loaded());
	}

	@Test
	public void onlyTheSearchActionLoads() {
		url.setText("example.com");
		// With the done action the WebView keeps the launch page.
		url.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("http://bing.com", loaded());
	}

	@Test
	public void goSearchesTextWithoutDotOnBingWithSpacesAsPlus() {
		url.setText("red car");
		button("Go").performClick();
		// "red car" holds no dot, so it is searched rather than loaded, and its space becomes a
		// plus.
		assertEquals("http://it.bing.com/search?q=red+car", loaded());
	}

	@Test
	public void emptyFieldLoadsTheDefaultSiteReadOnResume() {
		PreferenceManager.getDefaultSharedPreferences(main).edit()
				.putString("defaultSite", "http://example.org").commit();
		controller.pause().resume();
		url.setText("");
		button("Go").performClick();
		assertEquals("http://example.org", loaded());
	}

	@Test
	public void reloadAndStopReachTheWebView() {
		button("Reload").performClick();
		assertEquals(1, shadowOf(webview).getReloadInvocations());
		button("Stop").performClick();
		assertEquals(1, ((StopCountingWebView) shadowOf(webview)).stops);
	}

	@Test
	public void backAndForwardFollowHistoryWhenPagesFinish() {
		View back = main.findViewById(R.id.goBack);
		View forward = main.findViewById(R.id.goForward);
		ShadowWebView shadow = shadowOf(webview);
		shadow.pushEntryToHistory("http://a.com");
		shadow.pushEntryToHistory("http://b.com");
		// The buttons are checked only after onPageFinished, because that callback is what
		// refreshes their enabled state.
		shadow.getWebViewClient().onPageFinished(webview, "http://b.com");
		assertTrue(back.isEnabled());
		assertFalse(forward.isEnabled());

		back.performClick();
		// After going back to a.com, only forward is possible, once the finished-page callback has
		// run.
		shadow.getWebViewClient().onPageFinished(webview, "http://a.com");
		assertFalse(back.isEnabled());
		assertTrue(forward.isEnabled());

		forward.performClick();
		assertEquals(1, shadow.getGoBackInvocations());
		assertEquals(1, shadow.getGoForwardInvocations());
		// One step back then one forward returns to b.com, so going back is possible again.
		assertTrue(webview.canGoBack());
	}

	@Test
	public void progressBarShowsFollowsAndHides() {
		ProgressBar bar = (ProgressBar) main.findViewById(R.id.progressbar);
		// A start event both shows the bar and copies the URL into the field; the favicon argument
		// may be null.
		shadowOf(webview).getWebViewClient().onPageStarted(webview, "http://example.com/", null);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals("http://example.com/", url.getText().toString());
		shadowOf(webview).getWebChromeClient().onProgressChanged(webview, 40);
		assertEquals(40, bar.getProgress());
		shadowOf(webview).getWebViewClient().onPageFinished(webview, "http://example.com/");
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void linksGoThroughTheUrlFieldButAboutBlank() {
		// true means Main handles the link itself by putting it in the field and loading it;
		// about:blank returns false, so the last loaded URL stays as it was.
		assertTrue(shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview, "https://example.com/next"));
		assertEquals("https://example.com/next", url.getText().toString());
		assertEquals("https://example.com/next", loaded());
		assertFalse(shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview, "about:blank"));
		assertEquals("https://example.com/next", loaded());
	}

	private Menu menu() {
		return shadowOf(main).getOptionsMenu();
	}

	@Test
	public void menuHoldsShareAndSettings() {
		assertEquals(2, menu().size());
		assertEquals("Share", menu().findItem(R.id.im_share).getTitle().toString());
		assertEquals("Settings", menu().findItem(R.id.im_settings).getTitle().toString());
	}

	@Test
	public void shareOffersTheStoreLinkAsPlainText() {
		main.onOptionsItemSelected(menu().findItem(R.id.im_share));
		// The started intent is a chooser wrapping the ACTION_SEND intent that carries the text.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("Net explorer 6 https://play.google.com/store/apps/details?id=com.gallevia.ie",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	private PreferenceScreen openSettings() {
		main.onOptionsItemSelected(menu().findItem(R.id.im_settings));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(MyPreferencesActivity.class.getName(), intent.getComponent().getClassName());
		// The preferences activity is built from the same intent so its screen can be inspected.
		return Robolectric.buildActivity(MyPreferencesActivity.class, intent).setup().get().getPreferenceScreen();
	}

	@Test
	public void settingsShowsTheThreeSettingsWithTheirDefaults() {
		PreferenceScreen screen = openSettings();
		assertEquals(3, screen.getPreferenceCount());
		ListPreference agent = (ListPreference) screen.findPreference("useragent");
		assertEquals("Internet Explorer 6", agent.getEntry().toString());
		// The entry reflects the current value, so the two defaults show as Internet Explorer 6
		// and Bing.
		assertEquals(3, agent.getEntryValues().length);
		ListPreference engine = (ListPreference) screen.findPreference("searchEngine");
		assertEquals("Bing", engine.getEntry().toString());
		assertEquals("Google", engine.getEntries()[1].toString());
		assertEquals("http://bing.com", ((EditTextPreference) screen.findPreference("defaultSite")).getText());
	}

	@Test
	public void choicesReachTheNextSearchAndTheNextStart() {
		PreferenceScreen screen = openSettings();
		((ListPreference) screen.findPreference("searchEngine")).setValue("1");
		((ListPreference) screen.findPreference("useragent")).setValue("2");
		((EditTextPreference) screen.findPreference("defaultSite")).setText("example.org");

		// A full stop and restart cycle makes Main reread the engine and agent before the next
		// search.
		controller.pause().stop().restart().start().resume();
		url.setText("red car");
		button("Go").performClick();
		assertEquals("https://www.google.it/search?q=red+car", loaded());

		startAsLauncher();
		assertEquals("example.org", url.getText().toString());
		assertEquals("http://example.org", loaded());
		// The agent value "2" gives this string, applied only when the activity starts.
		assertEquals("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/28.0.1468.0 Safari/537.36",
				webview.getSettings().getUserAgentString());
	}
}
