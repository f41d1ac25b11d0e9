/*
 * Shows a dialog that inflates a given layout. For the load_back layout it also plays a frame
 * animation while the dialog is visible, and it swallows the first Back press so the user cannot
 * dismiss it that way.
 */
package com.lanveria.made;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.lanveria.errenmajiang.R;

public class AppStartDialog extends AlertDialog {
	private int layoutId;
	/**
	 * Set only in onCreate for the load_back layout; it stays null for every other layout, which
	 * is why onStart and onStop check it.
	 */
	private AnimationDrawable animationDrawable;

	public AppStartDialog(Activity context) {
		super(context, R.style.Transparent);
		this.layoutId = R.layout.start_screen;
	}

	/**
	 * Unlike the no-argument form, which uses start_screen, this uses the Transparent1 style.
	 */
	public AppStartDialog(Activity context, int layoutId) {
		super(context, R.style.Transparent1);
		this.layoutId = layoutId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(getContext()).inflate(layoutId, null);
		// Only load_back is expected to contain the tip_word view; other layouts skip this lookup
		// entirely.
		if (layoutId == R.layout.load_back) {
			ImageView tipWord = ((ImageView) view.findViewById(R.id.tip_word));
			tipWord.setImageResource(R.drawable.tip_anim);
			// The cast assumes tip_anim is an animation-list resource; any other drawable type
			// would throw ClassCastException here.
			animationDrawable = (AnimationDrawable) tipWord.getDrawable();
		}
		setContentView(view);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The animation starts in onStart because onCreate runs before the dialog is on screen.
		if (animationDrawable != null)
			animationDrawable.start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (animationDrawable != null)
			animationDrawable.stop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back key event is consumed, so Back cannot close the dialog; repeat
		// events and other keys still reach the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
