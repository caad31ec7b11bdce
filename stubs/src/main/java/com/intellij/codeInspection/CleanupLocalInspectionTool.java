// Stand-in for the host IDE's platform: marks an inspection whose fixes the code cleanup applies.
package com.intellij.codeInspection;

public interface CleanupLocalInspectionTool {
}
