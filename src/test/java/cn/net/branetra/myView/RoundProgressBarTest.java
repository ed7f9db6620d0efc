/*
 * Builds RoundProgressBar from a Robolectric attribute set, lays it out at 100x100, draws it into
 * a bitmap Canvas and reads ShadowCanvas's record of arcs, circles and text. STROKE draws an open
 * progress arc, inner circles and a percentage; FILL draws arcs with useCenter set; text appears
 * only when textIsDisplayable is true. Progress above max is cut to max, negative progress or max
 * is rejected, and a zero max draws a percentage of 0.
 */
package cn.net.branetra.myView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import cn.net.eldatia.liantigou.futures.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class RoundProgressBarTest {

    /**
     * Every color differs in its last byte, so a paint's color tells which attribute it came from.
     */
    private static RoundProgressBar bar(String style, String textShown) {
        RoundProgressBar bar = new RoundProgressBar(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.roundColor, "#ff000001")
                .addAttribute(R.attr.centerRoundColor, "#ff000002")
                .addAttribute(R.attr.shanXingRoundColor, "#ff000003")
                .addAttribute(R.attr.roundProgressColor, "#ff000004")
                .addAttribute(R.attr.roundProgressColor2, "#ff000005")
                .addAttribute(R.attr.roundWidth, "6px")
                .addAttribute(R.attr.roundWidth2, "4px")
                .addAttribute(R.attr.textColor, "#ff000008")
                .addAttribute(R.attr.textSize, "20px")
                .addAttribute(R.attr.max, "40")
                .addAttribute(R.attr.textIsDisplayable, textShown)
                .addAttribute(R.attr.style, style)
                .build());
        // The 100x100 bounds put the centre at 50, which the radii below depend on.
        bar.layout(0, 0, 100, 100);
        return bar;
    }

    private static ShadowCanvas draw(RoundProgressBar bar) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        bar.draw(canvas);
        return shadowOf(canvas);
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void attributesAndStrokeDrawing() {
        RoundProgressBar bar = bar("STROKE", "true");
        assertEquals(0xff000001, bar.getCricleColor());
        assertEquals(0xff000004, bar.getCricleProgressColor());
        assertEquals(0xff000008, bar.getTextColor());
        assertEquals(20f, bar.getTextSize(), 0f);
        assertEquals(6f, bar.getRoundWidth(), 0f);
        assertEquals(40, bar.getMax());

        bar.setProgress(10);
        ShadowCanvas c = draw(bar);
        assertEquals(1, c.getArcPaintHistoryCount());
        ShadowCanvas.ArcPaintHistoryEvent arc = c.getDrawnArc(0);
        // Progress 10 of max 40 sweeps 10 * 360 / 40 = 90 degrees.
        assertEquals(90f, arc.sweepAngle, 0f);
        assertFalse(arc.useCenter);
        assertEquals(0xff000005, arc.paint.getColor());
        // The progress arc takes roundProgressColor2 and roundWidth2, not roundProgressColor and
        // roundWidth.
        assertEquals(4f, arc.paint.getStrokeWidth(), 0f);
        // Inner ring: centre 50 - roundWidth/2 - 4dp (DensityUtil: 1dp is 2px at hdpi).
        assertEquals(39f, c.getDrawnCircle(0).radius, 0f);
        assertEquals(0xff000002, c.getDrawnCircle(1).paint.getColor());
        // 10 / 40 is drawn as 25, with the percent sign as a separate text.
        assertEquals("25", c.getDrawnTextEvent(0).text);
        assertEquals(0xff000008, c.getDrawnTextEvent(0).paint.getColor());
        assertEquals("%", c.getDrawnTextEvent(1).text);
    }

    @Test
    public void fillDrawingAndProgressBounds() {
        RoundProgressBar bar = bar("FILL", "false");
        assertEquals(0, draw(bar).getArcPaintHistoryCount());

        bar.setProgress(100);
        // setProgress(100), above max 40, is cut to 40.
        assertEquals(40, bar.getProgress());
        ShadowCanvas c = draw(bar);
        assertEquals(2, c.getArcPaintHistoryCount());
        assertTrue(c.getDrawnArc(0).useCenter);
        // The first arc is a full 360-degree pie; the second uses roundProgressColor2.
        assertEquals(360f, c.getDrawnArc(0).sweepAngle, 0f);
        // Only the low 24 bits are compared, leaving the arc's alpha unchecked.
        assertEquals(0x000003, c.getDrawnArc(0).paint.getColor() & 0xffffff);
        assertEquals(0xff000005, c.getDrawnArc(1).paint.getColor());
        assertEquals(0, c.getTextHistoryCount());

        // Both calls throw and leave progress and max as they were.
        assertThrows(IllegalArgumentException.class, () -> bar.setProgress(-1));
        assertThrows(IllegalArgumentException.class, () -> bar.setMax(-1));
        assertEquals(40, bar.getProgress());
        assertEquals(40, bar.getMax());
    }

    @Test
    public void zeroMaxDrawsNoProgress() {
        for (String style : new String[] {"STROKE", "FILL"}) {
            RoundProgressBar bar = bar(style, "true");
            bar.setProgress(10);
            // Setting max to 0 after progress 10 still draws, showing 0 as the percentage in both
            // styles.
            bar.setMax(0);
            assertEquals("0", draw(bar).getDrawnTextEvent(0).text);
        }
    }
}
