/*
 * Implements every CollectionViewListener callback with an empty body, so a listener can extend it
 * and override only the callbacks it needs, whether for page changes, page layout, page count or
 * scrolling; every other callback then does nothing.
 */
package com.torberel.news360app.model.deprecated.ui;

/**
 * A CollectionView listener that does nothing, for listeners that need only some callbacks.
 */
public class CollectionViewListenerAdapter implements CollectionView.CollectionViewListener
{
	@Override
	public void beforeCurrentPageChanged(CollectionView collectionView, int pageIndex)
	{
	}

	@Override
	public void afterCurrentPageChanged(CollectionView collectionView, int pageIndex)
	{
	}

	@Override
	public void beforeLayoutPage(CollectionView collectionView, int nextPageIndex)
	{
	}

	@Override
	public void onPageCountDidChange(CollectionView collectionView)
	{
	}

	@Override
	public void onDidScrollToPage(CollectionView collectionView, int pageIndex)
	{
	}

	@Override
	public void onDidScrollToPageMiddle(CollectionView collectionView, int pageIndex)
	{
	}
}
