/*
 * Declares an empty final class with no members or behavior.
 */
package dev.zero.application.network.common;

public final class RestService$$ExternalSyntheticBackport1 {}
