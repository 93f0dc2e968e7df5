package com.welnemex.sdk.component;

import com.welnemex.sdk.frame.ISDK;

/**
 * Account take-over (transfer) and third-party link operations; ActivityTakeOverClient implements
 * them.
 */
public abstract class TakeOverClient {

    public abstract void connectOuter(String loginType, ISDK.Callback<String> callback);

    public abstract void disConnectOuter(String loginType, ISDK.Callback<String> callback);

    public abstract void getConnectionState(ISDK.Callback<TakeOverConnectionState> callback);

    public abstract void getTakeOverAccount(String password, ISDK.Callback<String> callback);

    public abstract void useAccountImport(String account, String password, ISDK.Callback<String> callback);

    public abstract void useOuterImport(String loginType, ISDK.Callback<String> callback);

    public static class TakeOverConnectionState {
        private String takeOverUserName;
        private boolean connectTwitter;
        private boolean connectFacebook;
        private boolean connectGoogle;
        private boolean connectNaver;

        public String getTakeOverUserName() {
            return takeOverUserName;
        }

        public void setTakeOverUserName(String takeOverUserName) {
            this.takeOverUserName = takeOverUserName;
        }

        public boolean isConnectTwitter() {
            return connectTwitter;
        }

        public void setConnectTwitter(boolean connectTwitter) {
            this.connectTwitter = connectTwitter;
        }

        public boolean isConnectFacebook() {
            return connectFacebook;
        }

        public void setConnectFacebook(boolean connectFacebook) {
            this.connectFacebook = connectFacebook;
        }

        public boolean isConnectGoogle() {
            return connectGoogle;
        }

        public void setConnectGoogle(boolean connectGoogle) {
            this.connectGoogle = connectGoogle;
        }

        public boolean isConnectNaver() {
            return connectNaver;
        }

        public void setConnectNaver(boolean connectNaver) {
            this.connectNaver = connectNaver;
        }
    }
}
