/*
 * Parameter keys for tracked events: a view's title and its list type.
 */
package com.pelnenix.util.analytics;

public enum TrackedParameterType {
    VIEW_TITLE,
    VIEW_TYPE_LIST
}
