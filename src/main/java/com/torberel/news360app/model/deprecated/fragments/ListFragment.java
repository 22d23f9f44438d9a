package com.torberel.news360app.model.deprecated.fragments;

/**
 * The items of a <ul> or <ol>, indented as a group.
 */
public class ListFragment extends GroupFragment {
}
