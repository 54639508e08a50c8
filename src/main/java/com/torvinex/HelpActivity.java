package com.torvinex;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows how to use the app.
 */
public class HelpActivity extends Activity {

	/**
	 * Only sets the help layout; the screen keeps no state of its own.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
	}
}
