package com.intellij.docker.remote;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.agent.settings.DockerEnvVarImpl;
import com.intellij.docker.agent.settings.DockerLinkImpl;
import com.intellij.docker.agent.settings.DockerPortBindingImpl;
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.util.execution.ParametersListUtil;
import com.intellij.util.ui.FormBuilder;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Edits the container settings of a Python run as docker run options (as {@link DockerContainerSettings#settingsToCli} writes them:
 * -p, -P, -v, -e, --link, --add-host, --network); OK puts what the options say into the settings.
 */
public class DockerInterpreterContainerSettingsEditorDialog extends DialogWrapper {
  private final DockerContainerSettings mySettings;
  private final JTextField myOptionsField = new JTextField();

  public DockerInterpreterContainerSettingsEditorDialog(@NotNull Project project,
                                                        @Nullable RemoteServer<DockerCloudConfiguration> server,
                                                        @NotNull DockerContainerSettings settings) {
    super(project);
    mySettings = settings;
    setTitle("Edit Docker Container Settings" + (server == null ? "" : " (" + server.getName() + ")"));
    myOptionsField.setText(DockerContainerSettings.settingsToCli(settings));
    init();
  }

  @Override
  protected JComponent createCenterPanel() {
    return FormBuilder.createFormBuilder().addLabeledComponent("Run options:", myOptionsField).getPanel();
  }

  @Override
  protected void doOKAction() {
    readOptions(ParametersListUtil.parse(myOptionsField.getText()), mySettings);
    super.doOKAction();
  }

  private static void readOptions(@NotNull List<String> words, @NotNull DockerContainerSettings settings) {
    List<DockerPortBindingImpl> ports = new ArrayList<>();
    List<DockerVolumeBindingImpl> volumes = new ArrayList<>();
    List<DockerEnvVarImpl> envs = new ArrayList<>();
    List<DockerLinkImpl> links = new ArrayList<>();
    List<String> hosts = new ArrayList<>();
    String network = null;
    boolean publishAll = false;
    for (int i = 0; i < words.size(); i++) {
      String option = words.get(i);
      if (option.equals("-P")) {
        publishAll = true;
        continue;
      }
      if (i + 1 >= words.size()) break;
      String value = words.get(++i);
      switch (option) {
        case "-p": {
          try {
            ports.add(port(value));
          }
          catch (NumberFormatException e) {
            // not a port: the option is left out
          }
          break;
        }
        case "-v": {
          String[] parts = value.split(":");
          if (parts.length < 2) {
            volumes.add(new DockerVolumeBindingImpl(parts[0], null, false));
            break;
          }
          volumes.add(new DockerVolumeBindingImpl(parts[1], parts[0], parts.length > 2 && parts[2].equals("ro")));
          break;
        }
        case "-e": {
          String[] parts = value.split("=", 2);
          envs.add(new DockerEnvVarImpl(parts[0], parts.length > 1 ? parts[1] : ""));
          break;
        }
        case "--link": {
          String[] parts = value.split(":", 2);
          links.add(new DockerLinkImpl(parts[0], parts.length > 1 ? parts[1] : parts[0]));
          break;
        }
        case "--add-host": hosts.add(value); break;
        case "--network": network = value; break;
        default: break;
      }
    }
    settings.setPortBindings(ports);
    settings.setVolumeBindings(volumes);
    settings.setEnvVars(envs);
    settings.setLinks(links);
    settings.setExtraHosts(hosts);
    settings.setPublishAllPorts(publishAll);
    settings.setNetworkDisabled("none".equals(network));
    settings.setNetworkMode("none".equals(network) ? null : network);
  }

  /** "[[HOST_IP:]HOST_PORT:]CONTAINER_PORT[/PROTOCOL]". */
  private static DockerPortBindingImpl port(@NotNull String value) {
    String protocol = "tcp";
    int slash = value.indexOf('/');
    if (slash >= 0) {
      protocol = value.substring(slash + 1);
      value = value.substring(0, slash);
    }
    String[] parts = value.split(":");
    Integer containerPort = Integer.valueOf(parts[parts.length - 1]);
    Integer hostPort = parts.length > 1 && !parts[parts.length - 2].isEmpty() ? Integer.valueOf(parts[parts.length - 2]) : null;
    String hostIp = parts.length > 2 ? parts[0] : null;
    return new DockerPortBindingImpl(containerPort, protocol, hostIp, hostPort);
  }
}
