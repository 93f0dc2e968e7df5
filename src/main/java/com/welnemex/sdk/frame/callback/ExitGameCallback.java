package com.welnemex.sdk.frame.callback;

public interface ExitGameCallback {
    void onCancel();

    void onExitGame();

    void onReturnGame(boolean isReturnToSdk);
}
