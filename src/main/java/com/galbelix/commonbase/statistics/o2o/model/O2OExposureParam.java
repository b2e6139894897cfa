/*
 * Describes one exposure event for a recommended resource item: its identity, category levels,
 * trace data and the reporting page and event, plus transient playback state that exists only on
 * the client. Instances come from the Builder-based constructor or from clone, and callers then
 * adjust fields through setters. During playback, setOriginDuration, setProgress and
 * setMaxProgress feed getPlayDuration, which falls back to the time elapsed since startTime when
 * no original duration was recorded. The nested TrackExtBean in ext is the only reference that
 * clone copies deeply.
 */
package com.galbelix.commonbase.statistics.o2o.model;

import android.os.SystemClock;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.Map;

@SuppressWarnings("unused")
public class O2OExposureParam implements Cloneable {

    /**
     * Static and shared by every instance; it is passed to each PatchProxy.proxy call in this
     * class.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * 资源包ID
     */
    private String stock_id;
    private int type;
    /**
     * 该资源包的触达时间
     */
    private long reach_time;
    /**
     * 某些资源包的曝光时间，比如图文
     */
    private long duration;
    private int position;
    private String item_type;
    /**
     * 资源包所属的一级分类
     */
    private String item_category;
    /**
     * 资源包所属的二级分类
     */
    private String item_subcategory;
    /**
     * 资源包所属的三级分类
     */
    private String item_thirdcategory;
    /**
     * 资源包的trace id
     */
    private String trace_id;

    /**
     * trace附加的数据
     */
    private TrackExtBean ext;
    private String style;
    /**
     * 获取该资源包的时间，不做上传数据参数
     */
    private transient long startTime;

    private String path;  // 日志页面路径
    private String eid;  // 埋点事件id
    private String cp;  // 服务器存在的字段
    private String quality;  // 服务器存在字段
    private String uid;  // 当前登录用户id
    private String tag;  // 埋点事件的标签

    /*--------------临时参数，不做上传------------------*/
    /**
     * 资源包是不是自启动
     */
    private transient boolean autoStart;
    private String dislike_reason;
    /**
     * 信息流负反馈字段
     */
    private Map feed_back;

    /**
     * 自动回放次数
     */
    private transient int loopCount;
    /**
     * 当前视频播放进度
     */
    private transient int progress;
    /**
     * 用来计算progress
     */
    private transient long originDuration;

    /**
     * 用来计算progress
     */
    private transient int maxProgress = 100;

    /**
     * 暂停次数
     */
    private transient int pauseCount;

    /**
     * Leaves every field at its declared default, including maxProgress of 100.
     */
    private O2OExposureParam() {
    }

    /**
     * Copies the builder's values field by field. autoStart, loopCount, progress, pauseCount,
     * dislike_reason and feed_back are not taken from the builder and keep their defaults.
     * originDuration is assigned directly here, so the first-value-only rule of setOriginDuration
     * does not apply to it.
     */
    private O2OExposureParam(Builder builder) {
        // Each AppMethodBeat.i call in this class is matched by an AppMethodBeat.o with the same
        // id on every exit path, early returns included; keep them paired when adding a return.
        AppMethodBeat.i(18254);
        this.stock_id = builder.stockId;
        this.type = builder.type;
        this.reach_time = builder.reachTime;
        this.duration = builder.duration;
        this.originDuration = builder.originDuration;
        this.position = builder.position;
        this.item_type = builder.itemType;
        this.item_category = builder.itemCategory;
        this.item_subcategory = builder.itemSubcategory;
        this.item_thirdcategory = builder.itemThirdcategory;
        this.trace_id = builder.traceId;
        this.ext = builder.ext;
        this.startTime = builder.startTime;

        this.path = builder.path;
        this.eid = builder.eid;
        this.style = builder.style;
        this.cp = builder.cp;
        this.quality = builder.quality;
        this.uid = builder.uid;
        this.tag = builder.tag;
        AppMethodBeat.o(18254);
    }

    public String getStockId() {
        return stock_id;
    }

