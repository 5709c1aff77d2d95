/*
 * Stores DownloadInfo records and small integer mappings in several SharedPreferences files, each
 * named by a string id resolved through ResourceLoader.getString. Public methods only pick a file
 * and hand off to a private helper: upsertItem, writeItem, removeItem or replaceItem to write, and
 * loadItems, readItems, findItemIn or findByTagIn to read. replaceItem raises a stored record's
 * rank under canTransition, then records size and rank in a paired mapping file (7 to 12, 351 to
 * 352, 8 to 9). saveItem with DownloadCounters fills the same three mapping files, and drainQueue,
 * drainBacklog and drainUpdates each read one out as text and empty it. saveAll rewrites file 356
 * whole and stamps the time that isSavedToday checks.
 */
package com.ixvanor.cache;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Each DownloadInfo is stored in SharedPreferences under its size as a decimal string, with
 * toDelimited as the value. File names come from the strings resource.
 */
public class SavedItemStore {
    public SavedItemStore() {
        super();
    }

    public static DownloadInfo findItem(Context context, String url) {
        return SavedItemStore.findItemIn(context, url, ResourceLoader.getString(7));
    }

    private static DownloadInfo findItemIn(Context context, String key, String preferencesName) {
        DownloadInfo found;
        // A null or blank key matches nothing, and the file is not read.
        if((key == null) || (key.trim().equals(""))) {
            found = null;
        }
        else {
            DownloadInfo[] items = SavedItemStore.loadItems(context, preferencesName);
            if(items != null && 0 < items.length) {
                int count = items.length;
                int index = 0;
                while(true) {
                    if(index < count) {
                        found = items[index];
                        // Matches on the url field, not the preference key, and returns the first
                        // match found.
                        if(!key.equals(found.url)) {
                            ++index;
                            continue;
                        }
                        else {
                            return found;
                        }
                    }

                    break;
                }

                return null;
            }
            else {
                found = null;
            }
        }

        return found;
    }

    public static void saveItem(Context context, DownloadInfo download) {
        SavedItemStore.upsertItem(context, download, ResourceLoader.getString(7));
    }

    public static void saveItem(Context context, DownloadCounters[] results) {
        // successCount picks the file: 1 or 4, 2 and 3 each go to their own file, and other values
        // are ignored. failureCount is the key and retryCount the value.
        if(results != null && results.length >= 1) {
            int i;
            for(i = 0; i < results.length; ++i) {
                // A retryCount of -1 writes nothing, since addMapping ignores it.
                if(results[i].successCount == 1 || results[i].successCount == 4) {
                    SavedItemStore.addMapping(context, results[i].failureCount, results[i].retryCount, ResourceLoader.getString(12));
                }
                else if(results[i].successCount == 2) {
                    SavedItemStore.addMapping(context, results[i].failureCount, results[i].retryCount, ResourceLoader.getString(9));
                }
                else if(results[i].successCount == 3) {
                    SavedItemStore.addMapping(context, results[i].failureCount, results[i].retryCount, ResourceLoader.getString(352));
                }
            }
        }
    }

    // Appends value to the comma-separated list stored under key, unless it is already there.
    private static boolean addMapping(Context context, int key, int value, String preferencesName) {
        boolean committed;
        // A value of -1 writes nothing and returns false.
        if(value != -1) {
            SharedPreferences prefs = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // Finds the key by scanning all stored keys; if it is absent, a new list holding only
            // this value is written.
            Iterator<String> keys = prefs.getAll().keySet().iterator();
            while(true) {
                if(!keys.hasNext()) {
                    editor.putString("" + key, value + ",");
                    committed = editor.commit();
                    break;
                }

                String existingKey = keys.next();
                if(String.valueOf(key).equals(existingKey)) {
                    String existingValue = prefs.getString(existingKey, "");
                    // Example: "3,7," with value 9 becomes "3,7,9,"; with value 7 it stays as is,
                    // though the commit still runs and its result is returned.
                    if(!SavedItemStore.containsValue(AppUtils.split(existingValue, ","), "" + value)) {
                        editor.putString(existingKey, existingValue + value + ",");
                    }

                    committed = editor.commit();
                    break;
                }
            }
        }
        else {
            committed = false;
        }

        return committed;
    }

