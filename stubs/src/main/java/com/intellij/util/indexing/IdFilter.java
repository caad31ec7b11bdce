// Stand-in for the host IDE's platform: narrows index lookups to some files by their ids (not used by this host's indexes).
package com.intellij.util.indexing;

public abstract class IdFilter {
}
