/*
 * Checks the two reply unwrappers in JSONUtil and the two GradientDrawable builders in
 * GradientDrawableUtil. Each unwrapper returns the data part on success and an empty string
 * otherwise, showing the server's message, or 数据异常 for a malformed reply, as a toast.
 */
package cn.net.branetra.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import cn.net.tiku.shikaobang.chongqing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HelperUtilTest {
    /**
     * Robolectric's application context, used to show the toasts and to resolve R.color.bgcolor_2.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void booleanReplyCheck() {
        // Replies may use lenient JSON, with bare keys and single quotes. An object under data
        // comes back as compact JSON text.
        assertEquals("{\"a\":1}", JSONUtil.isNormalBoolen(context, "{status:true,error:'',data:{a:1}}"));
        assertEquals("", JSONUtil.isNormalBoolen(context, "{status:false,error:'no user',data:'x'}"));
        assertEquals("no user", ShadowToast.getTextOfLatestToast());
        // Text that is not a JSON object gives an empty string and the generic toast.
        assertEquals("", JSONUtil.isNormalBoolen(context, "<html>"));
        assertEquals("数据异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stringReplyCheck() {
        assertEquals("ok", JSONUtil.isNormalString(context, "{status:'1',info:'',data:'ok'}"));
        assertEquals("", JSONUtil.isNormalString(context, "{status:'0',info:'bad code',data:'ok'}"));
        assertEquals("bad code", ShadowToast.getTextOfLatestToast());
        // A success reply with no data field counts as malformed.
        assertEquals("", JSONUtil.isNormalString(context, "{status:'1'}"));
        assertEquals("数据异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gradientDrawables() {
        // The arguments are stroke width, stroke color, fill color and corner radius; each is read
        // back through Robolectric's shadow.
        GradientDrawable plain = GradientDrawableUtil.setGradientDrawable(2, Color.RED, Color.BLUE, 8);
        assertEquals(2, shadowOf(plain).getStrokeWidth());
        assertEquals(Color.RED, shadowOf(plain).getStrokeColor());
        assertEquals(Color.BLUE, shadowOf(plain).getLastSetColor());
        assertEquals(8f, plain.getCornerRadius(), 0f);

        // This form takes its stroke color from a color resource and leaves the fill transparent.
        // Of its two numbers, only the radius (6) is asserted.
        GradientDrawable themed = GradientDrawableUtil.setGradientDrawable(context, 3, 6);
        assertEquals(context.getResources().getColor(R.color.bgcolor_2), shadowOf(themed).getStrokeColor());
        assertEquals(Color.TRANSPARENT, shadowOf(themed).getLastSetColor());
        assertEquals(6f, themed.getCornerRadius(), 0f);
    }
}
