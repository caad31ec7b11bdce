// Stand-in for the IDE's Python plug-in: base of Python inspections.
package com.jetbrains.python.inspections;

import com.intellij.codeInspection.LocalInspectionTool;

public abstract class PyInspection extends LocalInspectionTool {
}