    public void setStockId(String stockId) {
        stock_id = stockId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getReachTime() {
        return reach_time;
    }

    public void setReachTime(long reachTime) {
        this.reach_time = reachTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getItem_type() {
        return item_type;
    }

    public void setItem_type(String item_type) {
        this.item_type = item_type;
    }

    public String getItem_category() {
        return item_category;
    }

    public void setItem_category(String item_category) {
        this.item_category = item_category;
    }

    public String getTrace_id() {
        return trace_id;
    }

    public void setTrace_id(String trace_id) {
        this.trace_id = trace_id;
    }

    public TrackExtBean getExt() {
        return ext;
    }

    public void setExt(TrackExtBean ext) {
        this.ext = ext;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getItem_subcategory() {
        return item_subcategory;
    }

    public void setItem_subcategory(String item_subcategory) {
        this.item_subcategory = item_subcategory;
    }

    public String getItem_thirdcategory() {
        return item_thirdcategory;
    }

    public void setItem_thirdcategory(String item_thirdcategory) {
        this.item_thirdcategory = item_thirdcategory;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * getPlayDuration reads this value as the start point of its elapsed-time fallback.
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Holds the values the private constructor reads; each field maps one-to-one onto an outer
     * field, e.g. itemThirdcategory to item_thirdcategory.
     */
    public static class Builder {
        private String stockId;
        private String eid;
        private String path;
        private String uid;
        private String tag;
        private long originDuration;
        private int type;
        private long reachTime;
        private long duration;
        private int position;
        private String itemType;
        private String itemCategory;
        private String itemSubcategory;
        private String itemThirdcategory;
        private String traceId;
        private TrackExtBean ext;
        private String style;
        private String cp;
        private String quality;
        private long startTime;
    }

    /**
     * Not a plain copy. It returns "" instead of an O2OExposureParam when super.clone fails or
     * when cloning a non-null ext yields null; an original whose ext is null gives a copy with a
     * null ext. Only ext is copied deeply, so feed_back is still shared with the original.
     */
    @Override
    public Object clone() {
        AppMethodBeat.i(18255);
        // If the patch proxy reports the call as supported, its result replaces the whole body
        // below.
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 5729, new Class[0],
                Object.class);
        if (result.isSupported) {
            Object patched = result.result;
            AppMethodBeat.o(18255);
            return patched;
        }
        O2OExposureParam stat = null;
        try {
            // Object.clone copies every field, transient ones included, so the copy keeps
            // startTime, progress, loopCount and the already-fixed originDuration.
            stat = (O2OExposureParam) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        if (stat == null) {
            AppMethodBeat.o(18255);
            return "";
        }
        // Swaps the shared ext reference for TrackExtBean's own copy, so later setters on one
        // object's ext do not reach the other.
        if (this.ext != null) {
            stat.ext = (TrackExtBean) this.ext.clone();
        }
        if (this.ext != null && stat.ext == null) {
            AppMethodBeat.o(18255);
            return "";
        }
        AppMethodBeat.o(18255);
        return stat;
    }

    public long getOriginDuration() {
        return originDuration;
    }

    /**
     * Zero leaves the slot open: after setOriginDuration(0) then setOriginDuration(5000) the field
     * holds 5000, and a later setOriginDuration(8000) is ignored.
     */
    public void setOriginDuration(long originDuration) {
        // 只记录第一次设置的时长
        if (this.originDuration == 0) {
            this.originDuration = originDuration;
        }
    }

    public boolean isAutoStart() {
        return autoStart;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }
    public String getDislike_reason() {
        return dislike_reason;
    }

    public void setDislike_reason(String dislike_reason) {
        this.dislike_reason = dislike_reason;
    }
    public String getCp() {
        return cp;
    }

    public void setCp(String cp) {
        this.cp = cp;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    /**
     * Hands out the stored Map itself, so a caller's edits show up in this object.
     */
    public Map getFeed_back() {
        return feed_back;
    }

    public void setFeed_back(Map feed_back) {
        this.feed_back = feed_back;
    }

    public int getLoopCount() {
        return loopCount;
    }

    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Progress is measured against maxProgress, not against a fixed 100.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * Rejects zero and negative values, so maxProgress stays a positive divisor for
     * getPlayDuration; setMaxProgress(0) keeps the previous value, which is 100 by default.
     */
    public void setMaxProgress(int maxProgress) {
        if (maxProgress > 0) {
            this.maxProgress = maxProgress;
        }
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public long getPlayDuration() {
        AppMethodBeat.i(18256);
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 5730, new Class[0],
                long.class);
        if (result.isSupported) {
            long patched = (Long) result.result;
            AppMethodBeat.o(18256);
            return patched;
        }
        // With no recorded original duration, the result is the milliseconds elapsed since
        // startTime on the SystemClock.elapsedRealtime clock, so startTime must come from that
        // same clock. Otherwise the duration is scaled by progress: originDuration 30000, progress
        // 40 and maxProgress 100 give 30000 * 40 / 100 = 12000. Multiplying first in long
        // arithmetic and dividing last keeps the fraction from truncating to 0.
        long time = originDuration == 0 ?
                SystemClock.elapsedRealtime() - startTime
                : originDuration * getProgress() / maxProgress;
        AppMethodBeat.o(18256);
        return time;
    }

    public int getPauseCount() {
        return pauseCount;
    }

    public void setPauseCount(int pauseCount) {
        this.pauseCount = pauseCount;
    }

}
