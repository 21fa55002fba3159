/*
 * Draws a square Go board of mBoardSize lines with stone bitmaps and a red pointer marker, and
 * turns a finger lifted on it into a 1-based Coordinate for an EventHandler. Board state lives in
 * mValues, one Value per intersection; setValue and removeValue change it and request a redraw.
 * Geometry comes from initSize, which both onSizeChanged and setBoardSize call. Each cell is the
 * view size divided by the board size, and every line runs through the centre of a cell, so
 * drawing and touch mapping use the same grid.
 */
package com.evmenex.goban.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evmenex.goban.R;
import com.evmenex.goban.model.go.Coordinate;
import com.evmenex.goban.model.go.Roll;

public class BoardView extends View {
    private int mBoardSize;

    private EventHandler mEventHandler;

    /**
     * Stored row-major, one entry per intersection, with length mBoardSize squared; a 1-based
     * Coordinate maps to index (y-1)*mBoardSize + (x-1).
     */
    private Value[] mValues;

    /**
     * Intersection drawn with the red marker, or null for none.
     */
    private Coordinate mPointer;

    private Bitmap mBlackStone;
    private Bitmap mWhiteStone;

    // セルの幅
    private float mCellWidth;
    // セルの高さ
    private float mCellHeight;

    /**
     * Half a cell, so the first line runs through the centre of the first cell.
     */
    private float mMarginX;
    private float mMarginY;

    public BoardView(Context context) {
        super(context);
        init(null, 0);
    }

