package com.intellij.lang.javascript.inspections;

/** The inspection the annotator's duplicate checks report under; here only the name it is known by. */
public class JSDuplicatedDeclarationInspection {
  /**
   * The reports carry this string as their ID, so changing it changes what they are known by.
   */
  public static final String SHORT_NAME = "JSDuplicatedDeclaration";
}
