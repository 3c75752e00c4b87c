/*
 * Produces an image of a word search. renderGridBitmap paints a grid view, with a text list of the
 * words' display strings below it, onto one white bitmap. saveBitmap writes a bitmap as a JPEG to
 * external storage and returns its path. Both methods catch every exception and return null or ""
 * instead of throwing.
 */
package com.jallelia.prowordial;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class ScreenshotHelper {



    /**
     * The folder is not created here, so if "Wordsearch" is absent the stream constructor throws
     * and "" is returned. The file name has no extension, while its content is JPEG at quality
     * 100.
     */
    public static String saveBitmap(Bitmap bitmap){
        try {
            //the directory on your sd card.
            File folder = new File(Environment.getExternalStorageDirectory().toString() +  "/Wordsearch");

            File imageFile = new File(folder, "wrdSrch");

            //Write the bitmap into the file
            FileOutputStream output = new FileOutputStream(imageFile);
            try {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

                output.write(stream.toByteArray());
                output.flush();
            } finally {
                output.close();
            }
            return imageFile.getPath();


        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The grid view must already be laid out, because its current width and height size everything
     * below.
     */
    public Bitmap renderGridBitmap(GridView pageGv, ArrayList<WordEntry> mWordList, Context ctx)
    {
        Bitmap gridBmp = null;
        try {
            Paint paint = new Paint();

            StringBuilder wordlst = new StringBuilder();

            for (WordEntry w : mWordList)
            {
                wordlst.append(w.display + "\n");
            }

            TextView listTv = new TextView(ctx);
            // The three leading newlines leave space between the grid and the first word.
            listTv.setText("\n\n\n" + wordlst.toString());
            listTv.setTextSize(12f);
            listTv.setTextColor(Color.BLACK);
            listTv.setTypeface(Typeface.SANS_SERIF);
            listTv.setBackgroundColor(Color.WHITE);

            // The width is fixed to the grid's width and the height is left unbounded, so the list
            // measures as tall as its text needs.
            int widthTpl = View.MeasureSpec.makeMeasureSpec(pageGv.getWidth(), View.MeasureSpec.EXACTLY);
            int heightTpl = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

            listTv.measure(widthTpl, heightTpl);
            listTv.layout(0, 0, listTv.getMeasuredWidth(), listTv.getMeasuredHeight());

            int listWdth = listTv.getMeasuredWidth();
            int listHght = listTv.getMeasuredHeight();

            int gridHght = pageGv.getHeight();

            // Each dimension gets 1.4 times the content size as margin, and the width uses the
            // larger of the grid and list widths. For example, a 1000×1000 grid above a list 1000
            // wide and 300 tall gives a 1400×1820 bitmap.
            int totalHeight = (int) ((listHght + gridHght) * 1.4);
            int totalWidth = ((pageGv.getWidth()>listWdth)) ? (int)(pageGv.getWidth()*1.4) : (int)(listWdth*1.4);

            //now render this bitmap on a canvas
            gridBmp = Bitmap.createBitmap(totalWidth, totalHeight, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(gridBmp);

            //Fill with white
            canvas.drawColor(Color.WHITE);

            //Add the grid bitmap
            pageGv.setDrawingCacheEnabled(true);
            // The grid goes at (50, 50) and the list directly below it at grid height + 50. Each
            // view's drawing cache is enabled only long enough to copy that view.
            canvas.drawBitmap(pageGv.getDrawingCache(), 50, 50, paint);
            pageGv.setDrawingCacheEnabled(false);

            //Get and add the word list bitmap

            listTv.setDrawingCacheEnabled(true);
            canvas.drawBitmap(listTv.getDrawingCache(), 50, pageGv.getHeight() + 50, paint);
            listTv.setDrawingCacheEnabled(false);


        }catch (Exception e) {e.printStackTrace(); gridBmp = null;}

        return gridBmp;
    }
}
