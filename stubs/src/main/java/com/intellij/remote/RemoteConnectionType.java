// Stand-in for the host IDE's remote-access framework: how a tool (SSH terminal, remote console) picks its remote machine.
package com.intellij.remote;

public enum RemoteConnectionType { DEFAULT_SDK, REMOTE_SDK, SSH_CONFIG, NONE }
