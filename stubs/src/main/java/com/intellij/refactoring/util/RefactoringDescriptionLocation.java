// Stand-in for the host IDE's platform: an element described in a refactoring's message, with or without its parent.
package com.intellij.refactoring.util;

import com.intellij.psi.ElementDescriptionLocation;

public final class RefactoringDescriptionLocation extends ElementDescriptionLocation {
  public static final RefactoringDescriptionLocation WITH_PARENT = new RefactoringDescriptionLocation(true);
  public static final RefactoringDescriptionLocation WITHOUT_PARENT = new RefactoringDescriptionLocation(false);

  private final boolean myWithParent;

  private RefactoringDescriptionLocation(boolean withParent) {
    myWithParent = withParent;
  }

  public boolean includeParent() { return myWithParent; }
}
