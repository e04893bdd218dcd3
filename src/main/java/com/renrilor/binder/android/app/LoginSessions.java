package com.renrilor.binder.android.app;

/**
 * Listed in ActivityModule's injects; it has no injected members of its own.
 */
public class LoginSessions {
}
