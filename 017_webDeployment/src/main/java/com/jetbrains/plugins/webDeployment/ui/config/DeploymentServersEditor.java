/*
 * Provides the master-details settings editor for deployment servers and server groups: a tree of
 * nodes, each wrapping a server or group configurable, with the selected node's form shown beside
 * it. The constructor loads stored grouped servers through a lazily wrapping list. reset rebuilds
 * a working copy (myItems) from clones of those items and adds matching tree nodes. The add,
 * duplicate, rename, delete and drag-and-drop actions change that working copy and the tree
 * together. isModified compares the working copy with a baseline list, and apply stores it along
 * with the default server or group name, runs every tab provider's apply and publishes a
 * config-change message. The pending default name lives in the shared user data holder, and tree
 * nodes whose name matches it are drawn in bold.
 */
package com.jetbrains.plugins.webDeployment.ui.config;

import com.intellij.icons.AllIcons;
import com.intellij.ide.dnd.DnDAction;
import com.intellij.ide.dnd.DnDDragStartBean;
import com.intellij.ide.dnd.DnDEvent;
import com.intellij.ide.dnd.DnDEventImpl;
import com.intellij.ide.dnd.DnDManager;
import com.intellij.ide.dnd.DnDSource;
import com.intellij.ide.dnd.DnDTarget;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPopupMenu;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonShortcuts;
import com.intellij.openapi.actionSystem.CustomShortcutSet;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.UnnamedConfigurable;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.InputValidator;
import com.intellij.openapi.ui.InputValidatorEx;
import com.intellij.openapi.ui.MasterDetailsComponent;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.NamedConfigurable;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.awt.RelativeRectangle;
import com.intellij.ui.treeStructure.Tree;
import com.intellij.util.IconUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.hash.HashMap;
import com.intellij.util.containers.hash.HashSet;
import com.intellij.util.ui.tree.TreeUtil;
import com.jetbrains.plugins.webDeployment.DeploymentConfigChangeListener;
import com.jetbrains.plugins.webDeployment.ServerSettingsUsageTriggerCollector;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.WebDeploymentTopics;
import com.jetbrains.plugins.webDeployment.config.AccessType;
import com.jetbrains.plugins.webDeployment.config.GroupedServersComparer;
import com.jetbrains.plugins.webDeployment.config.GroupedServersConfigManager;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerGroupingWrap;

