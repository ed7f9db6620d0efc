/*
 * A single Robolectric test of StatReporter's retry store. A report sent to an unreachable host
 * must be saved in the bfcloud_report preferences under its page's key, and a later successful
 * report must resend saved reports and drop them once sent. The singleton is reset by reflection
 * so that the reporter is built with this test's application. Short polling loops wait for the
 * saved and received state to change.
 */
package bf.cloud.android.modules.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubs.StatServer;

/** A report that fails is kept by its page and sent again after the next success. */
@RunWith(RobolectricTestRunner.class)
public class StatReporterTest {

    @Test
    public void aFailedReportIsKeptAndSentAfterTheNextSuccess() throws Exception {
        StatServer.start();
        // Clearing the static instance makes getInstance build a new reporter for this test's
        // application.
        ReflectionHelpers.setStaticField(StatReporter.class, "instance", null);
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences kept = app.getSharedPreferences("bfcloud_report", Context.MODE_PRIVATE);
        StatReporter reporter = StatReporter.getInstance(app);
        StatInfo info = new StatInfo();
        info.gcid = "kept";
        // Only the host is changed, so the request fails but keeps the live-feel page, and it is
        // saved under bfcloud_report_live_feel.
        String lost = info.makeLiveExpUrl().replace("stat.vendor", "nostat.vendor");
        reporter.report(lost);
        // Polls for up to about 3 seconds for the failed report to be saved.
        for (int i = 0; i < 300 && kept.getAll().isEmpty(); i++) Thread.sleep(10);
        assertEquals(Collections.singletonMap("bfcloud_report_live_feel", lost), kept.getAll());

        // A second saved report is written directly under the vod_process key, pointing at the
        // reachable stat server.
        kept.edit().putString("bfcloud_report_vod_process", info.makeVodProUrl()).commit();
        info.gcid = "next";
        reporter.report(info.makeVodExpUrl());
        // The saved vod report should arrive only after the new report succeeds, so this waits for
        // it to appear at the server.
        for (int i = 0; i < 300 && !String.join("\n", StatServer.received()).contains("/xplay.php?uid=&gcid=kept"); i++) Thread.sleep(10);
        assertTrue(String.join("\n", StatServer.received()).contains("/xplayfeel.php?uid=&gcid=next"));
        // After a pause, only the live-feel entry is left: the resent vod entry was removed, while
        // the report to the unreachable host stays saved.
        Thread.sleep(300);
        assertEquals(Collections.singletonMap("bfcloud_report_live_feel", lost), kept.getAll());
    }
}
