package com.pelnenix.util;

/**
 * Server environment the app talks to.
 */
public enum Environment {
    PRODUCTION,
    STAGING
}
