package com.intellij.database.run.audit;

import com.intellij.database.datagrid.DataAuditor;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.run.session.BaseSessionView;

import org.jetbrains.annotations.NotNull;

/**
 * The auditor of a session's view: each statement the session runs goes into the view's history.
 */
public class SessionLogger implements DataAuditor {
  private final BaseSessionView<?, ?> myView;

  public SessionLogger(@NotNull BaseSessionView<?, ?> view) {
    myView = view;
  }

  @Override
  public void beforeStatement(@NotNull DataRequest.Context context) {
    // The entry is added in beforeStatement, not afterStatement, so it is shown whatever the
    // statement's outcome.
    myView.addRequestToHistory(context);
  }
}
