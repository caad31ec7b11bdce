// Stand-in for the host IDE's platform: the data keys of version control's views (the selected changes and change lists).
package com.intellij.openapi.vcs;

import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.vcs.changes.Change;
import com.intellij.openapi.vcs.changes.ChangeList;

public interface VcsDataKeys {
  DataKey<Change[]> CHANGES = DataKey.create("vcs.Changes");
  DataKey<ChangeList[]> CHANGE_LISTS = DataKey.create("vcs.ChangeList");
}
