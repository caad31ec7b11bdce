// Stand-in for the host IDE's platform: where an action goes in a group: first, last, or before or after an action (by id).
package com.intellij.openapi.actionSystem;

public class Constraints {
  public static final Constraints FIRST = new Constraints(Anchor.FIRST, null);
  public static final Constraints LAST = new Constraints(Anchor.LAST, null);

  final Anchor myAnchor;
  final String myRelativeToActionId;

  public Constraints(Anchor anchor, String relativeToActionId) {
    myAnchor = anchor;
    myRelativeToActionId = relativeToActionId;
  }
}
