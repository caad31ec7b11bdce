// Stand-in for the host IDE's remote-server framework: where a debugger connects.
package com.intellij.remoteServer.runtime.deployment.debug;

public interface DebugConnectionData {
}
