/*
 * Result type with no fields of its own beyond those of WAResult.
 */
package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

public class WAFBGraphObjectResult extends WAResult {
}
