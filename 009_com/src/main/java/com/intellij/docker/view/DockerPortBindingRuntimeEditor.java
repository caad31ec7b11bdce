package com.intellij.docker.view;

import com.intellij.docker.agent.settings.DockerAgentContainerConfig;
import com.intellij.docker.agent.settings.DockerAgentContainerInspection;
import com.intellij.docker.agent.settings.DockerPortBinding;
import com.intellij.docker.agent.settings.DockerPortBindingImpl;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remoteServer.util.Column;
import com.intellij.util.ParameterizedRunnable;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The container's published ports: container port and protocol, host address and port.
 */
public class DockerPortBindingRuntimeEditor<I extends DockerAgentContainerInspection> extends DockerTableRuntimeEditor<DockerPortBindingImpl> {
  @SuppressWarnings("unchecked")
  public DockerPortBindingRuntimeEditor(@NotNull I inspection, @NotNull ParameterizedRunnable<DockerAgentContainerConfig> saveCallback) {
    super("Port bindings", inspection, saveCallback,
          new Column[]{new PortColumn("Container port", true), new ProtocolColumn(), new HostIpColumn(), new PortColumn("Host port", false)},
          rows(inspection.getContainerConfig().getPortBindings()));
  }

  @NotNull
  private static List<DockerPortBindingImpl> rows(DockerPortBinding[] bindings) {
    return bindings == null ? Collections.emptyList() : ContainerUtil.map(bindings, DockerPortBindingImpl::new);
  }

  @NotNull
  @Override
  protected DockerPortBindingImpl createRow() {
    return new DockerPortBindingImpl(null, "tcp", null, null);
  }

  @Override
  protected void replace(@NotNull EditedConfig config, @NotNull List<DockerPortBindingImpl> rows) {
    config.myPortBindings = rows.toArray(new DockerPortBinding[0]);
  }

  private static class PortColumn extends Column<DockerPortBindingImpl> {
    private final boolean myContainerSide;

    PortColumn(@NotNull String name, boolean containerSide) {
      super(name);
      myContainerSide = containerSide;
    }

    @Override
    public Object getColumnValue(DockerPortBindingImpl row) {
      Integer port = myContainerSide ? row.getContainerPort() : row.getHostPort();
      return port == null ? "" : String.valueOf(port);
    }

    @Override
    public boolean isEditable() {
      return true;
    }

    @Override
    public void setColumnValue(DockerPortBindingImpl row, Object value) {
      Integer port;
      try {
        port = StringUtil.isEmptyOrSpaces((String)value) ? null : Integer.valueOf(((String)value).trim());
      }
      catch (NumberFormatException e) {
        return;
      }
      if (myContainerSide) row.setContainerPort(port); else row.setHostPort(port);
    }
  }

  private static class ProtocolColumn extends Column<DockerPortBindingImpl> {
    ProtocolColumn() {
      super("Protocol");
    }

    @Override
    public Object getColumnValue(DockerPortBindingImpl row) {
      return row.getProtocol();
    }

    @Override
    public boolean isEditable() {
      return true;
    }

    @Override
    public void setColumnValue(DockerPortBindingImpl row, Object value) {
      row.setProtocol((String)value);
    }
  }

  private static class HostIpColumn extends Column<DockerPortBindingImpl> {
    HostIpColumn() {
      super("Host IP");
    }

    @Override
    public Object getColumnValue(DockerPortBindingImpl row) {
      return row.getHostIp();
    }

    @Override
    public boolean isEditable() {
      return true;
    }

    @Override
    public void setColumnValue(DockerPortBindingImpl row, Object value) {
      row.setHostIp(StringUtil.nullize((String)value, true));
    }
  }
}
