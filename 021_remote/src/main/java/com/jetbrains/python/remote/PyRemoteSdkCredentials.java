package com.jetbrains.python.remote;

import com.intellij.remote.RemoteSdkCredentials;

/**
 * The sign-in of a remote Python interpreter with its interpreter and helpers paths there.
 */
public interface PyRemoteSdkCredentials extends RemoteSdkCredentials {
}
