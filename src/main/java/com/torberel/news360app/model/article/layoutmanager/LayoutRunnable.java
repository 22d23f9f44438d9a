/*
 * Extends the textcore layout runnable so that, when asked, it places a banner fragment inside the
 * parsed article fragments. After the base parsing hook runs, it finds the fragment closing the
 * second paragraph, preformatted or list block. The banner is inserted before that fragment and
 * framed with Insertion block markers. Either the closing block is split around the banner, or two
 * empty marker blocks are added around it.
 */
package com.torberel.news360app.model.article.layoutmanager;

import com.torberel.news360app.managers.textcore.LayoutBuilder;
import com.torberel.news360app.model.deprecated.fragments.BlockFragment;
import com.torberel.news360app.model.deprecated.fragments.Fragment;
import com.torberel.news360app.model.deprecated.model.headline.Headline;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LayoutRunnable extends com.torberel.news360app.managers.textcore.LayoutRunnable {

    private boolean isNeedBanner;

    public LayoutRunnable(Headline headline, LayoutBuilder builder) {
        super(headline, builder);
    }

    public boolean isNeedBanner() {
        return isNeedBanner;
    }

    public void setNeedBanner(boolean isNeedBanner) {
        this.isNeedBanner = isNeedBanner;
    }

    @Override
    protected void afterParsing(List<Fragment> fragments) {
        super.afterParsing(fragments);
        // A null or empty fragment list gets no banner, which also keeps the insertion index
        // valid.
        if(fragments != null && !fragments.isEmpty() && isNeedBanner()) {
            addBannerFragment(fragments);
        }
    }

    private void addBannerFragment(List<Fragment> fragments) {
        int insertIndex = getBannerInsertionIndex(fragments);

        BannerFragment bannerFragment = new BannerFragment("Article");
        List<Fragment> fragmentsToAdd = new ArrayList<Fragment>(Arrays.asList(bannerFragment));

        // Within this path the returned index is always below the list size, so the null case here
        // never arises.
        Fragment fragment = insertIndex < fragments.size() ? fragments.get(insertIndex) : null;
        wrapInsertionFragments(fragmentsToAdd, fragment);

        // Everything is inserted before the fragment at the index. In the split case the order is
        // the copied block, then the banner, then the original base block.
        fragments.addAll(insertIndex, fragmentsToAdd);
    }

    private void wrapInsertionFragments(List<Fragment> targetFragments, Fragment baseFragment) {
        // The base block is split: the original loses its end markers and gains an Insertion
        // marker with false, while a copy loses its start markers and gains one with true.
        if(baseFragment instanceof BlockFragment) {
            BlockFragment base = (BlockFragment) baseFragment;
            BlockFragment paragraph = new BlockFragment(base);

            base.removeAllEnd();
            base.addBlock(BlockFragment.BlockType.Insertion, false);

            paragraph.removeAllStart();
            paragraph.addBlock(BlockFragment.BlockType.Insertion, true);

            targetFragments.add(0, paragraph);
        } else {
            // This branch is reached only when no block end was found and the first fragment is
            // not a BlockFragment. The banner then sits between a leading empty block marked true
            // and a trailing one marked false.
            addStartBlock(targetFragments);
            addFinishBlock(targetFragments);
        }
    }

    private void addStartBlock(List<Fragment> fragments) {
        BlockFragment empty = new BlockFragment();
        empty.addBlock(BlockFragment.BlockType.Insertion, true);
        fragments.add(0, empty);
    }

    private void addFinishBlock(List<Fragment> fragments) {
        BlockFragment empty = new BlockFragment();
        empty.addBlock(BlockFragment.BlockType.Insertion, false);
        fragments.add(empty);
    }

    // Index of the second block end, else of the last one found, else 0.
    private int getBannerInsertionIndex(List<Fragment> fragments) {
        // Starting at 0 makes a list with no qualifying block end put the banner at the very
        // start.
        int index = 0;
        int count = 2;
        for(int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if(fragment instanceof BlockFragment) {
                BlockFragment blockFragment = (BlockFragment) fragment;
                if(blockFragment.containsEnd(BlockFragment.BlockType.Paragraph) ||
                   blockFragment.containsEnd(BlockFragment.BlockType.Preformatted) ||
                   blockFragment.containsEnd(BlockFragment.BlockType.List)) {
                    // With block ends at indices 3 and 7 this returns 7; with a single end at 3
                    // the loop finishes and 3 is returned.
                    count--;
                    index = i;
                    if(count == 0) {
                        return i;
                    }
                }
            }
        }
        return index;
    }
}
