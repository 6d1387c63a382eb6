/*
 * Text-entry preference that applies the app font to both its settings row and its edit dialog.
 * The constructors mirror the framework ones and keep the Context needed by TypeFaceUtil. When the
 * dialog opens, onBindDialogView also replaces the dialog title with a font-styled spannable
 * version.
 */
package com.raldebex.homework.setting;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.View;

import com.raldebex.homework.shared.TypeFaceUtil;

public class MEditTextPreference extends EditTextPreference {
	private int style;
	private Context context;
	public MEditTextPreference(Context context, AttributeSet attrs, int defStyle) {
       super(context, attrs, defStyle);
       this.context = context;
   }

   public MEditTextPreference(Context context, AttributeSet attrs) {
       super(context, attrs);
       this.context = context;
   }

   public MEditTextPreference(Context context) {
       super(context);
       this.context = context;
   }
   
   @Override
   protected void onBindView(View view) {
       super.onBindView(view);

       TypeFaceUtil.setFont(context, view);
   }
   
   @Override
   protected void onBindDialogView(View view) {
   	super.onBindDialogView(view);

   	TypeFaceUtil.setFont(context, view);

   	// getDialogTitle().toString() requires a dialog title to be set on this preference. The styled
   	// text from TypeFaceUtil then replaces the plain title each time the dialog is bound.
   	setDialogTitle(TypeFaceUtil.getSpannableString(context, getDialogTitle().toString()));
   }
}
