package com.galbelix.commonbase.model;

/**
 * The kinds of tracking call sent to the server's track endpoint.
 */
public enum TrackingType {
    APP_START, APP_EXIT, USER_ACTIVE, FIRST_START, VIEW
}
