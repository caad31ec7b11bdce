// Stand-in for the host IDE's platform: a named list of changes.
package com.intellij.openapi.vcs.changes;

import java.util.Collection;

public interface ChangeList {
  String getName();
  Collection<Change> getChanges();
}
