// Stand-in for the host IDE's remote-access framework: how an SSH connection signs in.
package com.intellij.remote;

public enum AuthType { PASSWORD, KEY_PAIR, OPEN_SSH }
