// Stand-in for the host IDE's platform: how completion orders its items (this host keeps the order items are added in).
package com.intellij.codeInsight.completion;

public abstract class CompletionSorter {
}
