/*
 * Process-wide singleton that keeps parsed server data in memory: ad lists keyed by position, game
 * info by id, and several single lists. The field getters and setters are synchronized on the
 * instance. It also lazily builds an array of packet ids from installed apps. For each APK path
 * from InstalledAppScanner, it reads the first line of the assets entry ending in cw_packetid.txt,
 * and after a load it runs an update check.
 */
package cn.mibetia.gamecenter.helper;

import android.content.Context;

import cn.mibetia.gamecenter.model.CategoryItem;
import cn.mibetia.gamecenter.bean.AdBannerList;
import cn.mibetia.gamecenter.bean.AdFeedList;
import cn.mibetia.gamecenter.bean.AdGroupList;
import cn.mibetia.gamecenter.bean.AdPopupList;
import cn.mibetia.gamecenter.bean.AdSlotList;
import cn.mibetia.gamecenter.bean.AppInfo;
import cn.mibetia.gamecenter.bean.GiftList;
import cn.mibetia.gamecenter.bean.TextModel;
import cn.mibetia.gamecenter.bean.TopicList;
import cn.mibetia.gamecenter.util.AppUtils;
import cn.mibetia.gamecenter.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 缓存
 */
public class CacheManager {

	private static final String TAG = CacheManager.class.getSimpleName();

	private TextModel gameInfo = null;
	private GiftList updateInfo = null;
	private Map<Integer, AppInfo> gameMap = null;
	private TopicList categoryInfo = null;
	private AdGroupList detailInfo = null;
	private AdSlotList bannerInfo = null;
	private AdPopupList noticeInfo = null;

	private AdBannerList promoInfo = null;

	private static CacheManager instance = null;

	/**
	 * Stays null until loadPacketIds finds a scanner map; that null check is what limits loading
	 * to once. If the map is null, the next call tries again.
	 */
	private String[] packetIds = null;

	/**
	 * Starts at 1, and reset() returns it to 1 while clearing ready; incrementCounter has no upper
	 * bound.
	 */
	private int counter = 1;

	private boolean ready = false;

	/**
	 * Created on the first putAdRecord, so getAdRecord returns null both before any put and for an
	 * unknown mid.
	 */
	private Map<Integer, AdFeedList> adRecords = null;

	private CacheManager() {
		packetIds = null;
	}

	public synchronized void putAdRecord(int mid, AdFeedList item) {

		if (this.adRecords == null) {
			this.adRecords = new HashMap<Integer, AdFeedList>();
		}

		// A second put for the same mid replaces the earlier list.
		this.adRecords.put(mid, item);
	}

	public synchronized AdFeedList getAdRecord(int mid) {

		if (adRecords == null) {
			return null;
		}
		return adRecords.get(mid);
	}

	public synchronized void markReady() {
		ready = true;
	}

	public synchronized boolean isReady() {
		return ready;
	}

	public synchronized void incrementCounter() {
		counter++;
	}

	public synchronized int getCounter() {
		return counter;
	}

	public synchronized void reset() {
		ready = false;
		counter = 1;
	}

	public synchronized AdSlotList getBannerInfo() {
		return bannerInfo;
	}

	public synchronized AdPopupList getNoticeInfo() {
		return noticeInfo;
	}

	public synchronized AdBannerList getPromoInfo() {
		return promoInfo;
	}

	/**
	 * The context argument is not read by these setters; each call replaces the stored list.
	 */
	public synchronized void setBannerInfo(Context context, AdSlotList promoList) {
		bannerInfo = promoList;
	}

	public synchronized void setNoticeInfo(Context context, AdPopupList promoList) {
		noticeInfo = promoList;
	}

	public synchronized void setPromoInfo(Context context, AdBannerList promoList) {
		promoInfo = promoList;
	}

	/**
	 * Synchronized on the class, so concurrent first calls still share one instance.
	 */
	public static synchronized CacheManager getInstance() {
		if (null == instance) {
			instance = new CacheManager();
		}
		return instance;
	}

	public synchronized AdGroupList getDetailInfo(Context context) {
		return detailInfo;
	}

	public synchronized void setDetailInfo(Context context, AdGroupList detailInfo) {
		this.detailInfo = detailInfo;
	}

	public synchronized TextModel getGameInfo(Context context) {
		return gameInfo;
	}

