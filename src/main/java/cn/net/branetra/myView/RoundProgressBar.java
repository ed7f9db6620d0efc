/*
 * Draws a circular progress indicator made of a translucent fixed ring, a filled centre disc and
 * the whole percentage with a smaller "%" beside it. Progress shows as an arc in STROKE style, or
 * as a translucent sector plus an outer arc in FILL style. Colours, sizes, max and style come from
 * the RoundProgressBar XML attributes, with defaults when absent, and the constructor copies them
 * once into six Paint objects. onDraw recomputes all geometry from the view width on each pass.
 * Most setters change both the field and the matching paints, then request a redraw with
 * postInvalidate.
 */
package cn.net.branetra.myView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import cn.net.branetra.util.DensityUtil;
import cn.net.eldatia.liantigou.futures.R;

/**
 * 带有百分比进度	自定义控件
 */
public class RoundProgressBar extends View {
    /**
     * Bold paint for the percentage number; paint_Text2 draws the "%" at half its size.
     */
    private Paint paint_Text;
    private Paint paint_Text2;
    /**
     * Fill for the FILL-style sector, at alpha 102 out of 255.
     */
    private Paint paint_shanXing;
    /**
     * Fill for the disc in the middle, whose radius is two thirds of the ring radius.
     */
    private Paint paint_centerRound;
    /**
     * Stroke for the fixed ring, at alpha 125; paint_round2 strokes the progress arc with width
     * roundWidth2.
     */
    private Paint paint_round1;
    private Paint paint_round2;

    private int roundColor;
    private int roundProgressColor;
    private int roundProgressColor2;
    private int ShanXingRoundColor;
    private int centerRoundColor;
    private int textColor;
    private float textSize;

    /**
     * Stroke widths in pixels; each circle is moved inwards by half its stroke width, so the
     * stroke stays inside the view.
     */
    private float roundWidth;
    private float roundWidth2;
    /**
     * Upper bound of progress, 100 unless set in XML; 0 is allowed and draws no progress.
     */
    private int max;
    private boolean textIsDisplayable;
    /**
     * Either STROKE or FILL; any other value draws no progress at all.
     */
    private int style;
    public static final int STROKE = 0;
    public static final int FILL = 1;
    /**
     * Current value, 0 at start and kept within 0 to max by setProgress.
     */
    private int progress;
    /**
     * One dp in pixels, used to inset both radii.
     */
    private int dip_1;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // With null attrs, as from the one-argument constructor, every getter below returns its
        // default.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);

