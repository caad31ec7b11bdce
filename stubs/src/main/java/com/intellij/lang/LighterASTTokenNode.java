// Stand-in for the host IDE's platform: a token of a light tree, with its text.
package com.intellij.lang;

public interface LighterASTTokenNode extends LighterASTNode {
  CharSequence getText();
}
