/*
 * Process-wide holder for two SharedPreferences files: one for local flags and tokens, and one for
 * utility values that clearUtilsPrefs can wipe. It also keeps a plain in-memory string map that is
 * lost with the process. init must run with a Context before any preference method, because both
 * files stay null until then. Several methods store today's date beside a value so the value reads
 * back only on the same day.
 */
package com.nortator.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PreferenceHelper {
	private static PreferenceHelper instance;

	private SharedPreferences localPrefs;
	private SharedPreferences utilsPrefs;
	private Map<String, String> memoryCache = new HashMap<>();

	public static PreferenceHelper getInstance() {
		// Created lazily on the first call, with no locking.
		if (instance == null) {
			instance = new PreferenceHelper();
		}
		return instance;
	}

	public void init(Context context) {
		localPrefs = context.getSharedPreferences("preference_local_nortator_base", Context.MODE_PRIVATE);
		utilsPrefs = context.getSharedPreferences("preference_utils_nortator_base", Context.MODE_PRIVATE);
	}

	public void clearUtilsPrefs() {
		utilsPrefs.edit().clear().apply();
	}

	/*
	 * =============== Cache preference by memory ===============
	 */
	public String getCache(String key) {
		return memoryCache.get(key);
	}

	public void putCache(String key, String value) {
		memoryCache.put(key, value);
	}

	public void clearCache() {
		memoryCache.clear();
	}


	/*
	 * =============== Local preference ===============
	 */
	public String getLocalString(String key, String defaultValue) {
		return localPrefs.getString(key, defaultValue);
	}

	public void putLocalString(String key, String value) {
		localPrefs.edit().putString(key, value).apply();
	}

	public boolean isSpeedyCaptureFirst() {
		// Reads true the first time, then stores false, so only the first call returns true. apply
		// writes to disk later but changes the in-memory value at once, so an immediate second
		// call already sees false.
		boolean first = localPrefs.getBoolean("preference_speedy_capture_first", true);
		if (first) {
			localPrefs.edit().putBoolean("preference_speedy_capture_first", false).apply();
		}
		return first;
	}

	public boolean isPreviewGuideFirst() {
		final String version = "preview_guide_version_2";
		try {
			// Any stored string other than the current version string, including none, shows the
			// guide once and records this version. getString throws if the key holds another type,
			// and the catch turns that into showing the guide again.
			if (TextUtils.equals(version, localPrefs.getString("preference_local_preview_guide_first", null))) {
				return false;
			}
		} catch (Exception e) {

		}
		localPrefs.edit().putString("preference_local_preview_guide_first", version).apply();
		return true;
	}

	public boolean isInsertHelperFirst() {
		boolean first = localPrefs.getBoolean("preference_local_insert_helper_first", true);
		if (first) {
			localPrefs.edit().putBoolean("preference_local_insert_helper_first", false).apply();
		}
		return first;
	}

	public boolean isDocumentPaperFirst() {
		boolean first = localPrefs.getBoolean("preference_document_paper_first", true);
		if (first) {
			localPrefs.edit().putBoolean("preference_document_paper_first", false).apply();
		}
		return first;
	}

	public boolean shouldRemindResign() {
		return localPrefs.getBoolean("preference_local_resign_should_remind", true);
	}

	public void dismissResignRemind() {
		localPrefs.edit().putBoolean("preference_local_resign_should_remind", false).apply();
	}

	public void setUmengToken(String token) {
		localPrefs.edit().putString("umeng_device_token", token).apply();
	}

	public String getUmengToken() {
		return localPrefs.getString("umeng_device_token", null);
	}

	public void setAliyunToken(String token) {
		localPrefs.edit().putString("aliyun_oss_token", token).apply();
	}

	public String getAliyunToken() {
		return localPrefs.getString("aliyun_oss_token", null);
	}

	/*
	 * =============== Utils preference ===============
	 */
	public void putUtilsString(String key, String value) {
		utilsPrefs.edit().putString(key, value).apply();
	}

	public String getUtilsString(String key, String defaultValue) {
		return utilsPrefs.getString(key, defaultValue);
	}

	public String getUtilsStringOrEmpty(String key) {
		return utilsPrefs.getString(key, "");
	}

	public String takeUtilsString(String key) {
		// Reads and then removes the value. An empty string is returned without being removed, and
		// an absent key gives null.
		String value = utilsPrefs.getString(key, null);
		if (!TextUtils.isEmpty(value)) {
			utilsPrefs.edit().remove(key).apply();
		}
		return value;
	}

	public void putUtilsBoolean(String key, boolean value) {
		utilsPrefs.edit().putBoolean(key, value).apply();
	}

	public boolean getUtilsBoolean(String key, boolean defaultValue) {
		return utilsPrefs.getBoolean(key, defaultValue);
	}

	public void saveDailyValue(String key, String value, String dateKey) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());
		String date = formatter.format(curDate);

		// Both keys go in one edit. getDatedValue later returns the value only while the stored
		// yyyyMMdd date equals today.
		utilsPrefs.edit().putString(dateKey, date).putString(key, value).apply();
	}

	public void putDatedValue(String key, String format) {
		SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());
		String date = formatter.format(curDate);

		utilsPrefs.edit().putString(key, date).apply();
	}

	/**
	 * The caller must pass the same format used with putDatedValue; a coarser format such as
	 * yyyyMM turns the check into "same month".
	 */
	public boolean isDatedToday(String dateKey, String format) {
		SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());
		String date = formatter.format(curDate);
		return date.equals(utilsPrefs.getString(dateKey, "none"));

	}

	public String getDatedValue(String key, String dateKey) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());
		String date = formatter.format(curDate);

		String storedDate = utilsPrefs.getString(dateKey, "none");
		// A different or missing day gives null; a matching day with no stored value gives an
		// empty string.
		return storedDate.equals(date) ? utilsPrefs.getString(key, "") : null;
	}

	/**
	 * Picks an index in [0, length) once per local calendar day, so length 5 yields 0 to 4. Later
	 * calls that day return the stored index without checking it against a new length, and a
	 * missing index (-1) is re-rolled.
	 */
	public int randomPunchIndex(int length) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());
		String date = formatter.format(curDate);

		int punchKeyIndex;
		String storedDate = utilsPrefs.getString("punch_key_word", "none");
		if (!storedDate.equals(date)) {
			punchKeyIndex = (int) (Math.random() * length);
			utilsPrefs.edit().putString("punch_key_word", date).putInt("punch_key_index", punchKeyIndex).apply();
		} else {
			punchKeyIndex = utilsPrefs.getInt("punch_key_index", -1);
			if (punchKeyIndex < 0) {
				punchKeyIndex = (int) (Math.random() * length);
				utilsPrefs.edit().putString("punch_key_word", date).putInt("punch_key_index", punchKeyIndex).apply();
			}
		}
		return punchKeyIndex;
	}
}
