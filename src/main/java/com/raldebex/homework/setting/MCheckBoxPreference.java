/*
 * Checkbox preference that reapplies the app font through TypeFaceUtil each time its row view is
 * bound. The three constructors mirror the framework ones used for XML inflation and for creation
 * in code. Each constructor keeps the Context that the font call needs.
 */
package com.raldebex.homework.setting;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;

import com.raldebex.homework.shared.TypeFaceUtil;

public class MCheckBoxPreference extends CheckBoxPreference {
	private int style;
	private Context context;
	public MCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
       super(context, attrs, defStyle);
       this.context = context;
   }

   public MCheckBoxPreference(Context context, AttributeSet attrs) {
       super(context, attrs);
       this.context = context;
   }

   public MCheckBoxPreference(Context context) {
       super(context);
       this.context = context;
   }
   
   @Override
   protected void onBindView(View view) {
       // The superclass binds title, summary and checkbox first, so the font is applied to views
       // that are already filled in.
       super.onBindView(view);

       TypeFaceUtil.setFont(context, view);
   }
}
