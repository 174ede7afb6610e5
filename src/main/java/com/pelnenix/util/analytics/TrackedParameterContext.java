/*
 * Contexts a tracked action can come from; only a detail context exists.
 */
package com.pelnenix.util.analytics;

public enum TrackedParameterContext {
    ACTION_CONTEXT_DETAIL
}