    private static boolean upsertItem(Context context, DownloadInfo download, String preferencesName) {
        boolean committed = false;
        SharedPreferences prefs = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        // A record whose size is -1 is not saved, and false is returned.
        if(download.size != -1) {
            SharedPreferences.Editor editor = prefs.edit();
            if(!prefs.contains("" + download.size)) {
                editor.putString("" + download.size, download.toDelimited());
            }
            else {
                String currentValue = prefs.getString("" + download.size, null);
                if(currentValue != null) {
                    DownloadInfo currentItem = new DownloadInfo();
                    // When a parsable copy is already stored, its rank overwrites the caller's
                    // before writing. This path therefore keeps the stored rank and also changes
                    // the passed object; an unparsable copy is simply overwritten.
                    if(currentItem.parseDelimited(currentValue)) {
                        download.rank = currentItem.rank;
                        editor.putString("" + download.size, download.toDelimited());
                    }
                    else {
                        editor.putString("" + download.size, download.toDelimited());
                    }
                }
            }

            committed = editor.commit();
        }

        return committed;
    }

    private static boolean replaceItem(Context context, DownloadInfo download, String sourceName, String targetName) {
        boolean committed = false;
        if(download != null) {
            SharedPreferences prefs = context.getSharedPreferences(sourceName, Context.MODE_PRIVATE);
            String sizeKey = "" + download.size;
            // Only a record already stored under the same size key in the source file can be
            // replaced; any other case returns false.
            if(prefs.contains(sizeKey)) {
                // loadItems may clear the whole source file if any stored value fails to parse.
                DownloadInfo[] items = SavedItemStore.loadItems(context, sourceName);
                if(items != null) {
                    int count = items.length;
                    int index = 0;
                    while(true) {
                        if(index < count) {
                            DownloadInfo existing = items[index];
                            if(existing.size != download.size) {
                                ++index;
                                continue;
                            }
                            else if((existing.rank == 4) || !SavedItemStore.canTransition(existing, download)) {
                                return committed;
                            }
                            else {
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.remove(sizeKey);
                                // The remove and put on the same key in one editor leave the new
                                // record stored.
                                editor.putString(sizeKey, download.toDelimited());
                                // The mapping file is committed on its own before the source
                                // editor, and its result does not affect the return value.
                                SavedItemStore.addMapping(context, download.size, download.rank, targetName);
                                committed = editor.commit();
                            }

                            break;
                        }

                        break;
                    }
                }
            }
        }

        return committed;
    }

    public static boolean saveAll(Context context, DownloadInfo[] downloads) {
        SharedPreferences.Editor editor = context.getSharedPreferences(ResourceLoader.getString(356), Context.MODE_PRIVATE).edit();
        // The file is cleared and committed first, so it is briefly empty; the same editor then
        // collects the new contents.
        editor.clear();
        editor.commit();
        DownloadInfo item = null;
        int count = downloads.length;
        int index = 0;
        while(index < count) {
            item = downloads[index];
            // Records with equal sizes share a key, so the later one in the array wins.
            editor.putString("" + item.size, item.toDelimited());
            ++index;
        }

        // loadItems skips this key when reading the records back.
        editor.putLong(ResourceLoader.getString(357), System.currentTimeMillis());
        return editor.commit();
    }

    // A rank may only rise; reaching 3 requires 2 and reaching 4 requires 3.
    private static boolean canTransition(DownloadInfo existing, DownloadInfo replacement) {
        // Examples: 1 to 2 passes, 1 to 3 fails because 3 needs 2, 3 to 4 passes, and 2 to 2 fails
        // because the rank must rise.
        return existing.rank < replacement.rank && ((replacement.rank != 3 || existing.rank == 2) && (replacement.rank != 4 || existing.rank == 3));
    }

    private static boolean containsValue(String[] values, String value) {
        boolean found = false;
        // A null or empty value is never found, and null or empty candidates are passed over.
        if(value != null && !"".equals(value)) {
            int count = values.length;
            int index = 0;
            while(true) {
                if(index < count) {
                    String candidate = values[index];
                    if(candidate != null && !"".equals(candidate) && value.equals(candidate)) {
                        found = true;
                    }
                    else {
                        ++index;
                        continue;
                    }
                }
                
                break;
            }
        }

        return found;
    }

    public static DownloadInfo[] loadAll(Context context) {
        // Returns null rather than an empty array when file 7 holds nothing.
        return SavedItemStore.loadItems(context, ResourceLoader.getString(7));
    }

    public static DownloadInfo findByTag(Context context, String tag) {
        return SavedItemStore.findByTagIn(context, tag, ResourceLoader.getString(10));
    }

