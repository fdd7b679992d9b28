/*
 * Callback for a reply body or null, called on the request's own thread.
 */
package com.obbedex.services.external.hex;

/**
 * Gets a reply body, or null when there is none, with the request's tag. Runs on the request's
 * thread.
 */
interface HttpCallback {
    boolean onResponse(String result, String tag);
}
