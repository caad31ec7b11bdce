// Stand-in for the host IDE's remote-server framework: the result of a call run on an agent: its value or its error.
package com.intellij.remoteServer.util;

public interface CallbackWrapper<T> {
  void onSuccess(T result);

  void onError(String message);
}
