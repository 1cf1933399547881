/*
 * Maps one row of the "_config_info" table through ORMLite and carries a domain, a download URL
 * prefix, download text, an integer version and an OPDSInfo string. getItemConfigList parses
 * OPDSInfo into title and URL pairs (ItemConfig) the first time it is called and keeps the parsed
 * list in a field that is not stored in the table. The class is Serializable, so the parsed list
 * travels with the object once it has been built.
 */
package com.pelverix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "_config_info")
public class ConfigInfo implements Serializable{

	/**
	 * Pairs a title with a URL, both taken from one entry of OPDSInfo. The class is Serializable
	 * because ConfigInfo holds a list of these objects.
	 */
	public static class ItemConfig implements Serializable {
		private String title;
		private String url;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
		
		public ItemConfig(){
			
		}

		public ItemConfig(String title, String url) {
			this.title = title;
			this.url = url;
		}

	}

	private static final long serialVersionUID = 1L;
	@DatabaseField(columnName = "_id", id = true)
	private int id = 1;
	@DatabaseField(columnName = "_domain")
	private String domain;
	@DatabaseField(columnName = "downloadurlprefix")
	private String downloadurlprefix;
	@DatabaseField(columnName = "downloadingInfo")
	private String downloadingInfo;
	@DatabaseField(columnName = "ver")
	private int ver;

	@DatabaseField(columnName = "OPDSInfo")
	private String OPDSInfo;

	/**
	 * Has no column annotation and is filled on first use by getItemConfigList. It is cached until
	 * the object is dropped.
	 */
	List<ItemConfig> itemConfigList;

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getDownloadurlprefix() {
		return downloadurlprefix;
	}

	public void setDownloadurlprefix(String downloadurlprefix) {
		this.downloadurlprefix = downloadurlprefix;
	}

	public String getDownloadingInfo() {
		return downloadingInfo;
	}

	public void setDownloadingInfo(String downloadingInfo) {
		this.downloadingInfo = downloadingInfo;
	}

	public int getVer() {
		return ver;
	}

	public void setVer(int ver) {
		this.ver = ver;
	}

	public String getOPDSInfo() {
		return OPDSInfo;
	}

	public void setOPDSInfo(String oPDSInfo) {
		OPDSInfo = oPDSInfo;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public List<ItemConfig> getItemConfigList() {
		if (itemConfigList != null) {
			return itemConfigList;
		}
		// When the string is null or blank, the method returns null and caches nothing.
		if (OPDSInfo == null || OPDSInfo.trim().length() == 0) {
			return null;
		}
		// Entries are split on CRLF and each entry on "::", so "A::u1\r\nB::u2" gives two items.
		// An entry without "::" is skipped.
		String[] itemArray = OPDSInfo.split("\r\n");
		// The list is created before the loop, so if no entry holds "::" the method returns and
		// caches an empty list, not null.
		itemConfigList = new ArrayList<ConfigInfo.ItemConfig>();
		for (String item : itemArray) {
			// Parts after the second one are dropped, so "A::u1::x" gives the title "A" and the
			// URL "u1".
			String[] sArr = item.split("::");
			if (sArr.length < 2) {
				continue;
			}
			ItemConfig ic = new ItemConfig(sArr[0], sArr[1]);
			itemConfigList.add(ic);
		}
		return itemConfigList;
	}

}
