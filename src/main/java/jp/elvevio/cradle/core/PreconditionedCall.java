/*
 * Base for calls that need a created user. It repeats ApiCall's initialization and activity checks
 * in the same order, then adds a third that fails with USER_NOT_CREATED_ERROR when UuidManager
 * reports no seuid.
 */
package jp.elvevio.cradle.core;

import jp.elvevio.cradle.conf.CradleError;
import jp.elvevio.cradle.delegate.CradleDelegate;

abstract class PreconditionedCall extends ApiCall {


    public PreconditionedCall(CradleDelegate delegate) {
        super(delegate);
    }


    @Override
    boolean checkPreconditions() {
        if(!CradleSession.getInstance().isInitialized()) {

            delegate.onError(
                    CradleError.ILLEGAL_STATEMENT_ERROR,
                    "Cradle is not initialized. Please call Cradle#initialize."
            );

            return false;
        }

        if(CradleSession.getInstance().getActivity() == null) {

            delegate.onError(
                    CradleError.ILLEGAL_STATEMENT_ERROR,
                    "Activity is not set. Please call Cradle#setActivity."
            );

            return false;
        }

        // Runs last, so a missing seuid is reported only after initialize and setActivity have
        // both been called.
        if(!UuidManager.hasSeuid()) {

            delegate.onError(
                    CradleError.USER_NOT_CREATED_ERROR,
                    "User is not created. Please call Cradle#createUser"
            );

            return false;
        }

        return true;
    }

}
