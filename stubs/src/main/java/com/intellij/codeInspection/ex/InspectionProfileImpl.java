// Stand-in for the host IDE's platform: the inspection profile, the registered local inspections (localInspection) each on as
// registered (enabledByDefault); making it gives each inspection its display key, as the IDE does when it loads the tools.
package com.intellij.codeInspection.ex;

import com.intellij.codeInsight.daemon.HighlightDisplayKey;
import com.intellij.codeInspection.InspectionEngine;
import com.intellij.codeInspection.LocalInspectionEP;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import java.util.LinkedHashMap;
import java.util.Map;

public class InspectionProfileImpl {
  private final Map<String, InspectionToolWrapper> myTools = new LinkedHashMap<>();

  public InspectionProfileImpl() {
    for (LocalInspectionEP ep : InspectionEngine.LOCAL_INSPECTION_EP.getExtensionList()) {
      String shortName = InspectionEngine.getShortName(ep);
      myTools.putIfAbsent(shortName, new InspectionToolWrapper(ep));
      HighlightDisplayKey.findOrRegister(shortName);
    }
  }

  /** The registered inspection of this short name, null when none is. */
  public InspectionToolWrapper getInspectionTool(String shortName, Project project) { return myTools.get(shortName); }

  /** Whether the inspection of the key is registered and on (the profile is the same at every element). */
  public boolean isToolEnabled(HighlightDisplayKey key, PsiElement element) {
    InspectionToolWrapper tool = key == null ? null : myTools.get(key.getID());
    // Only the registration's default here; IntelliJ also applies the profile's settings and
    // scopes.
    return tool != null && tool.getExtension().enabledByDefault;
  }
}
