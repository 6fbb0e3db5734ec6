/*
 * Sends two kinds of request for the logged-in user: a sanction email for one infraction, and a
 * batch of justificantes chosen by a filter. Both read the user from UserSessionRepository. When a
 * required id is missing they call onError(null) without sending anything; otherwise they enqueue
 * an asynchronous Retrofit call on the API built lazily from the plain Retrofit. Both callbacks
 * are optional: onSuccess runs on a 2xx reply, and onError receives the HTTP status for any other
 * reply, or null for transport failures and missing data. sendJustificantes turns each of the
 * three JustificanteFilter shapes into different request parameters.
 */
package com.fennebex.oracarapp.repository;

import com.fennebex.oracarapp.comunicaciones.ApiMethods$RaizApi$Comercios$Post;
import com.fennebex.oracarapp.objetos.CuentaUsuario;
import com.fennebex.utilidadesandroidwear.objetos.Localidad;
import com.fennebex.utilidadesandroidwear.objetos.Operacion;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.joda.time.LocalDate;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class JustificanteRepository {
    public static final JustificanteRepository instance = new JustificanteRepository();
    /**
     * The API is created on first use, from the Retrofit instance that getPlainRetrofit returns.
     */
    private static final Lazy apiLazy = LazyKt.lazy(() -> createApi());

    private JustificanteRepository() {
    }

    private final ApiMethods$RaizApi$Comercios$Post getApi() {
        return (ApiMethods$RaizApi$Comercios$Post) apiLazy.getValue();
    }

    private static final ApiMethods$RaizApi$Comercios$Post createApi() {
        return RetrofitProvider.instance.getPlainRetrofit().create(ApiMethods$RaizApi$Comercios$Post.class);
    }

    /**
     * Takes the locality id from the user's Localidad object when it is present, otherwise from
     * the stored locality id.
     */
    public static final void sendSanctionEmail(String infraccionId, Function0<Unit> onSuccess, Function1<? super Integer, Unit> onError) {
        CuentaUsuario usuario = UserSessionRepository.getCurrentUser();
        Localidad localidad;
        Long idLocalidad;
        if (usuario != null && (localidad = usuario.getLocalidad()) != null) {
            idLocalidad = localidad.getId();
        } else {
            CuentaUsuario usuarioActual = UserSessionRepository.getCurrentUser();
            idLocalidad = usuarioActual != null ? usuarioActual.getLocalidadId() : null;
        }
        // A value of -1 counts as missing, like null, and goes straight to onError(null) with no
        // request.
        if (idLocalidad != null && idLocalidad.longValue() != -1) {
            instance.getApi().sendEmailSanciones(idLocalidad, infraccionId).enqueue(new Callback() {
                @Override // retrofit2.Callback
                public void onResponse(Call call, Response response) {
                    // Replies outside 2xx pass their code on; for example, a 404 reply gives
                    // onError(404). If onSuccess is null, a success produces no callback.
                    if (response.isSuccessful()) {
                        Function0 voidCallback = onSuccess;
                        if (voidCallback != null) {
                            voidCallback.invoke();
                            return;
                        }
                        return;
                    }
                    Function1 oneArgFunction = onError;
                    if (oneArgFunction != null) {
                        Integer number = Integer.valueOf(response.code());
                        oneArgFunction.invoke(number);
                    }
                }

                @Override // retrofit2.Callback
                public void onFailure(Call call, Throwable t) {
                    Function1 oneArgFunction = onError;
                    if (oneArgFunction != null) {
                        oneArgFunction.invoke(null);
                    }
                }
            });
            return;
        }
        if (onError != null) {
            onError.invoke(null);
        }
    }

    /**
     * Builds one call whose arguments depend on the filter type. Without a logged-in user id
     * nothing is sent and onError(null) is called.
     */
    public static final void sendJustificantes(JustificanteFilter filtro, Function0<Unit> onSuccess, Function1<? super Integer, Unit> onError) {
        Call callEnviarJustificantes;
        CuentaUsuario usuario = UserSessionRepository.getCurrentUser();
        Long idUsuario = usuario != null ? usuario.getIdUsuario() : null;
        if (idUsuario == null) {
            if (onError != null) {
                onError.invoke(null);
                return;
            }
            return;
        }
        if (Intrinsics.areEqual(filtro, JustificanteFilter.AllFilter.instance)) {
            // The all-items request passes TRUE as the flag and null for every other parameter,
            // with no extra fields.
            callEnviarJustificantes = instance.getApi().enviarJustificantes(idUsuario, Boolean.TRUE, null, null, null, null, MapsKt.emptyMap());
        } else if (filtro instanceof JustificanteFilter.DateRangeFilter) {
            ApiMethods$RaizApi$Comercios$Post api = instance.getApi();
            JustificanteFilter.DateRangeFilter dateRangeFilter = (JustificanteFilter.DateRangeFilter) filtro;
            LocalDate fechaDesde = dateRangeFilter.getFechaDesde();
            // Dates are formatted with the Joda year-month-day pattern. An open end of the range,
            // or a null vehicle or company-ticket option, is sent as null.
            String desde = fechaDesde != null ? fechaDesde.toString("yyyy-MM-dd") : null;
            LocalDate fechaHasta = dateRangeFilter.getFechaHasta();
            callEnviarJustificantes = api.enviarJustificantes(idUsuario, null, desde, fechaHasta != null ? fechaHasta.toString("yyyy-MM-dd") : null, dateRangeFilter.getVehiculoId(), dateRangeFilter.getTicketEmpresa(), MapsKt.emptyMap());
        } else {
            // Any other filter subtype throws NoWhenBranchMatchedException.
            if (!(filtro instanceof JustificanteFilter.OperationsFilter)) {
                throw new NoWhenBranchMatchedException();
            }
            // Keys are indexed array-style: operations with ids 7 and 9 become operaciones[0]=7
            // and operaciones[1]=9. The LinkedHashMap keeps the list order, and an empty list
            // gives an empty map.
            Map map = new LinkedHashMap();
            int index = 0;
            for (Object item : ((JustificanteFilter.OperationsFilter) filtro).getOperaciones()) {
                int nextIndex = index + 1;
                // A negative index means the int counter has overflowed, and the call throws
                // rather than writing a wrong key.
                if (index < 0) {
                    CollectionsKt.throwIndexOverflow();
                }
                Operacion operacion = (Operacion) item;
                map.put("operaciones[" + index + "]", String.valueOf(operacion.getId()));
                index = nextIndex;
            }
            callEnviarJustificantes = instance.getApi().enviarJustificantes(idUsuario, null, null, null, null, null, map);
            Intrinsics.checkNotNull(callEnviarJustificantes);
        }
        // Same outcome handling as the sanction email: the success callback on 2xx, the status
        // code on other replies, and null on failure.
        callEnviarJustificantes.enqueue(new Callback() {
            @Override // retrofit2.Callback
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    Function0 voidCallback = onSuccess;
                    if (voidCallback != null) {
                        voidCallback.invoke();
                        return;
                    }
                    return;
                }
                Function1 oneArgFunction = onError;
                if (oneArgFunction != null) {
                    Integer number = Integer.valueOf(response.code());
                    oneArgFunction.invoke(number);
                }
            }

            @Override // retrofit2.Callback
            public void onFailure(Call call, Throwable t) {
                Function1 oneArgFunction = onError;
                if (oneArgFunction != null) {
                    oneArgFunction.invoke(null);
                }
            }
        });
    }

    /**
     * Base of the three filter shapes. Its no-argument constructor is private, so subclasses reach
     * it through the marker constructor.
     */
    public static abstract class JustificanteFilter {

        /**
         * Stateless singleton. sendJustificantes matches it with areEqual, which falls back to
         * identity because this class doesn't override equals.
         */
        public static final class AllFilter extends JustificanteFilter {
            public static final AllFilter instance = new AllFilter();

            private AllFilter() {
                super(null);
            }
        }

        /**
         * Two instances are equal when their operation lists are equal, and the hash is the list's
         * hash.
         */
        public static final class OperationsFilter extends JustificanteFilter {
            private final List<Operacion> operaciones;

            public OperationsFilter(List<Operacion> operaciones) {
                super(null);
                this.operaciones = operaciones;
            }

            public final List<Operacion> getOperaciones() {
                return this.operaciones;
            }

            public boolean equals(Object other) {
                if (this == other) {
                    return true;
                }
                if (!(other instanceof OperationsFilter)) {
                    return false;
                }
                OperationsFilter operationsFilter = (OperationsFilter) other;
                return Intrinsics.areEqual(this.operaciones, operationsFilter.operaciones);
            }

            public int hashCode() {
                return this.operaciones.hashCode();
            }

            @Override // java.lang.Object
            public String toString() {
                List<Operacion> operaciones = this.operaciones;
                return "FiltradasAPP(operaciones=" + operaciones + ")";
            }
        }

        /**
         * Any of the four fields may be null. Equality compares all four, and a null counts as 0
         * in the hash, so a filter with all four null hashes to 0.
         */
        public static final class DateRangeFilter extends JustificanteFilter {
            private final LocalDate fechaDesde;
            private final LocalDate fechaHasta;
            private final Boolean ticketEmpresa;
            private final Long vehiculoId;

            public DateRangeFilter(LocalDate fechaDesde, LocalDate fechaHasta, Boolean ticketEmpresa, Long vehiculoId) {
                super(null);
                this.fechaDesde = fechaDesde;
                this.fechaHasta = fechaHasta;
                this.ticketEmpresa = ticketEmpresa;
                this.vehiculoId = vehiculoId;
            }

            public final LocalDate getFechaDesde() {
                return this.fechaDesde;
            }

            public final LocalDate getFechaHasta() {
                return this.fechaHasta;
            }

            public final Long getVehiculoId() {
                return this.vehiculoId;
            }

            public final Boolean getTicketEmpresa() {
                return this.ticketEmpresa;
            }

            public boolean equals(Object other) {
                if (this == other) {
                    return true;
                }
                if (!(other instanceof DateRangeFilter)) {
                    return false;
                }
                DateRangeFilter dateRangeFilter = (DateRangeFilter) other;
                return Intrinsics.areEqual(this.fechaDesde, dateRangeFilter.fechaDesde) && Intrinsics.areEqual(this.fechaHasta, dateRangeFilter.fechaHasta) && Intrinsics.areEqual(this.ticketEmpresa, dateRangeFilter.ticketEmpresa) && Intrinsics.areEqual(this.vehiculoId, dateRangeFilter.vehiculoId);
            }

            /**
             * Combines the fields with multiplier 31 in the order fechaDesde, fechaHasta,
             * ticketEmpresa, vehiculoId.
             */
            public int hashCode() {
                LocalDate localDate = this.fechaDesde;
                int iHashCode = (localDate == null ? 0 : localDate.hashCode()) * 31;
                LocalDate localDate2 = this.fechaHasta;
                int iHashCode2 = (iHashCode + (localDate2 == null ? 0 : localDate2.hashCode())) * 31;
                Boolean bool = this.ticketEmpresa;
                int iHashCode3 = (iHashCode2 + (bool == null ? 0 : bool.hashCode())) * 31;
                Long l = this.vehiculoId;
                return iHashCode3 + (l != null ? l.hashCode() : 0);
            }

            public String toString() {
                LocalDate localDate;
                localDate = this.fechaDesde;
                LocalDate localDate2 = this.fechaHasta;
                Boolean bool = this.ticketEmpresa;
                Long l = this.vehiculoId;
                return "FiltradasAPI(fechaDesde=" + localDate + ", fechaHasta=" + localDate2 + ", isTicketEmpresa=" + bool + ", vechiculoId=" + l + ")";
            }
        }

        public JustificanteFilter(DefaultConstructorMarker marker) {
            this();
        }

        private JustificanteFilter() {
        }
    }
}
