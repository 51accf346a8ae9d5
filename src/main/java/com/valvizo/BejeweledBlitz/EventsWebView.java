/*
 * Shows a full-screen panel that hosts a JavaScript-enabled WebView over a background tiled
 * horizontally, with a spinner, a "Loading..." label and a square close button pinned top-right.
 * The web view starts invisible and sits below the button. open() starts loading, and
 * onWebViewLoaded() reveals the page across the whole layout and may hide the button. The button
 * and onBackButtonPressed() step back through the web history, and only when there is no history
 * left do they ask the game activity to remove the panel. gameAction() passes action strings on to
 * the activity.
 */
package com.valvizo.BejeweledBlitz;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class EventsWebView extends RelativeLayout {

	private WebView 			mWebView         	= null;
	private ProgressBar 		mLoadingBar       	= null;
	public Button				gBackButton			= null;	

	private BejeweledBlitzGameActivity mGameActivity;
	
	public EventsWebView(BejeweledBlitzGameActivity aGameActivity, Context aContext) {
		super(aContext);
		this.mGameActivity = aGameActivity;
		InitialiseComponents(aContext);
	}

	private void InitialiseComponents(Context aContext)
	{
		// The activity supplies the resource id, and only the X tile mode is set, so the bitmap
		// repeats across the width only.
		Bitmap b = BitmapFactory.decodeResource(getResources(), mGameActivity.getLoadingBG());
		BitmapDrawable bDrawable = new BitmapDrawable(b); 
		bDrawable.setTileModeX(Shader.TileMode.REPEAT);
		
        // The web view is built with the game activity as its context rather than aContext.
        mWebView = new WebView(this.mGameActivity);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setAlpha(0.99f);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // The client gets this panel, which gives it access to the public callbacks below, such as
        // onWebViewLoaded and gameAction.
        mWebView.setWebViewClient(new EventsWebViewClient(this));
        
        setBackground(bDrawable);

        // back button
        gBackButton = new Button(aContext);
        // The button needs a generated id so the web view's BELOW rule can refer to it.
        gBackButton.setId(Button.generateViewId());
        // Both the width and the height are this one pixel value, which toPixels derives from 40
        // and the display metrics, so the button is square.
        final int buttonSize = BejeweledBlitzGameActivity.toPixels(40, getResources().getDisplayMetrics()); 
        
        gBackButton.setBackgroundResource(mGameActivity.getCloseButton());
        gBackButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View aView) {
                        EventsWebView.this.onBackButtonPressed();
                }
        });
        
        LayoutParams backButtonLayoutParams = new LayoutParams(buttonSize, buttonSize);
        backButtonLayoutParams.addRule(ALIGN_PARENT_RIGHT);
        addView(gBackButton, backButtonLayoutParams);

        // loading indicator layout:
        TextView loadingLabel = new TextView(aContext);
        loadingLabel.setText("Loading...");
        loadingLabel.setId(TextView.generateViewId());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_IN_PARENT);
        loadingLabel.setLayoutParams(layoutParams);
        addView(loadingLabel);

        // loading indicator spinner:
        mLoadingBar = new ProgressBar(aContext);
        mLoadingBar.setIndeterminate(true);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_IN_PARENT);
        // Both views are centred, and ABOVE stacks the spinner just over the label, which is why
        // the label was given an id first.
        layoutParams.addRule(ABOVE, loadingLabel.getId());
        mLoadingBar.setLayoutParams(layoutParams);
        addView(mLoadingBar);

        // web view layout:
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        layoutParams.addRule(BELOW, gBackButton.getId());
        mWebView.setLayoutParams(layoutParams);
        mWebView.setVisibility(View.INVISIBLE); // do not show webview initially, wait for it to load first

        addView(mWebView);
	}
	
	
	public void open(String urlString)
	{
		mWebView.loadUrl(urlString);
	}

	private void onDoneButtonPressed()
	{
		mGameActivity.RemoveEventsWebView();
	}

	/**
	 * Each call pops one history entry, so it takes as many presses as there are pages behind the
	 * current one before the activity removes the panel.
	 */
	public void onBackButtonPressed()
	{
		if( this.mWebView.canGoBack() )
		{
			this.mWebView.goBack();
		}
		else
		{
			this.onDoneButtonPressed();
		}
	}

	public void gameAction( String actionString)
	{
		mGameActivity.onActionTriggered(actionString);
	}

	public void onWebViewLoaded()
	{
		// once loaded, hide the close button unless it may always be shown
		if ( !BejeweledBlitzGameActivity.canShowClose )
		{
			// INVISIBLE keeps the button's space in the layout, but the web view is resized below
			// to cover that space anyway.
			this.gBackButton.setVisibility(View.INVISIBLE);
		}

		// The fresh params carry no BELOW rule, so the revealed web view fills the whole layout,
		// including the strip the close button occupied.
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mWebView.setLayoutParams(layoutParams);
		mWebView.setVisibility(View.VISIBLE);
	}
}
