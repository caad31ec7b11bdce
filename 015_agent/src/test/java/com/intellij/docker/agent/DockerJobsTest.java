package com.intellij.docker.agent;

import backend.engine.DockerEngine;
import backend.start.ActionVerb;
import backend.start.FixVerb;
import backend.start.RunVerb;
import backend.start.ServicesVerb;
import backend.start.Start;
import com.intellij.docker.DockerAgentPathMapperImpl;
import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.DockerCloudType;
import com.intellij.docker.remote.run.runtime.RemoteDockerRuntime;
import com.intellij.docker.remoteDebug.RemotePortRequest;
import com.intellij.docker.remoteDebug.RemoteServerRequest;
import com.intellij.docker.remoteDebug.RemoteServerRequestAdapterFactory;
import com.intellij.execution.configurations.PathEnvironmentVariableUtil;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurableEP;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ex.ToolWindowManagerEx;
import com.intellij.psi.PsiManager;
import com.intellij.remoteServer.configuration.RemoteServersManager;
import com.intellij.remoteServer.impl.configuration.RemoteServerImpl;
import com.intellij.remoteServer.impl.runtime.ui.ServersToolWindowContent;
import com.intellij.remoteServer.impl.runtime.ui.tree.ServersTreeStructure;
import com.intellij.remoteServer.runtime.ConnectionStatus;
import com.intellij.remoteServer.runtime.ServerConnectionManager;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.swing.JTextField;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The Docker jobs as the start reaches them (Services view, node actions, run configurations, the fix of a run configuration,
 * settings page and tool window), on the engine stand-in; the project has a Docker server pointed at it, as set up in the settings.
 */
class DockerJobsTest {
  @TempDir static Path ourDir;
  private static DockerEngine ourEngine;
  private static Path ourProjectDir;
  private static Project ourProject;
  private static RemoteDockerRuntime ourDocker;

  @BeforeAll
  static void startEngineAndOpenProject() throws Exception {
    ourEngine = new DockerEngine(ourDir.resolve("engine"));
    ourProjectDir = Files.createDirectories(ourDir.resolve("project"));
    write("app/hello.txt", "hello from the image\n");
    write("app/Dockerfile", "FROM scratch\nWORKDIR /srv\nCOPY hello.txt .\nCMD [\"/bin/sh\", \"-c\", \"echo started; cat hello.txt\"]\n");
    ourProject = Start.boot(ourProjectDir);
    DockerCloudConfiguration configuration = new DockerCloudConfiguration();
    configuration.setApiUrl(ourEngine.getApiUrl());
    RemoteServersManager.getInstance().addServer(new RemoteServerImpl<>("Docker", DockerCloudType.getInstance(), configuration));
    ourDocker = RemoteDockerRuntime.create(configuration, null);
  }

  @AfterAll
  static void stopEngine() throws Exception {
    ourEngine.close();
  }

  @AfterEach
  void forgetAnswers() {
    Messages.setTestDialog(null);
    Messages.setTestInputDialog(null);
  }

  private static Path write(String relative, String text) throws Exception {
    Path file = ourProjectDir.resolve(relative);
    Files.createDirectories(file.getParent());
    return Files.writeString(file, text);
  }

  /** What the job prints (its warnings too). */
  private static String printed(Runnable job) {
    PrintStream old = System.out, oldErr = System.err;
    ByteArrayOutputStream text = new ByteArrayOutputStream();
    System.setOut(new PrintStream(text, true, StandardCharsets.UTF_8));
    System.setErr(System.out);
    try {
      job.run();
    }
    finally {
      System.setOut(old);
      System.setErr(oldErr);
    }
    return text.toString(StandardCharsets.UTF_8);
  }

  /** Builds the image of the app's Dockerfile with the tag. */
  private static void image(String tag) throws Exception {
    File dockerfile = ourProjectDir.resolve("app/Dockerfile").toFile();
    ourDocker.executeAgentTask(() -> ourDocker.getAgent().createDeployment(new DockerAgentDeploymentConfig.Adapter() {
      @Override
      public File getFile() {
        return dockerfile;
      }

      @Override
      public String getImageTag() {
        return tag;
      }

      @Override
      public boolean isBuildImageOnly() {
        return true;
      }
    }, new DockerAgentEngineTest.Log(), new DockerAgentPathMapperImpl(null)).deploy());
  }

