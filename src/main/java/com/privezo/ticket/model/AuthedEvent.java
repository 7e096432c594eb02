package com.privezo.ticket.model;

/**
 * Posted once a login has saved its token.
 */
public class AuthedEvent {
}
