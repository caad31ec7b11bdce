package com.intellij.database.model.basic;



/**
 * Declares no members beyond BasicNamespace.
 */
public interface BasicMateNamespace extends BasicNamespace {
}
