package com.intellij.database.view.ui;

import com.intellij.database.psi.DbDataSource;
import com.intellij.database.util.SearchPath;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows the statement an action is about to run on a data source (in the search path it switches to) and lets the user edit it
 * before OK.
 */
public class DatabasePreviewDialog extends DialogWrapper {
  private final DbDataSource myDataSource;
  private final @Nullable SearchPath mySearchPath;
  private final String myDescription;
  private final JTextArea myStatement;
  private final List<?> myParameters;

  public DatabasePreviewDialog(@NotNull Project project,
                               @NotNull DbDataSource dataSource,
                               @Nullable SearchPath searchPath,
                               @NotNull String title,
                               @NotNull String description,
                               @NotNull String statement,
                               @NotNull List<?> parameters) {
    super(project, true);
    myDataSource = dataSource;
    mySearchPath = searchPath;
    myDescription = description;
    // The user edits this text area, and getStatement reads it back.
    myStatement = new JTextArea(statement);
    myParameters = parameters;
    setTitle(title);
    // init builds the center panel, which reads the description and the statement, so it must come
    // after they are set.
    init();
  }

  public @NotNull DbDataSource getDataSource() {
    return myDataSource;
  }

  public @Nullable SearchPath getSearchPath() {
    return mySearchPath;
  }

  public @NotNull List<?> getParameters() {
    // The parameters are neither shown nor edited; they are returned as given.
    return myParameters;
  }

  /**
   * The statement as the user left it.
   */
  public @NotNull String getStatement() {
    return myStatement.getText();
  }

  /**
   * The statement: the user edits it first.
   */
  @Override
  public @Nullable JComponent getPreferredFocusedComponent() {
    return myStatement;
  }

  @Override
  protected @Nullable JComponent createCenterPanel() {
    JPanel panel = new JPanel(new BorderLayout());
    // An empty description adds no label.
    if (!myDescription.isEmpty()) panel.add(new JLabel(myDescription), BorderLayout.NORTH);
    panel.add(myStatement, BorderLayout.CENTER);
    return panel;
  }
}
