/*
 * Abstract base with no members, extended by WAShareLinkContent.
 */
package com.wa.sdk.social.model;

public abstract class WAShareContent {
}
