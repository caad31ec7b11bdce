package valdetia.lang.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import valdetia.lang.psi.IniValue;
import valdetia.lang.psi.Visitor;

import org.jetbrains.annotations.NotNull;

public class IniValueImpl extends IniPsiElementImpl implements IniValue
{
	public IniValueImpl(@NotNull ASTNode node)
	{
		super(node);
	}

	@Override
	public void accept(@NotNull PsiElementVisitor visitor)
	{
		if(visitor instanceof Visitor)
		{
			((Visitor) visitor).visitIniValue(this);
		}
		else
		{
			// Other visitors fall back to visitElement through IniPsiElementImpl.
			super.accept(visitor);
		}
	}
}
