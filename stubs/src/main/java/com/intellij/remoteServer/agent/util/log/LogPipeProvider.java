// Stand-in for the host IDE's remote-server framework: makes the pipes of a log.
package com.intellij.remoteServer.agent.util.log;

import java.util.List;

public interface LogPipeProvider {
  List<? extends LogPipeBase> createLogPipes(String deploymentName);
}
