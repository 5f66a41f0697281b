/*
 * Gathers the client's identity and environment values for the rest of the program: the build
 * version, cached login fields, stored inventories and versions, screen size and preference slots,
 * mostly read through AppDataStore and LookupTables. A single instance is built when the class
 * loads; it sets the fake-traffic flag and rewrites the static version string, so version must
 * already be set by then. Static helpers pad numbers, format addresses, pack an Integer table
 * through IntArrayUtil, point RequestManager at a server endpoint, and build text pages on
 * ScreenCanvas. Other helpers decide from preference slots and the hour of day whether a hint is
 * shown or whether isNetworkAllowed returns true.
 */
package unnamed;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

public final class DeviceInfo {

	/**
	 * Filled lazily by getCachedId from element 0 of the stored login info; an empty value is not
	 * treated as cached, so later calls read storage again.
	 */
	public static String cachedId;
	/**
	 * Filled lazily by getCachedCode from element 4 of the stored login info, only when at least
	 * five elements exist.
	 */
	public static String cachedCode;
	/**
	 * The constructor appends "#" and the build string once, giving "5.1.100#03.252.902".
	 */
	public static String version = ("5.1.100");
	public static String carrier = ("Sprint");

	// Created after version is set, because the constructor appends the build info to it
	private static DeviceInfo instance = new DeviceInfo();

	/**
	 * configureServer overwrites this with its secure value, which is false there.
	 */
	public static boolean paused = false;
	/**
	 * isNetworkAllowed clears this after reloading the color config, and returns false while it
	 * stays true.
	 */
	public static boolean sleeping = false;
	/**
	 * Set to 1 only when the USE_FAKE_TRAFFIC_DATA application property is present and non-empty.
	 */
	public int fakeTraffic = 0;

	static {
		String[] handsetModels = { "nokia6280", "nokia6270", "@phoneType@" };
	}

	/**
	 * Runs during class initialization, so AppController's midlet must already be available to
	 * answer getAppProperty.
	 */
	private DeviceInfo() {
		String fakeFlag = ((MIDlet) AppController.getInstance().midlet).getAppProperty("USE_FAKE_TRAFFIC_DATA");
		if (fakeFlag != null && fakeFlag.length() > 0) {
			fakeTraffic = 1;
		}
		String buildInfo = ("03.252.902");
		// A build string starting with "@" leaves version untouched; the string here does not, so
		// version gains the suffix.
		if (!buildInfo.startsWith("@")) {
			StringBuffer verBuf = new StringBuffer();
			verBuf.append(version);
			verBuf.append("#");
			verBuf.append(buildInfo);
			version = verBuf.toString();
		}
	}

	public static DeviceInfo getInstance() {
		return instance;
	}

	/**
	 * Expects Integer keys and Integer values; a null or empty table gives "". Each value is
	 * passed to IntArrayUtil.putAndGrow with its key as the index. The array that call returns
	 * replaces the old one before toBitsAndSum turns it into the result string.
	 */
	public static String packHashtable(Hashtable source) {
		String summary = "";
		if ((source == null) || (source.size() == 0)) {
			return summary;
		}
		int[] packed = new int[source.size()];
		Enumeration entries = source.keys();
		while (entries.hasMoreElements()) {
			Integer key = (Integer) entries.nextElement();
			Integer value = (Integer) source.get(key);
			packed = IntArrayUtil.putAndGrow(packed, value, key
					.intValue());
		}
		summary = IntArrayUtil.toBitsAndSum(packed);
		return summary;
	}

	/**
	 * The cache holds only a non-empty id; while it is empty, each call reloads the login info.
	 */
	public final String getCachedId() {
		if ((cachedId == null) || (cachedId.length() == 0)) {
			Vector stored = AppDataStore.loadLoginInfo();
			if ((stored != null) && (stored.size() != 0)) {
				cachedId = (String) stored.elementAt(0);
			} else {
				cachedId = "";
			}
		}
		return cachedId;
	}

	public final String getPlatformCode() {
		return ("1234");
	}

	/**
	 * Reads storage on every call and assumes a non-empty login vector has at least three
	 * elements.
	 */
	public final String getSecondaryId() {
		String id = "";
		Vector stored = AppDataStore.loadLoginInfo();
		if ((stored != null) && (stored.size() != 0)) {
			id = (String) stored.elementAt(2);
		}
		return id;
	}

	public final String getOperatorName() {
		return ("CMCC");
	}

