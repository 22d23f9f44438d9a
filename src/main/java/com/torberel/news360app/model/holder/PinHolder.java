package com.torberel.news360app.model.holder;

import com.torberel.news360app.model.command.json.pin.PinConfirmCommand;
import com.torberel.news360app.network.loader.Loader;

/**
 * Confirms, for the signed-in user, the PIN that another device (a TV) shows.
 */
public class PinHolder extends Holder {

    public interface onPinConfirmCallback {
        /**
         * Null on success; otherwise the request's error (ConnectionError or ServerError).
         */
        void onPinConfirmed(Exception exception);
    }

    public PinHolder() {
        reinitializeLoader();
    }

    public void confirmPin(String pin, final onPinConfirmCallback callback) {
        if (getLoader() == null) {
            return;
        }
        getLoader().post(new PinConfirmCommand(pin), new Loader.LoaderCompletion() {
            @Override
            public void invoke(byte[] data, Exception error) {
                if (callback != null) {
                    callback.onPinConfirmed(error);
                }
            }
        });
    }
}
