// Stand-in for DanmakuFlameMaster (master.flame.danmaku), which is not served: one danmaku
// (comment) with its time, text and style; nothing measures or draws it here.
package master.flame.danmaku.danmaku.model;

public abstract class BaseDanmaku {
    public static final int TYPE_SCROLL_RL = 1;
    public static final int TYPE_FIX_BOTTOM = 4;
    public static final int TYPE_FIX_TOP = 5;
    public static final int TYPE_SCROLL_LR = 6;
    public static final int TYPE_SPECIAL = 7;

    public CharSequence text;
    public int textColor;
    public int textShadowColor;
    public float textSize = -1;
    public int borderColor;
    public float paintWidth = -1;
    public float paintHeight = -1;
    public Duration duration;
    public int index;
    public GlobalFlagValues flags;

    private long time;
    protected DanmakuTimer mTimer;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTimer(DanmakuTimer timer) {
        this.mTimer = timer;
    }

    public abstract int getType();
}
