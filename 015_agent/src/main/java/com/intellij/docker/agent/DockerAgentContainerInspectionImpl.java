package com.intellij.docker.agent;

import com.github.dockerjava.api.command.InspectContainerResponse;
import com.github.dockerjava.api.model.Bind;
import com.github.dockerjava.api.model.ExposedPort;
import com.github.dockerjava.api.model.Link;
import com.github.dockerjava.api.model.Ports;
import com.intellij.docker.agent.settings.DockerAgentContainerConfig;
import com.intellij.docker.agent.settings.DockerAgentContainerInspection;
import com.intellij.docker.agent.settings.DockerEnvVar;
import com.intellij.docker.agent.settings.DockerEnvVarImpl;
import com.intellij.docker.agent.settings.DockerLabel;
import com.intellij.docker.agent.settings.DockerLabelImpl;
import com.intellij.docker.agent.settings.DockerLink;
import com.intellij.docker.agent.settings.DockerLinkImpl;
import com.intellij.docker.agent.settings.DockerPortBinding;
import com.intellij.docker.agent.settings.DockerPortBindingImpl;
import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** An inspected container: its settings in the IDE's form, and whether it runs. */
public class DockerAgentContainerInspectionImpl implements DockerAgentContainerInspection {
  private final CreateContainerCmdConfig myConfig;
  private final boolean myRunning;

  public DockerAgentContainerInspectionImpl(CreateContainerCmdConfig config, InspectContainerResponse.ContainerState state) {
    myConfig = config;
    // Running only when a state is present and reports running as TRUE; a missing state or a null
    // flag means not running.
    myRunning = state != null && Boolean.TRUE.equals(state.getRunning());
  }

  @Override
  public boolean isRunning() {
    return myRunning;
  }

  @Override
  public DockerAgentContainerConfig getContainerConfig() {
    // A view over the kept command, read afresh on each getter call; nothing is copied when the
    // view is created.
    CreateContainerCmdValueTransfers.Source source = CreateContainerCmdValueTransfers.of(myConfig);
    return new DockerAgentContainerConfig() {
      @Override
      public String[] getEntrypoint() {
        return source.getEntrypoint();
      }

      @Override
      public String[] getCommand() {
        return source.getCmd();
      }

      @Override
      public DockerPortBinding[] getPortBindings() {
        Ports ports = source.getPortBindings();
        if (ports == null) return null;
        List<DockerPortBinding> result = new ArrayList<>();
        for (Map.Entry<ExposedPort, Ports.Binding[]> entry : ports.getBindings().entrySet()) {
          // A port mapped to a null array of bindings gives no entry. A port with several host
          // bindings gives one entry each.
          for (Ports.Binding binding : entry.getValue() == null ? new Ports.Binding[0] : entry.getValue()) {
            String hostPort = binding.getHostPortSpec();
            // An empty or missing host port becomes null. Otherwise it is read as a number, so
            // "8080" becomes 8080.
            result.add(new DockerPortBindingImpl(entry.getKey().getPort(), entry.getKey().getProtocol().toString(), binding.getHostIp(),
                                                 hostPort == null || hostPort.isEmpty() ? null : Integer.valueOf(hostPort)));
          }
        }
        return result.toArray(new DockerPortBinding[0]);
      }

      @Override
      public Boolean getPublishAllPorts() {
        return source.getPublishAllPorts();
      }

      @Override
      public DockerLink[] getLinks() {
        Link[] links = source.getLinks();
        if (links == null) return null;
        DockerLink[] result = new DockerLink[links.length];
        for (int i = 0; i < links.length; i++) result[i] = new DockerLinkImpl(links[i].getName(), links[i].getAlias());
        return result;
      }

      @Override
      public DockerVolumeBinding[] getVolumeBindings() {
        Bind[] binds = source.getBinds();
        if (binds == null) return null;
        DockerVolumeBinding[] result = new DockerVolumeBinding[binds.length];
        for (int i = 0; i < binds.length; i++) {
          // Read-only only when an access mode is set and its toBoolean is false; a missing mode
          // counts as writable.
          result[i] = new DockerVolumeBindingImpl(binds[i].getVolume().getPath(), binds[i].getPath(), binds[i].getAccessMode() != null && !binds[i].getAccessMode().toBoolean());
        }
        return result;
      }

      @Override
      public DockerEnvVar[] getEnvVars() {
        String[] env = source.getEnv();
        if (env == null) return null;
        DockerEnvVar[] result = new DockerEnvVar[env.length];
        for (int i = 0; i < env.length; i++) {
          // Split at the first "=" only: "A=b=c" gives A and "b=c", and "A" gives A and an empty
          // value.
          String[] parts = env[i].split("=", 2);
          result[i] = new DockerEnvVarImpl(parts[0], parts.length > 1 ? parts[1] : "");
        }
        return result;
      }

      @Override
      public DockerLabel[] getLabels() {
        Map<String, String> labels = source.getLabels();
        if (labels == null) return null;
        List<DockerLabel> result = new ArrayList<>();
        // Labels keep the order the map gives.
        labels.forEach((key, value) -> result.add(new DockerLabelImpl(key, value)));
        return result.toArray(new DockerLabel[0]);
      }
    };
  }
}
