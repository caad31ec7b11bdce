// Stand-in for the host IDE's platform: a process listener that does nothing until a subclass says.
package com.intellij.execution.process;

public abstract class ProcessAdapter implements ProcessListener {
}
