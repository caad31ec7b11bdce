package com.jetbrains.plugins.webDeployment.ui.config;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MasterDetailsComponent;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.UserDataHolderBase;
import com.jetbrains.plugins.webDeployment.DeploymentFixture;
import com.jetbrains.plugins.webDeployment.config.AccessType;
import com.jetbrains.plugins.webDeployment.config.GroupedServersConfigManager;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerGroupingWrap;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.stream.Collectors;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.jetbrains.plugins.webDeployment.DeploymentFixture.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The deployment servers settings page: servers and groups added, copied, renamed and deleted with the page's own actions (the
 * dialogs answered as a headless host answers them), the default server, and apply.
 */
class DeploymentServersEditorTest {
  @TempDir Path myTemp;
  private Project myProject;
  private final Deque<String> myInputs = new ArrayDeque<>();
  private final Deque<Integer> myAnswers = new ArrayDeque<>();

  @BeforeEach
  void setUp() {
    myProject = DeploymentFixture.openProject(myTemp);
    // Input dialogs take their answers from myInputs in the order they were queued; an empty queue
    // gives null.
    Messages.setTestInputDialog(message -> myInputs.poll());
    // Yes/no dialogs take their answers from myAnswers, and answer NO once the queue is empty.
    Messages.setTestDialog(message -> myAnswers.isEmpty() ? Messages.NO : myAnswers.poll());
  }

  @AfterEach
  void tearDown() {
    Messages.setTestInputDialog(null);
    Messages.setTestDialog(null);
    myProject.dispose();
  }

  private AnActionEvent event() {
    // The context supplies no data for any key.
    DataContext context = id -> null;
    return AnActionEvent.createFromDataContext(ActionPlaces.UNKNOWN, null, context);
  }

  /**
   * Only top-level actions and the direct children of top-level groups are searched, each by its
   * template text.
   */
  private static AnAction find(List<AnAction> actions, String text, AnActionEvent e) {
    for (AnAction action : actions) {
      if (text.equals(action.getTemplatePresentation().getText())) return action;
      if (action instanceof ActionGroup) {
        for (AnAction child : ((ActionGroup)action).getChildren(e)) if (text.equals(child.getTemplatePresentation().getText())) return child;
      }
    }
    throw new AssertionError("no action " + text);
  }

  private static void select(DeploymentServersEditor editor, String name) {
    editor.selectNamedItem(name, false);
  }

  /**
   * One line per node, depth first, with the root left out. Nested nodes are indented by two
   * spaces, and a bold node (the default) ends in " *".
   */
  private static List<String> tree(DeploymentServersEditor editor) {
    return java.util.Collections.list(editor.getTree().getModel().getRoot() instanceof MasterDetailsComponent.MyNode
                                      ? ((MasterDetailsComponent.MyNode)editor.getTree().getModel().getRoot()).depthFirstEnumeration()
                                      : java.util.Collections.emptyEnumeration())
      .stream().map(n -> (MasterDetailsComponent.MyNode)n).filter(n -> !(n instanceof MasterDetailsComponent.MyRootNode))
      .map(n -> (n.getLevel() > 1 ? "  " : "") + n.getDisplayName() + (n.isDisplayInBold() ? " *" : "")).collect(Collectors.toList());
  }

