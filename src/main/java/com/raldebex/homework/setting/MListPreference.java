/*
 * List preference that reapplies the app font to its row view each time the row is bound. The
 * constructors match the framework ones used for XML inflation and for code, and each keeps the
 * Context required by TypeFaceUtil.setFont.
 */
package com.raldebex.homework.setting;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;

import com.raldebex.homework.shared.TypeFaceUtil;

public class MListPreference extends ListPreference {
	private int style;
	private Context context;
	public MListPreference(Context context, AttributeSet attrs, int defStyle) {
       super(context, attrs, defStyle);
       this.context = context;
   }

   public MListPreference(Context context, AttributeSet attrs) {
       super(context, attrs);
       this.context = context;
   }

   public MListPreference(Context context) {
       super(context);
       this.context = context;
   }
   
   @Override
   protected void onBindView(View view) {
       // The superclass fills the row first, so the font then applies to text views that already
       // hold their content.
       super.onBindView(view);

       TypeFaceUtil.setFont(context, view);
   }
}
