package com.intellij.docker.view;

import com.intellij.docker.agent.settings.DockerAgentContainerConfig;
import com.intellij.docker.agent.settings.DockerAgentContainerInspection;
import com.intellij.remoteServer.util.Column;
import com.intellij.remoteServer.util.JTableWrapper;
import com.intellij.ui.ToolbarDecorator;
import com.intellij.ui.table.JBTable;
import com.intellij.util.ParameterizedRunnable;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/**
 * A tab showing one list of a container's settings as a table (rows added, edited, removed); "Save" replaces that list.
 */
public abstract class DockerTableRuntimeEditor<R> extends DockerRuntimeEditorBase {
  private final JBTable myTable = new JBTable();
  private final JTableWrapper<R, Column<R>> myTableWrapper;
  private final List<R> myRows;
  /**
   * The settings as they were when the editor was made. Save builds on these, not on the
   * container's later state.
   */
  private final DockerAgentContainerConfig myOriginal;

  protected DockerTableRuntimeEditor(@NotNull String name,
                                     @NotNull DockerAgentContainerInspection inspection,
                                     @NotNull ParameterizedRunnable<DockerAgentContainerConfig> saveCallback,
                                     @NotNull Column<R>[] columns,
                                     @NotNull List<R> rows) {
    super(name, saveCallback);
    myOriginal = inspection.getContainerConfig();
    // Copied because the given list may be immutable (Collections.emptyList), and add and remove
    // must change it.
    myRows = new ArrayList<>(rows);
    myTableWrapper = new JTableWrapper<>(myTable, columns);
    myTableWrapper.setInputRows(myRows);
  }

  @NotNull
  @Override
  protected JComponent createEditorComponent() {
    return ToolbarDecorator.createDecorator(myTable)
      .setAddAction(button -> {
        myRows.add(createRow());
        // The wrapper is handed the list again after each change so the table shows the new rows.
        myTableWrapper.setInputRows(myRows);
      })
      .setRemoveAction(button -> {
        // With no selection the index is -1 and nothing is removed. The selected table row is used
        // directly as the index into myRows.
        int row = myTable.getSelectedRow();
        if (row < 0) return;
        myRows.remove(row);
        myTableWrapper.setInputRows(myRows);
      })
      .createPanel();
  }

  /** The rows as they are now (edits included). */
  @NotNull
  public List<R> getRows() {
    // The live list, not a copy: changes to it change what Save writes.
    return myRows;
  }

  @NotNull
  @Override
  protected DockerAgentContainerConfig createEditedConfig() {
    EditedConfig config = new EditedConfig(myOriginal);
    // Only this editor's list is replaced; every other part comes from myOriginal.
    replace(config, myRows);
    return config;
  }

  @NotNull
  protected abstract R createRow();

  protected abstract void replace(@NotNull EditedConfig config, @NotNull List<R> rows);
}
