// Stand-in for the host's Ruby plug-in: a visitor that walks a Ruby subtree and is told of each Ruby identifier, with only the members the parts call.
package org.jetbrains.plugins.ruby.ruby.lang.psi.visitors;

import com.intellij.psi.PsiRecursiveElementVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

public abstract class RubyRecursiveElementVisitor extends PsiRecursiveElementVisitor {
  /** Called for each identifier met; by default the walk goes on into it. */
  public void visitRIdentifier(RIdentifier identifier) {
    visitElement(identifier);
  }
}
