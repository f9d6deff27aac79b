package jp.elvevio.cradle.conf;

/**
 * Server modes; the Unity and Cocos sides pass each one as its int value.
 */
public enum Mode {
    Production(0),
    Dev(1);

    private final int value;

    Mode(int value) {
        this.value = value;
    }

    /**
     * Returns null for an unknown value, which the session treats as any mode but Production.
     */
    public static Mode fromValue(int value) {
        for (Mode mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        return null;
    }

}
