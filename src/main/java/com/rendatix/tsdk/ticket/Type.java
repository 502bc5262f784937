package com.rendatix.tsdk.ticket;

/**
 * Kind of a ticket filed with the tsdk service.
 */
public enum Type {
    BUG
}
