// Stand-in for the host IDE's platform: where completion runs, as the statisticians see it.
package com.intellij.codeInsight.completion;

public class CompletionLocation {
  private final CompletionParameters myParameters;

  public CompletionLocation(CompletionParameters parameters) {
    myParameters = parameters;
  }

  public CompletionParameters getCompletionParameters() { return myParameters; }
}
