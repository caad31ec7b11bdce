// Stand-in for the host's Ruby plug-in: a Ruby element that holds declarations (a class or a module), with only the members the parts call.
package org.jetbrains.plugins.ruby.ruby.lang.psi.holders;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public interface RContainer extends RPsiElement {
  /** The plain name, as written in the declaration. */
  String getName();
}
