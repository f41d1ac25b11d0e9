/*
 * Stand-in for the engine's text-entry dialog: one edit field with the given title and text.
 */
package com.lanveria.engine.made;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputFilter;
import android.widget.EditText;

public class AppEditBoxDialog extends Dialog {
	public AppEditBoxDialog(Activity context, String title, String content, int inputMode, int inputFlag,
			int returnType, int maxLength) {
		super(context);
		setTitle(title);
		EditText edit = new EditText(context);
		edit.setText(content);
		if (maxLength > 0) {
			edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		}
		setContentView(edit);
	}

	public void close() {
		dismiss();
	}
}
