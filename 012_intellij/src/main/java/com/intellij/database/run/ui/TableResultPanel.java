package com.intellij.database.run.ui;

import com.intellij.database.datagrid.DataConsumer;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.GridDataHookUp;
import com.intellij.database.datagrid.GridModel;
import com.intellij.database.datagrid.ModelIndex;
import com.intellij.database.datagrid.ModelIndexSet;
import com.intellij.database.model.DasTable;
import com.intellij.database.util.DbImplUtil;
import com.intellij.lang.Language;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A grid of result rows shown as a table: the columns and rows of its hook-up's model, less the columns that are disabled when
 * they come (a row id the producer adds), with the grid's actions as the table's context menu. The table follows the model on the
 * event dispatch thread.
 */
public class TableResultPanel implements DataGrid, GridModel.Listener<DataConsumer.Row, DataConsumer.Column>, Disposable {
  private final Project myProject;
  private final GridDataHookUp<DataConsumer.Row, DataConsumer.Column> myHookUp;
  private final DataGrid.Place myPlace;
  /** The columns shown, by their positions in the model. */
  private volatile List<ModelIndex<DataConsumer.Column>> myShownColumns = new ArrayList<>();
  /**
   * A concurrent map, because getContentLanguage may read it while columnsAdded refills it.
   */
  private final Map<ModelIndex<DataConsumer.Column>, Language> myContentLanguages = new ConcurrentHashMap<>();
  private final ResultTableModel myTableModel = new ResultTableModel();
  private final JTable myTable = new JTable(myTableModel);
  private final JScrollPane myComponent = new JScrollPane(myTable);

  public TableResultPanel(@NotNull Project project,
                          @NotNull GridDataHookUp<DataConsumer.Row, DataConsumer.Column> hookUp,
                          @NotNull ActionGroup popupActions,
                          @NotNull DataGrid.Place place) {
    myProject = project;
    myHookUp = hookUp;
    myPlace = place;
    // "DataGrid" is the place the popup's actions are created for.
    myTable.setComponentPopupMenu(ActionManager.getInstance().createActionPopupMenu("DataGrid", popupActions).getComponent());
    // The panel is the listener's parent disposable, so disposing the panel removes the listener.
    hookUp.getDataModel().addListener(this, this);
  }

  @NotNull
  public Project getProject() {
    return myProject;
  }

  @NotNull
  public DataGrid.Place getPlace() {
    return myPlace;
  }

  @NotNull
  public GridDataHookUp<DataConsumer.Row, DataConsumer.Column> getDataHookup() {
    return myHookUp;
  }

  /**
   * The table (in its scroll pane).
   */
  @NotNull
  public JComponent getComponent() {
    return myComponent;
  }

  @NotNull
  public JTable getTable() {
    return myTable;
  }

  /**
   * The language the column's values are shown in; null for a column not shown.
   */
  @Nullable
  public Language getContentLanguage(@NotNull ModelIndex<DataConsumer.Column> column) {
    return myContentLanguages.get(column);
  }

  @NotNull
  @Override
  public Model getDataModel(@NotNull DataAccessType type) {
    // Both access types give the hook-up's model, so pending changes are not shown apart.
    return myHookUp.getDataModel();
  }

  @Nullable
  @Override
  public DasTable getDatabaseTable() {
    // A result grid has no table of the database behind it.
    return null;
  }

  /**
   * Decides, as the columns come, which are shown and in which language.
   */
  @Override
  public void columnsAdded(ModelIndexSet<DataConsumer.Column> added) {
    GridModel<DataConsumer.Row, DataConsumer.Column> model = myHookUp.getDataModel();
    List<ModelIndex<DataConsumer.Column>> shown = new ArrayList<>();
    // Languages are kept only for the columns of the latest batch. Columns added earlier lose
    // theirs.
    myContentLanguages.clear();
    for (ModelIndex<DataConsumer.Column> index : added.asList()) {
      DataConsumer.Column column = model.getColumn(index);
      // Columns the model no longer has are skipped, as are those disabled on arrival.
      if (column == null || isInitiallyDisabled(column)) continue;
      shown.add(index);
      myContentLanguages.put(index, getInitialContentLanguage(column));
    }
    // The shown list is swapped together with the structure event on the event dispatch thread, so
    // the table never counts columns from one list and reads them from another.
    SwingUtilities.invokeLater(() -> {
      myShownColumns = shown;
      myTableModel.fireTableStructureChanged();
    });
  }

  @Override
  public void rowsAdded(ModelIndexSet<DataConsumer.Row> added) {
    // Only the data is refreshed; the row count is read again from the model.
    SwingUtilities.invokeLater(myTableModel::fireTableDataChanged);
  }

  /**
   * Whether the column is left out of the table when it comes: a row id, which the producer adds for changing the rows.
   */
  protected boolean isInitiallyDisabled(@NotNull DataConsumer.Column column) {
    return DbImplUtil.isRowId(column);
  }

  /**
   * The language the column's values are shown in when it comes: any (the text as it is).
   */
  protected Language getInitialContentLanguage(@NotNull DataConsumer.Column column) {
    return Language.ANY;
  }

  @Override
  public void dispose() {
  }

  /**
   * The shown columns of the model (by their names) and all its rows.
   */
  private class ResultTableModel extends AbstractTableModel {
    @Override
    public int getRowCount() {
      return myHookUp.getDataModel().getRows().size();
    }

    @Override
    public int getColumnCount() {
      return myShownColumns.size();
    }

    @Override
    public String getColumnName(int column) {
      // A column the model has lost shows an empty header.
      DataConsumer.Column c = myHookUp.getDataModel().getColumn(myShownColumns.get(column));
      return c == null ? "" : c.name;
    }

    @Override
    public Object getValueAt(int row, int column) {
      // Table rows map straight to model rows, while columns go through the shown list. For
      // example, with model columns 0 ROWID, 1 NAME and 2 AGE, the shown list is [1, 2], so table
      // column 0 reads model column 1.
      return myHookUp.getDataModel().getValueAt(ModelIndex.forRow(row), myShownColumns.get(column));
    }
  }
}
