package com.intellij.database.datagrid;

import com.intellij.database.DataBus;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.AsyncPromise;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Joins a grid with the result of a query that the data producer of a session's bus runs: the columns and rows of its result set
 * come into the model as the producer sends them. The rows of a query's result are not filtered.
 */
public class QueryResultHookUp implements GridDataHookUp<DataConsumer.Row, DataConsumer.Column>,
                                          GridModel<DataConsumer.Row, DataConsumer.Column>, DataConsumer, DataRequest.Owner {
  private final DataBus.Consuming myBus;
  private final String myDisplayName;
  /**
   * Copy-on-write lists may be iterated while they change. Listeners can be added or removed
   * during a notification, and readers never see a list halfway through an update.
   */
  private final List<Column> myColumns = new CopyOnWriteArrayList<>();
  private final List<Row> myRows = new CopyOnWriteArrayList<>();
  private final List<Listener<Row, Column>> myListeners = new CopyOnWriteArrayList<>();

  public QueryResultHookUp(@NotNull DataBus.Consuming bus, @NotNull String displayName) {
    myDisplayName = displayName;
    myBus = bus.filterFor(this);
    myBus.addConsumer(this);
  }

  /**
   * Runs the query; its result replaces the model's data. The promise is settled when the query is done.
   */
  @NotNull
  public AsyncPromise<Void> runQuery(@NotNull String query) {
    // The page size from the settings limits how many rows come back.
    DataRequest.QueryRequest request = new DataRequest.QueryRequest(this, query, DataRequest.newConstraints());
    myBus.getDataProducer().processRequest(request);
    return request.getPromise();
  }

  @NotNull
  @Override
  public GridModel<Row, Column> getDataModel() {
    return this;
  }

  @Nullable
  @Override
  public GridFilteringModel getFilteringModel() {
    return null;
  }

  @Override
  public void setColumns(@NotNull DataRequest.Context context, int resultSetIndex, Column[] columns, int firstRowNum) {
    // Rows are cleared before the columns change, so a reader between the steps never looks up new
    // columns in old rows.
    myRows.clear();
    myColumns.clear();
    myColumns.addAll(Arrays.asList(columns));
    ModelIndexSet<Column> added = ModelIndexSet.forRange(0, columns.length);
    for (Listener<Row, Column> listener : myListeners) listener.columnsAdded(added);
  }

  @Override
  public void addRows(@NotNull DataRequest.Context context, List<Row> rows) {
    // New rows take positions after the old ones: with 3 rows held and 2 added, listeners get 3
    // and 4.
    int from = myRows.size();
    myRows.addAll(rows);
    ModelIndexSet<Row> added = ModelIndexSet.forRange(from, myRows.size());
    for (Listener<Row, Column> listener : myListeners) listener.rowsAdded(added);
  }

  @Override
  public void afterLastRowAdded(@NotNull DataRequest.Context context, int total) {
  }

  @NotNull
  @Override
  public List<Column> getColumns() {
    // Returns a copy, so callers cannot change the model.
    return new ArrayList<>(myColumns);
  }

  @NotNull
  @Override
  public List<Row> getRows() {
    return new ArrayList<>(myRows);
  }

  @Nullable
  @Override
  public Column getColumn(@NotNull ModelIndex<?> column) {
    int i = column.asInteger();
    return i >= 0 && i < myColumns.size() ? myColumns.get(i) : null;
  }

  @Nullable
  @Override
  public Object getValueAt(@NotNull ModelIndex<Row> row, @NotNull ModelIndex<Column> column) {
    Column c = getColumn(column);
    int i = row.asInteger();
    // Null for a position out of range, and also for a cell whose value is null.
    return c == null || i < 0 || i >= myRows.size() ? null : c.getValue(myRows.get(i));
  }

  @Override
  public void addListener(@NotNull Listener<Row, Column> listener, @NotNull Disposable parent) {
    myListeners.add(listener);
    // The listener leaves when parent is disposed, or earlier if this hook-up is disposed.
    Disposer.register(parent, () -> myListeners.remove(listener));
  }

  @NotNull
  @Override
  public String getDisplayName() {
    return myDisplayName;
  }

  @Override
  public void dispose() {
    // Rows and columns stay; only the listeners are dropped.
    myListeners.clear();
  }
}
