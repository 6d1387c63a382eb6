/*
 * Switch preference that reapplies the app font to its row view each time the row is bound. The
 * three constructors follow the framework ones used for XML inflation and for code, and each keeps
 * the Context for TypeFaceUtil.setFont.
 */
package com.raldebex.homework.setting;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;

import com.raldebex.homework.shared.TypeFaceUtil;

public class MSwitchPreference extends SwitchPreference {
	private int style;
	private Context context;
	public MSwitchPreference(Context context, AttributeSet attrs, int defStyle) {
       super(context, attrs, defStyle);
       this.context = context;
   }

   public MSwitchPreference(Context context, AttributeSet attrs) {
       super(context, attrs);
       this.context = context;
   }

   public MSwitchPreference(Context context) {
       super(context);
       this.context = context;
   }
   
   @Override
   protected void onBindView(View view) {
       // The row, including the switch, is bound by the superclass before the font is applied to
       // the whole view tree.
       super.onBindView(view);

       TypeFaceUtil.setFont(context, view);
   }
}
