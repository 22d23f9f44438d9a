/*
 * Hosts a horizontally paged set of article fragments, one page per headline, and coordinates them
 * as a group. The inner adapter builds each page, shares the live page list it reads from its
 * superclass, and batches page removals into one transaction committed in finishUpdate. Page
 * changes from the ViewPager update currentFragmentIndex, notify pages within the offscreen limit
 * and pass the new position to the hosting activity when it implements the listener. The fragment
 * is also the audio controller for every page: it answers playlist and next/previous queries and
 * broadcasts player visibility and expansion. Headlines must be set before the view state is
 * restored, because the adapter is built then and reads them for its count.
 */
package com.torberel.news360app.controller.article;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.model.deprecated.model.articles.Article;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.entity.audio.Audio;
import com.torberel.news360app.tools.DeviceManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ArticlePagerFragment extends BaseFragment implements ViewPager.OnPageChangeListener,
		ArticleFragment.AudioControllerListener {

	/**
	 * Implemented by the hosting activity to learn the settled page index; onCreate picks it up
	 * when the activity implements it.
	 */
	public interface OnPageChangeListener {
		void onArticleFragmentPageChanged(int position);
	}

	private final static String CURRENT_FRAGMENT_INDEX_KEY = "CURRENT_FRAGMENT_INDEX_KEY";

	private final static String HEADLINES_KEY = "HEADLINES_KEY";

	/**
	 * Set by onAnimationStarted and consumed once by the adapter's next finishUpdate, which passes
	 * the animation start on to every page.
	 */
	private boolean isAnimating = false;

	private OnPageChangeListener onPageChangeListener;

	public ViewPager getArticlePager() {
		return (ViewPager) getChildView(R.id.view_pager);
	}
	
	private List<Headline> headlines;

	/**
	 * Last scroll state seen in onPageScrollStateChanged; onPageSelected acts only while this is
	 * idle, so a selection made during a drag or settle is applied when scrolling stops.
	 */
	private int viewPagerState = ViewPager.SCROLL_STATE_IDLE;

	/**
	 * Index treated as the current page, seeded by setInitialState or by restored state and used
	 * to give one-shot flags to the page created at that position.
	 */
	private int currentFragmentIndex;

	/**
	 * One-shot flag handed to the page created at currentFragmentIndex and then cleared in
	 * getItem.
	 */
	private boolean needStartTTSOnOpen = false;

	/**
	 * Shared player expansion state returned by isPlayerExpanded; it becomes true again whenever
	 * the player is hidden.
	 */
	private boolean isTTSPlayerExpanded = true;

	private boolean needOpenMore = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restoring before any view exists lets the adapter built in onViewStateRestored see the
		// saved headlines and index.
		restoreStateIfNeeded(savedInstanceState);

		FragmentActivity activity = getActivity();
		if (activity instanceof OnPageChangeListener) {
			onPageChangeListener = (OnPageChangeListener) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_article_pager, null);
		
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		saveState(outState);
	}

	private void saveState(Bundle outState) {
		// Headlines are stored in the light form produced by Article.createLightArticles, so a
		// restored pager works with those objects.
		outState.putParcelableArrayList(HEADLINES_KEY, Article.createLightArticles(getHeadlines()));
		outState.putInt(CURRENT_FRAGMENT_INDEX_KEY, currentFragmentIndex);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		ViewPager viewPager = getArticlePager();
		// A new adapter is attached on every view restore, so pages are looked up only after this
		// point; earlier calls to getChildArticleFragment find no adapter and return null.
		viewPager.setAdapter(new ArticlePagerAdapter(getChildFragmentManager()));

		super.onViewStateRestored(savedInstanceState);

		restoreChildArticlesAudioController();

		// On a fresh start the pager is moved to the requested index; with saved state the pager
		// keeps its own restored position.
		if (savedInstanceState == null) {
			viewPager.setCurrentItem(currentFragmentIndex);
		}
		viewPager.setOnPageChangeListener(this);

		// Reports a page view for the page at the current index; the null check covers a page that
		// is not live yet.
		ArticleFragment articleFragment = getChildArticleFragment(currentFragmentIndex);
		if (articleFragment != null) {
			articleFragment.trackArticlePageView(articleFragment.getCurrentViewState());
		}
	}

	/**
	 * Pages that already exist, such as those recreated from saved state, get this fragment as
	 * their audio listener again; new pages get it in getItem.
	 */
	protected void restoreChildArticlesAudioController() {
		List<Fragment> fragments = getChildArticleFragments();
		if (fragments != null) {
			for (Fragment fragment : fragments) {
				if (fragment instanceof ArticleFragment) {
					((ArticleFragment) fragment).setAudioControllerListener(this);
				}
			}
		}
	}

	private void restoreStateIfNeeded(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			restoreState(savedInstanceState);
		}
	}

	private void restoreState(Bundle savedInstanceState) {
		headlines = savedInstanceState.getParcelableArrayList(HEADLINES_KEY);
		currentFragmentIndex = savedInstanceState.getInt(CURRENT_FRAGMENT_INDEX_KEY);
	}

	@Override
	public void onResume() {
		super.onResume();
		scrollToPlayingArticleIfNeeded();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		clearViews();
	}
	
	private void clearViews() {
		// Detaching the listener stops page callbacks reaching this fragment after its view is
		// gone.
		getArticlePager().setOnPageChangeListener(null);
	}
	
	public void scrollToArticle(int position) {
		getArticlePager().setCurrentItem(position);	
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Do nothing
	}

	@Override
	public void onPageSelected(int position) {
		// Selections that arrive mid-scroll are skipped here and picked up by
		// onPageScrollStateChanged once the pager is idle, so a fling across pages reports only
		// its final page.
		if (viewPagerState == ViewPager.SCROLL_STATE_IDLE) {
			updateCurrentFragment(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		viewPagerState = state;
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			ViewPager pager = getArticlePager();
			// Applies a selection made while scrolling; comparing with currentFragmentIndex keeps
			// one already handled from being reported twice.
			if (pager.getCurrentItem() != currentFragmentIndex) {
				updateCurrentFragment(pager.getCurrentItem());
			}
		}
	}

	private void updateCurrentFragment(int position) {
		// A repeated position is ignored, so listeners fire once per real change.
		if (position != currentFragmentIndex) {
			currentFragmentIndex = position;
			sendCurrentArticleFragmentChanged(position);
			if (onPageChangeListener != null) {
				onPageChangeListener.onArticleFragmentPageChanged(currentFragmentIndex);
			}
		}
	}

	private void sendCurrentArticleFragmentChanged(int currentFragmentIndex) {
		// Notifies every page that may be alive around the new index: with a limit of 1 and index
		// 4, pages 3 to 5 are told, and indexes outside the list are skipped by
		// getChildArticleFragment.
		int pageLimit = getArticlePager().getOffscreenPageLimit();
		int startIndex = currentFragmentIndex - pageLimit;
		int endIndex = currentFragmentIndex + pageLimit;
		for (int i = startIndex; i <= endIndex; i++) {
			ArticleFragment articleFragment = getChildArticleFragment(i);
			if (articleFragment != null) {
				articleFragment.onCurrentArticleFragmentChanged();
			}
		}
	}

	private ArticleFragment getChildArticleFragment(int index) {
		List<Fragment> fragments = getChildArticleFragments();
		// Slots cleared by destroyItem hold null, so a null result means either no live page at
		// that index or an index out of range.
		if (fragments != null && index >= 0 && fragments.size() > index) {
			return (ArticleFragment) fragments.get(index);
		}

		return null;
	}

	private List<Fragment> getChildArticleFragments() {
		ArticlePagerAdapter articleAdapter = getArticleAdapter();
		return articleAdapter != null ? articleAdapter.getFragments() : null;
	}

	private ArticlePagerAdapter getArticleAdapter() {
		ViewPager articlePager = getArticlePager();
		return articlePager != null ? (ArticlePagerAdapter) articlePager.getAdapter() : null;
	}

	public List<Headline> getHeadlines() {
		return headlines;
	}

	public void setHeadlines(List<Headline> headlines) {
		this.headlines = headlines;
	}

	public void setInitialState(int currentFragmentIndex) {
		this.currentFragmentIndex = currentFragmentIndex;
	}

	public void setNeedStartTTSOnOpen(boolean startTTS) {
		this.needStartTTSOnOpen = startTTS;
	}

	public void setNeedOpenMore(boolean needOpenMore) {
		this.needOpenMore = needOpenMore;
	}

	public ArticleFragment getCurrentArticleFragment() {
		ViewPager articlePager = getArticlePager();
		return articlePager != null ? getChildArticleFragment(articlePager.getCurrentItem()) : null;
	}

	public void onAnimationStarted() {
		// Marks that an animation is starting, so the child article fragments
		// are prepared for it on the next adapter update.
		isAnimating = true;
	}

	private void prepareFragmentsForAnimationIfNeeded() {
		// The flag is cleared before the pages are notified, so one onAnimationStarted call leads
		// to one notice per page.
		if (isAnimating) {
			isAnimating = false;
			List<Fragment> fragments = getChildArticleFragments();
			for (Fragment fragment : fragments) {
				if (fragment instanceof ArticleFragment) {
					((ArticleFragment) fragment).onAnimationStarted();
				}
			}
		}
	}

	public void onAnimationFinished() {
		List<Fragment> fragments = getChildArticleFragments();
		if (fragments != null) {
			for (Fragment fragment : fragments) {
				if (fragment instanceof ArticleFragment) {
					((ArticleFragment) fragment).onAnimationFinished();
				}
			}
		}
	}

	@Override
	public void onAudioVisibilityChanged(boolean visible) {
		// Hiding the player resets the shared state, so isPlayerExpanded reports expanded until a
		// page reports otherwise.
		if (!visible) isTTSPlayerExpanded = true;

		List<Fragment> fragments = getChildArticleFragments();
		if (fragments != null) {
			for (Fragment fragment : fragments) {
				if (fragment instanceof ArticleFragment) {
					((ArticleFragment) fragment).onAudioPlayerVisibilityChangedGlobally(visible);
				}
			}
		}
	}

	@Override
	public void onAudioPlayerExpandedChanged(boolean isExpanded) {
		isTTSPlayerExpanded = isExpanded;

		List<Fragment> fragments = getChildArticleFragments();
		if (fragments != null) {
			for (Fragment fragment : fragments) {
				if (fragment instanceof ArticleFragment) {
					((ArticleFragment) fragment).onAudioPlayerExpandedChangedGlobally(isExpanded);
				}
			}
		}
	}

	@Override
	public boolean isPlayerExpanded() {
		return isTTSPlayerExpanded;
	}

	@Override
	public void openNextAudio() {
		ArticleFragment fragment = getCurrentArticleFragment();
		if (canOpenNextAudio(fragment)) {
			// canOpenNextAudio looks up the current page in the adapter list, so the pager moves
			// only when that page is live and is not on the last headline.
			scrollToArticle(currentFragmentIndex + 1);
		}
	}

	@Override
	public void openPrevAudio() {
		ArticleFragment fragment = getCurrentArticleFragment();
		if (canOpenPrevAudio(fragment)) {
			scrollToArticle(currentFragmentIndex - 1);
		}
	}

	@Override
	public void openAudio(int index) {
		if (index != -1 && index >= 0 && index < getHeadlines().size()) {
			scrollToArticle(index);
		}
	}

	@Override
	public boolean canOpenNextAudio(ArticleFragment fragment) {
		int index = getFragmentIndex(fragment);
		// With 5 headlines, indexes 0 to 3 can move forward and 4 cannot; -1 means the fragment is
		// not in the adapter list.
		return index != -1 && index < (getHeadlines().size() - 1);
	}

	@Override
	public boolean canOpenPrevAudio(ArticleFragment fragment) {
		int index = getFragmentIndex(fragment);
		return index != -1 && index > 0;
	}

	private int getFragmentIndex(ArticleFragment fragment) {
		List<Fragment> fragments = getChildArticleFragments();
		// indexOf searches the adapter's list, where destroyed pages leave null slots, so a
		// destroyed page yields -1.
		return fragments != null ? fragments.indexOf(fragment) : -1;
	}

	@Override
	public int getAudioIndex(ArticleFragment fragment) {
		return getFragmentIndex(fragment);
	}

	@Override
	public ArrayList<Headline> getAudioPlaylist() {
		return Article.createLightArticles(getHeadlines());
	}

	private void scrollToPlayingArticleIfNeeded() {
		ArticleFragment fragment = getCurrentArticleFragment();
		// When the current page wants auto-play, the pager moves to the first headline whose audio
		// URL equals the player's current URL; with no match it stays where it is.
		if (fragment != null && fragment.needTTSAutoPlay()) {
			String url = fragment.getCurrentAudioPlayerUrl();
			if (url != null) {
				int index = 0;
				List<Headline> headlines = getHeadlines();
				for (Headline headline : headlines) {
					Audio audio = headline.getAudio();
					if (audio != null && url.equals(audio.getUrl())) {
						scrollToArticle(index);
						break;
					}
					index++;
				}
			}
		}
	}

	/**
	 * Creates one ArticleFragment per headline and keeps the superclass's page list available to
	 * the outer fragment.
	 */
	private class ArticlePagerAdapter extends FragmentStatePagerAdapter {

		private ArticlePagerAdapter(FragmentManager fm) {
			super(fm);
			readFragments();
		}

		/**
		 * The superclass's own page list shared by reference, so pages it adds or clears show up
		 * in the outer fragment's lookups; null if readFragments could not read it.
		 */
		private List<Fragment> fragments;

		// Pending transaction for fragments removed in destroyItem
		private FragmentTransaction transaction = null;

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			FragmentManager fm = getChildFragmentManager();
			Fragment fragment = (Fragment) object;

			if (transaction == null) {
				transaction = fm.beginTransaction();
			}

			// Removals are collected into one transaction per update pass and committed in
			// finishUpdate; clearing the slot stops lookups from returning a removed page.
			transaction.remove(fragment);
			fragments.set(position, null);
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			// Runs before the superclass commits its own pending transaction for this pass.
			prepareFragmentsForAnimationIfNeeded();

			super.finishUpdate(container);
			if (transaction != null) {
				// commitAllowingStateLoss lets the removal commit even after state has been saved.
				transaction.commitAllowingStateLoss();
				transaction = null;
			}
		}

		public List<Fragment> getFragments() {
			return fragments;
		}

		@SuppressWarnings("unchecked")
		private void readFragments() {
			try {
				// Reads the superclass's private mFragments list by reflection; if the field
				// cannot be found or read, fragments stays null.
				Field field = FragmentStatePagerAdapter.class.getDeclaredField("mFragments");
				field.setAccessible(true);
				fragments = (List<Fragment>) field.get(this);
			} catch (Exception e) {
				// Do nothing
			}
		}

		@Override
		public Fragment getItem(int position) {
			ArticleFragment fragment = createArticleFragment();
			fragment.setSingleArticle(false);
			fragment.setAudioControllerListener(ArticlePagerFragment.this);
			fragment.setHeadline(headlines.get(position));

			// Only the page created at the starting index receives the TTS and open-more flags,
			// and each is cleared after use so a later recreation of that page does not get it
			// again.
			if (position == currentFragmentIndex) {
				if (needStartTTSOnOpen) {
					fragment.setNeedStartTTSOnOpen(needStartTTSOnOpen);
					needStartTTSOnOpen = false;
				}

				if (needOpenMore) {
					fragment.setNeedOpenMore(needOpenMore);
					needOpenMore = false;
				}
			}

			return fragment;
		}

		@Override
		public int getCount() {
			return headlines.size();
		}
	}

	protected ArticleFragment createArticleFragment() {
		FragmentActivity activity = getActivity();
		DeviceManager deviceManager = DeviceManager.getInstance(activity);
		// The page class depends on whether DeviceManager reports a smartphone.
		return deviceManager.isSmartphone() ? new PhoneArticleFragment() : new TabletArticleFragment();
	}
}
