/*
 * Drives CityActivity and HomeActivity2 against the ApiServer stub. With the flag extra, choosing
 * a region row and a county label and pressing next stores keyCity and keyCounty in the city_data
 * preferences, records the county as the user's city on the stub and starts HomeActivity2. Without
 * the flag, the activity preselects the user's saved city, returns its choice as a result, and
 * back restores the saved keys. FramentHomeTest reuses the static helpers await and text.
 */
package cn.net.branetra.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.net.branetra.AsyncUtil.AsyncLoadApi;
import cn.net.branetra.util.MyApplication;
import cn.net.branetra.util.MyFlg;
import cn.net.tiku.shikaobang.chongqing.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class CityActivityTest {
    private Application app;
    private SharedPreferences sp;

    @Before
    public void setUp() {
        ApiServer.start();
        ApiServer.reset();
        app = RuntimeEnvironment.getApplication();
        // city_data is the file whose keyCity and keyCounty the activity writes and the tests read
        // back.
        sp = app.getSharedPreferences("city_data", 0);
    }

    /** Runs the main looper until done holds (the API answers on a background thread). */
    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds of 20 ms, about 6 s, before failing; each round runs the main
        // looper's due tasks so answers posted from the background thread get handled.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 300);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static TextView text(View view, String s) {
        // Depth-first search for a TextView whose text equals s exactly; the first match in child
        // order wins, and null means none.
        if (view instanceof TextView && s.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = text(((ViewGroup) view).getChildAt(i), s);
            if (found != null) return found;
        }
        return null;
    }

    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pickRow(Activity activity, int row) {
        ListView lv = activity.findViewById(R.id.lv_city);
        // Builds the row's view from the adapter and passes the row as both position and id, then
        // runs the click's queued work.
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() throws InterruptedException {
        // A one-slot array carries the result out of the lambda, which cannot assign a local.
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void newUserPicksRegionThenGoesHome() throws Exception {
        // With no user on the stub, HomeActivity2 starts CityActivity with flag true.
        Robolectric.buildActivity(HomeActivity2.class).setup();
        Intent intent = nextStarted();
        assertEquals(CityActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("flag", false));

        CityActivity city = Robolectric.buildActivity(CityActivity.class, intent).setup().get();
        // Row 2 and a county in it; next then saves and goes home.
        pickRow(city, 2);
        click(text(city.findViewById(R.id.fl_county), "开州区"));
        click(city.findViewById(R.id.next));
        intent = nextStarted();
        assertEquals(HomeActivity2.class.getName(), intent.getComponent().getClassName());
        // The choice is kept in three places: the preferences, the stub's user record and the
        // cached user info.
        assertEquals("yudongbei", sp.getString("keyCity", null));
        assertEquals("kaizhou", sp.getString("keyCounty", null));
        assertEquals("kaizhou", ApiServer.users().get(MyFlg.getclientcode(app)).get("city"));
        assertEquals("kaizhou", MyApplication.getuserInfoBean(app).getCity());

        HomeActivity2 home = Robolectric.buildActivity(HomeActivity2.class, intent).setup().get();
        // The home started next shows FramentHome in its content area.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.home_content) instanceof FramentHome);
    }

    @Test
    public void preselectsUserCityReturnsResultAndBackRestores() throws Exception {
        // Fills the common-info cache with the stub's own answer before the activity starts.
        app.getSharedPreferences("get_commoninfo", 0).edit().putString("get_commoninfo",
                AsyncLoadApi.post(MyFlg.get_API_URl(HomeActivity2.FUNCTION, app), new ArrayList<>())).commit();
        // A saved user city of jiangbei preselects list row 1 and city key zhucheng.
        app.getSharedPreferences(MyApplication.USERINFO, 0).edit()
                .putString(MyApplication.USERINFO, "{\"city\":\"jiangbei\"}").commit();

        CityActivity city = Robolectric.buildActivity(CityActivity.class).setup().get();
        assertEquals("zhucheng", sp.getString("keyCity", null));
        assertEquals("jiangbei", sp.getString("keyCounty", null));
        assertEquals(1, ((ListView) city.findViewById(R.id.lv_city)).getCheckedItemPosition());
        // Picking row 2 changes keyCity at once; the left button then finishes and puts back the
        // earlier keys.
        pickRow(city, 2);
        assertEquals("yudongbei", sp.getString("keyCity", null));
        click(city.findViewById(R.id.linear_Left));
        assertTrue(city.isFinishing());
        assertEquals("zhucheng", sp.getString("keyCity", null));
        assertEquals("jiangbei", sp.getString("keyCounty", null));

        city = Robolectric.buildActivity(CityActivity.class).setup().get();
        // Without the flag, next finishes with RESULT_OK and the keys in the result intent.
        click(city.findViewById(R.id.next));
        assertEquals(Activity.RESULT_OK, shadowOf(city).getResultCode());
        assertEquals("zhucheng", shadowOf(city).getResultIntent().getStringExtra("keyCity"));
        assertEquals("jiangbei", shadowOf(city).getResultIntent().getStringExtra("keyCounty"));

        // the news row chooses nothing by itself; one of its entries chooses a city and county
        city = Robolectric.buildActivity(CityActivity.class).setup().get();
        // Row 0 alone chooses nothing: next shows a toast and the activity stays open.
        pickRow(city, 0);
        click(city.findViewById(R.id.next));
        assertEquals("请选择一个城市", ShadowToast.getTextOfLatestToast());
        assertFalse(city.isFinishing());
        click(text(city.findViewById(R.id.fl_county), "万州区"));
        click(city.findViewById(R.id.next));
        assertEquals("yudongbei", shadowOf(city).getResultIntent().getStringExtra("keyCity"));
        assertEquals("wanzhou", shadowOf(city).getResultIntent().getStringExtra("keyCounty"));
        // In result mode no user record is created on the stub.
        assertNull(ApiServer.users().get(MyFlg.getclientcode(app)));
    }

    /**
     * Starts CityActivity with flag true and the common-info cache already filled.
     */
    private CityActivity firstRun() {
        app.getSharedPreferences("get_commoninfo", 0).edit().putString("get_commoninfo",
                AsyncLoadApi.post(MyFlg.get_API_URl(HomeActivity2.FUNCTION, app), new ArrayList<>())).commit();
        return Robolectric.buildActivity(CityActivity.class,
                new Intent(app, CityActivity.class).putExtra("flag", true)).setup().get();
    }

    @Test
    public void firstRunBackOnceStaysAndTwiceQuits() {
        CityActivity city = firstRun();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back only shows a toast; 3 s later the activity is still open, nothing was
        // started and MyFlg.isExit is false, so two further presses are needed, and they finish
        // it.
        city.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(city.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(MyFlg.isExit);
        city.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        city.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(city.isFinishing());
    }

    @Test
    public void hotRowSavesTheShownCityAndClosesTheDialog() throws Exception {
        CityActivity city = firstRun();
        // Tapping the two labels and then next starts HomeActivity2, sends city key zhucheng to
        // the stub and leaves the latest dialog closed.
        click(text(city.findViewById(R.id.fl_county), "渝中区"));
        click(text(city.findViewById(R.id.fl_county), "主城区"));
        click(city.findViewById(R.id.next));
        assertEquals(HomeActivity2.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("zhucheng", ApiServer.users().get(MyFlg.getclientcode(app)).get("city"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
