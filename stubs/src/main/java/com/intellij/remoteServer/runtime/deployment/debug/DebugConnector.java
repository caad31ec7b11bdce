// Stand-in for the host IDE's remote-server framework: connects a debugger to a deployment.
package com.intellij.remoteServer.runtime.deployment.debug;

public abstract class DebugConnector<D extends DebugConnectionData, R> {
}
