// Stand-in for the IDE's Python plug-in: loads what refers to a value (a frame accessor may have none).
package com.jetbrains.python.debugger;

public class PyReferrersLoader {
}
