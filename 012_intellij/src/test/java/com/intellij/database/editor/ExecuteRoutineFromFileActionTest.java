package com.intellij.database.editor;

import backend.start.ActionVerb;
import backend.start.Start;
import com.intellij.database.dialects.DbServer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.util.DbImplUtil;
import com.intellij.notification.Notification;
import com.intellij.notification.Notifications;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.ex.ActionUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.messages.MessageBusConnection;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The registered Execute Routine action in the editor of a routine's source (the file of a refreshed PostgreSQL data source's
 * function): the call the script generator writes is edited in the preview dialog (its parameters given values) and runs in a
 * console of the data source, which shows the result.
 */
class ExecuteRoutineFromFileActionTest {
  @TempDir Path dir;

  @Test
  void functionRunsWithTheValuesGivenToItsParameters() throws Exception {
    try (DbServer server = DbServer.postgres()) {
      try (Connection connection = server.connect()) {
        DbServer.run(connection, "create function add_numbers(a integer, b integer) returns integer language sql as 'select a + b'");
      }
      Path idea = Files.createDirectories(dir.resolve(".idea"));
      Path dataSources = Files.writeString(idea.resolve("dataSources.xml"), """
        <project version="4">
          <component name="DataSourceManagerImpl" format="xml" multifile-model="true">
            <data-source source="LOCAL" name="calc" uuid="5d1c7a2e-3b4f-4c6d-8e9f-0a1b2c3d4e5f">
              <jdbc-url>%s</jdbc-url><auth-required>false</auth-required>
              <driver-properties><property name="user" value="%s"/><property name="password" value="%s"/></driver-properties>
            </data-source>
          </component>
        </project>
        """.formatted(server.url, DbServer.USER, DbServer.PASSWORD));
      assertTrue(ActionVerb.run(Start.boot(dir), "DatabaseView.Refresh", dataSources, -1));
      // the project of the folder that holds .idea/dataSources.xml and the model the refresh wrote
      Project project = Start.boot(dir);
      DbDataSource dataSource = DbPsiFacade.getInstance(project).getDataSources().get(0);
      DbElement routine = dataSource.findElement(dataSource.getModel().traverser().traverse().filter(o -> o.getKind() == ObjectKind.ROUTINE).first());
      VirtualFile source = DbImplUtil.findSourceVirtualFile(routine, false);

      List<String> asked = new CopyOnWriteArrayList<>();
      Messages.setTestInputDialog(message -> {
        asked.add(message);
        return message.substring(message.indexOf(": ") + 2).replace("?, ?", "2, 40");
      });
      Messages.setTestDialog(message -> Messages.OK);
      List<Notification> shown = new CopyOnWriteArrayList<>();
      MessageBusConnection bus = ApplicationManager.getApplication().getMessageBus().connect();
      bus.subscribe(Notifications.TOPIC, shown::add);
      Runnable perform = () -> {
        Editor editor = FileEditorManager.getInstance(project).openTextEditor(new OpenFileDescriptor(project, source), true);
        Map<String, Object> data = Map.of(CommonDataKeys.PROJECT.getName(), project, CommonDataKeys.EDITOR.getName(), editor,
                                          CommonDataKeys.VIRTUAL_FILE.getName(), source);
        DataContext context = data::get;
        AnAction action = ActionManager.getInstance().getAction("Database.ExecuteRoutineFromFile");
        AnActionEvent event = AnActionEvent.createFromDataContext(ActionPlaces.MAIN_MENU, null, context);
        assertTrue(ActionUtil.lastUpdateAndCheckDumb(action, event, false));
        assertEquals("Execute Function", event.getPresentation().getText());
        ActionUtil.performActionDumbAwareWithCallbacks(action, event);
      };
      SwingUtilities.invokeAndWait(perform);
      for (int i = 0; i < 300 && shown.isEmpty(); i++) Thread.sleep(100);
      assertEquals(List.of("Execute Routine: select public.add_numbers(?, ?)"), asked);
      assertEquals(1, shown.size(), shown::toString);
      assertTrue(shown.get(0).toString().contains("add_numbers\n-----------\n42\n(1 row)"), shown.get(0).toString());
      // again: the routine runs once, in the console the first run attached to the file
      SwingUtilities.invokeAndWait(perform);
      for (int i = 0; i < 300 && shown.size() < 2; i++) Thread.sleep(100);
      bus.disconnect();
      assertEquals(2, asked.size(), asked::toString);
    }
    finally {
      Messages.setTestInputDialog(null);
      Messages.setTestDialog(null);
    }
  }
}
