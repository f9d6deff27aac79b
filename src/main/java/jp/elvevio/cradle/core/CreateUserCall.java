/*
 * Starts user creation through UuidManager, allowing a stored UUID to be reused and letting the
 * caller choose auto-generation. SeuidCallback wraps the delegate.
 */
package jp.elvevio.cradle.core;

import java.util.HashMap;

import jp.elvevio.cradle.delegate.CradleDelegate;

final class CreateUserCall extends ApiCall {

    final boolean autoGenerate;

    CreateUserCall(CradleDelegate delegate, boolean autoGenerate) {
        super(delegate);
        this.autoGenerate = autoGenerate;
    }

    @Override
    void perform() {

        HashMap options = new HashMap();

        options.put("autoGenerateUuid", autoGenerate);

        options.put("reUseUuid", true);

        UuidManager.fetchUuid(options, new SeuidCallback(delegate));
    }

}
