/*
 * Loads promo cards through the base loader, decides which card may be shown, and reports show and
 * click impressions to the server, saving unsent ones in one serialized file. All file work runs
 * as Runnables on one background HandlerThread, so reads, merges and deletes of the record run one
 * at a time. Results and flag changes go back through ThreadManager's main handler. The
 * isImpressionsLoading flag allows one send in flight; impressions arriving meanwhile are merged
 * into the file, and modelCommandCompleted sends that file when the current send ends. The
 * listener must be set before a card load completes, since every path calls it directly.
 */
package com.torberel.news360app.model.deprecated.model.actionpromo;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.torberel.news360app.model.deprecated.model.base.AsyncServerCommand;
import com.torberel.news360app.model.deprecated.model.base.BaseDataHolder;
import com.torberel.news360app.model.deprecated.model.base.BaseHandler;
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

public class ActionPromoDataHolder extends BaseDataHolder {

    public static final String TAG = "ActionPromoDataHolder";

    public interface Listener {
        void actionPromoCardsLoaded(ActionPromoDataHolder promoHolder, Exception error);
    }

    /**
     * This HandlerThread and its Handler form a serial queue; each Runnable given to performAction
     * runs here in posting order, which is what keeps the save, send and validation steps from
     * touching the record file at the same time.
     */
    private HandlerThread asyncQueue;
    private Handler asyncHandler;
    private Listener listener;

    private static final String IMPRESSIONS_FOLDER = "news360_impressions";
    /**
     * Set when a send starts and cleared by the completion callback, or by a main-thread post when
     * nothing was sent; while it is true, new impressions are merged into the file instead of
     * being sent.
     */
    private boolean isImpressionsLoading;
    private ActionPromoCards actionPromoCards;
    /**
     * Once true, getActionPromoCard returns null until loadActionPromoCards clears it again.
     */
    private boolean actionPromoShown;

    /**
     * The thread must be started before getLooper is called, or there is no looper to build the
     * Handler on; mkdir's result is ignored, so a folder that already exists is fine.
     */
    public ActionPromoDataHolder() {
        super();
        File impressionsFolder = getImpressionsFolder();
        impressionsFolder.mkdir();
        asyncQueue = new HandlerThread("Action promo holder queue");
        asyncQueue.start();
        asyncHandler = new Handler(asyncQueue.getLooper());
    }

    public void setActionPromoShown(boolean actionPromoShown) {
        this.actionPromoShown = actionPromoShown;
    }

    public boolean isActionPromoShown() {
        return actionPromoShown;
    }

    /**
     * Each call replaces the card set and clears the shown flag; the outcome arrives later in
     * modelCommandCompleted.
     */
    public void loadActionPromoCards() {
        actionPromoShown = false;
        actionPromoCards = new ActionPromoCards(context);
        getLoader().doLoad(actionPromoCards);
    }

    /**
     * Picks the first card in list order whose isValid is true, so for cards [A invalid, B valid,
     * C valid] it returns B; it returns null if loading has not finished, a card was already
     * shown, or no card is valid.
     */
    public ActionPromoCard getActionPromoCard() {
        ActionPromoCard actionPromoCard = null;
        if (actionPromoCards != null && actionPromoCards.isLoaded() && !actionPromoShown) {
            for (ActionPromoCard card:actionPromoCards.getActionPromoCards()) {
                if (card.isValid()) {
                    actionPromoCard = card;
                    break;
                }
            }
        }
        return actionPromoCard;
    }

    public List<ActionPromoCard> getActionPromoCards() {
        return actionPromoCards != null ? actionPromoCards.getActionPromoCards() : null;
    }

    /**
     * Dispatches on the command type after the base handling; any other command type gets only the
     * base behaviour.
     */
    @Override
    public void modelCommandCompleted(AsyncServerCommand cmd, Exception error) {
        super.modelCommandCompleted(cmd, error);
        if (cmd instanceof ActionPromoCards) {
            onActionPromoCardsLoaded((ActionPromoCards) cmd, error);
        } else if (cmd instanceof ActionPromoImpressions) {
            onActionPromoImpressionsLoaded((ActionPromoImpressions) cmd, error);
        }
    }

    /**
     * With a saved file, validation is queued first and notifies the listener from the queue once
     * cards already in the file are marked invalid. A send of the file is queued after it only if
     * the file was last modified more than 86,400,000 ms (24 hours) ago. Without a file, or on
     * error, the listener is called at once, with the error if there is one.
     */
    private void onActionPromoCardsLoaded(ActionPromoCards cmd, Exception error) {
        if (error == null) {
            File impressionsRecord = new File(getImpressionsFolder(), "Impressions.bin");
            if (impressionsRecord.exists()) {
                performAction(new ValidationCardsRunnable(), false);
                long currentTime = System.currentTimeMillis();
                long difference = currentTime - impressionsRecord.lastModified();
                if (difference > 24 * 60 * 60 * 1000) {
                    performAction(new SendCurrentImpressionsRunnable(), false);
                }
            } else {
                listener.actionPromoCardsLoaded(this, error);
            }
        } else {
            listener.actionPromoCardsLoaded(this, error);
        }
    }