import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DeploymentServersEditor extends MasterDetailsComponent {
  /**
   * Key under which the pending default server or group name is kept in the shared data holder;
   * the static accessors below expose it to other classes in the package, and apply copies it into
   * PublishConfig.
   */
  private static final Key<String> DEFAULT_SERVER_OR_GROUP_NAME = Key.create("default_server_or_group_name");
  /**
   * Application-wide property name; once it is set to true, the delete action skips its
   * confirmation dialog.
   */
  private static final String DELETE_SERVERS_SILENTLY_KEY = "webDeployment.deleteServersSilently";
  private final @NotNull Comparator<MyNode> myComparator;
  private final @Nullable Project myProject;
  private final @NotNull List<DeploymentConfigurableTabProvider> myProviders;
  private final @NotNull UserDataHolder myDataHolder;
  /**
   * Working copy edited by the UI. Each entry is either a real group or a single-server wrapper
   * for a top-level server, and tree nodes are added and removed in step with it.
   */
  private final List<SettingsGroupedDeployable> myItems = new ArrayList<>();
  /**
   * Items loaded at construction; reset rebuilds the working copy from clones of these, so edits
   * do not touch them directly.
   */
  private final List<SettingsGroupedDeployable> myOriginalItems;
  /**
   * Tab index last selected in any server form, or -1 before a tab has been picked; sharing it
   * lets a newly selected server open on the same tab.
   */
  private int myTabIndex = -1;
  /**
   * Baseline that isModified compares against: the original list after reset and the working list
   * after apply.
   */
  private List<SettingsGroupedDeployable> myResultItems;

  /**
   * Fields are assigned before reset because reset adds nodes through the addNode override, which
   * reads myProject and the default name from myDataHolder, and through the node comparator.
   */
  DeploymentServersEditor(@NotNull List<DeploymentConfigurableTabProvider> providers, UserDataHolder dataHolder, @Nullable Project project) {
    super();
    final List<SettingsGroupedDeployable> items = getServersWithCredentials(project);
    myOriginalItems = items;
    myResultItems = items;
    myProject = project;
    myComparator = new NodeComparator(myProject);
    myProviders = providers;
    myDataHolder = dataHolder;
    // The tree is filled with cloned items before initTree registers the drag-and-drop handlers on
    // it.
    reset();
    initTree();
    getTree().getEmptyText().setText(WDBundle.message("deployment.not.configured"));
  }

  @Override
  protected void initTree() {
    super.initTree();
    // The tree is both drop target and drag source, so a server can be dragged into a group, out
    // of one to the top level, or between groups.
    DnDManager.getInstance().registerTarget(new MyDnDTarget(), myTree);
    DnDManager.getInstance().registerSource(new MyDnDSource(myTree), myTree);
  }

  /**
   * Builds a server form whose tabs come from the registered providers, and links the form's tab
   * selection and change events back to this editor.
   */
  private NamedConfigurable createConfigurable(final SettingsDeployable item) {
    return new DeploymentConfigurableForm(item, myProject, TREE_UPDATER) {
      @Override
      protected void setUpComponent() {
        // A provider may return null to contribute no tab for this server.
        List<DeploymentConfigurableTab> tabs = new ArrayList<>();
        for (DeploymentConfigurableTabProvider provider : myProviders) {
          DeploymentConfigurableTab tab = provider.createTab(myProject, this, myDataHolder);
          if (tab != null) {
            tabs.add(tab);
          }
        }
        // Tabs are ordered by ascending weight, so a tab with weight 10 comes before one with
        // weight 20, whatever order the providers were listed in.
        Collections.sort(tabs, Comparator.comparingInt(DeploymentConfigurableTab::getWeight));
        for (DeploymentConfigurableTab tab : tabs) {
          addTab(tab);
        }
        // Every tab switch is recorded in the editor-wide index, which updateSelection and later
        // forms use to reopen the same tab.
        addTabChangeListener(new ChangeListener() {
          public void stateChanged(ChangeEvent e) {
            myTabIndex = getSelectedTabIndex();
          }
        });
        // Restores the remembered tab on the freshly built form; -1 leaves the form's own default
        // tab.
        if (myTabIndex != -1) {
          setSelectedTabIndex(myTabIndex);
        }
        // Any edit in the form refreshes the tree through runUpdater, for example so a changed
        // name shows in the node.
        addListener(new ChangeListener() {
                      public void stateChanged(ChangeEvent e) {
                        runUpdater();
                      }
                    },
                    this);
        // Loads the server's current values into the tabs just added.
        reset();
      }

      // Focus goes to the preferred component of the remembered tab.
      public JComponent getPreferredFocusedComponent() {
        return getPreferredFocusedComponent(myTabIndex);
      }
    };
  }

  /**
   * Group forms receive this editor, the tree updater and the shared data holder.
   */
  protected GroupConfigurableForm createGroupedConfigurable(SettingsGroupedDeployable item) {
    return new GroupConfigurableForm(item, this, TREE_UPDATER, myDataHolder, myProject);
  }

  @Nls
  public String getDisplayName() {
    return WDBundle.message("deployment.configurable.name");
  }

  /**
   * Pushes node edits into the working objects, makes the working list the new baseline, stores it
   * as grouped servers, then settles the default name and notifies providers and listeners in that
   * order.
   */
  public void apply() throws ConfigurationException {
    // Lets every node's configurable apply its form values to its server or group object before
    // those objects are converted below.
    super.apply();
    myResultItems = myItems;
    List<SettingsGroupedDeployable> settingsGroupedDeployables = myResultItems;
    final List<WebServerGroupingWrap> groupedServers = new ArrayList<>(settingsGroupedDeployables.size());
    for (SettingsGroupedDeployable deployable : settingsGroupedDeployables) {
      // Each working item produces the grouped-server object that the config manager stores.
      groupedServers.add(deployable.computeGroupedDeployable());
    }
    WebServerConfig.fixDuplicatingNames(groupedServers);
    GroupedServersConfigManager.getInstance(myProject).setGroupedServers(groupedServers);

    // The pending default is kept only if it still names a top-level item or a server inside a
    // real group; otherwise null is stored. Example: default "prod", then "prod" deleted, so no
    // match is found and the default is cleared.
    final String defaultServerName = getDefaultServerOrGroupName();
    final PublishConfig config = PublishConfig.getInstance(myProject);
    boolean found = false;
    if (defaultServerName != null) {
      for (SettingsGroupedDeployable settingsGroupedDeployable : settingsGroupedDeployables) {
        if (StringUtil.equals(settingsGroupedDeployable.getName(), defaultServerName)) {
          found = true;
          break;
        }
        // Servers inside real groups are searched as well, since a grouped server can be the
        // default on its own.
        if (!settingsGroupedDeployable.isSingleServer()) {
          for (SettingsDeployable deployable : settingsGroupedDeployable.getDeployables()) {
            if (StringUtil.equals(deployable.getName(), defaultServerName)) {
              found = true;
              break;
            }
          }
        }
      }
    }
    config.setDefaultGroupOrServerName(found? defaultServerName : null);

    // Providers apply their own data after the server list is stored, with the same list the
    // config manager received.
    for (DeploymentConfigurableTabProvider provider : myProviders) {
      provider.apply(myProject, settingsGroupedDeployables, myDataHolder);
    }
    // Publishes on the application message bus so deployment-config listeners reload.
    ApplicationManager.getApplication().getMessageBus().syncPublisher(WebDeploymentTopics.DEPLOYMENT_CONFIG).deploymentConfigChanged();
  }

  /**
   * Discards all pending edits: disposes the UI of existing nodes, reloads the default name and
   * provider state, then rebuilds the tree from fresh clones of the original items.
   */
  public void reset() {
    for (TreeNode next : TreeUtil.treeNodeTraverser(myRoot)) {
      if (next instanceof MyNode) {
        ((MyNode)next).getConfigurable().disposeUIResources();
      }
    }
    final PublishConfig publishConfig = PublishConfig.getInstance(myProject);
    // No nodes exist yet at this point, so the bold marking of the rebuilt nodes is done later by
    // the addNode override.
    setDefaultServerOrGroupName(publishConfig.getDefaultServerOrGroupName());
    for (DeploymentConfigurableTabProvider provider : myProviders) {
      provider.reset(myProject, myDataHolder);
    }
    myResultItems = myOriginalItems;
    // The working list and the tree are both emptied before rebuilding, because addNewNode appends
    // to each of them.
    myItems.clear();
    clearChildren();
    for (SettingsGroupedDeployable item : myOriginalItems) {
      // Clones are added so that editing the working copy leaves myOriginalItems unchanged until
      // apply.
      addNewNode(cloneGroup(item));
    }
    super.reset();
    TreeUtil.expandAll(myTree);
  }

  public boolean isModified() {
    // Checks run from cheapest to broadest: item count, then per-index group equality, then the
    // node configurables, then the default name. Example: renaming one server makes
    // areServersEqual fail and returns true.
    if (myResultItems.size() != myItems.size()) {
      return true;
    }
    for (int i = 0; i < myItems.size(); i++) {
      if (!areGroupsEqual(myItems.get(i), myResultItems.get(i))) {
        return true;
      }
    }
    if (super.isModified()) {
      return true;
    }
    // The default name is compared only for a real, non-default project, matching where the toggle
    // action is available.
    if (myProject != null && !myProject.isDefault()) {
      final PublishConfig config = PublishConfig.getInstance(myProject);
      if (! Comparing.equal(getDefaultServerOrGroupName(), config.getDefaultServerOrGroupName())) return true;
    }
    return false;
  }

  protected String getEmptySelectionString() {
    // Shows a welcome text when there are no items, and a "select an item" text otherwise.
    return WDBundle.message(getCurrentItems().isEmpty() ? "deployment.config.welcome.message" : "deployment.config.unselected.message");
  }

  void selectNamedItem(String name, boolean requestFocus) {
    // A null or empty name selects nothing.
    if (StringUtil.isEmpty(name)) return;
    // The predicate matches each node on its display name. If several names match, the first one
    // found is selected.
    selectNodeInTree(findNodeByCondition(myRoot, (node) -> name.equals(node.getDisplayName())), requestFocus);
  }

  /**
   * Registers a newly created server: the first item ever created becomes the default, providers
   * are told before the node is added, and the new server is selected.
   */
  void onItemCreated(final SettingsDeployable newItem, @Nullable final SettingsGroupedDeployable groupToAdd) {
    final List<SettingsGroupedDeployable> items = getCurrentItems();
    if (items.isEmpty()) {
      setDefaultServerOrGroupName(newItem.getName());
    }
    for (DeploymentConfigurableTabProvider provider : myProviders) {
      provider.onItemCreated(myProject, newItem, myDataHolder);
    }
    // New servers open on their first tab rather than on the last tab used.
    myTabIndex = 0;
    // Only a real group gets the server in its model; for null or a single-server wrapper,
    // addNewNode wraps the server as a new top-level item.
    if (groupToAdd != null && !groupToAdd.isSingleServer()) {
      groupToAdd.addServer(newItem);
    }
    addNewNode(newItem, groupToAdd);
    selectNodeInTree(newItem);
  }

  /**
   * Same flow as onItemCreated for a new group: the first item becomes the default and the group
   * is added and selected.
   */
  private void onGroupCreated(SettingsGroupedDeployable newItem) {
    final List<SettingsGroupedDeployable> items = getCurrentItems();
    if (items.isEmpty()) {
      setDefaultServerOrGroupName(newItem.getName());
    }
    myTabIndex = 0;
    addNewNode(newItem);
    selectNodeInTree(newItem);
  }

  /**
   * Called for each removed node. Disposes its form, removes the object from the working list,
   * notifies providers for every server that goes away and clears the default if it named the
   * removed item.
   */
  protected void onItemDeleted(final Object item) {
    final UnnamedConfigurable c = getItemConfigurable(item);
    if (c != null) {
      c.disposeUIResources();
    }

    final String name;
    if (item instanceof SettingsDeployable) {
      SettingsDeployable server = (SettingsDeployable)item;
      name = server.getName();
      boolean found = false;
      // Finds the server's parent: a single-server wrapper is dropped whole, while a real group
      // only loses that server. Leaving the loop right after the first match also ends the
      // iteration that myItems.remove would otherwise break.
      for (SettingsGroupedDeployable group : myItems) {
        if (group.isSingleServer()) {
          if (!group.contains(server)) continue;
          myItems.remove(group);
          found = true;
        }
        else {
          if (!group.removeServer(server)) continue;
          found = true;
        }
        break;
      }
      // Logs an assertion failure if no item held the server.
      LOG.assertTrue(found, "Didn't find parent group " + server);
      for (DeploymentConfigurableTabProvider provider : myProviders) {
        provider.onItemDeleted(myProject, server, myDataHolder);
      }
    }
    else if (item instanceof SettingsGroupedDeployable) {
      name = ((SettingsGroupedDeployable)item).getName();
      myItems.remove(item);
      // Deleting a group removes all its servers, so providers hear about each one.
      for (SettingsDeployable deployable : ((SettingsGroupedDeployable)item).getDeployables()) {
        for (DeploymentConfigurableTabProvider provider : myProviders) {
          provider.onItemDeleted(myProject, deployable, myDataHolder);
        }
      }
    }
    else {
      throw new IllegalStateException("Inexpected item " + item);
    }
    // The default is cleared only for a real project, matching the check in isModified.
    if (myProject != null && !myProject.isDefault()) {
      if (Comparing.equal(getDefaultServerOrGroupName(), name)) {
        setDefaultServerOrGroupName(null);
      }
    }
  }

  /**
   * Toolbar and popup share Add, Delete and the default toggle; Duplicate and Rename appear only
   * in the popup.
   */
  protected @Nullable List<AnAction> createActions(boolean fromPopup) {
    List<AnAction> result = new ArrayList<>();
    result.add(new AddAction(fromPopup));
    result.add(new MyCautiousDeleteAction());
    if (fromPopup) {
      result.add(new CopyAction());
      result.add(new MyRenameAction());
    }
    result.add(new MyToggleDefaultServerAction(fromPopup));
    return result;
  }

  @Override
  protected void updateSelection(@Nullable NamedConfigurable configurable) {
    if (configurable != null) {
      handleEditableObject(configurable, server -> {
        final DeploymentConfigurableForm f = getServerConfigurable(server);
        LOG.assertTrue(f != null);
        if (myTabIndex != -1) {
          f.setSelectedTabIndex(myTabIndex);
        }
        return null;
      }, null);
    }
    super.updateSelection(configurable);
  }

  @Override
  protected void removeNodes(List<MyNode> nodes) {
    if (nodes.size() > 1) {
      // skip nodes whose parent is already being removed
      List<MyNode> toRemove = new ArrayList<>(nodes.size());
      for (MyNode node : nodes) {
        if (node.getParent() != null && toRemove.contains(node.getParent())) continue;
        toRemove.add(node);
      }
      nodes = toRemove;
    }
    super.removeNodes(nodes);
  }

  /**
   * Dispatches on the configurable's edited object: servers go to the first function and groups to
   * the second. A null function yields null, and any other object type throws
   * IllegalStateException.
   */
  private static <T> T handleEditableObject(
    final @NotNull NamedConfigurable configurable,
    final @Nullable Function<SettingsDeployable, T> serverFunction,
    final @Nullable Function<SettingsGroupedDeployable, T> groupFunction) {
    final Object editableObject = configurable.getEditableObject();
    if (editableObject instanceof SettingsDeployable) {
      return serverFunction == null ? null : serverFunction.apply((SettingsDeployable)editableObject);
    } else if (editableObject instanceof SettingsGroupedDeployable) {
      return groupFunction == null ? null : groupFunction.apply((SettingsGroupedDeployable)editableObject);
    } else {
      throw new IllegalStateException("Unexpected editable object " + editableObject);
    }
  }

  @Override
  protected void addNode(MyNode nodeToAdd, MyNode parent) {
    if (myProject != null && !myProject.isDefault()) {
      final String name = handleEditableObject(nodeToAdd.getConfigurable(), server -> server.getName(), group -> group.getName());
      if (name != null && Comparing.equal(getDefaultServerOrGroupName(), name)) {
        nodeToAdd.setDisplayInBold(true);
      }
    }
    super.addNode(nodeToAdd, parent);
  }

  /**
   * Runs the tree updater only when a selected node has a configurable.
   */
  private void runUpdater() {
    if (myTree.getSelectionPath() != null) {
      final MyNode node = (MyNode)myTree.getSelectionPath().getLastPathComponent();
      if (node != null && node.getConfigurable() != null) {
        TREE_UPDATER.run();
      }
    }
  }

  protected Comparator<MyNode> getNodeComparator() {
    return myComparator;
  }

  private @Nullable String getDefaultServerOrGroupName() {
    return getDefaultServerOrGroupName(myDataHolder);
  }

  /**
   * Static accessors let other classes read and write the pending default in the same holder.
   */
  static @Nullable String getDefaultServerOrGroupName(@NotNull UserDataHolder dataHolder) {
    return dataHolder.getUserData(DEFAULT_SERVER_OR_GROUP_NAME);
  }

  static void setDefaultServerOrGroupName(@NotNull UserDataHolder dataHolder, @Nullable String name) {
    dataHolder.putUserData(DEFAULT_SERVER_OR_GROUP_NAME, name);
  }

  /**
   * Stores the name and recomputes bold on every node except the root: with null all nodes are
   * plain, otherwise only nodes whose server or group name equals it are bold. Example: "A" set as
   * default makes node A bold and the previous default plain.
   */
  private void setDefaultServerOrGroupName(@Nullable String name) {
    setDefaultServerOrGroupName(myDataHolder, name);
    boolean bold = name != null;
    for (Object node : TreeUtil.treeNodeTraverser(myRoot).traverse()) {
      if (node instanceof MyNode && myRoot != node) {
        boolean nodeBold = bold;
        if (nodeBold) {
          nodeBold = handleEditableObject(((MyNode)node).getConfigurable(), s -> name.equals(s.getName()), g -> name.equals(g.getName()));
        }
        ((MyNode)node).setDisplayInBold(nodeBold);
      }
    }
    runUpdater();
  }

  /**
   * Moves the default to the new name only when the old name was the default; rename uses this so
   * a renamed default stays the default.
   */
  private void tryUpdateDefaultName(@NotNull final String oldDefault, @Nullable final String newDefault) {
    if (!oldDefault.equals(getDefaultServerOrGroupName())) return;
    setDefaultServerOrGroupName(newDefault);
  }

  /**
   * Reports every editable object as stored.
   */
  protected boolean wasObjectStored(Object editableObject) {
    return true;
  }

  /**
   * Asks for a name, rejecting empty input and any name already used by a server in the working
   * list, including servers inside groups. The "{0}" in the title pattern becomes the bundle's web
   * server word.
   */
  private @Nullable String askForServerName(final String titlePattern) {
    final String title = MessageFormat.format(titlePattern, WDBundle.message("web.server"));
    return Messages.showInputDialog("New server name:",
                                    title, Messages.getQuestionIcon(), "", new InputValidator() {
        public boolean checkInput(String s) {
          return s.length() > 0 && findDeployableByName(s) == null;
        }

        public boolean canClose(String s) {
          return checkInput(s);
        }
      });
  }

  /**
   * Same dialog for groups; the name is checked only against the names of top-level items in the
   * working list.
   */
  private @Nullable String askForGroupName(final String titlePattern) {
    final String title = MessageFormat.format(titlePattern, "group");
    return Messages.showInputDialog("New group name:",
                                    title, Messages.getQuestionIcon(), "", new InputValidator() {
        public boolean checkInput(String s) {
          return s.length() > 0 && findGroupByName(s) == null;
        }

        public boolean canClose(String s) {
          return checkInput(s);
        }
      });
  }

  /**
   * Linear scan over every item's servers; returns the first match or null.
   */
  protected @Nullable SettingsDeployable findDeployableByName(final String name) {
    for (SettingsGroupedDeployable item : myItems) {
      for (SettingsDeployable deployable : item.getDeployables()) {
        if (Comparing.equal(name, deployable.getName())) return deployable;
      }
    }
    return null;
  }

  /**
   * Linear scan over top-level items only.
   */
  protected @Nullable SettingsGroupedDeployable findGroupByName(final String name) {
    for (SettingsGroupedDeployable item : myItems) {
      if (Comparing.equal(name, item.getName())) return item;
    }
    return null;
  }

  /**
   * A real group gets its own node under the root with its servers beneath it, while a
   * single-server wrapper puts its server directly under the root. Either way the item is appended
   * to the working list.
   */
  private void addNewNode(SettingsGroupedDeployable item) {
    MyNode root = myRoot;
    if (! item.isSingleServer()) {
      final MyNode groupedNode = new MyNode(createGroupedConfigurable(item));
      addNode(groupedNode, myRoot);
      root = groupedNode;
    }
    for (SettingsDeployable deployable : item.getDeployables()) {
      addServerNode(deployable, root);
    }
    myItems.add(item);
  }

  private void addServerNode(@NotNull SettingsDeployable deployable, @NotNull MyNode root) {
    addNode(new MyNode(createConfigurable(deployable)), root);
  }

  /**
   * For a real group the caller has already added the server to the group's model, so only the
   * node is placed under the group's node.
   */
  private void addNewNode(SettingsDeployable newItem, @Nullable SettingsGroupedDeployable groupToAdd) {
    if (groupToAdd != null && !groupToAdd.isSingleServer()) {
      final MyNode node = findNodeByObject(myRoot, groupToAdd);
      LOG.assertTrue(node != null);
      addServerNode(newItem, node);
    } else {
      addNewNode(SettingsGroupedDeployable.wrapDeployable(newItem));
    }
  }

  /**
   * Returns null when no tree node holds the object.
   */
  private @Nullable UnnamedConfigurable getItemConfigurable(final Object item) {
    final MyNode node = findNodeByObject(myRoot, item);
    if (node != null) return node.getConfigurable();
    return null;
  }

  /**
   * Returns null when the node is missing or its configurable is not a server form, for example
   * for a group.
   */
  @Nullable DeploymentConfigurableForm getServerConfigurable(final SettingsDeployable deployable) {
    final UnnamedConfigurable configurable = getItemConfigurable(deployable);
    if (!(configurable instanceof DeploymentConfigurableForm)) return null;
    return (DeploymentConfigurableForm)configurable;
  }

  /**
   * Read-only view; changes go through this editor so the tree and list stay in step.
   */
  protected List<SettingsGroupedDeployable> getCurrentItems() {
    return Collections.unmodifiableList(myItems);
  }

  /**
   * Moves an existing server node. A null source means the server was top-level, so its
   * single-server wrapper is removed; a null target means it becomes a new top-level wrapper. The
   * same node object is reattached, keeping its form and bold state.
   */
  private void moveServerBetweenGroups(final @NotNull SettingsDeployable server, final @Nullable SettingsGroupedDeployable targetGroup,
                                       final @Nullable SettingsGroupedDeployable sourceGroup) {
    final MyNode serverNode = findNodeByObject(myRoot, server);
    LOG.assertTrue(serverNode != null);

    if (sourceGroup == null) {
      Iterator<SettingsGroupedDeployable> iterator = myItems.iterator();
      boolean found = false;
      while (iterator.hasNext()) {
        SettingsGroupedDeployable next = iterator.next();
        if (next.isSingleServer() && next.contains(server)) {
          iterator.remove();
          found = true;
          break;
        }
      }
      LOG.assertTrue(found);
    } else {
      final boolean removed = sourceGroup.removeServer(server);
      LOG.assertTrue(removed);
    }
    ((DefaultTreeModel)myTree.getModel()).removeNodeFromParent(serverNode);

    final MyNode parentNode;
    if (targetGroup == null) {
      myItems.add(SettingsGroupedDeployable.wrapDeployable(server));
      parentNode = myRoot;
    } else {
      targetGroup.addServer(server);
      parentNode = findNodeByObject(myRoot, targetGroup);
      LOG.assertTrue(parentNode != null);
    }
    // Calls the base addNode directly, skipping the bold check in the override, since the moved
    // node keeps its own bold state.
    super.addNode(serverNode, parentNode);
    TreeUtil.selectInTree(serverNode, true, myTree);
  }

  private static boolean shouldDeleteServersAndGroupsSilently() {
    // Read from application-level properties, so the choice applies to all projects.
    return PropertiesComponent.getInstance().getBoolean(DELETE_SERVERS_SILENTLY_KEY, false);
  }

  private static void setDeleteServersAndGroupsSilently() {
    PropertiesComponent.getInstance().setValue(DELETE_SERVERS_SILENTLY_KEY, true);
  }

  private DialogWrapper.DoNotAskOption createAutoUploadDoNotAskOption() {
    return new DialogWrapper.DoNotAskOption.Adapter() {
      @Override
      public void rememberChoice(boolean isSelected, int exitCode) {
        // Ticking "do not ask" turns off future auto-upload warnings for this project.
        PublishConfig.getInstance(myProject).setShowAutoUploadWarning(!isSelected);
      }
    };
  }

  private static @NotNull List<SettingsGroupedDeployable> getServersWithCredentials(final @Nullable Project myProject) {
    final List<WebServerGroupingWrap> servers = GroupedServersConfigManager.getInstance(myProject).getGroupedServers();
    // The stored list is wrapped lazily rather than converted up front.
    return new MyWrappingList(servers);
  }

  /**
   * Adapter that lets the shared comparer order a single server by name, project level and
   * configured state.
   */
  private static GroupedServersComparer.ComparisonWrapper wrap(final @NotNull SettingsDeployable deployable) {
    return new GroupedServersComparer.ComparisonWrapper() {
      @Override
      public @Nullable String getName() {
        return deployable.getName();
      }

      @Override
      public boolean isConfigured(@NotNull PublishConfig config, boolean deploymentOnly) {
        return config.isConfigured(deployable.computeWebServerConfig(), deploymentOnly);
      }

      @Override
      public boolean isProjectLevel() {
        return deployable.isProjectLevel();
      }

      @Override
      public boolean isGroup() {
        return false;
      }
    };
  }

  /**
   * Group adapter: a group counts as configured when any one of its servers is configured.
   */
  private static GroupedServersComparer.ComparisonWrapper wrap(final @NotNull SettingsGroupedDeployable group) {
    return new GroupedServersComparer.ComparisonWrapper() {
      @Override
      public @Nullable String getName() {
        return group.getName();
      }

      @Override
      public boolean isConfigured(@NotNull PublishConfig config, boolean deploymentOnly) {
        for (SettingsDeployable deployable : group.getDeployables()) {

          if (config.isConfigured(deployable.computeWebServerConfig(), deploymentOnly)) return true;
        }
        return false;
      }

      @Override
      public boolean isProjectLevel() {
        return group.isProjectLevel();
      }

      @Override
      public boolean isGroup() {
        return true;
      }
    };
  }

  private @NotNull SettingsGroupedDeployable cloneGroup(final SettingsGroupedDeployable item) {
    // Delegates to the item's cloneGroup, passing the providers, project and data holder.
    return item.cloneGroup(myProviders, myProject, myDataHolder);
  }

  /**
   * Copies the server under a fresh id, then writes the form's current, possibly unapplied values
   * into the copy, so a duplicate reflects pending edits. The form is created and initialized
   * first so applyTo has components to read.
   */
  private @NotNull SettingsDeployable copyDeployable(final SettingsDeployable item) {
    final SettingsDeployable copy = item.clone();
    copy.setId(WebServerConfig.getNextId());
    final DeploymentConfigurableForm f = getServerConfigurable(item);
    LOG.assertTrue(f != null);
    f.createComponent();
    ensureInitialized(f);
    f.applyTo(copy, false);
    return copy;
  }

  /**
   * Servers match when their names are equal and every provider reports equal data.
   */
  private boolean areServersEqual(SettingsDeployable o1, SettingsDeployable o2) {
    if (! Comparing.equal(o1.getName(), o2.getName())) return false;
    for (DeploymentConfigurableTabProvider provider : myProviders) {
      if (!provider.dataIsEqual(myProject, o1, o2, myDataHolder)) return false;
    }
    return true;
  }

  /**
   * Order-sensitive: two groups with the same servers in a different order count as different.
   */
  private boolean areGroupsEqual(SettingsGroupedDeployable o1, SettingsGroupedDeployable o2) {
    if (! Comparing.equal(o1.getName(), o2.getName())) return false;
    if (! (o1.isSingleServer() == o2.isSingleServer())) return false;
    final List<SettingsDeployable> o1Deployables = o1.getDeployables();
    final List<SettingsDeployable> o2Deployables = o2.getDeployables();
    if (o1Deployables.size() != o2Deployables.size()) return false;
    for (int i = 0; i < o1Deployables.size(); i++) {
      if (!areServersEqual(o1Deployables.get(i), o2Deployables.get(i))) return false;
    }
    return true;
  }

  /**
   * Lets other classes build an add-server action preset to a type and an optional parent group.
   */
  AnAction createAddServerAction(final @NotNull AccessType type, final @Nullable SettingsGroupedDeployable groupedDeployable) {
    return new AddServerAction(type, groupedDeployable);
  }

  /**
   * Maps a tree path to (group, server): null for a null path or a non-node component, (null,
   * null) for the root, (group, null) for a group node, (group, server) for a server inside a real
   * group and (null, server) for a top-level server.
   */
  private static @Nullable Pair<SettingsGroupedDeployable, SettingsDeployable> getGroupAndServer(@Nullable final TreePath path,
                                                                                                 final @NotNull Object root) {
    if (path == null) {
      return null;
    }
    final Object component = path.getLastPathComponent();
    Pair<SettingsGroupedDeployable, SettingsDeployable> groupAndServer = null;
    if (component instanceof MyNode) {
      if (component == root) return Pair.create(null, null);
      groupAndServer = handleEditableObject(((MyNode)component).getConfigurable(),
                                            s -> {
                                              final TreePath parentPath = path.getParentPath();
                                              if (parentPath != null) {
                                                final Object parentPathLastPathComponent = parentPath.getLastPathComponent();
                                                if (parentPathLastPathComponent instanceof MyNode &&
                                                    !(parentPathLastPathComponent instanceof MyRootNode)) {
                                                  final Object editableObject = ((MyNode)parentPathLastPathComponent).getConfigurable().getEditableObject();
                                                  if (editableObject instanceof SettingsGroupedDeployable) {
                                                    return Pair.create((SettingsGroupedDeployable)editableObject, s);
                                                  }
                                                }
                                              }
                                              return Pair.create(null, s);
                                            },
                                            g -> Pair.create(g, null));
    }
    return groupAndServer;
  }

  /**
   * Accepts transfer data only if it is a Pair whose first is a group or null and whose second is
   * a server or null, and they are not both null. Anything else, or a flavor or I/O failure,
   * yields null.
   */
  private static @Nullable Pair<SettingsGroupedDeployable, SettingsDeployable> getTransferredDara(DnDEvent event) {
    try {
      final Object attachedObject = event.getTransferData(DnDEventImpl.ourDataFlavor);
      if (! (attachedObject instanceof Pair)) return null;
      final Object first = ((Pair)attachedObject).first;
      if (first != null && !(first instanceof SettingsGroupedDeployable)) return null;
      final Object second = ((Pair)attachedObject).second;
      if (second != null && ! (second instanceof SettingsDeployable)) return null;
      if (first == null && second == null) return null;
      return (Pair<SettingsGroupedDeployable, SettingsDeployable>)attachedObject;
    } catch (UnsupportedFlavorException | IOException e) {
      return null;
    }
  }

  /**
   * Carries the dragged (group, server) pair using the platform's drag-and-drop flavor.
   */
  private static class MyTransferable implements Transferable {
    private final @NotNull Pair<SettingsGroupedDeployable, SettingsDeployable> myGroupAndServer;

    MyTransferable(@NotNull Pair<SettingsGroupedDeployable, SettingsDeployable> groupAndServer) {
      myGroupAndServer = groupAndServer;
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
      return new DataFlavor[]{DnDEventImpl.ourDataFlavor};
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
      // Matches the flavor by identity.
      return DnDEventImpl.ourDataFlavor == flavor;
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
      if (DnDEventImpl.ourDataFlavor.equals(flavor)) {
        return myGroupAndServer;
      }
      throw new UnsupportedFlavorException(flavor);
    }
  }

  /**
   * Drop rules: only onto this tree, only with valid transfer data, never from top level onto top
   * level and never onto the group the server came from. Example: server S in group G dropped on
   * empty space targets the root (null, null), which is allowed and moves S to the top level.
   */
  private class MyDnDTarget implements DnDTarget {
    @Override
    public boolean update(DnDEvent event) {
      boolean dropPossible = myTree == event.getHandlerComponent();
      if (dropPossible) {
        final Pair<SettingsGroupedDeployable, SettingsDeployable> draggedGroupAndServer = getTransferredDara(event);
        if (draggedGroupAndServer == null) {
          dropPossible = false;
        }
        else {
          final TreePath targetPath = getTargetPath(event);
          final Pair<SettingsGroupedDeployable, SettingsDeployable> targetGroupAndServer = getGroupAndServer(targetPath, myRoot);
          if (targetGroupAndServer == null) {
            dropPossible = false;
          }
          if (dropPossible) {
            if (draggedGroupAndServer.first == null && targetGroupAndServer.first == null) dropPossible = false;
            else if (draggedGroupAndServer.first != null && draggedGroupAndServer.first == targetGroupAndServer.first) dropPossible = false;
          }
          if (dropPossible) {
            final RelativeRectangle rectangle;
            if (targetGroupAndServer.first != null) {
              // If the target is a group node, its own path is used; if it is a server in a group,
              // the parent's path is used. The group row is highlighted, clipped to the visible
              // area.
              final TreePath groupPath = targetGroupAndServer.second == null ? targetPath : targetPath.getParentPath();
              final Rectangle bounds = ObjectUtils.assertNotNull(myTree.getPathBounds(groupPath));
              rectangle = new RelativeRectangle(myTree, bounds.intersection(myTree.getVisibleRect()));
            }
            else {
              // A top-level target highlights the whole visible tree.
              final Rectangle bounds = myTree.getVisibleRect();
              rectangle = new RelativeRectangle(myTree, bounds);
              event.hideHighlighter();
            }
            event.setHighlighting(rectangle, DnDEvent.DropTargetHighlightingType.RECTANGLE);
          }
          else {
            event.hideHighlighter();
          }
        }
      }
      event.setDropPossible(dropPossible, "result");
      return false;
    }

    /**
     * Empty space under the rows maps to the root, so dropping there means moving to the top
     * level.
     */
    private TreePath getTargetPath(DnDEvent event) {
      final Point point = event.getPointOn(myTree);
      final TreePath path = myTree.getPathForLocation(point.x, point.y);
      if (path == null) {
        return new TreePath(myRoot);
      }
      return path;
    }

    @Override
    public void cleanUpOnLeave() {

    }

    @Override
    public void updateDraggedImage(Image image, Point dropPoint, Point imageOffset) {

    }

    @Override
    public void drop(DnDEvent event) {
      // Repeats the checks from update before moving; groups are never moved because only pairs
      // carrying a server are accepted.
      final Pair<SettingsGroupedDeployable, SettingsDeployable> draggedGroupAndServer = getTransferredDara(event);
      if (draggedGroupAndServer == null || draggedGroupAndServer.second == null) return;
      final SettingsDeployable server = draggedGroupAndServer.second;
      final TreePath targetPath = getTargetPath(event);
      Pair<SettingsGroupedDeployable, SettingsDeployable> targetGroupAndServer = getGroupAndServer(targetPath, myRoot);
      if (targetGroupAndServer == null) return;
      if ((draggedGroupAndServer.first == null && targetGroupAndServer.first == null) ||
          (draggedGroupAndServer.first != null && draggedGroupAndServer.first == targetGroupAndServer.first)) return;
      moveServerBetweenGroups(server, targetGroupAndServer.first, draggedGroupAndServer.first);
    }
  }

  private static class MyDnDSource implements DnDSource {
    private final Tree myTree;

    private MyDnDSource(Tree tree) {
      myTree = tree;
    }

    @Override
    public boolean canStartDragging(DnDAction action, Point dragOrigin) {
      // Dragging starts only on the tree itself and only with exactly one row selected.
      if (myTree != myTree.getComponentAt(dragOrigin)) return false;
      return myTree.getSelectionCount() == 1;
    }

    @Override
    public DnDDragStartBean startDragging(DnDAction action, Point dragOrigin) {
      // Groups and the root are not draggable: with no server in the pair, the drag bean carries a
      // null transferable.
      final TreePath path = myTree.getSelectionPath();
      Pair<SettingsGroupedDeployable, SettingsDeployable> groupAndServer = getGroupAndServer(path, myTree.getModel().getRoot());
      if (groupAndServer.second == null) {
        groupAndServer = null;
      }
      return new DnDDragStartBean(groupAndServer == null ? null : new MyTransferable(groupAndServer), dragOrigin);
    }

    @Nullable
    @Override
    public Pair<Image, Point> createDraggedImage(DnDAction action, Point dragOrigin, @NotNull DnDDragStartBean bean) {
      return null;
    }

    @Override
    public void dragDropEnd() {

    }

    @Override
    public void dropActionChanged(int gestureModifiers) {

    }
  }

  /**
   * Duplicates the selected server or group under a name asked from the user, with Ctrl+D on the
   * tree.
   */
  private class CopyAction extends DumbAwareAction {
    private CopyAction() {
      super("Duplicate", "Duplicate", COPY_ICON);
      registerCustomShortcutSet(new CustomShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_MASK)), myTree);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      final NamedConfigurable configurable = getSelectedConfigurable();
      if (configurable == null) return;
      // A server copy is always added at the top level, even when the original sits in a group.
      final Object clonedNode = handleEditableObject(configurable, s -> {
        final String serverName = askForServerName("Duplicate {0}");
        if (serverName == null) return null;
        final SettingsDeployable clone = copyDeployable(s);
        String name = serverName;
        clone.setName(name);

        addNewNode(clone, null);
        return clone;
      }, g -> {
        final String groupName = askForGroupName("Duplicate {0}");
        if (groupName == null) return null;
        final List<SettingsDeployable> deployables = g.getDeployables();
        final SettingsGroupedDeployable clone;
        // A single-server wrapper is copied by copying its one server.
        if (g.isSingleServer()) {
          final SettingsDeployable copyServer = copyDeployable(deployables.get(0));
          clone = SettingsGroupedDeployable.wrapDeployable(copyServer);
        }
        else {
          clone = new SettingsGroup();
          clone.setName(groupName);
          clone.setIsProjectLevel(g.isProjectLevel());
          for (SettingsDeployable deployable : deployables) {
            final SettingsDeployable item = copyDeployable(deployable);
            // Copies of grouped servers are suffixed with the new group's name. Example: "web"
            // copied into group "Staging" becomes "web (Staging)".
            item.setName(item.getName() + " (" + groupName + ")");
            clone.addServer(item);
          }
        }
        addNewNode(clone);
        return clone;
      });
      // The lambdas return null on cancel, so nothing is selected then.
      if (clonedNode != null) selectNodeInTree(clonedNode);
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      super.update(e);
      // Enabled only while a configurable is selected.
      e.getPresentation().setEnabled(getSelectedConfigurable() != null);
    }
  }

  private class AddGroupAction extends AnAction implements DumbAware {
    private AddGroupAction() {
      super("Server group", null, AllIcons.Webreferences.Server);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      String name = askForGroupName("Create new {0}");
      if (name == null) return;
      final SettingsGroup group = new SettingsGroup();
      group.setName(name);
      // Without a real project the group is created at application level.
      if (myProject == null || myProject.isDefault()) group.setIsProjectLevel(false);
      onGroupCreated(group);
    }
  }

  /**
   * Creates a server of one access type with a name asked from the user. It goes into a preset
   * group, or else into the selected real group, or else to the top level.
   */
  private class AddServerAction extends AnAction implements DumbAware {
    final AccessType myAccessType;
    private final @Nullable SettingsGroupedDeployable myPredefinedParentGroup;

    private AddServerAction(@NotNull final AccessType type, @Nullable SettingsGroupedDeployable groupedDeployable) {
      super(type.getTitle(), null, type.getIcon());
      myAccessType = type;
      myPredefinedParentGroup = groupedDeployable;
    }

    public void actionPerformed(@NotNull AnActionEvent e) {
      String name = askForServerName("Create new {0}");
      if (name == null) return;

      final WebServerConfig server = new WebServerConfig(WebServerConfig.getNextId());
      // The flag passed here is true when there is no project or it is the default project.
      server.initializeNewCreatedServer(myProject == null || myProject.isDefault());
      server.setName(name);
      server.getFileTransferConfig().setAccessType(myAccessType);
      // The port starts at the access type's default port.
      server.getFileTransferConfig().setPort(myAccessType.getDefaultPort());
      if (myAccessType == AccessType.MOUNT) {
        server.setUrl("http://localhost");
      }

      SettingsGroupedDeployable groupToAdd = myPredefinedParentGroup;
      if (groupToAdd == null) {
        final TreePath path = myTree.getSelectionPath();
        if (path != null) {
          final Object component = path.getLastPathComponent();
          if (component instanceof MyNode) {
            final Object editableObject = ((MyNode)component).getConfigurable().getEditableObject();
            // Only selecting a real group node itself picks it; a selected server inside a group
            // leaves the new server at the top level.
            if (editableObject instanceof SettingsGroupedDeployable && !((SettingsGroupedDeployable)editableObject).isSingleServer()) {
              groupToAdd = (SettingsGroupedDeployable)editableObject;
            }
          }
        }
      }
      // The second argument tells whether the server is being created inside a group.
      final SettingsDeployable newItem = SettingsDeployable.create(server, groupToAdd != null);

      onItemCreated(newItem, groupToAdd);
    }
  }

  /**
   * Popup group listing one add-server entry per access type, then a separator and Add Group,
   * bound to the Insert shortcut on the tree.
   */
  private class AddAction extends DefaultActionGroup implements DumbAware {
    private AddAction(boolean fromPopup) {
      //noinspection ConstantConditions
      super("Add", fromPopup);
      getTemplatePresentation().setIcon(IconUtil.getAddIcon());
      registerCustomShortcutSet(CommonShortcuts.INSERT, myTree);
      add(new AddServerAction(AccessType.FTP, null));
      add(new AddServerAction(AccessType.FTPS, null));
      add(new AddServerAction(AccessType.SFTP, null));
      add(new AddServerAction(AccessType.MOUNT, null));
      add(new AddServerAction(AccessType.LOCAL, null));
      add(Separator.getInstance());
      add(new AddGroupAction());
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      // Performing the group action itself opens the same entries as a popup at the tree's
      // top-left corner.
      final ActionPopupMenu popupMenu = ActionManager.getInstance().createActionPopupMenu("DeploymentSettings.Add.Popup", this);
      popupMenu.getComponent().show(myTree, 0, 0);
    }
  }

  /**
   * Orders tree nodes through the shared server comparer when project config is available.
   */
  private static class NodeComparator implements Comparator<MyNode> {
    private final @Nullable PublishConfig myConfig;

    private NodeComparator(@Nullable final Project project) {
      myConfig = project == null ? null : PublishConfig.getInstance(project);
    }

    @Override
    public int compare(MyNode o1, MyNode o2) {
      final NamedConfigurable configurable1 = o1.getConfigurable();
      final Object object1 = configurable1.getEditableObject();
      final NamedConfigurable configurable2 = o2.getConfigurable();
      final Object object2 = configurable2.getEditableObject();

      // Without a project config, or with no edited object on either node, nodes sort by display
      // name ignoring case.
      if ((object1 == null && object2 == null) || myConfig == null) {
        return o1.getDisplayName().compareToIgnoreCase(o2.getDisplayName());
      }
      // A node without an edited object sorts after one that has one.
      if (object1 == null) return 1;
      if (object2 == null) return -1;

      final GroupedServersComparer.ComparisonWrapper wrap1 = handleEditableObject(configurable1, s -> wrap(s), g -> wrap(g));
      final GroupedServersComparer.ComparisonWrapper wrap2 = handleEditableObject(configurable2, s -> wrap(s), g -> wrap(g));

      return GroupedServersComparer.compareServers(wrap1, wrap2, myConfig);
    }
  }

  /**
   * Read-only list view over stored grouped servers that creates each wrapper on first access.
   * Later get calls for the same stored object return the cached wrapper.
   */
  private static class MyWrappingList extends AbstractList<SettingsGroupedDeployable> {
    private final @NotNull List<WebServerGroupingWrap> myList;

    private final Map<WebServerGroupingWrap, SettingsGroupedDeployable> myWraps = new HashMap<>();

    private MyWrappingList(final @NotNull List<WebServerGroupingWrap> list) {
      myList = list;
    }

    @Override
    public SettingsGroupedDeployable get(int index) {
      final WebServerGroupingWrap serverConfig = myList.get(index);
      SettingsGroupedDeployable settingsDeployable = myWraps.get(serverConfig);
      if (settingsDeployable == null) {
        settingsDeployable = SettingsGroupedDeployable.wrap(serverConfig);
        myWraps.put(serverConfig, settingsDeployable);
      }
      return settingsDeployable;
    }

    @Override
    public int size() {
      return myList.size();
    }
  }

  /**
   * Toggles whether the single selected server or group is the pending default, with warnings when
   * auto-upload would change target.
   */
  private class MyToggleDefaultServerAction extends ToggleAction implements DumbAware {
    private final boolean myFromPopup;

    private MyToggleDefaultServerAction(boolean fromPopup) {
      super(WDBundle.message("use.as.default.action.text"),
            WDBundle.message("use.as.default.action.description"),
            AllIcons.Actions.SetDefault);
      myFromPopup = fromPopup;
    }

    public boolean isAutoUploadEnabled() {
      // Auto-upload counts as enabled for any state other than NEVER, temporary state included.
      return myProject != null && PublishConfig.getInstance(myProject).getAutoUploadStateIncludingTemp() != PublishConfig.AutoUploadState.NEVER;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      super.update(e);
      final Presentation presentation = e.getPresentation();
      // Hidden and disabled without a real project; in the popup it is also hidden when no single
      // item is selected.
      if (myProject != null && ! myProject.isDefault()) {
        final String selectedName = getSelectedName();
        final boolean enabled = selectedName != null;

        final boolean selected = isSelected(e);
        String text = selected ? WDBundle.message("dont.use.as.default.action.text") : WDBundle.message("use.as.default.action.text");
        presentation.setText(text);
        String description =
                selected ? WDBundle.message("dont.use.as.default.action.description") : WDBundle.message("use.as.default.action.description");
        presentation.setDescription(description);
        if (myFromPopup) {
          presentation.setVisible(enabled);
        }
        presentation.setEnabled(enabled);
      } else {
        presentation.setEnabled(false);
        presentation.setVisible(false);
      }
    }

    private @Nullable String getSelectedName() {
      final TreePath[] paths = myTree.getSelectionPaths();
      // Requires exactly one selected row.
      if (paths == null || paths.length != 1) return null;
      final Object component = paths[0].getLastPathComponent();
      if (! (component instanceof MyNode)) return null;
      final NamedConfigurable configurable = ((MyNode) component).getConfigurable();
      if (configurable == null) return null;
      return handleEditableObject(configurable, s -> s.getName(), g -> g.getName());
    }

    @Override
    public boolean isSelected(@NotNull AnActionEvent e) {
      final String selectedName = getSelectedName();
      // Selected when the single selected item's name equals the pending default.
      return selectedName != null && selectedName.equals(getDefaultServerOrGroupName());
    }

    @Override
    public void setSelected(@NotNull AnActionEvent e, boolean state) {
      if (state) {
        final String defaultServerOrGroupName = getDefaultServerOrGroupName();
        final String name = getSelectedName();
        // A warning is shown only when switching away from an existing default while auto-upload
        // is on and warnings are enabled; with no previous default the change is applied without a
        // dialog. Any result other than 0 cancels the change.
        if (defaultServerOrGroupName != null && isAutoUploadEnabled()) {
          if (PublishConfig.getInstance(myProject).isShowAutoUploadWarning()) {
            final int ok = Messages.showOkCancelDialog("Changed files will now be automatically uploaded to '" + name+ "' instead of '" + defaultServerOrGroupName + "'",
                              "Change Default Server", "Proceed",
                              Messages.CANCEL_BUTTON, null, createAutoUploadDoNotAskOption());
            if (ok != 0) {
              ServerSettingsUsageTriggerCollector.trigger("defaultServerSettingWithAutouploadOn.changeDefaultServerCancelled");
              return;
            }
            ServerSettingsUsageTriggerCollector.trigger("defaultServerSettingWithAutouploadOn.changeDefaultServerExplicitly");
          }
          else {
            ServerSettingsUsageTriggerCollector.trigger("defaultServerSettingWithAutouploadOn.changeDefaultServerSilently");
          }
        }
        setDefaultServerOrGroupName(name);
      } else {
        // Clearing the default with auto-upload on warns in the same way; cancelling keeps the
        // current default.
        if (isAutoUploadEnabled()) {
          if (PublishConfig.getInstance(myProject).isShowAutoUploadWarning()) {
            final int ok = Messages.showOkCancelDialog("Changed files will no longer be automatically uploaded to this server",
                                                "Stop Using Server as Default", "Proceed",
                                                Messages.CANCEL_BUTTON, null, createAutoUploadDoNotAskOption());
            if (ok != 0) {
              ServerSettingsUsageTriggerCollector.trigger("defaultServerSettingWithAutouploadOn.disableDefaultServerCancelled");
              return;
            }
            ServerSettingsUsageTriggerCollector.trigger("defaultServerSettingWithAutouploadOn.disableDefaultServerExplicitly");
          }
          else {
            ServerSettingsUsageTriggerCollector.trigger("defaultServerSettingWithAutouploadOn.disableDefaultServerSilently");
          }
        }
        setDefaultServerOrGroupName(null);
      }
    }
  }

  /**
   * Renames the single selected server or group, refusing names already taken by any top-level
   * item or by any server inside a real group.
   */
  private class MyRenameAction extends AnAction implements DumbAware {
    private MyRenameAction() {
      super("Rename");
      registerCustomShortcutSet(CommonShortcuts.getRename(), myTree);
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      super.update(e);
      final TreePath[] paths = myTree.getSelectionPaths();
      e.getPresentation().setEnabled(paths != null && paths.length == 1);
    }

    @Override
    public void actionPerformed(@NotNull final AnActionEvent e) {
      final TreePath[] paths = myTree.getSelectionPaths();
      if (paths == null || paths.length != 1) return;
      final MyNode node = (MyNode) paths[0].getLastPathComponent();
      final Pair<String, String> pair = handleEditableObject(node.getConfigurable(),
                                                             server -> Pair.create(server.getName(), "server"),
                                                             group -> Pair.create(group.getName(), "group"));
      final String initialName = pair.first;
      // Collects every name currently in use; a single-server wrapper adds its item name, and a
      // real group also adds each of its servers.
      Set<String> allNames = new HashSet<>();
      for (SettingsGroupedDeployable item : getCurrentItems()) {
        allNames.add(item.getName());
        if (! item.isSingleServer()) {
          for (SettingsDeployable deployable : item.getDeployables()) {
            allNames.add(deployable.getName());
          }
        }
      }
      final String name = Messages.showInputDialog(getTree(), "New name:", "Rename", null, initialName, new InputValidatorEx() {
        @Override
        public String getErrorText(String inputString) {
          if (StringUtil.isEmptyOrSpaces(inputString)) {
            return "Provide a name for the " + pair.second;
          }
          if (banned(inputString)) {
            return "Server or group named '" + inputString + "' already exists";
          }
          return null;
        }

        @Override
        public boolean checkInput(String inputString) {
          return !StringUtil.isEmptyOrSpaces(inputString) && !banned(inputString);
        }

        @Override
        public boolean canClose(String inputString) {
          return !StringUtil.isEmptyOrSpaces(inputString) && !banned(inputString);
        }

        private boolean banned(@NotNull String inputString) {
          // The unchanged initial name is allowed, so confirming it without editing closes the
          // dialog and changes nothing.
          return !inputString.equals(initialName) && allNames.contains(inputString);
        }
      });

      if (name != null && ! name.equals(initialName)) {
        // The default is moved first, so a renamed default stays the default.
        tryUpdateDefaultName(initialName, name);
        handleEditableObject(node.getConfigurable(), server -> {
          server.setName(name);
          final DeploymentConfigurableForm f = getServerConfigurable(server);
          // Firing the form's change event refreshes the tree through the listener set up in
          // createConfigurable.
          if (f != null) {
            f.fireChanged();
          }
          return null;
        }, group -> {
          group.setName(name);
          final UnnamedConfigurable configurable = getItemConfigurable(group);
          assert configurable instanceof GroupConfigurableForm;
          ((GroupConfigurableForm) configurable).reloadName();
          runUpdater();
          return null;
        });
      }
    }
  }

  /**
   * Asks before deleting when the selection contains an application-level item or any group,
   * unless the user chose earlier to delete silently.
   */
  private class MyCautiousDeleteAction extends MyDeleteAction {

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      if (! shouldDeleteServersAndGroupsSilently()) {
        final TreePath[] paths = myTree.getSelectionPaths();
        if (paths == null || paths.length == 0) return;
        // Records whether any selected item is application-level and whether any group is
        // selected; these two facts choose one of three messages.
        final Ref<Object> appLevelEntity = Ref.create();
        final Ref<Object> groupEntity = Ref.create();
        for (TreePath path : paths) {
          final MyNode node = (MyNode) path.getLastPathComponent();
          handleEditableObject(node.getConfigurable(),
                               server -> {
                                 if (! server.isProjectLevel()) {
                                   appLevelEntity.set(server);
                                 }
                                 return null;
                               },
                               group -> {
                                 if (! group.isProjectLevel()) {
                                   appLevelEntity.set(group);
                                 }
                                 groupEntity.set(group);
                                 return null;
                               });
        }
        if ((! appLevelEntity.isNull()) || (! groupEntity.isNull())) {
          final String message;
          if (groupEntity.isNull()) {
            message = "Delete selected items?\nApplication-level servers might be used in other projects. This operation cannot be undone.";
          } else {
            if (appLevelEntity.isNull()) {
              message = "Delete selected items?\nAll servers in groups will also be deleted. This operation cannot be undone.";
            } else {
              message = "Delete selected items?\nApplication-level servers and groups might be used in other projects. All servers in groups will also be deleted. This operation cannot be undone.";
            }
          }
          final int yesNo = Messages.showYesNoDialog(message, "Delete", Messages.YES_BUTTON, Messages.NO_BUTTON, Messages.getQuestionIcon(),
                  new DialogWrapper.DoNotAskOption() {
                    @Override
                    public boolean isToBeShown() {
                      return true;
                    }

                    @Override
                    public void setToBeShown(boolean toBeShown, int exitCode) {
                      // The silent-delete preference is saved only when the user answers Yes with
                      // "do not ask" ticked.
                      if (exitCode == Messages.YES && ! toBeShown) {
                        setDeleteServersAndGroupsSilently();
                      }
                    }

                    @Override
                    public boolean canBeHidden() {
                      return true;
                    }

                    @Override
                    public boolean shouldSaveOptionsOnCancel() {
                      return false;
                    }

                    @NotNull
                    @Override
                    public String getDoNotShowMessage() {
                      return WDBundle.message("deployment.configurable.remove.servers.delete.silently.dont.ask");
                    }
                  });
          // Only a No answer aborts; otherwise the base delete action removes the selected nodes.
          if (yesNo == Messages.NO) return;
        }
      }
      super.actionPerformed(e);
    }
  }
}
