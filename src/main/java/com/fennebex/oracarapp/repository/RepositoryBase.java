package com.fennebex.oracarapp.repository;

public abstract class RepositoryBase {
}
