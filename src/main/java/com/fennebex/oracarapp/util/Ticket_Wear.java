/*
 * Builds the view for one parking ticket from the shared list Config.LISTADO_APARCAMIENTOS,
 * showing its registration, its zone image, its end time and a countdown to that end time that
 * updates once per second. getTicket fills the view from the entry at the given index, attaches a
 * click handler and starts the countdown through comenzarHilo. getParametros only has a value
 * after getTicket has run. The click handler copies the ticket's data into Config's static fields
 * before it opens either the extension/finish screen or an over-limit screen, so those screens
 * read their input from Config. Every getTicket call replaces the view, text fields, end date and
 * timer held in fields, so an instance counts down only the last ticket it built.
 */
package com.fennebex.oracarapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennebex.oracarapp.ActivitysResultado.ActivityAparcamientoIncorrecto;
import com.fennebex.oracarapp.Config;
import com.fennebex.oracarapp.R;
import com.fennebex.oracarapp.activitys.EleccionProrrogaFinalizarAparcamientoActivity;
import com.fennebex.utilidadesandroidwear.objetos.Localidad;
import com.fennebex.utilidadesandroidwear.objetos.Operacion;

import java.util.Timer;
import java.util.TimerTask;

public class Ticket_Wear {

	LinearLayout.LayoutParams parametros;
	Activity context;
	Timer timer;
	TextView textoCuenta, matricula, fecha;
	/**
	 * End time of the ticket, set in getTicket and read on every timer tick. It must be set before
	 * comenzarHilo starts.
	 */
	DateTime fechaDate;
	View view;

	public Ticket_Wear(Activity context) {
		this.context = context;
	}

