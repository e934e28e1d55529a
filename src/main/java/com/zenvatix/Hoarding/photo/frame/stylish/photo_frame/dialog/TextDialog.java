/*
 * Turns a typed line into an image file. The done click reads the field, render draws the text,
 * FileUtils.saveBitmapToLocal writes it, and the listener set through setTextDoneListener receives
 * the path. The listener must be set before a non-empty text is confirmed, because the click calls
 * it directly.
 */
package com.zenvatix.Hoarding.photo.frame.stylish.photo_frame.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;

import com.zenvatix.Hoarding.photo.frame.stylish.photo_frame.DirType;
import com.zenvatix.Hoarding.photo.frame.stylish.photo_frame.R;
import com.zenvatix.Hoarding.photo.frame.stylish.photo_frame.listeners.TextDoneListener;
import com.zenvatix.Hoarding.photo.frame.stylish.photo_frame.utils.FileUtils;

/**
 * Asks for a text; done renders it on a clear bitmap, saves that as a TEXT file and hands its
 * path to the listener. An empty text only closes the dialog.
 */
public class TextDialog extends Dialog {

    /**
     * Receives the saved path, which is null when the file could not be written.
     */
    private TextDoneListener mTextDoneListener;

    public TextDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_text);
        final EditText etText = findViewById(R.id.etText);
        findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = etText.getText().toString();
                if (text.length() > 0) {
                    // saveBitmapToLocal returns null on an IOException, and that null is passed on
                    // unchanged.
                    mTextDoneListener.onTextDone(FileUtils.saveBitmapToLocal(DirType.TEXT, render(text), getContext()));
                }
                dismiss();
            }
        });
    }

    /**
     * Returns this so the call can follow the constructor, as in new
     * TextDialog(context).setTextDoneListener(listener).
     */
    public TextDialog setTextDoneListener(TextDoneListener listener) {
        mTextDoneListener = listener;
        return this;
    }

    private Bitmap render(String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        // 32sp converted to pixels, so the text follows the display density and the user's font
        // scale.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 32,
                getContext().getResources().getDisplayMetrics()));
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // The width is the measured advance rounded up, plus one pixel. The height runs from
        // ascent to descent, and ascent is negative. Example: an ascent of -30.2 and a descent of
        // 7.9 give a height of 39.
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(paint.measureText(text)) + 1,
                (int) Math.ceil(metrics.descent - metrics.ascent), Bitmap.Config.ARGB_8888);
        // A baseline at -ascent puts the top of the tallest glyph at y 0 and the descent at the
        // bottom edge.
        new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
        return bitmap;
    }
}
