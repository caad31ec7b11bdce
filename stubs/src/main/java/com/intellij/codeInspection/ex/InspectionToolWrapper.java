// Stand-in for the host IDE's platform: a profile's entry for one registered inspection, creating the tool when asked.
package com.intellij.codeInspection.ex;

import com.intellij.codeInspection.LocalInspectionEP;
import com.intellij.codeInspection.LocalInspectionTool;

public class InspectionToolWrapper {
  private final LocalInspectionEP myEP;

  InspectionToolWrapper(LocalInspectionEP ep) { myEP = ep; }

  public LocalInspectionTool getTool() { return myEP.getInstance(); }

  LocalInspectionEP getExtension() { return myEP; }
}
