package com.jetbrains.python.remote;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.plugins.remotesdk.ui.RemoteMappingsManager;
import com.jetbrains.python.PythonHelpersLocator;
import org.jdom.Element;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The rules the jobs rest on: how run paths are mapped (kinds in order, the longest root, the basic mappings of an SDK), how
 * command lines and path lists are turned remote, where remote sources go, and how an SDK's data is kept.
 */
class RemotePathRulesTest {
  @TempDir
  Path myTemp;

  @Test
  void mapperTriesKindsInOrderAndTheLongestRootWithinAKind() {
    PyRemotePathMapper mapper = new PyRemotePathMapper();
    mapper.addMapping("/home/me", "/helpers", PyRemotePathMapper.PyPathMappingType.HELPERS);
    mapper.addMapping("/home/me/project", "/srv/project", PyRemotePathMapper.PyPathMappingType.USER_DEFINED);
    mapper.addMapping("/home/me/project/lib", "/opt/lib", PyRemotePathMapper.PyPathMappingType.USER_DEFINED);
    // An empty local root is expected to be dropped: the SYS_PATH list below stays empty.
    mapper.addMapping("", "/nowhere", PyRemotePathMapper.PyPathMappingType.SYS_PATH);
    // USER_DEFINED wins over HELPERS even though /home/me also matches. Within USER_DEFINED, the
    // longer root /home/me/project/lib wins for b.py.
    assertEquals("/srv/project/a.py", mapper.convertToRemote("/home/me/project/a.py"));
    assertEquals("/opt/lib/b.py", mapper.convertToRemote("/home/me/project/lib/b.py"));
    // Only the HELPERS root matches here, so a later kind still applies when no earlier one does.
    assertEquals("/helpers/x.py", mapper.convertToRemote("/home/me/x.py"));
    assertEquals("/home/me/project/lib/b.py", mapper.convertToLocal("/opt/lib/b.py"));
    // Roots match whole path segments. /home/me is not a prefix of /home/meow, so the path comes
    // back unchanged.
    assertEquals("/home/meow/a.py", mapper.convertToRemote("/home/meow/a.py"));
    assertFalse(mapper.canReplaceLocal("/elsewhere"));
    assertTrue(mapper.getMappings(PyRemotePathMapper.PyPathMappingType.SYS_PATH).isEmpty());

    // The clone is independent: a mapping added to it does not reach the original.
    PyRemotePathMapper clone = PyRemotePathMapper.cloneMapper(mapper);
    clone.addMapping("/elsewhere", "/e", PyRemotePathMapper.PyPathMappingType.USER_DEFINED);
    assertFalse(mapper.canReplaceLocal("/elsewhere"));
    // A null mapper clones to an empty one.
    assertTrue(PyRemotePathMapper.cloneMapper(null).isEmpty());
  }

  @Test
  void basicMappingsAddHelpersSdkUserAndKeepTheCallersMapper() {
    Project project = RemoteFixture.openProject(myTemp, myTemp.resolve("config"));
    PyRemoteSdkAdditionalData data = new PyRemoteSdkAdditionalData("/usr/bin/python3");
    data.setHelpersPath("/remote/helpers");
    data.getPathMappings().add(new PathMappingSettings.PathMapping("/local/lib", "/remote/lib"));
    RemoteMappingsManager.Mappings user = new RemoteMappingsManager.Mappings();
    user.setServerId(PyRemoteInterpreterManagerImpl.PYTHON_PREFIX, data.getSdkId());
    user.setSettings(List.of(new PathMappingSettings.PathMapping(myTemp.toString(), "/remote/project")));
    RemoteMappingsManager.getInstance(project).setForServer(user);
    PyRemotePathMapper callers = new PyRemotePathMapper();

    // A new mapper is returned and the caller's stays empty. It holds the helpers, the SDK's own
    // mappings and the project's user mappings for this SDK id.
    PyRemotePathMapper mapper = PyRemoteInterpreterManagerImpl.appendBasicMappings(project, callers, data);
    assertTrue(callers.isEmpty());
    assertEquals("/remote/helpers/generator3.py", mapper.convertToRemote(PythonHelpersLocator.getHelperPath("generator3.py")));
    assertEquals("/remote/lib/m.py", mapper.convertToRemote("/local/lib/m.py"));
    assertEquals("/remote/project/a.py", mapper.convertToRemote(myTemp.resolve("a.py").toString()));
    // Without a project, the user mappings are left out, while the SDK's own mappings still apply.
    assertEquals("/local/lib/m.py", PyRemoteInterpreterManagerImpl.appendBasicMappings(null, null, data).convertToLocal("/remote/lib/m.py"));
    assertFalse(PyRemoteInterpreterManagerImpl.appendBasicMappings(null, null, data).canReplaceLocal(myTemp.resolve("a.py").toString()));
  }