    private static DownloadInfo findByTagIn(Context context, String tag, String preferencesName) {
        DownloadInfo found;
        if((tag == null) || (tag.trim().equals(""))) {
            found = null;
        }
        else {
            List<DownloadInfo> items = SavedItemStore.readItems(context, preferencesName);
            // readItems gives null for an empty file or for one with any unparsable record, and
            // the search then finds nothing.
            if(items != null && items.size() > 0) {
                Iterator<DownloadInfo> iterator = items.iterator();
                while(true) {
                    if(iterator.hasNext()) {
                        DownloadInfo item = iterator.next();
                        // Matches on the version field rather than url.
                        if(!tag.equals(item.version)) {
                            continue;
                        }

                        found = item;
                        break;
                    }

                    found = null;
                    break;
                }

                return found;
            }
            else {
                found = null;
            }
        }

        return found;
    }

    public static String drainQueue(Context context) {
        return SavedItemStore.drainFile(context, ResourceLoader.getString(12));
    }

    public static boolean updateItem(Context context, DownloadInfo download) {
        // Raises a record's rank in file 7 and logs its size and rank in file 12, which drainQueue
        // reads out.
        return SavedItemStore.replaceItem(context, download, ResourceLoader.getString(7), ResourceLoader.getString(12));
    }

    private static boolean writeItem(Context context, DownloadInfo download, String preferencesName) {
        SharedPreferences.Editor editor = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit();
        // Unlike upsertItem, writes the record as given, with no size -1 check and no rank carried
        // over.
        editor.putString("" + download.size, download.toDelimited());
        return editor.commit();
    }

    public static DownloadInfo[] getQueue(Context context) {
        return SavedItemStore.loadItems(context, ResourceLoader.getString(351));
    }

    public static DownloadInfo findInQueue(Context context, String url) {
        return SavedItemStore.findItemIn(context, url, ResourceLoader.getString(351));
    }

    /**
     * Overwrites any record of the same size in file 10.
     */
    public static void storeItem(Context context, DownloadInfo download) {
        SavedItemStore.writeItem(context, download, ResourceLoader.getString(10));
    }

    private static void removeItem(Context context, DownloadInfo download, String preferencesName) {
        SharedPreferences.Editor editor = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit();
        editor.putString("" + download.size, download.toDelimited());
        editor.remove("" + download.size);
        editor.commit();
    }

    public static String drainBacklog(Context context) {
        return SavedItemStore.drainFile(context, ResourceLoader.getString(352));
    }

    public static DownloadInfo findInArchive(Context context, String tag) {
        return SavedItemStore.findByTagIn(context, tag, ResourceLoader.getString(353));
    }

    public static void removeStored(Context context, DownloadInfo download) {
        SavedItemStore.removeItem(context, download, ResourceLoader.getString(10));
    }

    /**
     * Reads what saveAll last wrote, without the timestamp key.
     */
    public static DownloadInfo[] loadSnapshot(Context context) {
        DebugLog.log(ResourceLoader.getString(358));
        return SavedItemStore.loadItems(context, ResourceLoader.getString(356));
    }

    public static DownloadInfo findInPrimary(Context context, String tag) {
        return SavedItemStore.findByTagIn(context, tag, ResourceLoader.getString(11));
    }

    public static void saveQueued(Context context, DownloadInfo download) {
        // The upsert rules of saveItem apply here to file 351, so a stored rank is kept.
        SavedItemStore.upsertItem(context, download, ResourceLoader.getString(351));
    }

    public static boolean isSavedToday(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(ResourceLoader.getString(356), Context.MODE_PRIVATE);
        long lastSaveTime = prefs.getLong(ResourceLoader.getString(357), 0);
        Date lastSaveDate = new Date(lastSaveTime);
        Date today = new Date(System.currentTimeMillis());
        // Compares year, month and day of month in the default time zone; with no stored time, 0
        // (the epoch) is used.
        return lastSaveDate.getYear() == today.getYear() && lastSaveDate.getMonth() == today.getMonth() && lastSaveDate.getDate() == today.getDate();
    }

    public static DownloadInfo findByKey(Context context, String url) {
        return SavedItemStore.findItemIn(context, url, ResourceLoader.getString(8));
    }

    public static boolean updateQueued(Context context, DownloadInfo download) {
        // Makes the same rank transition as updateItem, from file 351 with mappings in 352, which
        // drainBacklog reads out.
        return SavedItemStore.replaceItem(context, download, ResourceLoader.getString(351), ResourceLoader.getString(352));
    }

