/*
 * Lets callers add a child view to a container without knowing its layout.
 */
package paywall.ui;

import android.view.View;

public interface ContentContainer {
	public void addContent(View view);	
}
