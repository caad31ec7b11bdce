// Stand-in for the host IDE's remote-server framework: runs calls on an agent; an error the agent reports through this handler during a call makes the call fail.
package com.intellij.remoteServer.util;

import com.intellij.openapi.util.Computable;
import com.intellij.remoteServer.agent.util.CloudAgentErrorHandler;

public class AgentTaskExecutor implements CloudAgentErrorHandler {
  private final ThreadLocal<String> myError = new ThreadLocal<>();

  @Override
  public void onError(String message) {
    if (myError.get() == null) myError.set(message == null ? "Unknown error" : message);
  }

  public <T> T execute(Computable<T> task) throws ServerRuntimeException {
    myError.remove();
    T result;
    try {
      result = task.compute();
    }
    catch (RuntimeException e) {
      throw new ServerRuntimeException(e);
    }
    String error = myError.get();
    myError.remove();
    if (error != null) throw new ServerRuntimeException(error);
    return result;
  }

  public <T> void execute(Computable<T> task, CallbackWrapper<T> callback) {
    T result;
    try {
      result = execute(task);
    }
    catch (ServerRuntimeException e) {
      callback.onError(e.getMessage());
      return;
    }
    callback.onSuccess(result);
  }
}
