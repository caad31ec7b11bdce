package org.jetbrains.plugins.less.psi.impl;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.navigation.ItemPresentation;
import com.intellij.psi.PsiElement;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.util.IncorrectOperationException;

import icons.LessIcons;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.less.psi.LESSMixin;
import org.jetbrains.plugins.less.psi.LessRuleset;
import org.jetbrains.plugins.less.psi.stubs.LessMixinStub;

/**
 * A mixin definition: ".name(parameters) when (guard) { ... }".
 */
public class LESSRegularMixin extends StubBasedPsiElementBase<LessMixinStub>
  implements LESSMixin, LessRuleset, StubBasedPsiElement<LessMixinStub> {
  /**
   * Built from a tree node while parsing; the other constructor builds from an index stub.
   */
  public LESSRegularMixin(@NotNull ASTNode node) {
    super(node);
  }

  @SuppressWarnings("rawtypes")
  public LESSRegularMixin(@NotNull LessMixinStub stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  @Nullable
  public LESSMixinName getNameElement() {
    return findChildByClass(LESSMixinName.class);
  }

  @Override
  public String getName() {
    LessMixinStub stub = getStub();
    // With a stub, the name comes without loading the tree; it keeps its "." or "#".
    if (stub != null) return stub.getName();
    LESSMixinName name = getNameElement();
    // Empty, never null, when the parse has no name element.
    return name == null ? "" : name.getText();
  }

  /** Renames the mixin; the new name may come with or without its "." or "#". */
  @Override
  public PsiElement setName(@NotNull String name) throws IncorrectOperationException {
    LESSMixinName nameElement = getNameElement();
    // The name element's last child is the token that holds the identifier; without it, renaming
    // throws.
    ASTNode identifier = nameElement == null ? null : nameElement.getNode().getLastChildNode();
    if (identifier == null) throw new IncorrectOperationException("No name to change");
    // Drops one leading "." or "#", so ".new", "#new" and "new" all give "new".
    String bare = name.startsWith(".") || name.startsWith("#") ? name.substring(1) : name;
    // A hash token holds its "#" in its own text, so it is put back. Any other token gets the bare
    // name, keeping the mixin's kind: "#old" renamed to ".new" becomes "#new".
    String prefix = identifier.getElementType() == CssElementTypes.CSS_HASH ? "#" : "";
    ((LeafElement)identifier).rawReplaceWithText(prefix + bare);
    return this;
  }

  @Nullable
  @Override
  public LessParameterList getParameterListElement() {
    // Null only when the definition has no parameter list child.
    return findChildByClass(LessParameterList.class);
  }

  @Override
  public int getTextOffset() {
    LESSMixinName name = getNameElement();
    // Navigation lands on the name, not the start of the definition.
    return name != null ? name.getTextOffset() : super.getTextOffset();
  }

  @Override
  public ItemPresentation getPresentation() {
    return new LessPresentation(getName(), getContainingFile(), LessIcons.Mixin);
  }

  @Override
  public String toString() {
    return "LESSRegularMixin(" + getName() + ")";
  }
}