  /** Runs a container of the image with the command. */
  private static void container(String image, String name, String... command) throws Exception {
    ourDocker.executeAgentTask(() -> ourDocker.getAgent().createDeployment(new DockerAgentDeploymentConfig.Adapter() {
      @Override
      public String sourceType() {
        return "IMAGE";
      }

      @Override
      public String getImageTag() {
        return image;
      }

      @Override
      public String getContainerName() {
        return name;
      }

      @Override
      public String[] getCommand() {
        return command;
      }
    }, new DockerAgentEngineTest.Log(), new DockerAgentPathMapperImpl(null)).deploy());
  }

  /** The engine's inspection of the container (compact JSON), or null when there is none of that name. */
  private static String inspect(String containerName) throws Exception {
    java.net.http.HttpResponse<String> response = java.net.http.HttpClient.newHttpClient().send(
      java.net.http.HttpRequest.newBuilder(java.net.URI.create(ourEngine.getApiUrl().replace("tcp://", "http://") + "/containers/" + containerName + "/json")).build(),
      java.net.http.HttpResponse.BodyHandlers.ofString());
    return response.statusCode() == 404 ? null : response.body();
  }

  private static Path runConfiguration(String name, String factory, String settings, String beforeRun) throws Exception {
    return write(".run/" + name + ".run.xml",
                 "<component name=\"ProjectRunConfigurationManager\">\n" +
                 "  <configuration default=\"false\" name=\"" + name + "\" type=\"docker-deploy\" factoryName=\"" + factory + "\" server-name=\"Docker\">\n" +
                 "    <deployment type=\"" + factory + "\">\n      <settings>\n" + settings + "      </settings>\n    </deployment>\n" +
                 "    <method v=\"2\">" + beforeRun + "</method>\n  </configuration>\n</component>\n");
  }

  private static String option(String name, String value) {
    return "        <option name=\"" + name + "\" value=\"" + value + "\" />\n";
  }

  /** The Services view connects to the Docker server (a double click on its node) and lists its images; the node's action disconnects. */
  @Test
  void servicesViewConnectsListsAndDisconnects() throws Exception {
    image("listed:1");
    String shown = printed(() -> assertTrue(ServicesVerb.run(ourProject, "Docker", Map.of(), null)));
    assertTrue(shown.contains("Docker (Connected) [Connected]"), shown);
    assertTrue(shown.contains("    Images\n") && shown.contains("      listed:1 (Image)"), shown);
    assertTrue(ActionVerb.runOnSelection(ourProject, "RemoteServers.DisconnectServer", ServicesVerb.selectionOf(ourProject, "Docker")));
    assertEquals(ConnectionStatus.DISCONNECTED, ServerConnectionManager.getInstance().getConnection(RemoteServersManager.getInstance()
      .findByName("Docker", DockerCloudType.getInstance())).getStatus());
  }

  /** A Dockerfile deployment of a stored run configuration builds, replaces the container of its name, starts it and shows its log. */
  @Test
  void deploysDockerfileFromRunConfiguration() throws Exception {
    Path run = runConfiguration("web", "dockerfile", option("imageTag", "web:1") + option("containerName", "web") +
                                                     option("sourceFilePath", "app/Dockerfile"), "");
    String first = printed(() -> assertTrue(RunVerb.run(ourProject, run, -1, null)));
    assertTrue(first.contains("Successfully tagged web:1"), first);
    assertTrue(first.contains(": Log] hello from the image"), first);
    String before = ourDocker.findContainerByName("web").getContainerId();
    printed(() -> assertTrue(RunVerb.run(ourProject, run, -1, null)));
    assertNotEquals(before, ourDocker.findContainerByName("web").getContainerId());
  }

  /** A compose deployment brings the compose file's services up; they show under the compose application. */
  @Test
  void deploysComposeFileFromRunConfiguration() throws Exception {
    image("stackbase:1");
    write("stack/docker-compose.yml", "version: \"3\"\nservices:\n  db:\n    image: stackbase:1\n    command: [\"/bin/sh\", \"-c\", \"echo db up\"]\n");
    Path run = runConfiguration("stack", "docker-compose.yml", option("sourceFilePath", "stack/docker-compose.yml"), "");
    String shown = printed(() -> assertTrue(RunVerb.run(ourProject, run, -1, null)));
    assertTrue(shown.contains("Creating stack_db_1 ... done"), shown);
    assertTrue(shown.contains("    Compose: stack/docker-compose.yml\n      db\n        stack_db_1 ("), shown);
    // a PATH names the node with the '/' of its text escaped
    printed(() -> assertTrue(ServicesVerb.run(ourProject, "Docker/Compose: stack\\/docker-compose.yml/db", Map.of(), null)));
    assertTrue(inspect("stack_db_1").contains("\"com.docker.compose.service\":\"db\""));
  }

