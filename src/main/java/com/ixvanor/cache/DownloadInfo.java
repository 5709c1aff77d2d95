/*
 * Holds one download's metadata in public fields. It converts them to and from a JSONObject keyed
 * by LabelCodec strings, and to and from one string joined by a delimiter loaded from
 * ResourceLoader. The two forms don't carry the same fields: rank travels only in the delimited
 * form, and visible, enabled and premium are in neither. Defaults for absent JSON keys differ from
 * the constructor's; for example, timeout falls back to 0 in fromJson but starts at 120.
 */
package com.ixvanor.cache;

import org.json.JSONObject;

/**
 * Download metadata with two encodings: JSON under single-letter keys from LabelCodec, and a single
 * delimited string. toDelimited and parseDelimited must keep the same field order.
 */
public class DownloadInfo implements JsonSerializable {

	/**
	 * Loaded once when the class initializes and used both to join and to split, so a field value
	 * that contains it shifts every later field in parseDelimited.
	 */
	private static final String DELIMITER = ResourceLoader.getString(308);
	public int code;
	public int level;
	public int type;
	public int size;
	public int count;
	public int timeout;
	public int retries;
	public String url;
	public String label;
	public String source;
	public String author;
	public String version;
	public String checksum;
	public String title;
	public String language;
	public String thumbnail;
	public String category;
	public String iconUrl;
	public String description;
	public String note;
	public int rank;
	public int state;
	public boolean visible;
	public boolean enabled;
	public boolean premium;
	public int mode;
	public int attempts;
	public int limit;
	/**
	 * Per-field key codes are passed to LabelCodec.charString each time a key string is needed;
	 * typeKey also serves as getKey's result.
	 */
	private int titleKey;
	private int sourceKey;
	private int typeKey;
	private int authorKey;
	private int sizeKey;
	private int versionKey;
	private int checksumKey;
	private int languageKey;
	private int countKey;
	private int categoryKey;
	private int iconUrlKey;
	private int descriptionKey;
	private int thumbnailKey;
	private int labelKey;
	private int noteKey;
	private int codeKey;
	private int levelKey;
	private int urlKey;
	private int timeoutKey;
	private int retriesKey;
	private int modeKey;
	private int stateKey;
	private int attemptsKey;
	private int limitKey;
	
	/**
	 * Default timeout is 120 and default rank is -1. Each key is a LabelCodec character code. If two fields
	 * map to the same key string, one overwrites the other in toJson.
	 */
	public DownloadInfo() {
		this.retries = 0;
		this.timeout = 120;
		this.visible = false;
		this.enabled = false;
		this.premium = false;
		this.rank = -1;
		this.state = 0;
		this.mode = 0;
		this.attempts = 0;
		this.limit = 0;
		// The codes run from 97 to 120 with no repeats, one for each of the 24 JSON fields.
		this.titleKey = 97;
		this.urlKey = 98;
		this.typeKey = 99;
		this.authorKey = 100;
		this.sizeKey = 101;
		this.versionKey = 102;
		this.checksumKey = 103;
		this.languageKey = 104;
		this.countKey = 105;
		this.categoryKey = 106;
		this.iconUrlKey = 107;
		this.descriptionKey = 108;
		this.thumbnailKey = 109;
		this.labelKey = 110;
		this.noteKey = 111;
		this.codeKey = 112;
		this.levelKey = 113;
		this.sourceKey = 114;
		this.retriesKey = 115;
		this.timeoutKey = 116;
		this.modeKey = 117;
		this.attemptsKey = 118;
		this.stateKey = 119;
		this.limitKey = 120;
	}
	
	/**
	 * Writes 24 fields. With org.json, putting a null value removes the key, so null strings are
	 * simply absent, and fromJson's isNull check turns them back into its defaults. Any exception
	 * prints a trace and returns null, which getJsonValue passes on.
	 */
	public JSONObject toJson() {
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put(LabelCodec.charString(this.titleKey), this.title);
			json.put(LabelCodec.charString(this.urlKey), this.url);
			json.put(LabelCodec.charString(this.typeKey), this.type);
			json.put(LabelCodec.charString(this.authorKey), this.author);
			json.put(LabelCodec.charString(this.sizeKey), this.size);
			json.put(LabelCodec.charString(this.versionKey), this.version);
			json.put(LabelCodec.charString(this.checksumKey), this.checksum);
			json.put(LabelCodec.charString(this.languageKey), this.language);
			json.put(LabelCodec.charString(this.countKey), this.count);
			json.put(LabelCodec.charString(this.categoryKey), this.category);
			json.put(LabelCodec.charString(this.iconUrlKey), this.iconUrl);
			json.put(LabelCodec.charString(this.descriptionKey), this.description);
			json.put(LabelCodec.charString(this.thumbnailKey), this.thumbnail);
			json.put(LabelCodec.charString(this.labelKey), this.label);
			json.put(LabelCodec.charString(this.noteKey), this.note);
			json.put(LabelCodec.charString(this.codeKey), this.code);
			json.put(LabelCodec.charString(this.levelKey), this.level);
			json.put(LabelCodec.charString(this.sourceKey), this.source);
			json.put(LabelCodec.charString(this.retriesKey), this.retries);
			json.put(LabelCodec.charString(this.timeoutKey), this.timeout);
			json.put(LabelCodec.charString(this.modeKey), this.mode);
			json.put(LabelCodec.charString(this.attemptsKey), this.attempts);
			json.put(LabelCodec.charString(this.stateKey), this.state);
			json.put(LabelCodec.charString(this.limitKey), this.limit);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return json;
	}

