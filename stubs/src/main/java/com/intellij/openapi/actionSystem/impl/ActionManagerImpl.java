// Stand-in for the host IDE's platform: the actions: registered instances, or descriptor entries created on first use (a group gets
// its listed children and the actions that add themselves to it).
package com.intellij.openapi.actionSystem.impl;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.extensions.PluginDescriptor;
import com.intellij.openapi.extensions.impl.ExtensionsAreaImpl;
import com.intellij.openapi.util.IconLoader;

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
    public final String description;
    public final String icon;
    public final boolean group;
    public final boolean popup;
    public final List<String> children = new ArrayList<>();
    public final PluginDescriptor plugin;

    public ActionStub(String id, String className, String text, String description, String icon, boolean group, boolean popup,
                      PluginDescriptor plugin) {
      this.id = id;
      this.className = className;
      this.text = text;
      this.description = description;
      this.icon = icon;
      this.group = group;
      this.popup = popup;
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
  public synchronized AnAction getAction(String actionId) {
    com.intellij.ide.plugins.PluginManagerCore.ensureLoaded();
    AnAction action = myActions.get(actionId);
    if (action != null) return action;
    ActionStub stub = myStubs.get(actionId);
    if (stub == null) return null;
    action = stub.className == null || stub.className.isEmpty() ? new DefaultActionGroup()
             : (AnAction)ExtensionsAreaImpl.instantiate(stub.className, stub.plugin);
    if (stub.text != null && !stub.text.isEmpty()) action.getTemplatePresentation().setText(stub.text);
    if (stub.description != null && !stub.description.isEmpty()) action.getTemplatePresentation().setDescription(stub.description);
    if (stub.icon != null && !stub.icon.isEmpty()) action.getTemplatePresentation().setIcon(IconLoader.getIcon(stub.icon, ExtensionsAreaImpl.classLoader(stub.plugin)));
    myActions.put(actionId, action);
    if (action instanceof DefaultActionGroup) {
      ((DefaultActionGroup)action).setPopup(stub.popup);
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

  @Override
  public synchronized String getId(AnAction action) {
    for (Map.Entry<String, AnAction> e : myActions.entrySet()) if (e.getValue() == action) return e.getKey();
    return null;
  }

  @Override
  public synchronized void registerAction(String actionId, AnAction action) { myActions.put(actionId, action); }

  @Override
  public synchronized void unregisterAction(String actionId) {
    myActions.remove(actionId);
    myStubs.remove(actionId);
  }

  @Override
  public synchronized String[] getActionIds(String idPrefix) {
    List<String> ids = new ArrayList<>();
    for (String id : myStubs.keySet()) if (id.startsWith(idPrefix)) ids.add(id);
    for (String id : myActions.keySet()) if (id.startsWith(idPrefix) && !ids.contains(id)) ids.add(id);
    return ids.toArray(new String[0]);
  }
}
