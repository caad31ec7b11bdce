package com.jetbrains.plugins.webDeployment;

import com.intellij.internal.statistic.beans.UsageDescriptor;
import com.intellij.internal.statistic.service.fus.collectors.ProjectUsagesCollector;
import com.intellij.openapi.project.Project;
import com.intellij.remote.AuthType;
import com.intellij.troubleshooting.TroubleInfoCollector;
import com.jetbrains.plugins.webDeployment.config.AccessType;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.GroupedServersConfigManager;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The usage statistics and the troubleshooting section the descriptor registers, over a project with two FTP servers, an SFTP
 * server and an unused one.
 */
class StatisticsAndTroubleInfoTest {
  @TempDir Path myTemp;
  private Project myProject;

  @BeforeEach
  void setUp() {
    myProject = DeploymentFixture.openProject(myTemp);
    WebServerConfig ftp = DeploymentFixture.server("ftp", AccessType.FTP, "/");
    WebServerConfig ftp2 = DeploymentFixture.server("ftp2", AccessType.FTP, "/var/www");
    ftp2.getFileTransferConfig().getAdvancedOptions().setPassiveMode(false);
    // An empty root, "/" and "/var/www" give one empty, one trivial and one nontrivial root; the
    // unused server is not counted because it has no mappings.
    WebServerConfig sftp = DeploymentFixture.server("sftp", AccessType.SFTP, "");
    sftp.getFileTransferConfig().setAuthType(AuthType.KEY_PAIR);
    WebServerConfig unused = DeploymentFixture.server("unused", AccessType.FTP, "/");
    for (WebServerConfig server : List.of(ftp, ftp2, sftp, unused)) {
      server.getFileTransferConfig().setHost("127.0.0.1");
      // Each call replaces the default server and sets this server's mappings; the unused server's
      // mappings are cleared again below.
      DeploymentFixture.addDefault(myProject, server, myTemp.toString(), server == unused ? "" : "/deploy");
    }
    PublishConfig config = PublishConfig.getInstance(myProject);
    config.setPathMappings(unused.getId(), List.of());
    // ftp ends up with two mappings, the second with an empty local path and an empty web path.
    config.setPathMappings(ftp.getId(), List.of(new DeploymentPathMapping(myTemp.toString(), "/a", "/"), new DeploymentPathMapping("", "/b", "")));
    config.setDefaultGroupOrServerName("ftp");
    // 420 is 0644 in octal, and it is reported as the decimal 420.
    config.setFilePermissions(420);
    config.setFolderPermissions(420);
  }

  @AfterEach
  void tearDown() {
    myProject.dispose();
  }

  private static Map<String, Integer> usages(ProjectUsagesCollector collector, Project project) {
    Map<String, Integer> result = new TreeMap<>();
    // Values for the same key are summed, so a key reported more than once counts once with the
    // total.
    for (UsageDescriptor usage : collector.getUsages(project)) result.merge(usage.getKey(), usage.getValue(), Integer::sum);
    return result;
  }

  private static ProjectUsagesCollector collector(String groupId) {
    for (ProjectUsagesCollector collector : ProjectUsagesCollector.EP_NAME.getExtensionList()) if (collector.getGroupId().equals(groupId)) return collector;
    throw new AssertionError(groupId);
  }

  @Test
  void serversAreCountedByTypeMappingsAndRoot() {
    // FTP is 2 rather than 3 and mappings.together is 4 (ftp 2 + ftp2 1 + sftp 1), because the
    // unused server has no mappings and counts nowhere.
    assertEquals(Map.of("FTP", 2, "SFTP.KEY_PAIR", 1, "mappings.deploy", 3, "mappings.web", 3, "mappings.together", 4,
                        "root.path.empty", 1, "root.path.nontrivial", 1, "root.path.trivial", 1),
                 usages(collector("deployment.servers"), myProject));
    // Only ftp and ftp2 have FTP settings counted: one passive, one not.
    assertEquals(Map.of("compatibilityMode.no", 2, "hiddenFiles.yes", 2, "passiveMode.no", 1, "passiveMode.yes", 1),
                 usages(collector("deployment.ftp.settings"), myProject));
  }

  @Test
  void fileAndFolderPermissionsAreSeparateUsages() {
    Set<String> keys = new TreeSet<>(usages(collector("deployment.publish.config"), myProject).keySet());
    assertTrue(keys.containsAll(Set.of("Permissions.on.files.420", "Permissions.on.folders.420", "AutoUpload.NEVER", "Stop.on.first.error.no")), keys.toString());
  }

  @Test
  void theTroubleshootingSectionDescribesEachServer() {
    String info = TroubleInfoCollector.EP_SETTINGS.getExtensionList().stream().filter(c -> c.toString().equals("Deployment")).findFirst()
      .orElseThrow().collectInfo(myProject);
    // startsWith pins the order: the default server line comes first, then ftp, whose second
    // mapping shows its empty local path as "".
    assertTrue(info.startsWith("=====DEPLOYMENT SETTINGS=====\nDefault Server : ftp\n------------------------\nServer name : ftp\n" +
                               "Server type : FTP\nProject level : true\nHost : 127.0.0.1\nPort : 21\nRoot path : \"/\"\nWeb URL : \"\"\nMappings : \n\"" +
                               myTemp + "\" : \"/a\"\n\"\" : \"/b\"\nExcluded paths : \nCompatibility mode : false\nPassive mode : true\n"), info);
    assertTrue(info.contains("Server name : sftp\nServer type : SFTP\n") && info.contains("Auth Type : KEY_PAIR\nIgnore info messages : false\n" +
                                                                                        "Control encoding : UTF-8\nLimit concurrent connections : 0\nSend keep alive messages each (s) : 300\n"), info);
    assertTrue(info.endsWith("Warn when uploading over newer file : NONE\nNotify of remote changes : false\n"), info);
    // All four servers are still configured, the unused one included.
    assertEquals(4, GroupedServersConfigManager.getInstance(myProject).getFlattenedServers().size());
  }
}
