// Stand-in for the IDE's Python plug-in: a process handler that tells the debugger how its process's file positions map to the
// project's.
package com.jetbrains.python.debugger;

public interface PositionConverterProvider {
  PyPositionConverter createPositionConverter(PyDebugProcess debugProcess);
}
