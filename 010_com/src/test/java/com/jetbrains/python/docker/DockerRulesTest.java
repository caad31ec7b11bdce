package com.jetbrains.python.docker;

import com.intellij.docker.agent.settings.DockerEnvVarImpl;
import com.intellij.docker.agent.settings.DockerPortBindingImpl;
import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl;
import com.intellij.docker.compose.cli.DockerComposeCliCmd;
import com.intellij.docker.compose.cli.DockerComposeCliCommands;
import com.intellij.docker.compose.cli.DockerComposeUpCmd;
import com.intellij.docker.compose.remote.process.DockerComposeProcessUtil;
import com.intellij.docker.compose.run.configuration.DockerComposeSettings;
import com.intellij.docker.compose.service.commands.ComposeServiceRunCmd;
import com.intellij.docker.remote.DockerContainerSettings;
import com.intellij.docker.remote.DockerInterpreterContainerSettingsEditorDialog;
import com.intellij.docker.remote.DockerProcessUtil;
import com.intellij.docker.remote.run.common.EnvsBuilder;
import com.intellij.docker.remote.run.common.PathsBuilder;
import com.intellij.docker.remote.run.common.PortsBuilder;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.remote.RemoteSdkException;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.python.docker.compose.PyDockerComposeProcessUtil;
import com.jetbrains.python.sdk.InvalidSdkException;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The rules the jobs rest on: the builders of a container's settings, the settings' run options, compose commands, failures. */
class DockerRulesTest {
  private static List<String> bindings(DockerVolumeBinding[] bindings) {
    return Arrays.stream(bindings).map(b -> b.getHostPath() + ":" + b.getContainerPath() + (b.isReadOnly() ? ":ro" : "")).toList();
  }

  @Test
  void pathsBuilderKeepsEachRootOnce() {
    assertEquals(List.of("/usr/lib/python3", "/usr/local/lib"),
                 PathsBuilder.builder().addPath("/usr/lib/python3/dist-packages").addPath("/usr/lib/python3/").addPath("/usr/local/lib")
                   .addPath("/usr/lib/python3/lib-dynload").build());
    assertEquals(List.of("/usr/lib/python3", "/usr/lib/python3.11"),
                 PathsBuilder.builder().addPath("/usr/lib/python3").addPath("/usr/lib/python3.11").build());
  }

  @Test
  void volumesOfMappingsComeBeforeTheSettingsAndRepeatedContainerPathsAreDropped() {
    DockerContainerSettings settings = new DockerContainerSettings();
    settings.setVolumeBindings(List.of(new DockerVolumeBindingImpl("/opt/project", "/home/me/other", true),
                                       new DockerVolumeBindingImpl("/data", "data_volume", false)));
    PathMappingSettings mappings = new PathMappingSettings(List.of(new PathMappingSettings.PathMapping("/home/me/app", "/opt/project")));
    DockerVolumeBinding[] all = DockerProcessUtil.setupVolumesBinds(mappings, settings).build();
    assertEquals(List.of("/home/me/app:/opt/project", "/home/me/other:/opt/project:ro", "data_volume:/data"), bindings(all));
    assertEquals(List.of("/home/me/app:/opt/project", "data_volume:/data"), bindings(PyDockerComposeProcessUtil.removeRepeatedContainerPaths(all)));
    assertEquals(List.of(), bindings(DockerProcessUtil.setupVolumesBinds(null, null).build()));
  }

  @Test
  void portsAreExposedOncePerContainerPortAndProtocol() {
    PortsBuilder ports = DockerProcessUtil.getWebServerBindPorts(com.google.common.net.HostAndPort.fromParts("0.0.0.0", 8000))
      .addPortBindings(List.of(new DockerPortBindingImpl(5678, "udp", null, 5678), new DockerPortBindingImpl(8000, null, "127.0.0.1", 9000)));
    assertArrayEquals(new String[]{"8000/tcp", "5678/udp"}, ports.buildExposedPorts());
    assertEquals(3, ports.buildPortBindings().length);
    assertEquals(0, DockerProcessUtil.getWebServerBindPorts(null).buildPortBindings().length);
  }

  @Test
  void laterEnvironmentWinsAndTheParentsComesFirst() {
    Map<String, String> envs = EnvsBuilder.builder().addEnvs(Map.of("PATH", "/opt/bin", "A", "1"))
      .addEnvs(List.of(new DockerEnvVarImpl("A", "2"))).withPassParentEnvironment(true).buildEnvs();
    assertEquals("2", envs.get("A"));
    assertEquals("/opt/bin", envs.get("PATH"));
    assertEquals(Map.of("A", "1"), EnvsBuilder.builder().addEnvs(Map.of("A", "1")).buildEnvs());
  }

