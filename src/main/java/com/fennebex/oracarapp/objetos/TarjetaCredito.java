package com.fennebex.oracarapp.objetos;

/**
 * Clase que representa una tarjeta de credito, con todos sus datos
 *
 */
public class TarjetaCredito {
	/**
	 * The card number is a long, so leading zeros are not kept and values above Long.MAX_VALUE (19
	 * digits) cannot be stored.
	 */
	private long idTarjeta, numero;
	/**
	 * Held as an int, so a code such as "012" is stored as 12 and must be zero-padded again for
	 * display.
	 */
	private int codigoCVV2;
	/**
	 * The expiry date is free text; this class checks no format.
	 */
	private String valided;

	/**
	 * Constructor vacio
	 */
    public TarjetaCredito(){}

	/**
	 * Constructor con el id de tarjeta
	 * @param idTarjeta Id de la tarjeta
     */
	public TarjetaCredito(long idTarjeta)
	{
		this.idTarjeta = idTarjeta;
	}

	/**
	 * @return devuelve el id de la tarjeta
     */
	public long getIdTarjeta() {
		return idTarjeta;
	}

	/**
	 * Setea el id de la tarjeta
	 * @param idTarjeta id de la tarjeta a = a la variable miembro
     */
	public void setIdTarjeta(long idTarjeta) {
		this.idTarjeta = idTarjeta;
	}

	/**
	 * @return devuelve el número de la tarjeta
     */
	public long getNumero() {
		return numero;
	}

	/**
	 * Setea el numero de la tarjeta
	 * @param numero valor a = a la variable miembro
     */
	public void setNumero(long numero) {
		this.numero = numero;
	}

	/**
	 * @return Devuelve el número del cvv2 de la tarjeta
     */
	public int getCodigoCVV2() {
		return codigoCVV2;
	}

	/**
	 * Setea el codigo del cvv2 de la tarjeta
	 * @param codigoCVV2 valor a = a la variable miembro
     */
	public void setCodigoCVV2(int codigoCVV2) {
		this.codigoCVV2 = codigoCVV2;
	}

	/**
	 * @return devuelve la fecha de caducidad de la tarjeta
     */
	public String getValided() {
		return valided;
	}

	/**
	 * Setea la fecha de caducidad de la tarjeta
	 * @param valided fecha de caducidad
     */
	public void setValided(String valided) {
		this.valided = valided;
	}
}
