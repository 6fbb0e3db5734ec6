/*
 * STAND-IN: part of a stand-in for the app's back-end server, which can't be had here. It keeps
 * its data in memory (seeded from stubs/server/seed.json) and is meant for local runs and tests.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.ToLongFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import config.ApiCredentials;
import stubs.server.Model.*;

/**
 * All data of the stand-in server and the operations on it. The lists are public so that a test
 * can look at (or change) what the server holds; lock on this object when touching them from
 * another thread while the server runs. Failures are thrown as {@link Fail}.
 */
public class State {

    /** A refused operation: resultCode and description for the app, and the HTTP status to use. */
    public static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        public final int code;
        public final int http;

        public Fail(int code, String message) {
            this(code, 200, message);
        }

        public Fail(int code, int http, String message) {
            super(message);
            this.code = code;
            this.http = http;
        }
    }

    static final DateTimeFormatter FECHA = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter DIA = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final Pattern RELATIVA = Pattern.compile("D([+-]\\d+)\\s+(\\d{2}:\\d{2}:\\d{2})");
    private static final Pattern DOCUMENTO = Pattern.compile("documentos\\[(\\d+)]\\[(tipo_documento_id|version)]");

    public final Config config;
    public final List<Localidad> localidades;
    public final List<Zona> zonas;
    public final List<Calle> calles;
    public final List<TipoVehiculo> tiposVehiculo;
    public final List<Usuario> usuarios;
    public final List<Vehiculo> vehiculos;
    public final List<Tarjeta> tarjetas;
    public final List<Operacion> operaciones;
    public final List<Infraccion> infracciones;
    public final List<Recarga> recargas;
    public final List<Comercio> comercios;
    public final List<Promocion> promociones;
    public final List<CodigoQr> codigosQr;
    public final List<Texto> preguntasFrecuentes;
    public final List<Texto> avisosLegales;
    public final List<TextoLegal> textosLegales;
    public final List<Mensaje> mensajes;

    /** Charges and refunds made on cards. */
    public final List<CargoTarjeta> cargosTarjeta = new ArrayList<>();
    /** E-mails, receipts, password resets... the server was asked for. */
    public final List<Peticion> peticiones = new ArrayList<>();
    /** Live tokens by access token. */
    public final Map<String, Token> tokens = new LinkedHashMap<>();
    /** Card registrations by form token. */
    public final Map<String, AltaTarjeta> altasTarjeta = new LinkedHashMap<>();

    private Clock clock = Clock.systemDefaultZone();
    private final SecureRandom random = new SecureRandom();

    public State(Seed seed) {
        config = seed.config;
        localidades = seed.localidades;
        zonas = seed.zonas;
        calles = seed.calles;
        tiposVehiculo = seed.tiposVehiculo;
        usuarios = seed.usuarios;
        vehiculos = seed.vehiculos;
        tarjetas = seed.tarjetas;
        operaciones = seed.operaciones;
        infracciones = seed.infracciones;
        recargas = seed.recargas;
        comercios = seed.comercios;
        promociones = seed.promociones;
        codigosQr = seed.codigosQr;
        preguntasFrecuentes = seed.preguntasFrecuentes;
        avisosLegales = seed.avisosLegales;
        textosLegales = seed.textosLegales;
        mensajes = seed.mensajes;
        // Seed dates may be relative to today: "D-3 10:15:00" is three days ago at 10:15.
        for (Usuario u : usuarios) {
            u.fechaCreacionCuenta = fecha(u.fechaCreacionCuenta);
            u.telefono = telefono(u.telefono);
        }
        for (Tarjeta t : tarjetas) t.fechaRegistro = fecha(t.fechaRegistro);
        for (Recarga r : recargas) r.fecha = fecha(r.fecha);
        for (Infraccion i : infracciones) {
            i.emissionDatetime = fecha(i.emissionDatetime);
            i.fechaMaximaAnulacion = fecha(i.fechaMaximaAnulacion);
            i.fechaPago = fecha(i.fechaPago);
        }
        for (Operacion o : operaciones) {
            o.fechaInicio = fecha(o.fechaInicio);
            if (o.fechaFin == null) o.fechaFin = FECHA.format(parse(o.fechaInicio).plusMinutes(o.tiempo));
            else o.fechaFin = fecha(o.fechaFin);
            o.tiempo = Duration.between(parse(o.fechaInicio), parse(o.fechaFin)).toMinutes();
            if (o.pagos.isEmpty()) o.pagos.add(new Pago(o.idTarjeta, o.importe));
        }
    }

    public static State fromJson(String json) {
        return new State(new Gson().fromJson(json, Seed.class));
    }

    public static State fromFile(Path seed) throws IOException {
        return fromJson(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- time

    /** Lets a test move the server's clock. Local time of the given clock's zone is used. */
    public synchronized void setClock(Clock clock) {
        this.clock = clock;
    }

    public synchronized LocalDateTime now() {
        return LocalDateTime.now(clock).withNano(0);
    }

    String ahora() {
        return FECHA.format(now());
    }

    static LocalDateTime parse(String fecha) {
        return LocalDateTime.parse(fecha.trim(), FECHA);
    }

    private String fecha(String value) {
        if (value == null) return null;
        Matcher m = RELATIVA.matcher(value.trim());
        if (!m.matches()) return value;
        LocalDate day = LocalDate.now(clock).plusDays(Long.parseLong(m.group(1)));
        return DIA.format(day) + " " + m.group(2);
    }

    // ---------------------------------------------------------------- look-ups

    /** Last id given per list, so that ids of deleted records are not given again. */
    private final Map<List<?>, Long> ultimoId = new java.util.IdentityHashMap<>();

    private <T> long nextId(List<T> list, ToLongFunction<T> id) {
        long max = ultimoId.getOrDefault(list, 0L);
        for (T t : list) max = Math.max(max, id.applyAsLong(t));
        ultimoId.put(list, max + 1);
        return max + 1;
    }

    static String telefono(String s) {
        return s == null ? null : s.replaceAll("[^0-9+]", "");
    }

    static String matricula(String s) {
        return s == null ? "" : s.toUpperCase(Locale.ROOT).replaceAll("[^A-Z0-9]", "");
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    static String euros(double v) {
        return String.format(Locale.ROOT, "%.2f", v).replace('.', ',') + " €";
    }

    static long cents(double v) {
        return Math.round(v * 100.0);
    }

    public synchronized Usuario usuario(long id) {
        for (Usuario u : usuarios) if (u.id == id) return u;
        return null;
    }

    /** The user whose phone (or e-mail) is the given login name. */
    public synchronized Usuario usuario(String login) {
        if (login == null) return null;
        String tel = telefono(login);
        for (Usuario u : usuarios) {
            if (!blank(tel) && tel.equals(u.telefono)) return u;
            if (u.correo != null && u.correo.equalsIgnoreCase(login.trim())) return u;
        }
        return null;
    }

    private Usuario usuarioActivo(long id) {
        Usuario u = usuario(id);
        if (u == null) throw new Fail(-1, 404, "Usuario no encontrado");
        return u;
    }

    public synchronized Localidad localidad(long id) {
        for (Localidad l : localidades) if (l.id == id) return l;
        return null;
    }

    public synchronized Zona zona(long id) {
        for (Zona z : zonas) if (z.id == id) return z;
        return null;
    }

    TipoVehiculo tipo(Integer id) {
        if (id == null) return null;
        for (TipoVehiculo t : tiposVehiculo) if (t.id == id) return t;
        return null;
    }

    public synchronized List<Vehiculo> vehiculos(long idUsuario) {
        List<Vehiculo> out = new ArrayList<>();
        for (Vehiculo v : vehiculos) if (v.idUsuario == idUsuario) out.add(v);
        return out;
    }

    private Vehiculo vehiculo(long idUsuario, long id) {
        for (Vehiculo v : vehiculos) if (v.id == id && v.idUsuario == idUsuario) return v;
        throw new Fail(-1, "El vehículo no existe");
    }

    public synchronized List<Tarjeta> tarjetas(long idUsuario) {
        List<Tarjeta> out = new ArrayList<>();
        for (Tarjeta t : tarjetas) if (t.idUsuario == idUsuario) out.add(t);
        return out;
    }

    /** Cards the user can pay with in a town: the town's own and those valid everywhere. */
    public synchronized List<Tarjeta> tarjetas(long idUsuario, long idLocalidad) {
        List<Tarjeta> out = new ArrayList<>();
        for (Tarjeta t : tarjetas(idUsuario)) if (t.idLocalidad == 0 || t.idLocalidad == idLocalidad) out.add(t);
        return out;
    }

    private Tarjeta tarjeta(long idUsuario, long id) {
        for (Tarjeta t : tarjetas) if (t.id == id && t.idUsuario == idUsuario) return t;
        throw new Fail(-1, "La tarjeta no existe");
    }

    /** "YYMM" before the current month. */
    boolean caducada(Tarjeta t) {
        try {
            int yy = Integer.parseInt(t.fecha_caducidad.substring(0, 2));
            int mm = Integer.parseInt(t.fecha_caducidad.substring(2, 4));
            LocalDate hoy = now().toLocalDate();
            return (2000 + yy) * 12 + mm < hoy.getYear() * 12 + hoy.getMonthValue();
        } catch (RuntimeException e) {
            return true;
        }
    }

    public synchronized double saldo(long idUsuario) {
        Usuario u = usuario(idUsuario);
        return u == null ? 0 : Model.money(u.saldo);
    }

    public synchronized List<Operacion> operaciones(long idUsuario) {
        List<Operacion> out = new ArrayList<>();
        for (Operacion o : operaciones) if (o.idUsuario == idUsuario) out.add(o);
        out.sort(Comparator.comparing((Operacion o) -> o.fechaInicio).reversed());
        return out;
    }

    boolean activa(Operacion o) {
        return !o.finalizada && parse(o.fechaFin).isAfter(now());
    }

    /** Parkings of the user still running, soonest end first. */
    public synchronized List<Operacion> activas(long idUsuario) {
        List<Operacion> out = new ArrayList<>();
        for (Operacion o : operaciones) if (o.idUsuario == idUsuario && activa(o)) out.add(o);
        out.sort(Comparator.comparing((Operacion o) -> o.fechaFin));
        return out;
    }

    private Operacion activa(long idUsuario, long id) {
        for (Operacion o : operaciones) {
            if (o.id == id && o.idUsuario == idUsuario) {
                if (!activa(o)) throw new Fail(-1, "El aparcamiento ya ha terminado");
                return o;
            }
        }
        throw new Fail(-1, "El aparcamiento no existe");
    }

    /** "pagada", "caducada" (not paid in time) or "pendiente". */
    String estado(Infraccion i) {
        if (i.isPaid) return "pagada";
        if (i.fechaMaximaAnulacion != null && parse(i.fechaMaximaAnulacion).isBefore(now())) return "caducada";
        return "pendiente";
    }

    /** Fines of the user's vehicles (by plate) in a town: pending ones, or the paid/expired ones. */
    public synchronized List<Infraccion> infracciones(long idUsuario, long idLocalidad, boolean pendientes) {
        List<String> placas = new ArrayList<>();
        for (Vehiculo v : vehiculos(idUsuario)) placas.add(matricula(v.matricula));
        List<Infraccion> out = new ArrayList<>();
        for (Infraccion i : infracciones) {
            if (i.idLocalidad != idLocalidad || !placas.contains(matricula(i.matricula))) continue;
            if (pendientes == estado(i).equals("pendiente")) out.add(i);
        }
        out.sort(Comparator.comparing((Infraccion i) -> i.emissionDatetime).reversed());
        return out;
    }

    public synchronized List<Recarga> recargas(long idUsuario) {
        List<Recarga> out = new ArrayList<>();
        for (Recarga r : recargas) if (r.idUsuario == idUsuario) out.add(r);
        out.sort(Comparator.comparing((Recarga r) -> r.fecha).reversed());
        return out;
    }

    public synchronized List<Peticion> peticiones(String tipo) {
        List<Peticion> out = new ArrayList<>();
        for (Peticion p : peticiones) if (p.tipo.equals(tipo)) out.add(p);
        return out;
    }

    private Peticion peticion(String tipo, long idUsuario, Map<String, String> datos) {
        Peticion p = new Peticion();
        p.tipo = tipo;
        p.idUsuario = idUsuario;
        p.fecha = ahora();
        if (datos != null) p.datos.putAll(datos);
        peticiones.add(p);
        return p;
    }

    // ---------------------------------------------------------------- sessions

    private String secreto() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** Issues a fresh access/refresh token pair for the user (also handy for tests). */
    public synchronized Token emitirToken(long idUsuario) {
        Token t = new Token();
        t.accessToken = secreto();
        t.refreshToken = secreto();
        t.idUsuario = idUsuario;
        t.caduca = clock.instant().plus(Duration.ofMinutes(config.token_minutos));
        tokens.put(t.accessToken, t);
        return t;
    }

    /** The user of a live "Bearer" access token, or -1. */
    public synchronized long usuarioDelToken(String authorization) {
        if (blank(authorization)) return -1;
        String v = authorization.trim();
        int sp = v.indexOf(' ');
        if (sp < 0 || !v.substring(0, sp).equalsIgnoreCase("Bearer")) return -1;
        Token t = tokens.get(v.substring(sp + 1).trim());
        if (t == null || !t.caduca.isAfter(clock.instant()) || usuario(t.idUsuario) == null) return -1;
        return t.idUsuario;
    }

    private void comprobarCliente(String clientId, String clientSecret) {
        if (!Objects.equals(clientId, ApiCredentials.getClientId())
                || !Objects.equals(clientSecret, ApiCredentials.getClientSecret())) {
            throw new Fail(-1, 401, "Cliente no autorizado");
        }
    }

    public synchronized Token login(String grantType, String username, String password, String clientId, String clientSecret) {
        comprobarCliente(clientId, clientSecret);
        if (!"password".equals(grantType)) throw new Fail(-1, 400, "grant_type no admitido");
        Usuario u = usuario(username);
        if (u == null || !Objects.equals(u.password, password)) {
            throw new Fail(-6, "El usuario o la contraseña no son correctos.");
        }
        return emitirToken(u.id);
    }

    public synchronized Token refresh(String grantType, String clientId, String clientSecret, String refreshToken) {
        comprobarCliente(clientId, clientSecret);
        if (!"refresh_token".equals(grantType)) throw new Fail(-1, 400, "grant_type no admitido");
        Token old = null;
        for (Token t : tokens.values()) if (t.refreshToken.equals(refreshToken)) old = t;
        if (old == null || usuario(old.idUsuario) == null) throw new Fail(-1, 401, "La sesión ha caducado");
        tokens.remove(old.accessToken);
        return emitirToken(old.idUsuario);
    }

    /** Server messages for the user at login; the app keeps track of accepted ones itself. */
    public synchronized List<Mensaje> mensajes(long idUsuario) {
        List<Mensaje> out = new ArrayList<>();
        for (Mensaje m : mensajes) if (m.usuarios == null || m.usuarios.contains(idUsuario)) out.add(m);
        return out;
    }

    /** The CuentaUsuario the app keeps after login or refresh. */
    synchronized JsonObject cuenta(Token t, String base) {
        Usuario u = usuarioActivo(t.idUsuario);
        Localidad l = localidad(u.localidad_id);
        List<Object> tipos = new ArrayList<>();
        for (TipoVehiculo tv : tiposVehiculo) tipos.add(tv.json(base));
        return Model.obj("idUsuario", u.id, "fechaCreacionCuenta", u.fechaCreacionCuenta,
                "localidad_id", u.localidad_id, "localidad_tiene_monedero", l == null ? 0 : l.monedero,
                "access_token", t.accessToken, "token_type", "Bearer", "refresh_token", t.refreshToken,
                "mensaje_bloqueo_app", u.mensaje_bloqueo_app == null ? "" : u.mensaje_bloqueo_app,
                "tiposVehiculos", tipos, "mensajeCambioTipoVehiculo", config.mensajeCambioTipoVehiculo,
                "mensajeVehiculos", config.mensajeVehiculos);
    }

    // ---------------------------------------------------------------- account

    public synchronized Usuario registrar(String nombre, String telefono, String email, String password, long localidadId) {
        if (blank(nombre) || blank(telefono) || blank(email) || blank(password)) {
            throw new Fail(-1, "Rellena todos los campos");
        }
        String tel = telefono(telefono);
        if (tel.length() < 9) throw new Fail(-1, "El teléfono no es válido");
        if (!email.contains("@")) throw new Fail(-1, "El correo electrónico no es válido");
        if (password.length() < 6) throw new Fail(-1, "La contraseña debe tener al menos 6 caracteres");
        if (localidad(localidadId) == null) throw new Fail(-1, "La localidad no existe");
        if (usuario(tel) != null) throw new Fail(-2, "Ya existe una cuenta con ese teléfono");
        if (usuario(email) != null) throw new Fail(-2, "Ya existe una cuenta con ese correo electrónico");
        Usuario u = new Usuario();
        u.id = nextId(usuarios, x -> x.id);
        u.nombre = nombre.trim();
        u.telefono = tel;
        u.correo = email.trim();
        u.password = password;
        u.localidad_id = localidadId;
        u.fechaCreacionCuenta = ahora();
        usuarios.add(u);
        return u;
    }

    public synchronized void modificarDatos(long idUsuario, String nombre, String correo, String telefono) {
        Usuario u = usuarioActivo(idUsuario);
        if (blank(nombre) || blank(correo) || blank(telefono)) throw new Fail(-1, "Rellena todos los campos");
        Usuario otro = usuario(telefono);
        if (otro != null && otro != u) throw new Fail(-2, "Ya existe una cuenta con ese teléfono");
        otro = usuario(correo);
        if (otro != null && otro != u) throw new Fail(-2, "Ya existe una cuenta con ese correo electrónico");
        u.nombre = nombre.trim();
        u.correo = correo.trim();
        u.telefono = telefono(telefono);
    }

    public synchronized void cambiarPassword(long idUsuario, String anterior, String nueva) {
        Usuario u = usuarioActivo(idUsuario);
        if (!Objects.equals(u.password, anterior)) throw new Fail(-1, "La contraseña actual no es correcta");
        if (nueva == null || nueva.length() < 6) throw new Fail(-1, "La contraseña debe tener al menos 6 caracteres");
        u.password = nueva;
    }

    /** Removes the user with vehicles, cards and sessions; the parking history is kept. */
    public synchronized void eliminarCuenta(long idUsuario, String password) {
        Usuario u = usuarioActivo(idUsuario);
        if (!Objects.equals(u.password, password)) throw new Fail(401, "La contraseña no es correcta");
        if (!activas(idUsuario).isEmpty()) throw new Fail(409, "No puedes eliminar la cuenta con un aparcamiento en curso");
        usuarios.remove(u);
        vehiculos.removeIf(v -> v.idUsuario == idUsuario);
        tarjetas.removeIf(t -> t.idUsuario == idUsuario);
        tokens.values().removeIf(t -> t.idUsuario == idUsuario);
    }

    public synchronized Peticion recuperarPassword(String email) {
        Usuario u = usuario(email);
        if (u == null) throw new Fail(-1, "No hay ninguna cuenta con ese correo electrónico");
        Map<String, String> datos = new LinkedHashMap<>();
        datos.put("correo", u.correo);
        return peticion("recuperar_password", u.id, datos);
    }

    // ---------------------------------------------------------------- towns and zones

    public synchronized Localidad localidadPorCoordenadas(double lat, double lng) {
        for (Zona z : zonas) for (Poligono p : z.poligonos) if (p.contains(lat, lng)) return localidad(z.idLocalidad);
        Localidad best = null;
        double bestD = Double.MAX_VALUE;
        for (Localidad l : localidades) {
            double d = Math.pow(l.latitud - lat, 2) + Math.pow(l.longitud - lng, 2);
            if (d < bestD) {
                bestD = d;
                best = l;
            }
        }
        if (best == null) throw new Fail(-1, "No hay ninguna localidad cerca");
        return best;
    }

    public synchronized List<Zona> zonas(long idLocalidad) {
        List<Zona> out = new ArrayList<>();
        for (Zona z : zonas) if (z.idLocalidad == idLocalidad) out.add(z);
        return out;
    }

    private Zona zona(long idLocalidad, long idZona) {
        Zona z = zona(idZona);
        if (z == null || z.idLocalidad != idLocalidad) throw new Fail(-1, "La zona no existe en esta localidad");
        return z;
    }

    public synchronized List<Calle> calles(long idLocalidad) {
        List<Calle> out = new ArrayList<>();
        for (Calle c : calles) if (c.idLocalidad == idLocalidad) out.add(c);
        return out;
    }

    /** Fee steps on offer: for a new parking (idAparcamiento <= 0) or to extend a running one. */
    public synchronized List<JsonObject> tramos(long idUsuario, long idLocalidad, long idZona, long idAparcamiento, long idVehiculo) {
        Zona z;
        LocalDateTime desde;
        long usados = 0;
        if (idAparcamiento > 0) {
            Operacion o = activa(idUsuario, idAparcamiento);
            z = zona(o.idLocalidad, o.idZona);
            desde = parse(o.fechaFin);
            usados = Duration.between(parse(o.fechaInicio), desde).toMinutes();
        } else {
            z = zona(idLocalidad, idZona);
            desde = now();
            if (idVehiculo > 0) vehiculo(idUsuario, idVehiculo);
        }
        List<JsonObject> out = new ArrayList<>();
        for (Tramo t : z.tramos) {
            if (z.limiteEstacionamiento > 0 && usados + t.tiempo > z.limiteEstacionamiento) continue;
            out.add(t.json(FECHA.format(desde.plusMinutes(t.tiempo))));
        }
        if (out.isEmpty()) throw new Fail(-1, "Has llegado al tiempo máximo de estacionamiento en esta zona");
        return out;
    }

    private Tramo tramo(Zona z, long idTramo) {
        for (Tramo t : z.tramos) if (t.id == idTramo) return t;
        throw new Fail(-1, "La tarifa elegida no existe en esta zona");
    }

    // ---------------------------------------------------------------- payments

    /** Takes money from the wallet (idTarjeta <= 0) or a card; returns what was charged. */
    private void cobrar(Usuario u, long idTarjeta, double importe, Localidad l, String concepto) {
        if (importe <= 0) return;
        if (idTarjeta <= 0) {
            if (l != null && l.monedero != 1) throw new Fail(-4, "En " + l.nombre + " no se puede pagar con el monedero");
            if (cents(u.saldo) < cents(importe)) throw new Fail(-5, "No tienes saldo suficiente en el monedero");
            u.saldo = Model.money(u.saldo - importe);
            return;
        }
        Tarjeta t = tarjeta(u.id, idTarjeta);
        if (caducada(t)) throw new Fail(-1, "La tarjeta está caducada");
        if (l != null && t.idLocalidad != 0 && t.idLocalidad != l.id) {
            throw new Fail(-1, "Esta tarjeta no se puede usar en " + l.nombre);
        }
        cargo(u.id, t.id, importe, concepto);
    }

    private void devolver(Usuario u, long idTarjeta, double importe, String concepto) {
        if (importe <= 0) return;
        if (idTarjeta <= 0) u.saldo = Model.money(u.saldo + importe);
        else cargo(u.id, idTarjeta, -importe, concepto);
    }

    private void cargo(long idUsuario, long idTarjeta, double importe, String concepto) {
        CargoTarjeta c = new CargoTarjeta();
        c.idUsuario = idUsuario;
        c.idTarjeta = idTarjeta;
        c.importe = Model.money(importe);
        c.concepto = concepto;
        c.fecha = ahora();
        cargosTarjeta.add(c);
    }

    private Recarga recarga(long idUsuario, double importe, String comercio, String promocion, String tarjeta) {
        Recarga r = new Recarga();
        r.id = nextId(recargas, x -> x.id);
        r.idUsuario = idUsuario;
        r.importe = Model.money(importe);
        r.fecha = ahora();
        r.comercio = comercio;
        r.promocion = promocion;
        r.nombre_tarjeta = tarjeta;
        recargas.add(r);
        return r;
    }

    /** Date of the last top-up, or now when there is none. */
    public synchronized String fechaSaldo(long idUsuario) {
        List<Recarga> r = recargas(idUsuario);
        return r.isEmpty() ? ahora() : r.get(0).fecha;
    }

    public synchronized Recarga recargar(long idUsuario, double cantidad, long idTarjeta) {
        Usuario u = usuarioActivo(idUsuario);
        if (cantidad < config.recarga_minima || cantidad > config.recarga_maxima) {
            throw new Fail(-1, "El importe debe estar entre " + euros(config.recarga_minima) + " y " + euros(config.recarga_maxima));
        }
        if (idTarjeta <= 0) throw new Fail(-1, "Elige una tarjeta");
        Tarjeta t = tarjeta(idUsuario, idTarjeta);
        cobrar(u, idTarjeta, cantidad, null, "Recarga del monedero");
        u.saldo = Model.money(u.saldo + cantidad);
        return recarga(idUsuario, cantidad, null, null, t.nombre_tarjeta);
    }

    /** Redeems a promotion code once per user; returns the text shown to the user. */
    public synchronized String canjearPromocion(long idUsuario, String codigo) {
        Usuario u = usuarioActivo(idUsuario);
        String c = codigo == null ? "" : codigo.trim().toUpperCase(Locale.ROOT);
        Promocion p = null;
        for (Promocion x : promociones) if (x.codigo.equalsIgnoreCase(c)) p = x;
        if (p == null) throw new Fail(-1, "El código no existe");
        if (p.caducidad != null && LocalDate.parse(p.caducidad, DIA).isBefore(now().toLocalDate())) {
            throw new Fail(-1, "El código ha caducado");
        }
        if (u.promociones_canjeadas.contains(p.codigo)) throw new Fail(-1, "Ya has usado este código");
        u.promociones_canjeadas.add(p.codigo);
        u.saldo = Model.money(u.saldo + p.importe);
        recarga(idUsuario, p.importe, null, p.codigo, null);
        return "Se han añadido " + euros(p.importe) + " a tu monedero.";
    }

    /** Redeems a shop's QR top-up code (each code works once); returns the text shown. */
    public synchronized String canjearQr(long idUsuario, String codigo) {
        Usuario u = usuarioActivo(idUsuario);
        CodigoQr q = null;
        for (CodigoQr x : codigosQr) if (codigo != null && x.codigo.equals(codigo.trim())) q = x;
        if (q == null) throw new Fail(-1, "El código QR no es válido");
        if (q.usadoPor != 0) throw new Fail(-1, "Este código QR ya se ha utilizado");
        q.usadoPor = idUsuario;
        u.saldo = Model.money(u.saldo + q.importe);
        String tienda = null;
        for (Comercio c : comercios) if (c.id == q.idComercio) tienda = c.nombre_comercial;
        recarga(idUsuario, q.importe, tienda == null ? "Recarga QR" : tienda, null, null);
        return "Se han añadido " + euros(q.importe) + " a tu monedero.";
    }

    // ---------------------------------------------------------------- vehicles and cards

    public synchronized Vehiculo crearVehiculo(long idUsuario, String placa, String modelo, Integer tipo) {
        usuarioActivo(idUsuario);
        if (blank(placa) || blank(modelo)) throw new Fail(-1, "Indica la matrícula y el modelo");
        if (tipo != null && tipo(tipo) == null) throw new Fail(-1, "El tipo de vehículo no existe");
        List<Vehiculo> mios = vehiculos(idUsuario);
        if (mios.size() >= config.max_vehiculos) {
            throw new Fail(-1, "No puedes registrar más de " + config.max_vehiculos + " vehículos");
        }
        for (Vehiculo v : mios) {
            if (matricula(v.matricula).equals(matricula(placa))) throw new Fail(-2, "Ya tienes un vehículo con esa matrícula");
        }
        Vehiculo v = new Vehiculo();
        v.id = nextId(vehiculos, x -> x.id);
        v.idUsuario = idUsuario;
        v.matricula = matricula(placa);
        v.modelo = modelo.trim();
        v.tipo = tipo;
        vehiculos.add(v);
        return v;
    }

    public synchronized void modificarVehiculo(long idUsuario, long id, String placa, String modelo, Integer tipo) {
        Vehiculo v = vehiculo(idUsuario, id);
        if (blank(placa) || blank(modelo)) throw new Fail(-1, "Indica la matrícula y el modelo");
        if (tipo != null && tipo(tipo) == null) throw new Fail(-1, "El tipo de vehículo no existe");
        for (Vehiculo o : vehiculos(idUsuario)) {
            if (o != v && matricula(o.matricula).equals(matricula(placa))) throw new Fail(-2, "Ya tienes un vehículo con esa matrícula");
        }
        v.matricula = matricula(placa);
        v.modelo = modelo.trim();
        if (tipo != null) v.tipo = tipo;
    }

    public synchronized void borrarVehiculo(long idUsuario, long id) {
        Vehiculo v = vehiculo(idUsuario, id);
        for (Operacion o : activas(idUsuario)) {
            if (o.idVehiculo == id) throw new Fail(-1, "El vehículo tiene un aparcamiento en curso");
        }
        vehiculos.remove(v);
    }

    public synchronized void borrarTarjeta(long idUsuario, long id) {
        tarjetas.remove(tarjeta(idUsuario, id));
    }

    public synchronized void renombrarTarjeta(long idUsuario, long id, String alias) {
        Tarjeta t = tarjeta(idUsuario, id);
        if (blank(alias)) throw new Fail(-1, "Indica un nombre para la tarjeta");
        t.nombre_tarjeta = alias.trim();
    }

    /** Starts a card registration; the HTML form then posts the card with this token. */
    public synchronized AltaTarjeta iniciarAltaTarjeta(long idUsuario, long idLocalidad, String nombre) {
        usuarioActivo(idUsuario);
        if (localidad(idLocalidad) == null) throw new Fail(-1, "La localidad no existe");
        AltaTarjeta a = new AltaTarjeta();
        a.token = secreto().substring(0, 20);
        a.idUsuario = idUsuario;
        a.idLocalidad = idLocalidad;
        a.nombre = nombre;
        altasTarjeta.put(a.token, a);
        return a;
    }

    static boolean luhn(String digits) {
        int sum = 0;
        boolean dbl = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int d = digits.charAt(i) - '0';
            if (dbl && (d *= 2) > 9) d -= 9;
            sum += d;
            dbl = !dbl;
        }
        return sum % 10 == 0;
    }

    /** Registers the card posted by the form; throws Fail with a message for the form on bad data. */
    public synchronized Tarjeta completarAltaTarjeta(String token, String numero, String mes, String anio, String cvv, String alias) {
        AltaTarjeta a = altasTarjeta.get(token);
        if (a == null || a.idTarjeta != null) throw new Fail(-1, 410, "Este formulario ya no es válido");
        String n = numero == null ? "" : numero.replaceAll("[\\s-]", "");
        if (!n.matches("\\d{13,19}") || !luhn(n)) throw new Fail(-1, "El número de tarjeta no es válido");
        if (cvv == null || !cvv.trim().matches("\\d{3,4}")) throw new Fail(-1, "El código de seguridad no es válido");
        int m, y;
        try {
            m = Integer.parseInt(mes.trim());
            y = Integer.parseInt(anio.trim()) % 100;
        } catch (RuntimeException e) {
            throw new Fail(-1, "La fecha de caducidad no es válida");
        }
        if (m < 1 || m > 12) throw new Fail(-1, "La fecha de caducidad no es válida");
        Tarjeta t = new Tarjeta();
        t.fecha_caducidad = String.format(Locale.ROOT, "%02d%02d", y, m);
        if (caducada(t)) throw new Fail(-1, "La tarjeta está caducada");
        Localidad l = localidad(a.idLocalidad);
        String marca = n.startsWith("4") ? "VISA" : n.startsWith("5") ? "Mastercard" : n.startsWith("3") ? "American Express" : "Tarjeta";
        t.id = nextId(tarjetas, x -> x.id);
        t.idUsuario = a.idUsuario;
        t.idLocalidad = 0;
        t.nombre_tarjeta = !blank(alias) ? alias.trim() : !blank(a.nombre) ? a.nombre.trim()
                : marca + " ****" + n.substring(n.length() - 4);
        t.nombre_tpv = l == null ? null : l.tpv;
        t.fechaRegistro = ahora();
        tarjetas.add(t);
        a.idTarjeta = t.id;
        return t;
    }

    // ---------------------------------------------------------------- parking

    private static long lng(Map<String, String> f, String k) {
        String v = f.get(k);
        if (blank(v)) throw new Fail(-1, 400, "Falta el campo " + k);
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            throw new Fail(-1, 400, "El campo " + k + " no es válido");
        }
    }

    private static double dbl(String v) {
        try {
            return blank(v) ? 0 : Double.parseDouble(v.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** aparcar: starts a parking and charges it. */
    public synchronized Operacion aparcar(long idUsuario, Map<String, String> f) {
        Usuario u = usuarioActivo(idUsuario);
        Vehiculo v = vehiculo(idUsuario, lng(f, "idCoche"));
        Localidad l = localidad(lng(f, "idLocalidad"));
        if (l == null) throw new Fail(-1, "La localidad no existe");
        if (f.containsKey("idProvincia") && lng(f, "idProvincia") != l.idProvincia) {
            throw new Fail(-1, "La provincia no corresponde a la localidad");
        }
        Zona z = zona(l.id, lng(f, "idZona"));
        Tramo t = tramo(z, lng(f, "idZonaImporte"));
        if (z.limiteEstacionamiento > 0 && t.tiempo > z.limiteEstacionamiento) throw new Fail(-1, "La tarifa supera el tiempo máximo");
        String poligono = f.get("idPoligono");
        if (!blank(poligono) && z.poligonos.stream().noneMatch(p -> poligono.equals(p.idPoligono))) {
            throw new Fail(-1, "El punto elegido no pertenece a la zona");
        }
        for (Operacion o : activas(idUsuario)) {
            if (o.idVehiculo == v.id) throw new Fail(-2, "El vehículo " + v.matricula + " ya tiene un aparcamiento en curso");
        }
        long idTarjeta = f.containsKey("idTarjeta") ? lng(f, "idTarjeta") : -1;
        cobrar(u, idTarjeta, t.importe, l, "Aparcamiento " + z.nombre);

        Operacion o = new Operacion();
        o.id = nextId(operaciones, x -> x.id);
        o.idUsuario = idUsuario;
        o.idLocalidad = l.id;
        o.idZona = z.id;
        o.idVehiculo = v.id;
        o.matricula = v.matricula;
        o.modelo = v.modelo;
        o.idPoligono = blank(poligono) ? null : poligono;
        LocalDateTime ahora = now();
        o.fechaInicio = FECHA.format(ahora);
        o.fechaFin = FECHA.format(ahora.plusMinutes(t.tiempo));
        o.tiempo = t.tiempo;
        o.importe = t.importe;
        o.latitud = dbl(f.get("latitud"));
        o.longitud = dbl(f.get("longitud"));
        o.empresa = "1".equals(f.get("empresa")) ? 1 : 0;
        o.alarma = "1".equals(f.get("alarma")) ? 1 : 0;
        o.nombre_calle = blank(f.get("nombre_calle")) ? null : f.get("nombre_calle").trim();
        List<Calle> cs = calles(l.id);
        for (int i = 0; i < cs.size(); i++) if (cs.get(i).calle.equalsIgnoreCase(String.valueOf(o.nombre_calle))) o.idCalle = i + 1;
        o.idTarjeta = idTarjeta <= 0 ? -1 : idTarjeta;
        o.pagos.add(new Pago(o.idTarjeta, t.importe));
        operaciones.add(o);
        return o;
    }

    /** prorrogar: lengthens a running parking by a fee step and charges it. */
    public synchronized Operacion prorrogar(long idUsuario, long idAparcamiento, long idTramo, long idTarjeta, int alarma) {
        Usuario u = usuarioActivo(idUsuario);
        Operacion o = activa(idUsuario, idAparcamiento);
        Zona z = zona(o.idZona);
        Tramo t = tramo(z, idTramo);
        long usados = Duration.between(parse(o.fechaInicio), parse(o.fechaFin)).toMinutes();
        if (z.limiteEstacionamiento > 0 && usados + t.tiempo > z.limiteEstacionamiento) {
            throw new Fail(-1, "La prórroga supera el tiempo máximo de estacionamiento en esta zona");
        }
        cobrar(u, idTarjeta, t.importe, localidad(o.idLocalidad), "Prórroga " + z.nombre);
        o.fechaFin = FECHA.format(parse(o.fechaFin).plusMinutes(t.tiempo));
        o.tiempo += t.tiempo;
        o.importe = Model.money(o.importe + t.importe);
        o.alarma = alarma == 1 ? 1 : 0;
        o.pagos.add(new Pago(idTarjeta <= 0 ? -1 : idTarjeta, t.importe));
        return o;
    }

    /** Ends a running parking now and refunds the unused time; returns the refund. */
    public synchronized double finalizar(long idUsuario, long idAparcamiento) {
        Usuario u = usuarioActivo(idUsuario);
        Operacion o = activa(idUsuario, idAparcamiento);
        Localidad l = localidad(o.idLocalidad);
        if (l == null || blank(l.url_finalizar_aparcamiento)) {
            throw new Fail(-1, "En esta localidad no se puede finalizar un aparcamiento antes de tiempo");
        }
        LocalDateTime ahora = now();
        long total = Duration.between(parse(o.fechaInicio), parse(o.fechaFin)).getSeconds();
        long sinUsar = Duration.between(ahora, parse(o.fechaFin)).getSeconds();
        double devuelto = total <= 0 ? 0 : Math.floor(o.importe * sinUsar / total * 100.0) / 100.0;
        double pendiente = devuelto;
        // Refund the latest payments first, each to where it came from.
        for (int i = o.pagos.size() - 1; i >= 0 && cents(pendiente) > 0; i--) {
            Pago p = o.pagos.get(i);
            double r = Math.min(pendiente, p.importe);
            devolver(u, p.idTarjeta, r, "Devolución aparcamiento " + o.id);
            pendiente = Model.money(pendiente - r);
        }
        o.fechaFin = FECHA.format(ahora);
        o.importe = Model.money(o.importe - devuelto);
        o.importe_devuelto = devuelto;
        o.finalizada = true;
        return devuelto;
    }

    public synchronized Operacion desactivarAlarma(long idUsuario, long idAparcamiento) {
        Operacion o = activa(idUsuario, idAparcamiento);
        o.alarma = 0;
        return o;
    }

    /** History filter: dates (yyyy-MM-dd, inclusive, on the start), vehicle (<= 0 = all), company only. */
    public synchronized List<Operacion> filtrar(long idUsuario, long idVehiculo, String desde, String hasta, boolean soloEmpresa) {
        LocalDate d = blank(desde) ? LocalDate.MIN : LocalDate.parse(desde.trim(), DIA);
        LocalDate h = blank(hasta) ? LocalDate.MAX : LocalDate.parse(hasta.trim(), DIA);
        List<Operacion> out = new ArrayList<>();
        for (Operacion o : operaciones(idUsuario)) {
            LocalDate dia = parse(o.fechaInicio).toLocalDate();
            if (dia.isBefore(d) || dia.isAfter(h)) continue;
            if (idVehiculo > 0 && o.idVehiculo != idVehiculo) continue;
            if (soloEmpresa && o.empresa != 1) continue;
            out.add(o);
        }
        return out;
    }

    public synchronized void cambiarTipo(long idUsuario, long idAparcamiento, int empresa) {
        if (empresa != 0 && empresa != 1) throw new Fail(-1, "Tipo no válido");
        for (Operacion o : operaciones) {
            if (o.id == idAparcamiento && o.idUsuario == idUsuario) {
                o.empresa = empresa;
                return;
            }
        }
        throw new Fail(-1, "La operación no existe");
    }

    synchronized JsonObject operacionJson(Operacion o, String base) {
        Localidad l = localidad(o.idLocalidad);
        Zona z = zona(o.idZona);
        long prov = l == null ? 0 : l.idProvincia;
        long minutos = Duration.between(parse(o.fechaInicio), parse(o.fechaFin)).toMinutes();
        return Model.obj("id", o.id, "idUsuario", o.idUsuario, "idProvincia", prov, "idLocalidad", o.idLocalidad,
                "idZona", o.idZona, "idVehiculo", o.idVehiculo, "idCalle", o.idCalle, "idParquimetro", o.idParquimetro,
                "fechaInicio", o.fechaInicio, "fechaFin", o.fechaFin, "fechaFinListado", o.fechaFin,
                "registro", o.fechaInicio, "importe", Model.money(o.importe),
                "tiempo", String.format("%d:%02d", minutos / 60, minutos % 60),
                "latitud", o.latitud, "longitud", o.longitud, "empresa", o.empresa, "mostrar", 1,
                "predenuncia", o.predenuncia, "alarma", o.alarma, "modelo", o.modelo, "matricula", o.matricula,
                "icono_zona", z == null ? null : z.imagen(base), "localidad", l == null ? null : l.json(),
                "zona", z == null ? null : z.json(prov, base), "nombreLocalidad", l == null ? null : l.nombre,
                "nombreZona", z == null ? null : z.nombre, "nombre_calle", o.nombre_calle);
    }

    synchronized JsonObject vehiculoJson(Vehiculo v, String base) {
        TipoVehiculo t = tipo(v.tipo);
        return Model.obj("id", v.id, "matricula", v.matricula, "modelo", v.modelo, "tipo", t == null ? null : t.json(base));
    }

    // ---------------------------------------------------------------- fines

    synchronized JsonObject infraccionJson(Infraccion i, long idUsuario) {
        long idCoche = 0;
        for (Vehiculo v : vehiculos(idUsuario)) if (matricula(v.matricula).equals(matricula(i.matricula))) idCoche = v.id;
        return Model.obj("isPaid", i.isPaid, "amount", i.amount, "idCoche", idCoche, "idLocalidad", i.idLocalidad,
                "locale", i.locale, "officeId", i.officeId, "emissionNumber", i.emissionNumber,
                "emissionDatetime", i.emissionDatetime, "boletin", i.boletin, "descripcion", i.descripcion,
                "matricula", i.matricula, "estado", estado(i), "fechaMaximaAnulacion", i.fechaMaximaAnulacion,
                "infractionCode", i.infractionCode, "infractionRuleId", i.infractionRuleId, "fechaPago", i.fechaPago);
    }

    /** anular: pays a pending fine of one of the user's vehicles. */
    public synchronized Infraccion pagarInfraccion(long idUsuario, Map<String, String> f) {
        Usuario u = usuarioActivo(idUsuario);
        String codigo = f.get("infractionCode");
        long idLocalidad = lng(f, "idLocalidad");
        Infraccion fine = null;
        for (Infraccion i : infracciones(idUsuario, idLocalidad, true)) if (i.infractionCode.equals(codigo)) fine = i;
        if (fine == null) throw new Fail(-1, "La denuncia no está pendiente de pago");
        if (cents(dbl(f.get("paymentAmount"))) != cents(fine.amount)) {
            throw new Fail(-1, "El importe no coincide con el de la denuncia (" + euros(fine.amount) + ")");
        }
        long idTarjeta = f.containsKey("idTarjeta") ? lng(f, "idTarjeta") : -1;
        cobrar(u, idTarjeta, fine.amount, localidad(idLocalidad), "Denuncia " + codigo);
        fine.isPaid = true;
        fine.fechaPago = ahora();
        fine.idTarjetaPago = idTarjeta <= 0 ? -1 : idTarjeta;
        return fine;
    }

    // ---------------------------------------------------------------- requests to send things

    public synchronized Peticion contacto(long idUsuario, Map<String, String> f) {
        if (blank(f.get("mensaje"))) throw new Fail(-1, 422, "El mensaje está vacío");
        return peticion("contacto", idUsuario, f);
    }

    /** operaciones-pdf: records which operations the receipts were asked for. */
    public synchronized Peticion justificantes(long idUsuario, Map<String, String> f) {
        List<Operacion> ops = new ArrayList<>();
        List<Long> ids = new ArrayList<>();
        for (Map.Entry<String, String> e : f.entrySet()) {
            if (e.getKey().startsWith("operaciones[")) ids.add(Long.parseLong(e.getValue().trim()));
        }
        if (!ids.isEmpty()) {
            for (Operacion o : operaciones(idUsuario)) if (ids.contains(o.id)) ops.add(o);
        } else if ("true".equals(f.get("todas"))) {
            ops = operaciones(idUsuario);
        } else {
            long veh = blank(f.get("vehiculo")) ? -1 : lng(f, "vehiculo");
            ops = filtrar(idUsuario, veh, f.get("desde"), f.get("hasta"), "true".equals(f.get("empresa")));
        }
        if (ops.isEmpty()) throw new Fail(-1, 404, "No hay operaciones para enviar");
        Peticion p = peticion("justificantes", idUsuario, f);
        for (Operacion o : ops) p.operaciones.add(o.id);
        return p;
    }

    /** sancion: the receipt e-mail of a fine, asked by code. */
    public synchronized Peticion emailSancion(long idUsuario, long idLocalidad, String codigo) {
        for (Infraccion i : infracciones) {
            if (i.idLocalidad == idLocalidad && i.infractionCode.equals(codigo)) {
                Map<String, String> datos = new LinkedHashMap<>();
                datos.put("localidad_id", String.valueOf(idLocalidad));
                datos.put("codigo_sancion", codigo);
                datos.put("estado", estado(i));
                return peticion("email_sancion", idUsuario, datos);
            }
        }
        throw new Fail(-1, 404, "La denuncia no existe");
    }

    // ---------------------------------------------------------------- texts

    private static <T> List<T> porIdioma(List<T> all, java.util.function.Function<T, String> idioma, String lang) {
        String l = lang == null ? "" : lang.trim().toLowerCase(Locale.ROOT);
        if (l.length() > 2 && (l.charAt(2) == '-' || l.charAt(2) == '_')) l = l.substring(0, 2);
        for (String want : new String[]{l, "es"}) {
            List<T> out = new ArrayList<>();
            for (T t : all) if (want.equalsIgnoreCase(idioma.apply(t))) out.add(t);
            if (!out.isEmpty()) return out;
        }
        return new ArrayList<>();
    }

    public synchronized List<Texto> preguntas(String idioma) {
        return porIdioma(preguntasFrecuentes, t -> t.idioma, idioma);
    }

    public synchronized List<Texto> avisoLegal(String idioma) {
        return porIdioma(avisosLegales, t -> t.idioma, idioma);
    }

    /** Compares dotted versions: negative when a < b. */
    static int compararVersion(String a, String b) {
        String[] x = a.split("[^0-9]+"), y = b.split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    /** True when this app version must be updated before going on. */
    public synchronized boolean requiereActualizacion(String version) {
        return !blank(version) && compararVersion(version.trim(), config.version_minima) < 0;
    }

    public synchronized List<TextoLegal> textosLegales(long idApp, String idioma) {
        List<TextoLegal> app = new ArrayList<>();
        for (TextoLegal t : textosLegales) if (t.idApp == idApp) app.add(t);
        return porIdioma(app, t -> t.idioma, idioma);
    }

    /** The user behind an RGPD user code: the phone number (registration) or the user id (login). */
    Usuario usuarioRgpd(String codigo) {
        Usuario u = usuario(codigo);
        if (u == null && codigo != null && codigo.trim().matches("\\d{1,8}")) u = usuario(Long.parseLong(codigo.trim()));
        return u;
    }

    /** Texts whose current version the user has not accepted (all of them for an unknown user). */
    public synchronized List<TextoLegal> textosPendientes(String codigoUsuario, long idApp, String idioma) {
        Usuario u = usuarioRgpd(codigoUsuario);
        List<TextoLegal> out = new ArrayList<>();
        for (TextoLegal t : textosLegales(idApp, idioma)) {
            if (u == null || !t.version.equals(u.rgpd_aceptados.get(String.valueOf(t.tipo_documento_id)))) out.add(t);
        }
        return out;
    }

    public synchronized void aceptarTextos(String codigoUsuario, long idApp, Map<String, String> f) {
        Usuario u = usuarioRgpd(codigoUsuario);
        if (u == null) throw new Fail(-1, 404, "Usuario no encontrado");
        Map<String, String[]> docs = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : f.entrySet()) {
            Matcher m = DOCUMENTO.matcher(e.getKey());
            if (!m.matches()) continue;
            String[] d = docs.computeIfAbsent(m.group(1), k -> new String[2]);
            d[m.group(2).equals("version") ? 1 : 0] = e.getValue();
        }
        for (String[] d : docs.values()) {
            boolean known = false;
            for (TextoLegal t : textosLegales) {
                if (t.idApp == idApp && String.valueOf(t.tipo_documento_id).equals(d[0]) && t.version.equals(d[1])) known = true;
            }
            if (!known) throw new Fail(-1, 422, "Documento o versión desconocidos: " + d[0] + " " + d[1]);
        }
        for (String[] d : docs.values()) u.rgpd_aceptados.put(d[0], d[1]);
    }

    public synchronized List<Comercio> comercios(long idLocalidad) {
        List<Comercio> out = new ArrayList<>();
        for (Comercio c : comercios) if (idLocalidad <= 0 || c.idLocalidad == idLocalidad) out.add(c);
        return out;
    }
}
