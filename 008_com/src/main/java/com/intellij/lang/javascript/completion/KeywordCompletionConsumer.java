package com.intellij.lang.javascript.completion;

/**
 * Takes the keywords a dialect offers at a place, each with its priority and whether a space (or tab) follows it.
 */
public interface KeywordCompletionConsumer {
  /**
   * All the names of one call share the priority and the flag.
   */
  void consume(JSLookupPriority priority, boolean followedByTabOrSpace, String... names);
}