	public final String getPlatformName() {
		return ("J2ME");
	}

	public final String getVersion() {
		return version;
	}

	public final String getCarrier() {
		return carrier;
	}

	public final String getImageInventory() {
		String imageInventory = AppDataStore.loadImageInventory();
		if (imageInventory == null) {
			imageInventory = "";
		}
		return imageInventory;
	}

	public final String getAudioInventory() {
		String audioInventory = AppDataStore.loadAudioInventory();
		if (audioInventory == null) {
			audioInventory = "";
		}
		return audioInventory;
	}

	public final int getScreenWidth() {
		return TextUtil.resources.screenWidth;
	}

	public final int getScreenHeight() {
		return TextUtil.resources.screenHeight;
	}

	/**
	 * Gives "0" when no rules are stored, otherwise the first stored element.
	 */
	public final String getRulesCity() {
		String rulesCity = "0";
		Vector stored = AppDataStore.loadRules();
		if ((stored != null) && (stored.size() != 0)) {
			rulesCity = (String) stored.elementAt(0);
		}
		return rulesCity;
	}

	/**
	 * Returns preference slot 4; getConfigFive and getConfigOne read slots 5 and 1 the same way.
	 */
	public final int getConfigFour() {
		return (LookupTables.prefValues[4]);
	}

	public final int getConfigFive() {
		return (LookupTables.prefValues[5]);
	}

	public final int getDefaultFlag() {
		return (0);
	}

	public final int getConfigOne() {
		return (LookupTables.prefValues[1]);
	}

	public final String getCatTreeVersion() {
		String catTreeVersion = AppDataStore.loadCatTreeVersion();
		if (catTreeVersion == null) {
			catTreeVersion = "";
		}
		return catTreeVersion;
	}

	/**
	 * Turns a zero-based month into a two-digit one-based string: 0 gives "01", 11 gives "12".
	 */
	public static String formatMonth(int zeroBased) {
		int number = zeroBased + 1;
		if (number < 10) {
			StringBuffer sb = new StringBuffer();
			sb.append("0");
			return sb.append(number).toString();
		} else {
			StringBuffer sb = new StringBuffer();
			return sb.append("").append(number).toString();
		}
	}

	/**
	 * Adds a leading zero below 10: 7 gives "07", 12 stays "12".
	 */
	public static String padTwoDigits(int value) {
		if (value < 10) {
			StringBuffer sb = new StringBuffer();
			sb.append("0");
			return sb.append(value).toString();
		} else {
			StringBuffer sb = new StringBuffer();
			return sb.append("").append(value).toString();
		}
	}

	/**
	 * Joins the name and the trimmed-non-empty street with "-", then the province and city with
	 * ",". A province equal to "全省" is replaced by the city, and a city equal to the province is
	 * not repeated. With nothing usable, the fixed fallback label is returned.
	 */
	public static String formatAddress(Address address) {
		// With name "A", street "B", province "P" and city "C" the result is "A-B,P,C"; when the
		// city equals "P" it is "A-B,P".
		String normalized = "";
		if (address == null) {
			return "当前位置";
		} else {
			if ((address.name != null) && (address.name.length() > 0)) {
				normalized = address.name;
			}
			// The street is tested after trimming but appended as given, so its surrounding spaces
			// stay in the result.
			if ((address.street != null) && (address.street.trim().length() > 0)) {
				if (normalized.length() > 0) {
					normalized = normalized + "-";
				}
				normalized = normalized + address.street;
			}
			if ((address.province != null) && (address.province.length() > 0)) {
				if (address.province.equalsIgnoreCase("全省")) {
					if ((address.city != null) && (address.city.length() > 0)) {
						if (normalized.length() > 0) {
							normalized = normalized + ",";
						}
						normalized = normalized + address.city;
					}
				} else {
					if (normalized.length() > 0) {
						normalized = normalized + ",";
					}
					normalized = normalized + address.province;
					if ((address.city != null) && (address.city.length() > 0)
							&& (!address.province.equals(address.city))) {
						normalized = normalized + "," + address.city;
					}
				}
			}
			if (normalized.equals("")) {
				normalized = "当前位置";
			}
		}
		return normalized;
	}

