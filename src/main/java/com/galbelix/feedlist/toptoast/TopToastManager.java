/*
 * Schedules when banners appear, refresh and expire, keyed by each banner's view tag. Each request
 * becomes a message on a main-looper Handler, so show, update and timeout all run on the main
 * thread in the order they were posted. A tag maps to one record in an LRU cache of ten entries,
 * and a repeat request for that tag updates the record and restarts its timer instead of creating
 * a second banner. Records hold the view weakly; a cancel or timeout hides the view and drops the
 * record.
 */
package com.galbelix.feedlist.toptoast;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.collection.LruCache;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.xiaomi.bn.utils.logger.Logger;

import java.lang.ref.WeakReference;

/**
 * 顶部通知
 */
public class TopToastManager {
    public static ChangeQuickRedirect quickRedirect;

    public static final String TAG = "TopToastManager";
    /**
     * toast消失的原因：显示动画结束时已被要求隐藏
     */
    static final int REASON_DEFERRED = 1;
    /**
     * toast消失的原因：toast到时间了
     */
    static final int REASON_TIMEOUT = 2;
    /**
     * toast消失的原因：toast被取消了
     */
    static final int REASON_CANCEL = 4;
    // 只保存10条
    private LruCache<String, ToastRecord> records = new LruCache<>(10);
    /**
     * Every message goes to handleMessage. The record is both the message object and the token
     * used to remove that record's pending messages.
     */
    private final Handler handler;

    private TopToastManager() {
        handler = new Handler(Looper.getMainLooper(), message -> handleMessage(message));
    }

