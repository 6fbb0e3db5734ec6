/*
 * Abstract base class with no fields or methods of its own.
 */
package com.fennebex.oracarapp.repository;

public abstract class RepositoryBase {
}
