package com.jetbrains.python.remote;

/**
 * How a synchronizer checks that a project can be synchronized: only checking, or setting the synchronization up where it can.
 */
public interface PySyncCheckStrategy {
}
