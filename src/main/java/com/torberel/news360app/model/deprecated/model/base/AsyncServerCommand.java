/*
 * Base class for a request object that holds its own HTTP settings and load state and can be
 * passed around as a Parcelable or Serializable. A subclass supplies getUrl. The rest of the class
 * stores the method, body, content type and charset, plus flags that record whether a result
 * loaded, whether it came from cache or storage, and which error type ended it. getHttpHeaders
 * builds the headers. User-Agent comes first, then either the V3 set (session id, device time,
 * reading statistics) or the V5 map from HeadersManager, chosen by isV3Command. getUrl also feeds
 * getCacheUniqueHash, so the URL decides the cache key.
 */
package com.torberel.news360app.model.deprecated.model.base;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.command.HeadersManager;
import com.torberel.news360app.model.deprecated.model.articles.ArticleStatistics;
import com.torberel.news360app.model.deprecated.net.Android22HttpClient;
import com.torberel.news360app.model.deprecated.net.HttpClient;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.tools.DeviceManager;
import com.torberel.news360app.tools.ParcelUtils;
import com.torberel.news360app.tools.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public abstract class AsyncServerCommand implements Parcelable, Serializable {

	private static final long serialVersionUID = 3317146044518465839L;
	/**
	 * Codes kept in requestMethod. The no-argument constructor defaults to GET.
	 */
	public static final int GET = 1;
	public static final int POST = 2;
	public static final int DELETE = 3;

	/**
	 * Written to the Parcel by ordinal and read back by index, so reordering or inserting
	 * constants changes how already parcelled commands decode.
	 */
	public enum ErrorType {
		NO_ERROR,
		SERVER_ERROR,
		ACTION_CANCELLED_ERROR,
		INVALID_SERVER_OBJECT_ERROR,
		SOCKET_TIMEOUT_ERROR,
		UNKNOWN_HOST_ERROR,
		UNKNOWN_ERROR
	}

	private int requestMethod;
	private boolean isLoaded;
	/**
	 * Transient and not parcelled, so a copy rebuilt from a Parcel or from Java serialization
	 * starts with isLoading false.
	 */
	private transient boolean isLoading;
	private ErrorType errorType = ErrorType.NO_ERROR;

	private String contentType;

	private String charset;
	private String httpBody;

	private boolean displacingCache;
	private boolean isRefreshing;

	private boolean forceLoadFromStorage;
	private boolean forceReload;
	private boolean loadedFromCache;
	private boolean loadedFromStorage;
	/**
	 * Starts at epoch zero rather than null because writeToParcel calls getTime on it without a
	 * null check.
	 */
	private Date loadedTime = new Date(0);

	private String trackingCode;

	/**
	 * Holds the NUsage header value. fillV3Headers fills it lazily and it stays until
	 * cleanGeneratedArticleReadingStatistics. It is transient and not parcelled, so copies fetch
	 * it again.
	 */
	private transient String generatedArticleReadingStatistics;
	private int responseCode;

	public AsyncServerCommand () {
		setRequestMethod(GET);
		setLoaded(false);
		setLoading(false);
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them, so any field added to one must
	 * be added at the same position in the other. isLoading and generatedArticleReadingStatistics
	 * are not restored.
	 */
	public AsyncServerCommand(Parcel aSource) {

		isLoaded = aSource.readByte() != 0;
		// An ordinal outside the enum range throws ArrayIndexOutOfBoundsException here.
		errorType = ErrorType.values()[aSource.readInt()];
		loadedTime = new Date(aSource.readLong());
		responseCode = aSource.readInt();
		requestMethod = aSource.readInt();
		displacingCache = aSource.readByte() != 0;
		forceReload = aSource.readByte() != 0;
		isRefreshing = aSource.readByte() != 0;
		forceLoadFromStorage = aSource.readByte() != 0;

		loadedFromStorage = aSource.readByte() != 0;
		loadedFromCache = aSource.readByte() != 0;
		contentType = aSource.readString();
		httpBody = aSource.readString();
		charset = aSource.readString();
		trackingCode = aSource.readString();
	}

	/**
	 * errorType must be non-null here because ordinal() is called on it, even though isError
	 * tolerates null.
	 */
	public void writeToParcel(Parcel aDest, int aFlags) {
		aDest.writeByte((byte) (isLoaded ? 1 : 0));
		aDest.writeInt(errorType.ordinal());
		aDest.writeLong(loadedTime.getTime());
		aDest.writeInt(responseCode);
		aDest.writeInt(requestMethod);
		aDest.writeByte((byte) (displacingCache ? 1 : 0));
		aDest.writeByte((byte) (forceReload ? 1 : 0));
		aDest.writeByte((byte) (isRefreshing ? 1 : 0));
		aDest.writeByte((byte) (forceLoadFromStorage ? 1 : 0));
		aDest.writeByte((byte) (loadedFromStorage ? 1 : 0));
		aDest.writeByte((byte) (loadedFromCache ? 1 : 0));
		// Parcel.writeString accepts null, so unset strings come back as null in the Parcel
		// constructor.
		aDest.writeString(contentType);
		aDest.writeString(httpBody);
		aDest.writeString(charset);
		aDest.writeString(trackingCode);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public void prepareRequest(Object aService)
	{
	}

	public void afterLoad(Exception anException) {
	}

	public void setRequestMethod(int aRequestMethod)
	{
		this.requestMethod = aRequestMethod;
	}

	public int getRequestMethod()
	{
		return this.requestMethod;
	}

	public boolean isLoaded()
	{
		return isLoaded;
	}

	public void setLoaded(boolean aLoaded)
	{
		isLoaded = aLoaded;
	}

	public void setLoading(boolean aLoading)
	{
		isLoading = aLoading;
	}

	public boolean isLoading()
	{
		return isLoading;
	}

	public boolean isError()
	{
		// A null errorType counts the same as NO_ERROR.
		return errorType != null && errorType != ErrorType.NO_ERROR;
	}

	public void setErrorType(ErrorType aType)
	{
		errorType = aType;
	}

	public ErrorType getErrorType()
	{
		return errorType;
	}

	public void setContentType(String aContentType)
	{
		contentType = aContentType;
	}

	public String getContentType()
	{
		return contentType;
	}

	public void setCharset(String aCharset)
	{
		charset = aCharset;
	}

	public String getCharset()
	{
		return charset;
	}

	public void setHttpBody(String anHTTPBody)
	{
		httpBody = anHTTPBody;
	}

	public String getHttpBody()
	{
		return httpBody;
	}

	public void setDisplacingCache(boolean aValue)
	{
		displacingCache = aValue;
	}

	public boolean isDisplacingCache()
	{
		return displacingCache;
	}

	public boolean isValid()
	{
		return true;
	}

	public void setForceReload(boolean aValue)
	{
		forceReload = aValue;
	}

	public boolean isForceReload()
	{
		return forceReload;
	}

	public boolean isRefreshing()
	{
		return isRefreshing;
	}

	public void setRefreshing(boolean aRefreshing)
	{
		isRefreshing = aRefreshing;
	}

	/**
	 * The key is the MD5 of getUrl alone, so two commands with equal URLs share a cache entry even
	 * if their method or body differ.
	 */
	public String getCacheUniqueHash(Context context)
	{
		return StringUtil.md5(getUrl(context));
	}

	public void setForceLoadFromStorage(boolean aValue) {
		forceLoadFromStorage = aValue;
	}

	public boolean isForceLoadFromStorage() {
		return forceLoadFromStorage;
	}

	public boolean isLoadedFromStorage() {
		return loadedFromStorage;
	}

	public void setLoadedFromStorage(boolean aLoadedFromStorage) {
		loadedFromStorage = aLoadedFromStorage;
	}

	public boolean isLoadedFromCache() {
		return loadedFromCache;
	}

	public void setLoadedFromCache(boolean loadedFromCache) {
		this.loadedFromCache = loadedFromCache;
	}

	public void setLoadedTime(Date loadedTime) {
		this.loadedTime = loadedTime;
	}

	public Date getLoadedTime() {
		return loadedTime;
	}

	protected String getUID(Context context) {
		return getSettingsManager(context).getUID();
	}

	private SettingsManager getSettingsManager(Context context) {
		return SettingsManager.getInstance(context);
	}

	public HttpClient getHttpClient(Context context) {
		return new Android22HttpClient(context);
	}

	public float getSoTimeout() {
		return 30;
	}

	/**
	 * User-Agent is always the first header. For example, a V3 command with useSessionUUID true
	 * and statistics available yields four headers in this order: User-Agent, NSID, device-time,
	 * NUsage.
	 */
	public Header[] getHttpHeaders(Context context) {
		List<Header> headers = new ArrayList<>();
		headers.add(new BasicHeader("User-Agent", getUserAgentString(context)));
		if (isV3Command()) {
			fillV3Headers(headers, context);
		} else {
			fillV5Headers(headers, context);
		}
		return headers.toArray(new Header[headers.size()]);
	}

	private void fillV3Headers(List<Header> headers, Context context) {
		if (useSessionUUID()) {
			headers.add(new BasicHeader("NSID", GlobalDefs.sessionUUID));
		}
		headers.add(new BasicHeader("device-time", DeviceManager.getDeviceTimeForRequestHeader()));

		// The statistics are queried only while the cached value is null. If the query returns
		// null, no NUsage header is added and the next call queries again.
		if (generatedArticleReadingStatistics == null) {
			generatedArticleReadingStatistics = ArticleStatistics.getInstance(context).getArticleReadingStatistics();
		}
		if (generatedArticleReadingStatistics != null) {
			headers.add(new BasicHeader("NUsage", generatedArticleReadingStatistics));
		}
	}

	/**
	 * Copies every entry of the V5 map in the map's iteration order. Unlike the V3 path, NSID and
	 * NUsage are not added here.
	 */
	private void fillV5Headers(List<Header> headers, Context context) {
		HeadersManager headersManager = getHeadersManager();
		for (Map.Entry<String, String> entry : headersManager.getV5Headers().entrySet()) {
			headers.add(new BasicHeader(entry.getKey(), entry.getValue()));
		}
	}

	/**
	 * Overridable source of the manager used by fillV5Headers.
	 */
	protected HeadersManager getHeadersManager() {
		return HeadersManager.getInstance();
	}

	/**
	 * The six %s slots are filled in order by the app label, targetDevices, appVersionName, full
	 * model name, osVersion and the default locale's language code, e.g. "Label for X/1.0 (Model;
	 * Android 9; en)".
	 */
	protected String getUserAgentString(Context context) {
		String language = Locale.getDefault().getLanguage();
		DeviceManager deviceManager = DeviceManager.getInstance(context);
        return String.format("%s for %s/%s (%s; Android %s; %s)",
                context.getPackageManager().getApplicationLabel(context.getApplicationInfo()),
                deviceManager.targetDevices,
                deviceManager.appVersionName,
                deviceManager.getFullModelName(),
                deviceManager.osVersion,
                language);
	}

	public abstract String getUrl(Context context);

	public boolean useSessionUUID() {
		return true;
	}

	/**
	 * Returns true by default, so every command takes the V3 header path unless a subclass
	 * overrides this.
	 */
	public boolean isV3Command() {
		return true;
	}

	public void setTrackingCode(String aTrackingCode)
	{
		trackingCode = aTrackingCode;
	}

	public String getTrackingCode()
	{
		return trackingCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getGeneratedArticleReadingStatistics() {
		return generatedArticleReadingStatistics;
	}

	public void cleanGeneratedArticleReadingStatistics() {
		generatedArticleReadingStatistics = null;
	}

	/**
	 * An overload taking a Context, not an override of Object.toString.
	 */
	public String toString(Context context) {
		return "(" + StringUtil.getClassSimpleName(this) + "@" + hashCode() + ", " + getUrl(context) + ")";
	}
	
	/**
	 * The cast is unchecked. The caller picks T, and a mismatch with the runtime class surfaces as
	 * ClassCastException at the call site.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Parcelable> T copy()
	{
		return (T) ParcelUtils.copy(this);
	}
}
