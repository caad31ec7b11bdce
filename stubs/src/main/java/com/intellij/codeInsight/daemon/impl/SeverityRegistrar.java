// Stand-in for the host IDE's platform: the severities marks can have and how each is drawn; no severities of the user's are kept
// here, so each standard severity is drawn with its standard attributes.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.editor.colors.CodeInsightColors;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.project.Project;

public class SeverityRegistrar {
  /**
   * A new registrar on every call, unlike the IDE, which keeps one per project.
   */
  public static SeverityRegistrar getSeverityRegistrar(Project project) { return new SeverityRegistrar(); }

  /** The attributes a user's own severity is drawn with; null for the standard ones (their highlight type's key says). */
  public TextAttributes getTextAttributesBySeverity(HighlightSeverity severity) { return null; }

  public HighlightInfoType.HighlightInfoTypeImpl getHighlightInfoTypeBySeverity(HighlightSeverity severity) {
    if (severity.compareTo(HighlightSeverity.ERROR) >= 0) return new HighlightInfoType.HighlightInfoTypeImpl(severity, CodeInsightColors.ERRORS_ATTRIBUTES);
    if (severity.compareTo(HighlightSeverity.WARNING) >= 0) return new HighlightInfoType.HighlightInfoTypeImpl(severity, CodeInsightColors.WARNINGS_ATTRIBUTES);
    if (severity.compareTo(HighlightSeverity.WEAK_WARNING) >= 0) return new HighlightInfoType.HighlightInfoTypeImpl(severity, CodeInsightColors.WEAK_WARNING_ATTRIBUTES);
    return new HighlightInfoType.HighlightInfoTypeImpl(severity, CodeInsightColors.INFORMATION_ATTRIBUTES);
  }
}
