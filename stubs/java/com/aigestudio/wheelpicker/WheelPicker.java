// Stand-in for the wheel picker library, which no registry serves: a small working wheel written
// from the app's calls. It shows the selected item with its neighbours; a vertical drag moves the
// selection and, when the finger lifts, the listener gets the new item and its position. Items
// come from setData or from the layout attribute wheel_data (a string-array).
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WheelPicker extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    /** Rows in view: the selected one in the middle and two neighbours on each side. */
    private static final int VISIBLE_ITEMS = 5;

    private List data = new ArrayList();
    private int position;
    private float downY, dragOffset;
    private OnItemSelectedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WheelPicker);
        int arrayId = a.getResourceId(R.styleable.WheelPicker_wheel_data, 0);
        a.recycle();
        if (arrayId != 0) {
            data = Arrays.asList(getResources().getStringArray(arrayId));
        }
    }

    /** Replaces the items; the selected position stays as it was. */
    public void setData(List data) {
        this.data = data;
        invalidate();
    }

    /** Moves the selection without calling the listener. */
    public void setSelectedItemPosition(int position) {
        this.position = position;
        invalidate();
    }

    public int getCurrentItemPosition() {
        return position;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private float itemHeight() {
        return getHeight() / (float) VISIBLE_ITEMS;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = itemHeight(), centre = getHeight() / 2f;
        float baseline = -(paint.descent() + paint.ascent()) / 2;
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = position + i;
            if (index >= 0 && index < data.size()) {
                paint.setColor(i == 0 && dragOffset == 0 ? Color.BLACK : Color.GRAY);
                canvas.drawText(String.valueOf(data.get(index)), getWidth() / 2f, centre + i * h + dragOffset + baseline, paint);
            }
        }
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(0, centre - h / 2, getWidth(), centre - h / 2, paint);
        canvas.drawLine(0, centre + h / 2, getWidth(), centre + h / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                // Keeps a scrolling parent from taking the drag over.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset = event.getY() - downY;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Dragging up by one row selects the next item.
                int target = position - Math.round((event.getY() - downY) / itemHeight());
                target = Math.max(0, Math.min(data.size() - 1, target));
                dragOffset = 0;
                invalidate();
                if (target != position) {
                    position = target;
                    if (listener != null) {
                        listener.onItemSelected(this, data.get(position), position);
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
