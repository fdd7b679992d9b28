/*
 * One-method gate that queryPayStatus takes to decide whether polling goes on.
 */
package com.obbedex.services.external.hex;

/**
 * Tells whether pay status polling may (still) run.
 */
public interface StatusChecker {
    boolean canQuery();
}
