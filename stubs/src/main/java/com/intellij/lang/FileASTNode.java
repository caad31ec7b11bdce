// Stand-in for the host IDE's platform: the root node of a file's tree.
package com.intellij.lang;

public interface FileASTNode extends ASTNode {
}
