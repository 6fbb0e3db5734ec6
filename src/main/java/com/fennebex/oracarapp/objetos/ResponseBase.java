package com.fennebex.oracarapp.objetos;

/**
 * Empty abstract base that adds no fields or behaviour.
 */
public abstract class ResponseBase {
    // Clase abstracta sin contenido propio.
}
