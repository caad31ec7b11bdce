// Stand-in for the host IDE's platform: the ids of the host's own tool windows.
package com.intellij.openapi.wm;

public interface ToolWindowId {
  String RUN = "Run";
  String DATABASE_VIEW = "Database";
}
