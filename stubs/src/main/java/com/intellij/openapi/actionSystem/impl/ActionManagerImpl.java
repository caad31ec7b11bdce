// Stand-in for the host IDE's platform: the actions: registered instances, or descriptor entries created on first use (a group gets
// its listed children and the actions that add themselves to it).
package com.intellij.openapi.actionSystem.impl;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.extensions.PluginDescriptor;
import com.intellij.openapi.extensions.impl.ExtensionsAreaImpl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ActionManagerImpl extends ActionManager {
  public static final ActionManagerImpl INSTANCE = new ActionManagerImpl();
  private static final com.intellij.openapi.diagnostic.Logger LOG = com.intellij.openapi.diagnostic.Logger.getInstance(ActionManagerImpl.class);
  private final Map<String, AnAction> myActions = new LinkedHashMap<>();
  private final Map<String, ActionStub> myStubs = new LinkedHashMap<>();
  private final Map<String, List<String>> myGroupAdditions = new LinkedHashMap<>();

  /** An action or group read from a descriptor. */
  public static final class ActionStub {
    public final String id;
    public final String className;
    public final String text;
    public final List<String> children = new ArrayList<>();
    public final PluginDescriptor plugin;

    public ActionStub(String id, String className, String text, PluginDescriptor plugin) {
      this.id = id;
      this.className = className;
      this.text = text;
      this.plugin = plugin;
    }
  }

  public synchronized void registerStub(ActionStub stub) { myStubs.put(stub.id, stub); }

  public synchronized void addToGroup(String groupId, String actionId) {
    myGroupAdditions.computeIfAbsent(groupId, k -> new ArrayList<>()).add(actionId);
    AnAction group = myActions.get(groupId);
    if (group instanceof DefaultActionGroup) {
      AnAction action = getAction(actionId);
      if (action != null) ((DefaultActionGroup)group).add(action);
    }
  }

  @Override
  public synchronized String getId(AnAction action) {
    for (Map.Entry<String, AnAction> entry : myActions.entrySet()) {
      if (entry.getValue() == action) return entry.getKey();
    }
    return null;
  }

  @Override
  public synchronized AnAction getAction(String actionId) {
    com.intellij.ide.plugins.PluginManagerCore.ensureLoaded();
    AnAction action = myActions.get(actionId);
    if (action != null) return action;
    ActionStub stub = myStubs.get(actionId);
    if (stub == null) return null;
    action = stub.className == null || stub.className.isEmpty() ? new DefaultActionGroup()
             : (AnAction)ExtensionsAreaImpl.instantiate(stub.className, stub.plugin);
    if (stub.text != null && !stub.text.isEmpty()) action.getTemplatePresentation().setText(stub.text);
    myActions.put(actionId, action);
    if (action instanceof DefaultActionGroup) {
      List<String> children = new ArrayList<>(stub.children);
      children.addAll(myGroupAdditions.getOrDefault(actionId, List.of()));
      for (String child : children) {
        try {
          AnAction childAction = getAction(child);
          if (childAction != null) ((DefaultActionGroup)action).add(childAction);
        }
        catch (RuntimeException e) {
          LOG.warn("Group " + actionId + " leaves out " + child + ": " + e.getMessage());
        }
      }
    }
    return action;
  }
}
