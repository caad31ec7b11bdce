package com.jetbrains.plugins.webDeployment;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.ex.ActionUtil;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.plugins.webDeployment.autoupload.MuteFilter;
import com.jetbrains.plugins.webDeployment.config.AccessType;
import com.jetbrains.plugins.webDeployment.config.ExcludedPath;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.jetbrains.plugins.webDeployment.DeploymentFixture.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Automatic upload to a folder server through the project component the descriptor registers: created, changed, renamed and
 * deleted files reach the server; muted and excluded paths do not; on explicit save only the Save action sends.
 */
class AutoUploadTest {
  @TempDir Path myTemp;
  private Project myProject;
  private Path myLocal;
  private Path myRemote;
  private WebServerConfig myServer;

  @BeforeEach
  void setUp() throws Exception {
    // The project root is project/ and files live in project/web, which is mapped to /site; the
    // server root is server/, so web/index.html should land at server/site/index.html.
    myLocal = Files.createDirectories(myTemp.resolve("project/web"));
    myRemote = Files.createDirectories(myTemp.resolve("server"));
    myProject = DeploymentFixture.openProject(myTemp.resolve("project"));
    // Backslashes become slashes, so the mapped local path is written the same way on Windows.
    myServer = DeploymentFixture.addDefault(myProject, DeploymentFixture.server("folder", AccessType.MOUNT, myRemote.toString()),
                                            myLocal.toString().replace('\\', '/'), "/site");
  }

  @AfterEach
  void tearDown() throws Exception {
    onEdt(() -> myProject.dispose());
  }

  /**
   * The state is set before the component is fetched; changing it later takes a call to
   * addOrRemoveListener, as the last test does.
   */
  private AutoUploadComponent start(PublishConfig.AutoUploadState state) {
    PublishConfig config = PublishConfig.getInstance(myProject);
    config.setAutoUploadState(state);
    return myProject.getComponent(AutoUploadComponent.class);
  }

  private VirtualFile localFolder() {
    return LocalFileSystem.getInstance().findFileByPath(myLocal.toString());
  }

  private static void type(VirtualFile file, String text) {
    Document document = FileDocumentManager.getInstance().getDocument(file);
    document.setText(text);
  }

  @Test
  void changesOfTheProjectReachTheDefaultServer() throws Exception {
    start(PublishConfig.AutoUploadState.ALWAYS);
    // Each assert follows its action inside the same EDT block, so the upload, rename and delete
    // must have reached the folder server by the time the action returns.
    onEdt(() -> {
      try {
        VirtualFile file = localFolder().createChildData(this, "index.html");
        type(file, "<p>hello</p>");
        FileDocumentManager.getInstance().saveAllDocuments();
        assertEquals("<p>hello</p>", Files.readString(myRemote.resolve("site/index.html")));
        file.rename(this, "home.html");
        assertTrue(Files.exists(myRemote.resolve("site/home.html")));
        assertFalse(Files.exists(myRemote.resolve("site/index.html")));
        file.delete(this);
        assertFalse(Files.exists(myRemote.resolve("site/home.html")));
      }
      catch (Exception e) {
        // Runnable cannot throw checked exceptions; invokeAndWait hands this one back wrapped, and
        // the test fails.
        throw new RuntimeException(e);
      }
    });
    // The whole log is the failure message, so a failure shows what was logged instead of the
    // completion line.
    assertTrue(transferLog().stream().anyMatch(l -> l.contains("Automatic upload: completed")), transferLog().toString());
  }

  private List<String> transferLog() {
    return com.jetbrains.plugins.webDeployment.ui.FileTransferToolWindow.getLines(myProject);
  }

  @Test
  void mutedAndExcludedPathsStayLocal() throws Exception {
    // A local exclusion (flag true, with a local path) for web/tmp; the folder and everything
    // under it should stay local.
    PublishConfig.getInstance(myProject).setExcludedPaths(myServer.getId(), List.of(new ExcludedPath(true, myLocal.resolve("tmp").toString())));
    AutoUploadComponent component = start(PublishConfig.AutoUploadState.ALWAYS);
    onEdt(() -> {
      try {
        VirtualFile folder = localFolder();
        // The mute covers the whole web folder, so the file created under the lock is dropped.
        AutoUploadComponent.MuteLock lock = component.mutePaths(MuteFilter.create(List.of(folder)));
        try {
          folder.createChildData(this, "muted.txt");
        }
        finally {
          // Unmuting in finally keeps a failed create from leaving the folder muted; sent.txt
          // shows that events after unmuting are sent again.
          component.unmutePaths(lock);
        }
        folder.createChildDirectory(this, "tmp").createChildData(this, "excluded.txt");
        folder.createChildData(this, "sent.txt");
      }
      catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    assertFalse(Files.exists(myRemote.resolve("site/muted.txt")));
    assertFalse(Files.exists(myRemote.resolve("site/tmp")));
    assertTrue(Files.exists(myRemote.resolve("site/sent.txt")));
  }

  @Test
  void onExplicitSaveTheSaveActionSendsWhatWasQueued() throws Exception {
    start(PublishConfig.AutoUploadState.ON_EXPLICIT_SAVE);
    VirtualFile[] file = new VirtualFile[1];
    onEdt(() -> {
      try {
        file[0] = localFolder().createChildData(this, "page.css");
        type(file[0], "a { color: red }");
        FileDocumentManager.getInstance().saveAllDocuments();
      }
      catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    // In ON_EXPLICIT_SAVE mode saving documents only queues the file; nothing is sent yet.
    assertFalse(Files.exists(myRemote.resolve("site/page.css")));
    onEdt(() -> {
      // The data context answers only the project key; every other key gets null.
      AnActionEvent event = AnActionEvent.createFromDataContext(ActionPlaces.MAIN_MENU, null, id -> CommonDataKeys.PROJECT.getName().equals(id) ? myProject : null);
      ActionUtil.performActionDumbAwareWithCallbacks(ActionManager.getInstance().getAction("SaveAll"), event);
    });
    // One more EDT round, so work the Save action posted has run.
    DeploymentFixture.onEdt(() -> { });
    assertEquals("a { color: red }", readQuietly(myRemote.resolve("site/page.css")));
  }

  private static String readQuietly(Path path) throws Exception {
    // Waits up to 100 × 50 ms = 5 s, pumping the EDT each time, because the upload may finish
    // after the action returns; if the file never appears, readString throws.
    for (int i = 0; i < 100 && !Files.exists(path); i++) {
      Thread.sleep(50);
      DeploymentFixture.onEdt(() -> { });
    }
    return Files.readString(path);
  }

  @Test
  void listeningStopsWhenAutomaticUploadIsTurnedOff() throws Exception {
    AutoUploadComponent component = start(PublishConfig.AutoUploadState.ALWAYS);
    // The state change is applied to the running component only by addOrRemoveListener below.
    PublishConfig.getInstance(myProject).setAutoUploadState(PublishConfig.AutoUploadState.NEVER);
    component.addOrRemoveListener();
    onEdt(() -> {
      try {
        localFolder().createChildData(this, "late.txt");
      }
      catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    assertFalse(Files.exists(myRemote.resolve("site/late.txt")));
  }
}
