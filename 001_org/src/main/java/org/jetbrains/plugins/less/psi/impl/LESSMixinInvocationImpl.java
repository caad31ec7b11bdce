package org.jetbrains.plugins.less.psi.impl;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.less.psi.LESSMixinInvocation;

/**
 * A plain composite node, not stub-based, so calls are not indexed.
 */
public class LESSMixinInvocationImpl extends LessElementImpl implements LESSMixinInvocation {
  public LESSMixinInvocationImpl(IElementType type) {
    super(type);
  }

  @Nullable
  @Override
  public String getMixinName() {
    LESSMixinName name = PsiTreeUtil.getChildOfType(this, LESSMixinName.class);
    // All whitespace is dropped, so ". a" gives ".a", comparable to mixin index keys. Null when
    // the call has no name child.
    return name == null ? null : name.getText().replaceAll("\\s+", "");
  }
}
