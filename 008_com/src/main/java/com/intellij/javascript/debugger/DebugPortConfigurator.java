package com.intellij.javascript.debugger;

/** A debug configurator that gives node its debug port as options of its own (e.g. {@code --inspect-brk=9229}). */
public interface DebugPortConfigurator extends CommandLineDebugConfigurator {
}
