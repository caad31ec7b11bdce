// Stand-in for the host IDE's remote-server framework: an agent's logs being listened to, by key: listening again under a key closes the key's earlier pipes first.
package com.intellij.remoteServer.agent.util.log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LogAgentManager {
  private final Map<String, List<LogPipeBase>> myPipes = new ConcurrentHashMap<>();

  public void startListeningLog(String key, LogPipeProvider provider) {
    stopListeningLog(key);
    List<LogPipeBase> pipes = new ArrayList<>(provider.createLogPipes(key));
    myPipes.put(key, pipes);
    for (LogPipeBase pipe : pipes) pipe.open();
  }

  public void stopListeningLog(String key) {
    List<LogPipeBase> pipes = myPipes.remove(key);
    if (pipes != null) for (LogPipeBase pipe : pipes) pipe.close();
  }

  public void stopListeningAllLogs() {
    for (String key : new ArrayList<>(myPipes.keySet())) stopListeningLog(key);
  }
}
