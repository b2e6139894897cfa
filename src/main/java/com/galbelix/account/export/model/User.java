/*
 * Account-side user model that extends UserInfo with avatar, verification, token, phone-binding
 * and bind-item state. Its Gson @SerializedName keys map JSON fields onto these members. mergeFrom
 * copies base data through the superclass, then takes the avatar from the incoming head icon.
 * toString prints a multi-line summary. Both overridden methods first give PatchProxy the chance
 * to replace them.
 */
package com.galbelix.account.export.model;

import com.google.gson.annotations.SerializedName;
import com.velberix.island.user.export.model.UserInfo;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class User extends UserInfo {
    /**
     * Patch hook that PatchProxy.proxy receives in mergeFrom (4389) and toString (4390).
     */
    public static ChangeQuickRedirect changeRedirect;
    /**
     * Allowed values of userVerified: 0 means not verified, 1 means verified.
     */
    public static final int USER_NOT_VERIFIED = 0;
    public static final int USER_VERIFIED = 1;

    @SerializedName("avatarImgUrl")
    private String avatarUrl;

    /**
     * Gson skips transient fields by default, so under that setting newUser is filled only through
     * setNewUser.
     */
    @SerializedName("isNewUser")
    private transient boolean newUser;
    /**
     * Also transient, so userStatus is normally set through its setter rather than from JSON.
     */
    @SerializedName("userStatus")
    private transient int userStatus;
    @SerializedName("userVerified")
    private int userVerified;
    @SerializedName("verifiedContent")
    private String verifiedContent;

    @SerializedName("token")
    private String token;

    // 用户手机号是否绑定了
    @SerializedName(value = "phoneBinded")
    private boolean phoneBinded;

    private String phone;

    public User() {
        AppMethodBeat.i(17012);
        // ConcurrentHashMap rejects null keys and values, so a put of a null BindItemInfo throws.
        bindItems = new ConcurrentHashMap<>();
        AppMethodBeat.o(17012);
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /**
     * No setter exists; getBindItems hands out this live map, and callers change it in place.
     */
    private Map<String, BindItemInfo> bindItems;

    public Map<String, BindItemInfo> getBindItems() {
        return bindItems;
    }

    public void setNewUser(boolean newUser) {
        this.newUser = newUser;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }

    public void setUserVerified(int userVerified) {
        this.userVerified = userVerified;
    }

    public void setVerifiedContent(String verifiedContent) {
        this.verifiedContent = verifiedContent;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isPhoneBinded() {
        return phoneBinded;
    }

    public void setPhoneBinded(boolean phoneBinded) {
        this.phoneBinded = phoneBinded;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public void mergeFrom(UserInfo userInfo) {
        AppMethodBeat.i(17013);
        // Void method, so only isSupported matters: when true, the patch has done the whole merge.
        if (PatchProxy.proxy(new Object[]{userInfo}, this, changeRedirect, false, 4389, new Class[]{UserInfo.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(17013);
            return;
        }
        // The superclass merge runs first; the next line then overwrites avatarUrl with the head
        // icon, even when that is null.
        super.mergeFrom(userInfo);

        avatarUrl = userInfo.getHeadIcon();

        AppMethodBeat.o(17013);
    }

    @Override
    public String toString() {
        AppMethodBeat.i(17014);
        PatchProxyResult on_result_patch = PatchProxy.proxy(new Object[0], this, changeRedirect, false, 4390, new Class[0], String.class);
        if (on_result_patch.isSupported) {
            String patched = (String)on_result_patch.result;
            AppMethodBeat.o(17014);
            return patched;
        } else {
            // Only identity and location fields plus the avatar are printed, never token or phone;
            // each part ends in ", \n", so userId 42 starts the result with "userId=42, " and the
            // text ends with a trailing comma and newline.
            String userIdPart = "userId=" + this.getUserId() + ", \n";
            String nickNamePart = "nickName=" + this.getNickname() + ", \n";
            String avatarPart = "avatarImgUrl=" + this.avatarUrl + ", \n";
            String genderPart = "gender=" + this.getGender() + ", \n";
            String provincePart = "province=" + this.getProvince() + ", \n";
            String cityPart = "city=" + this.getCity() + ", \n";
            String result = userIdPart + nickNamePart + avatarPart + genderPart + provincePart + cityPart;
            AppMethodBeat.o(17014);
            return result;
        }
    }


}
