// Stand-in for the host IDE's platform: marks a language that may be injected into other languages' text.
package com.intellij.lang;

public interface InjectableLanguage {
}
