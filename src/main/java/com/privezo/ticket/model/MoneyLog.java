/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.privezo.ticket.model;

public class MoneyLog {
}
