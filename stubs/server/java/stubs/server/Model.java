/*
 * STAND-IN: part of a stand-in for the app's back-end server, which can't be had here. It keeps
 * its data in memory (seeded from stubs/server/seed.json) and is meant for local runs and tests.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's records. Public fields are read from the seed file by Gson under the same
 * names; what the app receives is built by the json(...) methods, which hold the JSON keys the app
 * reads. Amounts are euros, dates "yyyy-MM-dd HH:mm:ss" local time.
 */
public final class Model {
    private Model() {
    }

    /** Builds a JsonObject from key/value pairs; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v != null) o.add((String) kv[i], el(v));
        }
        return o;
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof List) {
            JsonArray a = new JsonArray();
            for (Object x : (List<?>) v) a.add(el(x));
            return a;
        }
        return new JsonPrimitive(v.toString());
    }

    static double money(double v) {
        return Math.round(v * 100.0) / 100.0;
    }

    public static class Seed {
        public Config config = new Config();
        public List<Localidad> localidades = new ArrayList<>();
        public List<Zona> zonas = new ArrayList<>();
        public List<Calle> calles = new ArrayList<>();
        public List<TipoVehiculo> tiposVehiculo = new ArrayList<>();
        public List<Usuario> usuarios = new ArrayList<>();
        public List<Vehiculo> vehiculos = new ArrayList<>();
        public List<Tarjeta> tarjetas = new ArrayList<>();
        public List<Operacion> operaciones = new ArrayList<>();
        public List<Infraccion> infracciones = new ArrayList<>();
        public List<Recarga> recargas = new ArrayList<>();
        public List<Comercio> comercios = new ArrayList<>();
        public List<Promocion> promociones = new ArrayList<>();
        public List<CodigoQr> codigosQr = new ArrayList<>();
        public List<Texto> preguntasFrecuentes = new ArrayList<>();
        public List<Texto> avisosLegales = new ArrayList<>();
        public List<TextoLegal> textosLegales = new ArrayList<>();
        public List<Mensaje> mensajes = new ArrayList<>();
    }

    public static class Config {
        /** The lowest app version (versionName) that may log in; lower ones are told to update. */
        public String version_minima = "0";
        public String mensajeCambioTipoVehiculo;
        public String mensajeVehiculos;
        public int max_vehiculos = 5;
        /** Lifetime of an access token. */
        public int token_minutos = 60;
        public double recarga_minima = 5.0;
        public double recarga_maxima = 300.0;
    }

    public static class Localidad {
        public long id;
        public long idProvincia;
        public String nombre;
        public int monedero;
        public String correo_soporte;
        public int recarga_qr;
        /** ZONA, CALLE or SOLO_MAPA. */
        public String modo_seleccion_zona;
        /** Non-blank where a parking may be finished early (with a refund). */
        public String url_finalizar_aparcamiento;
        /** Name of the town's card gateway, shown as nombre_tpv of the cards registered there. */
        public String tpv;
        public int importe_registro_centimos;
        /** Town centre, for obtener_localidad_coordenadas. */
        public double latitud;
        public double longitud;

        JsonObject json() {
            return obj("id", id, "idProvincia", idProvincia, "nombre", nombre, "monedero", monedero,
                    "correo_soporte", correo_soporte, "recarga_qr", recarga_qr,
                    "modo_seleccion_zona", modo_seleccion_zona,
                    "url_finalizar_aparcamiento", url_finalizar_aparcamiento == null ? "" : url_finalizar_aparcamiento);
        }
    }

    public static class Zona {
        public long id;
        public long idLocalidad;
        public long idIdioma = 1;
        public long idUnion;
        public String nombre;
        public double precioPresancion;
        public double precioSancion;
        public long limitePago;
        /** Longest total parking, in minutes (0 = no limit). */
        public long limiteEstacionamiento;
        public int mostrar = 1;
        public int flexible;
        public String registro;
        public long idImagen;
        /** "#RRGGBB"; also the colour of the zone image. */
        public String color;
        public List<Poligono> poligonos = new ArrayList<>();
        /** Fee steps: total minutes and total amount. */
        public List<Tramo> tramos = new ArrayList<>();

        String imagen(String base) {
            return base + "img/zona/" + id + ".png";
        }

        JsonObject json(long idProvincia, String base) {
            List<Object> pols = new ArrayList<>();
            for (Poligono p : poligonos) pols.add(p.json());
            return obj("id", id, "idProvincia", idProvincia, "idLocalidad", idLocalidad, "idIdioma", idIdioma,
                    "idUnion", idUnion, "nombre", nombre, "precioPresancion", precioPresancion,
                    "precioSancion", precioSancion, "limitePago", limitePago,
                    "limiteEstacionamiento", limiteEstacionamiento, "imagen", imagen(base), "mostrar", mostrar,
                    "flexible", flexible, "registro", registro, "idImagen", idImagen, "color", color,
                    "poligonos", pols);
        }
    }

    public static class Poligono {
        public String idPoligono;
        public List<Coordenada> coordenadas = new ArrayList<>();

        JsonObject json() {
            List<Object> cs = new ArrayList<>();
            for (Coordenada c : coordenadas) cs.add(obj("latitud", c.latitud, "longitud", c.longitud));
            return obj("idPoligono", idPoligono, "coordenadas", cs);
        }

        /** Ray casting on (longitud, latitud). */
        boolean contains(double lat, double lng) {
            boolean in = false;
            for (int i = 0, j = coordenadas.size() - 1; i < coordenadas.size(); j = i++) {
                Coordenada a = coordenadas.get(i), b = coordenadas.get(j);
                if ((a.latitud > lat) != (b.latitud > lat)
                        && lng < (b.longitud - a.longitud) * (lat - a.latitud) / (b.latitud - a.latitud) + a.longitud) {
                    in = !in;
                }
            }
            return in;
        }
    }

    public static class Coordenada {
        public double latitud;
        public double longitud;
    }

    public static class Tramo {
        public long id;
        /** Minutes. */
        public long tiempo;
        public double importe;

        JsonObject json(String fechaFinal) {
            return obj("id", id, "tiempo", tiempo, "importe", importe, "fechaFinalAparcamiento", fechaFinal);
        }
    }

    public static class Calle {
        public long idLocalidad;
        public String calle;
        public long zona;

        JsonObject json() {
            return obj("calle", calle, "zona", zona);
        }
    }

    public static class TipoVehiculo {
        public int id;
        public String nombre;
        public String descripcion;
        /** Colour of the generated icon. */
        public String color;

        JsonObject json(String base) {
            return obj("id", id, "nombre", nombre, "descripcion", descripcion, "icono", base + "img/tipo/" + id + ".png");
        }
    }

    public static class Usuario {
        public long id;
        public String nombre;
        /** Also the user name for logging in. */
        public String telefono;
        public String correo;
        public String password;
        public long localidad_id;
        public double saldo;
        public String fechaCreacionCuenta;
        /** Non-blank for a blocked account; the app shows it and stops the login. */
        public String mensaje_bloqueo_app;
        /** Legal texts accepted: tipo_documento_id → version. */
        public Map<String, String> rgpd_aceptados = new LinkedHashMap<>();
        public List<String> promociones_canjeadas = new ArrayList<>();

        JsonObject json() {
            return obj("id", id, "nombre", nombre, "telefono", telefono, "correo", correo);
        }
    }

    public static class Vehiculo {
        public long id;
        public long idUsuario;
        public String matricula;
        public String modelo;
        /** Vehicle type id, or null. */
        public Integer tipo;
    }

    public static class Tarjeta {
        public long id;
        public long idUsuario;
        /** Town whose gateway registered the card; 0 = usable in every town. */
        public long idLocalidad;
        public String nombre_tarjeta;
        public String nombre_tpv;
        /** "YYMM". */
        public String fecha_caducidad;
        public String fechaRegistro;

        JsonObject json() {
            return obj("id", id, "nombre_tarjeta", nombre_tarjeta, "nombre_tpv", nombre_tpv,
                    "fecha_caducidad", fecha_caducidad, "fechaRegistro", fechaRegistro);
        }
    }

    /** One charge (positive) or refund (negative) made on a card. */
    public static class CargoTarjeta {
        public long idTarjeta;
        public long idUsuario;
        public double importe;
        public String concepto;
        public String fecha;
    }

    public static class Operacion {
        public long id;
        public long idUsuario;
        public long idLocalidad;
        public long idZona;
        public long idVehiculo;
        public long idCalle;
        public long idParquimetro;
        public String idPoligono;
        /** Plate and model when the parking was made (the vehicle may be deleted later). */
        public String matricula;
        public String modelo;
        public String fechaInicio;
        /** In the seed, may be left out and given as tiempo minutes instead. */
        public String fechaFin;
        public long tiempo;
        public double importe;
        public double importe_devuelto;
        public double latitud;
        public double longitud;
        public int empresa;
        public int alarma;
        public int predenuncia;
        public String nombre_calle;
        /** Payment of the first period: -1 = wallet, otherwise the card id. */
        public long idTarjeta = -1;
        /** Every payment made (the parking and each extension), for refunds. */
        public List<Pago> pagos = new ArrayList<>();
        public boolean finalizada;
    }

    public static class Pago {
        /** -1 = wallet, otherwise the card id. */
        public long idTarjeta;
        public double importe;

        Pago() {
        }

        Pago(long idTarjeta, double importe) {
            this.idTarjeta = idTarjeta;
            this.importe = importe;
        }
    }

    public static class Infraccion {
        public long id;
        public long idLocalidad;
        public String matricula;
        public double amount;
        public String locale = "es";
        public String officeId;
        public String emissionNumber;
        public String emissionDatetime;
        public String boletin;
        public String descripcion;
        public String fechaMaximaAnulacion;
        public String infractionCode;
        public String infractionRuleId;
        public boolean isPaid;
        public String fechaPago;
        /** -1 = wallet, otherwise the card id (only once paid). */
        public long idTarjetaPago;
    }

    public static class Recarga {
        public long id;
        public long idUsuario;
        public double importe;
        public String fecha;
        public String comercio;
        public String promocion;
        public String nombre_tarjeta;

        JsonObject json() {
            return obj("id", id, "importe", importe, "fecha", fecha, "comercio", comercio == null ? "" : comercio,
                    "promocion", promocion == null ? "" : promocion,
                    "nombre_tarjeta", nombre_tarjeta == null ? "" : nombre_tarjeta);
        }
    }

    public static class Comercio {
        public long id;
        public long idLocalidad;
        public String nombre;
        public String nombre_comercial;
        public String cif;
        public String direccion;
        public int cp;
        public long tlf;
        public long movil;
        public String email;
        public String sector;

        JsonObject json() {
            return obj("id", id, "nombre", nombre, "nombre_comercial", nombre_comercial, "cif", cif,
                    "direccion", direccion, "cp", cp, "tlf", tlf > 0 ? tlf : null, "movil", movil > 0 ? movil : null,
                    "email", email, "sector", sector);
        }
    }

    public static class Promocion {
        public String codigo;
        public double importe;
        /** Last valid day "yyyy-MM-dd", or null. */
        public String caducidad;
    }

    public static class CodigoQr {
        public String codigo;
        public double importe;
        public long idComercio;
        public long usadoPor;
    }

    /** A FAQ entry (titulo = question) or a legal notice (texto). */
    public static class Texto {
        public long id;
        public String idioma;
        public String pregunta;
        public String respuesta;
        public String texto;
    }

    public static class TextoLegal {
        public long idApp;
        public long tipo_documento_id;
        public String tipo_documento_nombre;
        public String version;
        public String idioma;
        /** True when the user must accept it (a checkbox is shown). */
        public boolean aceptable;
        public String texto;
        public String texto_html;

        JsonObject json() {
            return obj("aceptable", aceptable, "tipo_documento_id", tipo_documento_id,
                    "tipo_documento_nombre", tipo_documento_nombre, "version", version, "texto", texto,
                    "texto_html", texto_html);
        }
    }

    public static class Mensaje {
        public long id_mensaje;
        public String idioma;
        public String texto;
        /** Users it is for; null = everybody. */
        public List<Long> usuarios;

        JsonObject json() {
            return obj("id_mensaje", id_mensaje, "idioma", idioma, "texto", texto);
        }
    }

    public static class Token {
        public String accessToken;
        public String refreshToken;
        public long idUsuario;
        public java.time.Instant caduca;
    }

    /** Something the server was asked to send (an e-mail, a PDF...): recorded for checking. */
    public static class Peticion {
        public String tipo;
        public long idUsuario;
        public String fecha;
        public Map<String, String> datos = new LinkedHashMap<>();
        /** For receipts: the operations covered. */
        public List<Long> operaciones = new ArrayList<>();

        @Override
        public String toString() {
            return tipo + " user=" + idUsuario + " " + datos + (operaciones.isEmpty() ? "" : " ops=" + operaciones);
        }
    }

    /** A card registration started with registrar_ces and finished through the HTML form. */
    public static class AltaTarjeta {
        public String token;
        public long idUsuario;
        public long idLocalidad;
        public String nombre;
        public Long idTarjeta;
    }
}
