package com.jetbrains.plugins.webDeployment;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.EditorNotificationPanel;
import com.jetbrains.plugins.webDeployment.config.AccessType;
import com.jetbrains.plugins.webDeployment.config.Deployable;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.conflicts.RemoteChangeNotifier;
import com.jetbrains.plugins.webDeployment.remoteEdit.fs.RemoteEditedFilesUploadingService;
import com.jetbrains.plugins.webDeployment.remoteEdit.fs.RemoteVirtualFile;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.jetbrains.plugins.webDeployment.DeploymentFixture.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Files whose remote copy matters, on a folder server: a remote file edited and uploaded with the registered action (the bar
 * above its editor tells whether it differs), and the warning above a local file's editor that its remote copy changed.
 */
class RemoteFilesTest {
  @TempDir Path myTemp;
  private Project myProject;
  private Path myLocal;
  private Path myRemote;
  private WebServerConfig myServer;

  @BeforeEach
  void setUp() throws Exception {
    myLocal = Files.createDirectories(myTemp.resolve("project/web"));
    // server/site exists before the server is added; the server root is server/ and the deploy
    // path is /site, so remote files here are the mapped copies of web/.
    myRemote = Files.createDirectories(myTemp.resolve("server/site"));
    myProject = DeploymentFixture.openProject(myTemp.resolve("project"));
    myServer = DeploymentFixture.addDefault(myProject, DeploymentFixture.server("folder", AccessType.MOUNT, myTemp.resolve("server").toString()),
                                            myLocal.toString(), "/site");
  }

  @AfterEach
  void tearDown() throws Exception {
    onEdt(() -> myProject.dispose());
  }

  /** The texts of the bars above the file's editor. */
  private List<String> bars(VirtualFile file) {
    List<String> texts = new ArrayList<>();
    for (FileEditor editor : FileEditorManager.getInstance(myProject).getAllEditors(file)) {
      for (JComponent top : FileEditorManager.getInstance(myProject).getTopComponents(editor)) collect(top, texts);
    }
    return texts;
  }

  /**
   * Walks the component tree; once a notification panel matches, its children are not searched.
   */
  private static void collect(Component c, List<String> texts) {
    if (c instanceof EditorNotificationPanel) texts.add(((EditorNotificationPanel)c).getText());
    else if (c instanceof Container) for (Component child : ((Container)c).getComponents()) collect(child, texts);
  }

  @Test
  void anEditedRemoteFileIsUploadedByTheAction() throws Exception {
    Path remoteFile = Files.writeString(myRemote.resolve("app.js"), "var a;");
    // Fetched so the uploading service exists before the remote file is opened and edited.
    RemoteEditedFilesUploadingService.getInstance(myProject);
    // The file starts from the remote bytes as they are now, which is what "identical" is measured
    // against.
    RemoteVirtualFile file = new RemoteVirtualFile(Deployable.create(myServer), new WebServerConfig.RemotePath(remoteFile.toString()),
                                                   Files.readAllBytes(remoteFile));
    List<String> seen = new ArrayList<>();
    // Bars are read three times: after opening (identical), after the edit (differs), and after
    // the upload action (identical again).
    onEdt(() -> {
      FileEditorManager.getInstance(myProject).openFile(file, true);
      seen.addAll(bars(file));
      Document document = FileDocumentManager.getInstance().getDocument(file);
      document.setText("var b;");
      seen.addAll(bars(file));
      AnActionEvent event = AnActionEvent.createFromDataContext(ActionPlaces.MAIN_MENU, null,
                                                                id -> CommonDataKeys.PROJECT.getName().equals(id) ? myProject : null);
      ActionManager.getInstance().getAction("WD.UploadCurrentRemoteFileAction").actionPerformed(event);
    });
    // A separate EDT round, so updates the upload action posted have been applied before the bars
    // are read.
    onEdt(() -> seen.addAll(bars(file)));
    assertEquals("var b;", Files.readString(remoteFile));
    assertEquals(List.of("The file is identical to the remote one", "The remote file is changed: upload it",
                         "The file is identical to the remote one"), seen);
  }

  @Test
  void aLocalFileWhoseRemoteCopyChangedGetsAWarningOnceOpened() throws Exception {
    PublishConfig config = PublishConfig.getInstance(myProject);
    config.setNotifyRemoteChanges(true);
    config.setPromptOnRemoteOverwrite(PublishConfig.PromptOnRemoteOverwrite.CHECK_CONTENT);
    Files.writeString(myLocal.resolve("same.txt"), "same");
    Files.writeString(myRemote.resolve("same.txt"), "same");
    Files.writeString(myLocal.resolve("page.txt"), "local");
    Files.writeString(myRemote.resolve("page.txt"), "remote");
    // gone.txt has no remote copy, which the warning reports as deleted on the server.
    Files.writeString(myLocal.resolve("gone.txt"), "x");
    // Fetched so the notifier exists before the files are opened; the warnings appear when a file
    // is opened.
    myProject.getComponent(RemoteChangeNotifier.class);
    VirtualFile same = LocalFileSystem.getInstance().findFileByPath(myLocal.resolve("same.txt").toString());
    VirtualFile page = LocalFileSystem.getInstance().findFileByPath(myLocal.resolve("page.txt").toString());
    VirtualFile gone = LocalFileSystem.getInstance().findFileByPath(myLocal.resolve("gone.txt").toString());
    onEdt(() -> {
      FileEditorManager.getInstance(myProject).openFile(same, true);
      FileEditorManager.getInstance(myProject).openFile(page, true);
      FileEditorManager.getInstance(myProject).openFile(gone, true);
    });
    assertEquals(List.of(), bars(same));
    assertEquals(List.of("The file was changed on server 'folder'"), bars(page));
    assertEquals(List.of("The file was deleted on server 'folder'"), bars(gone));

    // The equal file got a base revision: its remote copy changing now is a change.
    Files.writeString(myRemote.resolve("same.txt"), "changed there");
    // Called directly, so the check runs now instead of waiting for a later trigger.
    onEdt(() -> RemoteChangeNotifier.getInstance(myProject).updateNotifications(same, config, Deployable.create(myServer)));
    assertEquals(List.of("The file was changed on server 'folder'"), bars(same));
  }
}
