/*
 * Names the three stored identifiers; PreferenceStore reads and writes in this package are keyed
 * by these constants.
 */
package jp.elvevio.cradle.conf;

public enum IdType {
    SEUID("cradle-seuid"),
    UUID("cradle-uuid"),
    SEUIDGA("cradle-ga-seuid");

    private final String value;

    IdType(String value) {
        this.value = value;
    }

    public String getValue(){
        return value;
    }

}
