package com.intellij.javascript.nodejs.debug;

import com.intellij.javascript.debugger.CommandLineDebugConfigurator;

/** The configurator of a Node.js debug session: scripts started by the run get the debugger's options. */
public interface NodeDebugCommandLineConfigurator extends CommandLineDebugConfigurator {
}
