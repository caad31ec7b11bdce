// Stand-in for the host IDE's platform: identifies a write transaction a change belongs to.
package com.intellij.openapi.application;

public abstract class TransactionId {
}
