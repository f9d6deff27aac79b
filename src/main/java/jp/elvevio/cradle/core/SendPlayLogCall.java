/*
 * Sends one play or action log as a GET to log/play. Every ActionInfo field becomes a query
 * parameter, followed by device model, OS version, app info and the seuid.
 */
package jp.elvevio.cradle.core;

import jp.elvevio.cradle.core.model.ActionInfo;
import jp.elvevio.cradle.core.request.CradleRequest;
import jp.elvevio.cradle.core.request.QueryParams;
import jp.elvevio.cradle.core.util.AppUtil;
import jp.elvevio.cradle.delegate.CradleDelegate;

final class SendPlayLogCall extends PreconditionedCall {

    final ActionInfo playLog;

    SendPlayLogCall(CradleDelegate delegate, ActionInfo playLog) {
        super(delegate);
        this.playLog = playLog;
    }

    @Override
    void perform() {

        // GET is used here, so every value, extra_str included, travels in the query string.
        CradleRequest.get(
                "log/play",
                new QueryParams()
                        .add("music_id", playLog.getMusicId())
                        .add("book_id", playLog.getBookId())
                        .add("content_id", playLog.getContentId())
                        .add("action_id", playLog.getActionId())
                        .add("is_start", playLog.isStart())
                        .add("is_sample", playLog.isSample())
                        .add("type", playLog.getType())
                        .add("extra_val_01", playLog.getExtraVal01())
                        .add("extra_val_02", playLog.getExtraVal02())
                        .add("extra_val_03", playLog.getExtraVal03())
                        .add("extra_val_04", playLog.getExtraVal04())
                        .add("extra_val_05", playLog.getExtraVal05())
                        .add("extra_str", playLog.getExtraStr())
                        .add("device_name", AppUtil.getDeviceModel())
                        .add("os", AppUtil.getOsVersion())
                        .withAppInfo()
                        .withSeuid(),
                delegate
        );
    }
}