  @Test
  void serversAndGroupsAreAddedCopiedRenamedDeletedAndApplied() throws Exception {
    onEdt(() -> {
      try {
        DeploymentServersEditor editor = new DeploymentServersEditor(List.of(), new UserDataHolderBase(), myProject);
        editor.createComponent();
        List<AnAction> actions = editor.createActions(true);
        AnActionEvent e = event();
        // Each add action names its new item from the next queued input, so the input must be
        // queued before the action runs.
        myInputs.add("prod");
        find(actions, "SFTP", e).actionPerformed(e);
        myInputs.add("web");
        find(actions, "Server group", e).actionPerformed(e);
        myInputs.add("mirror");
        find(actions, "FTP", e).actionPerformed(e);
        select(editor, "prod");
        myInputs.add("staging");
        // The duplicate of prod is named "staging" and renamed to "stage" below.
        find(actions, "Duplicate", e).actionPerformed(e);
        select(editor, "staging");
        myInputs.add("stage");
        find(actions, "Rename", e).actionPerformed(e);
        select(editor, "mirror");
        // Deleting asks for confirmation, and YES lets mirror go.
        myAnswers.add(Messages.YES);
        find(actions, "Delete", e).actionPerformed(e);
        // The default is moved to the renamed duplicate.
        select(editor, "stage");
        ((ToggleAction)find(actions, "Use as Default", e)).setSelected(e, true);
        assertTrue(editor.isModified());
        editor.apply();
        assertFalse(editor.isModified());
      }
      catch (Exception ex) {
        // Checked exceptions are wrapped because the code runs inside onEdt.
        throw new RuntimeException(ex);
      }
    });
    List<WebServerGroupingWrap> stored = GroupedServersConfigManager.getInstance(myProject).getGroupedServers();
    // Names are sorted because the stored order is not asserted. The empty group "web" is stored,
    // and the deleted "mirror" is not.
    assertEquals(List.of("prod", "stage", "web"), stored.stream().map(WebServerGroupingWrap::getName).sorted().collect(Collectors.toList()));
    WebServerConfig prod = GroupedServersConfigManager.getInstance(myProject).findServerByName("prod");
    WebServerConfig stage = GroupedServersConfigManager.getInstance(myProject).findServerByName("stage");
    assertEquals(AccessType.SFTP, stage.getAccessType());
    // The duplicate keeps prod's access type and port, yet has an id of its own.
    assertEquals(22, stage.getFileTransferConfig().getPort());
    assertFalse(prod.getId().equals(stage.getId()));
    assertEquals("stage", PublishConfig.getInstance(myProject).getDefaultServerOrGroupName());
  }

  @Test
  void deletingAsksForGroupsAndClearsTheDefault() throws Exception {
    onEdt(() -> {
      try {
        DeploymentServersEditor editor = new DeploymentServersEditor(List.of(), new UserDataHolderBase(), myProject);
        editor.createComponent();
        List<AnAction> actions = editor.createActions(true);
        AnActionEvent e = event();
        myInputs.add("only");
        find(actions, "Local or mounted folder", e).actionPerformed(e);
        myInputs.add("group");
        find(actions, "Server group", e).actionPerformed(e);
        // The first server added becomes the default and shows in bold.
        assertEquals(List.of("only *", "group"), tree(editor));
        select(editor, "group");
        // Answering NO to deleting the group keeps it.
        myAnswers.add(Messages.NO);
        find(actions, "Delete", e).actionPerformed(e);
        assertEquals(List.of("only *", "group"), tree(editor));
        select(editor, "only");
        // No answer is queued here (an empty queue answers NO), yet the server is deleted. Only
        // the group asked, and deleting the default clears it.
        find(actions, "Delete", e).actionPerformed(e);
        assertEquals(List.of("group"), tree(editor));
        editor.apply();
      }
      catch (Exception ex) {
        throw new RuntimeException(ex);
      }
    });
    assertNull(PublishConfig.getInstance(myProject).getDefaultServerOrGroupName());
    assertEquals(List.of("group"), GroupedServersConfigManager.getInstance(myProject).getGroupedServers().stream()
      .map(WebServerGroupingWrap::getName).collect(Collectors.toList()));
  }

  @Test
  void aNameTakenByAServerIsRefused() throws Exception {
    onEdt(() -> {
      DeploymentServersEditor editor = new DeploymentServersEditor(List.of(), new UserDataHolderBase(), myProject);
      editor.createComponent();
      List<AnAction> actions = editor.createActions(true);
      AnActionEvent e = event();
      myInputs.add("one");
      find(actions, "FTP", e).actionPerformed(e);
      // A second item with the same name is refused, so the tree still holds only the first "one".
      myInputs.add("one");
      find(actions, "SFTP", e).actionPerformed(e);
      assertEquals(List.of("one *"), tree(editor));
    });
  }
}
