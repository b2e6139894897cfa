package com.xiaomi.bn.utils.codec;

/**
 * The same encoding as {@link BytesEncoder}, under the name some callers use.
 */
public final class UploadProcessorHelper {
    private static final UploadProcessorHelper INSTANCE = new UploadProcessorHelper();

    private UploadProcessorHelper() {
    }

    public static UploadProcessorHelper getInstance() {
        return INSTANCE;
    }

    public String encode(byte[] bytes) {
        return BytesEncoder.getInstance().encode(bytes);
    }
}
