package com.intellij.database.model.families;

import com.intellij.database.model.basic.BasicModElement;

public interface ModPositioningNamingFamily<E extends BasicModElement> extends ModNamingFamily<E>, PositioningNamingFamily<E> {
}
