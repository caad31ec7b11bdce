package org.jetbrains.plugins.less.psi;

import org.jetbrains.annotations.Nullable;

/**
 * A mixin call, e.g. ".bordered(2px);" or "#ns > .m;".
 */
public interface LESSMixinInvocation extends LessStatement {
  /** The called mixin's name with its "." or "#" (without the namespaces), or null. */
  @Nullable
  String getMixinName();
}
