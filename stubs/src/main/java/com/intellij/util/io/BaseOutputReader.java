// Stand-in for the host IDE's platform: how a process handler reads a process's output: as it comes (in pieces), or line by line.
package com.intellij.util.io;

public final class BaseOutputReader {
  private BaseOutputReader() { }

  public static class Options {
    /** The output as it comes, in pieces of any length. */
    public static final Options BLOCKING = new Options(false, false);

    private final boolean mySplitToLines;
    private final boolean myMostlySilent;

    protected Options(boolean splitToLines, boolean mostlySilent) {
      mySplitToLines = splitToLines;
      myMostlySilent = mostlySilent;
    }

    /** Whether each piece handed on is one line (with its line break). */
    public boolean splitToLines() { return mySplitToLines; }

    /** Whether the process prints little and runs long (a server): nothing waits for its end. */
    public boolean isMostlySilent() { return myMostlySilent; }

    /** A process that prints little and runs long (a server): its output line by line. */
    public static Options forMostlySilentProcess() { return new Options(true, true); }
  }
}
