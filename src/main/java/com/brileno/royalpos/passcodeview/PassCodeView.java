/*
 * Collects up to four digits in a buffer and draws one dot per slot, filled for each digit
 * entered. Digits come from the input connection the view gives the soft keyboard (commitText,
 * deleteSurroundingText) or from onKeyDown for hardware keys. Both paths go through addDigit and
 * removeDigit, which keep the length between zero and four and call changed to redraw and pass the
 * whole buffer to the listener.
 */
package com.brileno.royalpos.passcodeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

/**
 * A four-digit PIN field drawn as dots. Digits come from the number keyboard (shown on touch) or
 * from key events; every change is reported to the TextChangeListener with the digits so far.
 */
public class PassCodeView extends View {

    public interface TextChangeListener {
        void onTextChanged(String text);
    }

    private static final int DIGIT_COUNT = 4;
    /**
     * Holds only the characters 0 to 9 and never more than DIGIT_COUNT of them; onDraw and the
     * listener both read it.
     */
    private final StringBuilder digits = new StringBuilder();
    private TextChangeListener textChangeListener;
    private Paint filledPaint;
    private Paint emptyPaint;
    private float dotRadius;

    public PassCodeView(Context context) {
        super(context);
        init();
    }

    public PassCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PassCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        // Dot size in pixels is 8 dp, so 16 px at density 2; the spacing and the measured size are
        // multiples of it.
        dotRadius = 8 * density;
        filledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        filledPaint.setColor(Color.DKGRAY);
        filledPaint.setStyle(Paint.Style.FILL);
        emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        emptyPaint.setColor(Color.GRAY);
        emptyPaint.setStyle(Paint.Style.STROKE);
        emptyPaint.setStrokeWidth(2 * density);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setOnTextChangeListener(TextChangeListener listener) {
        this.textChangeListener = listener;
    }

    public void removeOnTextChangeListener() {
        this.textChangeListener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With dotRadius 16 px the wanted width is 16*4*4 = 256 px and the height 96 px, plus
        // padding; resolveSize keeps these unless the parent's spec limits them.
        int desiredWidth = (int) (dotRadius * 4 * DIGIT_COUNT) + getPaddingLeft() + getPaddingRight();
        int desiredHeight = (int) (dotRadius * 6) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float gap = dotRadius * 4;
        // Centres the row: a 64 px gap puts the first dot 96 px left of centre and the others at
        // -32, +32 and +96 px.
        float startX = getWidth() / 2f - gap * (DIGIT_COUNT - 1) / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < DIGIT_COUNT; i++) {
            // The first digits.length() slots are filled, so two digits fill the two leftmost
            // dots.
            canvas.drawCircle(startX + i * gap, cy, dotRadius, i < digits.length() ? filledPaint : emptyPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Acts when the finger lifts; returning true for every event consumes the down event, so
        // the up event still arrives here.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Asks the keyboard for a numeric layout with the password variation and a Done action.
        outAttrs.inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
        outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE;
        return new BaseInputConnection(this, false) {
            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                // Non-digit characters are skipped, and addDigit drops digits past the fourth, so
                // committing "12a345" leaves "1234".
                for (int i = 0; i < text.length(); i++) {
                    char c = text.charAt(i);
                    if (c >= '0' && c <= '9')
                        addDigit(c);
                }
                return true;
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                // The buffer's only cursor position is its end, so only the count before it
                // matters; each pass removes one digit and does nothing once the buffer is empty.
                for (int i = 0; i < beforeLength; i++)
                    removeDigit();
                return true;
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            // KEYCODE_0 to KEYCODE_9 are consecutive, so KEYCODE_7 minus KEYCODE_0 gives 7 and the
            // char '7'; the numpad branch works the same way.
            addDigit((char) ('0' + keyCode - KeyEvent.KEYCODE_0));
            return true;
        } else if (keyCode >= KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= KeyEvent.KEYCODE_NUMPAD_9) {
            addDigit((char) ('0' + keyCode - KeyEvent.KEYCODE_NUMPAD_0));
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DEL) {
            removeDigit();
            return true;
        }
        // Any other key, such as Enter, gets View's default handling and is not consumed here.
        return super.onKeyDown(keyCode, event);
    }

    private void addDigit(char c) {
        // When the buffer is full the digit is ignored and the listener is not called.
        if (digits.length() < DIGIT_COUNT) {
            digits.append(c);
            changed();
        }
    }

    private void removeDigit() {
        if (digits.length() > 0) {
            digits.deleteCharAt(digits.length() - 1);
            changed();
        }
    }

    private void changed() {
        // Called only when the buffer really changed, so the listener never sees the same text
        // twice in a row from one key.
        invalidate();
        if (textChangeListener != null)
            textChangeListener.onTextChanged(digits.toString());
    }
}
