/*
 * Supplies the "stamp" badges placed on diary entries and the short remarks that go with them.
 * Stamp and teacher texts are read from a local database table, which getFromServer fills from the
 * server; the built-in arrays are used when that table gives nothing usable. A stamp image is a
 * drawable background with text drawn along its upper arc. It is cached as an unrotated PNG named
 * after the topic and diary ids, and rotated by the requested angle each time it is handed out.
 * The class holds no state beyond its static tables, and every call opens and closes its own
 * database connection.
 */
package com.raldebex.homework.shared;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.raldebex.homework.R;
import com.raldebex.homework.db.DBManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class StampTool {

    /**
     * Fallback teacher remarks, with one row per mood value (0 to 5) and two choices per row.
     * getRandomTeacherComment reads this only when the database lookup fails.
     */
    private static String[][] TEACHER_COMMENT = {
            {"I'm really excited! Could you tell me more tomorrow?", "It's amazing! Get excited every day!"},
            {"Yes, there will be something better tomorrow.", "Do you want a drink?"},
            {"Well, tomorrow will be better.", "Let's work hard !!!"},
            {"Teacher is also lonely ~~", "There was a bad thing ..."},
            {"Let's go to sleep today and talk more tomorrow?", "Oh, the teacher is annoying too!"},
            {"Oh ~ ~ Your teacher is happy too ~ ~", "This is a taste of what I live. I wish!"}
    };


    /**
     * Fallback for getStampText when the database has no STAMP_TEXT rows.
     */
    public static String[] STAMP_TEXT =
            {"EXCELLENT!", "THAT'S GOOD!", "THAT'S GREAT!", "YOU DID IT!", "AWESOME!", "PERFECT!"
            };

    /**
     * Fallback used per mood row, so moods 0 to 5 are valid here; all six rows hold the same six
     * phrases.
     */
    public static String[][] STAMP_AR_TEXT = {
            {"EXCELLENT!", "THAT'S GOOD!", "THAT'S GREAT!", "YOU DID IT!", "AWESOME!", "PERFECT!"},
            {"EXCELLENT!", "THAT'S GOOD!", "THAT'S GREAT!", "YOU DID IT!", "AWESOME!", "PERFECT!"},
            {"EXCELLENT!", "THAT'S GOOD!", "THAT'S GREAT!", "YOU DID IT!", "AWESOME!", "PERFECT!"},
            {"EXCELLENT!", "THAT'S GOOD!", "THAT'S GREAT!", "YOU DID IT!", "AWESOME!", "PERFECT!"},
            {"EXCELLENT!", "THAT'S GOOD!", "THAT'S GREAT!", "YOU DID IT!", "AWESOME!", "PERFECT!"},
            {"EXCELLENT!", "THAT'S GOOD!", "THAT'S GREAT!", "YOU DID IT!", "AWESOME!", "PERFECT!"}
    };


    /**
     * Nine stamp background drawables; the random helpers below return either an entry (a resource
     * id) or an index into this array.
     */
    public static  int[] STAMP_BG = {
		R.drawable.stamp_1, R.drawable.stamp_2, R.drawable.stamp_3, R.drawable.stamp_4, R.drawable.stamp_5,
		R.drawable.stamp_6, R.drawable.stamp_7, R.drawable.stamp_8, R.drawable.stamp_9
	};



    public static int getRandomStampBG(){
        Random rnd = new Random();
        return STAMP_BG[rnd.nextInt(STAMP_BG.length)];
    }
    /**
     * Returns an index from 0 to 8 rather than a resource id; the caller resolves it through
     * STAMP_BG[key].
     */
    public static int getRandomStampBGKey(){
        Random rnd = new Random();
        return rnd.nextInt(STAMP_BG.length);
    }
    /**
     * Bounded by the length of the array getStampText returns at this moment (database or
     * fallback), so the caller should index that same array.
     */
    public static int getRandomSampTextKey(Context context, String lang){
        Random rnd = new Random();
        return rnd.nextInt(getStampText(context, lang).length);
    }

    public static int randomAngle(){
        // nextInt(90) gives 0 to 89, so the result runs from 45 down to -44; for example, a draw
        // of 0 gives 45 and a draw of 89 gives -44.
        return 45 - (new Random().nextInt(90));
    }

	public static String[] getStampText(Context context, String lang) {
	    // The database read runs outside the try, so the catch below covers only the null and
	    // length checks.
	    String[] stamp = getDBStampText(context, lang);
	    try{
            if(stamp == null){
                return STAMP_TEXT;
            }else if(stamp.length < 1){
                return STAMP_TEXT;
            }
        }catch(Exception e){
	        return STAMP_TEXT;
        }
	    return stamp;


	}

	/**
	 * Uses the per-unit table from getDBStampArText and falls back to STAMP_AR_TEXT when it is
	 * null or has no rows; mood and weather do not change the result.
	 */
	public static String[][] getStampArText(int mood, int weather, Context context, String lang) {
        String[][] stamp = getDBStampArText(context, lang);
        try{
            if(stamp == null){
                return STAMP_AR_TEXT;
            }else if(stamp.length < 1){
                return STAMP_AR_TEXT;
            }
        }catch(Exception e){
            return STAMP_AR_TEXT;
        }
        return stamp;


    }


    public static String getRandomStampComment(int mood, int weather, Context context, String lang){
        Random rnd = new Random();
        String retStr;
        String[][] stamp = getDBStampArText(context, lang);
        try{
            // Any exception is caught here, including a mood beyond the database rows or an empty
            // row (nextInt(0) throws). For example, with 3 database rows and mood 4, the fallback
            // row STAMP_AR_TEXT[4] is used instead.
            retStr = stamp[mood][rnd.nextInt(stamp[mood].length)];
        }catch(Exception e){
            // The fallback has rows only for moods 0 to 5, so a larger mood throws out of this
            // method.
            retStr = STAMP_AR_TEXT[mood][rnd.nextInt(STAMP_AR_TEXT[mood].length)];
        }
        return retStr;
    }
    public static String getRandomTeacherComment(int mood, int weather, Context context, String lang){
        Random rnd = new Random();
        String retStr;
        String[][] teacher = getDBTeacherComment(context, lang);
        try{
            // Same pattern as stamp comments: any failure indexing the database table falls back
            // to TEACHER_COMMENT[mood].
            retStr = teacher[mood][rnd.nextInt(teacher[mood].length)];
        }catch(Exception e){
            retStr = TEACHER_COMMENT[mood][rnd.nextInt(TEACHER_COMMENT[mood].length)];
        }
        return retStr;
    }


	/**
	 * Cached variant: the stamp is drawn once per topic/diary pair, and later calls load the PNG
	 * instead of drawing it again.
	 */
	public static Drawable getStampImage(Context context, int gResId, String gText, int angle, long topicId, long diaryId) {

        Drawable stamp_bg = null;

        FileManager stampFM = new FileManager(context, 8);
        // For example, topicId 3 and diaryId 17 give ".../stamp_3_17.png"; saveStamp builds the
        // identical path, so the two formulas must stay in step.
        String stampPath = stampFM.getDirAbsolutePath() + "/stamp_" + topicId+ "_" +diaryId +".png";

        File file = new File(stampPath);

        if(file.exists()){
            try {
                // The cached file holds the stamp unrotated, so the angle is applied again on
                // every load.
                if(angle != 0){
                    stamp_bg = new BitmapDrawable(context.getResources(),rotateBitmap(BitmapFactory.decodeFile(stampPath), angle));
                }else{
                    stamp_bg = BitmapDrawable.createFromPath(stampPath);
                }
            }catch(Exception e){
                stamp_bg = getStampImage(context, gResId, gText, angle);
            }
            // An empty or cut file decodes to null without throwing; it is regenerated the same way.
            if (stamp_bg == null) stamp_bg = getStampImage(context, gResId, gText, angle);

        }else{

            // This path draws the stamp, stores the unrotated bitmap, and only then rotates it;
            // rotating first would bake the angle into the cache.
            stamp_bg = getStampImage(context, gResId, gText, angle);

            try{
                // A failed save is only logged; the drawn stamp is still returned, and the next
                // call simply draws it again.
                saveStamp(context,(BitmapDrawable) stamp_bg, topicId, diaryId);
            }catch(Exception e){
                L.d("SAVE ERROR", e.getMessage());
            }

            if(angle != 0){
                stamp_bg = new BitmapDrawable(context.getResources(),rotateBitmap(((BitmapDrawable) stamp_bg).getBitmap(), angle));
            }

        }

        return stamp_bg;

    }

    /**
     * Always draws the stamp afresh and overwrites any cached file for the pair, so a changed
     * background or text replaces what getStampImage would load.
     */
    public static Drawable getStampImagePreview(Context context, int gResId, String gText, int angle, long topicId, long diaryId) {

        BitmapDrawable stamp_bg = getStampImage(context, gResId, gText, angle);

        try{
            saveStamp(context, stamp_bg, topicId, diaryId);
        }catch(Exception e){
            L.d("SAVE ERROR", e.getMessage());
        }

        if(angle != 0){
            stamp_bg = new BitmapDrawable(context.getResources(),rotateBitmap(stamp_bg.getBitmap(), angle));
        }

        return stamp_bg;

    }

    /**
     * Draws gText in blue along the top half of an oval that fills the background bitmap, centred
     * on the arc. The angle argument is not used in this overload.
     */
    public static BitmapDrawable getStampImage(Context gContext, int gResId, String gText, int angle) {

        if(TextUtils.isEmpty(gText)) {
            L.d("STAMPTOOL", "gText is null");
            // An empty or null text is replaced by a fixed placeholder string, so a stamp is never
            // drawn without text.
            gText = "\u2605 \u2605 \u2605 \u2605 \u2605";
        }

        final float gFONTSIZE = 13;
        // Density turns the 13dp font size into pixels; for example, density 2.0 gives a 26px text
        // size.
        final float scale = gContext.getResources().getDisplayMetrics().density;


        Resources resources = gContext.getResources();

        // Copy resource into a mutable Bitmap
        Bitmap bitmap_org = BitmapFactory.decodeResource(resources,
                gResId);
        // A decoded bitmap can report a null config, and copy() needs one, so ARGB_8888 is
        // substituted.
        Bitmap.Config bitmapConfig = bitmap_org.getConfig();
        // set default bitmap config if none
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }

        // resource bitmaps are imutable, so we need to convert it to
        // mutable one
        Bitmap bitmap = bitmap_org.copy(bitmapConfig, true);
        // The decoded original is freed right after copying because only the mutable copy is drawn
        // on.
        bitmap_org.recycle();
        Canvas canvas = new Canvas(bitmap);


        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        RectF rc = new RectF();
        rc.set(0, 0, w, h);

        // upper half of the bitmap's oval, used as the text baseline
        Path unitPath = new Path();
        // Starting at 180 degrees and sweeping 180 runs the path from the left edge over the top
        // to the right, so the text reads left to right.
        unitPath.addArc(rc, 180, 180);

        // set paint to draw text
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLUE);
        // Only the 13 is cast to int before it is multiplied by density, so the size keeps its
        // fraction (13 × 1.5 = 19.5).
        paint.setTextSize((int) gFONTSIZE * scale);
        paint.setTextAlign(Paint.Align.CENTER);

        // The vertical offset of 1.3 font sizes pushes the glyphs inward below the arc so they sit
        // inside the stamp; at density 2 that offset is 33.8px.
        canvas.drawTextOnPath(gText, unitPath, 0f,
                (float) (gFONTSIZE * 1.3) * scale, paint);

        BitmapDrawable drawable;

        try{
            // Makes an untransformed full-size copy and frees the drawing bitmap; despite the
            // name, no rotation happens here.
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
            bitmap.recycle();

            drawable = new BitmapDrawable(gContext.getResources(), rotatedBitmap);

        }catch(OutOfMemoryError e){
            e.printStackTrace();
            // When memory runs out, the drawing bitmap is wrapped directly, and it has not been
            // recycled on this path.
            drawable = new BitmapDrawable(gContext.getResources(), bitmap);

        }

        return drawable;



    }


    public static void setSaturation(ImageView v, int s) {
        ColorMatrix matrix = new ColorMatrix();
        // With the Android ColorMatrix, 0 gives grayscale and 1 leaves colours unchanged;
        // intermediate values cannot be passed because the parameter is an int.
        matrix.setSaturation(s);

        ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);
        v.setColorFilter(cf);
    }

    public static void setWhite(ImageView v){
        int level = 255;
        // Every colour channel is set to the constant 255 while alpha passes through, so opaque
        // pixels become a white silhouette of the image.
        ColorMatrix cm = new ColorMatrix( new float[]
                {
                        0, 0, 0, 0, level,
                        0, 0, 0, 0, level,
                        0, 0, 0, 0, level,
                        0, 0, 0, 1, 0
                });
        v.setColorFilter(new ColorMatrixColorFilter(cm));

    }

    // Angles within +/-5 degrees are left unrotated
    private static Bitmap rotateBitmap(Bitmap bitmap, int degree){
        // Empty branch: angles from -4 to 4 return the input bitmap itself, unchanged and not
        // recycled.
        if(degree < 5 && degree > -5 ){
        }else{
            Matrix matrix = new Matrix();
            matrix.reset();
            float vw = bitmap.getWidth();
            float vh = bitmap.getHeight();



            float hvw = vw / 2;
            float hvh = vh / 2;
            float bw = bitmap.getWidth();
            float bh = bitmap.getHeight();
            // vw and bw read the same width, and vh and bh the same height, so s works out to 1;
            // for a 200px width, 200/200 = 1.
            float s = 1;
            float s1x = vw / bw;
            float s1y = vh / bh;

            if(s1x < s1y){
                s = s1x;
            }else{
                s = s1y;
            }



            matrix.postScale(s, s);
            matrix.postTranslate(-hvw, -hvh);
            // createBitmap sizes its output to the bounding box of the transformed image and drops
            // the translation, so a 100×100 bitmap at 45 degrees comes out about 141×141.
            matrix.postRotate(degree);

            try{
                // Filtering is on for smooth edges. On success the input is recycled, so callers
                // must not use the bitmap they passed in afterwards.
                Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
                        true);
                bitmap.recycle();
                bitmap = bmp;
            }catch(OutOfMemoryError e){
                // When memory runs out, the unrotated input is returned.
                e.printStackTrace();
            }

        }

        return bitmap;
    }

    /**
     * Rotates about the origin with no scaling and leaves the input bitmap alive, so the caller
     * owns both bitmaps.
     */
    public static Bitmap rotateBitmapOld(Bitmap bmp, int angle) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, width, height,
                matrix, true);
        return resizedBitmap;
    }

    /**
     * Each row is placed at its sort number, so sort numbers must run from 0 to count-1. For
     * example, three rows numbered 0, 1 and 2 fill an array of three; a repeated number leaves a
     * null slot, and a number of 3 or more throws.
     */
    public static String[] getDBStampText(Context context, String lang) {
        DBManager dbManager = new DBManager(context);
        dbManager.opeDB();
        ArrayList<StampItem> item = dbManager.getStampConfig(lang, "STAMP_TEXT");
        dbManager.closeDB();
        String[] as = new String[item.size()];
        for (int i = 0; i < item.size(); i++) {
            int idx = item.get(i).getSortno();
            String comment = item.get(i).getComment();
            as[idx] = comment;
        }
        return as;
    }

    public static String[][] getDBStampArText(Context context, String lang) {
        DBManager dbManager = new DBManager(context);
        dbManager.opeDB();
        ArrayList<Integer> count = dbManager.getStampConfigCount(lang, "STAMP_TEXT");
        ArrayList<StampItem> item = dbManager.getStampConfig(lang, "STAMP_TEXT");
        dbManager.closeDB();
        // count gives one entry per unit holding that unit's row size, so counts [2, 3] make a
        // two-row table with rows of 2 and 3 slots.
        String[][] comment = new String[count.size()][];
        for(int x=0; x< count.size(); x++){
            comment[x] = new String[count.get(x)];
        }

        for(int i=0; i<item.size(); i++){
            // Unit selects the row and sort number the slot; both must lie within the sizes made
            // above, or this throws.
            comment[item.get(i).getUnit()][item.get(i).getSortno()] = item.get(i).getComment();
        }

        return comment;

    }

    /**
     * Same layout as getDBStampArText, but read from the TEACHER_COMMENT rows.
     */
    public static String[][] getDBTeacherComment(Context context, String lang) {
        DBManager dbManager = new DBManager(context);
        dbManager.opeDB();
        ArrayList<Integer> count = dbManager.getStampConfigCount(lang, "TEACHER_COMMENT");
        ArrayList<StampItem> item = dbManager.getStampConfig(lang, "TEACHER_COMMENT");
        dbManager.closeDB();
        String[][] comment = new String[count.size()][];
        for(int x=0; x< count.size(); x++){
            comment[x] = new String[count.get(x)];
        }

        for(int i=0; i<item.size(); i++){
            comment[item.get(i).getUnit()][item.get(i).getSortno()] = item.get(i).getComment();
        }

        return comment;

    }


    /**
     * Requests the stamp and teacher texts for the device language and stores them locally; the
     * get* methods above read what this writes.
     */
    public static void getFromServer(final Context context) {
        String lang = Util.getDeviceLang();

        Api.getStampComment(lang, new MyResponse() {
            @Override
            public void onResponse(int resultCode, JSONObject response) {

                // The tables are written only when resultMsg equals "SUCCESS"; otherwise the
                // stored texts stay as they were.
                if (TextUtils.equals(response.optString("resultMsg"), "SUCCESS")) {


                    JSONArray jsStamp = response.optJSONArray("STAMP_TEXT");

                    JSONArray jsComment = response.optJSONArray("TEACHER_COMMENT");

                    DBManager dbManager = new DBManager(context);
                    dbManager.opeDB();
                    dbManager.setStampConfig(lang, jsStamp, jsComment);
                    dbManager.closeDB();
                }

            }
        });

    }

    /**
     * Errors are printed, not thrown, so callers never see a failed write. A failed write removes
     * the file, so no broken stamp is taken from the cache later.
     */
    private static void SaveBitmapToFileCache(Bitmap bitmap, String strFilePath)
    {

        File fileCacheItem = new File(strFilePath);
        OutputStream out = null;

        try
        {
            fileCacheItem.createNewFile();
            out = new FileOutputStream(fileCacheItem);

            // For PNG the quality argument is ignored because the format is lossless. A false
            // return means nothing usable was written, so the file is removed.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 0, out)) fileCacheItem.delete();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            fileCacheItem.delete();
        }
        finally
        {
            try
            {
                if (out != null)
                {
                    out.close();
                }
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    private static void saveStamp(Context context, BitmapDrawable bitmap, long topicId, long diaryId) throws Exception {

        FileManager stampFM = new FileManager(context, 8);
        // Same folder and naming as in getStampImage, so a stamp saved here is the one found there
        // later.
        String stampPath = stampFM.getDirAbsolutePath() + "/stamp_" + topicId+ "_" +diaryId +".png";

        SaveBitmapToFileCache(bitmap.getBitmap(), stampPath);

    }


}
