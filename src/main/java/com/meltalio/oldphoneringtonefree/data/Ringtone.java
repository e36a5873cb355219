/*
 * A catalogue entry that moves three ways. It goes to the database as ContentValues
 * (getLegacyValues for the older schema, getValues adding length), comes back from Room through
 * the constructor and setId, and travels between components as a Parcelable. The id is not a
 * constructor argument, so it stays 0 until setId. The downloading flag is written to the parcel
 * but never to any column.
 */
package com.meltalio.oldphoneringtonefree.data;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * One row of the ringtones table. Fields follow RingtonesDB_Impl's columns in order: fileName,
 * categoryName, categoryIndex, locationOriginal, locationFilesystem, downloadId, isRewarded,
 * isFavorite, isDownloaded, length. localUri is the file-system location, the same column as
 * assetName. downloading is not stored.
 */
public final class Ringtone implements Parcelable {

    /**
     * 0 for an entry that has not been saved; the DAO's insert binds 0 as NULL.
     */
    private long id;
    private String name;
    private String categoryName;
    private int categoryIndex;
    private String url;
    private String assetName;
    /**
     * Boxed so that a missing download can be stored as SQL NULL.
     */
    private Long downloadId;
    /**
     * Stored in the isRewarded column.
     */
    private boolean online;
    private boolean favorite;
    private boolean downloaded;
    private int length;
    private boolean downloading;

    public Ringtone(String name, String categoryName, int categoryIndex, String url, String assetName,
                    Long downloadId, boolean online, boolean favorite, boolean downloaded, int length) {
        this.name = name;
        this.categoryName = categoryName;
        this.categoryIndex = categoryIndex;
        this.url = url;
        this.assetName = assetName;
        this.downloadId = downloadId;
        this.online = online;
        this.favorite = favorite;
        this.downloaded = downloaded;
        this.length = length;
    }

    /** Columns of a version 2 table, which has no length yet. */
    public final ContentValues getLegacyValues() {
        ContentValues values = new ContentValues();
        values.put("fileName", name);
        values.put("categoryName", categoryName);
        values.put("categoryIndex", categoryIndex);
        values.put("locationOriginal", url);
        values.put("locationFilesystem", assetName);
        // Putting a null Long stores a NULL value for the column.
        values.put("downloadId", downloadId);
        values.put("isRewarded", online);
        values.put("isFavorite", favorite);
        values.put("isDownloaded", downloaded);
        return values;
    }

    /** Columns of a version 3 table, with the length. */
    public final ContentValues getValues() {
        // Starts from the legacy columns, so the two sets differ only by length.
        ContentValues values = getLegacyValues();
        values.put("length", length);
        return values;
    }

    public final long getId() {
        return id;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final String getName() {
        return name;
    }

    public final String getCategoryName() {
        return categoryName;
    }

    public final int getCategoryIndex() {
        return categoryIndex;
    }

    public final String getUrl() {
        return url;
    }

    public final String getAssetName() {
        return assetName;
    }

    public final String getLocalUri() {
        return assetName;
    }

    public final void setLocalUri(String localUri) {
        this.assetName = localUri;
    }

    public final Long getDownloadId() {
        return downloadId;
    }

    public final void setDownloadId(Long downloadId) {
        this.downloadId = downloadId;
    }

    public final boolean getOnline() {
        return online;
    }

    public final boolean getFavorite() {
        return favorite;
    }

    public final boolean getDownloaded() {
        return downloaded;
    }

    public final void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public final int getLength() {
        return length;
    }

    public final boolean getDownloading() {
        return downloading;
    }

    public final void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Ringtone)) {
            return false;
        }
        Ringtone that = (Ringtone) other;
        // Compares every field, including id and downloading. Two entries with the same content
        // but different ids are therefore not equal.
        return id == that.id && categoryIndex == that.categoryIndex && online == that.online
                && favorite == that.favorite && downloaded == that.downloaded && length == that.length
                && downloading == that.downloading && Objects.equals(name, that.name)
                && Objects.equals(categoryName, that.categoryName) && Objects.equals(url, that.url)
                && Objects.equals(assetName, that.assetName) && Objects.equals(downloadId, that.downloadId);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal entries hash alike.
        return Objects.hash(id, name, categoryName, categoryIndex, url, assetName, downloadId, online,
                favorite, downloaded, length, downloading);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order here must match createFromParcel exactly: the id first, then the ten
        // constructor values, then downloading.
        out.writeLong(id);
        out.writeString(name);
        out.writeString(categoryName);
        out.writeInt(categoryIndex);
        out.writeString(url);
        out.writeString(assetName);
        // writeValue tags the value's type, so a null downloadId comes back as null from
        // readValue.
        out.writeValue(downloadId);
        out.writeInt(online ? 1 : 0);
        out.writeInt(favorite ? 1 : 0);
        out.writeInt(downloaded ? 1 : 0);
        out.writeInt(length);
        out.writeInt(downloading ? 1 : 0);
    }

    public static final Creator<Ringtone> CREATOR = new Creator<Ringtone>() {
        @Override
        public Ringtone createFromParcel(Parcel in) {
            long id = in.readLong();
            // Java evaluates arguments left to right, so these reads take values from the parcel
            // in the order writeToParcel wrote them.
            Ringtone ringtone = new Ringtone(in.readString(), in.readString(), in.readInt(), in.readString(),
                    in.readString(), (Long) in.readValue(Long.class.getClassLoader()), in.readInt() == 1,
                    in.readInt() == 1, in.readInt() == 1, in.readInt());
            // Set directly because the constructor takes neither the id nor the downloading flag.
            ringtone.id = id;
            ringtone.downloading = in.readInt() == 1;
            return ringtone;
        }

        @Override
        public Ringtone[] newArray(int size) {
            return new Ringtone[size];
        }
    };
}
