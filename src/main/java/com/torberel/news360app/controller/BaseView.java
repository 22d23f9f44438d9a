/*
 * Empty generic marker interface that CollectionContract.View extends; it adds no methods.
 */
package com.torberel.news360app.controller;

public interface BaseView<T> {
}
