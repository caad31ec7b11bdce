// Stand-in for the host IDE's platform: a process handler whose process can be killed on the user's second stop.
package com.intellij.execution;

public interface KillableProcess {
  boolean canKillProcess();

  void killProcess();
}
