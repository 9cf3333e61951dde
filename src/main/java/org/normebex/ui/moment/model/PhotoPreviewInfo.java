/*
 * Parcelable state for a photo preview: parallel lists of photo URLs and on-screen view
 * rectangles, plus the starting position. create pulls the URLs out of MediaFile items, and
 * isValid checks that the lists line up before use. writeToParcel and the Parcel constructor move
 * the three fields in the same order.
 */
package org.normebex.ui.moment.model;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PhotoPreviewInfo implements Parcelable {

    private List<String> photoUrls;
    private List<Rect> viewRects;
    /**
     * -1 means no position is chosen, and isValid rejects it.
     */
    private int currentPosition = -1;

    /**
     * Keeps the order of the list, so URL i pairs with rectangle i. Both lists must be non-null
     * because the constructor copies them.
     */
    public static PhotoPreviewInfo create(List<MediaFile> list, List<Rect> viewLocalRects, int currentPhotoPosition) {
        List<String> photoUrls = new ArrayList<>();
        for (MediaFile bean : list) {
            photoUrls.add(bean.getUrl());
        }
        return new PhotoPreviewInfo(photoUrls, viewLocalRects, currentPhotoPosition);
    }

    /**
     * Copies both lists, so later changes to the caller's lists do not affect this object. The
     * setters below store the passed list itself.
     */
    private PhotoPreviewInfo(List<String> photoUrls, List<Rect> viewLocalRects, int currentPhotoPosition) {
        this.photoUrls = new ArrayList<>(photoUrls);
        this.viewRects = new ArrayList<>(viewLocalRects);
        this.currentPosition = currentPhotoPosition;
    }

    private boolean isEmpty(List<?> datas) {
        return datas == null || datas.size() <= 0;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public List<String> getPhotoUrls() {
        return photoUrls;
    }

    /**
     * Returns 0 for a null or empty URL list.
     */
    public int getCount() {
        if (isEmpty(photoUrls)) {
            return 0;
        }
        return photoUrls.size();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<Rect> getViewRects() {
        return viewRects;
    }


    /**
     * Example: 3 URLs, 3 rectangles and position 1 give true; 3 URLs and 2 rectangles give false,
     * as does position -1.
     */
    public boolean isValid() {
        return !isEmpty(photoUrls) && !isEmpty(viewRects) && currentPosition != -1 && photoUrls.size() == viewRects.size();
    }

    public void setCurrentPosition(int currentPhotoPosition) {
        this.currentPosition = currentPhotoPosition;
    }

    public void setPhotoUrls(List<String> photoUrls) {
        this.photoUrls = photoUrls;
    }

    public void setViewRects(List<Rect> viewLocalRects) {
        this.viewRects = viewLocalRects;
    }

    /**
     * The order here (URLs, rectangles, position) must match the reads in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(this.photoUrls);
        dest.writeTypedList(this.viewRects);
        dest.writeInt(this.currentPosition);
    }

    protected PhotoPreviewInfo(Parcel in) {
        this.photoUrls = in.createStringArrayList();
        this.viewRects = in.createTypedArrayList(Rect.CREATOR);
        this.currentPosition = in.readInt();
    }

    /**
     * Android uses this to rebuild instances, and arrays of them, from a Parcel.
     */
    public static final Creator<PhotoPreviewInfo> CREATOR = new Creator<PhotoPreviewInfo>() {
        @Override
        public PhotoPreviewInfo createFromParcel(Parcel source) {
            return new PhotoPreviewInfo(source);
        }

        @Override
        public PhotoPreviewInfo[] newArray(int size) {
            return new PhotoPreviewInfo[size];
        }
    };
}
