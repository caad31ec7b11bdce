/*
 * PSI element for a Sass/SCSS variable declaration, backed by either a stub or an AST node. The
 * name and global flag are read from the stub when one exists. Otherwise they are derived from the
 * tree: the name from a leading variable child, and globality from whether the parent is a ruleset
 * list. Renaming, text offset and navigation all go through that leading child, and Sass/SCSS
 * visitors get a dedicated callback.
 */
package org.jetbrains.plugins.scss.psi;

import com.intellij.icons.AllIcons;
import com.intellij.lang.ASTNode;
import com.intellij.navigation.ItemPresentation;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.css.CssRulesetList;
import com.intellij.psi.css.CssTermList;
import com.intellij.psi.css.impl.CssNamedItemPresentation;
import com.intellij.psi.css.impl.stubs.base.CssNamedStubElementType;
import com.intellij.psi.css.impl.stubs.base.StylesheetVariableDeclarationStub;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SassScssVariableDeclarationImpl extends ScssNamedStubElement<StylesheetVariableDeclarationStub> implements SassScssVariableDeclaration
{
	public SassScssVariableDeclarationImpl(@NotNull final StylesheetVariableDeclarationStub stub, @NotNull final CssNamedStubElementType nodeType)
	{
		super(stub, nodeType);
	}

	public SassScssVariableDeclarationImpl(@NotNull final ASTNode astNode)
	{
		super(astNode);
	}

	@Override
	@NotNull
	public String getName()
	{
		final StylesheetVariableDeclarationStub stub = getStub();
		if(stub != null)
		{
			return stub.getName();
		}
		final SassScssVariableImpl nameIdentifier = getNameIdentifier();
		// Falls back to an empty string instead of null when the first child is not a variable, so
		// the @NotNull contract holds.
		return nameIdentifier != null ? nameIdentifier.getName() : "";
	}

	@Override
	public boolean isGlobal()
	{
		final StylesheetVariableDeclarationStub stub = getStub();
		if(stub != null)
		{
			return stub.isGlobal();
		}
		// A declaration whose direct parent is a ruleset list counts as global. A declaration
		// nested anywhere else does not.
		return getParent() instanceof CssRulesetList;
	}

	@Override
	@Nullable
	public SassScssVariableImpl getNameIdentifier()
	{
		final PsiElement firstChild = getFirstChild();
		// Only the very first child is checked, so a variable that appears after any other child
		// is not treated as the name.
		return firstChild instanceof SassScssVariableImpl ? (SassScssVariableImpl) firstChild : null;
	}

	@Override
	@Nullable
	public PsiElement getValue()
	{
		return PsiTreeUtil.getChildOfType(this, CssTermList.class);
	}

	@Override
	public PsiElement setName(@NonNls @NotNull final String newName) throws IncorrectOperationException
	{
		final SassScssVariableImpl namedElement = getNameIdentifier();
		if(namedElement != null)
		{
			// With no name identifier the rename is skipped without error, and this element is
			// still returned.
			namedElement.setName(newName);
		}
		return this;
	}

	@Override
	public int getTextOffset()
	{
		final PsiElement element = getNameIdentifier();
		// Pointing the offset at the name makes navigation land on the variable name rather than
		// the start of the declaration.
		return element != null? element.getTextOffset() : super.getTextOffset();
	}

	@Override
	public void accept(@NotNull final PsiElementVisitor visitor)
	{
		if(visitor instanceof SASSSCSSElementVisitor)
		{
			((SASSSCSSElementVisitor) visitor).visitVariableDeclaration(this);
			// Returning here stops the generic super.accept path from also running for a Sass/SCSS
			// visitor.
			return;
		}
		super.accept(visitor);
	}

	@Override
	public Icon getIcon(final int flags)
	{
		return AllIcons.Nodes.Variable;
	}

	@NotNull
	@Override
	public ItemPresentation getPresentation()
	{
		return new CssNamedItemPresentation(this);
	}

}
