package com.jetbrains.python.remote;

import com.intellij.remote.RemoteSdkCredentialsHolder;

/**
 * The sign-in and paths of a remote Python interpreter, as values.
 */
public class PyRemoteSdkCredentialsHolder extends RemoteSdkCredentialsHolder implements PyRemoteSdkCredentials {
}