	/**
	 * Differs from formatAddress: the name is followed by "%", the street must be longer than one
	 * character after trimming, and province and city are added only when both are non-empty. Name
	 * "A", street "B1", province and city both "P" give "A%B1,P". With no name or street, province
	 * "P" and city "C" give "P,C".
	 */
	public static String formatShortAddress(Address address) {
		String shortValue = "";
		if (address == null) {
			return "当前位置";
		} else {
			if ((address.name != null) && (address.name.length() > 0)) {
				StringBuffer sb = new StringBuffer();
				sb.append(address.name);
				sb.append("%");
				shortValue = sb.toString();
			}
			if (address.street != null) {
				// Trims the caller's Address object in place, so the change outlives this call.
				address.street = address.street.trim();
			}
			if ((address.street != null) && (address.street.length() > 1)) {
				shortValue = shortValue + address.street;
			}
			if ((address.province != null) && (address.province.length() > 0)
					&& (address.city != null) && (address.city.length() > 0)) {
				if (!shortValue.equals("")) {
					if (!address.province.equals(address.city)) {
						StringBuffer sb = new StringBuffer();
						sb.append(shortValue);
						sb.append(",");
						sb.append(address.province);
						sb.append(",");
						sb.append(address.city);
						shortValue = sb.toString();
					} else {
						StringBuffer sb = new StringBuffer();
						sb.append(shortValue);
						sb.append(",");
						sb.append(address.province);
						shortValue = sb.toString();
					}
				} else if (address.province.equals(address.city)) {
					shortValue = address.province;
				} else {
					StringBuffer sb = new StringBuffer();
					sb.append(address.province);
					sb.append(",");
					sb.append(address.city);
					shortValue = sb.toString();
				}
			}
			if (shortValue.equals("")) {
				shortValue = "当前位置";
			}
		}
		StringBuffer sb = new StringBuffer();
		sb.append("");
		sb.append(shortValue);
		return sb.toString();
	}

	/**
	 * Takes message 0 of the stored preference root node, or "" when nothing is stored.
	 */
	public final String getPrefDataKey() {
		String prefDataKey = "";
		TxNode rootNode = AppDataStore.loadPrefData();
		if (rootNode != null) {
			prefDataKey = rootNode.getMessage(0);
		}
		return prefDataKey;
	}

	public final String getMenuVersion() {
		return AppDataStore.loadMenuVersion();
	}

	public final String getCurrentName() {
		return AppDataStore.currentName;
	}

	/**
	 * Turns on raw mode and sets the proxy when the Proxy-Address property exists, then hands the
	 * endpoint and the fixed numbers to RequestManager.
	 */
	public static void configureServer(String endpoint) {
		boolean secure = false;
		int pipeQueue = 45003;
		int pipeWriter = 45002;
		int pipeReader = 45005;

		paused = secure;
		HttpFetcher.rawMode = true;
		String proxy = ((MIDlet) AppController.getInstance().midlet).getAppProperty("Proxy-Address");
		if (proxy != null) {
			HttpFetcher.proxy = proxy;
		}

		RequestManager.configure(AppController.gpsSource, endpoint, pipeQueue,
				pipeWriter, pipeReader, secure, false);

		// The endpoint must contain '/', or substring(0, -1) throws. "a/b/req" yields
		// "a/b/gps_encrypt".
		int trailingIndex = endpoint.lastIndexOf('/');
		RequestManager.gpsEncryptUrl = endpoint.substring(0, trailingIndex)
				+ "/gps_encrypt";
	}

	/**
	 * Same as the full overload with the text alignment fixed at 2.
	 */
	public static ScreenCanvas createPage(int phase, String pageTitle,
			String text, int secondaryAction, int primaryAction, ScreenListener callback,
			IntListener listener) {
		return createPage(phase, pageTitle, text,
				2, secondaryAction, primaryAction, callback,
				listener);
	}

	/**
	 * Builds a three-mode canvas whose content holds one scrolling group below the label offset.
	 * The group has a single ScrollLabel narrowed by the scroll bar width.
	 */
	public static ScreenCanvas createPage(int phase, String pageTitle,
			String text, int textAlignment, int secondaryAction, int primaryAction,
			ScreenListener callback, IntListener keyListener) {
		ScreenCanvas panel = new ScreenCanvas(false, true, 3);
		panel.setTitle(pageTitle);
		panel.setSecondaryAction(secondaryAction);
		panel.setPrimaryAction(primaryAction);
		panel.listener = callback;
		panel.keyListener = keyListener;
		panel.phase = phase;

		ComponentContainer content = panel.container;
		// Starts at labelY and takes the rest of the content height, so the title area above stays
		// clear.
		ItemContainer group = new ItemContainer(content, 0,
				TextUtil.resources.labelY, content.width, content.height
						- TextUtil.resources.labelY);

		int wrap = TextUtil.resources.labelX;
		ScrollLabel renderer = new ScrollLabel(text, wrap,
				content.width - ItemContainer.SCROLLBAR_WIDTH);

		renderer.alignment = textAlignment;
		renderer.x = 0;
		renderer.y = 0;

		group.addChild(renderer);
		content.addChild(group);

		return panel;
	}

