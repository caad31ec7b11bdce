package valdetia.lang.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import valdetia.lang.psi.IniKey;
import valdetia.lang.psi.IniKeyName;
import valdetia.lang.psi.Visitor;

import org.jetbrains.annotations.NotNull;

public class IniKeyImpl extends IniPsiElementImpl implements IniKey
{
	public IniKeyImpl(@NotNull ASTNode node)
	{
		super(node);
	}

	@NotNull
	@Override
	public IniKeyName getIniKeyName()
	{
		return findNotNullChildByClass(IniKeyName.class);
	}

	@Override
	public void accept(@NotNull PsiElementVisitor visitor)
	{
		if(visitor instanceof Visitor)
		{
			((Visitor) visitor).visitIniKey(this);
		}
		else
		{
			// A visitor that is not a Visitor goes on to IniPsiElementImpl.accept and from there
			// to visitElement.
			super.accept(visitor);
		}
	}
}
