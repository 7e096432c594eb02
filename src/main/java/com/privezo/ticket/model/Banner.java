/*
 * An empty model type with no fields or methods.
 */
package com.privezo.ticket.model;

public class Banner {
}
