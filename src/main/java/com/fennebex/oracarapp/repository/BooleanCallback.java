/*
 * Callback contract through which an asynchronous check hands back a single boolean result.
 */
package com.fennebex.oracarapp.repository;

public interface BooleanCallback {
   void onResult(boolean value);
}
