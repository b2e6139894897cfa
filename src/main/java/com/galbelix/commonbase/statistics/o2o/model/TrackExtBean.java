/*
 * Carries server-supplied recommendation metadata for one exposure; O2OExposureParam holds it in
 * ext and copies it through this class's clone. The numeric fields start at -1 rather than 0 and
 * keep that value until a setter runs.
 */
package com.galbelix.commonbase.statistics.o2o.model;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.tencent.matrix.trace.core.AppMethodBeat;

@SuppressWarnings("unused")
public class TrackExtBean implements Cloneable {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * 触达资源包的标识
     */
    private String rec_type;
    /**
     * 触达资源包所处的池
     */
    private String rec_queue_name;

    /**
     * 服务器下发
     */
    private long rec_time = -1;
    /**
     * 服务器下发
     */
    private int rec_position = -1;
    /**
     * 服务器下发
     */
    private int duration = -1;


    public String getRec_type() {
        return rec_type;
    }

    public void setRec_type(String rec_type) {
        this.rec_type = rec_type;
    }

    public String getRec_queue_name() {
        return rec_queue_name;
    }

    public void setRec_queue_name(String rec_queue_name) {
        this.rec_queue_name = rec_queue_name;
    }

    public long getRec_time() {
        return rec_time;
    }

    public void setRec_time(long rec_time) {
        this.rec_time = rec_time;
    }

    public int getRec_position() {
        return rec_position;
    }

    public void setRec_position(int rec_position) {
        this.rec_position = rec_position;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public Object clone() {
        AppMethodBeat.i(18257);
        // If the patch proxy reports the call as supported, its result is returned in place of the
        // copy made below.
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 5732, new Class[0],
                Object.class);
        if (result.isSupported) {
            Object patched = result.result;
            AppMethodBeat.o(18257);
            return patched;
        }
        Object copy;
        try {
            // All fields are primitives or immutable Strings, so the shallow copy from
            // Object.clone fully separates the two objects.
            copy = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            AppMethodBeat.o(18257);
            // On failure the caller gets an empty String rather than null or a TrackExtBean.
            return "";
        }
        AppMethodBeat.o(18257);
        return copy;
    }
}
