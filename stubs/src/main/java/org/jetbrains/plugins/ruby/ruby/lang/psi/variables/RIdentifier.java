// Stand-in for the host's Ruby plug-in: an identifier in Ruby code, whose references resolve to what it names, with only the members the parts call.
package org.jetbrains.plugins.ruby.ruby.lang.psi.variables;

import com.intellij.psi.PsiElementVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyRecursiveElementVisitor;

public interface RIdentifier extends RPsiElement {
  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof RubyRecursiveElementVisitor) {
      ((RubyRecursiveElementVisitor)visitor).visitRIdentifier(this);
    } else {
      visitor.visitElement(this);
    }
  }
}
