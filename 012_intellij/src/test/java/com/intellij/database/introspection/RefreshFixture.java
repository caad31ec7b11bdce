package com.intellij.database.introspection;

import backend.start.ActionVerb;
import backend.start.Start;
import com.intellij.notification.Notification;
import com.intellij.notification.Notifications;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.util.messages.MessageBusConnection;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A project whose dataSources.xml points at a database, refreshed by the registered Refresh action as the start's action verb
 * performs it.
 */
public final class RefreshFixture {
  /** The data source's id. */
  public static final String UUID = "5f1c2a6e-0d3b-4c55-9a7e-3b8f1f0c2d11";
  public final Path dataSources;
  private final Project myProject;

  public RefreshFixture(Path projectDir, String url, String user, String password, String loadSources) throws Exception {
    Path idea = Files.createDirectories(projectDir.resolve(".idea"));
    // A null user or password leaves its element out. Ampersands in the url are escaped for XML,
    // while user and password are written as given.
    dataSources = Files.writeString(idea.resolve("dataSources.xml"), """
      <?xml version="1.0" encoding="UTF-8"?>
      <project version="4">
        <component name="DataSourceManagerImpl" format="xml" multifile-model="true">
          <data-source source="LOCAL" name="shop" uuid="%s">
            <jdbc-url>%s</jdbc-url>
            %s
            <jdbc-additional-properties>%s</jdbc-additional-properties>
            <load-sources>%s</load-sources>
          </data-source>
        </component>
      </project>
      """.formatted(UUID, url.replace("&", "&amp;"), user == null ? "" : "<user-name>" + user + "</user-name>",
                    password == null ? "" : "<property name=\"password\" value=\"" + password + "\"/>", loadSources));
    // The project is booted only after the file is written, so it reads this data source.
    myProject = Start.boot(projectDir);
  }

  /**
   * Sets the data source's introspection scope (its introspection-schemas, e.g. "*:PUBLIC,STOCK").
   */
  public void setScope(String scope) throws java.io.IOException {
    // Places the scope just before load-sources. Each call adds one more introspection-schemas
    // element.
    Files.writeString(dataSources, Files.readString(dataSources).replace(
      "<load-sources>", "<introspection-schemas>" + scope + "</introspection-schemas><load-sources>"));
  }

  public Project project() {
    return myProject;
  }

  /**
   * The model file the refresh writes.
   */
  public Path modelFile() {
    // The model lies in a dataSources folder next to dataSources.xml, for example
    // dataSources/<UUID>.dbmodel.xml.
    return dataSources.resolveSibling("dataSources").resolve(UUID + ".dbmodel.xml");
  }

  /**
   * Performs Refresh on the data sources file and gives the notifications it showed.
   */
  public String refresh() {
    return perform("DatabaseView.Refresh");
  }

  /**
   * Performs Generate DDL on the data sources file and gives the DDL it showed.
   */
  public String generateDdl() {
    String shown = perform("DatabaseView.GenerateDDL");
    // "shop" is the data source name written into the file above.
    return shown.substring(shown.indexOf("DDL of shop: ") + "DDL of shop: ".length());
  }

  /**
   * Performs the registered action on the data sources file and gives the notifications it showed.
   */
  public String perform(String actionId) {
    List<Notification> shown = new CopyOnWriteArrayList<>();
    // Only notifications shown while the action runs are collected.
    MessageBusConnection connection = ApplicationManager.getApplication().getMessageBus().connect();
    connection.subscribe(Notifications.TOPIC, shown::add);
    boolean done;
    try {
      done = ActionVerb.run(myProject, actionId, dataSources, -1);
    }
    finally {
      // Disconnecting in finally keeps the listener from outliving this call, even when the action
      // throws.
      connection.disconnect();
    }
    String text = shown.stream().map(Notification::toString).collect(Collectors.joining("\n"));
    // The notifications become the failure message, so an unfinished action shows why.
    assertTrue(done, text);
    return text;
  }
}