  /** A variable of the container's environment reaches the image's command (stored as written, expanded by the container's shell). */
  @Test
  void containerEnvironmentReachesImageCommand() throws Exception {
    write("vars/Dockerfile", "FROM scratch\nCMD echo \"greeting: $GREETING\"\n");
    Path run = runConfiguration("vars", "dockerfile", option("imageTag", "vars:1") + option("sourceFilePath", "vars/Dockerfile") +
      "<option name=\"envVars\"><list><DockerEnvVarImpl>" + option("name", "GREETING") + option("value", "from-run") + "</DockerEnvVarImpl></list></option>\n", "");
    String shown = printed(() -> assertTrue(RunVerb.run(ourProject, run, -1, null)));
    assertTrue(shown.contains("Log] greeting: from-run"), shown);
  }

  /** An image's node: Push Image to the repository:tag answered pushes that tag (the stand-in has no registry to take it). */
  @Test
  void pushImageKeepsTag() throws Exception {
    image("registry.local/shop:1");
    Messages.setTestInputDialog(message -> "registry.local/shop:1");
    String shown = printed(() -> assertTrue(ActionVerb.run(ourProject, new String[]{
      "action", "Docker.PushImage", "--service", "Docker/Images/registry.local\\/shop:1"})));
    assertTrue(shown.contains("there is no registry to push registry.local/shop to"), shown);
  }

  /** A container's node: stop, start, delete (Delete in the Docker tool window, confirmed); an image's node: delete. */
  @Test
  void containerAndImageOperationsOnNodes() throws Exception {
    image("ops:1");
    container("ops:1", "ops", "/bin/sh", "-c", "sleep 60");
    assertTrue(ActionVerb.runOnSelection(ourProject, "Docker.StopContainer", ServicesVerb.selectionOf(ourProject, "Docker/Containers/ops")));
    assertTrue(inspect("ops").contains("\"Status\":\"exited\""));
    assertTrue(ActionVerb.runOnSelection(ourProject, "Docker.StartContainer", ServicesVerb.selectionOf(ourProject, "Docker/Containers/ops")));
    assertTrue(inspect("ops").contains("\"Status\":\"running\""));
    List<String> asked = new ArrayList<>();
    Messages.setTestDialog(message -> {
      asked.add(message);
      return Messages.YES;
    });
    assertTrue(ActionVerb.runOnSelection(ourProject, "$Delete", ServicesVerb.toolWindowSelection(ourProject, "Docker", "Docker/Containers/ops")));
    assertEquals(List.of("Are you sure you want to delete the selected container?"), asked);
    assertNull(inspect("ops"));
    assertTrue(ActionVerb.runOnSelection(ourProject, "Docker.DeleteImage", ServicesVerb.selectionOf(ourProject, "Docker/Images/ops:1")));
    assertNull(ourDocker.findImageByName("ops:1"));
  }

  /** "action ... --then ...": each step takes the verb's forms, here node actions of the Services view one after the other. */
  @Test
  void nodeActionsInTurn() throws Exception {
    image("turn:1");
    container("turn:1", "turn", "/bin/sh", "-c", "sleep 60");
    String shown = printed(() -> assertTrue(ActionVerb.run(ourProject, new String[]{
      "action", "Docker.StopContainer", "--service", "Docker/Containers/turn", "--then", "Docker.StartContainer", "--service", "Docker/Containers/turn"})));
    assertTrue(shown.contains("Action Docker.StopContainer") && shown.contains("Action Docker.StartContainer"), shown);
    assertTrue(inspect("turn").contains("\"Status\":\"running\""));
  }

  /** A running container's node: a command runs in it (its output in its own log); its content shows its log, and saving changed settings recreates it. */
  @Test
  void containerExecLogAndUpdate() throws Exception {
    image("edit:1");
    container("edit:1", "edit", "/bin/sh", "-c", "echo first; sleep 60");
    Messages.setTestDialog(message -> 0);
    Messages.setTestInputDialog(message -> "echo exec-ok");
    String exec = printed(() -> assertTrue(ActionVerb.runOnSelection(ourProject, "Docker.ExecInContainer",
                                                                      ServicesVerb.toolWindowSelection(ourProject, "Docker", "Docker/Containers/edit"))));
    assertTrue(exec.contains("Exec: echo exec-ok] exec-ok"), exec);
    Map<String, String> values = new LinkedHashMap<>();
    values.put("Command:", "/bin/sh -c \"echo second; sleep 60\"");
    String content = printed(() -> assertTrue(ServicesVerb.run(ourProject, "Docker/Containers/edit", values, "Save")));
    assertTrue(content.contains("JTextArea: 'first\n'"), content);
    assertTrue(inspect("edit").contains("echo second; sleep 60"));
    assertTrue(inspect("edit").contains("\"Status\":\"running\""));
  }

