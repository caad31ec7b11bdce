// Stand-in for the host IDE's platform: base of the inspections that check one file: the visitor the host hands each element of the
// file to, and the name the inspection is known by (in suppression comments, the settings and the problems' reports).
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

public abstract class LocalInspectionTool {
  /** The visitor that reports the problems it finds into the holder; none by default. */
  public PsiElementVisitor buildVisitor(ProblemsHolder holder, boolean isOnTheFly) {
    return new PsiElementVisitor() {
      @Override
      public void visitElement(PsiElement element) { }
    };
  }

  /** The visitor for one run over a file (the session); the one above unless the inspection needs the session. */
  public PsiElementVisitor buildVisitor(ProblemsHolder holder, boolean isOnTheFly, LocalInspectionToolSession session) {
    return buildVisitor(holder, isOnTheFly);
  }

  /** The name shown in the settings' list of inspections. */
  public String getDisplayName() { return getShortName(); }

  /** How strongly its problems are shown unless a profile says otherwise. */
  public com.intellij.codeHighlighting.HighlightDisplayLevel getDefaultLevel() { return com.intellij.codeHighlighting.HighlightDisplayLevel.WARNING; }

  /** The panel of its options in the settings; none by default. */
  public javax.swing.JComponent createOptionsPanel() { return null; }

  /** Reads its options from the profile's element; nothing to read by default. */
  public void readSettings(org.jdom.Element node) throws com.intellij.openapi.util.InvalidDataException { }

  /** Writes its options into the profile's element. */
  public void writeSettings(org.jdom.Element node) throws com.intellij.openapi.util.WriteExternalException { }

  /** The id suppression comments name: the short name. */
  public String getID() { return getShortName(); }

  /** Whether the tool's problems at the element are turned off, beyond the language's suppressors (none by default). */
  public boolean isSuppressedFor(PsiElement element) { return false; }

  /** The short name an inspection class is known by by default: its simple name without "Inspection" at its end. */
  public static String calcShortNameFromClass(Class<? extends LocalInspectionTool> aClass) {
    return InspectionProfileEntry.getShortName(aClass.getSimpleName());
  }

  /** The class's name without "Inspection" at its end, unless the inspection says otherwise. */
  public String getShortName() {
    String name = getClass().getSimpleName();
    return name.endsWith("Inspection") ? name.substring(0, name.length() - "Inspection".length()) : name;
  }
}