    /**
     * The holder class delays creating the singleton until first use, and class loading makes that
     * creation happen once.
     */
    static TopToastManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 处理消息
     *
     * @param msg message
     * @return true handled
     */
    private boolean handleMessage(Message msg) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{msg}, this, quickRedirect, false, 7984, new Class[]{Message.class}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            return ((Boolean) proxyResult.result).booleanValue();
        }
        // A what value outside the three codes returns false, which lets the Handler's own
        // handleMessage see it.
        switch (msg.what) {
            case TopToastFactory.TOAST_SHOW:
                onShow((ToastRecord) msg.obj);
                return true;
            case TopToastFactory.TOAST_TIMEOUT:
                onTimeout((ToastRecord) msg.obj);
                return true;
            case TopToastFactory.TOAST_UPDATE:
                onUpdate((ToastRecord) msg.obj);
                return true;
        }
        return false;
    }

    /**
     * 每次都是用的同一个ToastRecord就会不断的更新，就有种连续显示业务逻辑
     *
     * @param toast    对象
     * @param duration 时长
     * @param text     文字
     */
    public void show(TopToast toast, int duration, CharSequence text) {
        if (PatchProxy.proxy(new Object[]{toast, new Integer(duration), text}, this, quickRedirect, false, 7973, new Class[]{TopToast.class, Integer.TYPE, CharSequence.class}, Void.TYPE).isSupported) {
            return;
        }
        // Empty text or an untagged view is ignored. makeText always sets a tag, so only views
        // made another way lack one.
        if (toast == null || TextUtils.isEmpty(text)) {
            return;
        }
        String tag = (String) toast.getTag();
        if (tag == null) {
            return;
        }
        ToastRecord record = records.get(tag);
        Logger.d(TAG, "show: " + tag + "    " + record);
        //如果View被回收了， 本地列表也要删掉
        if (record != null && record.getToast() == null) {
            records.remove(tag);
            record = null;
        }
        //已经显示了
        if (record != null && record.matchesText(text)) {
            Logger.d(TAG, "show: current showing");
            record.duration = duration;
            scheduleUpdate(record);
            //显示新文字
        } else if (record != null && !record.matchesText(text)) {
            Logger.d(TAG, "show: update showing");
            record.duration = duration;
            record.text = text;
            scheduleUpdate(record);
            //没有显示
        } else {
            // The record is cached before the show is posted, so a second request that comes
            // before the show message runs finds it and becomes an update.
            ToastRecord newtoast = new ToastRecord(toast, duration, text);
            records.put(tag, newtoast);
            scheduleShow(newtoast);
            Logger.d(TAG, "show: scheduleTimeoutLocked");
        }
    }

    /**
     * 大部分时候是toast正常消失
     *
     * @param toast  对象
     * @param reason 原因
     */
    public void cancel(TopToast toast, int reason) {
        if (PatchProxy.proxy(new Object[]{toast, new Integer(reason)}, this, quickRedirect, false, 7974, new Class[]{TopToast.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // A tag with no record gives null, and cancelRecord then does nothing.
        cancelRecord(records.get((String) toast.getTag()), reason);
    }

    private boolean cancelRecord(ToastRecord record, int reason) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{record, new Integer(reason)}, this, quickRedirect, false, 7975, new Class[]{ToastRecord.class, Integer.TYPE}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            return ((Boolean) proxyResult.result).booleanValue();
        }
        Logger.d(TAG, "cancelTopToast: ");
        if (record == null) {
            return false;
        }
        //timeout不需要了就不应该发出
        handler.removeCallbacksAndMessages(record);
        TopToast toast = record.getToast();
        Logger.d(TAG, "cancelTopToast: " + reason + "   " + toast);
        if (toast != null) {
            toast.hide(reason);
            // Hiding and dropping the record go together, so the next request for this tag posts a
            // full show rather than an update.
            onDismissed((String) toast.getTag());
            return true;
        }
        // A collected view leaves its record in the cache; the next show for that tag removes it.
        return false;
    }

    /**
     * 执行显示
     *
     * @param record 记录
     */
    private void showRecord(ToastRecord record) {
        if (PatchProxy.proxy(new Object[]{record}, this, quickRedirect, false, 7976, new Class[]{ToastRecord.class}, Void.TYPE).isSupported) {
            return;
        }
        Logger.d(TAG, "showTopToast: ");
        if (record == null) {
            return;
        }
        TopToast toast = record.getToast();
        if (toast != null) {
            toast.show();
        }
    }

    /**
     * 执行更新
     *
     * @param record 记录
     */
    private void updateRecord(ToastRecord record) {
        if (PatchProxy.proxy(new Object[]{record}, this, quickRedirect, false, 7977, new Class[]{ToastRecord.class}, Void.TYPE).isSupported) {
            return;
        }
        Logger.d(TAG, "updateTopToast: ");
        if (record == null) {
            return;
        }
        TopToast toast = record.getToast();
        if (toast != null) {
            toast.updateView();
        }
    }

    /**
     * 发送更新消息并安排超时
     *
     * @param record record
     */
    private void scheduleUpdate(ToastRecord record) {
        if (PatchProxy.proxy(new Object[]{record}, this, quickRedirect, false, 7978, new Class[]{ToastRecord.class}, Void.TYPE).isSupported) {
            return;
        }
        // A positive duration is used as milliseconds, exactly 0 (DURATION_SHORT) gives 1500, and
        // a negative value keeps 2750. Example: the factory's 0 times out 1.5 s after this update
        // is posted.
        int delay = TopToastFactory.LONG_DELAY;
        if (record.duration > 0) {
            delay = record.duration;
        } else if (record.duration == TopToastFactory.DURATION_SHORT) {
            delay = TopToastFactory.SHORT_DELAY;
        }
        // Only the pending timeout is removed, so the banner's time restarts from this call. A
        // show or update still queued for this record stays and runs before the new update.
        handler.removeMessages(TopToastFactory.TOAST_TIMEOUT, record);
        handler.sendMessage(Message.obtain(handler, TopToastFactory.TOAST_UPDATE, record));
        handler.sendMessageDelayed(Message.obtain(handler, TopToastFactory.TOAST_TIMEOUT, record), delay);
    }

    /**
     * 发送显示消息并安排超时
     *
     * @param record record
     */
    private void scheduleShow(ToastRecord record) {
        if (PatchProxy.proxy(new Object[]{record}, this, quickRedirect, false, 7979, new Class[]{ToastRecord.class}, Void.TYPE).isSupported) {
            return;
        }
        int delay = TopToastFactory.LONG_DELAY;
        if (record.duration > 0) {
            delay = record.duration;
        } else if (record.duration == TopToastFactory.DURATION_SHORT) {
            delay = TopToastFactory.SHORT_DELAY;
        }
        // Unlike an update, a new show clears every queued message for this record before posting.
        handler.removeCallbacksAndMessages(record);
        handler.sendMessage(Message.obtain(handler, TopToastFactory.TOAST_SHOW, record));
        handler.sendMessageDelayed(Message.obtain(handler, TopToastFactory.TOAST_TIMEOUT, record), delay);
    }

    /**
     * 超时后隐藏
     *
     * @param record record
     */
    private void onTimeout(ToastRecord record) {
        if (PatchProxy.proxy(new Object[]{record}, this, quickRedirect, false, 7980, new Class[]{ToastRecord.class}, Void.TYPE).isSupported) {
            return;
        }
        // A timeout takes the same path as an explicit cancel and differs only in the reason.
        cancelRecord(record, REASON_TIMEOUT);
    }

    private void onShow(ToastRecord record) {
        if (PatchProxy.proxy(new Object[]{record}, this, quickRedirect, false, 7981, new Class[]{ToastRecord.class}, Void.TYPE).isSupported) {
            return;
        }
        showRecord(record);
    }

    private void onUpdate(ToastRecord record) {
        if (PatchProxy.proxy(new Object[]{record}, this, quickRedirect, false, 7982, new Class[]{ToastRecord.class}, Void.TYPE).isSupported) {
            return;
        }
        updateRecord(record);
    }

    public void onDismissed(String toastKey) {
        if (PatchProxy.proxy(new Object[]{toastKey}, this, quickRedirect, false, 7983, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        Logger.d(TAG, "onDismissed: " + toastKey);
        // Removing the key makes the next request for this tag a fresh show.
        if (toastKey != null) {
            records.remove(toastKey);
        }
    }

    /**
     * ToastRecord事先放在集合里面保存，在显示和回收的时候才操作
     */
    public static class ToastRecord {
        public static ChangeQuickRedirect quickRedirect;

        /**
         * The text last requested for this banner. matchesText compares it with equals, so a null
         * stored text never matches.
         */
        private CharSequence text;
        private int duration;
        /**
         * The weak reference lets a cached record outlive its view without keeping the view alive;
         * getToast returns null once the view is collected.
         */
        private WeakReference<TopToast> toastRef;

        ToastRecord(TopToast toast, int duration, CharSequence text) {
            this.text = text;
            this.duration = duration;
            this.toastRef = new WeakReference<>(toast);
        }

        public boolean matchesText(CharSequence text) {
            PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{text}, this, quickRedirect, false, 7985, new Class[]{CharSequence.class}, Boolean.TYPE);
            if (proxyResult.isSupported) {
                return ((Boolean) proxyResult.result).booleanValue();
            }
            return this.text != null && this.text.equals(text);
        }

        /**
         * 获取toast
         */
        public TopToast getToast() {
            PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, quickRedirect, false, 7986, new Class[0], TopToast.class);
            if (proxyResult.isSupported) {
                return (TopToast) proxyResult.result;
            }
            return toastRef != null ? toastRef.get() : null;
        }
    }

    public static class InstanceHolder {
        public static final TopToastManager instance = new TopToastManager();
    }
}
