package jp.elvevio.cradle.delegate;

import jp.elvevio.cradle.conf.CradleError;

/**
 * Receives the result of one SDK call: exactly one of the two methods is called.
 */
public interface CradleDelegate {

    void onSuccess(byte[] response);

    void onError(CradleError error, String message);

}