	public View getTicket(final int finalPosicion) {

		view = ((LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.ticket_aparcamiento, null, false);
		// Each ticket takes the full width and one full screen height, with a 1 dp gap above it.
		parametros = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				Medidas.screenHeigtht(context));
		parametros.topMargin = (int) Util.dpToPixel(1f, context);

		fecha = view.findViewById(R.id.txt_ticket_fecha);
		textoCuenta = view.findViewById(R.id.txt_ticket_cuenta);

		// getFechaFin is read as 'year-month-day hour:minute:second': the space splits date from
		// time, then '-' and ':' split the parts. A value in another shape throws here
		// (NumberFormatException or ArrayIndexOutOfBoundsException) and no view is returned.
		fechaDate = new DateTime();
		fechaDate.setAno(
				Integer.parseInt(Config.LISTADO_APARCAMIENTOS.get(finalPosicion).getFechaFin().split(" ")[0].split("-")[0]));
		fechaDate.setMes(
				Integer.parseInt(Config.LISTADO_APARCAMIENTOS.get(finalPosicion).getFechaFin().split(" ")[0].split("-")[1]));
		fechaDate.setDia(
				Integer.parseInt(Config.LISTADO_APARCAMIENTOS.get(finalPosicion).getFechaFin().split(" ")[0].split("-")[2]));

		fechaDate.setHora(
				Integer.parseInt(Config.LISTADO_APARCAMIENTOS.get(finalPosicion).getFechaFin().split(" ")[1].split(":")[0]));
		fechaDate.setMinutos(
				Integer.parseInt(Config.LISTADO_APARCAMIENTOS.get(finalPosicion).getFechaFin().split(" ")[1].split(":")[1]));
		fechaDate.setSegundos(
				Integer.parseInt(Config.LISTADO_APARCAMIENTOS.get(finalPosicion).getFechaFin().split(" ")[1].split(":")[2]));

		fecha.setText(fechaDate.pintarConDiaSemanaTexto(context));

		fecha.setTypeface(Typefaces.getNormalTypeface());
		textoCuenta.setTypeface(Typefaces.getNormalTypeface());

		matricula = view.findViewById(R.id.txt_ticket_matricula);
		matricula.setTypeface(Typefaces.getBolTypeface());

		matricula.setText(Config.LISTADO_APARCAMIENTOS.get(finalPosicion).getMatricula());

		// The zone image comes as encoded bytes in the zone object. decodeByteArray returns null
		// for bytes it cannot decode, which leaves the ImageView empty.
		Bitmap bMap = BitmapFactory.decodeByteArray(Config.LISTADO_APARCAMIENTOS.get(finalPosicion).getZona().getByteArray(), 0, Config.LISTADO_APARCAMIENTOS.get(finalPosicion).getZona().getByteArray().length);

		ImageView imagen_zona = view.findViewById(R.id.imagen_zona);
		imagen_zona.setImageBitmap(bMap);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Reset first so a match left from an earlier click cannot survive. The loop then
				// takes the first locality whose id equals the ticket's idLocalidad.
				Config.LOCALIDAD = null;
				for (Localidad localidad : Config.LISTADO_LOCALIDADES) {
					if (localidad.getId() == Config.LISTADO_APARCAMIENTOS.get(finalPosicion).getIdLocalidad()) {
						Config.LOCALIDAD = localidad;
						break;
					}
				}

				// Clicks do nothing for localities using the CALLE selection method. An unknown
				// locality is treated like a non-CALLE one.
				if (Config.LOCALIDAD == null || Config.LOCALIDAD.getMetodoSeleccion() != Localidad.MetodoSeleccion.CALLE) {

					Config.ID_APARCAMIENTO = Config.LISTADO_APARCAMIENTOS.get(finalPosicion).getId();

					Config.ID_LOCALIDAD = Config.LISTADO_APARCAMIENTOS.get(finalPosicion).getIdLocalidad();
					Config.ID_PROVINCIA = Config.LISTADO_APARCAMIENTOS.get(finalPosicion).getIdProvincia();
					Config.ZONA = Config.LISTADO_APARCAMIENTOS.get(finalPosicion).getZona();

					// If no vehicle matches, Config.VEHICULO keeps whatever it held before.
					for (int i = 0; i < Config.LISTADO_VEHICULOS.size(); i++) {
						if (Config.LISTADO_VEHICULOS.get(i).getId() == Config.LISTADO_APARCAMIENTOS.get(finalPosicion).getIdVehiculo()) {
							Config.VEHICULO = Config.LISTADO_VEHICULOS.get(i);
							break;
						}
					}

					// The extension starts from the ticket's end time, not from the current time.
					Config.FECHA_INICIO_PRORROGRA = new DateTime("-", Config.LISTADO_APARCAMIENTOS.get(finalPosicion).getFechaFin());

					Config.TIEMPO = Config.LISTADO_APARCAMIENTOS.get(finalPosicion).getTiempo();

					long limiteAparcamientZonaMin = Config.LISTADO_APARCAMIENTOS.get(finalPosicion).getZona().getLimiteEstacionamiento();
					String tiempoAparcadoZonaMin = Config.LISTADO_APARCAMIENTOS.get(finalPosicion).getTiempo();

					final Operacion operacion = Config.LISTADO_APARCAMIENTOS.get(finalPosicion);

					final boolean permitirFinalizarAparcamiento;

					// The finish permission comes from the matched locality first, then from the
					// locality carried by the operation, and otherwise defaults to false.
					if (Config.LOCALIDAD != null) {
						permitirFinalizarAparcamiento = Config.LOCALIDAD.permitirFinalizarAparcamiento();

					} else {
						if (operacion != null && operacion.getLocalidad() != null) {
							permitirFinalizarAparcamiento = operacion.getLocalidad().permitirFinalizarAparcamiento();

						} else {
							permitirFinalizarAparcamiento = false;
						}
					}

					try {

						// getTiempo is read as 'hours:minutes' and turned into minutes, e.g.
						// '01:30' gives 60*1+30 = 90, which is compared with the zone limit in the
						// same unit.
						long tiempoAparcamiento = ((60 * Long.parseLong(
								Config.LISTADO_APARCAMIENTOS.get(finalPosicion).getTiempo().split(":")[0])) + Long.parseLong(
								Config.LISTADO_APARCAMIENTOS.get(finalPosicion).getTiempo().split(":")[1]));

						// Only a time strictly below the limit allows an extension; a time equal
						// to the limit or above it opens the over-limit screen.
						if (tiempoAparcamiento < Config.LISTADO_APARCAMIENTOS.get(finalPosicion).getZona().getLimiteEstacionamiento()) {

							launchEleccionProrrogaFinalizarAparcamiento(permitirFinalizarAparcamiento);

						} else {
							Intent intent = new Intent(context, ActivityAparcamientoIncorrecto.class);
							intent.putExtra("importes", true);
							// The limit is shown as hours:minutes. With a limit of 150, 150/60 = 2
							// and ceil((2.5 - 2) * 60) = 30, so '2:30' is placed between the two
							// strings.
							intent.putExtra("txt_importes", context.getString(R.string.no_exceder) + (Config.LISTADO_APARCAMIENTOS.get(finalPosicion).getZona().getLimiteEstacionamiento() / 60) + ":" + (int) (Math.ceil((((float) Config.LISTADO_APARCAMIENTOS.get(finalPosicion).getZona().getLimiteEstacionamiento() / (float) 60) - (Config.LISTADO_APARCAMIENTOS.get(finalPosicion).getZona().getLimiteEstacionamiento() / 60)) * 60)) + context.getString(R.string.horas));
							context.startActivity(intent);

						}
					} catch (Exception e) {
						// If getTiempo cannot be parsed (no colon, not numeric, null), the limit
						// check is skipped and the extension/finish screen opens directly.
						launchEleccionProrrogaFinalizarAparcamiento(permitirFinalizarAparcamiento);
					}
				}
			}

		});

		comenzarHilo(1000);

		return view;
	}

	/**
	 * Passes only the finish permission as an extra; everything else the screen needs is already
	 * in Config.
	 */
	public void launchEleccionProrrogaFinalizarAparcamiento(boolean permitirFinalizarAparcamiento) {
		Intent intent = new Intent(context, EleccionProrrogaFinalizarAparcamientoActivity.class);
		intent.putExtra(EleccionProrrogaFinalizarAparcamientoActivity.EXTRA_PERMITE_FINALIZAR_APARCAMIENTO, permitirFinalizarAparcamiento);
		context.startActivity(intent);
	}

	public LinearLayout.LayoutParams getParametros() {
		return parametros;
	}

	/**
	 * Any running timer is stopped before a new one starts, so repeated getTicket calls never
	 * leave two tasks writing to the fields. The first tick runs at once (delay 0), then one runs
	 * every periodo ms.
	 */
	private void comenzarHilo(final int periodo) {

		final TimerTask tarea = new TimerTask() {

			@Override
			public void run() {

				// The screen is gone: the timer stops and lets it go.
				if (context.isDestroyed()) {
					timer.cancel();
					return;
				}

				// The difference is split as milliseconds: 5,025,000 gives 1 hour and leaves
				// 1,425,000, which gives 23 minutes and leaves 45,000, which gives 45 seconds. The
				// result is shown as '01:23:45'.
				long diferencia = fechaDate.subtract(Util.myFechaFormato(context));

				int horasCuenta = (int) (diferencia / (1000 * 60 * 60));

				diferencia = diferencia - (horasCuenta * 3600000);
				int minutosCuenta = (int) (diferencia / 60 / 1000);
				diferencia = (diferencia - (minutosCuenta * 60 * 1000));
				int segundosCuenta = (int) (diferencia / 1000);

				// After the end time every part is zero or negative, because integer division
				// truncates toward zero. Clamping before padding yields '00' rather than text such
				// as '0-5'.
				if (horasCuenta < 0) {
					horasCuenta = 0;
				}

				final String txtHoras;
				if (horasCuenta < 10) {
					txtHoras = "0" + horasCuenta;
				} else {
					txtHoras = "" + horasCuenta;
				}

				if (minutosCuenta < 0) {
					minutosCuenta = 0;
				}

				final String txtMinutos;

				if (minutosCuenta < 10) {
					txtMinutos = "0" + minutosCuenta;
				} else {
					txtMinutos = "" + minutosCuenta;
				}

				if (segundosCuenta < 0) {
					segundosCuenta = 0;
				}

				final String txtSegundos;
				if (segundosCuenta < 10) {
					txtSegundos = "0" + segundosCuenta;
				} else {
					txtSegundos = "" + segundosCuenta;
				}

				// The TimerTask runs on the timer's own thread, and Android views may only be
				// changed from the UI thread.
				context.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						textoCuenta.setText(txtHoras + ":" + txtMinutos + ":" + txtSegundos);
						// With hours at '00' and under ten minutes left, the text switches to the
						// first colour; in every other case it uses the second.
						if (txtHoras.equals("00")) {
							if (Integer.parseInt(txtMinutos) < 10) {
								textoCuenta.setTextColor(Color.parseColor("#F44235"));
							} else {
								textoCuenta.setTextColor(Color.parseColor("#4BAF4F"));
							}
						} else {
							textoCuenta.setTextColor(Color.parseColor("#4BAF4F"));
						}

						view.requestLayout();

					}

				});
				// Reaching zero, or passing it through the clamping, stops the timer after the
				// final text has been posted.
				if (txtHoras.equalsIgnoreCase("00") && txtMinutos.equalsIgnoreCase("00") && txtSegundos.equalsIgnoreCase("00")) {
					timer.purge();
					timer.cancel();
				}

			}
		};

		if (timer != null) {
			timer.purge();
			timer.cancel();
		}
		timer = new Timer();
		timer.scheduleAtFixedRate(tarea, 0, periodo);

	}

}
