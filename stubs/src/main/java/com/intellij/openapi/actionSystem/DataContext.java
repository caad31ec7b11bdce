// Stand-in for the host IDE's platform: the data an action runs with (the project, the file, the editor, the selection), by id.
package com.intellij.openapi.actionSystem;

public interface DataContext {
  DataContext EMPTY_CONTEXT = dataId -> null;

  Object getData(String dataId);

  default <T> T getData(DataKey<T> key) { return key.getData(this); }
}