    public BoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public BoardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.BoardView, defStyle, 0);
        // Falls back to 19 lines when the layout gives no boardSize attribute.
        mBoardSize = a.getInteger(R.styleable.BoardView_boardSize, 19);
        a.recycle();
        mBlackStone = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.black_stone);
        mWhiteStone = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.white_stone);
        // Cell sizes and margins stay zero here; they are first set when onSizeChanged runs after
        // layout.
        initValues();
    }

    private void initValues() {
        mValues = new Value[mBoardSize * mBoardSize];
        for (int i = 0; i < mValues.length; i++) {
            mValues[i] = Value.EMPTY;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        initSize();
    }

    private void initSize() {
        // セルサイズを計算
        mCellWidth = (float) getWidth() / mBoardSize;
        // Example: a 380 px square with 19 lines gives 20 px cells and 10 px margins, so line i
        // lies at 10 + 20i and the last line at 370.
        mCellHeight = (float) getHeight() / mBoardSize;
        // マージンを計算
        mMarginX = (mCellWidth / 2);
        mMarginY = (mCellHeight / 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 高さと幅が違う場合は小さい方に合わせる
        int height = getMeasuredHeight();
        int width = getMeasuredWidth();
        // Example: a measured 1080 by 1500 becomes 1080 by 1080, so both axes divide into equal
        // cells.
        int length = Math.min(height, width);
        setMeasuredDimension(length, length);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(1);
        // Order matters: stones cover the grid and star points, and the pointer is drawn last, in
        // red, on top of everything.
        drawLine(canvas, paint);
        drawStar(canvas, paint);
        drawStone(canvas, paint);
        paint.setColor(Color.RED);
        drawPointer(canvas, paint);
    }

    private void drawLine(Canvas canvas, Paint paint) {
        // 縦線の描画
        for (int i = 0; i < mBoardSize; i++) {
            float x = mMarginX + (mCellWidth * i);
            float startY = mMarginY;
            float stopY = mMarginY + (mCellHeight * (mBoardSize - 1));
            canvas.drawLine(x, startY, x, stopY, paint);
        }
        // 横線の描画
        for (int i = 0; i < mBoardSize; i++) {
            float y = mMarginY + (mCellHeight * i);
            float startX = mMarginX;
            float stopX = mMarginX + (mCellWidth * (mBoardSize - 1));
            canvas.drawLine(startX, y, stopX, y, paint);
        }
    }

    private void drawStar(Canvas canvas, Paint paint) {
        // For 19 lines, center 9 and end 18 put star points on indices 3, 9 and 15, nine in all.
        // With 13 lines there is the centre 6 plus four corners at 3 and 9. With 9 lines there is
        // only the centre 4. An even size gets no centre point.
        int center = mBoardSize / 2;
        int end = mBoardSize - 1;
        if (mBoardSize % 2 == 1) {
            drawStar(canvas, paint, center, center);
        }
        if (11 < mBoardSize) {
            drawStar(canvas, paint, 3, 3);
            drawStar(canvas, paint, 3, end - 3);
            drawStar(canvas, paint, end - 3, 3);
            drawStar(canvas, paint, end - 3, end - 3);
        }
        if (19 <= mBoardSize) {
            drawStar(canvas, paint, center, 3);
            drawStar(canvas, paint, center, end - 3);
            drawStar(canvas, paint, 3, center);
            drawStar(canvas, paint, end - 3, center);
        }
    }

    private void drawStar(Canvas canvas, Paint paint, int x, int y) {
        float cx = mMarginX + (mCellWidth * x);
        float cy = mMarginY + (mCellHeight * y);
        // Sized from the cell width; with 20 px cells the dot has a 2 px radius.
        float radius = mCellWidth / 10;

        canvas.drawCircle(cx, cy, radius, paint);
    }

    private void drawStone(Canvas canvas, Paint paint) {
        for (int i = 0; i < mValues.length; i++) {
            // Unpacks the row-major index: with 19 lines, index 21 gives row 1 and column 2, both
            // 0-based.
            int y = i / mBoardSize;
            int x = i % mBoardSize;
            Bitmap image = null;

            switch (mValues[i]) {
                case BLACK:
                    image = mBlackStone;
                    break;
                case WHITE:
                    image = mWhiteStone;
                    break;
                default:
                    break;
            }
            if (image != null) {
                Rect src = new Rect(0, 0, image.getWidth(), image.getHeight());
                // Subtracting half a cell from the intersection leaves left at x * mCellWidth, so
                // the bitmap is scaled to fill exactly the cell centred on that intersection.
                float left = mMarginX + (x * mCellWidth) - (mCellWidth / 2);
                float top = mMarginY + (y * mCellHeight) - (mCellHeight / 2);
                RectF dst = new RectF(left, top, left + mCellWidth, top + mCellHeight);

                canvas.drawBitmap(image, src, dst, paint);
            }
        }
    }

    private void drawPointer(Canvas canvas, Paint paint) {
        if (mPointer != null) {
            // Coordinate is 1-based, hence the minus one; (1,1) lands on the top-left
            // intersection, one margin in from each edge.
            float cx = mMarginX + mCellWidth * (mPointer.getX() - 1);
            float cy = mMarginY + mCellHeight * (mPointer.getY() - 1);
            float radius = mCellWidth / 6;

            canvas.drawCircle(cx, cy, radius, paint);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true only for ACTION_DOWN claims the gesture, so the matching ACTION_UP is
        // delivered here. Without a handler nothing is claimed and the touch passes on to the
        // parent.
        boolean result = false;

        if (mEventHandler != null) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    result = true;
                    break;
                case MotionEvent.ACTION_UP:
                    // Dividing by the cell size picks the cell whose centre is the intersection
                    // nearest along each axis. With 20 px cells, x = 47 gives column 2 (0-based),
                    // which is reported as 3.
                    int x = (int) (event.getX() / mCellWidth);
                    int y = (int) (event.getY() / mCellHeight);
                    // A finger lifted off the board taps nothing.
                    if (x >= 0 && x < mBoardSize && y >= 0 && y < mBoardSize) {
                        mEventHandler.onTap(Coordinate.get(x + 1, y + 1));
                    }
                    break;
                default:
                    break;
            }
        }

        return result;
    }

    public int getBoardSize() {
        return mBoardSize;
    }

    public void setBoardSize(int boardSize) {
        mBoardSize = boardSize;
        // A new size discards every stone, because the array is rebuilt empty, and cell sizes are
        // recomputed from the current width and height.
        initValues();
        initSize();
        invalidate();
    }

    public void setValue(Coordinate coordinate, Roll roll) {
        // Both axes must lie in 1..mBoardSize: with 19 lines, (3,2) writes index 21, while an x
        // above mBoardSize would land on a cell in the next row.
        mValues[(coordinate.getY() - 1) * mBoardSize + (coordinate.getX() - 1)] = Value.get(roll);
        invalidate();
    }

    public void removeValue(Coordinate coordinate) {
        mValues[(coordinate.getY() - 1) * mBoardSize + (coordinate.getX() - 1)] = Value.EMPTY;
        invalidate();
    }

    public void setPointer(Coordinate coordinate) {
        // Stores the marker only; it appears at the next redraw, because no invalidate is
        // requested here.
        mPointer = coordinate;
    }

    public void removePointer() {
        mPointer = null;
    }

    public void setEventHandler(EventHandler eventHandler) {
        mEventHandler = eventHandler;
    }

    public interface EventHandler {
        /**
         * Called once for each finger lifted inside the board, with a 1-based Coordinate;
         * onTouchEvent ignores the returned value.
         */
        boolean onTap(Coordinate coordinate);
    }

    public enum Mark {
        ANNOTATION
    }

    private enum Value {
        EMPTY, BLACK, WHITE;

        public static Value get(Roll roll) {
            // Any Roll other than BLACK or WHITE maps to EMPTY.
            Value result = EMPTY;
            switch (roll) {
                case BLACK:
                    result = BLACK;
                    break;
                case WHITE:
                    result = WHITE;
                    break;
                default:
                    break;
            }
            return result;
        }
    }
}
