/*
 * Holds a pending UUID request for one activity result until Cradle.onActivityResult takes it
 * back.
 */
package jp.elvevio.cradle.core;

/**
 * 画面遷移の結果を受け取るまで、リクエスト情報を保持するコンテナクラス。
 */
final class ActivityResultEntry {

    private final PendingUuidRequest record;

    ActivityResultEntry(int requestCode, PendingUuidRequest record) {

        this.record = record;

    }



    public PendingUuidRequest getRecord() {

        return record;

    }

}
