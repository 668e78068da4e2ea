/*
 * Shows one story taken from the static MainActivity.items list at the position in the "index"
 * intent extra, or position 0 when the extra is absent. The activity registers itself as listener
 * of its ObservableScrollView and, on each scroll change, sets the static MainActivity.isShowAd
 * flag once the bottom of the content is in view; the flag is only ever set here.
 */
package com.melsarix.freeapps.kahani.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.melsarix.freeapps.kahani.R;
import com.melsarix.freeapps.kahani.model.Item;
import com.melsarix.freeapps.kahani.util.ObservableScrollView;
import com.melsarix.freeapps.kahani.util.ScrollViewListener;

/**
 * Shows the story at the "index" extra of MainActivity.items; reading to the end asks the list to
 * show its interstitial on return.
 */
public class DetailActivity extends AppCompatActivity implements ScrollViewListener {

    ObservableScrollView scrollView;
    TextView titleTextView, fullTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        scrollView = findViewById(R.id.scrollView);
        titleTextView = findViewById(R.id.titleTextView);
        fullTextView = findViewById(R.id.fullTextView);

        // MainActivity.items must already hold this position when the screen opens; an index past
        // its end throws.
        Item item = MainActivity.items.get(getIntent().getIntExtra("index", 0));
        titleTextView.setText(item.getTitle());
        fullTextView.setText(item.getFullText());
        scrollView.setScrollViewListener(this);
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY) {
        // The last child of the scroll view is taken as the scrolled content, whose bottom edge
        // marks the end of the story.
        View content = scrollView.getChildAt(scrollView.getChildCount() - 1);
        // The end is reached when the content bottom is at or above the scroll offset plus the
        // visible height; for example bottom 2000, height 800 and y 1200 give 0, so the flag is
        // set, while y 1100 gives 100 and leaves it.
        if (content.getBottom() - (scrollView.getHeight() + y) <= 0) {
            MainActivity.isShowAd = true;
        }
    }
}
