// Stand-in for the host's Ruby plug-in: a Ruby module declaration, with only the members the parts call.
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules;

import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

public interface RModule extends RContainer {
  /** The name with its enclosing modules ("A::B"), or null when it cannot be told. */
  String getQualifiedName();
}
