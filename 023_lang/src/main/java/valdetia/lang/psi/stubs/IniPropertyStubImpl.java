package valdetia.lang.psi.stubs;

import com.intellij.psi.stubs.StubBase;
import com.intellij.psi.stubs.StubElement;

import valdetia.lang.psi.IniProperty;

public class IniPropertyStubImpl extends StubBase<IniProperty> implements IniPropertyStub
{
	private final String myKeyText;

	public IniPropertyStubImpl(StubElement parent, String keyText)
	{
		// Always of type PROPERTY; the key text is kept as given, null included.
		super(parent, IniStubElementTypes.PROPERTY);
		myKeyText = keyText;
	}

	@Override
	public String getKeyText()
	{
		return myKeyText;
	}
}
