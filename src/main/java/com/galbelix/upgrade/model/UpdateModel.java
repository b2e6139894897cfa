/*
 * Holds an update response as parsed by Gson: whether an upgrade is needed and, nested, the
 * package with its address, size, hash, version, texts and update flags. Only the two outer fields
 * carry @SerializedName; the nested fields use their own names as JSON keys. The flags arrive as
 * integers and are read as booleans, with nonzero meaning true. Gson skips the static redirect
 * fields, so they never appear in the JSON.
 */
package com.galbelix.upgrade.model;

import com.google.gson.annotations.SerializedName;
import com.meituan.robust.ChangeQuickRedirect;

public class UpdateModel {
  public static ChangeQuickRedirect changeQuickRedirect;
  /**
   * Stays null when the JSON has no pkgInfo object.
   */
  @SerializedName("pkgInfo")
  private PackageInfoBean packageInfo;
  @SerializedName("needUpgrade")
  private boolean needUpgrade;

  public UpdateModel() {
  }

  public PackageInfoBean getPackageInfo() {
    return packageInfo;
  }

  public void setPackageInfo(PackageInfoBean packageInfo) {
    this.packageInfo = packageInfo;
  }

  public boolean isNeedUpgrade() {
    return needUpgrade;
  }

  public void setNeedUpgrade(boolean needUpgrade) {
    this.needUpgrade = needUpgrade;
  }

  public static class PackageInfoBean {
    public static ChangeQuickRedirect changeQuickRedirect;
    private String pkgUrl;
    private long pkgSize;
    private String messages;
    private String versionCode;
    private String versionName;
    private String pkgHash;
    /**
     * Stored as the raw integer; only isForceUpdate interprets it.
     */
    private int forceUpdate;
    private int recommendUpdate;
    private String summary;

    public PackageInfoBean() {
    }

    public String getSummary() {
      return summary;
    }

    public void setSummary(String summary) {
      this.summary = summary;
    }

    public String getPkgUrl() {
      return pkgUrl;
    }

    public void setPkgUrl(String pkgUrl) {
      this.pkgUrl = pkgUrl;
    }

    public String getMessages() {
      return messages;
    }

    public void setMessages(String messages) {
      this.messages = messages;
    }

    public void setForceUpdate(int forceUpdate) {
      this.forceUpdate = forceUpdate;
    }

    public String getVersionCode() {
      return versionCode;
    }

    public void setVersionCode(String versionCode) {
      this.versionCode = versionCode;
    }

    public long getPkgSize() {
      return pkgSize;
    }

    public void setPkgSize(long pkgSize) {
      this.pkgSize = pkgSize;
    }

    public String getVersionName() {
      return versionName;
    }

    public void setVersionName(String versionName) {
      this.versionName = versionName;
    }

    public String getPkgHash() {
      return pkgHash;
    }

    public void setPkgHash(String pkgHash) {
      this.pkgHash = pkgHash;
    }

    public boolean isForceUpdate() {
      // For example, 1 or 2 give true, while 0 or a missing key give false.
      return forceUpdate != 0;
    }

    public boolean isRecommendUpdate() {
      // Same rule as isForceUpdate: any nonzero value means recommended.
      return recommendUpdate != 0;
    }

    public void setRecommendUpdate(int recommendUpdate) {
      this.recommendUpdate = recommendUpdate;
    }
  }
}
