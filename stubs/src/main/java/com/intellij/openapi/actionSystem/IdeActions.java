// Stand-in for the host IDE's platform: the ids of the IDE's own actions.
package com.intellij.openapi.actionSystem;

public interface IdeActions {
  String ACTION_EDITOR_USE_SOFT_WRAPS = "EditorToggleUseSoftWraps";
  String ACTION_FIND = "Find";
}
