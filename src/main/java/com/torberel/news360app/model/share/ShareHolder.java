/*
 * Keeps one shared list of share targets and a top list of at most four drawn from it.
 * rebuildShareList queries the package manager for SEND and VIEW handlers, drops filtered entries,
 * appends an internal provider, and sorts. Sorting puts targets with saved usage counts first,
 * then packages ranked in resources, then the rest by label, and then recomputes the top list. The
 * top list takes the most used targets, fills empty slots from the default template groups, puts
 * saved slots back in place, and writes the result to settings.
 */
package com.torberel.news360app.model.share;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.application.SettingsManager;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.tools.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class ShareHolder {
  public static final int TOP_SHARE_LIST_SIZE = 4;
  /**
   * Template strings are matched as substrings of a share id (a package name), so ".mail" matches
   * any package that contains that text.
   */
  public static final String[] FACEBOOK_TEMPLATES = {".facebook",};
  public static final String[] TWITTER_TEMPLATES = {".twitter", ".seesmic", ".thedeck",
      ".tweetcaster"};
  public static final String[] GOOGLE_PLUS_TEMPLATES = {".apps.plus",};
  public static final String[] LINKED_IN_TEMPLATES = {".linkedin"};
  public static final String[] MAIL_TEMPLATES = {".google.android.gm",
      ".google.android.apps.inbox", ".mail", ".email", ".hotmail",};
  public static final String[] BROWSER_TEMPLATES = {".chrome", ".browser", ".firefox"};

  private final List<ShareProvider> shareList = new ArrayList<ShareProvider>();
  private final List<ShareProvider> topShareList = new ArrayList<ShareProvider>();

  /**
   * Created lazily with double-checked locking; volatile makes the new instance visible to other
   * threads.
   */
  private static volatile ShareHolder instance;

  public static ShareHolder getInstance() {
    if (instance == null) {
      synchronized (ShareHolder.class) {
        if (instance == null) {
          instance = new ShareHolder();
        }
      }
    }
    return instance;
  }

  /**
   * @return the shareList
   */
  public List<ShareProvider> getShareList() {
    return shareList;
  }

  /**
   * @return the topShareList
   */
  public List<ShareProvider> getTopShareList() {
    return topShareList;
  }

  /**
   * Must run before lookups or the top list give results, because getShareProvider and the
   * template search look only in shareList. Each resolved activity becomes its own provider, so
   * one package can appear several times with the same share id.
   */
  public void rebuildShareList() {
    shareList.clear();
    PackageManager pm = GApp.instance.getApplicationContext().getPackageManager();

    // set SEND intent
    List<ExternalShareProvider> tempSet = new ArrayList<ExternalShareProvider>();
    Intent sendIntent = new Intent(Intent.ACTION_SEND);
    sendIntent.setType("text/plain");
    List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
    if (!resInfo.isEmpty()) {
      for (ResolveInfo resolveInfo : resInfo) {
        tempSet.add(new ExternalShareProvider(resolveInfo, sendIntent));
      }
    }

    // add VIEW intent ( for share info activity)
    Intent viewIntent = new Intent(Intent.ACTION_VIEW);
    viewIntent.setType("text/plain");
    // Only activities that can handle the sharing URL are added here, and their providers report
    // isTellFriends as false.
    viewIntent.setData(Uri.parse(GlobalDefs.APP_SHARING_URL));
    resInfo = pm.queryIntentActivities(viewIntent, 0);
    if (!resInfo.isEmpty()) {
      for (ResolveInfo resolveInfo : resInfo) {
        tempSet.add(new ExternalShareProvider(resolveInfo, viewIntent));
      }
    }

    // Filtering runs before the internal provider is appended, so that provider is never removed.
    filterExternalShareList(tempSet);

    // add ExternalShareProvider objects to the main list
    shareList.addAll(tempSet);

    // add internal share items
    shareList.add(new OneNoteShareProvider());

    resortShareList();
  }

  private static final String[] SHARE_ACTIVITY_FILTERING_TEMPLATES = {".SendTabActivity"};

  /**
   * Walks backward so that removing by index does not skip entries not yet checked. Removes
   * providers whose package name contains a filtering template or whose activity name contains the
   * activity template.
   */
  void filterExternalShareList(List<ExternalShareProvider> list) {
    String[] packageFilteringTemplates = getPackageFilteringTemplates();

    for (int i = list.size() - 1; i >= 0; i--) {
      ExternalShareProvider provider = list.get(i);
      if (StringUtil.isStringContainsAny(provider.resolveInfo.activityInfo.packageName,
          packageFilteringTemplates)
          || StringUtil.isStringContainsAny(provider.resolveInfo.activityInfo.name,
              SHARE_ACTIVITY_FILTERING_TEMPLATES)) {
        list.remove(i);
      }
    }
  }

  private String[] getPackageFilteringTemplates() {
    List<String> packageTemplates = new ArrayList<String>();

    // The external package is filtered out only when the resource flag enables internal share
    // providers.
    if (GApp.instance.getResources().getBoolean(R.bool.internal_share_providers_supported)) {
      packageTemplates.add("com.microsoft.office.onenote");
    }

    return packageTemplates.toArray(new String[packageTemplates.size()]);
  }

  /**
   * Counted providers sort before uncounted ones, with higher counts first. Equal counts keep
   * their order because Collections.sort is stable. Example: counts a=5 and b=2 give a, b, then
   * the uncounted providers ordered by compareProviders.
   */
  public void resortShareList() {
    final GApp app = GApp.instance;
    final Map<String, Integer> saves = SettingsManager.getInstance(app).getAllShares();
    Collections.sort(shareList, new Comparator<ShareProvider>() {
      @Override
      public int compare(ShareProvider lhs, ShareProvider rhs) {
        int result = 0;
        if (saves.containsKey(lhs.getShareId())) {
          if (saves.containsKey(rhs.getShareId())) {
            Integer lValue = saves.get(lhs.getShareId());
            Integer rValue = saves.get(rhs.getShareId());
            result = rValue.compareTo(lValue);
          } else {
            return -1;
          }
        } else {
          if (saves.containsKey(rhs.getShareId())) {
            result = 1;
          } else {
            result = compareProviders(lhs, rhs);
          }
        }
        return result;
      }
    });
    updateTopShare();
  }

  /**
   * Ranked providers come before unranked ones, with the lower index first, and two unranked
   * providers compare by label. Example: indexes 2 and -1 give -1 - 2 = -3, so the ranked lhs
   * sorts first.
   */
  private int compareProviders(ShareProvider lhs, ShareProvider rhs) {
    int pr1 = priorityIndex(lhs);
    int pr2 = priorityIndex(rhs);

    if (pr1 != -1 && pr2 != -1) {
      return pr1 - pr2;
    }

    if (pr1 == -1 && pr2 == -1) {
      return lhs.getLabel().compareTo(rhs.getLabel());
    }

    return pr2 - pr1;
  }

  /**
   * Returns the last matching index in share_top_packages, or -1 if none matches. An entry equal
   * to the mail alias matches any share id that contains a mail template. Other entries must equal
   * the share id exactly, unless the provider is the configured direct-message activity. The
   * resources are read again on every comparison.
   */
  private int priorityIndex(ShareProvider provider) {
    Context context = GApp.instance.getApplicationContext();
    String[] topPackages = context.getResources().getStringArray(R.array.share_top_packages);
    String mailAlias = context.getResources().getString(R.string.mail_package_alias_name);

    int index = -1;
    for (int i = 0; i < topPackages.length; i++) {
      String item = topPackages[i];
      boolean isAliasClick = item.equals(mailAlias);
      boolean isMailProvider = false;
      if ((isAliasClick && StringUtil.isStringContainsAny(provider.getShareId(), MAIL_TEMPLATES))
          || item.equals(provider.getShareId()) && !isTwitterDirectMessage(provider, context)) {
        isMailProvider = true;
      }
      if (isMailProvider) {
        index = i;
      }
    }
    return index;
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  private boolean isTwitterDirectMessage(ShareProvider provider, Context context) {
    boolean isDirectMessage = false;
    if (provider instanceof ExternalShareProvider) {
      ExternalShareProvider eShareProvider = (ExternalShareProvider) provider;
      String twitterProviderName = context.getResources().getString(R.string.twitter_package_name);
      String twitterDirectMessageActivity =
          context.getResources().getString(R.string.twitter_direct_massage_activity);
      if (eShareProvider.getShareId().equals(twitterProviderName)
          && hasParentActivityName(eShareProvider)
          && eShareProvider.resolveInfo.activityInfo.parentActivityName
              .equals(twitterDirectMessageActivity)) {
        isDirectMessage = true;
      }
    }
    return isDirectMessage;
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  private boolean hasParentActivityName(ExternalShareProvider eShareProvider) {
    return eShareProvider.resolveInfo != null && eShareProvider.resolveInfo.activityInfo != null
        && eShareProvider.resolveInfo.activityInfo.parentActivityName != null;
  }

  /**
   * Saved slot package names are looked up in shareList, and unknown ones stay null. Saved ids are
   * ordered by count, with ties won by ids already in a slot, and the first four that still
   * resolve are taken.
   */
  public void updateTopShare() {

    // 1. get current top saved share id
    ShareProvider[] topShare = new ShareProvider[4];
    for (int i = 0; i < topShare.length; i++) {
      String packageName =
          SettingsManager.getInstance(GApp.instance).getTopSharePackageName(i);
      if (packageName != null) {
        ShareProvider provider = getShareProvider(packageName);
        topShare[i] = provider;
      }
    }

    // 2. sort most used shares
    ArrayList<ShareProvider> mostUsedShareList = new ArrayList<ShareProvider>(topShare.length);

    final Map<String, Integer> saves =
        SettingsManager.getInstance(GApp.instance).getAllShares();
    List<String> shares = new ArrayList<String>(saves.keySet());
    final ShareProvider[] finalTopShare = topShare;
    Collections.sort(shares, new Comparator<String>() {
      @Override
      public int compare(String shareId1, String shareId2) {
        int result = 0;
        Integer lValue = saves.get(shareId1);
        Integer rValue = saves.get(shareId2);
        // most used first
        result = rValue.compareTo(lValue);

        if (result != 0) {
          return result;
        }

        // current saved first
        Boolean isShare1CurrentTop = false;
        Boolean isShare2CurrentTop = false;
        for (ShareProvider provider : finalTopShare) {
          if (provider != null) {
            if (provider.getShareId().equals(shareId1)) {
              isShare1CurrentTop = true;
            }
            if (provider.getShareId().equals(shareId2)) {
              isShare2CurrentTop = true;
            }
          }
        }
        // Boolean orders false before true, so swapping the arguments puts ids already in a top
        // slot first when counts are equal.
        result = isShare2CurrentTop.compareTo(isShare1CurrentTop);

        return result;
      }

    });

    // Ids with no provider in shareList are skipped and take no slot.
    for (String shareId : shares) {
      ShareProvider provider = getShareProvider(shareId);
      if (provider == null) {
        continue;
      }
      mostUsedShareList.add(provider);
      if (mostUsedShareList.size() >= topShare.length) {
        break;
      }
    }

    // 3. Append other items if not in the "most used"
    //    1. check for the empty top share list
    int firstEmptySlotIndex = topShare.length - mostUsedShareList.size();

    //    1.1 Add default Facebook share if empty and exists
    int insertIndex = 0;
    // A group is tried only while slots remain, and only if no chosen provider already matches its
    // templates. Each added default goes in at insertIndex, so defaults sit at the front in group
    // order. Example: two most used targets leave 2 slots; a first-group match goes to index 0,
    // the next match to index 1, and later groups are skipped.
    if(firstEmptySlotIndex > 0 && addDefaultShareByTemplates(FACEBOOK_TEMPLATES, mostUsedShareList, insertIndex)){
      insertIndex++;
      firstEmptySlotIndex--;
    }

    //    1.2 Add default Twitter share if empty and exists
    if(firstEmptySlotIndex > 0 && addDefaultShareByTemplates(TWITTER_TEMPLATES, mostUsedShareList, insertIndex)){
      insertIndex++;
      firstEmptySlotIndex--;
    }

    //    1.3 Add default GooglePlus share if empty and exists
    if(firstEmptySlotIndex > 0 && addDefaultShareByTemplates(GOOGLE_PLUS_TEMPLATES, mostUsedShareList, insertIndex)){
      insertIndex++;
      firstEmptySlotIndex--;
    }

    //    1.4 Add default Mail share if empty and exists
    if(firstEmptySlotIndex > 0 && addDefaultShareByTemplates(MAIL_TEMPLATES, mostUsedShareList, insertIndex)){
      insertIndex++;
      firstEmptySlotIndex--;
    }

    //    1.5 Add default Browser share if empty and exists
    if(firstEmptySlotIndex > 0){
      addDefaultShareByTemplates(BROWSER_TEMPLATES, mostUsedShareList, insertIndex);
    }


    // 4. resort list according user top share
    reorganizeSupposedShareList(mostUsedShareList, topShare);

    // 5. finally set most used shares to top shares
    topShareList.clear();
    topShareList.addAll(mostUsedShareList);

    // 6. save current top shares to prefs
    SettingsManager topShareManager = SettingsManager.getInstance(GApp.instance);
    // Slots past the list's end are saved as null, which clears stale entries.
    for (int i = 0; i < topShare.length; i++) {
      topShareManager.setTopSharePackageName(i,
          i < topShareList.size() ? topShareList.get(i).getShareId() : null);
    }
  }

  /**
   * Moves each provider whose share id matches a saved slot back to that slot's index; the others
   * keep their order. Example: [A, B, C] with order [null, C, null, null] removes C and reinserts
   * it at 1, giving [A, C, B].
   */
  void reorganizeSupposedShareList(List<ShareProvider> share, ShareProvider[] order) {
    // user top shares & current top
    ShareProvider[] result = new ShareProvider[order.length];

    List<ShareProvider> itemsToRemove = new ArrayList<ShareProvider>(share);

    for (int i = 0; i < Math.min(order.length, itemsToRemove.size()); i++) {
      ShareProvider userSave = order[i];
      if (userSave == null) {
        continue;
      }

      ShareProvider foundOne = null;
      for (ShareProvider shareProvider : itemsToRemove) {
        if (userSave.getShareId().equals(shareProvider.getShareId())) {
          foundOne = shareProvider;
          break;
        }
      }
      if (foundOne != null) {
        share.remove(foundOne);
        result[i] = foundOne;
      }
    }

    for (int i = 0; i < result.length; i++) {
      if (result[i] != null) {
        share.add(i, result[i]);
      }
    }
  }

  /**
   * Returns true only if it inserted a provider.
   */
  boolean addDefaultShareByTemplates(String[] fbTemplates, List<ShareProvider> newArray, int defaultIndex) {
    boolean addDefaultFb = true;
    for (ShareProvider shareProvider : newArray) {
      if (StringUtil.isStringContainsAny(shareProvider.getShareId(), fbTemplates)) {
        addDefaultFb = false;
        break;
      }
    }
    if (addDefaultFb) {
      ShareProvider facebookShare = getShareProviderByTemplates(fbTemplates);
      if (facebookShare != null) {
        newArray.add(defaultIndex, facebookShare);
        return true;
      }
    }
    return false;
  }

  /**
   * Template order sets priority: the first template with any match wins, and within it the
   * earliest provider in shareList's sorted order.
   */
  ShareProvider getShareProviderByTemplates(String[] templates) {
    ShareProvider provider = null;
    for (String template : templates) {
      for (ShareProvider iProvider : shareList) {
        if (iProvider.getShareId().contains(template)) {
          provider = iProvider;
          break;
        }
      }
      if (provider != null) {
        break;
      }
    }
    return provider;
  }

  /**
   * Returns the first exact match, which is the earliest in sort order when a package has several
   * activities, or null if there is none.
   */
  public ShareProvider getShareProvider(String shareId) {
    for (ShareProvider iProvider : shareList) {
      if (iProvider.getShareId().equals(shareId)) {
        return iProvider;
      }
    }
    return null;
  }
}
