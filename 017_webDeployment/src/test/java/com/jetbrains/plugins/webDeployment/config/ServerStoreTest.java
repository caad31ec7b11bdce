package com.jetbrains.plugins.webDeployment.config;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.PasswordUtil;
import com.intellij.remote.RemoteCredentialsHolder;
import com.jetbrains.plugins.webDeployment.DeploymentFixture;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The server stores at IDE and project level: a project's servers and groups come from its .idea folder when the store is
 * created, passwords of the old format move to the credential store, and what is stored reads back the same; names made
 * unique.
 */
class ServerStoreTest {
  @TempDir Path myTemp;

  @Test
  void aProjectsServersAndGroupsAreReadFromItsSettingsWithOldPasswordsTakenOver() throws Exception {
    // The store reads the .idea folder when it is created, so the settings file has to exist
    // before the project opens.
    Files.createDirectories(myTemp.resolve(".idea"));
    Files.writeString(myTemp.resolve(".idea/webServers.xml"),
                      "<project version=\"4\"><component name=\"WebServers\"><option name=\"servers\">" +
                      "<webServer id=\"s1\" name=\"prod\" url=\"http://example.test\"><fileTransfer accessType=\"SFTP\" host=\"127.0.0.1\" port=\"2222\"" +
                      " rootFolder=\"/srv\" username=\"deploy\" password=\"" + PasswordUtil.encodePassword("s3cret") + "\"/></webServer>" +
                      "<webServer id=\"s2\" name=\"a\"/><webServer id=\"s3\" name=\"b\"/></option>" +
                      "<groups><group name=\"both\"><server id=\"s2\"/><server id=\"s3\"/></group></groups></component></project>");
    Project project = DeploymentFixture.openProject(myTemp);
    WebServersConfigManagerBaseImpl.Project store = WebServersConfigManagerBaseImpl.Project.getInstance(project);
    List<String> wraps = new ArrayList<>();
    // Each entry is the wrap's name, plus its server count for a group. "both2" is group "both"
    // with s2 and s3, which are not listed again on their own.
    for (WebServerGroupingWrap wrap : store.getGroupedServers()) wraps.add(wrap.getName() + (wrap.isSingleServer() ? "" : wrap.getServers().size()));
    assertEquals(List.of("prod", "both2"), wraps);
    WebServerConfig prod = store.getServers().get(0);
    assertTrue(prod.isProjectLevel());
    assertEquals(2222, prod.getFileTransferConfig().getPort());
    RemoteCredentialsHolder credentials = WebDeploymentCredentialHelper.getRemoteCredentials(prod);
    assertEquals("deploy", credentials.getUserName());
    // The password was stored in the old encoded attribute and now comes back through the
    // credential helper.
    assertEquals("s3cret", credentials.getPassword());

    // The project state loads into an IDE-level store with the same number of wraps, and its
    // servers lose the project-level flag.
    Element state = store.getState();
    WebServersConfigManagerBaseImpl.App app = new WebServersConfigManagerBaseImpl.App();
    app.loadState(state);
    assertEquals(wraps.size(), app.getGroupedServers().size());
    assertFalse(app.getServers().get(0).isProjectLevel());
    // The written state has no password attribute, since the password moved to the credential
    // store.
    assertNull(state.getChild("option").getChild("webServer").getChild("fileTransfer").getAttributeValue("password"));
    project.dispose();
  }

  @Test
  void anEmptyStoredPasswordIsNoPassword() {
    WebServerConfig server = DeploymentFixture.server("ftp", AccessType.FTP, "/");
    // An empty stored password reads as no password, while the encoded passphrase beside it is
    // still decoded.
    server.getFileTransferConfig()._serializedPassword = "";
    server.getFileTransferConfig()._serializedPassphrase = PasswordUtil.encodePassword("phrase");
    OldXmlCredentialProvider provider = new OldXmlCredentialProvider();
    assertNull(provider.getPassword(server));
    assertEquals("phrase", provider.getPassphrase(server));
  }

  @Test
  void duplicateNamesOfServersAndGroupsGetNumbers() {
    WebServerConfig a = DeploymentFixture.server("web", AccessType.FTP, "/");
    WebServerConfig b = DeploymentFixture.server("web", AccessType.SFTP, "/");
    WebServerConfig c = DeploymentFixture.server("group", AccessType.MOUNT, "/");
    List<WebServerGroupingWrap> wraps = new ArrayList<>(List.of(WebServerGroupingWrap.wrap(a), new WebServerGroupingWrap("group", true, List.of(b)),
                                                                WebServerGroupingWrap.wrap(c)));
    // Names are taken in list order, and group names count too. So b inside the group becomes "web
    // (1)" after a's "web", and server c becomes "group (1)" after the group.
    WebServerConfig.fixDuplicatingNames(wraps);
    assertEquals(List.of("web", "group", "web (1)", "group (1)"), List.of(a.getName(), wraps.get(1).getName(), b.getName(), c.getName()));
  }

  @Test
  void storedServersAreCopiesRemovedByIdFromTheirGroup() {
    WebServersConfigManagerBaseImpl.App store = new WebServersConfigManagerBaseImpl.App();
    WebServerConfig a = DeploymentFixture.server("a", AccessType.FTP, "/");
    WebServerConfig b = DeploymentFixture.server("b", AccessType.FTP, "/");
    store.addGroup(new WebServerGroupingWrap("g", false, List.of(a, b)));
    // A clone is another object, yet it removes a from the group, so removal matches by id and
    // leaves the group holding only b.
    assertTrue(store.removeServer(a.clone()));
    assertEquals(List.of(b), store.getGroupedServers().get(0).getServers());
    // Once a is gone, removing it again returns false.
    assertFalse(store.removeServer(a));
    assertEquals(List.of(b), store.getServers());
  }
}
