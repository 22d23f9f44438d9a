/*
 * Base headlines holder bound to one Tag. It appends the tag to the parcel after the parent's
 * state and builds its cluster list from the tag's id. Once the first page loads, it replaces the
 * tag with the theme carried by that list. A static factory picks the concrete holder from the
 * tag's runtime type.
 */
package com.torberel.news360app.model.deprecated.model.entity;

import android.os.Parcel;

import com.torberel.news360app.model.deprecated.model.headline.HeadlinesDataHolder;
import com.torberel.news360app.model.deprecated.model.media.SourceDataHolder;
import com.torberel.news360app.model.deprecated.model.objects.NewsObjectDataHolder;
import com.torberel.news360app.model.deprecated.model.stories.ClustersList;
import com.torberel.news360app.model.deprecated.model.stories.ThemeClusterList;
import com.torberel.news360app.model.deprecated.model.topics.TopicDataHolder;
import com.torberel.news360app.model.entity.profile.theme.Source;
import com.torberel.news360app.model.entity.profile.theme.Tag;
import com.torberel.news360app.model.entity.profile.theme.Topic;

public abstract class EntityHeadlinesDataHolder extends HeadlinesDataHolder {

	protected Tag entity;
	
	public EntityHeadlinesDataHolder()
	{
	}
	
	public EntityHeadlinesDataHolder(Tag entity)
	{
		this.entity = entity;
	}
	
	public EntityHeadlinesDataHolder(Parcel in)
	{
		super(in);
		
		// Read after super(in) so the order matches writeToParcel, which writes the parent's state
		// before the tag.
		entity = in.readParcelable(Tag.class.getClassLoader());
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{	
		super.writeToParcel(dest, flags);
		
		dest.writeParcelable(entity, flags);
	}
	
	@Override
	protected ClustersList createClustersList()
	{
	    // With no tag set yet, the list is built for id 0.
	    return new ThemeClusterList(entity != null ? entity.getId() : 0);
	}
	
	@Override
	protected void onHeadlinesFirstPageLoaded(ClustersList list)
	{
		// The parent runs first. The entity is then replaced by the theme of the loaded list,
		// which must be a ThemeClusterList whose theme is a Tag for the casts to succeed.
		super.onHeadlinesFirstPageLoaded(list);
		
		//take entity from the loaded cluster list
		setEntity((Tag)((ThemeClusterList)getClusterList()).getTheme());
	}
	
	public static EntityHeadlinesDataHolder createDataHolderForEntity(Tag entity)
	{
		// Stays null when the tag is none of the three handled subtypes, and also for a null tag,
		// since instanceof is false for null. When a tag matches more than one branch, the first
		// match wins.
		EntityHeadlinesDataHolder dataHolder = null;
		
		if(entity instanceof com.torberel.news360app.model.entity.profile.theme.Object)
		{
			dataHolder = new NewsObjectDataHolder(entity);
		}
		else if(entity instanceof Source)
		{
			dataHolder = new SourceDataHolder(entity);
        }
		else if(entity instanceof Topic)
		{
			dataHolder = new TopicDataHolder(entity);
		}
		
		return dataHolder;
	}
	
	public Tag getEntity() 
	{
		return entity;
	}
	public void setEntity(Tag entity) 
	{
		this.entity = entity;
	}	
}
