package com.torberel.news360app.controller;

/**
 * A screen shown in a host activity's container: the host reads its toolbar title and the name it
 * is tracked under from here.
 */
public interface Screen {

    String getViewTitle();

    String getScreenName();
}