  @Test
  void commandLineParametersWorkFolderAndPythonPathBecomeRemote() {
    PyRemotePathMapper mapper = new PyRemotePathMapper();
    mapper.addMapping("/home/me/project", "/srv/project", PyRemotePathMapper.PyPathMappingType.USER_DEFINED);
    GeneralCommandLine line = new GeneralCommandLine("ssh://me@host:22/usr/bin/python3", "-u", "/home/me/project/run.py")
      .withWorkDirectory("/tmp").withEnvironment("PYTHONPATH", "/home/me/project/lib:/usr/share/x");
    // Parameters inside a group are remapped too.
    line.getParametersList().addParamsGroup("Script").addParameters("/home/me/project/data.txt");
    PyRemoteSdkCredentialsHolder credentials = new PyRemoteSdkCredentialsHolder();
    credentials.setInterpreterPath("/usr/bin/python3");
    PySshCommandLineStateUtil.patchCommandLineForSshSession(line, credentials, mapper, null);
    assertEquals(List.of("ssh://me@host:22/usr/bin/python3", "-u", "/srv/project/run.py", "/srv/project/data.txt"), line.getCommandLineList());
    // The work folder is cleared to null even though /tmp matches no mapping.
    assertNull(line.getWorkDirectory());
    // Each PYTHONPATH entry is mapped on its own; /usr/share/x passes through unchanged.
    assertEquals("/srv/project/lib:/usr/share/x", line.getEnvironment().get("PYTHONPATH"));
    // PYTHONUNBUFFERED=1 makes Python write its output as it is printed.
    assertEquals("1", line.getEnvironment().get("PYTHONUNBUFFERED"));

    // The | separator is kept, and each entry is mapped on its own.
    assertEquals("/srv/project/a|/other", PyRemoteProcessUtil.remapStuffPathsList("/home/me/project/a|/other", mapper, "/usr/bin/python3"));
    // With this Windows interpreter path, the result uses backslashes: C:/srv/a becomes C:\srv\a.
    assertEquals("C:\\srv\\a", PyRemoteProcessUtil.remapStuffPathsList("/home/x/a", mappingTo("/home/x", "C:/srv"), "C:\\Python\\python.exe"));
    // -u goes right after the interpreter for the python path. For the jython path, nothing is
    // added.
    assertArrayEquals(new String[]{"python", "-u", "gen.py"}, PyRemoteSkeletonGeneratorBase.addUnbuffered("/usr/bin/python", new String[]{"python", "gen.py"}));
    assertArrayEquals(new String[]{"jython", "gen.py"}, PyRemoteSkeletonGeneratorBase.addUnbuffered("/opt/jython", new String[]{"jython", "gen.py"}));
  }

  private static PyRemotePathMapper mappingTo(String local, String remote) {
    PyRemotePathMapper mapper = new PyRemotePathMapper();
    mapper.addMapping(local, remote, PyRemotePathMapper.PyPathMappingType.USER_DEFINED);
    return mapper;
  }

  @Test
  void sourceItemsGoBelowTheLocalFolderAsBelowTheirRoot() throws Exception {
    // The third argument is the remote file's size in bytes. A local file of exactly 12 bytes
    // counts as copied; the 7-byte "changed" does not.
    PyRemoteSourceItem item = new PyRemoteSourceItem("/usr/lib/python3/email/mime/text.py", "/usr/lib/python3", 12);
    // The arc path is relative to the root and keeps its leading slash. The module name drops .py
    // and turns slashes into dots, and __init__.py names its package.
    assertEquals("/email/mime/text.py", item.getArcPath());
    assertEquals("email.mime.text", item.getModule());
    assertEquals("email", new PyRemoteSourceItem("/usr/lib/python3/email/__init__.py", "/usr/lib/python3", 0).getModule());
    Path local = myTemp.resolve("sources");
    assertEquals(local.resolve("email/mime/text.py").toFile(), item.getLocalFile(local.toString()));
    // There is no local file yet, so it must be copied.
    assertTrue(item.shouldCopy(local.toString()));
    Files.createDirectories(local.resolve("email/mime"));
    Files.writeString(local.resolve("email/mime/text.py"), "123456789012");
    assertFalse(item.shouldCopy(local.toString()));
    Files.writeString(local.resolve("email/mime/text.py"), "changed");
    assertTrue(item.shouldCopy(local.toString()));
  }

  @Test
  void sdkDataIsKeptAndReadBackAsItWas() {
    PyRemoteSdkAdditionalData data = new PyRemoteSdkAdditionalData("/usr/bin/python3", true);
    com.intellij.remote.RemoteCredentialsHolder credentials = new com.intellij.remote.RemoteCredentialsHolder();
    credentials.setHost("example.org");
    credentials.setPort(2022);
    credentials.setUserName("me");
    credentials.setPassword("secret");
    data.setCredentials(com.intellij.remote.CredentialsType.SSH_HOST.getCredentialsKey(), credentials);
    data.setHelpersPath("/home/me/.helpers");
    data.getPathMappings().add(new PathMappingSettings.PathMapping("/l", "/r"));
    Element element = new Element("additional");
    data.save(element);
    // The saved element must not hold the password, in its text or in its attributes.
    assertFalse(element.toString().contains("secret") || String.valueOf(element.getAttributes()).contains("secret"));

    Sdk sdk = new PyRemoteInterpreterFactory().createUnfinished(data, List.of());
    PyRemoteSdkAdditionalData read = PyRemoteSdkAdditionalData.loadRemote(sdk, element);
    assertEquals("ssh://me@example.org:2022/usr/bin/python3", read.getSdkId());
    // The SDK's home path is set to that id.
    assertEquals(data.getSdkId(), sdk.getHomePath());
    assertTrue(read.isRunAsRootViaSudo());
    assertEquals("/home/me/.helpers", read.getHelpersPath());
    assertEquals("/r", read.getPathMappings().convertToRemote("/l"));
    // Loading the same element twice gives equal data.
    assertEquals(read, PyRemoteSdkAdditionalData.loadRemote(sdk, element));
    assertFalse(read.equals(data));  // the password is not kept, and tells them apart
  }
}
