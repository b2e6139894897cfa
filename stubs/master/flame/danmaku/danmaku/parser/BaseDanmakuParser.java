// Stand-in for DanmakuFlameMaster (master.flame.danmaku), which is not served: the base of the
// app's danmaku parsers. getDanmakus() parses once (parse() of the subclass) and releases the
// source.
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;

public abstract class BaseDanmakuParser {
    protected IDataSource<?> mDataSource;
    protected DanmakuTimer mTimer;
    protected int mDispWidth;
    protected int mDispHeight;
    protected IDisplayer mDisp;
    protected DanmakuContext mContext;
    private IDanmakus mDanmakus;

    public BaseDanmakuParser load(IDataSource<?> source) {
        mDataSource = source;
        return this;
    }

    public BaseDanmakuParser setConfig(DanmakuContext config) {
        mContext = config;
        return this;
    }

    /**
     * Only width and height are kept here; the library also reads the display densities and
     * updates the context's factory viewport.
     */
    public BaseDanmakuParser setDisplayer(IDisplayer disp) {
        mDisp = disp;
        mDispWidth = disp.getWidth();
        mDispHeight = disp.getHeight();
        return this;
    }

    public BaseDanmakuParser setTimer(DanmakuTimer timer) {
        mTimer = timer;
        return this;
    }

    public IDanmakus getDanmakus() {
        if (mDanmakus == null) {
            mDanmakus = parse();
            release();
        }
        return mDanmakus;
    }

    protected abstract IDanmakus parse();

    public void release() {
        if (mDataSource != null) {
            mDataSource.release();
        }
        mDataSource = null;
    }
}