	/**
	 * Preference slot 8 picks the rule: 1 shows the hint every time, 0 shows it at most three
	 * times per phase, and other values never show it. The return value tells whether it was
	 * shown. If helpData[phase] is 2, the hint shows and the count becomes 3, so the next call
	 * returns false.
	 */
	public static boolean showHint(int phase, String summary,
			ScreenCanvas renderer) {
		if (LookupTables.prefValues[8] == 1) {
			renderer.showMessage(summary, 2);
			return true;
		}
		if (LookupTables.prefValues[8] == 0) {
			if (AppDataStore.helpData[phase] < 3) {
				renderer.showMessage(summary, 2);
				AppDataStore.helpData[phase]++;
				return true;
			}
		}
		return false;
	}

	public final String getAirport() {
		return AppDataStore.airport;
	}

	public final String getRoadColorsName() {
		return AppDataStore.colorRoadName;
	}

	public final String getPolygonColorsName() {
		return AppDataStore.colorPolygonName;
	}

	public final String getOtherColorsName() {
		return AppDataStore.colorOthersName;
	}

	public final String getTrafficRule() {
		return AppDataStore.trafficRule;
	}

	public final int getFakeTrafficFlag() {
		return fakeTraffic;
	}

	public final String getCachedCode() {
		if ((cachedCode == null) || (cachedCode.length() == 0)) {
			Vector stored = AppDataStore.loadLoginInfo();
			if ((stored != null) && (stored.size() >= 5)) {
				cachedCode = (String) stored.elementAt(4);
			} else {
				cachedCode = "";
			}
		}
		return cachedCode;
	}

	/**
	 * Converts Calendar's 12-hour fields to 0–23. HOUR 0 becomes 12, which stays 12 at PM and
	 * becomes 0 at AM. HOUR 3 at PM gives 15.
	 */
	private static int getHourOfDay() {
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR);
		if (hour == 0) {
			hour = 12;
		}
		int amPm = calendar.get(Calendar.AM_PM);
		if (amPm == Calendar.PM) {
			if (hour < 12) {
				hour += 12;
			}
		} else if (hour == 12) {
			hour = 0;
		}
		if (hour >= 24) {
			hour -= 24;
		}
		return hour;
	}

	/**
	 * Preference slot 10 picks the rule. With 0, a call between 6:00 and 17:59 reloads the color
	 * config and clears sleeping; at other hours sleeping is left as it is. With 2, sleeping is
	 * never changed. Any other value always clears it. The result is the negation of sleeping.
	 */
	public static boolean isNetworkAllowed() {
		int status = LookupTables.prefValues[10];
		if (status == 0) {
			int hourOfDay = getHourOfDay();
			if ((hourOfDay >= 6) && (hourOfDay < 18)) {
				if (sleeping) {
					AppDataStore.loadColorConfig();
					sleeping = false;
				} else {
					return true;
				}
			}
		} else if (status == 2) {
			// status 2 leaves the sleeping state unchanged
		} else {
			if (sleeping) {
				AppDataStore.loadColorConfig();
				sleeping = false;
			}
		}
		if (sleeping) {
			return false;
		} else {
			return true;
		}
	}

	public final String getAudioVersion() {
		return AppDataStore.loadAudioVersion();
	}

	public final String getCityVersion() {
		return AppDataStore.loadCityVersion();
	}

	public final String getCurrentVersion() {
		return AppDataStore.currentVersion;
	}

	public final String getResourceVersion() {
		return AppDataStore.getServerResourceVersion();
	}

	public final String getParamVersion() {
		return AppDataStore.getServerParamVersion();
	}

	public static boolean isMmsSendEnabled() {
		// Only the exact string "1" counts as enabled; null or any other value gives false.
		String sendValue = AppDataStore.getServerParam("SERVER_SEND_MMS");
		if ((sendValue != null) && (sendValue.equals("1"))) {
			return true;
		}
		return false;
	}

}
