// Stand-in for the host IDE's platform: the registry of actions by id (filled from the descriptors' actions).
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.actionSystem.impl.ActionManagerImpl;

public abstract class ActionManager {
  public static ActionManager getInstance() { return ActionManagerImpl.INSTANCE; }

  /** The action of the id, created on first use, or null. */
  public abstract AnAction getAction(String actionId);
  public abstract String getId(AnAction action);
  public abstract void registerAction(String actionId, AnAction action);
  public abstract void unregisterAction(String actionId);
  public abstract String[] getActionIds(String idPrefix);
}
