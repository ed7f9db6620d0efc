/*
 * Drives the registration and password-reset screens under Robolectric against the local
 * ApiServer, and checks what the server stores and which screen or toast follows. Each test starts
 * from an empty user and code store, with the common info already saved in preferences. fill types
 * values into the form by position and taps btn_next. nextStarted then takes the intent the form
 * starts and checks that it opens Registered_nickNameActivity. Server state is read and set
 * straight through ApiServer.users() and codes(), which are the same maps the server itself uses.
 */
package cn.net.branetra.ui;

import static cn.net.branetra.ui.CityActivityTest.await;
import static cn.net.branetra.ui.CityActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.net.branetra.AsyncUtil.AsyncLoadApi;
import cn.net.branetra.util.MyFlg;
import cn.net.tiku.shikaobang.chongqing.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private Application app;

    @Before
    public void setUp() {
        // start does nothing after its first call. reset is still needed because the users and
        // codes live in system properties, so they outlast each test and its class loader.
        ApiServer.start();
        ApiServer.reset();
        app = RuntimeEnvironment.getApplication();
        // Asks the stub server for get_commoninfo and stores the raw reply under the same name.
        // commit writes it synchronously, so it is in place before any activity below is built.
        app.getSharedPreferences("get_commoninfo", 0).edit().putString("get_commoninfo",
                AsyncLoadApi.post(MyFlg.get_API_URl(HomeActivity2.FUNCTION, app), new ArrayList<>())).commit();
    }

    private static void fill(Activity a, String... fields) {
        // The number of values picks the form. Three values are nickname, phone and password on
        // the registration screen; two are phone and password on the reset screen. Each value goes
        // to the field at the same position.
        int[] ids = fields.length == 3 ? new int[]{R.id.nickName, R.id.phone, R.id.password} : new int[]{R.id.phone, R.id.password};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) a.findViewById(ids[i])).setText(fields[i]);
        }
        click(a.findViewById(R.id.btn_next));
    }

    private Intent nextStarted() throws InterruptedException {
        // A one-element array lets the lambda below hand the intent out, because a lambda can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns from Robolectric's queue, so the
        // intent is kept the first time it is non-null. A second call would give the next intent
        // or null.
        await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Registered_nickNameActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    @Test
    public void registerSendsCodeSavesUserAndOpensNextStep() throws Exception {
        NewRegisteredActivity a = Robolectric.buildActivity(NewRegisteredActivity.class).setup().get();
        fill(a, "小明", "13800000001", "abc12345");
        Intent next = nextStarted();
        assertEquals("1", next.getStringExtra("tag"));
        assertEquals("13800000001", next.getStringExtra("mobile"));
        // The server keeps the last code sent to each mobile, so a key here means the registration
        // code was sent.
        assertTrue(ApiServer.codes().containsKey("13800000001"));
        String me = MyFlg.getclientcode(app);
        // Until update_user has stored the user, getOrDefault returns someone(), which has no
        // password, so the wait keeps polling instead of failing on a missing user.
        await(() -> "abc12345".equals(ApiServer.users().getOrDefault(me, someone()).get("password")));
        Map<String, String> user = ApiServer.users().get(me);
        assertEquals("小明", user.get("nickname"));
        assertEquals("13800000001", user.get("mobile"));

        // Same mobile again. The server now has an account with it, so sending the registration
        // code is refused with 账号已存在, which is shown as a toast.
        fill(a, "小红", "13800000001", "abc12345");
        await(() -> "账号已存在".equals(ShadowToast.getTextOfLatestToast()));
        // nextStarted already took the earlier intent, so null here means the second submit opened
        // nothing.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    /**
     * A user with mobile 13800000002 and no password. It is the fallback in the registration wait
     * and the known account in the reset test.
     */
    private static Map<String, String> someone() {
        Map<String, String> someone = new HashMap<>();
        someone.put("mobile", "13800000002");
        return someone;
    }

    @Test
    public void resetPasswordOnlyForKnownMobile() throws Exception {
        Map<String, String> someone = someone();
        someone.put("password", "oldpass1");
        // The key can be anything, because the server finds accounts by their mobile field. The
        // map is stored by reference, so the server's later writes show up in someone.
        ApiServer.users().put("someone", someone);
        Rest_passwordActivity r = Robolectric.buildActivity(Rest_passwordActivity.class).setup().get();
        assertEquals("重设密码", ((TextView) r.findViewById(R.id.title_tx)).getText().toString());
        // 13800000002 belongs to an account, so the reset code is sent and the code step opens
        // carrying the new password.
        fill(r, "13800000002", "newpass1");
        Intent next = nextStarted();
        assertEquals("newpass1", next.getStringExtra("password"));
        assertEquals("13800000002", next.getStringExtra("mobile"));

        // the code step: a wrong code changes nothing; the sent one saves the new password
        Registered_nickNameActivity code = Robolectric.buildActivity(Registered_nickNameActivity.class, next).setup().get();
        String sent = ApiServer.codes().get("13800000002");
        ((EditText) code.findViewById(R.id.code)).setText(sent + "0");
        // The sent code is six digits (%06d), so with a 0 appended it has seven characters and can
        // never match.
        click(code.findViewById(R.id.btn_confirm));
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(code.isFinishing());
        // checkCode throws before it touches any user, so the stored password is unchanged.
        assertEquals("oldpass1", someone.get("password"));
        ((EditText) code.findViewById(R.id.code)).setText(sent);
        click(code.findViewById(R.id.btn_confirm));
        await(code::isFinishing);
        // A match removes the code and writes the password sent with it onto every user with that
        // mobile.
        assertEquals("newpass1", someone.get("password"));

        fill(r, "13900000009", "newpass1");
        // No account has 13900000009, so the reset code is refused.
        await(() -> "账号不存在".equals(ShadowToast.getTextOfLatestToast()));

        // With the updata_password extra, the screen opens as a password change for that mobile,
        // with the phone field filled in and disabled.
        r = Robolectric.buildActivity(Rest_passwordActivity.class,
                new Intent(app, Rest_passwordActivity.class).putExtra("updata_password", "13800000002")).setup().get();
        assertEquals("修改密码", ((TextView) r.findViewById(R.id.title_tx)).getText().toString());
        assertEquals("13800000002", ((TextView) r.findViewById(R.id.phone)).getText().toString());
        assertFalse(r.findViewById(R.id.phone).isEnabled());
    }

    @Test
    public void firstBrokenRuleIsShown() {
        NewRegisteredActivity a = Robolectric.buildActivity(NewRegisteredActivity.class).setup().get();
        // Each row is nickname, phone, password and the expected toast. Rows break several rules
        // at once to pin down the order of checks. {"a","1",""} breaks all three, but only the
        // nickname length message appears. "23800000000" with an empty password shows the phone
        // message. So nickname is checked first, then phone, then password.
        String[][] cases = {
                {"", "13800000000", "abcdef", "请填写昵称"},
                {"a", "1", "", "请填写正确的昵称（2-12字符之间）"},
                {"一二三四五六七八九十一二三", "13800000000", "abcdef", "请填写正确的昵称（2-12字符之间）"},
                {"小明", "23800000000", "", "请填写正确的手机号码"},
                {"小明", "1380000000", "abcdef", "请填写正确的手机号码"},
                {"小明", "13800000000", "", "请填写密码"},
                {"小明", "13800000000", "abcde", "密码应为6-16位字符"},
                {"小明", "13800000000", "abcdefghijklmnopq", "密码应为6-16位字符"}};
        for (String[] c : cases) {
            // The same activity is reused, and each round overwrites every field. The toast is
            // read with no await, so each check must show its message within the click itself.
            fill(a, c[0], c[1], c[2]);
            assertEquals(c[0] + "/" + c[1] + "/" + c[2], c[3], ShadowToast.getTextOfLatestToast());
        }
        Rest_passwordActivity r = Robolectric.buildActivity(Rest_passwordActivity.class).setup().get();
        // A twelve-digit number is too long for a phone. The reset form applies the same phone and
        // password rules as registration.
        String[][] resetCases = {
                {"138000000001", "abcdef", "请填写正确的手机号码"},
                {"13800000000", "", "请填写密码"},
                {"13800000000", "abcde", "密码应为6-16位字符"}};
        for (String[] c : resetCases) {
            fill(r, c[0], c[1]);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
    }
}
