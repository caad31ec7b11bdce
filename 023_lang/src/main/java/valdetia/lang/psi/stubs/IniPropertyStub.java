package valdetia.lang.psi.stubs;

import com.intellij.psi.stubs.StubElement;

import valdetia.lang.psi.IniProperty;

/**
 * The stub of a property: the text of its whole key.
 */
public interface IniPropertyStub extends StubElement<IniProperty>
{
	/**
	 * The whole key, indexes included.
	 */
	String getKeyText();
}
