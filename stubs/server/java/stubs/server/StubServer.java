/*
 * STAND-IN: a stand-in for the app's back-end server, which can't be had here. It answers the
 * app's API (and the legal-texts service, the card-registration form, the password-reset page and
 * the shop list) from in-memory data seeded from stubs/server/seed.json. For local runs and tests.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import config.ApiCredentials;
import stubs.server.Model.*;
import stubs.server.State.Fail;

/**
 * HTTP front of the stand-in server: request signing, bearer tokens, routing and reply shapes.
 * Usage from a test: {@code StubServer s = StubServer.start(0); ... s.state() ...; s.stop();}
 */
public final class StubServer {

    public static final String DEFAULT_SEED = "stubs/server/seed.json";

    /** One request as the handlers see it. */
    static final class Req {
        String method;
        /** Path segments after signing segments are removed, percent-decoded. */
        List<String> path;
        /** Values of the {} segments of the route. */
        List<String> p = new ArrayList<>();
        /** Form body and query parameters. */
        Map<String, String> f = new LinkedHashMap<>();
        /** User of the bearer token, or -1. */
        long uid = -1;
        /** "http://host:port/" as the client wrote it. */
        String base;

        long pl(int i) {
            try {
                return Long.parseLong(p.get(i));
            } catch (NumberFormatException e) {
                throw new Fail(-1, 400, "Parámetro no válido: " + p.get(i));
            }
        }

        long l(String k) {
            String v = f.get(k);
            try {
                return Long.parseLong(v.trim());
            } catch (RuntimeException e) {
                throw new Fail(-1, 400, v == null ? "Falta el campo " + k : "El campo " + k + " no es válido");
            }
        }

        long l(String k, long def) {
            return State.blank(f.get(k)) ? def : l(k);
        }

        Integer i(String k) {
            return State.blank(f.get(k)) ? null : (int) l(k);
        }

        double d(String k) {
            try {
                return Double.parseDouble(f.get(k).trim().replace(',', '.'));
            } catch (RuntimeException e) {
                throw new Fail(-1, 400, "El campo " + k + " no es válido");
            }
        }

        String s(String k) {
            return f.get(k);
        }

        /** Refuses ids of another user than the token's. */
        long own(long idUsuario) {
            if (idUsuario != uid) throw new Fail(-3, 403, "No tienes permiso para esta operación");
            return idUsuario;
        }
    }

    /** A reply other than 200 JSON. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply html(int status, String html) {
            return new Reply(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        static Reply redirect(String location) {
            Reply r = new Reply(303, "text/plain; charset=utf-8", new byte[0]);
            r.headers.put("Location", location);
            return r;
        }
    }

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    static final class Route {
        final String method;
        final String[] pattern;
        final boolean auth;
        final Handler h;

        Route(String method, String pattern, boolean auth, Handler h) {
            this.method = method;
            this.pattern = pattern.split("/");
            this.auth = auth;
            this.h = h;
        }

        boolean matches(List<String> path) {
            if (pattern.length != path.size()) return false;
            for (int i = 0; i < pattern.length; i++) {
                if (!pattern[i].equals("{}") && !pattern[i].equals(path.get(i))) return false;
            }
            return true;
        }
    }

    private final State state;
    private final HttpServer http;
    private final ExecutorService pool;
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, byte[]> images = new LinkedHashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private volatile boolean verbose;

    private StubServer(State state, int port) throws IOException {
        this.state = state;
        System.setProperty("java.awt.headless", "true");
        for (Zona z : state.zonas) images.put("img/zona/" + z.id + ".png", png(z.color));
        for (TipoVehiculo t : state.tiposVehiculo) images.put("img/tipo/" + t.id + ".png", png(t.color));
        routes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts on 127.0.0.1 (port 0 = any free port) with the seed at {@link #DEFAULT_SEED}. */
    public static StubServer start(int port) throws IOException {
        return start(port, Paths.get(DEFAULT_SEED));
    }

    public static StubServer start(int port, Path seed) throws IOException {
        return start(port, State.fromFile(seed));
    }

