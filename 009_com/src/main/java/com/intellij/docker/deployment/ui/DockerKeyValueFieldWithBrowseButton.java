/*
 * Read-only text field that shows key-value pairs on one line and edits them in a dialog table.
 * The pairs are held as EnvironmentVariablesData. The button opens MyDialog, which loads the
 * current pairs into an EnvVariablesTable and, on OK, writes the rows back through setPairs. That
 * call updates the shown text and fires a state change when the data differ. Subclasses supply the
 * dialog title and the table's empty text.
 */
package com.intellij.docker.deployment.ui;

import com.intellij.execution.configuration.EnvironmentVariablesData;
import com.intellij.execution.util.EnvVariablesTable;
import com.intellij.execution.util.EnvironmentVariable;
import com.intellij.openapi.ui.DialogWrapper;

import java.awt.BorderLayout;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A simple text field with action button linked to key-value dialog
 * with a simplified text representation (just PROP1=VALUE1; PROP2=VALUE2 ...)
 */
abstract class DockerKeyValueFieldWithBrowseButton extends DockerTextFieldWithBrowseButton {
  /**
   * Starts as DEFAULT, so getPairs and the equality check in setData work before any value is set.
   */
  private EnvironmentVariablesData myData = EnvironmentVariablesData.DEFAULT;

  DockerKeyValueFieldWithBrowseButton() {
    // The text is only a rendering of myData; changes go through the dialog or setPairs.
    setEditable(false);
    addActionListener(e -> showDialog());
  }

  protected void showDialog() {
    MyDialog dialog = new MyDialog(this);
    dialog.setTitle(getDialogTitle());
    dialog.setEmptyText(getEmptyText());
    dialog.show();
  }

  @NotNull
  protected abstract String getDialogTitle();

  @NotNull
  protected abstract String getEmptyText();

  @NotNull
  protected String stringifyPairs(@NotNull Map<String, String> pairs) {
    // For example, {A=1, B=2} becomes "A=1; B=2" in map order.
    if (pairs.isEmpty()) {
      return "";
    }
    return pairs.entrySet().stream()
      .map(e -> e.getKey() + "=" + e.getValue())
      .collect(Collectors.joining("; "));
  }

  @NotNull
  public Map<String, String> getPairs() {
    return myData.getEnvs();
  }

  public void setPairs(@NotNull Map<String, String> pairs) {
    setData(EnvironmentVariablesData.create(pairs, false));
  }

  public void setData(@NotNull EnvironmentVariablesData data) {
    EnvironmentVariablesData oldData = myData;
    myData = data;
    // The text is always refreshed, but listeners hear about it only when the new data differ, so
    // repeating the same value sends no event.
    setText(stringifyPairs(data.getEnvs()));
    if (!oldData.equals(data)) {
      fireStateChanged();
    }
  }

  @NotNull
  public <T> List<T> mapPairs(@NotNull BiFunction<String, String, T> producer) {
    return getPairs().entrySet().stream()
      .map(e -> producer.apply(e.getKey(), e.getValue()))
      .collect(Collectors.toList());
  }

  /**
   * An insertion-ordered map keeps the table's row order; a later row with a duplicate name
   * overwrites the value but keeps the first row's position.
   */
  protected final void setPairs(@NotNull List<? extends EnvironmentVariable> fromDialog) {
    Map<String, String> result = new LinkedHashMap<>();
    for (EnvironmentVariable variable : fromDialog) {
      result.put(variable.getName(), variable.getValue());
    }
    setPairs(result);
  }

  protected static class MyDialog extends DialogWrapper {
    private final DockerKeyValueFieldWithBrowseButton myParent;
    private final EnvVariablesTable myEnvVariablesTable;
    private final JPanel myPanel;

    public MyDialog(DockerKeyValueFieldWithBrowseButton parent) {
      super(parent, true);
      myParent = parent;
      myPanel = new JPanel(new BorderLayout());
      myEnvVariablesTable = new EnvVariablesTable();
      myEnvVariablesTable.setValues(parent.mapPairs((key, value) -> new EnvironmentVariable(key, value, false)));
      myPanel.add(myEnvVariablesTable.getComponent(), BorderLayout.CENTER);
      // init runs last because it calls createCenterPanel, which must already return the built
      // panel.
      init();
    }

    public void setEmptyText(@NotNull String emptyText) {
      myEnvVariablesTable.getTableView().getEmptyText().setText(emptyText);
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
      return myPanel;
    }

    @Override
    protected void doOKAction() {
      // Commits a cell still being edited, otherwise its value would be missing from
      // getEnvironmentVariables.
      myEnvVariablesTable.stopEditing();
      // Only OK writes back; cancelling leaves the field's data unchanged.
      myParent.setPairs(myEnvVariablesTable.getEnvironmentVariables());
      super.doOKAction();
    }
  }
}
