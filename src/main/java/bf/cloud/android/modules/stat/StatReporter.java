/*
 * Sends statistics reports as HTTP GET requests on a background executor, and keeps failed ones in
 * the private preferences file "bfcloud_report" to retry later. A caller gets the single instance
 * and calls report with a full URL. The task runs doReport: an exception hands the URL to
 * saveToFile, and a 200 reply calls checkFileAndReport to resubmit the saved URLs. saveToFile and
 * checkFileAndReport lock the same class object, so saving and draining the stored URLs never
 * interleave.
 */
package bf.cloud.android.modules.stat;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class StatReporter {
	private static final String SAVE_KEY_LIVE_PROCESS = "bfcloud_report_live_process";
	private static final String SAVE_KEY_LIVE_FEEL = "bfcloud_report_live_feel";
	private static volatile StatReporter instance = null;
	private static final String SAVE_KEY_VOD_PROCESS = "bfcloud_report_vod_process";
	private static final String SAVE_KEY_VOD_FEEL = "bfcloud_report_vod_feel";
	/**
	 * The queue is unbounded, so the pool never grows past its one core thread, and reports run
	 * one at a time in submission order.
	 */
	private ThreadPoolExecutor mExecutor = new ThreadPoolExecutor(1, 3, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	private Context mContext = null;

	private StatReporter(Context context) {
		mContext = context;
	}

	/**
	 * Double-checked lazy creation keeps the application context, not the caller's. If the first
	 * call passes null, nothing is created and null is returned until a call with a context
	 * arrives.
	 */
	public static StatReporter getInstance(Context context) {
		if (instance == null) {
			synchronized (StatReporter.class) {
				if (instance == null && context != null) {
					instance = new StatReporter(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	@Override
	public void finalize() {
		mExecutor.shutdown();
	}

	/**
	 * Returns at once; the request and any retry bookkeeping happen on the executor thread.
	 */
	public void report(final String url) {
		Runnable task = new Runnable() {
			public void run() {
				doReport(url);
			}
		};

		mExecutor.execute(task);
	}

	private void doReport(String url) {// 真实的脚本报告
		Log.d("TAG", url);
		HttpURLConnection mHttpURLConnection = null;
		try {
			URL mURL = new URL(url);
			mHttpURLConnection = (HttpURLConnection) (mURL.openConnection());
			mHttpURLConnection.setConnectTimeout(5 * 1000);
			mHttpURLConnection.setReadTimeout(5 * 1000);
			mHttpURLConnection.setUseCaches(false);
			mHttpURLConnection.setRequestMethod("GET");
			mHttpURLConnection.setRequestProperty("Connection", "close");
			mHttpURLConnection.setRequestProperty("Content-Type", "application/octet-stream");
			mHttpURLConnection.connect();
			// Only a 200 reply counts as delivered and starts the replay. A non-200 reply is
			// neither saved nor retried, while any exception (bad URL, timeout, IO) sends the URL
			// to saveToFile.
			if (mHttpURLConnection.getResponseCode() == 200) {
				InputStream mInputStream = mHttpURLConnection.getInputStream();
				ByteArrayOutputStream mByteArrayOutputStream = new ByteArrayOutputStream();
				int nRead = 0;
				// The body is read to its end but not used.
				while ((nRead = mInputStream.read()) != -1) {
					mByteArrayOutputStream.write(nRead);
				}

				checkFileAndReport();
			}
		} catch (Exception ex) {
			saveToFile(url);
			// 缓存url到sharedPreferences
		} finally {
			if (mHttpURLConnection != null) {
				mHttpURLConnection.disconnect();
			}
		}
	}

	private void saveToFile(String url) {
		synchronized (StatInfo.class) {
			if (mContext != null) {
				SharedPreferences sp = mContext.getSharedPreferences("bfcloud_report", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				// Each key holds one URL, so a newer failure of the same kind replaces the older
				// one. URLs matching none of the four names are dropped.
				if (url.contains("xplay.php")) {
					editor.putString(SAVE_KEY_VOD_PROCESS, url);
				} else if (url.contains("xplayfeel.php")) {
					editor.putString(SAVE_KEY_VOD_FEEL, url);
				} else if (url.contains("xliveplay.php")) {
					editor.putString(SAVE_KEY_LIVE_PROCESS, url);
				} else if (url.contains("xliveplayfeel.php")) {
					editor.putString(SAVE_KEY_LIVE_FEEL, url);
				}

				editor.commit();
			}

		}
	}

	private void checkFileAndReport() {
		synchronized (StatInfo.class) {
			SharedPreferences sp = mContext.getSharedPreferences("bfcloud_report", Context.MODE_PRIVATE);
			Map<String, ?> urls = sp.getAll();
			if (urls == null || urls.size() == 0) {
				return;
			}
			SharedPreferences.Editor editor = sp.edit();
			// The store is cleared before the saved URLs are resubmitted, so a replay that fails
			// again is saved anew by its own doReport.
			editor.clear();
			editor.commit();
			Set<? extends Map.Entry<String, ?>> entrys = urls.entrySet();
			for (Map.Entry<String, ?> i : entrys) {
				final String url = (String) i.getValue();
				if (url == null || url.length() == 0) {
					continue;
				}
				Runnable task = new Runnable() {
					public void run() {
						doReport(url);
					}
				};
				mExecutor.execute(task);
			}

		}

	}
}
