package com.torberel.news360app.controller;

/**
 * Base of every screen presenter: started when its view is ready to show data and destroyed with
 * the view, so it stops its loads and drops the view.
 */
public interface BasePresenter {

    void start();

    void destroy();
}
