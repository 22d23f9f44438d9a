package com.torberel.news360app.model.holder;

import com.torberel.news360app.model.command.json.pin.PinAuthorizeCommand;
import com.torberel.news360app.model.command.json.pin.PinCommand;
import com.torberel.news360app.network.loader.Loader;

/**
 * The device side of signing in by PIN: loads a PIN to show, then asks whether a signed-in device
 * confirmed it, which gives the uid to sign in as.
 */
public class AuthorizationHolder extends Holder {

    public interface OnPinLoadCallback {
        void onPinLoaded(String pin, Exception error);
    }

    public interface OnPinAuthorizeCallback {
        void onPinAuthorized(String uid, Exception error);
    }

    public AuthorizationHolder() {
        reinitializeLoader();
    }

    public void loadPin(final OnPinLoadCallback listener) {
        final PinCommand command = new PinCommand();
        getLoader().get(command, new Loader.LoaderCompletion() {
            @Override
            public void invoke(byte[] data, Exception error) {
                if (listener != null) {
                    listener.onPinLoaded(error == null ? command.getPin() : null, error);
                }
            }
        });
    }

    public void authorizePin(String pin, final OnPinAuthorizeCallback listener) {
        final PinAuthorizeCommand command = new PinAuthorizeCommand(pin);
        getLoader().post(command, new Loader.LoaderCompletion() {
            @Override
            public void invoke(byte[] data, Exception error) {
                if (listener != null) {
                    listener.onPinAuthorized(error == null ? command.getUid() : null, error);
                }
            }
        });
    }

    /**
     * Drops the requests in flight (their callbacks never run); the holder stays usable.
     */
    public void cancel() {
        reinitializeLoader();
    }
}
