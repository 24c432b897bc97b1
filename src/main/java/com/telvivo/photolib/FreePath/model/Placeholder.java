/*
 * Empty final class that serves as the value type of CollageLayoutModel.itemsByName.
 */
package com.telvivo.photolib.FreePath.model;

public final class Placeholder {
}
