/*
 * Turns a class's simple name into a statistics key by prefixing it and stripping a trailing
 * Action or Editor. For action events it appends a place kind when the event's place ends in
 * Toolbar or Popup.
 */
package com.intellij.docker.stats;

import com.intellij.docker.view.DockerRuntimeEditorBase;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.util.text.StringUtil;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds usage statistics keys for Docker actions and runtime editors.
 */
public class DockerUsageKind {
  private enum ActionPlaceKind {
    TOOLBAR("Toolbar"),
    POPUP("Popup");

    private final String mySuffix;

    ActionPlaceKind(@NotNull String suffix) {
      mySuffix = suffix;
    }

    public boolean matchesPlace(@NotNull String place) {
      return place.endsWith(mySuffix);
    }

    @Nullable
    public static ActionPlaceKind getPlaceKind(@NotNull AnActionEvent event) {
      // No place can end with both suffixes, so at most one constant matches; any other place
      // yields null.
      return Arrays.stream(values())
        .filter(v -> v.matchesPlace(event.getPlace()))
        .findAny()
        .orElse(null);
    }
  }

  /**
   * @param action action being performed
   * @param event  action event
   */
  public static String forActionPerformed(@NotNull AnAction action, @NotNull AnActionEvent event) {
    String baseName = forActionPerformed(action);

    ActionPlaceKind placeKind = ActionPlaceKind.getPlaceKind(event);
    // The constant's name is appended, not its suffix, so RefreshAction fired from a place ending
    // in Popup gives docker.action.Refresh.POPUP.
    return placeKind == null ? baseName : baseName + '.' + placeKind.name();
  }

  /**
   * @param editor instance being used
   */
  public static String forRuntimeEditorSave(@NotNull DockerRuntimeEditorBase editor) {
    return "docker.tabs.save." + trimClassSuffix(editor, "Editor");
  }

  private static String forActionPerformed(@NotNull AnAction action) {
    return "docker.action." + trimClassSuffix(action, "Action");
  }

  private static String trimClassSuffix(@NotNull Object subject, @NotNull String classSuffix) {
    // Only a trailing suffix is removed, so RefreshAction becomes Refresh while ActionHolder stays
    // unchanged.
    return StringUtil.trimEnd(subject.getClass().getSimpleName(), classSuffix);
  }

}
