package com.mibedor.wander.dao;

/**
 * Stored as its name in Content.contentType.
 */
public enum ContentType {
    DEAL,
    STORE
}
