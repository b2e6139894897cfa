/*
 * Describes one media entry: its path, time and name, a duration and video flag, its selection
 * order, and whether it is selected or selectable. It travels as a Parcelable through CREATOR and
 * the Parcel constructor, which read back exactly the six fields writeToParcel writes, in the same
 * order. Any state outside those six is reset to its default on the receiving side. Identity is
 * the path alone, so equals and hashCode treat two models for the same path as one. Non-trivial
 * methods first let the Robust patch proxy supply the result, and AppMethodBeat markers bracket
 * each return.
 */
package com.galbelix.commonbase.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.Objects;

public class ImageModel implements Parcelable {
    public static ChangeQuickRedirect changeQuickRedirect;

    public static final Parcelable.Creator<ImageModel> CREATOR;

    static {
        AppMethodBeat.i(17763);
        // Parcel factory; createFromParcel goes through the Parcel constructor unless the patch
        // proxy returns an object.
        CREATOR = new Parcelable.Creator<ImageModel>() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public ImageModel createFromParcel(Parcel source) {
                AppMethodBeat.i(17764);
                PatchProxyResult result = PatchProxy.proxy(new Object[]{source}, this, changeQuickRedirect, false,
                        5221, new Class[]{Parcel.class}, ImageModel.class);
                if (result.isSupported) {
                    ImageModel patched = (ImageModel) result.result;
                    AppMethodBeat.o(17764);
                    return patched;
                }
                ImageModel model = new ImageModel(source);
                AppMethodBeat.o(17764);
                return model;
            }

            @Override
            public ImageModel[] newArray(int size) {
                return new ImageModel[size];
            }
        };
        AppMethodBeat.o(17763);
    }

    private String path;
    private long time;
    private String name;
    private boolean isSelect;
    /**
     * Carried across a Parcel, unlike isSelect, so a receiver keeps the order number but not the
     * selected flag.
     */
    private int selectedIndex;
    private long duration;
    private boolean isVideo;
    /**
     * Starts true; because it is never parceled, an instance rebuilt from a Parcel gets this
     * default again, whatever value the sender held.
     */
    private boolean isSelectable = true;
    /**
     * Not parceled, so it reads false after unparceling even if setHasSetDuration(true) was called
     * on the sender.
     */
    private boolean hasSetDuration;

    /**
     * Leaves duration at 0, isVideo, isSelect and hasSetDuration false, selectedIndex at 0 and
     * isSelectable true until the setters change them.
     */
    public ImageModel(String path, long time, String name) {
        this.path = path;
        this.time = time;
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        AppMethodBeat.i(17760);
        PatchProxyResult result = PatchProxy.proxy(new Object[]{o}, this, changeQuickRedirect, false, 5218,
                new Class[]{Object.class}, boolean.class);
        if (result.isSupported) {
            boolean patched = (Boolean) result.result;
            AppMethodBeat.o(17760);
            return patched;
        }
        if (this == o) {
            AppMethodBeat.o(17760);
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            AppMethodBeat.o(17760);
            return false;
        }
        ImageModel that = (ImageModel) o;
        // Compares path only: two models with path "/a.jpg" but different names or times are
        // equal.
        boolean equal = path.equals(that.path);
        AppMethodBeat.o(17760);
        return equal;
    }

    @Override
    public int hashCode() {
        AppMethodBeat.i(17761);
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 5219,
                new Class[0], int.class);
        if (result.isSupported) {
            int patched = (Integer) result.result;
            AppMethodBeat.o(17761);
            return patched;
        }
        // Uses the same single field as equals, so equal models hash alike in sets and maps.
        int hash = Objects.hash(path);
        AppMethodBeat.o(17761);
        return hash;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setIsVideo(boolean video) {
        isVideo = video;
    }

    public boolean isSelectable() {
        return isSelectable;
    }

    public void setSelectable(boolean selectable) {
        isSelectable = selectable;
    }

    public boolean hasSetDuration() {
        return hasSetDuration;
    }

    public void setHasSetDuration(boolean hasSetDuration) {
        this.hasSetDuration = hasSetDuration;
    }

    /**
     * Reads path, time, name, duration, the video byte and selectedIndex in writeToParcel's order.
     * isSelect and hasSetDuration stay false and isSelectable stays true, because those fields are
     * not in the stream.
     */
    public ImageModel(Parcel in) {
        AppMethodBeat.i(17759);
        path = in.readString();
        time = in.readLong();
        name = in.readString();
        duration = in.readLong();
        isVideo = in.readByte() != 0;
        selectedIndex = in.readInt();
        AppMethodBeat.o(17759);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        AppMethodBeat.i(17762);
        if (PatchProxy.proxy(new Object[]{dest, new Integer(flags)}, this, changeQuickRedirect, false, 5220,
                new Class[]{Parcel.class, int.class}, void.class).isSupported) {
            AppMethodBeat.o(17762);
            return;
        }
        // Any change to this sequence must be mirrored in the Parcel constructor, or later reads
        // fall out of step with what was written.
        dest.writeString(path);
        dest.writeLong(time);
        dest.writeString(name);
        dest.writeLong(duration);
        dest.writeByte((byte) (isVideo ? 1 : 0));
        dest.writeInt(selectedIndex);
        AppMethodBeat.o(17762);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