	public synchronized void setGameInfo(Context context, TextModel gameInfo) {
		this.gameInfo = gameInfo;
	}

	public synchronized GiftList getUpdateInfo(Context context) {
		return updateInfo;
	}

	/**
	 * Unlike the other setters, this one stores the first list object itself and appends each item
	 * of later lists to it. For example, pages of 10 and then 5 items give one stored list of 15.
	 * A null list passed after the first call reaches getItems and throws NullPointerException.
	 */
	public synchronized void setUpdateInfo(Context context, GiftList updateInfo) {
		if (this.updateInfo == null) {
			this.updateInfo = updateInfo;
		} else {
			for (CategoryItem item : updateInfo.getItems()) {
				this.updateInfo.getItems().add(item);
			}
		}
	}

	public synchronized AppInfo getGame(Context context, int appId) {

		if (gameMap == null) {
			return null;
		}

		return gameMap.get(appId);
	}

	public synchronized void putGame(Context context, int appId, AppInfo appInfo) {

		if (gameMap == null) {
			gameMap = new HashMap<Integer, AppInfo>();
		}

		// A duplicate appId replaces the earlier AppInfo.
		gameMap.put(appId, appInfo);
	}

	public synchronized TopicList getCategoryInfo(Context context) {
		return categoryInfo;
	}

	public synchronized void setCategoryInfo(Context context, TopicList categoryInfo) {
		this.categoryInfo = categoryInfo;
	}

	public void ensurePacketIds(Context context) {
		if (packetIds == null) {
			loadPacketIds(context);
		}
	}

	/**
	 * The array length equals the number of installed apps, and slots are filled in the map's
	 * iteration order. An app whose APK cannot be opened or has no matching entry leaves null in
	 * its slot. For example, three apps with one lacking the file give an array of length 3
	 * holding one null.
	 */
	private void loadPacketIds(Context context) {
		InstalledAppScanner scanner = InstalledAppScanner.getInstance(context);
		Map<String, AppUtils.AppInfo> installedAppMap = scanner.getAppMap();

		if (installedAppMap != null) {
			packetIds = new String[installedAppMap.size()];
			int pIndex = 0;
			for (Map.Entry<String, AppUtils.AppInfo> entry : installedAppMap.entrySet()) {
				AppUtils.AppInfo appInfo = entry.getValue();
				String packetId = readPacketId(appInfo.path);
				packetIds[pIndex++] = packetId;
			}

			for (String packetId : packetIds) {
				Logger.e(TAG, "packetid = " + packetId);
			}

			// Runs once per successful load, after the array is complete.
			UpdateOperate.checkUpdate(context);
		} else {
			Logger.e(TAG, "initLocalAppPacketid===>\tlocalAppMap=null");
		}
	}

	/**
	 * The first entry whose name starts with assets and ends with cw_packetid.txt wins, and only
	 * its first line is returned. That line is null if the file is empty. The method also returns
	 * null when the path cannot be opened as a zip or when no entry matches.
	 */
	private String readPacketId(String path) {
		Logger.e(TAG, "path " + path);
		String packetid = null;
		ZipFile zipFile;
		try {
			zipFile = new ZipFile(path);
		} catch (IOException e1) {
			e1.printStackTrace();
			return null;
		}
		Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
		while (enumeration.hasMoreElements()) {
			ZipEntry entry = enumeration.nextElement();
			try {
				String zipEntryName = entry.getName();
				if (zipEntryName.startsWith("assets") && zipEntryName.endsWith("cw_packetid.txt")) {
					InputStream stream = zipFile.getInputStream(entry);
					BufferedReader br = new BufferedReader(new InputStreamReader(stream));
					packetid = br.readLine();
					// Closed here because the early return skips the close after the loop.
					zipFile.close();
					return packetid;
				}
			} catch (IOException e) {
				e.printStackTrace();
				// a read error ends the scan without a packet id
				break;
			}
		}

		try {
			zipFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 返回所有游戏包id
	 */
	public String[] getPacketIds(Context context) {
		// Same lazy load as ensurePacketIds, but the array is returned; it can still be null when
		// the scanner had no map.
		if (packetIds == null) {
			loadPacketIds(context);
		}
		return packetIds;
	}

}
