/*
 * Wraps one image URL as an IThumbViewInfo for the preview library, and makes it Parcelable so it
 * can travel in an Intent. Only the URL goes into the parcel. Bounds are always an empty Rect and
 * the video URL is always null, so a parcel round trip loses nothing.
 */
package com.bravimex.android.ape_teacher.Base;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.previewlibrary.enitity.IThumbViewInfo;

/**
 * One image URL or path for the full screen preview.
 */
public class MediaFileBase implements IThumbViewInfo {

    private String url;

    public MediaFileBase(String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }

    // no thumbnail position is known: an empty rect
    @Override
    public Rect getBounds() {
        return new Rect();
    }

    // images only
    @Override
    public String getVideoUrl() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel holds one string, and createFromParcel reads exactly that one back, so the
        // two must change together.
        dest.writeString(url);
    }

    public static final Parcelable.Creator<MediaFileBase> CREATOR = new Parcelable.Creator<MediaFileBase>() {
        @Override
        public MediaFileBase createFromParcel(Parcel source) {
            return new MediaFileBase(source.readString());
        }

        @Override
        public MediaFileBase[] newArray(int size) {
            return new MediaFileBase[size];
        }
    };
}
