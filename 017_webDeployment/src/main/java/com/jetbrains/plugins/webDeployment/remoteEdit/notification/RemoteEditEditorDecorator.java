/*
 * Shows a bar above every editor of a remote-edited file saying whether its content differs from
 * the last synced remote copy, with buttons to diff, revert and upload. The static
 * updateDecorators methods visit each editor of the file, either in all open projects or through
 * one editor manager. For each editor they fetch the panel kept in its user data, or create one,
 * and pass it the file's changed flag. Creating a panel for a text editor also attaches a document
 * listener, so later edits run the update again. The panel's update does nothing unless the flag
 * has flipped, and it applies text and button state on the UI thread.
 */
package com.jetbrains.plugins.webDeployment.remoteEdit.notification;

import com.intellij.diff.DiffContentFactory;
import com.intellij.diff.DiffManager;
import com.intellij.diff.contents.DiffContent;
import com.intellij.diff.requests.SimpleDiffRequest;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.impl.ActionButton;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.actionSystem.DocCommandGroupId;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.EditorNotificationPanel;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.remoteEdit.fs.RemoteEditedFilesUploadingService;
import com.jetbrains.plugins.webDeployment.remoteEdit.fs.RemoteVirtualFile;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class RemoteEditEditorDecorator extends EditorNotificationPanel {
  private static final Logger LOG = Logger.getInstance(RemoteEditEditorDecorator.class);
  /**
   * The editor keeps its panel under this key, so later updates find and reuse the existing panel
   * instead of stacking new ones.
   */
  private static final Key<RemoteEditEditorDecorator> PANEL_KEY =
    new Key<>("remoteFilesEditPanel");

  /**
   * Holds the diff, revert and upload buttons in display order; update finds the revert button by
   * its action type.
   */
  private final List<ActionButton> myActions = new ArrayList<>();
  /**
   * Holds the last state applied to the panel. It is volatile because update reads it on the
   * calling thread, while the write happens in the runnable run on the UI thread.
   */
  private volatile boolean myChanged;

  /**
   * Reads isChanged once and applies that value to the file's editors in every open project, since
   * one file can be open in several.
   */
  public static void updateDecorators(@NotNull final RemoteVirtualFile file) {
    final boolean changed = file.isChanged();
    final Project[] projects = ProjectManager.getInstance().getOpenProjects();
    for (Project project : projects) {
      updateDecorators(file, FileEditorManager.getInstance(project), changed);
    }
  }

  /**
   * Same as the method above, but limited to the editors of one project's manager.
   */
  public static void updateDecorators(@NotNull final FileEditorManager manager, @NotNull final RemoteVirtualFile file) {
    final boolean changed = file.isChanged();
    updateDecorators(file, manager, changed);
  }

  private static void updateDecorators(@NotNull final RemoteVirtualFile file, @NotNull final FileEditorManager manager,
                                       final boolean changed) {
    for (FileEditor editor : manager.getAllEditors(file)) {
      updateDecorator(file, manager, editor, changed);
    }
  }

  private static void updateDecorator(@NotNull final RemoteVirtualFile file, @NotNull final FileEditorManager manager,
                                      @NotNull final FileEditor editor, boolean changed) {
    final RemoteEditEditorDecorator decorator = getOrCreatePanelForTheEditor(manager, editor, file);
    decorator.update(changed);
  }

  private static RemoteEditEditorDecorator getOrCreatePanelForTheEditor(@NotNull final FileEditorManager manager,
                                                                        @NotNull final FileEditor editor,
                                                                        @NotNull final RemoteVirtualFile file) {
    // The top component and the document listener are added only when no panel exists yet, so
    // repeated updates do not duplicate them.
    final RemoteEditEditorDecorator old = editor.getUserData(PANEL_KEY);
    if (old != null) return old;

    // Only text editors have a document to listen to; other editors get a panel that changes only
    // through explicit updateDecorators calls.
    tryToListenToEditorUpdates(editor);
    final RemoteEditEditorDecorator newPanel = new RemoteEditEditorDecorator(file, editor instanceof TextEditor);
    manager.addTopComponent(editor, newPanel);
    editor.putUserData(PANEL_KEY, newPanel);
    return newPanel;
  }

  private static void tryToListenToEditorUpdates(final FileEditor fileEditor) {
    if (!(fileEditor instanceof TextEditor)) {
      return;
    }
    final Editor editor = ((TextEditor)fileEditor).getEditor();
    // Each panel created for a text editor adds one listener; any edit of the document then
    // refreshes every decorator of that file.
    editor.getDocument().addDocumentListener(new UpdateNotificationsDocumentAdapter());
  }

  public RemoteEditEditorDecorator(final RemoteVirtualFile file, boolean isTextFile) {
    initializeActions(file, isTextFile);
    // start from the opposite state so the initial update sets the text
    myChanged = true;
    // myChanged starts as true, so this call always gets past the equality check. It sets the
    // "identical" text and disables revert, and a later update(true) switches the panel to the
    // changed state.
    update(false);
  }

  @Override
  public Color getBackground() {
    // Paints the bar in the toolbar background colour.
    return getToolbarBackground();
  }

  private void initializeActions(final RemoteVirtualFile file, boolean isTextFile) {
    AnAction diffAction = new DiffAction(file);
    myActions.add(createButton(diffAction));

    AnAction revertAction = new RevertAction(file);
    ActionButton action = createButton(revertAction);
    // At creation revert is enabled only for text editors, but update later sets it from the
    // changed flag alone.
    action.setEnabled(isTextFile);
    myActions.add(action);

    AnAction uploadAction = new UploadAction(file);
    myActions.add(createButton(uploadAction));

    myLinksPanel.setLayout(new FlowLayout());
    for (ActionButton button : myActions) {
      myLinksPanel.add(button);
    }
    myLinksPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

    // Only the height is fixed, to the preferred height of the button row.
    setPreferredSize(new Dimension(-1, myLinksPanel.getPreferredSize().height));
  }

  private static ActionButton createButton(AnAction action) {
    // Button size comes from the action's icon, so each action needs an icon in its template
    // presentation, or the next line fails.
    final Icon icon = action.getTemplatePresentation().getIcon();
    final int width = icon.getIconWidth();
    final int height = icon.getIconHeight();
    final ActionButton button = new ActionButton(action, action.getTemplatePresentation(), "unknown", new Dimension(width, height));
    button.setIconInsets(JBUI.insets(2));
    return button;
  }

  /**
   * Compares against the state last applied, so repeated calls with the same flag cost nothing.
   */
  private void update(final boolean changed) {
    if (myChanged == changed) {
      return;
    }
    // Runs at once when already on the event dispatch thread and queues it there otherwise, since
    // Swing components must be changed on that thread.
    UIUtil.invokeLaterIfNeeded(() -> {
      setText(changed
              ? WDBundle.message("remote.edit.the.file.is.changed.upload")
              : WDBundle.message("remote.edit.the.file.is.identical.to.remote.one"));
      myChanged = changed;

      // Only revert follows the flag; diff and upload stay as created.
      for (ActionButton action : myActions) {
        if (action.getAction() instanceof RevertAction) {
          action.setEnabled(changed);
        }
      }
    });
  }

  private static class UpdateNotificationsDocumentAdapter implements DocumentListener {
    @Override
    public void documentChanged(@NotNull DocumentEvent event) {
      // Runs for edits to any document; documents with no file, or with a file that is not remote,
      // are ignored.
      final VirtualFile file = FileDocumentManager.getInstance().getFile(event.getDocument());
      if (!(file instanceof RemoteVirtualFile)) {
        return;
      }
      updateDecorators((RemoteVirtualFile)file);
    }
  }

  private static class DiffAction extends AnAction {
    private final RemoteVirtualFile myFile;

    private DiffAction(@NotNull final RemoteVirtualFile file) {
      super(WDBundle.message("remote.edit.diff.action.title"),
            WDBundle.message("remote.edit.diff.action.title"),
            AllIcons.Actions.Diff);
      myFile = file;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      final Project project = e.getData(CommonDataKeys.PROJECT);
      if (project == null) {
        return;
      }
      // Saves first so the right side shows the current text, including edits that were not yet
      // saved.
      FileDocumentManager.getInstance().saveAllDocuments();
      try {
        final DiffContent docContent = DiffContentFactory.getInstance().create(project, myFile);
        // The left side is built from the last synced bytes. If reading them throws IOException,
        // the error is logged and no diff opens.
        final DiffContent savedContent = DiffContentFactory.getInstance().createFromBytes(project, myFile.getLastSyncedContent(), myFile);

        // The diff is titled with the file name, with the last uploaded content on the left and
        // the current content on the right.
        final SimpleDiffRequest diffData = new SimpleDiffRequest(
                myFile.getName(),
                savedContent,
                docContent,
                WDBundle.message("remote.edit.last.uploaded"),
                WDBundle.message("remote.edit.current.content"));

        DiffManager.getInstance().showDiff(project, diffData);
      } catch (IOException err) {
        LOG.error(err);
      }
    }
  }

  private static class RevertAction extends AnAction {
    private final RemoteVirtualFile myFile;

    private RevertAction(@NotNull final RemoteVirtualFile file) {
      super(WDBundle.message("remote.edit.revert.action.title"),
            WDBundle.message("remote.edit.revert.action.title"),
            AllIcons.Actions.Rollback);
      myFile = file;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      final Project project = e.getData(CommonDataKeys.PROJECT);
      if (project == null) {
        return;
      }
      // Without a document for the file there is nothing to revert, so the action returns.
      final Document document = FileDocumentManager.getInstance().getDocument(myFile);
      if (document == null) {
        return;
      }
      // Saves pending edits, passes the document to myFile.revert, then saves again so the
      // reverted text is written to the file.
      final Runnable action = () -> {
        FileDocumentManager.getInstance().saveDocument(document);
        myFile.revert(document);
        FileDocumentManager.getInstance().saveDocument(document);
      };
      // Runs the write action inside one named command so it undoes as a single step. noneGroupId
      // keeps it from merging with nearby typing commands.
      CommandProcessor.getInstance().executeCommand(project,
                                                    () -> ApplicationManager.getApplication().runWriteAction(action),
                                                    WDBundle.message("remote.edit.revert.edited.remote.file"),
                                                    DocCommandGroupId.noneGroupId(document),
                                                    document);
    }
  }

  private static class UploadAction extends AnAction {
    private final RemoteVirtualFile myFile;

    private UploadAction(@NotNull final RemoteVirtualFile file) {
      super();
      myFile = file;
      // Takes text, description and icon from the registered upload action, so this button matches
      // it and createButton finds an icon.
      copyFrom(ActionManager.getInstance().getAction("WD.UploadCurrentRemoteFileAction"));
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      final Project project = e.getData(CommonDataKeys.PROJECT);
      if (project == null) {
        return;
      }
      // Saves first so the queued upload uses the latest edits.
      FileDocumentManager.getInstance().saveAllDocuments();
      RemoteEditedFilesUploadingService.getInstance(project).queueUpload(myFile);
    }
  }
}