    public static String drainUpdates(Context context) {
        return SavedItemStore.drainFile(context, ResourceLoader.getString(9));
    }

    private static DownloadInfo[] loadItems(Context context, String preferencesName) {
        DownloadInfo[] items;
        SharedPreferences prefs = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        Map<String, ?> all = prefs.getAll();
        if(all != null && all.size() > 0) {
            Iterator<String> keys = all.keySet().iterator();
            List<DownloadInfo> list = new ArrayList<DownloadInfo>();
            while(keys.hasNext()) {
                String key = keys.next();
                // Skips the timestamp that saveAll stores as a long, since getString would throw
                // ClassCastException on it.
                if(!ResourceLoader.getString(357).equals(key)) {
                    String value = prefs.getString(key, null);
                    DownloadInfo item = new DownloadInfo();
                    if(item.parseDelimited(value)) {
                        // The size comes from the preference key; a non-numeric key throws
                        // NumberFormatException.
                        item.size = Integer.valueOf(key);
                        list.add(item);
                    }
                    else {
                        // One unparsable value clears the whole file in its own commit; records
                        // parsed before it are still returned.
                        prefs.edit().clear().commit();
                    }
                }
            }

            items = list.toArray(new DownloadInfo[list.size()]);
        }
        else {
            // A missing or empty file gives null, not an empty array.
            items = null;
        }

        return items;
    }

    // Returns every stored value as "key,value;" and clears the preferences.
    private static String drainFile(Context context, String preferencesName) {
        StringBuffer buffer = new StringBuffer();
        SharedPreferences prefs = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        Iterator<String> keys = prefs.getAll().keySet().iterator();
        while(keys.hasNext()) {
            String key = keys.next();
            // Example: key "5" holding values 3 and 9 adds "5,3;5,9;" to the result.
            String[] values = AppUtils.split(prefs.getString(key, ""), ",");
            int count = values.length;
            int index = 0;
            while(index < count) {
                buffer.append(key + "," + values[index] + ";");
                ++index;
            }
        }

        SharedPreferences.Editor editor = prefs.edit();
        // Clearing after the read means each stored value is returned by one drain only.
        editor.clear();
        editor.commit();
        return buffer.toString();
    }

    public static void archiveItem(Context context, DownloadInfo download) {
        // Writes to file 353, which findInArchive and removeArchived also use.
        SavedItemStore.writeItem(context, download, ResourceLoader.getString(353));
    }

    public static DownloadInfo[] loadPending(Context context) {
        return SavedItemStore.loadItems(context, ResourceLoader.getString(8));
    }

    public static void removeArchived(Context context, DownloadInfo download) {
        SavedItemStore.removeItem(context, download, ResourceLoader.getString(353));
    }

    private static List<DownloadInfo> readItems(Context context, String name) {
        List<DownloadInfo> items;
        SharedPreferences prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        Map<String, ?> all = prefs.getAll();
        if(all != null && all.size() > 0) {
            Iterator<String> keys = all.keySet().iterator();
            List<DownloadInfo> list = new ArrayList<DownloadInfo>();
            while(keys.hasNext()) {
                // Unlike loadItems, no key is skipped and size is not set from the key.
                String value = prefs.getString(keys.next(), null);
                DownloadInfo item = new DownloadInfo();
                if(item.parseDelimited(value)) {
                    try {
                        list.add(item);
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }
                }
                else {
                    // A parse failure here clears the file and discards even the records already
                    // read.
                    prefs.edit().clear().commit();
                    return null;
                }
            }

            items = list;
        }
        else {
            items = null;
        }

        return items;
    }

    public static void saveToStage(Context context, DownloadInfo download) {
        // The same upsert rules apply to file 8, so a stored rank is kept.
        SavedItemStore.upsertItem(context, download, ResourceLoader.getString(8));
    }

    public static boolean updateStage(Context context, DownloadInfo download) {
        // Makes the same rank transition from file 8, with mappings in 9, which drainUpdates reads
        // out.
        return SavedItemStore.replaceItem(context, download, ResourceLoader.getString(8), ResourceLoader.getString(9));
    }

    public static void saveToArchive(Context context, DownloadInfo download) {
        // Writes to file 11, the file that findInPrimary and removeFromPrimary use, not the one
        // findInArchive reads.
        SavedItemStore.writeItem(context, download, ResourceLoader.getString(11));
    }

    public static void removeFromPrimary(Context context, DownloadInfo download) {
        SavedItemStore.removeItem(context, download, ResourceLoader.getString(11));
    }
}
