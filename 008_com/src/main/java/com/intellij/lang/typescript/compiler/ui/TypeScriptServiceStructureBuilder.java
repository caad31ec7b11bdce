/*
 * Builds a non-closeable "Structure" tab in a tool window that shows, as a tree, the projects
 * reported by the TypeScript compiler services. A shared refresh routine sends a projects-info
 * request to a created service and stores the answer in one TypeScriptServiceStructure map keyed
 * by project name. It then sets the tree's empty-state text and invalidates the
 * StructureTreeModel, which the AsyncTreeModel wraps, so the tree reloads. The returned
 * StructurePanel lets callers trigger that same refresh, and it owns the async model's lifetime.
 */
package com.intellij.lang.typescript.compiler.ui;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.intellij.icons.AllIcons;
import com.intellij.lang.javascript.service.JSLanguageServiceUtil;
import com.intellij.lang.javascript.service.ui.JSLanguageServiceActionPanelBuilder;
import com.intellij.lang.typescript.compiler.TypeScriptCompilerService;
import com.intellij.lang.typescript.compiler.TypeScriptService;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptIDEGetProjectsInfoRequest;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptIDEGetProjectsInfoResponse;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.ui.TreeSpeedSearch;
import com.intellij.ui.content.impl.ContentImpl;
import com.intellij.ui.tree.AsyncTreeModel;
import com.intellij.ui.tree.StructureTreeModel;
import com.intellij.ui.treeStructure.Tree;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.tree.TreeUtil;

import java.awt.BorderLayout;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public class TypeScriptServiceStructureBuilder {
  public static final String STRUCTURE_NAME = "Structure";

  @NotNull
  public static StructurePanel registerStructureContent(@NotNull Project project,
                                                        @NotNull ToolWindow toolWindow,
                                                        @NotNull String helpId) {

    Tree tree = new Tree();
    // The tree model keeps this one structure object, so refreshes swap its map in place rather
    // than building a new model.
    TypeScriptServiceStructure structure = new TypeScriptServiceStructure(ContainerUtil.newHashMap());
    StructureTreeModel treeModel = new StructureTreeModel(structure);
    // Only the first service whose isServiceCreated() is true is queried, because the return after
    // sendCommand ends the refresh.
    Runnable refresh = () -> {
      List<TypeScriptCompilerService> services = TypeScriptCompilerService.getAll(project);
      for (TypeScriptService serviceLike : services) {
        TypeScriptCompilerService service = (TypeScriptCompilerService) serviceLike;
        if (service.isServiceCreated()) {
          // The callback runs when the service answers, not during refresh, so the tree only
          // changes after the reply arrives; its return value is null.
          service.sendCommand(new TypeScriptIDEGetProjectsInfoRequest(), (obj, answer) -> {
            JsonObject element = answer.getElement();
            Gson gson = JSLanguageServiceUtil.getGson(service);
            TypeScriptIDEGetProjectsInfoResponse response = gson.fromJson(element, TypeScriptIDEGetProjectsInfoResponse.class);
            // A reply without a body clears the tree and explains why instead of keeping stale
            // projects.
            if (response.body == null) {
              structure.setStructures(ContainerUtil.newHashMap());
              tree.getEmptyText().setText("Project structure isn't available");
            }
            else {
              // Insertion order follows the response, so tree rows keep the service's order. A
              // repeated projectName keeps the first entry's position but the later entry's info,
              // e.g. two "a" entries give one node.
              LinkedHashMap<String, TypeScriptIDEGetProjectsInfoResponse.IDEGetProjectsInfo> structures = ContainerUtil.newLinkedHashMap();
              for (TypeScriptIDEGetProjectsInfoResponse.IDEGetProjectsInfo info : response.body) {
                structures.put(info.projectName, info);
              }
              structure.setStructures(structures);
              if (structures.isEmpty()) {
                tree.getEmptyText().setText("Service doesn't contain open projects");
              }
            }
            // Unlike the synchronous path below, the invalidation from the reply is posted to the
            // event dispatch thread with invokeLater.
            ApplicationManager.getApplication().invokeLater(() -> treeModel.invalidate());
            return null;
          });
          return;
        }
      }
      // Reached only when no service is created yet, so the tree is emptied and asks the user to
      // refresh.
      structure.setStructures(ContainerUtil.newHashMap());
      tree.getEmptyText().setText("Refresh required");
      treeModel.invalidate();
    };

    StructurePanel result = new StructurePanel() {
      @Override
      public void refresh() {
        refresh.run();
      }

      @Override
      public String getName() {
        return STRUCTURE_NAME;
      }

      @Override
      public void dispose() {

      }
    };

    // The panel is the model's parent Disposable, so disposing the returned StructurePanel also
    // disposes the async model.
    AsyncTreeModel model = new AsyncTreeModel(treeModel, result);
    tree.setModel(model);

    JPanel actionPanel = JSLanguageServiceActionPanelBuilder
      .createToolPanel(helpId, null, null, new AnAction[]{new AnAction(AllIcons.Actions.ForceRefresh) {
        @Override
        public void actionPerformed(@NotNull AnActionEvent e) {
          refresh.run();
        }
      }}, null);

    JPanel panel = new JPanel(new BorderLayout());
    panel.add(ScrollPaneFactory.createScrollPane(tree));
    panel.add(BorderLayout.WEST, actionPanel);
    // Hiding the root makes each project show as a top-level row.
    tree.setRootVisible(false);
    tree.setShowsRootHandles(true);
    tree.updateUI();
    TreeUtil.installActions(tree);
    new TreeSpeedSearch(tree);
    // This first load shows the empty structure; no service is queried until a refresh runs.
    treeModel.invalidate();

    ContentImpl contentImpl = new ContentImpl(panel, STRUCTURE_NAME, false);
    toolWindow.getContentManager().addContent(contentImpl);
    contentImpl.setCloseable(false);

    return result;
  }

  /**
   * Handle given to callers to reload the tab and to dispose its tree model.
   */
  public interface StructurePanel extends Disposable {
    void refresh();

    String getName();
  }
}
