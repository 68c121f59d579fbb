/*
 * Immutable video entry holding an ID, title, show name, stream URL, ad and tag settings and cast
 * options, passed between screens as a Parcelable. writeToParcel writes the eleven strings and
 * then the castEnable byte. The private Parcel constructor reads them back in exactly that order,
 * and CREATOR exposes that constructor to Android's unparceling.
 */
package com.velsarix.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoListItem implements Parcelable {

	public final String remoteID, title, showName, url, overlayAdUnitId, overlayAdSize,
			prerollTag, posterTag, productTag, tickerTag, castWallPaper;

	public final boolean castEnable;

	public VideoListItem(String remoteID, String title, String showName,
			String url, String overlayAdUnitId, String overlayAdSize, String prerollTag,
			String posterTag, String productTag, String tickerTag,
			String castWallPaper, boolean castEnable) {
		this.remoteID = remoteID;
		this.title = title;
		this.showName = showName;
		this.url = url;
		this.overlayAdUnitId = overlayAdUnitId;
		this.overlayAdSize = overlayAdSize;
		this.prerollTag = prerollTag;
		this.posterTag = posterTag;
		this.productTag = productTag;
		this.tickerTag = tickerTag;
		this.castWallPaper = castWallPaper;
		this.castEnable = castEnable;
	}

	/**
	 * Field order must match writeToParcel exactly; a new field has to go at the same position in
	 * both, or every later value shifts.
	 */
	private VideoListItem(Parcel parcel) {
		remoteID = parcel.readString();
		title = parcel.readString();
		showName = parcel.readString();
		url = parcel.readString();
		overlayAdUnitId = parcel.readString();
		overlayAdSize = parcel.readString();
		prerollTag = parcel.readString();
		posterTag = parcel.readString();
		productTag = parcel.readString();
		tickerTag = parcel.readString();
		castWallPaper = parcel.readString();
		// The boolean travels as one byte, 1 for true and 0 for false, and any nonzero byte reads
		// back as true.
		castEnable = parcel.readByte() != 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(remoteID);
		out.writeString(title);
		out.writeString(showName);
		out.writeString(url);
		out.writeString(overlayAdUnitId);
		out.writeString(overlayAdSize);
		out.writeString(prerollTag);
		out.writeString(posterTag);
		out.writeString(productTag);
		out.writeString(tickerTag);
		out.writeString(castWallPaper);
		out.writeByte((byte) (castEnable ? 1 : 0));
	}

	public static final Creator<VideoListItem> CREATOR = new Creator<VideoListItem>() {
		@Override
		public VideoListItem createFromParcel(Parcel in) {
			return new VideoListItem(in);
		}

		@Override
		public VideoListItem[] newArray(int size) {
			return new VideoListItem[size];
		}
	};

}
