package com.intellij.database.run.session;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.DataKey;

/**
 * A session that runs requests against a data source for the views attached to it (consoles, grids); a view's data context
 * gives its session under {@link #SESSION_KEY}.
 */
public interface Session extends Disposable {
  /**
   * Views and readers must share this constant; the key is matched by its name.
   */
  DataKey<Session> SESSION_KEY = DataKey.create("DATABASE_SESSION");
}