    /**
     * On success, a file that exists now holds impressions saved while this send was in flight, so
     * the flag is set again and they are sent. On failure, the failed command's impressions are
     * merged back into the file and the flag stays false, so the next impression starts a send
     * that picks them up.
     */
    private void onActionPromoImpressionsLoaded(ActionPromoImpressions cmd, Exception error) {
        isImpressionsLoading = false;
        if (error == null) {
            File impressionsRecord = new File(getImpressionsFolder(), "Impressions.bin");
            if (impressionsRecord.exists()) {
                isImpressionsLoading = true;
                performAction(new SendCurrentImpressionsRunnable(), false);
            }
        } else {
            performAction(new SaveImpressionsRunnable(cmd), false);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The shown flag is set before sending, so each card reports its show impression once; null
     * tokens become an empty string.
     */
    public void sendShowImpression(ActionPromoCard card, List<String> tokens) {
        if (!card.isShown()) {
            card.setShown(true);
            String tokensString = tokensString(card, tokens);
            ActionPromoImpressions impressions = new ActionPromoImpressions(card.getCardType(),
                    card.getTrackingCode(), Integer.valueOf(0), tokensString, Integer.valueOf(-1));
            sendActionPromoImpressions(impressions);
        }
    }

    /**
     * Unlike sendShowImpression, this sends on every call and needs non-null tokens, because
     * tokensString(List) iterates them directly.
     */
    public void sendVisibleTokensImpressions(ActionPromoCard card, List<String> tokens) {
        String tokensString = tokensString(tokens);
        ActionPromoImpressions impressions = new ActionPromoImpressions(card.getCardType(),
                card.getTrackingCode(), Integer.valueOf(-1), tokensString, Integer.valueOf(-1));
        sendActionPromoImpressions(impressions);
    }

    /**
     * Null tokens give "", otherwise the comma-joined list, for example ["a","b"] gives "a,b".
     */
    private String tokensString(ActionPromoCard card, List<String> tokens) {
        String tokensString = "";
        if (tokens != null) {
            tokensString = tokensString(tokens);
        }
        return tokensString;
    }

    /**
     * An empty list joins to "".
     */
    private String tokensString(List<String> tokens) {
        List<String> tokensList = new ArrayList<>();
        for (String token:tokens) {
            tokensList.add(token);
        }
        return TextUtils.join(",", tokensList);
    }

    /**
     * Sends on every call, even for a used card, with invitesCount in the last argument where the
     * other reports pass -1. It then sets the used flag, so sendClickImpression sends nothing
     * afterwards.
     */
    public void sendClickImpressionForFacebook(ActionPromoCard card, int invitesCount) {
        ActionPromoImpressions impressions = new ActionPromoImpressions(card.getCardType(),
                card.getTrackingCode(), Integer.valueOf(1), "", Integer.valueOf(invitesCount));
        sendActionPromoImpressions(impressions);
        card.setUsed(true);
    }

    /**
     * The used flag limits this to one click report per card.
     */
    public void sendClickImpression(ActionPromoCard card) {
        if (!card.isUsed()) {
            ActionPromoImpressions impressions = new ActionPromoImpressions(card.getCardType(),
                    card.getTrackingCode(), Integer.valueOf(1), "", Integer.valueOf(-1));
            sendActionPromoImpressions(impressions);
            card.setUsed(true);
        }
    }

    /**
     * With no send in flight, the flag is set and the impression is sent together with any saved
     * file; otherwise it is merged into the file, to go out when the current send completes.
     */
    private void sendActionPromoImpressions(ActionPromoImpressions impressions) {
        if (!isImpressionsLoading) {
            isImpressionsLoading = true;
            performAction(new SendCurrentImpressionsRunnable(impressions), false);
        } else {
            performAction(new SaveImpressionsRunnable(impressions), false);
        }
    }

    private File getImpressionsFolder() {
        return new File(context.getFilesDir(), IMPRESSIONS_FOLDER);
    }

    /**
     * True puts the runnable ahead of queued work; every call here passes false, so tasks run in
     * posting order.
     */
    void performAction(Runnable run, boolean leadPriority) {
        if (leadPriority) {
            asyncHandler.postAtFrontOfQueue(run);
        } else {
            asyncHandler.post(run);
        }
    }

    /**
     * Reads and deserializes the existing record, folds it into newImpressions with addDataFrom,
     * then rewrites the whole file. If reading or deserializing fails, existImpressions stays null
     * and the file is overwritten with the new data alone.
     */
    class SaveImpressionsRunnable implements Runnable {

        private ActionPromoImpressions newImpressions;

        public SaveImpressionsRunnable(ActionPromoImpressions newImpressions) {
            this.newImpressions = newImpressions;
        }

        @Override
        public void run() {
            File impressionsRecord = new File(getImpressionsFolder(), "Impressions.bin");
            ActionPromoImpressions existImpressions = null;
            if (impressionsRecord.exists()) {
                byte[] data = new byte[(int) impressionsRecord.length()];
                BufferedInputStream fis = null;
                try {
                    fis = new BufferedInputStream(new FileInputStream(impressionsRecord));
                    fis.read(data);
                    fis.close();
                    existImpressions = (ActionPromoImpressions) ObjectUtil.bytesToObject(data);
                } catch (Exception e) {
                    Log.e(TAG, "SaveImpressionsRunnable error: ", e);
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                            Log.e(TAG, "SaveImpressionsRunnable error: ", e);
                        }
                    }
                }
            }
            if (existImpressions != null) {
                newImpressions.addDataFrom(existImpressions);
            }
            byte[] data = ObjectUtil.objectToBytes(newImpressions);
            Log.d(TAG, "Async queue: SaveImpressionsRunnable.run(), size: " + data.length + " bytes");
            BufferedOutputStream fos = null;
            try {
                fos = new BufferedOutputStream(new FileOutputStream(impressionsRecord));
                fos.write(data);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                Log.e(TAG, "SaveImpressionsRunnable error: ", e);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        Log.e(TAG, "SaveImpressionsRunnable error: ", e);
                    }
                }
            }
            Log.d(TAG, "Async queue: SaveImpressionsRunnable completed,");
        }
    }

    /**
     * Sends the file contents plus an optional extra impression. The file is deleted right after
     * it is read, so anything saved later starts a fresh file for the next send.
     */
    class SendCurrentImpressionsRunnable implements Runnable {

        private ActionPromoImpressions addImpressions;

        public SendCurrentImpressionsRunnable() {

        }

        public SendCurrentImpressionsRunnable(ActionPromoImpressions addImpressions) {
            this.addImpressions = addImpressions;
        }

        @Override
        public void run() {
            File impressionsRecord = new File(getImpressionsFolder(), "Impressions.bin");
            BufferedInputStream fis = null;
            boolean sent = false;
            if (impressionsRecord.exists()) {
                byte[] data = new byte[(int) impressionsRecord.length()];
                try {
                    fis = new BufferedInputStream(new FileInputStream(impressionsRecord));
                    fis.read(data);
                    fis.close();
                    ActionPromoImpressions savedImpressions = (ActionPromoImpressions) ObjectUtil.bytesToObject(data);
                    impressionsRecord.delete();
                    // If deserialization yields null, the extra impression is sent alone; sent
                    // records whether a request went out.
                    if (addImpressions != null && savedImpressions != null) {
                        savedImpressions.addDataFrom(addImpressions);
                    }
                    BaseHandler loader = getLoader();
                    if (savedImpressions != null) {
                        loader.doLoad(savedImpressions);
                        sent = true;
                    } else if (addImpressions != null) {
                        loader.doLoad(addImpressions);
                        sent = true;
                    }
                } catch(Exception e) {
                    Log.e(TAG, "SendCurrentImpressionsRunnable error: ", e);
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                            Log.e(TAG, "SendCurrentImpressionsRunnable error: ", e);
                        }
                    }
                    // In this branch the flag is cleared once the attempt ends only if no request
                    // went out. Otherwise the completion handler clears it.
                    if (!sent) {
                        ThreadManager.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                isImpressionsLoading = false;
                            }
                        });
                    }
                }
            } else {
                // With no file, the extra impression is sent directly; with nothing to send, no
                // completion will come, so the flag is cleared on the main thread.
                if (addImpressions != null) {
                    getLoader().doLoad(addImpressions);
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
     * Marks each loaded card invalid when its type appears in the saved record, so
     * getActionPromoCard skips those card types. Each setValid is posted to the main handler
     * before the listener post, so the listener runs after all of them; it is notified even when
     * the file is missing or cannot be read.
     */
    class ValidationCardsRunnable implements Runnable {

        @Override
        public void run() {
            File impressionsRecord = new File(getImpressionsFolder(), "Impressions.bin");
            if (impressionsRecord.exists()) {
                byte[] data = new byte[(int) impressionsRecord.length()];
                BufferedInputStream fis = null;
                try {
                    fis = new BufferedInputStream(new FileInputStream(impressionsRecord));
                    fis.read(data);
                    fis.close();
                    final ActionPromoImpressions savedImpressions = (ActionPromoImpressions) ObjectUtil.bytesToObject(data);
                    for (final ActionPromoCard card:actionPromoCards.getActionPromoCards()) {
                        if (savedImpressions.contains(card.getCardType())) {
                            ThreadManager.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    card.setValid(false);
                                }
                            });
                        }
                    }
                } catch(Exception e) {
                    Log.e(TAG, "SendCurrentImpressionsRunnable error: ", e);
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                            Log.e(TAG, "SendCurrentImpressionsRunnable error: ", e);
                        }
                    }
                }
            }
            ThreadManager.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    listener.actionPromoCardsLoaded(ActionPromoDataHolder.this, null);
                }
            });
        }
    }
}
