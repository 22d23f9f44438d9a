/*
 * Holds the data for one article screen: the main article command, an optional full-text variant,
 * related articles, and paged more-coverage articles with the cache id of each coverage page
 * loaded. Article loads go through getLoader and come back through modelCommandCompleted to the
 * listener. Related and coverage lists go through getNewLoader with a completion for each call.
 * createRestoreCopy makes a parcelled copy that keeps light articles and empty placeholders for
 * loaded lists. restoreData on such a copy reloads each part from cache and reports through
 * RestoreBlock.
 */
package com.torberel.news360app.model.deprecated.model.articles;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.deprecated.model.base.AsyncCommandArguments;
import com.torberel.news360app.model.deprecated.model.base.AsyncServerCommand;
import com.torberel.news360app.model.deprecated.model.base.BaseDataHolder;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.network.command.Command;
import com.torberel.news360app.network.loader.Loader;
import com.torberel.news360app.tools.ParcelUtils;
import com.torberel.news360app.tools.thread.AsyncOperation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ArticlesDataHolder extends BaseDataHolder implements Parcelable {

    /**
     * Called from modelCommandCompleted only for commands whose id equals the main article id,
     * normal or full text, together with the load's exception.
     */
    public interface ArticleLoadedListener {
        void mainArticleLoaded(ArticlesDataHolder dataHolder, Article mainArticle, Exception e);
    }

    public static final Creator<ArticlesDataHolder> CREATOR = new Creator<ArticlesDataHolder>() {
        @Override
        public ArticlesDataHolder createFromParcel(Parcel source) {
            return new ArticlesDataHolder(source);
        }

        @Override
        public ArticlesDataHolder[] newArray(int size) {
            return new ArticlesDataHolder[size];
        }
    };

    /**
     * Fixed at construction; completed Article commands with another id are ignored.
     */
    private long mainArticleId;

    private Article mainArticle;

    /**
     * Set only when a full-text load for the main id completes.
     */
    private Article mainArticleFullText;

    private List<Article> relatedArticles;

    private List<Article> moreCoverage;
    /**
     * One cache id for each coverage page that loaded without error, in load order; parcelled so
     * restoreData can rebuild every page from cache.
     */
    protected List<String> moreCoverageCacheIds = new ArrayList<>();
    /**
     * Not parcelled, so on a copy it is 0 until restoreData adds a page.
     */
    private int moreCoverageTotal;

    private AsyncOperation.OperationPriority priority = AsyncOperation.OperationPriority.NORMAL;

    /**
     * Null means no result since the last load began; it is parcelled as its ordinal.
     */
    private AsyncServerCommand.ErrorType mainArticleError;

    /**
     * Neither parcelled nor copied, so it must be set again on a restored copy.
     */
    private transient ArticleLoadedListener listener;

    /**
     * The coverage request in flight; while it is non-null, loadMoreCoveragePage starts nothing.
     */
    private MoreCoverageCommand moreCoverageCommand;

    public ArticlesDataHolder(long articleId) {
        mainArticleId = articleId;
    }

    public ArticlesDataHolder(Parcel parcel) {
        // Fields must be read in exactly the order writeToParcel writes them.
        mainArticleId = parcel.readLong();
        mainArticle = parcel.readParcelable(Article.class.getClassLoader());
        mainArticleFullText = parcel.readParcelable(Article.class.getClassLoader());
        // A list written as null comes back as null, not empty; restoreData relies on that to tell
        // never-loaded lists from loaded ones.
        relatedArticles = parcel.createTypedArrayList(Article.CREATOR);
        moreCoverage = parcel.createTypedArrayList(Article.CREATOR);

        int mainArticleErrorIdx = parcel.readInt();
        // -1 stands for a null error; any other value is an ErrorType ordinal.
        if (mainArticleErrorIdx >= 0) {
            mainArticleError = AsyncServerCommand.ErrorType.values()[mainArticleErrorIdx];
        }

        // Reads into the list created by the field initializer, which runs before this constructor
        // body.
        parcel.readStringList(moreCoverageCacheIds);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mainArticleId);
        dest.writeParcelable(mainArticle, flags);
        dest.writeParcelable(mainArticleFullText, flags);
        dest.writeTypedList(relatedArticles);
        dest.writeTypedList(moreCoverage);
        dest.writeInt(mainArticleError != null ? mainArticleError.ordinal() : -1);

        dest.writeStringList(moreCoverageCacheIds);
    }

    public void loadArticle(AsyncCommandArguments mainCommandArgs, boolean fullText) {
        Article newArticle = new Article(mainCommandArgs);
        newArticle.setLoadFullText(fullText);

        loadArticle(newArticle);
    }

    public void loadArticle(Article newArticle) {
        if (newArticle != null) {
            mainArticleError = null;

            // Only a non-full-text article for the main id becomes mainArticle at once; the
            // full-text one is stored only on completion in modelCommandCompleted.
            if (!newArticle.isLoadFullText() && newArticle.getId() == mainArticleId) {
                mainArticle = newArticle;
            }

            getLoader().doLoad(newArticle, priority, null);
        }
    }

    public void loadArticleFromStorage(AsyncCommandArguments asyncCommandArgs) {
        Article newArticle = new Article(asyncCommandArgs);
        newArticle.setForceLoadFromStorage(true);
        newArticle.setLoadFullText(false);

        loadArticle(newArticle);
    }

    public void loadMoreCoveragePage(final Headline headline, final Loader.LoaderCompletion completion) {
        // Returns without calling completion while a page is in flight. The next page starts at
        // the number of articles already held, e.g. after 20 articles the request offset is 20.
        if (!isMoreCoverageLoading()) {
            int articlesCount = moreCoverage != null ? moreCoverage.size() : 0;

            final MoreCoverageCommand command = new MoreCoverageCommand(headline.getId(), articlesCount);
            moreCoverageCommand = command;

            getNewLoader().get(command, new Loader.LoaderCompletion() {
                @Override
                public void invoke(byte[] data, Exception exception) {
                    // Only the pending command's response is applied and passed to the caller;
                    // clearing the field first means a failed page can be requested again.
                    if (command == moreCoverageCommand) {
                        moreCoverageCommand = null;

                        onMoreCoverageLoaded(command, exception);

                        completion.invoke(data, exception);
                    }
                }
            });
        }
    }

    private boolean isMoreCoverageLoading() {
        return moreCoverageCommand != null;
    }

    private void onMoreCoverageLoaded(MoreCoverageCommand command, Exception exception) {
        if (exception == null) {
            onMoreCoverageLoaded(command);
        }
    }

    private void onMoreCoverageLoaded(MoreCoverageCommand command) {
        addMoreCoverage(command);

        // Recorded only on success, so restoreData later asks for exactly the pages that loaded.
        moreCoverageCacheIds.add(command.getCacheIdentifier(context));
    }

    private void addMoreCoverage(MoreCoverageCommand command) {
        if (moreCoverage == null) {
            moreCoverage = new ArrayList<>();
        }

        moreCoverage.addAll(command.getArticles());
        // The total from the latest page decides isNextMoreCoveragePageAvailable.
        moreCoverageTotal = command.getTotalCount();
    }

    /**
     * No in-flight guard here: every response is applied when it arrives, and completion is always
     * invoked.
     */
    public void loadRelatedArticles(Headline headline, final Loader.LoaderCompletion completion) {
        final ArticleRelatedCommand command = new ArticleRelatedCommand(headline.getId());
        getNewLoader().get(command, new Loader.LoaderCompletion() {
            @Override
            public void invoke(byte[] data, Exception exception) {
                onRelatedCommandLoaded(command, exception);

                completion.invoke(data, exception);
            }
        });
    }

    private void onRelatedCommandLoaded(ArticleRelatedCommand command, Exception exception) {
        if (exception == null) {
            // On failure the previous list is kept.
            relatedArticles = command.getArticles();
        }
    }

    @Override
    public void modelCommandCompleted(AsyncServerCommand command, Exception e) {
        if (command instanceof Article) {
            // Without a listener an Article completion changes nothing here and is not passed to
            // the superclass.
            if (listener != null) {

                Article article = (Article) command;
                if (article.getId() == mainArticleId) {

                    if(article.isLoadFullText()){
                        mainArticleFullText = article;
                    }
                    else {
                        // Only the normal load records its error; mainArticle itself was already
                        // set by loadArticle.
                        mainArticleError = article.getErrorType();
                    }

                    listener.mainArticleLoaded(this, article, e);
                }
            }
        }
        else {
            super.modelCommandCompleted(command, e);
        }
    }

    @Override
    public void shutdown() {
        super.shutdown();

        // After this, Article completions are ignored, because modelCommandCompleted requires a
        // listener.
        listener = null;
    }

    public long getMainArticleId() {
        return mainArticleId;
    }

    public Article getMainArticle() {
        return mainArticle;
    }

    public void setMainArticle(Article mainArticle) {
        this.mainArticle = mainArticle;
    }

    public Article getMainArticleFullText() {
        return mainArticleFullText;
    }

    public List<Article> getMoreCoverage() {
        return moreCoverage;
    }

    public boolean isNextMoreCoveragePageAvailable() {
        // True before any page has loaded; with total 25, 20 held gives true and 25 held gives
        // false.
        return moreCoverage == null || moreCoverageTotal > moreCoverage.size();
    }

    public List<Article> getRelatedArticles() {
        return relatedArticles;
    }

    public void setPriority(AsyncOperation.OperationPriority priority) {
        this.priority = priority;
    }

    public boolean isMainArticleError() {
        // Both null and NO_ERROR count as no error.
        return mainArticleError != null && mainArticleError != AsyncServerCommand.ErrorType.NO_ERROR;
    }

    public AsyncServerCommand.ErrorType getMainArticleError() {
        return mainArticleError;
    }

    public void setMainArticleError(AsyncServerCommand.ErrorType errorType) {
        mainArticleError = errorType;
    }

    public void setListener(ArticleLoadedListener listener) {
        this.listener = listener;
    }

    public ArticlesDataHolder createRestoreCopy() {
        ArticlesDataHolder newDataHolder = (ArticlesDataHolder) ParcelUtils.copy(this);

        // Only articles that loaded without error are swapped for light ones; others keep their
        // parcelled form.
        if (canRestore(newDataHolder.mainArticle)) {
            newDataHolder.mainArticle = Article.createLightArticle(newDataHolder.mainArticle);
        }
        if (canRestore(newDataHolder.mainArticleFullText)) {
            newDataHolder.mainArticleFullText = Article.createLightArticle(newDataHolder.mainArticleFullText);
        }
        // A list that was loaded becomes an empty non-null list, which makes restoreData reload
        // it; a null list stays null and is skipped.
        if (relatedArticles != null) {
            newDataHolder.relatedArticles = new ArrayList<>();
        }
        if (moreCoverage != null) {
            newDataHolder.moreCoverage = new ArrayList<>();
        }

        return newDataHolder;
    }

    private boolean canRestore(AsyncServerCommand command) {
        return command != null && command.isLoaded() && !command.isError();
    }

    public void restoreData(final RestoreBlock completion) {
        List<AsyncServerCommand> oldCommands = new ArrayList<>();
        List<Command> newCommands = new ArrayList<>();

        // Existing Article commands are restored as they are, while the lists are rebuilt with new
        // commands for the main id.
        if (mainArticle != null) {
            oldCommands.add(mainArticle);
        }
        if (mainArticleFullText != null) {
            mainArticleFullText.setLoadFullText(true);
            oldCommands.add(mainArticleFullText);
        }
        if (relatedArticles != null) {
            newCommands.add(new ArticleRelatedCommand(mainArticleId));
        }
        if (moreCoverage != null) {
            // Offset 0, because getCacheIds supplies every recorded page id and the restored pages
            // are appended to the empty placeholder.
            newCommands.add(new MoreCoverageCommand(mainArticleId, 0));
        }

        // The counter starts at the number of parts, e.g. a main article plus related articles
        // gives 2.
        if (oldCommands.size() > 0 || newCommands.size() > 0) {
            RestorationBlock restorationCompletion = createRestoreCompletion(
                    oldCommands.size() + newCommands.size(), completion);

            startRestoration(oldCommands, newCommands, restorationCompletion);
        } else {
            // With nothing to restore, completion is called at once with no error.
            completion.restored(null);
        }
    }

    private void startRestoration(List<AsyncServerCommand> oldCommands, List<Command> newCommands,
                                  final RestorationBlock completion) {
        for (final AsyncServerCommand command : oldCommands) {
            getLoader().restoreCommand(command, new CompletionBlock<AsyncServerCommand, Exception>() {
                @Override
                public void completed(AsyncServerCommand argument, Exception exception) {
                    completion.onOldCommandRestored(command, exception);
                }
            });
        }

        for (final Command command : newCommands) {
            List<String> cacheIds = getCacheIds(command);
            getNewLoader().restoreGetCache(command, cacheIds, new Loader.LoaderCompletion() {
                @Override
                public void invoke(byte[] data, Exception exception) {
                    // Data is applied before counting, so it is in place when the final completion
                    // fires.
                    applyRestoredData(command, exception);

                    completion.onCommandRestored(command, exception);
                }
            });
        }
    }

    private void applyRestoredData(Command command, Exception exception) {
        if (command instanceof MoreCoverageCommand) {
            // The restored pages are already listed in moreCoverageCacheIds, so no id is added.
            if (exception == null) {
                addMoreCoverage((MoreCoverageCommand) command);
            }
        } else if (command instanceof ArticleRelatedCommand) {
            onRelatedCommandLoaded((ArticleRelatedCommand) command, exception);
        }
    }

    private List<String> getCacheIds(Command command) {
        List<String> result = new ArrayList<>();

        if (command instanceof MoreCoverageCommand) {
            // A coverage restore needs the ids of all pages; other commands use their own single
            // cache id.
            result.addAll(moreCoverageCacheIds);
        } else {
            result.add(command.getCacheIdentifier(context));
        }

        return result;
    }

    private boolean isImportantError(AsyncServerCommand command) {
        // Identity compare: only a failure of the mainArticle command stops the restore, so a
        // full-text failure still counts as done.
        return command == mainArticle;
    }

    private boolean isImportantError(Command command) {
        // nothing important at this time

        return false;
    }

    private RestorationBlock createRestoreCompletion(int count, final RestoreBlock restoreCompletion) {
        // Example with count 3: three completions without an important error bring it to 0 and
        // call restored(null) once.
        final AtomicInteger restoreCount = new AtomicInteger(count);

        return new RestorationBlock() {

            @Override
            public void onOldCommandRestored(AsyncServerCommand command, Exception exception) {
                if (exception != null && isImportantError(command)) {
                    onError(exception);
                } else {
                    onRestore();
                }
            }

            @Override
            public void onCommandRestored(Command command, Exception exception) {
                if (exception != null && isImportantError(command)) {
                    onError(exception);
                } else {
                    onRestore();
                }
            }

            private void onError(Exception exception) {
                // The counter is not decremented on an error, so it cannot reach 0 later and
                // restored is not called a second time.
                restoreCompletion.restored(exception);
            }

            private void onRestore() {
                if (restoreCount.decrementAndGet() == 0) {
                    restoreCompletion.restored(null);
                }
            }
        };
    }

    private interface RestorationBlock {
        void onOldCommandRestored(AsyncServerCommand command, Exception exception);

        void onCommandRestored(Command command, Exception exception);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }
}
