package com.renrilor.android.common;

public final class R {}
