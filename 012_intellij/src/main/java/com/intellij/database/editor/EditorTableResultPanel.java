/*
 * Table result panel for the editor place that can override each column's initial enabled state
 * and content language from a map keyed by column name. The map is set through
 * setInitialColumnProperties and reset to empty by columnsAdded once the base class has handled
 * the new columns. The filter-history accessors forward to the hook-up's filtering model and do
 * nothing when there is none.
 */
package com.intellij.database.editor;

import com.intellij.database.datagrid.DataConsumer;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.DataGridUtil;
import com.intellij.database.datagrid.GridDataHookUp;
import com.intellij.database.datagrid.GridFilteringModel;
import com.intellij.database.datagrid.ModelIndexSet;
import com.intellij.database.run.ui.TableResultPanel;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class EditorTableResultPanel extends TableResultPanel {

  /**
   * Column name to initial settings; empty means no column is overridden.
   */
  private Map<String, InitialColumnProperties> myInitialColumnProperties = Collections.emptyMap();

  public EditorTableResultPanel(@NotNull Project project, @NotNull GridDataHookUp<DataConsumer.Row, DataConsumer.Column> hookUp) {
    super(project, hookUp, DataGridUtil.getGridPopupActions(), DataGrid.Place.EDITOR);
  }

  @Override
  public void columnsAdded(ModelIndexSet<DataConsumer.Column> added) {
    super.columnsAdded(added);
    // Reset after super has handled the new columns, so the properties only affect the columns
    // added right after they are set.
    myInitialColumnProperties = Collections.emptyMap();
  }

  @NotNull
  public List<String> getFiltersHistory() {
    GridFilteringModel filteringModel = getDataHookup().getFilteringModel();
    // With no filtering model, an empty list is returned instead of null.
    return filteringModel == null ? ContainerUtil.emptyList() : filteringModel.getHistory();
  }

  public void setFiltersHistory(@NotNull List<String> history) {
    GridFilteringModel filteringModel = getDataHookup().getFilteringModel();
    if (filteringModel != null) {
      filteringModel.setHistory(history);
    }
  }

  /**
   * Asks the filtering model to ignore its current filter text; no-op without a model.
   */
  public void setIgnoreCurrentFilterText() {
    GridFilteringModel filteringModel = getDataHookup().getFilteringModel();
    if (filteringModel != null) {
      filteringModel.setIgnoreCurrentText(true);
    }
  }

  @Override
  protected boolean isInitiallyDisabled(@NotNull DataConsumer.Column column) {
    // The base class can disable a column; the map can only add a disable, never re-enable one.
    if (super.isInitiallyDisabled(column)) return true;
    InitialColumnProperties properties = myInitialColumnProperties == null ? null : myInitialColumnProperties.get(column.name);
    return properties != null && !properties.enabled;
  }

  @Override
  protected Language getInitialContentLanguage(@NotNull DataConsumer.Column column) {
    if (myInitialColumnProperties == null) {
      return super.getInitialContentLanguage(column);
    }
    InitialColumnProperties properties = myInitialColumnProperties.get(column.name);
    // Language.ANY, or a column missing from the map, means no override, so the base class
    // decides.
    Language language = properties == null ? Language.ANY : properties.language;
    return language == Language.ANY ? super.getInitialContentLanguage(column) : language;
  }

  void setInitialColumnProperties(@NotNull Map<String, InitialColumnProperties> initialColumnProperties) {
    myInitialColumnProperties = initialColumnProperties;
  }

  /**
   * Per-column initial settings: whether the column starts enabled and its content language.
   */
  static class InitialColumnProperties {

    public final boolean enabled;
    public final Language language;

    InitialColumnProperties(boolean enabled, @NotNull Language language) {
      this.enabled = enabled;
      this.language = language;
    }
  }
}
