package jp.elvevio.segcmnotification;

import java.io.Serializable;

/**
 * The host app's user and device, built by the host and handed to SEGCMManager.setUserInfo. It is
 * kept serialized in the preferences, so its fields must stay serializable.
 */
public class UserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int applicationNo;
    private final String deviceName;
    private final String applicationVersion;
    private final String seUid;
    private final String userId;
    private final String deviceId;

    /**
     * seUid may be null; the open report then sends userId instead.
     */
    public UserInfo(int applicationNo, String deviceName, String applicationVersion,
                    String seUid, String userId, String deviceId) {
        this.applicationNo = applicationNo;
        this.deviceName = deviceName;
        this.applicationVersion = applicationVersion;
        this.seUid = seUid;
        this.userId = userId;
        this.deviceId = deviceId;
    }

    public int getApplicationNo() {
        return applicationNo;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getApplicationVersion() {
        return applicationVersion;
    }

    public String getSeUid() {
        return seUid;
    }

    public String getUserId() {
        return userId;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
