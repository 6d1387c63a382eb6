/*
 * Chooses diary text metrics and the app typeface, then applies that typeface to views and text.
 * Line counts, text sizes and spacing come from the three TEXTTYPE kinds, with size and spacing
 * adjusted for the font name saved in preferences. getFont picks an asset font by device language
 * and preference and stores it in the shared mTypeface; setFont loads it if needed and pushes it
 * down a view tree. The spannable helpers wrap a whole string in CustomTypefaceSpan, which swaps
 * in the typeface and fakes any bold or italic it lacks.
 */
package com.raldebex.homework.shared;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldebex.homework.R;

public class TypeFaceUtil {
	public static final int DIARY_MAX_LINES_WRITE 			= 7;
	public static final int PDIARY_MAX_LINES_WRITE 			= 7;
	public static final int PDIARY_ITEM_MAX_LINES_WRITE 	= 8;
	
	public static final float DIARY_TEXT_SIZE 				= 22;
	public static final float PDIARY_TEXT_SIZE 				= 22;
	public static final float PDIARY_ITEM_TEXT_SIZE 		= 18;
	
	public static final int DIARY_TEXT_SPACING 				= 13;
	public static final int PDIARY_TEXT_SPACING 			= 13;
	public static final int PDIARY_ITEM_TEXT_SPACING 		= 9;

	 /**
	  * fontName is overwritten by getFont with the saved preference, so it holds the last
	  * preference seen and keeps that value when a later preference is empty.
	  */
	 private static String fontName 		= "dabanzi.ttf";
	 private static String fontName_ja 		= "HonyaJi-Re.ttf";
	 private static String DEFAULT_FONT 	= "dabanzi.ttf";
	 
	 /**
	  * Shared between getFont and setFont; each getFont call replaces it.
	  */
	 private static Typeface mTypeface = null;
	 
	 public static enum TEXTTYPE{
		 DIARY, PDIARY, PDIARY_ITEM
	 }
	 
	 
	public static int getDIARY_MAX_LINES_WRITE(TEXTTYPE _TEXTTYPE){
		// A null type keeps this default of 7; PDIARY_ITEM gets 8.
		int vDIARY_MAX_LINES_WRITE = 7;
		if(_TEXTTYPE == TEXTTYPE.DIARY){
			vDIARY_MAX_LINES_WRITE = DIARY_MAX_LINES_WRITE;
		}else if(_TEXTTYPE == TEXTTYPE.PDIARY){
			vDIARY_MAX_LINES_WRITE = DIARY_MAX_LINES_WRITE;
		}else if(_TEXTTYPE == TEXTTYPE.PDIARY_ITEM){
			vDIARY_MAX_LINES_WRITE = PDIARY_ITEM_MAX_LINES_WRITE;
		}
		return vDIARY_MAX_LINES_WRITE;

	}
	
	/**
	 * The baseline sizes are 22, 22 and 18; "Goyang.ttf" keeps them and "SDMiSaeng.ttf" raises
	 * them to 25, 25 and 20. For example, SDMiSaeng with PDIARY_ITEM gives 20.
	 */
	public static float getDIARY_TEXT_SIZE(Context context, TEXTTYPE _TEXTTYPE){
        String prefFont = Util.getPrefString(context, "DEFAULT", "PREF_FONT_NAME");

		float vDIARY_TEXT_SIZE      = DIARY_TEXT_SIZE;
		float vPDIARY_TEXT_SIZE     = PDIARY_TEXT_SIZE;
		float vPDIARY_ITEM_TEXT_SIZE= PDIARY_ITEM_TEXT_SIZE;
		
		if(TextUtils.equals(prefFont, "Goyang.ttf")){		//고양체
			vDIARY_TEXT_SIZE        = DIARY_TEXT_SIZE;
			vPDIARY_TEXT_SIZE       = PDIARY_TEXT_SIZE;
			vPDIARY_ITEM_TEXT_SIZE  = PDIARY_ITEM_TEXT_SIZE;


		}
		if(TextUtils.equals(prefFont, "SDMiSaeng.ttf")){
			vDIARY_TEXT_SIZE        = 25;
			vPDIARY_TEXT_SIZE       = 25;
			vPDIARY_ITEM_TEXT_SIZE  = 20;

		}
		if(_TEXTTYPE == TEXTTYPE.DIARY){
			vDIARY_TEXT_SIZE = vDIARY_TEXT_SIZE;
		}else if(_TEXTTYPE == TEXTTYPE.PDIARY){
			vDIARY_TEXT_SIZE = vPDIARY_TEXT_SIZE;
		}else if(_TEXTTYPE == TEXTTYPE.PDIARY_ITEM){
			vDIARY_TEXT_SIZE = vPDIARY_ITEM_TEXT_SIZE;

		}else{
			// Reached only for a null type, which gets the base diary size and ignores the font
			// adjustment.
			vDIARY_TEXT_SIZE = DIARY_TEXT_SIZE;
		}
		
		return vDIARY_TEXT_SIZE;

	}
	