  @Test
  void settingsEditedAsRunOptionsComeBackTheSame() {
    DockerContainerSettings settings = new DockerContainerSettings();
    settings.setPortBindings(List.of(new DockerPortBindingImpl(80, "tcp", null, 8080), new DockerPortBindingImpl(53, "udp", "127.0.0.1", 5353)));
    settings.setVolumeBindings(List.of(new DockerVolumeBindingImpl("/opt/project", "/home/me/app", true)));
    settings.setEnvVars(List.of(new DockerEnvVarImpl("GREETING", "hi=there")));
    settings.setExtraHosts(List.of("db:10.1.1.1"));
    settings.setNetworkMode("host");
    String cli = DockerContainerSettings.settingsToCli(settings);
    assertEquals("-p 8080:80 -p 127.0.0.1:5353:53/udp -v /home/me/app:/opt/project:ro -e GREETING=hi=there --add-host db:10.1.1.1 --network host", cli);

    DockerContainerSettings edited = new DockerContainerSettings();
    Messages.TestDialog old = Messages.setTestDialog(message -> Messages.OK);
    try {
      Project project = com.intellij.openapi.project.ProjectManager.getInstance().getDefaultProject();
      DockerInterpreterContainerSettingsEditorDialog dialog = new DockerInterpreterContainerSettingsEditorDialog(project, null, edited);
      ((javax.swing.JTextField)((java.awt.Container)dialog.getContentPanel()).getComponent(1)).setText(cli + " -P");
      assertTrue(dialog.showAndGet());
    }
    finally {
      Messages.setTestDialog(old);
    }
    assertEquals("-P " + cli, DockerContainerSettings.settingsToCli(edited));
    settings.setNetworkDisabled(true);
    assertTrue(DockerContainerSettings.settingsToCli(settings).endsWith("--network none"));
  }

  @Test
  void aVolumeOptionWithOnlyTheContainerPathIsTaken() {
    DockerContainerSettings edited = new DockerContainerSettings();
    Messages.TestDialog old = Messages.setTestDialog(message -> Messages.OK);
    try {
      Project project = com.intellij.openapi.project.ProjectManager.getInstance().getDefaultProject();
      DockerInterpreterContainerSettingsEditorDialog dialog = new DockerInterpreterContainerSettingsEditorDialog(project, null, edited);
      ((javax.swing.JTextField)((java.awt.Container)dialog.getContentPanel()).getComponent(1)).setText("-v /data");
      assertTrue(dialog.showAndGet());
    }
    finally {
      Messages.setTestDialog(old);
    }
    assertEquals("-v /data", DockerContainerSettings.settingsToCli(edited));
  }

  @Test
  void composeSettingsGiveTheComposeCommand() throws Exception {
    assertNull(DockerComposeProcessUtil.getComposeCommandOptions(new GeneralCommandLine("python")).getSubCmd());
    GeneralCommandLine commandLine = new GeneralCommandLine("python");
    DockerComposeSettings settings = new DockerComposeSettings();
    settings.setCommandAndOptions("-f extra.yml up --build");
    commandLine.putUserData(DockerComposeSettings.KEY, settings);
    DockerComposeCliCmd cmd = DockerComposeProcessUtil.getComposeCommandOptions(commandLine);
    assertEquals(List.of("extra.yml"), cmd.getFiles());
    assertInstanceOf(DockerComposeUpCmd.class, cmd.getSubCmd());
    assertEquals(List.of("--build"), DockerComposeCliCommands.getSubcommandLineOptions(cmd.getSubCmd()));
    DockerComposeProcessUtil.assertDebugIsAvailable(cmd);

    settings.setCommandAndOptions("up -d");
    assertThrows(ExecutionException.class, () -> DockerComposeProcessUtil.assertDebugIsAvailable(DockerComposeProcessUtil.getComposeCommandOptions(commandLine)));
    settings.setCommandAndOptions("exec");
    assertThrows(RemoteSdkException.class, () -> DockerComposeProcessUtil.getComposeCommandOptions(commandLine));
  }

  @Test
  void commandWordsKeepTheirSpacesAndDollarsInTheComposeFile() {
    ComposeServiceRunCmd cmd = new ComposeServiceRunCmd(null).withCommand("python", "-c", "print('a b')", "$HOME", "x'y");
    assertEquals("python -c 'print('\"'\"'a b'\"'\"')' '$$HOME' 'x'\"'\"'y'", cmd.getCommand());
  }

  @Test
  void serviceUserIsTheLastLineOfASuccessfulRunElseRoot() {
    ProcessOutput output = new ProcessOutput();
    output.appendStdout("Creating app_run ... done\n1000\n");
    output.setExitCode(0);
    assertEquals("1000", PyDockerComposeSkeletonGenerator.extractServiceUserId(output));
    output.appendStdout("not a number\n");
    assertEquals("0", PyDockerComposeSkeletonGenerator.extractServiceUserId(output));
    ProcessOutput failed = new ProcessOutput();
    failed.appendStdout("1000\n");
    failed.setExitCode(1);
    assertEquals("0", PyDockerComposeSkeletonGenerator.extractServiceUserId(failed));
  }

  @Test
  void skeletonFailuresWithoutAFixOfferToRegenerate() {
    InvalidSdkException plain = assertThrows(InvalidSdkException.class,
                                             () -> PyDockerSkeletonGeneratorBase.propagateRecoverableException(new java.io.IOException("broken")));
    assertInstanceOf(RegenerateSkeletonsException.class, plain.getCause());
    assertTrue(((RegenerateSkeletonsException)plain.getCause()).getNotificationMessage("broken").endsWith("Regenerate skeletons</a>"));
    InvalidSdkException withFix = new InvalidSdkException("fixable", new RegenerateSkeletonsException("inner", null));
    assertSame(withFix, assertThrows(InvalidSdkException.class, () -> PyDockerSkeletonGeneratorBase.propagateRecoverableException(withFix)));
  }
}
