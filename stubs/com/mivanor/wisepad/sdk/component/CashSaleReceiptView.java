// Stand-in for the mSwipe SDK cash-sale receipt view: a signature pad the customer signs with a
// finger; the drawn signature is handed back as a bitmap.
package com.mivanor.wisepad.sdk.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mivanor.wisepad.sdk.data.CashSaleResponseData;

public class CashSaleReceiptView extends View {
    private final Path path = new Path();
    private final Paint paint = new Paint();
    private boolean signed;
    private CashSaleResponseData data;
    private String currency;

    public CashSaleReceiptView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
        paint.setAntiAlias(true);
    }

    public void setCashSaleResponseData(CashSaleResponseData data, String currency) {
        this.data = data;
        this.currency = currency;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                path.lineTo(event.getX(), event.getY());
                signed = true;
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    public boolean isSignatureDrawn() {
        return signed;
    }

    public void clearSignature() {
        path.reset();
        signed = false;
        invalidate();
    }

    public Bitmap getSignature() {
        int w = Math.max(getWidth(), 1);
        int h = Math.max(getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawPath(path, paint);
        return bitmap;
    }
}
