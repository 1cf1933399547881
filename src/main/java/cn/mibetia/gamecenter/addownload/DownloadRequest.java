/*
 * Describes one ad APK download: the ad item, the file it is saved to and the reference number
 * DownloadManager2 assigns, with the name and URL read from the item. It can travel in a Parcel,
 * where CREATOR rebuilds it by reading the same three fields in the order writeToParcel writes
 * them.
 */
package cn.mibetia.gamecenter.addownload;

import android.os.Parcel;
import android.os.Parcelable;

import cn.mibetia.gamecenter.open.EWanAdItem;

public class DownloadRequest implements Parcelable {

	public static final Parcelable.Creator<DownloadRequest> CREATOR = new Parcelable.Creator<DownloadRequest>() {

		@Override
		public DownloadRequest createFromParcel(Parcel source) {
			return readFromParcel(source);
		}

		@Override
		public DownloadRequest[] newArray(int size) {
			return newTypedArray(size);
		}

		public DownloadRequest[] newTypedArray(int size) {
			return new DownloadRequest[size];
		}

		// Reads must mirror writeToParcel's order: the serializable item, then the target file
		// string, then the reference int.
		public DownloadRequest readFromParcel(Parcel source) {
			DownloadRequest request = new DownloadRequest();
			request.setItem((EWanAdItem) source.readSerializable());
			request.setTargetFile(source.readString());
			request.setReference(source.readInt());
			return request;
		}

	};

	private EWanAdItem item;
	private String targetFile;
	private int reference;

	/**
	 * Leaves item null, so getName and getUrl throw until setItem is called.
	 */
	public DownloadRequest() {
		super();
	}

	public DownloadRequest(EWanAdItem item) {
		this.item = item;
	}

	public DownloadRequest(EWanAdItem item, String targetFile) {
		this.item = item;
		this.targetFile = targetFile;
	}

	public String getName() {
		return item.getName();
	}

	/**
	 * DownloadManager2 uses this as its dedup key, and DownloadTask2 opens its connection on it.
	 */
	public String getUrl() {
		return item.getDownloadurl();
	}

	public String getTargetFile() {
		return targetFile;
	}

	public void setTargetFile(String targetFile) {
		this.targetFile = targetFile;
	}

	public int getReference() {
		return reference;
	}

	public void setReference(int reference) {
		this.reference = reference;
	}

	public EWanAdItem getItem() {
		return item;
	}

	public void setItem(EWanAdItem item) {
		this.item = item;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(item);
		dest.writeString(targetFile);
		dest.writeInt(reference);
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("DownloadRequest");
		sb.append("{");
		sb.append(super.toString()).append(',');
		sb.append("item=").append(item);
		sb.append(", targetFile='").append(targetFile).append('\'');
		sb.append(", reference=").append(reference);
		sb.append('}');
		return sb.toString();
	}
}
