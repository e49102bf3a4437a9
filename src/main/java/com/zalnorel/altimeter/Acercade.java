/*
 * Builds a screen with a header strip showing the app's name, and one button below it that opens
 * the store's search for the publisher's apps. The search opens in the market app, or on the
 * store's web page when no app takes the link. Layout goes through the base class's pixel helpers,
 * which rely on width, height and master being ready once super.onCreate returns.
 */
package com.zalnorel.altimeter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The "More apps" screen: the header with the app's name and one button that opens the store's
 * list of the maker's apps.
 */
public class Acercade extends TemplateActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come first: the base class fills width and height and creates master, which every
        // later line uses.
        super.onCreate(savedInstanceState);
        master.setBackgroundResource(R.drawable.bgredu);
        RelativeLayout rlcabecera = new RelativeLayout(this);
        // Full width, and 7.2% of the screen tall; on a 1920-pixel-high screen that is (int)
        // 138.24 = 138 pixels.
        renderView(master, rlcabecera, R.drawable.header, 0, 0, width, height * 0.072);
        TextView titulo = new TextView(this);
        titulo.setTypeface(Typeface.createFromAsset(getAssets(), "capture_it.ttf"));
        renderTextView(rlcabecera, titulo, getString(R.string.app_name), 0, height * 0.015, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, 22, Color.WHITE, RelativeLayout.CENTER_HORIZONTAL);
        Button moreapps = new Button(this);
        renderTextView(master, moreapps, getString(R.string.moreapps), 0, height * 0.1, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, 26, Color.WHITE, RelativeLayout.CENTER_HORIZONTAL);
        moreapps.setBackgroundResource(R.drawable.header);
        // Gives the header an id if it has none, then counts the button's 0.1 × height top margin
        // from the header's bottom edge instead of from the top of master.
        belowTo(rlcabecera, moreapps);
        moreapps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStore();
            }
        });
    }

    /**
     * Falls back to the web store page when no app handles the market: link.
     */
    public void openStore() {
        // A device with no handler for market: links throws ActivityNotFoundException, which is
        // caught to retry with the https page of the same search.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Zalnorel")));
        }
        catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=pub:Zalnorel")));
        }
    }
}
