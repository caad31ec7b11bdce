// Stand-in for the host's Ruby plug-in: a Ruby class declaration, with only the members the parts call.
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes;

import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

public interface RClass extends RContainer {
  /** The name with its enclosing modules ("A::B::C"), or null when it cannot be told. */
  String getQualifiedName();
}
