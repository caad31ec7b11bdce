package com.intellij.database.dataSource;

import backend.start.Start;
import com.intellij.configurationStore.ApplicationStore;
import com.intellij.configurationStore.ComponentStoreImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.FilePath;
import com.intellij.openapi.vcs.changes.IgnoredFileDescriptor;
import com.intellij.openapi.vcs.changes.IgnoredFileProvider;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The local (per machine) state of the data sources, as the registered components keep it through the host's settings store:
 * the project's in its .idea folder, the global one in the config folder; version control leaves both out.
 */
class DataSourceStorageLocalTest {
  @TempDir Path dir;

  /**
   * Every call gives the same data source "shop"; only the user name differs, which tells the
   * project's state from the global one.
   */
  private static Element state(String user) {
    return new Element("state").addContent(new Element("data-source").setAttribute("name", "shop")
                                             .addContent(new Element("secret-storage").setText("master_key"))
                                             .addContent(new Element("user-name").setText(user)));
  }

  @Test
  void keptAcrossRuns() throws Exception {
    Path config = Files.createTempDirectory("config");
    // Set before boot: the application store writes the global dataSources.local.xml under this
    // folder.
    System.setProperty("host.config.path", config.toString());
    Files.createDirectories(dir.resolve(".idea"));
    Project project = Start.boot(dir);
    DataSourceStorageLocal.getInstance(project).loadState(state("tester"));
    // A null project gives the application-wide instance, which is stored in the config folder
    // rather than in .idea.
    DataSourceStorageLocal.getInstance(null).loadState(state("everywhere"));
    // Both stores are saved: the project's writes .idea, the application's writes the config
    // folder.
    ComponentStoreImpl.save();
    ApplicationStore.INSTANCE.save();

    String local = Files.readString(dir.resolve(".idea/dataSources.local.xml"));
    assertTrue(local.contains("<component name=\"dataSourceStorageLocal\">"), local);
    assertTrue(local.contains("<user-name>tester</user-name>"), local);
    assertTrue(Files.readString(config.resolve("dataSources.local.xml")).contains("<user-name>everywhere</user-name>"));
    // the next run of the project reads it back
    Element read = DataSourceStorageLocal.getInstance(Start.boot(dir)).getState();
    // Compact format, so only the content is compared, not the whitespace. Only the data-source
    // child is checked.
    XMLOutputter compact = new XMLOutputter(Format.getCompactFormat());
    assertEquals(compact.outputString(state("tester").getChild("data-source")), compact.outputString(read.getChild("data-source")));
  }

  @Test
  void versionControlLeavesLocalStateOut() throws Exception {
    Files.createDirectories(dir.resolve(".idea"));
    Project project = Start.boot(dir);
    // Picks this provider out of all registered ones; orElseThrow fails the test if it is not
    // registered.
    IgnoredFileProvider provider = IgnoredFileProvider.IGNORE_FILE.getExtensionList().stream()
      .filter(p -> p instanceof DataSourceStorageLocal.DbeIgnoredFileProvider).findFirst().orElseThrow();
    String idea = dir.resolve(".idea").toString();
    assertTrue(provider.isIgnoredFile(project, new FilePath(idea + "/dataSources.local.xml")));
    assertTrue(provider.isIgnoredFile(project, new FilePath(idea + "/dataSources/0b6c1f0e.xml")));
    assertFalse(provider.isIgnoredFile(project, new FilePath(idea + "/dataSources.xml")));
    // The folder is listed before the local file, in this order.
    assertEquals(idea + "/dataSources/, " + idea + "/dataSources.local.xml",
                 provider.getIgnoredFiles(project).stream().map(IgnoredFileDescriptor::toString).collect(Collectors.joining(", ")));
  }
}