	@Override
	public void fromJson(JSONObject json) {
		// A null object leaves every field untouched.
		if (json != null) {
			try {
				// isNull is true for a missing key or a JSON null. Then most strings become null,
				// but label, note and source become empty. type, size, count, code and level
				// become -1; retries, timeout, mode and attempts become 0; state and limit become
				// 1. A value getInt can't read as a number throws, and the catch leaves earlier
				// fields set and later ones as they were.
				this.title = (json.isNull(LabelCodec.charString(this.titleKey)) ? null : json.getString(LabelCodec.charString(this.titleKey)));
				this.url = (json.isNull(LabelCodec.charString(this.urlKey)) ? null : json.getString(LabelCodec.charString(this.urlKey)));
				this.type = (json.isNull(LabelCodec.charString(this.typeKey)) ? -1 : json.getInt(LabelCodec.charString(this.typeKey)));
				this.author = (json.isNull(LabelCodec.charString(this.authorKey)) ? null : json.getString(LabelCodec.charString(this.authorKey)));
				this.size = (json.isNull(LabelCodec.charString(this.sizeKey)) ? -1 : json.getInt(LabelCodec.charString(this.sizeKey)));
				this.version = (json.isNull(LabelCodec.charString(this.versionKey)) ? null : json.getString(LabelCodec.charString(this.versionKey)));
				this.checksum = (json.isNull(LabelCodec.charString(this.checksumKey)) ? null : json.getString(LabelCodec.charString(this.checksumKey)));
				this.language = (json.isNull(LabelCodec.charString(this.languageKey)) ? null : json.getString(LabelCodec.charString(this.languageKey)));
				this.count = (json.isNull(LabelCodec.charString(this.countKey)) ? -1 : json.getInt(LabelCodec.charString(this.countKey)));
				this.category = (json.isNull(LabelCodec.charString(this.categoryKey)) ? null : json.getString(LabelCodec.charString(this.categoryKey)));
				this.iconUrl = (json.isNull(LabelCodec.charString(this.iconUrlKey)) ? null : json.getString(LabelCodec.charString(this.iconUrlKey)));
				this.description = (json.isNull(LabelCodec.charString(this.descriptionKey)) ? null : json.getString(LabelCodec.charString(this.descriptionKey)));
				this.thumbnail = (json.isNull(LabelCodec.charString(this.thumbnailKey)) ? null : json.getString(LabelCodec.charString(this.thumbnailKey)));
				this.label = (json.isNull(LabelCodec.charString(this.labelKey)) ? "" : json.getString(LabelCodec.charString(this.labelKey)));
				this.note = (json.isNull(LabelCodec.charString(this.noteKey)) ? "" : json.getString(LabelCodec.charString(this.noteKey)));
				this.code = (json.isNull(LabelCodec.charString(this.codeKey)) ? -1 : json.getInt(LabelCodec.charString(this.codeKey)));
				this.level = (json.isNull(LabelCodec.charString(this.levelKey)) ? -1 : json.getInt(LabelCodec.charString(this.levelKey)));
				this.source = (json.isNull(LabelCodec.charString(this.sourceKey)) ? "" : json.getString(LabelCodec.charString(this.sourceKey)));
				this.retries = (json.isNull(LabelCodec.charString(this.retriesKey)) ? 0 : json.getInt(LabelCodec.charString(this.retriesKey)));
				this.timeout = (json.isNull(LabelCodec.charString(this.timeoutKey)) ? 0 : json.getInt(LabelCodec.charString(this.timeoutKey)));
				this.mode = (json.isNull(LabelCodec.charString(this.modeKey)) ? 0 : json.getInt(LabelCodec.charString(this.modeKey)));
				this.attempts = (json.isNull(LabelCodec.charString(this.attemptsKey)) ? 0 : json.getInt(LabelCodec.charString(this.attemptsKey)));
				this.state = (json.isNull(LabelCodec.charString(this.stateKey)) ? 1 : json.getInt(LabelCodec.charString(this.stateKey)));
				this.limit = (json.isNull(LabelCodec.charString(this.limitKey)) ? 1 : json.getInt(LabelCodec.charString(this.limitKey)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Expects at least 25 pieces in toDelimited's order, and pieces after index 24 are ignored. If
	 * a piece is missing or a number fails to parse, the exception is swallowed and false is
	 * returned, but fields up to the failing index are already overwritten. Example: a third piece
	 * of "300" overflows Byte after title and url have been set.
	 */
	public boolean parseDelimited(String delimited) {
		boolean parsed = false;
		final String[] split = AppUtils.split(delimited, DELIMITER);
		// If AppUtils.split returns null, nothing is assigned and the result stays false.
		if (split != null) {
			try {
				this.title = split[0];
				this.url = split[1];
				// Parsed as a byte, so only -128 to 127 are accepted before widening to int.
				this.type = Byte.valueOf(split[2]).byteValue();
				this.author = split[3];
				this.size = Integer.valueOf(split[4]).intValue();
				this.version = split[5];
				this.checksum = split[6];
				this.language = split[7];
				this.count = Integer.valueOf(split[8]).intValue();
				this.category = split[9];
				this.iconUrl = split[10];
				this.description = split[11];
				this.thumbnail = split[12];
				this.label = split[13];
				this.note = split[14];
				this.code = Integer.valueOf(split[15]).intValue();
				this.level = Integer.valueOf(split[16]).intValue();
				this.source = split[17];
				// rank is read only here and never from JSON.
				this.rank = Integer.valueOf(split[18]).intValue();
				this.state = Integer.valueOf(split[19]).intValue();
				this.retries = Integer.valueOf(split[20]).intValue();
				this.timeout = Integer.valueOf(split[21]).intValue();
				this.mode = Integer.valueOf(split[22]).intValue();
				this.attempts = Integer.valueOf(split[23]).intValue();
				this.limit = Integer.valueOf(split[24]).intValue();
				parsed = true;
			} catch (Exception ignored) {
			}
		}
		return parsed;
	}
	
	/**
	 * Returns the same string that toJson uses as the key of the type field, since both come from
	 * typeKey.
	 */
	@Override
	public String getKey() {
		return LabelCodec.charString(this.typeKey);
	}
	
	/**
	 * StringBuffer appends a null string as the text "null", so parseDelimited gives back that
	 * four-letter string rather than null. A delimiter also follows the last field, limit.
	 */
	public String toDelimited() {
		return new StringBuffer()
				.append(this.title)
				.append(DownloadInfo.DELIMITER)
				.append(this.url)
				.append(DownloadInfo.DELIMITER)
				.append(this.type)
				.append(DownloadInfo.DELIMITER)
				.append(this.author)
				.append(DownloadInfo.DELIMITER)
				.append(this.size)
				.append(DownloadInfo.DELIMITER)
				.append(this.version)
				.append(DownloadInfo.DELIMITER)
				.append(this.checksum)
				.append(DownloadInfo.DELIMITER)
				.append(this.language)
				.append(DownloadInfo.DELIMITER)
				.append(this.count)
				.append(DownloadInfo.DELIMITER)
				.append(this.category)
				.append(DownloadInfo.DELIMITER)
				.append(this.iconUrl)
				.append(DownloadInfo.DELIMITER)
				.append(this.description)
				.append(DownloadInfo.DELIMITER)
				.append(this.thumbnail)
				.append(DownloadInfo.DELIMITER)
				.append(this.label)
				.append(DownloadInfo.DELIMITER)
				.append(this.note)
				.append(DownloadInfo.DELIMITER)
				.append(this.code)
				.append(DownloadInfo.DELIMITER)
				.append(this.level)
				.append(DownloadInfo.DELIMITER)
				.append(this.source)
				.append(DownloadInfo.DELIMITER)
				.append(this.rank)
				.append(DownloadInfo.DELIMITER)
				.append(this.state)
				.append(DownloadInfo.DELIMITER)
				.append(this.retries)
				.append(DownloadInfo.DELIMITER)
				.append(this.timeout)
				.append(DownloadInfo.DELIMITER)
				.append(this.mode)
				.append(DownloadInfo.DELIMITER)
				.append(this.attempts)
				.append(DownloadInfo.DELIMITER)
				.append(this.limit)
				.append(DownloadInfo.DELIMITER)
				.toString();
	}

	/**
	 * May return null when toJson caught an exception.
	 */
	@Override
	public Object getJsonValue() {
		return this.toJson();
	}
}