        ShanXingRoundColor = mTypedArray.getColor(R.styleable.RoundProgressBar_shanXingRoundColor, 0xFFFFFFFF);
        roundProgressColor2 = mTypedArray.getColor(R.styleable.RoundProgressBar_roundProgressColor2, 0xFFFFFFFF);
        centerRoundColor = mTypedArray.getColor(R.styleable.RoundProgressBar_centerRoundColor, 0xFFFFFFFF);
        roundColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundColor, 0xFFFF0000);
        roundProgressColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundProgressColor, 0xFF00FF00);
        textColor = mTypedArray.getColor(R.styleable.RoundProgressBar_textColor, 0xFF00FF00);
        // Default sizes are raw pixels, 15 px for text and 5 px for strokes, and are not scaled
        // for density.
        textSize = mTypedArray.getDimension(R.styleable.RoundProgressBar_textSize, 15);
        roundWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
        roundWidth2 = mTypedArray.getDimension(R.styleable.RoundProgressBar_roundWidth2, 5);
        max = mTypedArray.getInteger(R.styleable.RoundProgressBar_max, 100);
        textIsDisplayable = mTypedArray.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
        style = mTypedArray.getInt(R.styleable.RoundProgressBar_style, STROKE);
        mTypedArray.recycle();
        // The paints copy the attribute values, so they must be built after the reads above.
        initPaint();
        dip_1 = DensityUtil.DipToPixels(context, 1);
    }

    private void initPaint() {
        paint_centerRound = new Paint();
        paint_centerRound.setStrokeWidth(roundWidth);
        paint_centerRound.setColor(centerRoundColor);
        paint_centerRound.setStyle(Paint.Style.FILL);
        paint_centerRound.setStrokeWidth(roundWidth);
        paint_centerRound.setAntiAlias(true);


        paint_round1 = new Paint();
        paint_round1.setColor(roundProgressColor);
        paint_round1.setStyle(Paint.Style.STROKE);
        paint_round1.setStrokeWidth(roundWidth);
        paint_round1.setAntiAlias(true);
        // Alpha is set after setColor because setColor also replaces the alpha.
        paint_round1.setAlpha(125);

        paint_round2 = new Paint();
        paint_round2.setColor(roundProgressColor2);
        paint_round2.setStyle(Paint.Style.STROKE);
        paint_round2.setStrokeWidth(roundWidth2);
        paint_round2.setAntiAlias(true);


        paint_shanXing = new Paint();
        paint_shanXing.setColor(ShanXingRoundColor);
        paint_shanXing.setStyle(Paint.Style.FILL);
        paint_shanXing.setStrokeWidth(roundWidth);
        paint_shanXing.setAntiAlias(true);
        paint_shanXing.setAlpha(102);

        paint_Text = new Paint();
        paint_Text.setTextSize(textSize);
        paint_Text.setTypeface(Typeface.DEFAULT_BOLD);
        paint_Text.setColor(textColor);
        paint_Text.setAntiAlias(true);

        paint_Text2 = new Paint();
        // The "%" uses half the number's text size, for example 20 px beside 40 px.
        paint_Text2.setTextSize(textSize / 2);
        paint_Text2.setTypeface(Typeface.DEFAULT_BOLD);
        paint_Text2.setColor(textColor);
        paint_Text2.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Both centre coordinates come from the width, so the circles fit a square as wide as the
        // view.
        int centre = getWidth() / 2;
        // 固定的内循环
        int radius = (int) (centre - roundWidth / 2 - dip_1*4);

        // 可变的进度外循环
        int radius2 = (int) (centre - roundWidth2 / 2 - dip_1*2);
        // With width 200, both stroke widths 5 px and dip_1 3: centre is 100, radius is
        // (int)(100-2.5-12)=85 and radius2 is (int)(100-2.5-6)=91, so in FILL style the outer arc
        // lies 6 px outside the fixed ring.
        canvas.drawCircle(centre, centre, radius, paint_round1);
        Log.e("log", centre + "");

        RectF oval = new RectF(centre - radius, centre - radius,
                centre + radius, centre + radius);
        // 可变的进度外循环的范围
        RectF oval2 = new RectF(centre - radius2, centre - radius2,
                centre + radius2, centre + radius2);

        // STROKE draws the progress arc over the fixed ring's own circle; FILL draws a sector
        // inside that circle and a separate arc on the wider oval2.
        switch (style) {
            case STROKE: {
                // Integer maths: progress 25 of max 100 gives 360*25/100 = 90 degrees, starting at
                // -90, which is 12 o'clock. A max of 0, which setMax allows, draws no progress.
                canvas.drawArc(oval, -90, max == 0 ? 0 : 360 * progress / max, false, paint_round2);
                break;
            }
            case FILL: {
                // In FILL mode nothing is drawn at zero progress or a max of 0, so no empty
                // sector or arc appears.
                if (progress != 0 && max != 0) {
                    canvas.drawArc(oval, -90, 360 * progress / max, true, paint_shanXing);
                    canvas.drawArc(oval2, -90, 360 * progress / max, false, paint_round2);
                }
                break;
            }
        }
        //画中心圆
        canvas.drawCircle(centre, centre, radius * 2 / 3, paint_centerRound);

        // Truncates toward zero, for example 2 of 3 gives 66; a max of 0 gives 0.
        int percent = max == 0 ? 0 : (int) (((float) progress / (float) max) * 100);
        // Measured bounds centre the number and the "%" together. The number starts half their
        // combined width left of centre, and its baseline sits half the number's height below
        // centre. With centre 100, number width 40 and "%" width 10, the number spans 75 to 115
        // and the "%" starts at 100+20-2.5=117.5.
        Rect rect = new Rect();
        paint_Text.getTextBounds(percent + "", 0, (percent + "").length(), rect);
        float textWidth = rect.width();
        int textHeight = rect.height();

        Rect rect2 = new Rect();
        paint_Text2.getTextBounds("%", 0, 1, rect2);
        float textWidth2 = rect2.width();
        int textHeight2 = rect2.height();

        // The number is drawn whenever text is enabled, 0 included.
        if (textIsDisplayable && percent != 0) {
            canvas.drawText(percent + "", centre - (textWidth + textWidth2) / 2, textHeight / 2 + centre, paint_Text); // 画出进度百分比
        } else if (textIsDisplayable && percent == 0) {
            canvas.drawText(percent + "", centre - (textWidth + textWidth2) / 2, textHeight / 2 + centre, paint_Text);
        }
        // The "%" is drawn only with the number.
        if (textIsDisplayable) {
            canvas.drawText("%", (centre + textWidth / 2) - textWidth2 / 4, (textHeight / 2 + centre) - 1, paint_Text2);
        }
    }

    /**
     * The max and progress accessors lock on the view, so setMax and setProgress calls from
     * different threads don't interleave; postInvalidate lets setProgress be called off the UI
     * thread.
     */
    public synchronized int getMax() {
        return max;
    }

    /**
     * Does not redraw, and a progress stored earlier is not lowered to a smaller new max.
     */
    public synchronized void setMax(int max) {
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    public synchronized int getProgress() {
        return progress;
    }

    /**
     * Negative values throw; values above max are clamped, so with max 100 setProgress(150) stores
     * 100 and redraws.
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }

    }

    /**
     * These two colours are pushed into their paints. Of the setters below, the circle colour
     * changes a field that no paint uses; the others update their paints and redraw.
     */
    public void setRoundColor(int round_progr_col, int shanxing_circle_color) {
        this.roundProgressColor2 = round_progr_col;
        this.ShanXingRoundColor = shanxing_circle_color;
        paint_round2.setColor(roundProgressColor2);
        paint_shanXing.setColor(ShanXingRoundColor);
        paint_shanXing.setAlpha(102);
        postInvalidate();
    }

    public int getCricleColor() {
        return roundColor;
    }

    public void setCricleColor(int cricleColor) {
        this.roundColor = cricleColor;
    }

    public int getCricleProgressColor() {
        return roundProgressColor;
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.roundProgressColor = cricleProgressColor;
        paint_round1.setColor(roundProgressColor);
        paint_round1.setAlpha(125);
        postInvalidate();
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        paint_Text.setColor(textColor);
        paint_Text2.setColor(textColor);
        postInvalidate();
    }

    public float getTextSize() {
        return textSize;
    }

    /**
     * The "%" paint follows at half the new size.
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
        paint_Text.setTextSize(textSize);
        paint_Text2.setTextSize(textSize / 2);
        postInvalidate();
    }

    public float getRoundWidth() {
        return roundWidth;
    }

    /**
     * Changes the ring, sector and centre paints, while the progress arc keeps roundWidth2; onDraw
     * recomputes radius from the new width.
     */
    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
        paint_centerRound.setStrokeWidth(roundWidth);
        paint_round1.setStrokeWidth(roundWidth);
        paint_shanXing.setStrokeWidth(roundWidth);
        postInvalidate();
    }

}
