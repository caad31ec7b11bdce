package com.intellij.docker.view;

import com.intellij.docker.agent.settings.DockerAgentContainerConfig;
import com.intellij.docker.agent.settings.DockerAgentContainerInspection;
import com.intellij.docker.agent.settings.DockerEnvVar;
import com.intellij.docker.agent.settings.DockerEnvVarImpl;
import com.intellij.remoteServer.util.Column;
import com.intellij.util.ParameterizedRunnable;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The container's environment variables.
 */
public class DockerEnvVarsRuntimeEditor extends DockerTableRuntimeEditor<DockerEnvVarImpl> {
  /**
   * Java cannot create a Column<DockerEnvVarImpl>[] directly, so a raw Column[] is passed.
   */
  @SuppressWarnings("unchecked")
  public DockerEnvVarsRuntimeEditor(@NotNull DockerAgentContainerInspection inspection,
                                    @NotNull ParameterizedRunnable<DockerAgentContainerConfig> saveCallback) {
    super("Environment variables", inspection, saveCallback, new Column[]{new NameColumn(), new ValueColumn()},
          rows(inspection.getContainerConfig().getEnvVars()));
  }

  @NotNull
  private static List<DockerEnvVarImpl> rows(DockerEnvVar[] vars) {
    // A null array from the settings gives an empty table. Each variable becomes a new
    // DockerEnvVarImpl row.
    return vars == null ? Collections.emptyList() : ContainerUtil.map(vars, DockerEnvVarImpl::new);
  }

  @NotNull
  @Override
  protected DockerEnvVarImpl createRow() {
    return new DockerEnvVarImpl();
  }

  @Override
  protected void replace(@NotNull EditedConfig config, @NotNull List<DockerEnvVarImpl> rows) {
    // Replaces the whole list. An empty table gives an empty array, not null, so saving with no
    // rows leaves no variables.
    config.myEnvVars = rows.toArray(new DockerEnvVar[0]);
  }

  private static class NameColumn extends Column<DockerEnvVarImpl> {
    NameColumn() {
      super("Name");
    }

    @Override
    public Object getColumnValue(DockerEnvVarImpl row) {
      return row.getName();
    }

    @Override
    public boolean isEditable() {
      return true;
    }

    @Override
    public void setColumnValue(DockerEnvVarImpl row, Object value) {
      // The edited value is cast to String; any other type throws ClassCastException.
      row.setName((String)value);
    }
  }

  private static class ValueColumn extends Column<DockerEnvVarImpl> {
    ValueColumn() {
      super("Value");
    }

    @Override
    public Object getColumnValue(DockerEnvVarImpl row) {
      return row.getValue();
    }

    @Override
    public boolean isEditable() {
      return true;
    }

    @Override
    public void setColumnValue(DockerEnvVarImpl row, Object value) {
      row.setValue((String)value);
    }
  }
}