    public static StubServer start(int port, State state) throws IOException {
        return new StubServer(state, port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT/", the base URL to give the app. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public State state() {
        return state;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path seed = Paths.get(args.length > 1 ? args[1] : DEFAULT_SEED);
        StubServer s = start(port, seed);
        s.setVerbose(true);
        System.out.println("Stand-in server (seed " + seed + ") listening on " + s.url());
    }

    // ---------------------------------------------------------------- replies

    static JsonObject respuesta(int code, String desc, Object values) {
        JsonObject o = Model.obj("resultCode", code, "resultDescription", desc);
        if (values != null) o.add("resultValues", Model.el(values));
        return o;
    }

    static JsonObject ok(Object values) {
        return respuesta(0, "OK", values);
    }

    static JsonObject hecho(String desc) {
        return respuesta(0, desc, new ArrayList<>());
    }

    static List<Object> list(Object... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    // ---------------------------------------------------------------- routes

    private void get(String path, boolean auth, Handler h) {
        routes.add(new Route("GET", path, auth, h));
    }

    private void post(String path, boolean auth, Handler h) {
        routes.add(new Route("POST", path, auth, h));
    }

    /** For calls whose reply the app reads as Void: a refusal must not come with a 2xx status. */
    private static Handler noContent(Handler h) {
        return r -> {
            try {
                return h.handle(r);
            } catch (Fail f) {
                throw f.http == 200 ? new Fail(f.code, 422, f.getMessage()) : f;
            } catch (NumberFormatException e) {
                throw new Fail(-1, 400, "Petición no válida: " + e.getMessage());
            }
        };
    }

    private void routes() {
        State s = state;

        // --- session (no token)
        post("oauth/iniciar_sesion", false, r -> {
            Token t = s.login(r.s("grant_type"), r.s("username"), r.s("password"), r.s("client_id"), r.s("client_secret"));
            JsonObject o = ok(list(s.cuenta(t, r.base)));
            List<Object> ms = new ArrayList<>();
            for (Mensaje m : s.mensajes(t.idUsuario)) ms.add(m.json());
            o.add("mensaje", Model.el(ms));
            return o;
        });
        post("oauth/refresh", false, r -> {
            Token t = s.refresh(r.s("grant_type"), r.s("client_id"), r.s("client_secret"), r.s("refresh_token"));
            return ok(list(s.cuenta(t, r.base)));
        });

        // --- public data
        post("v2/auxiliares/v1/actualizaciones", false, r -> s.requiereActualizacion(r.s("version"))
                ? Model.obj("resultCode", 0, "resultDescription",
                "Hay una versión nueva de la aplicación. Actualízala para seguir usándola.", "resultValues", "")
                : Model.obj("resultCode", 1, "resultDescription", "La aplicación está actualizada", "resultValues", ""));
        get("v2/localidades/v1/obtener_localidades", false, r -> {
            List<Object> out = new ArrayList<>();
            for (Localidad l : s.localidades) out.add(l.json());
            return ok(out);
        });
        get("v2/obtener_localidad_coordenadas/{}/{}", true, r -> {
            double lat = Double.parseDouble(r.p.get(0)), lng = Double.parseDouble(r.p.get(1));
            return ok(list(s.localidadPorCoordenadas(lat, lng).json()));
        });
        get("v2/auxiliares/v1/aviso_legal/{}", false, r -> {
            List<Object> out = new ArrayList<>();
            for (Texto t : s.avisoLegal(r.p.get(0))) out.add(Model.obj("id", t.id, "idioma", t.idioma, "texto", t.texto));
            return ok(out);
        });
        get("v2/auxiliares/v1/preguntas_frecuentes/{}", false, r -> {
            List<Object> out = new ArrayList<>();
            for (Texto t : s.preguntas(r.p.get(0))) out.add(Model.obj("id", t.id, "pregunta", t.pregunta, "respuesta", t.respuesta));
            return ok(out);
        });
        get("v2/comercios/listado", false, r -> {
            JsonArray a = new JsonArray();
            for (Comercio c : s.comercios(r.l("localidad_id", 0))) a.add(c.json());
            return a;
        });

        // --- account
        post("v2/usuarios/v1/registro", false, r -> {
            s.registrar(r.s("nombre"), r.s("telefono"), r.s("email"), r.s("password"), r.l("localidad_id"));
            return hecho("Te has registrado correctamente");
        });
        get("v2/usuarios/v1/recuperar_pass/{}", false, r -> {
            s.recuperarPassword(r.p.get(0));
            return hecho("Te hemos enviado un correo para cambiar la contraseña");
        });
        get("v2/usuarios/v1/obtener_datos/{}", true, r -> ok(list(s.usuario(r.own(r.pl(0))).json())));
        post("v2/usuarios/v1/modificar_datos/{}", true, r -> {
            s.modificarDatos(r.own(r.pl(0)), r.s("nombre"), r.s("correo"), r.s("telefono"));
            return hecho("Datos modificados");
        });
        post("v2/usuarios/v1/cambiar_pass", true, r -> {
            s.cambiarPassword(r.own(r.l("idUsuario")), r.s("anterior"), r.s("nueva"));
            return hecho("Contraseña cambiada");
        });
        post("v2/usuarios/v1/eliminar_cuenta", true, r -> {
            try {
                s.eliminarCuenta(r.uid, r.s("password"));
                return Model.obj("code", 200, "message", "Tu cuenta se ha eliminado");
            } catch (Fail f) {
                return Model.obj("code", f.code, "message", f.getMessage());
            }
        });

        // --- towns and zones
        get("v2/zonas/v1/obtener_zonas/{}/{}", true, r -> {
            Localidad l = s.localidad(r.pl(1));
            if (l == null) throw new Fail(-1, "La localidad no existe");
            List<Object> out = new ArrayList<>();
            for (Zona z : s.zonas(r.pl(1))) out.add(z.json(l.idProvincia, r.base));
            return ok(out);
        });
        get("v2/localidades/v1/obtener_calles/{}", true, r -> {
            List<Object> out = new ArrayList<>();
            for (Calle c : s.calles(r.pl(0))) out.add(c.json());
            return ok(out);
        });
        get("v2/zonas/v1/obtener_tramos/{}/{}/{}/{}/{}", true,
                r -> ok(new ArrayList<Object>(s.tramos(r.uid, r.pl(0), r.pl(2), r.pl(3), r.pl(4)))));
        get("v2/zonas/v1/obtener_tramos/{}/{}/{}/{}", true,
                r -> ok(new ArrayList<Object>(s.tramos(r.uid, r.pl(0), r.pl(2), r.pl(3), -1))));

        // --- vehicles
        get("v2/vehiculos/v1/obtener_vehiculos/{}", true, r -> {
            List<Object> out = new ArrayList<>();
            for (Vehiculo v : s.vehiculos(r.own(r.pl(0)))) out.add(s.vehiculoJson(v, r.base));
            return ok(out);
        });
        post("v2/vehiculos/v1/insert_vehiculo", true, r -> {
            Vehiculo v = s.crearVehiculo(r.own(r.l("idUsuario")), r.s("matricula"), r.s("modelo"), r.i("tipoVehiculo"));
            return respuesta(0, "Vehículo creado", Model.obj("idVehiculo", v.id));
        });
        post("v2/vehiculos/v1/modificar_vehiculo", true, r -> {
            s.modificarVehiculo(r.own(r.l("idUsuario")), r.l("idVehiculo"), r.s("matricula"), r.s("modelo"), r.i("tipoVehiculo"));
            return hecho("Vehículo modificado");
        });
        post("v2/vehiculos/v1/borrar_vehiculo", true, r -> {
            s.borrarVehiculo(r.own(r.l("idUsuario")), r.l("idVehiculo"));
            return hecho("Vehículo borrado");
        });

        // --- cards
        get("v2/tarjetas/v1/obtener_usuario/{}", true, r -> {
            List<Object> out = new ArrayList<>();
            for (Tarjeta t : s.tarjetas(r.own(r.pl(0)))) out.add(t.json());
            return ok(out);
        });
        get("v2/tarjetas/v1/obtener_localidad/{}/{}", true, r -> {
            List<Object> out = new ArrayList<>();
            for (Tarjeta t : s.tarjetas(r.own(r.pl(0)), r.pl(1))) out.add(t.json());
            return ok(out);
        });
        post("v2/tarjetas/v1/borrar_tarjeta", true, r -> {
            s.borrarTarjeta(r.own(r.l("idUsuario")), r.l("idTarjeta"));
            return hecho("Tarjeta borrada");
        });
        post("v2/tarjetas/v1/modificar_tarjeta", true, r -> {
            s.renombrarTarjeta(r.own(r.l("idUsuario")), r.l("idTarjeta"), r.s("alias"));
            return hecho("Tarjeta modificada");
        });
        post("v2/tarjetas/v1/registrar_ces", true, r -> {
            AltaTarjeta a = s.iniciarAltaTarjeta(r.own(r.l("idUsuario")), r.l("idLocalidad"), r.s("nombre"));
            Localidad l = s.localidad(a.idLocalidad);
            return ok(list(Model.obj("form", cardForm(r.base, a.token, null),
                    "url_ok", r.base + "tarjetas/alta/ok/" + a.token, "url_ko", r.base + "tarjetas/alta/ko/" + a.token,
                    "importe_centimos_resgistro", String.valueOf(l.importe_registro_centimos))));
        });
        post("tarjetas/alta/enviar", false, r -> {
            String token = r.s("token");
            try {
                s.completarAltaTarjeta(token, r.s("numero"), r.s("mes"), r.s("anio"), r.s("cvv"), r.s("alias"));
                return Reply.redirect(r.base + "tarjetas/alta/ok/" + token);
            } catch (Fail f) {
                if (f.http == 410) return Reply.redirect(r.base + "tarjetas/alta/ko/" + token);
                return Reply.html(200, cardForm(r.base, token, f.getMessage()));
            }
        });
        Handler okPage = r -> {
            AltaTarjeta a = s.altasTarjeta.get(r.p.get(0));
            if (a == null || a.idTarjeta == null) return Reply.redirect(r.base + "tarjetas/alta/ko/" + r.p.get(0));
            String self = r.base + "tarjetas/alta/ok/" + a.token;
            return Reply.html(200, page("Tarjeta registrada", "<p>La tarjeta se ha registrado correctamente.</p>"
                    + "<p><a href=\"" + self + "\">" + self + "</a></p>"));
        };
        Handler koPage = r -> Reply.html(200, page("Tarjeta no registrada",
                "<p>No se ha podido registrar la tarjeta. Vuelve atrás e inténtalo de nuevo.</p>"));
        // A redirected POST may arrive as GET (browsers) or stay POST (some clients).
        get("tarjetas/alta/ok/{}", false, okPage);
        post("tarjetas/alta/ok/{}", false, okPage);
        get("tarjetas/alta/ko/{}", false, koPage);
        post("tarjetas/alta/ko/{}", false, koPage);

        // --- balance and top-ups
        get("v2/saldo/v1/obtener/{}", true, r -> {
            long id = r.own(r.pl(0));
            return Model.obj("resultCode", 0, "resultDescription", "OK",
                    "saldo", String.format(java.util.Locale.ROOT, "%.2f", s.saldo(id)), "fecha", s.fechaSaldo(id));
        });
        post("v2/saldo/v1/recargar", true, r -> {
            long id = r.own(r.l("idUsuario"));
            Recarga rc = s.recargar(id, r.d("cantidad"), r.l("idTarjeta"));
            return respuesta(0, "Recarga realizada", list(Model.obj("saldo", s.saldo(id), "importe_recargado", rc.importe, "fecha", rc.fecha)));
        });
        get("v2/recargas/v1/obtener/{}", true, r -> {
            List<Object> out = new ArrayList<>();
            for (Recarga rc : s.recargas(r.own(r.pl(0)))) out.add(rc.json());
            return ok(out);
        });
        post("v2/promociones/v1/canjear_promocion/{}", true, r -> {
            String msg = s.canjearPromocion(r.own(r.pl(0)), r.s("codigo"));
            return Model.obj("resultCode", 0, "resultDescription", "OK", "resultValues", msg);
        });
        post("v2/comercios/qr", true, r -> {
            try {
                String msg = s.canjearQr(r.own(r.l("usuario_id")), r.s("codigo_qr"));
                return Model.obj("status", "ok", "data", Model.obj("descripcion", msg));
            } catch (Fail f) {
                if (f.http != 200) throw f;
                return Model.obj("status", "error", "data", Model.obj("descripcion", f.getMessage()));
            }
        });

        // --- parking
        get("v2/aparcamientos/v1/obtener_activos/{}", true, r -> {
            List<Object> out = new ArrayList<>();
            for (Operacion o : s.activas(r.own(r.pl(0)))) out.add(s.operacionJson(o, r.base));
            return ok(out);
        });
        post("v2/aparcamientos/v1/aparcar/{}", true, r -> {
            Operacion o = s.aparcar(r.own(r.pl(0)), r.f);
            return respuesta(0, "Aparcamiento realizado", list(Model.obj("fechaFin", o.fechaFin, "idAparcamiento", o.id)));
        });
        post("v2/aparcamientos/v1/prorrogar/{}", true, r -> {
            Operacion o = s.prorrogar(r.own(r.pl(0)), r.l("idAparcamiento"), r.l("idZonaImporte"), r.l("idTarjeta", -1), (int) r.l("alarma", 0));
            return respuesta(0, "Aparcamiento prorrogado", list(Model.obj("fechaFin", o.fechaFin, "idAparcamiento", o.id)));
        });
        post("v2/aparcamientos/v1/finalizar_aparcamiento/{}", true, r -> {
            double devuelto = s.finalizar(r.own(r.pl(0)), r.l("idAparcamiento"));
            return respuesta(0, "Aparcamiento finalizado", list(Model.obj("importe_devuelto", devuelto)));
        });
        post("v2/aparcamientos/v1/desactivar_alarma/{}", true, r -> {
            Operacion o = s.desactivarAlarma(r.own(r.pl(0)), r.l("idAparcamiento"));
            return respuesta(0, "Alarma desactivada", list(Model.obj("fechaFin", o.fechaFin, "idAparcamiento", o.id)));
        });
        post("v2/aparcamientos/v1/obtener_filtrado/{}", true, r -> {
            List<Object> out = new ArrayList<>();
            for (Operacion o : s.filtrar(r.own(r.pl(0)), r.l("idvehiculo", -1), r.s("desde"), r.s("hasta"), r.l("empresa", 0) == 1)) {
                out.add(s.operacionJson(o, r.base));
            }
            return ok(out);
        });
        post("v2/aparcamientos/v1/cambiar_tipo", true, r -> {
            s.cambiarTipo(r.own(r.l("idUsuario")), r.l("idAparcamiento"), (int) r.l("empresa"));
            return hecho("Tipo de ticket cambiado");
        });

        // --- fines
        get("v2/infracciones/v1/pendientes/{}/{}", true, r -> fines(r, true));
        get("v2/infracciones/v1/historico/{}/{}", true, r -> fines(r, false));
        get("v2/infracciones/v1/pendientes/numero/{}/{}", true,
                r -> ok(list(Model.obj("infracciones", s.infracciones(r.own(r.pl(1)), r.pl(0), true).size()))));
        post("v2/infracciones/v1/anular/{}", true, r -> {
            s.pagarInfraccion(r.own(r.pl(0)), r.f);
            return hecho("Denuncia anulada");
        });

        // --- things to send (only the HTTP status is read)
        post("v2/comercios/contacto", true, noContent(r -> {
            s.contacto(r.own(r.l("usuario_id")), r.f);
            return hecho("Mensaje enviado");
        }));
        post("v2/comercios/operaciones-pdf", true, noContent(r -> {
            s.justificantes(r.own(r.l("usuario_id")), r.f);
            return hecho("Justificantes enviados");
        }));
        post("v2/comercios/sancion", true, noContent(r -> {
            s.emailSancion(r.uid, r.l("localidad_id"), r.s("codigo_sancion"));
            return hecho("Justificante enviado");
        }));

        // --- legal texts (RGPD) service
        get("rgpd/textos/aceptables/{}/{}/{}", false, r -> textos(s.textosPendientes(r.p.get(0), r.pl(1), r.p.get(2))));
        get("rgpd/textos/{}/{}", false, r -> textos(s.textosLegales(r.pl(0), r.p.get(1))));
        post("rgpd/textos/aceptar/{}/{}", false, r -> {
            s.aceptarTextos(r.p.get(0), r.pl(1), r.f);
            return Model.obj("status", "ok");
        });

        // --- web pages and images
        get("password/reset", false, r -> Reply.html(200, resetPage(r.base, null)));
        post("password/reset", false, r -> {
            try {
                Peticion p = s.recuperarPassword(r.s("email"));
                return Reply.html(200, page("Recuperar contraseña", "<p>Te hemos enviado un correo a "
                        + esc(p.datos.get("correo")) + " con las instrucciones para cambiar la contraseña.</p>"));
            } catch (Fail f) {
                return Reply.html(200, resetPage(r.base, f.getMessage()));
            }
        });
        get("img/{}/{}", false, r -> {
            byte[] png = images.get("img/" + r.p.get(0) + "/" + r.p.get(1));
            if (png == null) throw new Fail(-1, 404, "No existe la imagen");
            return new Reply(200, "image/png", png);
        });
    }

    private Object fines(Req r, boolean pendientes) {
        long uid = r.own(r.pl(1));
        List<Object> out = new ArrayList<>();
        for (Infraccion i : state.infracciones(uid, r.pl(0), pendientes)) out.add(state.infraccionJson(i, uid));
        return ok(out);
    }

    private static JsonArray textos(List<TextoLegal> list) {
        JsonArray a = new JsonArray();
        for (TextoLegal t : list) a.add(t.json());
        return a;
    }

    // ---------------------------------------------------------------- HTML

    static String esc(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(title) + "</title>"
                + "<style>body{font-family:sans-serif;margin:16px}label{display:block;margin-top:12px}"
                + "input{width:100%;padding:8px;box-sizing:border-box}button{margin-top:16px;padding:10px;width:100%}"
                + ".error{color:#c62828}</style></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
    }

    /** The card form returned in altaTarjeta's "form"; it posts to this server with absolute URLs. */
    static String cardForm(String base, String token, String error) {
        return page("Registrar tarjeta", (error == null ? "" : "<p class=\"error\">" + esc(error) + "</p>")
                + "<form method=\"post\" action=\"" + base + "tarjetas/alta/enviar\">"
                + "<input type=\"hidden\" name=\"token\" value=\"" + esc(token) + "\">"
                + "<div class=\"datosTarjeta\" style=\"display:block\">"
                + "<label>Número de tarjeta<input name=\"numero\" id=\"numero\" inputmode=\"numeric\" autocomplete=\"cc-number\"></label>"
                + "<label>Mes de caducidad (MM)<input name=\"mes\" id=\"mes\" inputmode=\"numeric\" maxlength=\"2\"></label>"
                + "<label>Año de caducidad (AA)<input name=\"anio\" id=\"anio\" inputmode=\"numeric\" maxlength=\"2\"></label>"
                + "<label>Código de seguridad (CVV)<input name=\"cvv\" id=\"cvv\" inputmode=\"numeric\" maxlength=\"4\"></label>"
                + "<label>Nombre de la tarjeta (opcional)<input name=\"alias\" id=\"alias\"></label>"
                + "</div><button type=\"submit\" id=\"enviar\">Registrar</button></form>");
    }

    static String resetPage(String base, String error) {
        return page("Recuperar contraseña", (error == null ? "" : "<p class=\"error\">" + esc(error) + "</p>")
                + "<form method=\"post\" action=\"" + base + "password/reset\">"
                + "<label>Correo electrónico o teléfono<input name=\"email\" id=\"email\" type=\"text\"></label>"
                + "<button type=\"submit\">Enviar</button></form>");
    }

    static byte[] png(String color) {
        try {
            Color c;
            try {
                c = Color.decode(color == null ? "#9E9E9E" : color.trim());
            } catch (NumberFormatException e) {
                c = Color.GRAY;
            }
            BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 48; y++) for (int x = 0; x < 48; x++) img.setRGB(x, y, c.getRGB());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- plumbing

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Percent-decoding of a path segment ('+' stays '+'). */
    static String decodePath(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    static void parseForm(String body, Map<String, String> into) {
        if (body == null || body.isEmpty()) return;
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.put(k, v);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        Object reply;
        String line = ex.getRequestMethod() + " " + ex.getRequestURI();
        try {
            reply = dispatch(ex);
        } catch (Fail f) {
            reply = f.http == 200 ? respuesta(f.code, f.getMessage(), null)
                    : new Reply(f.http, "application/json; charset=utf-8",
                    gson.toJson(respuesta(f.code, f.getMessage(), null)).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "application/json; charset=utf-8",
                    gson.toJson(respuesta(-99, "Error interno: " + e, null)).getBytes(StandardCharsets.UTF_8));
        }
        Reply out = reply instanceof Reply ? (Reply) reply
                : new Reply(200, "application/json; charset=utf-8", gson.toJson((JsonElement) reply).getBytes(StandardCharsets.UTF_8));
        if (verbose) System.out.println(out.status + " " + line);
        out.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        ex.getResponseHeaders().set("Content-Type", out.type);
        ex.sendResponseHeaders(out.status, out.body.length == 0 ? -1 : out.body.length);
        if (out.body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out.body);
            }
        }
        ex.close();
    }

    private Object dispatch(HttpExchange ex) throws Exception {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase(java.util.Locale.ROOT);
        String host = ex.getRequestHeaders().getFirst("Host");
        if (State.blank(host)) host = "127.0.0.1:" + port();
        r.base = "http://" + host + "/";

        String raw = ex.getRequestURI().getRawPath();
        if (raw == null || raw.isEmpty()) raw = "/";
        List<String> segs = new ArrayList<>(Arrays.asList(raw.substring(1).split("/", -1)));
        int n = segs.size();
        // Signed client: .../<APPLICATION_ID>/<md5 of "http://host/path/APPLICATION_ID" decoded + "#" + API_KEY>
        if (n >= 2 && segs.get(n - 2).equals(ApiCredentials.getApplicationId())) {
            String signed = "http://" + host + raw.substring(0, raw.lastIndexOf('/'));
            String expected = md5(URLDecoder.decode(signed.replace('\n', ' '), StandardCharsets.UTF_8) + "#" + ApiCredentials.getApiKey());
            if (!expected.equals(segs.get(n - 1))) throw new Fail(-1, 403, "Firma de la petición no válida");
            segs = segs.subList(0, n - 2);
        }
        r.path = new ArrayList<>();
        for (String seg : segs) r.path.add(seg.equals("_empty_") ? "" : decodePath(seg));
        if (r.path.size() > 1 && r.path.get(r.path.size() - 1).isEmpty()) r.path.remove(r.path.size() - 1);

        parseForm(ex.getRequestURI().getRawQuery(), r.f);
        try (InputStream in = ex.getRequestBody()) {
            parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), r.f);
        }

        Route route = null;
        boolean pathKnown = false;
        for (Route rt : routes) {
            if (!rt.matches(r.path)) continue;
            pathKnown = true;
            if (rt.method.equals(r.method)) {
                route = rt;
                break;
            }
        }
        if (route == null) throw new Fail(-1, pathKnown ? 405 : 404, "No existe " + r.method + " /" + String.join("/", r.path));
        for (int i = 0; i < route.pattern.length; i++) if (route.pattern[i].equals("{}")) r.p.add(r.path.get(i));

        if (route.auth) {
            r.uid = state.usuarioDelToken(ex.getRequestHeaders().getFirst("authorization"));
            if (r.uid < 0) throw new Fail(-1, 401, "La sesión no es válida o ha caducado");
        }
        synchronized (state) {
            return route.h.handle(r);
        }
    }
}
