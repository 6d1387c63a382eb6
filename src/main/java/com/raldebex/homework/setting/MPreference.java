/*
 * Plain preference that applies the app font to its row view through TypeFaceUtil on every bind.
 * The three constructors mirror the framework set for XML and code creation and store the Context
 * that the font call needs.
 */
package com.raldebex.homework.setting;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import com.raldebex.homework.shared.TypeFaceUtil;

public class MPreference extends Preference {
	private int style;
	private Context context;
	public MPreference(Context context, AttributeSet attrs, int defStyle) {
       super(context, attrs, defStyle);
       this.context = context;
   }

   public MPreference(Context context, AttributeSet attrs) {
       super(context, attrs);
       this.context = context;
   }

   public MPreference(Context context) {
       super(context);
       this.context = context;
   }
   
   @Override
   protected void onBindView(View view) {
       // The superclass binds the views first; setting the font afterwards keeps it from being
       // overwritten during binding.
       super.onBindView(view);

       TypeFaceUtil.setFont(context, view);
   }
}
