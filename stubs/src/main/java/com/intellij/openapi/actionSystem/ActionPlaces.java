// Stand-in for the host IDE's platform: the places an action is shown in.
package com.intellij.openapi.actionSystem;

public final class ActionPlaces {
  public static final String UNKNOWN = "unknown";
  public static final String RUNNER_TOOLBAR = "RunnerToolbar";
  public static final String MAIN_MENU = "MainMenu";
  public static final String PROJECT_VIEW_POPUP = "ProjectViewPopup";
  public static final String EDITOR_POPUP = "EditorPopup";

  private ActionPlaces() { }

  /** A context menu (a place whose name ends in "Popup"). */
  public static boolean isPopupPlace(String place) { return place != null && place.endsWith("Popup"); }
}
