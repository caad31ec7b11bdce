// Stand-in for the host IDE's platform: the base of hand-written lexers.
package com.intellij.lexer;

public abstract class LexerBase extends Lexer {
}
