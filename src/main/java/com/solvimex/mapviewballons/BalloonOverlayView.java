package com.solvimex.mapviewballons;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.maps.OverlayItem;
import com.solvimex.android.myappmarlybd.R;

/**
 * The balloon shown above a tapped map item: its title and snippet, and a close button.
 */
public class BalloonOverlayView extends FrameLayout {

	private final View layout;
	private final TextView title, snippet;

	public BalloonOverlayView(Context context) {
		super(context);
		// Passing this as parent with attachToRoot false keeps the XML root's layout params and
		// returns that root, which is then added by hand.
		layout = LayoutInflater.from(context).inflate(R.layout.mapviewballons_balloon_overlay, this, false);
		addView(layout);
		title = (TextView) layout.findViewById(R.id.balloon_item_title);
		snippet = (TextView) layout.findViewById(R.id.balloon_item_snippet);
		layout.findViewById(R.id.balloon_close).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// This hides the whole balloon; onTap makes it visible again.
				setVisibility(GONE);
			}
		});
	}

	public void setData(OverlayItem item) {
		layout.setVisibility(VISIBLE);
		title.setText(item.getTitle());
		// A null title or snippet hides its line instead of leaving an empty one.
		title.setVisibility(item.getTitle() == null ? GONE : VISIBLE);
		snippet.setText(item.getSnippet());
		snippet.setVisibility(item.getSnippet() == null ? GONE : VISIBLE);
	}

	/** The part a tap on which counts as a tap on the balloon. */
	View getInnerLayout() {
		return layout.findViewById(R.id.balloon_inner_layout);
	}
}
