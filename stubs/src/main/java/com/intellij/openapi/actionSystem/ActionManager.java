// Stand-in for the host IDE's platform: the registry of actions by id (filled from the descriptors' actions).
package com.intellij.openapi.actionSystem;

public abstract class ActionManager {
  /** The action of the id, created on first use, or null. */
  public abstract AnAction getAction(String actionId);
}
