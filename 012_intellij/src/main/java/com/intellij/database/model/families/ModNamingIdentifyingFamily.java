package com.intellij.database.model.families;

import com.intellij.database.model.basic.BasicModElement;

public interface ModNamingIdentifyingFamily<E extends BasicModElement> extends ModNamingFamily<E>, NamingIdentifyingFamily<E> {
}
