package com.renrilor.android.common.storage;

/**
 * A StringSerializer is a marker interface that signifies a particular serializer
 * that serializes objects to Strings.
 */
public interface StringSerializer<T> extends Serializer<T, String> { }
