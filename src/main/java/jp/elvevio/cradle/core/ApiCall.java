/*
 * Base for the SDK calls. execute runs checkPreconditions first, then perform only if every check
 * passed, and turns anything perform throws into an error on the delegate.
 */
package jp.elvevio.cradle.core;

import jp.elvevio.cradle.conf.CradleError;
import jp.elvevio.cradle.delegate.CradleDelegate;

abstract class ApiCall {

    final CradleDelegate delegate;

    public ApiCall(CradleDelegate delegate) {
        this.delegate = delegate;
    }

    final void execute() {
        // A failed check has already notified the delegate, so nothing more happens.
        if(checkPreconditions()) {
            try {
                perform();
            } catch(Throwable e) {
                // Catches any Throwable from perform, errors included, and reports it instead of
                // letting it reach the caller; getMessage may be null.
                delegate.onError(
                        CradleError.UNEXPECTED_CLIENT_ERROR,
                        e.getMessage()
                );
            }
        }
    }

    abstract void perform();

    /**
     * Initialization is checked before the activity, so an uninitialized SDK reports that first;
     * subclasses may override this to add checks.
     */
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

        return true;
    }

}
