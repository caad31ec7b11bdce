package valdetia.lang.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import valdetia.lang.psi.IniPsiElement;
import valdetia.lang.psi.Visitor;

import org.jetbrains.annotations.NotNull;

/**
 * Base of every tree element but the property; other visitors get visitElement from
 * ASTWrapperPsiElement.
 */
public class IniPsiElementImpl extends ASTWrapperPsiElement implements IniPsiElement
{
	public IniPsiElementImpl(@NotNull ASTNode node)
	{
		super(node);
	}

	@Override
	public void accept(@NotNull PsiElementVisitor visitor)
	{
		if(visitor instanceof Visitor)
		{
			((Visitor) visitor).visitIniPsiElement(this);
		}
		else
		{
			super.accept(visitor);
		}
	}
}
