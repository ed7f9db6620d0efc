package cn.net.branetra.ui;

import static cn.net.branetra.ui.CityActivityTest.await;
import static cn.net.branetra.ui.CityActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.net.branetra.Bean.Get_baseinfoBean;
import cn.net.branetra.Bean.UtilBean;
import cn.net.branetra.adpater.ExpandableItemAdapter;
import cn.net.branetra.util.MyApplication;
import cn.net.branetra.util.MyFlg;
import cn.net.tiku.shikaobang.chongqing.R;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class FramentHomeTest {
    /**
     * BGCOLOR_2 marks the chosen subject's text; FONTCOLOR_3 the others.
     */
    private static final int BGCOLOR_2 = Color.parseColor("#ff3f9ae8");
    private static final int FONTCOLOR_3 = Color.parseColor("#ff666666");

    private Activity home;

    /** The menu text showing s (null when no row shows it). */
    private TextView row(String s) {
        return text(home.getWindow().getDecorView(), s);
    }

    private int color(String s) {
        return row(s).getCurrentTextColor();
    }

    private void tap(String s) {
        ((View) row(s).getParent()).performClick();
    }

    /** Taps a subject; waits until it is saved as the user's subject and its row redrawn. */
    private void choose(String s, String subject) throws InterruptedException {
        tap(s);
        await(() -> subject.equals(MyApplication.getuserInfoBean(home).getSubject()) && color(s) == BGCOLOR_2);
    }

    @Test
    public void choosesSubjectFromHomeMenu() throws Exception {
        ApiServer.start();
        ApiServer.reset();
        Application app = RuntimeEnvironment.getApplication();
        // A concurrent map, because the stub server writes it from its own thread while the test
        // reads it.
        Map<String, String> user = new ConcurrentHashMap<>();
        user.put("city", "yuzhong");
        user.put("subject", "xingce");
        ApiServer.users().put(MyFlg.getclientcode(app), user);

        home = Robolectric.buildActivity(HomeActivity2.class).setup().get();
        await(() -> row("结构化面试") != null);
        // Groups: one of three subjects (shown by its name, closed), one of a single subject.
        ListView menu = home.findViewById(R.id.lv_home_menu);
        assertEquals(2, menu.getCount());
        // One index over all groups in order, as clickLeft takes it.
        ExpandableItemAdapter adapter = (ExpandableItemAdapter) menu.getAdapter();
        assertEquals(2, adapter.getBeanPosition("gongji"));
        assertEquals(3, adapter.getBeanPosition("mianshi"));
        assertEquals(-1, adapter.getBeanPosition("none"));
        assertEquals(FONTCOLOR_3, color("结构化面试"));

        // The single subject of the second group: its place over all groups is 3.
        choose("结构化面试", "mianshi");
        assertEquals("mianshi", user.get("subject"));

        tap("公务员笔试");
        await(() -> row("申论") != null);
        // Opening the first group adds its three subjects: 2 + 3 = 5 rows.
        assertEquals(5, menu.getCount());
        // A recycled row shows "0" for an empty progress, not the progress it showed before.
        Get_baseinfoBean.subjects[] pen = UtilBean.list_Get_baseinfoBean.get(0).getSubjects();
        Get_baseinfoBean.subjects talk = UtilBean.list_Get_baseinfoBean.get(1).getSubjects()[0];
        pen[0].progress = "40";
        pen[1].progress = "";
        // The row built for position 1 is handed back as convertView for position 2, as a list
        // does when it recycles.
        View lv1 = adapter.getView(2, adapter.getView(1, null, menu), menu);
        assertEquals("0", ((TextView) lv1.findViewById(R.id.text1)).getText().toString());
        talk.progress = "40";
        View lv0 = adapter.getView(4, null, menu);
        talk.progress = "";
        // Row 4 is rebuilt from the view that showed 40, now with an empty progress.
        lv0 = adapter.getView(4, lv0, menu);
        assertEquals("0", ((TextView) lv0.findViewById(R.id.text1)).getText().toString());
        choose("申论", "shenlun");
        // Choosing shenlun takes the highlight off both the previous choice and the starting
        // subject.
        assertEquals(FONTCOLOR_3, color("结构化面试"));
        assertEquals(FONTCOLOR_3, color("行政职业能力测验"));

        tap("公务员笔试");
        // Tapping an open group closes it and its subjects leave the list.
        await(() -> row("申论") == null);
    }
}
