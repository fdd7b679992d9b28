/*
 * Holds the signed-in user's id and token as static fields shared by the whole process.
 */
package com.obbedex.services.external.hex;

/**
 * The signed-in user, set by the caller once signed in.
 */
public class LoginSession {
    public static String userId;
    /**
     * NetClient.send checks this before any request that needs a login; while it is empty, that
     * request is never sent.
     */
    public static String loginToken;
}
