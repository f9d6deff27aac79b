package jp.elvevio.cradle.conf;

/**
 * Errors reported to a delegate; the constant names travel as strings (the server's "errorCode",
 * the bridges' replies), so they must not change.
 */
public enum CradleError {
    UNEXPECTED_CLIENT_ERROR,
    ILLEGAL_STATEMENT_ERROR,
    USER_NOT_CREATED_ERROR,
    ILLEGAL_ARGUMENT_ERROR,
    CANNOT_ACCESS_GOOGLE_ACCOUNT_ERROR,
    NETWORK_ERROR,
    INTERNAL_SERVER_ERROR
}
