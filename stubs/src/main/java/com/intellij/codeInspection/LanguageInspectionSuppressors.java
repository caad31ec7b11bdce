// Stand-in for the host IDE's platform: the inspection suppressors registered per language (lang.inspectionSuppressor).
package com.intellij.codeInspection;

import com.intellij.lang.LanguageExtension;

public final class LanguageInspectionSuppressors extends LanguageExtension<InspectionSuppressor> {
  public static final LanguageInspectionSuppressors INSTANCE = new LanguageInspectionSuppressors();

  private LanguageInspectionSuppressors() { super("com.intellij.lang.inspectionSuppressor"); }
}
