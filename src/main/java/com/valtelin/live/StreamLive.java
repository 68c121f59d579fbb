/*
 * Parcelable value holding one stream's package name, launch action, layout id, tag and background
 * drawable, so it can travel in a fragment's arguments bundle.
 */
package com.valtelin.live;

import android.os.Parcel;
import android.os.Parcelable;

public class StreamLive implements Parcelable {
	String packageName;
	String intentName;
	int layoutId;
	String appTag;
	int backgroundImageId;
	
	public StreamLive(String appTag, String packageName, String intentName, int layoutId, int backgroundImageId) {
		super();
		this.packageName = packageName;
		this.intentName = intentName;
		this.appTag = appTag;
		this.layoutId = layoutId;
		this.backgroundImageId = backgroundImageId;
	}
	
	/**
	 * Reads fields in the exact order writeToParcel writes them (package, tag, action, layout,
	 * background), which differs from the constructor's order; changing one sequence without the
	 * other puts values into the wrong fields.
	 */
	public StreamLive(Parcel in) {
		this.packageName = in.readString();
        this.appTag = in.readString();
        this.intentName = in.readString();
        this.layoutId = in.readInt();
        this.backgroundImageId = in.readInt();
	}
	
	public static final Creator<StreamLive> CREATOR = new Creator<StreamLive>() {

        public StreamLive createFromParcel(Parcel source) {
            return new StreamLive(source);
      }

        public StreamLive[] newArray(int size) {
            return new StreamLive[size];
        }
    };
    
	  @Override
	  public int describeContents() {
	    // No file descriptors are written, so no content flags.
	    return 0;
	  }

	  @Override
	  public void writeToParcel(Parcel dest, int flags) {
		  dest.writeString(packageName);
		  dest.writeString(appTag);
		  dest.writeString(intentName);
		  dest.writeInt(layoutId);
		  dest.writeInt(backgroundImageId);
	      
	  }

	public String getPackageName() {
		return packageName;
	}
	
	public String getIntentName() {
		return intentName;
	}
	
	public int getLayoutId() {
		return layoutId;
	}

	public String getAppTag() {
		return appTag;
	}

	public int getBackgroundImageId() {
		return backgroundImageId;
	}
	
}
