/*
 * Sends promo card impressions to the server and keeps those not yet sent in one file,
 * Impressions.bin, under the app's files folder. Public calls build an ActionPromoImpressions
 * command and hand it to a single background HandlerThread, where all file work runs in posting
 * order. The isImpressionsLoading flag allows one command in flight: while set, new impressions
 * are merged into the file, and on completion the file is sent next after success or the failed
 * command is written back after an error. Card types held in the file are mirrored to settings so
 * getValidatedCards can hide those cards.
 */
package com.torberel.news360app.model.deprecated.model.actionpromo;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.torberel.news360app.model.deprecated.model.base.AsyncServerCommand;
import com.torberel.news360app.model.deprecated.model.base.BaseDataHolder;
import com.torberel.news360app.model.deprecated.model.base.BaseHandler;
import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.tools.ObjectUtil;
import com.torberel.news360app.tools.thread.ThreadManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ActionPromoImpressionsHolder extends BaseDataHolder {

    public static final String TAG = "APImpressionsHolder";

    private static final String IMPRESSIONS_FOLDER = "news360_impressions";

    private Context context;
    private HandlerThread asyncQueue;
    private Handler asyncHandler;
    /**
     * Set when a send is queued and cleared when the command completes or the send runnable has
     * nothing to load; read and set without locking.
     */
    private boolean isImpressionsLoading;

    public ActionPromoImpressionsHolder(Context context) {
        this.context = context.getApplicationContext();

        // mkdir's result is not checked, so an existing folder is fine.
        getImpressionsFolder().mkdir();

        asyncQueue = new HandlerThread("Action promo impressions holder queue");
        asyncQueue.start();
        asyncHandler = new Handler(asyncQueue.getLooper());
    }

    private File getImpressionsFolder() {
        File impressionsFolder = new File(context.getFilesDir(), IMPRESSIONS_FOLDER);

        return impressionsFolder;
    }

    /**
     * Marks the card shown and sends action 0 with the codes as a comma list; null codes give an
     * empty token part, which the command omits, and count -1 leaves the count out.
     */
    public void sendShowImpression(ActionPromoCard actionPromoCard, List<String> codes) {
        actionPromoCard.setShown(true);

        String extraAttributes = tokensString(actionPromoCard, codes);

        sendActionPromoImpressions(new ActionPromoImpressions(actionPromoCard.getCardType(),
                actionPromoCard.getTrackingCode(),
                ActionPromoImpressions.ACTION_ID_SHOW,
                extraAttributes,
                -1,
                actionPromoCard.getExtraAttribute()));
    }

    /**
     * Sends no action id (-1), only the visible codes; codes must not be null, since this overload
     * iterates them directly.
     */
    public void sendVisibleTokensImpressions(ActionPromoCard actionPromoCard, List<String> codes) {
        String extraAttributes = tokensString(codes);

        sendActionPromoImpressions(new ActionPromoImpressions(actionPromoCard.getCardType(),
                actionPromoCard.getTrackingCode(),
                -1,
                extraAttributes,
                -1,
                actionPromoCard.getExtraAttribute()));
    }

    private String tokensString(ActionPromoCard actionPromoCard, List<String> codes) {
        String extraAttributes = "";

        if (codes != null) {
            extraAttributes = tokensString(codes);
        }

        return extraAttributes;
    }

    /**
     * Joins codes with commas, so a and b become a,b; an empty list gives an empty string, which
     * the command omits.
     */
    private String tokensString(List<String> codes) {
        List<String> quotedTokens = new ArrayList<>();

        for (String code : codes) {
            quotedTokens.add(code);
        }

        return TextUtils.join(",", quotedTokens);
    }

    /**
     * Always sends, even for a used card, and includes the count, so each call adds its own click;
     * the card is marked used afterwards.
     */
    public void sendClickImpressionForFacebook(ActionPromoCard actionPromoCard, int count) {
        sendActionPromoImpressions(new ActionPromoImpressions(actionPromoCard.getCardType(),
                actionPromoCard.getTrackingCode(),
                ActionPromoImpressions.ACTION_ID_CLICK,
                "",
                count,
                actionPromoCard.getExtraAttribute()));

        actionPromoCard.setUsed(true);
    }

    /**
     * The isUsed check lets a card send this click only once; later calls on the same card do
     * nothing.
     */
    public void sendClickImpression(ActionPromoCard actionPromoCard) {
        if (!actionPromoCard.isUsed()) {
            sendActionPromoImpressions(new ActionPromoImpressions(actionPromoCard.getCardType(),
                    actionPromoCard.getTrackingCode(),
                    ActionPromoImpressions.ACTION_ID_CLICK,
                    "",
                    -1,
                    actionPromoCard.getExtraAttribute()));

            actionPromoCard.setUsed(true);
        }
    }

    /**
     * With no command in flight, the new impressions go out together with any stored ones;
     * otherwise they are merged into the file to go with a later send.
     */
    private void sendActionPromoImpressions(ActionPromoImpressions actionPromoImpressions) {
        if (!isImpressionsLoading) {
            isImpressionsLoading = true;
            performAction(new SendCurrentImpressionsRunnable(actionPromoImpressions), false);
        } else {
            performAction(new SaveImpressionsRunnable(actionPromoImpressions), false);
        }
    }

    @Override
    public void modelCommandCompleted(AsyncServerCommand command, Exception error) {
        super.modelCommandCompleted(command, error);

        if (command instanceof ActionPromoImpressions) {
            onActionPromoImpressionsLoaded((ActionPromoImpressions)command, error);
        }
    }

    /**
     * On success the file can only hold impressions saved while this command was in flight, so
     * they are sent next. On error the whole command, which already includes any stored
     * impressions read for it, is written back to the file.
     */
    private void onActionPromoImpressionsLoaded(ActionPromoImpressions command, Exception error) {
        isImpressionsLoading = false;

        if (error == null) {
            File impressionsFile = new File(getImpressionsFolder(), "Impressions.bin");

            if (impressionsFile.exists()) {
                isImpressionsLoading = true;
                performAction(new SendCurrentImpressionsRunnable(), false);
            }
        } else {
            performAction(new SaveImpressionsRunnable(command), false);
        }
    }

    /**
     * Every call in this class passes false, so actions run in posting order on the single queue
     * thread and a save queued after a send sees that send's file changes.
     */
    private void performAction(Runnable action, boolean first) {
        if (first) {
            asyncHandler.postAtFrontOfQueue(action);
        } else {
            asyncHandler.post(action);
        }
    }

    public void sendIfNeeded() {
        File impressionFile = new File(getImpressionsFolder(), "Impressions.bin");

        // resend stored impressions older than one day
        if (!isImpressionsLoading && impressionFile.exists() && System.currentTimeMillis() - impressionFile.lastModified() > 86400000L)
        {
            isImpressionsLoading = true;
            performAction(new SendCurrentImpressionsRunnable(), false);
        }
    }

    /**
     * Keeps cards whose type name is not among the types with impressions waiting in the file; a
     * null tracked set keeps every card.
     */
    public List<ActionPromoCard> getValidatedCards(List<ActionPromoCard> cards) {
        List<ActionPromoCard> actionPromoCards = new ArrayList<>();

        Set<String> trackedCards = getTrackedPromoCardCodes();

        for (ActionPromoCard card : cards) {
            if (trackedCards == null || !trackedCards.contains(card.getCardType().name())) {
                actionPromoCards.add(card);
            }
        }

        return actionPromoCards;
    }

    protected Set<String> getTrackedPromoCardCodes() {
        SettingsManager settingsManager = SettingsManager.getInstance(context);

        return settingsManager.getTrackedActionCards();
    }

    /**
     * Stores the type names of the impressions now in the file, or clears them once the file has
     * been taken for sending.
     */
    private void syncTrackedPromoCards(ActionPromoImpressions impressions) {
        SettingsManager settingsManager = SettingsManager.getInstance(context);

        if (impressions != null) {
            settingsManager.setTrackedActionCards(impressions.getActionPromoNames());
        } else {
            settingsManager.clearTrackedActionCards();
        }
    }

    /**
     * Reads and deletes the file, merges the given impressions after the stored ones and starts
     * one load; with no file it sends only the given impressions.
     */
    class SendCurrentImpressionsRunnable implements Runnable
    {
        private ActionPromoImpressions addImpressions;

        public SendCurrentImpressionsRunnable() {
        }

        public SendCurrentImpressionsRunnable(ActionPromoImpressions impressions) {
            addImpressions = impressions;
        }

        @Override
        public void run() {
            File impressionsFile = new File(getImpressionsFolder(), "Impressions.bin");
            if (impressionsFile.exists()) {
                // The buffer is sized to the whole file, and the file is deleted only after it
                // deserializes, so a failed read leaves it on disk.
                byte[] impressionsBytes = new byte[(int)impressionsFile.length()];
                BufferedInputStream reader = null;
                boolean loadStarted = false;

                try {
                    reader = new BufferedInputStream(new FileInputStream(impressionsFile));
                    reader.read(impressionsBytes);
                    reader.close();

                    ActionPromoImpressions firstImpressions = (ActionPromoImpressions)ObjectUtil.bytesToObject(impressionsBytes);
                    impressionsFile.delete();

                    // The file is gone, so no type is pending any more; the command about to load
                    // now carries them.
                    syncTrackedPromoCards(null);

                    if (addImpressions != null && firstImpressions != null) {
                        firstImpressions.addDataFrom(addImpressions);
                    }

                    BaseHandler modelHandler = getLoader();

                    if (firstImpressions != null) {
                        modelHandler.doLoad(firstImpressions);
                        loadStarted = true;
                    } else if (addImpressions != null) {
                        modelHandler.doLoad(addImpressions);
                        loadStarted = true;
                    }
                } catch (Exception error) {
                    Log.e(TAG, "SendCurrentImpressionsRunnable error: ", error);
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException error) {
                            Log.e(TAG, "SendCurrentImpressionsRunnable error: ", error);
                        }
                    }

                    // When nothing was loaded, including after an exception, no completion will
                    // arrive to clear the flag, so it is reset here on the main thread's handler.
                    if (!loadStarted) {
                        ThreadManager.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                isImpressionsLoading = false;
                            }
                        });
                    }
                }
            } else {
                // The flag stays set until this load completes; with nothing to send it is reset
                // the same way as above.
                if (addImpressions != null) {
                    BaseHandler modelHandler = getLoader();
                    modelHandler.doLoad(addImpressions);
                } else {
                    ThreadManager.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            isImpressionsLoading = false;
                        }
                    });
                }
            }
        }
    }

    /**
     * Merges the new impressions with those already in the file, writes the result over the file
     * and records its card types in settings.
     */
    class SaveImpressionsRunnable implements Runnable
    {
        private ActionPromoImpressions newImpressions;

        public SaveImpressionsRunnable(ActionPromoImpressions impressions) {
            newImpressions = impressions;
        }

        @Override
        public void run() {
            File impressionsFile = new File(getImpressionsFolder(), "Impressions.bin");

            ActionPromoImpressions reloadImpressions = null;

            if (impressionsFile.exists()) {
                byte[] buffer = new byte[(int)impressionsFile.length()];
                BufferedInputStream reader = null;

                try {
                    reader = new BufferedInputStream(new FileInputStream(impressionsFile));
                    reader.read(buffer);
                    reader.close();

                    reloadImpressions = (ActionPromoImpressions)ObjectUtil.bytesToObject(buffer);
                } catch (Exception error) {
                    Log.e(TAG, "SaveImpressionsRunnable error: ", error);
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException error) {
                            Log.e(TAG, "SaveImpressionsRunnable error: ", error);
                        }
                    }
                }
            }

            // New entries come first and stored ones after; order only affects entry order in the
            // request, since each index is built on its own.
            if (reloadImpressions != null) {
                newImpressions.addDataFrom(reloadImpressions);
            }

            byte[] data = ObjectUtil.objectToBytes(newImpressions);

            // Tracked types come from the merged command, so every card type now in the file is
            // hidden by getValidatedCards.
            syncTrackedPromoCards(newImpressions);

            Log.d(TAG, "Async queue: SaveImpressionsRunnable.run(), size: " + data.length + " bytes");

            BufferedOutputStream writer = null;

            try {
                writer = new BufferedOutputStream(new FileOutputStream(impressionsFile));
                writer.write(data);
                writer.flush();
                writer.close();
            } catch (Exception error) {
                Log.e(TAG, "SaveImpressionsRunnable error: ", error);
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException error) {
                        Log.e(TAG, "SaveImpressionsRunnable error: ", error);
                    }
                }
            }

            Log.d(TAG, "Async queue: SaveImpressionsRunnable completed,");
        }
    }
}
