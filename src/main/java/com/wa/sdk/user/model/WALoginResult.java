/*
 * A login result that can be passed through a Parcel, for example inside an Intent. It holds the
 * WA user id and token together with the platform, the platform user id and the platform token.
 * The code and message of the WAResult base travel together with the five fields.
 */
package com.wa.sdk.user.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.wa.sdk.common.model.WAResult;

public class WALoginResult extends WAResult implements Parcelable {

    private String userId;
    private String token;
    private String platform;
    private String platformUserId;
    private String platformToken;

    public WALoginResult() {
    }

    /**
     * The reads must match writeToParcel one for one: code, message, userId, token, platform,
     * platformUserId, platformToken. Adding a field means adding it at the same position in both
     * methods.
     */
    protected WALoginResult(Parcel in) {
        setCode(in.readInt());
        setMessage(in.readString());
        userId = in.readString();
        token = in.readString();
        platform = in.readString();
        platformUserId = in.readString();
        platformToken = in.readString();
    }

    /**
     * Android finds this static CREATOR field by reflection when it unparcels the class, so the
     * field must stay public static final and keep its name.
     */
    public static final Creator<WALoginResult> CREATOR = new Creator<WALoginResult>() {
        @Override
        public WALoginResult createFromParcel(Parcel in) {
            return new WALoginResult(in);
        }

        @Override
        public WALoginResult[] newArray(int size) {
            return new WALoginResult[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getCode());
        dest.writeString(getMessage());
        dest.writeString(userId);
        dest.writeString(token);
        dest.writeString(platform);
        dest.writeString(platformUserId);
        dest.writeString(platformToken);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getPlatformUserId() {
        return platformUserId;
    }

    public void setPlatformUserId(String platformUserId) {
        this.platformUserId = platformUserId;
    }

    public String getPlatformToken() {
        return platformToken;
    }

    public void setPlatformToken(String platformToken) {
        this.platformToken = platformToken;
    }
}
