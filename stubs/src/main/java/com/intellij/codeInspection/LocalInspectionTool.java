// Stand-in for the host IDE's platform: base of the inspections that check one file.
package com.intellij.codeInspection;

public abstract class LocalInspectionTool {
}
