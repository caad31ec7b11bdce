package com.intellij.docker.view;

import com.intellij.docker.agent.settings.DockerAgentContainerConfig;
import com.intellij.docker.agent.settings.DockerAgentContainerInspection;
import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.util.Column;
import com.intellij.util.ParameterizedRunnable;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The container's volume bindings: the container's path, the path on the server's host, read-only or not.
 */
public class DockerVolumeBindingsRuntimeEditor<I extends DockerAgentContainerInspection> extends DockerTableRuntimeEditor<DockerVolumeBindingImpl> {
  /**
   * Java cannot create a Column<DockerVolumeBindingImpl>[] directly, so a raw Column[] is passed.
   */
  @SuppressWarnings("unchecked")
  public DockerVolumeBindingsRuntimeEditor(@NotNull I inspection,
                                           @NotNull ParameterizedRunnable<DockerAgentContainerConfig> saveCallback,
                                           @NotNull RemoteServer<?> server) {
    // The host path header names the server, because the path lies on that server's host, not on
    // this machine.
    super("Volume bindings", inspection, saveCallback,
          new Column[]{new PathColumn("Container path", true), new PathColumn("Host path on " + server.getName(), false), new ReadOnlyColumn()},
          rows(inspection.getContainerConfig().getVolumeBindings()));
  }

  @NotNull
  private static List<DockerVolumeBindingImpl> rows(DockerVolumeBinding[] bindings) {
    // A null array from the settings gives an empty table.
    return bindings == null ? Collections.emptyList() : ContainerUtil.map(bindings, DockerVolumeBindingImpl::new);
  }

  @NotNull
  @Override
  protected DockerVolumeBindingImpl createRow() {
    // A new row starts from the no-argument DockerVolumeBindingImpl.
    return new DockerVolumeBindingImpl();
  }

  @Override
  protected void replace(@NotNull EditedConfig config, @NotNull List<DockerVolumeBindingImpl> rows) {
    // An empty table gives an empty array, not null, so every binding is removed.
    config.myVolumeBindings = rows.toArray(new DockerVolumeBinding[0]);
  }

  private static class PathColumn extends Column<DockerVolumeBindingImpl> {
    private final boolean myContainerSide;

    PathColumn(@NotNull String name, boolean containerSide) {
      super(name);
      myContainerSide = containerSide;
    }

    @Override
    public Object getColumnValue(DockerVolumeBindingImpl row) {
      return myContainerSide ? row.getContainerPath() : row.getHostPath();
    }

    @Override
    public boolean isEditable() {
      return true;
    }

    @Override
    public void setColumnValue(DockerVolumeBindingImpl row, Object value) {
      // Paths are stored as typed, with no check. Empty text stays empty rather than becoming
      // null.
      if (myContainerSide) row.setContainerPath((String)value); else row.setHostPath((String)value);
    }
  }

  private static class ReadOnlyColumn extends Column<DockerVolumeBindingImpl> {
    ReadOnlyColumn() {
      super("Read only");
    }

    @Override
    public Object getColumnValue(DockerVolumeBindingImpl row) {
      // Shown as the text "true" or "false".
      return String.valueOf(row.isReadOnly());
    }

    @Override
    public boolean isEditable() {
      return true;
    }

    @Override
    public void setColumnValue(DockerVolumeBindingImpl row, Object value) {
      // Only "true", in any case, gives true. Anything else, such as "yes" or empty text, saves
      // false.
      row.setReadOnly(Boolean.parseBoolean((String)value));
    }
  }
}
