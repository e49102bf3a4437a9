package com.zalnorel.altimeter;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Base of the app's screens. Its content is one RelativeLayout, master, and views are placed in a
 * parent by pixels: x and y are the left and top margins, w and h the size, where a negative size
 * is a LayoutParams constant such as WRAP_CONTENT.
 */
public class TemplateActivity extends Activity {
    protected RelativeLayout master;
    protected int width;
    protected int height;
    protected float widthDpi;
    protected float heightDpi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        widthDpi = width / metrics.density;
        heightDpi = height / metrics.density;
        master = new RelativeLayout(this);
        setContentView(master);
    }

    public void renderView(RelativeLayout parent, View view, int background, double x, double y, double w, double h) {
        view.setBackgroundResource(background);
        parent.addView(view, new RelativeLayout.LayoutParams(0, 0));
        reSettingView(view, x, y, w, h);
    }

    public void renderTextView(RelativeLayout parent, TextView view, String text, double x, double y, double w, double h, int textsize, int color) {
        view.setText(text);
        view.setTextSize(textsize);
        view.setTextColor(color);
        parent.addView(view, new RelativeLayout.LayoutParams(0, 0));
        reSettingView(view, x, y, w, h);
    }

    /**
     * rule is a RelativeLayout rule that takes no anchor, such as CENTER_HORIZONTAL.
     */
    public void renderTextView(RelativeLayout parent, TextView view, String text, double x, double y, double w, double h, int textsize, int color, int rule) {
        renderTextView(parent, view, text, x, y, w, h, textsize, color);
        ((RelativeLayout.LayoutParams) view.getLayoutParams()).addRule(rule);
    }

    /**
     * Moves and resizes a view already placed, keeping its rules.
     */
    public void reSettingView(View view, double x, double y, double w, double h) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.leftMargin = (int) x;
        params.topMargin = (int) y;
        params.width = (int) w;
        params.height = (int) h;
        view.setLayoutParams(params);
    }

    public void belowTo(View above, View view) {
        anchor(view, RelativeLayout.BELOW, above);
    }

    public void rightTo(View left, View view) {
        anchor(view, RelativeLayout.RIGHT_OF, left);
    }

    private void anchor(View view, int rule, View other) {
        if (other.getId() == View.NO_ID) {
            other.setId(View.generateViewId());
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.addRule(rule, other.getId());
        view.setLayoutParams(params);
    }
}
