package com.quavodor.ncert.application.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * Text field used by the sign-up and login forms; the clear button beside it is part of each
 * layout.
 */
public class EditTextWithDeleteButton extends AppCompatEditText {

	/**
	 * A TextWatcher, so it can be added to any EditText.
	 */
	public interface TextChangedListener extends TextWatcher {
	}

	public EditTextWithDeleteButton(Context context) {
		super(context);
	}

	public EditTextWithDeleteButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditTextWithDeleteButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
