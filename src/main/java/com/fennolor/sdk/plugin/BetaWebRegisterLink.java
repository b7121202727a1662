/*
 * Moves the register button out of the row it shares with the login button, puts it on its own
 * line just below that row, gives it the login button's size and text style, and makes a tap open
 * the web registration page in a browser. install first checks the view tree and does nothing
 * unless both buttons sit in one LinearLayout whose parent is a vertical LinearLayout. Each
 * install creates its own listener, which keeps the activity for starting the browser and showing
 * the fallback toast.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * Moves the register button out of the login button row, below it in the vertical container,
 * and turns it into a link to the web registration page.
 */
public final class BetaWebRegisterLink implements View.OnClickListener {
	private final Activity activity;

	private BetaWebRegisterLink(Activity activity) {
		this.activity = activity;
	}

	public static void install(final Activity activity, final Button loginButton, final Button registerButton) {
		if (loginButton == null || registerButton == null) return;
		final ViewParent loginParent = loginButton.getParent();
		if (!(loginParent instanceof LinearLayout)) return;
		LinearLayout buttonRow = (LinearLayout) loginParent;
		// Both buttons must share one row; otherwise the layout is not the expected one and
		// nothing is moved.
		if (buttonRow != registerButton.getParent()) return;
		final ViewParent containerParent = buttonRow.getParent();
		if (!(containerParent instanceof LinearLayout)) return;
		LinearLayout container = (LinearLayout) containerParent;
		if (container.getOrientation() != LinearLayout.VERTICAL) return;

		ViewGroup.LayoutParams loginLp = loginButton.getLayoutParams();
		// The raw width and height are copied, so MATCH_PARENT or WRAP_CONTENT carry over as well
		// as fixed sizes.
		final int w = loginLp.width;
		final int h = loginLp.height;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		final int topMarginDp = 10;
		// Converts 10 dp to pixels with rounding: at density 2.0, 10 * 2.0 + 0.5 = 20.5, truncated
		// to 20 px; at 1.5 it gives 15 px.
		params.topMargin = (int) (topMarginDp * activity.getResources().getDisplayMetrics().density + 0.5f);

		registerButton.setTextColor(loginButton.getTextColors());
		// getTextSize returns pixels, so the unit must be COMPLEX_UNIT_PX; as sp the size would be
		// scaled a second time.
		registerButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, loginButton.getTextSize());
		registerButton.setGravity(loginButton.getGravity());
		registerButton.setText("Register Account");
		registerButton.setOnClickListener(new BetaWebRegisterLink(activity));
		// The index is read before removal. The button leaves the row, not the container, so this
		// index still points just after the row.
		final int insertAt = container.indexOfChild(buttonRow) + 1;
		buttonRow.removeView(registerButton);
		container.addView(registerButton, insertAt, params);
		registerButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		try {
			Uri uri = Uri.parse("https://account.sample-game.example/?lang=en");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "Please open https://account.sample-game.example", Toast.LENGTH_LONG).show();
		}
	}
}