	/**
	 * The baseline spacing is 13, 13 and 9; "Goyang.ttf" gives 6, 6 and 4 and "SDMiSaeng.ttf"
	 * gives 9, 9 and 7. For example, Goyang with PDIARY gives 6, and a null type gets the DIARY
	 * value.
	 */
	public static int getDIARY_TEXT_SPACING(Context context, TEXTTYPE _TEXTTYPE){
        String prefFont = Util.getPrefString(context, "DEFAULT", "PREF_FONT_NAME");

        int vDIARY_TEXT_SPACING = DIARY_TEXT_SPACING;
        int vPDIARY_TEXT_SPACING= PDIARY_TEXT_SPACING;
        int vPDIARY_ITEM_TEXT_SPACING = PDIARY_ITEM_TEXT_SPACING;

		if(TextUtils.equals(prefFont, "Goyang.ttf")){		//고양체

			vDIARY_TEXT_SPACING = 6;
			vPDIARY_TEXT_SPACING= 6;
			vPDIARY_ITEM_TEXT_SPACING = 4;


		}
		if(TextUtils.equals(prefFont, "SDMiSaeng.ttf")){

			vDIARY_TEXT_SPACING = 9;
			vPDIARY_TEXT_SPACING= 9;
			vPDIARY_ITEM_TEXT_SPACING = 7;

		}
		 if(_TEXTTYPE == TEXTTYPE.DIARY){
            vDIARY_TEXT_SPACING = vDIARY_TEXT_SPACING;
         }else if(_TEXTTYPE == TEXTTYPE.PDIARY){
            vDIARY_TEXT_SPACING = vPDIARY_TEXT_SPACING;
         }else if(_TEXTTYPE == TEXTTYPE.PDIARY_ITEM){
            vDIARY_TEXT_SPACING = vPDIARY_ITEM_TEXT_SPACING;
         }
	     return vDIARY_TEXT_SPACING;

	}
	
	public static Typeface getFont(Context context){
        String deviceLang = Util.getDeviceLang();

        final String DEFAULT_FONT_NAME = fontName_ja;
        // The Japanese asset is loaded first on every call, so any language not matched below ends
        // up with it.
        mTypeface = Typeface.createFromAsset(context.getAssets(), DEFAULT_FONT_NAME);

        if(TextUtils.equals(deviceLang, "ko")) {
            String prefFont = Util.getPrefString(context, "DEFAULT", "PREF_FONT_NAME");
            if(!TextUtils.isEmpty(prefFont)){
                fontName = prefFont;
            }

            try {
                mTypeface = Typeface.createFromAsset(context.getAssets(), fontName);

            } catch (Exception e) {

                mTypeface = Typeface.createFromAsset(context.getAssets(), DEFAULT_FONT);
                // If the preferred font cannot be loaded, the default font is used and the
                // preference is reset to the first entry of the font-name array, so the failure
                // does not repeat.
                Util.setPref(context, "DEFAULT", "PREF_FONT_NAME", context.getResources().
                        getStringArray(R.array.pref_array_fontname_value)[0].toString());
            }
        } else if(TextUtils.equals(deviceLang, "ja")){
            mTypeface = Typeface.createFromAsset(context.getAssets(), fontName_ja);
        } else if(TextUtils.equals(deviceLang, "zh")){
            // Chinese uses the system default typeface instead of any asset font.
            mTypeface = Typeface.DEFAULT;
        }

        return mTypeface;
	}

    public static void setFont(Context context, View view){
        // The typeface is loaded only the first time; later calls reuse whatever getFont last
        // stored.
        if(mTypeface == null) getFont(context);

        // Only the children are changed, not the view passed in. Recursion reaches TextViews at
        // any depth, including subclasses such as Button and EditText.
        if (view != null && view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int vgCnt = viewGroup.getChildCount();
            for (int i = 0; i < vgCnt; i++) {
                View v = viewGroup.getChildAt(i);
                if (v instanceof TextView) {
                    ((TextView) v).setTypeface(mTypeface);
                }
                setFont(context, v);
            }
        }
    }


    public static void setFont(Context context, View view, Typeface typeface){

        if (view != null && view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int vgCnt = viewGroup.getChildCount();
            for (int i = 0; i < vgCnt; i++) {
                View v = viewGroup.getChildAt(i);
                if (v instanceof TextView) {
                    ((TextView) v).setTypeface(typeface);
                }
                setFont(context, v, typeface);
            }
        }
    }




    public static SpannableStringBuilder getSpannableString (Context context, String str, Typeface typeface) {
        SpannableStringBuilder spannableSB = new SpannableStringBuilder(str);
        // SPAN_EXCLUSIVE_EXCLUSIVE means text later inserted at either end is not covered by the
        // span.
        spannableSB.setSpan(new CustomTypefaceSpan("", typeface), 0, spannableSB.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableSB;

    }

    public static SpannableStringBuilder getSpannableString (Context context, String str) {
        SpannableStringBuilder spannableSB = new SpannableStringBuilder(str);
        // Calls getFont every time, which reloads the font asset and replaces the shared typeface.
        spannableSB.setSpan(new CustomTypefaceSpan("", getFont(context)), 0, spannableSB.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableSB;

    }





    /**
     * The family string passed to TypefaceSpan plays no part here, because both overrides set the
     * Typeface object directly.
     */
    @SuppressLint("ParcelCreator") static class CustomTypefaceSpan extends TypefaceSpan {

        private final Typeface newType;

        public CustomTypefaceSpan(String family, Typeface type) {
            super(family);
            newType = type;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            applyCustomTypeFace(ds, newType);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            applyCustomTypeFace(paint, newType);
        }

        private void applyCustomTypeFace(Paint paint, Typeface tf) {
            int oldStyle;
            Typeface old = paint.getTypeface();
            if (old == null) {
                oldStyle = 0;
            } else {
                oldStyle = old.getStyle();
            }

            // These are the styles the old paint had that the new typeface lacks. For example, old
            // BOLD_ITALIC (3) and a NORMAL typeface (0) give 3, so both fake bold and the -0.25
            // skew are applied.
            int fake = oldStyle & ~tf.getStyle();
            if ((fake & Typeface.BOLD) != 0) {
                paint.setFakeBoldText(true);
            }

            if ((fake & Typeface.ITALIC) != 0) {
                paint.setTextSkewX(-0.25f);
            }

            paint.setTypeface(tf);
        }
    }

}
