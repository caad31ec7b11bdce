package com.jetbrains.plugins.webDeployment.servers;

import com.intellij.notification.Notification;
import com.intellij.notification.Notifications;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.ex.ActionUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.remote.AuthType;
import com.intellij.util.messages.MessageBusConnection;
import com.jetbrains.plugins.webDeployment.DeploymentFixture;
import com.jetbrains.plugins.webDeployment.config.AccessType;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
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
 * The upload and download actions the descriptor registers, on real SFTP and FTP servers: a folder goes up (excluded names left out)
 * and a changed remote file comes down; a file without a mapping disables them.
 */
class TransferActionsTest {
  @TempDir Path myTemp;
  private SshServer mySsh;
  private Project myProject;
  private Path myLocal;
  private Path myRemote;

  @BeforeEach
  void setUp() throws Exception {
    mySsh = new SshServer(Files.createDirectories(myTemp.resolve("sshd")));
    myLocal = Files.createDirectories(myTemp.resolve("project/web/css"));
    Files.writeString(myLocal.resolve("site.css"), "body {}");
    Files.writeString(myLocal.resolve("notes.bak"), "old");
    myRemote = Files.createDirectories(myTemp.resolve("remote"));
    myProject = DeploymentFixture.openProject(myTemp.resolve("project"));
    WebServerConfig server = DeploymentFixture.server("sftp", AccessType.SFTP, myRemote.toString());
    server.getFileTransferConfig().setHost("127.0.0.1");
    server.getFileTransferConfig().setPort(mySsh.port);
    server.getFileTransferConfig().setUserName(mySsh.user);
    server.getFileTransferConfig().setAuthType(AuthType.KEY_PAIR);
    server.getFileTransferConfig().setPrivateKeyFile(mySsh.clientKey.toString());
    DeploymentFixture.addDefault(myProject, server, myTemp.resolve("project/web").toString(), "/www");
    // The *.bak mask keeps notes.bak local, as asserted after the upload.
    PublishConfig.getInstance(myProject).setExcludeMask("*.bak");
  }

  @AfterEach
  void tearDown() throws Exception {
    // The project is disposed before the server stops.
    myProject.dispose();
    mySsh.close();
  }

  private List<Notification> perform(String actionId, Path path) throws Exception {
    VirtualFile file = LocalFileSystem.getInstance().findFileByPath(path.toString());
    List<Notification> shown = new ArrayList<>();
    // Notifications published on the application bus while the action runs are collected, and the
    // connection is dropped afterwards.
    MessageBusConnection connection = ApplicationManager.getApplication().getMessageBus().connect();
    connection.subscribe(Notifications.TOPIC, shown::add);
    onEdt(() -> {
      AnAction action = ActionManager.getInstance().getAction(actionId);
      // The data context supplies only the project and the file; every other key is null.
      AnActionEvent event = AnActionEvent.createFromDataContext(ActionPlaces.PROJECT_VIEW_POPUP, null, id ->
        CommonDataKeys.PROJECT.getName().equals(id) ? myProject : CommonDataKeys.VIRTUAL_FILE.getName().equals(id) ? file : null);
      // The action's update runs first. If it leaves the action disabled, a notification "hidden:
      // <text>" is recorded so tests can assert on it.
      if (ActionUtil.lastUpdateAndCheckDumb(action, event, true)) ActionUtil.performActionDumbAwareWithCallbacks(action, event);
      else shown.add(new Notification("test", "", "hidden: " + event.getPresentation().getText(), com.intellij.notification.NotificationType.INFORMATION));
    });
    connection.disconnect();
    return shown;
  }

  @Test
  void aFolderGoesUpAndAChangedFileComesDown() throws Exception {
    List<Notification> shown = perform("PublishGroup.Upload", myLocal);
    assertTrue(Files.exists(myRemote.resolve("www/css/site.css")), shown + " " + com.jetbrains.plugins.webDeployment.ui.FileTransferToolWindow.getLines(myProject));
    assertEquals("body {}", Files.readString(myRemote.resolve("www/css/site.css")), shown.toString());
    assertFalse(Files.exists(myRemote.resolve("www/css/notes.bak")));
    // The last notification is the summary. It counts the created css folder and site.css; the
    // excluded notes.bak is not counted.
    assertTrue(shown.get(shown.size() - 1).getContent().startsWith("Upload to sftp: completed: 1 folder(s) created, 1 uploaded"), shown.toString());

    // After the remote copy changes, downloading the single file overwrites the local one.
    Files.writeString(myRemote.resolve("www/css/site.css"), "body { margin: 0 }");
    perform("PublishGroup.Download", myLocal.resolve("site.css"));
    assertEquals("body { margin: 0 }", Files.readString(myLocal.resolve("site.css")));
  }

  @Test
  void anonymousFtpTakesTheUpload() throws Exception {
    try (FtpServer ftp = new FtpServer(Files.createDirectories(myTemp.resolve("vsftpd")))) {
      // The root "/pub" is resolved under vsftpd's anon_root, so the upload lands in
      // ftp.pub/www/css.
      WebServerConfig server = DeploymentFixture.server("ftp", AccessType.FTP, "/pub");
      server.getFileTransferConfig().setHost("127.0.0.1");
      server.getFileTransferConfig().setPort(ftp.port);
      DeploymentFixture.addDefault(myProject, server, myTemp.resolve("project/web").toString(), "/www");
      List<Notification> shown = perform("PublishGroup.Upload", myLocal.resolve("site.css"));
      assertEquals("body {}", Files.readString(ftp.pub.resolve("www/css/site.css")), shown.toString());
    }
  }

  @Test
  void aFileWithoutAMappingHidesTheActions() throws Exception {
    Path outside = Files.writeString(myTemp.resolve("project/readme.txt"), "x");
    // readme.txt is outside the project/web mapping, so the action is disabled and only its
    // presentation text is reported.
    assertEquals("hidden: Upload to Default Server", perform("PublishGroup.Upload", outside).get(0).getContent());
  }
}
