/*
 * Data exposing a string key; tail merging compares these keys to join groups.
 */
package com.galbelix.feedlist.info_stream_architecutre.c;

public interface Identifiable {

    String getKey();
}
