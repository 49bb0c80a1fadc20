/*
 * Inflates a fixed frame layout into this RelativeLayout when it is built, then appends
 * caller-supplied views to a LinearLayout inside that frame, in call order.
 */
package paywall.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.billing.LayoutIds;
import app.billing.ViewIds;

import java.lang.ref.WeakReference;

public class ContentFrameView extends RelativeLayout implements
		ContentContainer {

	private WeakReference contextRef;

	/**
	 * A null context is rejected with a RuntimeException. Inflation runs inside the constructor,
	 * so addContent works as soon as construction returns.
	 */
	public ContentFrameView(Context context) {
		super(context);
		if (context == null) {
			throw new RuntimeException("Context Cannot be null");
		}
		contextRef = new WeakReference(context);
		inflateLayout((Context) contextRef.get());
	}

	public void inflateLayout(Context context) {
		// Attaching to this view makes the frame's views children of it, which is how addContent
		// can find the container by id.
		LayoutInflater inflater = (LayoutInflater) ((Context) contextRef.get()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(LayoutIds.contentFrame, this, true);
	}

	/**
	 * The container id must resolve to a LinearLayout in the inflated frame. A view that already
	 * has a parent makes addView throw IllegalStateException.
	 */
	@Override
	public void addContent(View view) {
		((LinearLayout) findViewById(ViewIds.contentContainer)).addView(view);
	}
}
