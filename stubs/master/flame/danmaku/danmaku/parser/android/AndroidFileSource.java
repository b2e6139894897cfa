// Stand-in for DanmakuFlameMaster (master.flame.danmaku), which is not served: a stream (or file)
// to parse.
package master.flame.danmaku.danmaku.parser.android;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import master.flame.danmaku.danmaku.parser.IDataSource;

public class AndroidFileSource implements IDataSource<InputStream> {
    private InputStream inStream;

    public AndroidFileSource(File file) {
        try {
            inStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            inStream = null;
        }
    }

    public AndroidFileSource(InputStream stream) {
        this.inStream = stream;
    }

    @Override
    public InputStream data() {
        return inStream;
    }

    @Override
    public void release() {
        if (inStream != null) {
            try {
                inStream.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
        inStream = null;
    }
}
