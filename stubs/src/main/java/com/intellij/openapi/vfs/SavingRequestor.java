// Stand-in for the host IDE's platform: marks the requestor of a change that saves a document.
package com.intellij.openapi.vfs;

public interface SavingRequestor { }
