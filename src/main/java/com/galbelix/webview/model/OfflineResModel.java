package com.galbelix.webview.model;

/**
 * A web resource kept on the device for offline serving: the file (under webOffline/ plus the
 * parent folder, which ends with "/") and the MIME type and charset it is served with.
 */
public class OfflineResModel {
    private String parentFolderName;
    private String file;
    private String mimeType;
    private String charset;

    public String getParentFolderName() {
        return parentFolderName;
    }

    public String getFile() {
        return file;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getCharset() {
        return charset;
    }
}