  /** The step before a run starts the container of the Docker run configuration it names, with the run's debug port forwarded. */
  @Test
  void beforeRunTaskStartsContainerFirst() throws Exception {
    image("target:1");
    ExtensionPointName.<RemoteServerRequestAdapterFactory>create("com.intellij.docker.remoteServerRequestAdapterFactory").getPoint()
      .registerExtension(new RemoteServerRequestAdapterFactory() {
        @Override
        public boolean isApplicable(RunConfiguration configuration) {
          return configuration.getName().equals("debuggee");
        }

        @Override
        public RemoteServerRequest createAdapter() {
          return new RemoteServerRequest(new RemotePortRequest("debug", "Debug port", 5005, true));
        }

        @Override
        public void bind(RemoteServerRequest request, RunConfiguration configuration) {
        }
      });
    runConfiguration("target", "docker-image", option("imageTag", "target:1") + option("containerName", "target") +
                                              option("command", "/bin/sh -c &quot;sleep 60&quot;"), "");
    Path run = runConfiguration("debuggee", "docker-image", option("imageTag", "target:1") + option("containerName", "debuggee"),
                                "<option name=\"com.intellij.docker.debug.DockerBeforeRunTask\" enabled=\"true\" run-config=\"target\" />");
    String shown = printed(() -> assertTrue(RunVerb.run(ourProject, run, -1, null)));
    assertTrue(shown.contains("Before the run: Launch Docker 'target'"), shown);
    String target = inspect("target");
    assertTrue(target.contains("\"Status\":\"running\"") && target.contains("\"HostPort\":\"5005\""), target);
    assertNotNull(inspect("debuggee"));
  }

  /** The fix of a Docker run configuration whose debug port is not forwarded adds the forwarding to the container's JSON settings. */
  @Test
  void debugPortFixAddsPortForwarding() throws Exception {
    Path json = write("debug/container.json", "{\n  \"Env\": [\"A=1\"]\n}\n");
    Path run = runConfiguration("debugged", "dockerfile", option("debugPort", "5005") + option("JSONFilePath", json.toString()) +
                                                          option("sourceFilePath", "app/Dockerfile"), "");
    assertTrue(FixVerb.run(ourProject, run, 0, "Fix"));
    String fixed = PsiManager.getInstance(ourProject).findFile(LocalFileSystem.getInstance().findFileByPath(json.toString())).getText();
    assertTrue(fixed.contains("\"HostConfig\": {\"PortBindings\": {\"5005/tcp\": [{ \"HostIp\": \"0.0.0.0\", \"HostPort\": \"5005\" }]}}"), fixed);
  }

  /** The settings page shows the Docker tools found on PATH; the Docker tool window lists the Docker server. */
  @Test
  void settingsPageAndToolWindow() throws Exception {
    Configurable page = null;
    for (ConfigurableEP ep : ExtensionPointName.<ConfigurableEP>create("com.intellij.projectConfigurable").getExtensionList()) {
      if ("Docker.Tools".equals(ep.id)) page = ep.createConfigurable(ourProject);
    }
    assertNotNull(page);
    Configurable shown = page;
    javax.swing.SwingUtilities.invokeAndWait(() -> {
      shown.createComponent();
      shown.reset();
    });
    List<String> paths = new ArrayList<>();
    for (java.awt.Component c : ((java.awt.Container)shown.createComponent()).getComponents()) {
      if (c instanceof JTextField) paths.add(((JTextField)c).getText());
    }
    assertEquals(PathEnvironmentVariableUtil.findInPath("docker-compose").getAbsolutePath(), paths.get(1));
    assertFalse(shown.isModified());
    javax.swing.SwingUtilities.invokeAndWait(() -> { });
    ToolWindow toolWindow = ToolWindowManagerEx.getInstanceEx(ourProject).getToolWindow("Docker");
    assertNotNull(toolWindow);
    ServersToolWindowContent content = (ServersToolWindowContent)toolWindow.getContentManager().getContents()[0].getComponent();
    javax.swing.SwingUtilities.invokeAndWait(content::rebuild);
    assertTrue(content.findNode(List.of("Docker")) instanceof ServersTreeStructure.RemoteServerNode);
  }
}
