package com.fennebex.oracarapp.objetos;

import java.io.Serializable;

/**
 * One entry of a wallet top-up reply (RespuestaVoidRecarga). The app reads only the reply's result
 * code, and loads the new balance on its own.
 */
public class Saldo implements Serializable {
}
