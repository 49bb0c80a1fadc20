/*
 * Declares an abstract dialog click listener base that adds no members of its own.
 */
package com.torrolin.storymaker;

import android.content.DialogInterface;

 abstract class DialogClickListener implements DialogInterface.OnClickListener {
	
}
