/*
 * Holds a folder name and a selection flag, and lets them cross component or process boundaries as
 * a Parcelable. The static CREATOR rebuilds a Folder through the Parcel constructor, which must
 * read fields in the same order writeToParcel writes them. Identity rests on the name alone, so
 * equals and hashCode agree and the selection flag never affects set or map lookups. Each
 * non-trivial method first offers the call to the Robust patch proxy and returns the proxy's
 * result when it reports the call supported. AppMethodBeat entry and exit markers bracket every
 * return path.
 */
package com.galbelix.commonbase.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.Objects;

public class Folder implements Parcelable {
    /**
     * Shared redirect passed to every PatchProxy.proxy call in this class; the anonymous CREATOR
     * declares its own.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    public static final Parcelable.Creator<Folder> CREATOR;

    static {
        AppMethodBeat.i(17755);
        // Parcel factory; createFromParcel goes through the Parcel constructor unless the patch
        // proxy supplies the object.
        CREATOR = new Creator<Folder>() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public Folder createFromParcel(Parcel parcel) {
                AppMethodBeat.i(17756);
                PatchProxyResult result = PatchProxy.proxy(new Object[]{parcel}, this, changeQuickRedirect, false,
                        5217, new Class[]{Parcel.class}, Folder.class);
                if (result.isSupported) {
                    Folder patched = (Folder) result.result;
                    AppMethodBeat.o(17756);
                    return patched;
                }
                Folder folder = new Folder(parcel);
                AppMethodBeat.o(17756);
                return folder;
            }

            @Override
            public Folder[] newArray(int size) {
                return new Folder[size];
            }
        };
        AppMethodBeat.o(17755);
    }

    private String name;
    private boolean isSelected;

    public Folder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Reads the name, then a byte, in the order writeToParcel writes them; any non-zero byte means
     * selected, so 1 gives true and 0 gives false.
     */
    public Folder(Parcel in) {
        AppMethodBeat.i(17751);
        name = in.readString();
        isSelected = in.readByte() != 0;
        AppMethodBeat.o(17751);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        AppMethodBeat.i(17752);
        if (PatchProxy.proxy(new Object[]{dest, new Integer(flags)}, this, changeQuickRedirect, false, 5214,
                new Class[]{Parcel.class, int.class}, void.class).isSupported) {
            AppMethodBeat.o(17752);
            return;
        }
        // The write order must match the Parcel constructor, or its reads fall out of step with
        // the stream.
        dest.writeString(name);
        dest.writeByte((byte) (isSelected ? 1 : 0));
        AppMethodBeat.o(17752);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        AppMethodBeat.i(17753);
        PatchProxyResult result = PatchProxy.proxy(new Object[]{o}, this, changeQuickRedirect, false, 5215,
                new Class[]{Object.class}, boolean.class);
        if (result.isSupported) {
            boolean patched = (Boolean) result.result;
            AppMethodBeat.o(17753);
            return patched;
        }
        if (this == o) {
            AppMethodBeat.o(17753);
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            AppMethodBeat.o(17753);
            return false;
        }
        Folder folder = (Folder) o;
        // Only the name is compared, so a selected Folder("A") and an unselected Folder("A") are
        // equal.
        boolean equal = name.equals(folder.name);
        AppMethodBeat.o(17753);
        return equal;
    }

    @Override
    public int hashCode() {
        AppMethodBeat.i(17754);
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 5216,
                new Class[0], int.class);
        if (result.isSupported) {
            int patched = (Integer) result.result;
            AppMethodBeat.o(17754);
            return patched;
        }
        // Hashes the same single field that equals compares, so equal folders always produce equal
        // hashes.
        int hash = Objects.hash(name);
        AppMethodBeat.o(17754);
        return hash;
    }
}
