package com.welnemex.sdk.frame.callback;

public interface RecordListener {
    void onRecordStart();

    void onRecordStop(String path);

    void onRecordPause();

    void onRecordResume();

    void onRecordError();
}
