/*
 * Loads the signed-in user's balance and card list from the API for UI code and hands the results
 * back through optional listeners. Every entry point ends in loadBalanceWithError or fetchCards.
 * Both read the current user from UserSessionRepository and enqueue a retrofit call built by
 * ApiClient, and without a user they make no request. The balance path stores the value through
 * AppHelper and refreshes the drawer menu before it notifies the caller, while the card path turns
 * the response into a non-null list. checkValidCards builds on fetchCreditCards to report whether
 * at least one card has not expired.
 */
package com.fennebex.oracarapp.repository;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import api.ApiCallback;
import api.ApiClient;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.fennebex.oracarapp.comunicaciones.ApiMethods$RaizApi$Auth$Get;
import com.fennebex.oracarapp.objetos.CuentaUsuario;
import com.fennebex.oracarapp.objetos.Respuesta;
import com.fennebex.oracarapp.objetos.RespuestaSaldo;
import com.fennebex.oracarapp.util.AppHelper;
import com.fennebex.oracarapp.util.DrawerMenuController;
import com.fennebex.utilidadesandroidwear.objetos.Localidad;
import com.fennebex.utilidadesandroidwear.objetos.TarjetaDeCredito;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * Holds no state: every method is static, so INSTANCE carries nothing beyond the singleton
 * reference.
 */
public final class BalanceAndCardsRepository {
    public static final BalanceAndCardsRepository INSTANCE = new BalanceAndCardsRepository();

    private BalanceAndCardsRepository() {
    }

    /**
     * Same as loadBalanceWithError with no error listener, so a failed request goes unreported to
     * the caller.
     */
    public static final void loadBalance(
            Context context,
            DrawerMenuController menu,
            ApiCallback.ResponseListener<RespuestaSaldo> successCallback
    ) {
        Intrinsics.checkNotNullParameter(context, "context");
        loadBalanceWithError(context, menu, successCallback, null);
    }

    /**
     * Default-argument bridge: each set bit in mask replaces one parameter with null (2 menu, 4
     * successCallback, 8 errorCallback). Bit 1 is never read, so context is always passed on.
     */
    public static /* synthetic */ void loadBalanceDefaults(
            Context context,
            DrawerMenuController menu,
            ApiCallback.ResponseListener<RespuestaSaldo> successCallback,
            ApiCallback.ErrorListener errorCallback,
            int mask,
            Object unused
    ) {
        if ((mask & 2) != 0) {
            menu = null;
        }
        if ((mask & 4) != 0) {
            successCallback = null;
        }
        if ((mask & 8) != 0) {
            errorCallback = null;
        }
        loadBalanceWithError(context, menu, successCallback, errorCallback);
    }

    /**
     * Returns without calling either listener when no user is signed in. Otherwise it requests the
     * balance for that user's id. On success it stores the balance, refreshes the menu and then
     * calls successCallback; on failure it only forwards the error code.
     */
    public static final void loadBalanceWithError(
            Context context,
            DrawerMenuController menu,
            ApiCallback.ResponseListener<RespuestaSaldo> successCallback,
            ApiCallback.ErrorListener errorCallback
    ) {
        Intrinsics.checkNotNullParameter(context, "context");
        CuentaUsuario currentUser = UserSessionRepository.getCurrentUser();
        if (currentUser == null) {
            return;
        }
        long idUsuario = currentUser.getIdUsuario();
        Call<RespuestaSaldo> call = ApiClient.getService(context).obtenerSaldo(idUsuario);
        call.enqueue(new ApiCallback<RespuestaSaldo>()
                .setResponseListener(response -> {
                    // A null body leaves the balance at 0. getSaldo also turns a missing,
                    // unparsable or negative saldo into 0, so "-3.5" is saved as 0 while "12.40"
                    // is saved as 12.4.
                    float saldoActual = 0;
                    if (response != null) saldoActual = response.getSaldo();

                    // The balance is saved before the menu update and the callback, so it is
                    // stored even if either of them throws.
                    AppHelper.saveBalance(context, saldoActual);

                    // Any error while updating the menu is logged and swallowed, so
                    // successCallback still runs.
                    try {
                        if (menu != null) {
                            menu.setUserInfo(AppHelper.getDisplayName(context), AppHelper.formatEuros(saldoActual));
                        }
                    } catch (Throwable ex) {
                        Log.e("MENU LATERAL", "Error al actualizar el saldo", ex);
                    }

                    if (successCallback != null) {
                        // The raw response is passed on and may be null.
                        successCallback.onResponse(response);
                    }
                })
                .setErrorListener(code -> {
                    if (errorCallback != null) {
                        errorCallback.onError(code);
                    }
                }));
    }

    /**
     * Same as fetchCards with no error listener.
     */
    public static final void loadCards(
            Context context,
            boolean medianoche,
            ProgressDialog progressDialog,
            ApiCallback.ResponseListener<List<TarjetaDeCredito>> onSuccess
    ) {
        Intrinsics.checkNotNullParameter(context, "context");
        fetchCards(context, medianoche, progressDialog, onSuccess, null);
    }

    /**
     * Default-argument bridge: bits 4, 8 and 16 of mask null progressDialog, successCallback and
     * errorCallback. Bits 1 and 2 are never read, so context and medianoche always pass through.
     */
    public static /* synthetic */ void loadCardsDefaults(
            Context context,
            boolean medianoche,
            ProgressDialog progressDialog,
            ApiCallback.ResponseListener<List<TarjetaDeCredito>> successCallback,
            ApiCallback.ErrorListener errorCallback,
            int mask,
            Object unused
    ) {
        if ((mask & 4) != 0) {
            progressDialog = null;
        }
        if ((mask & 8) != 0) {
            successCallback = null;
        }
        if ((mask & 16) != 0) {
            errorCallback = null;
        }
        fetchCards(context, medianoche, progressDialog, successCallback, errorCallback);
    }

    /**
     * Fetches the user's cards, from the location endpoint when medianoche is true and from the
     * general card endpoint otherwise, and gives onSuccess a non-null list.
     */
    public static final void fetchCards(
            Context context,
            boolean medianoche,
            ProgressDialog progressDialog,
            ApiCallback.ResponseListener<List<TarjetaDeCredito>> onSuccess,
            ApiCallback.ErrorListener onError
    ) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Shared exit for the cases that return before any request is enqueued. It dismisses the
        // progress dialog and reports an empty list, so callers see no cards rather than no
        // answer; onError is not called on this path.
        Function0<Unit> noUser = () -> {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (onSuccess != null) {
                onSuccess.onResponse(CollectionsKt.emptyList());
                return Unit.INSTANCE;
            }
            return null;
        };

        CuentaUsuario usuario = UserSessionRepository.getCurrentUser();
        if (usuario == null) {
            noUser.invoke();
            return;
        }

        long idUsuario = usuario.getIdUsuario();
        ApiMethods$RaizApi$Auth$Get api = ApiClient.getService(context);
        Call<Respuesta<TarjetaDeCredito>> call;

        // With medianoche, the saved Localidad supplies the id; if none is saved, the call ends
        // the same way as the no-user case, with an empty list.
        if (medianoche) {
            Localidad localidad = AppHelper.getSavedLocation(context);
            if (localidad == null) {
                noUser.invoke();
                return;
            }
            call = api.obtenerTarjetasLocalidad(idUsuario, localidad.getId());
        } else {
            call = api.obtenerTarjetasCredito(idUsuario);
        }

        // progressDialog goes to the ApiCallback constructor together with a null listener, and
        // the real listener is attached right after through setResponseListener.
        call.enqueue(new ApiCallback<Respuesta<TarjetaDeCredito>>(progressDialog, (ApiCallback.ResponseListener<Respuesta<TarjetaDeCredito>>) null)
                .setResponseListener(response -> {
                    if (onSuccess != null) {
                        // The list is copied, and a missing body or resultValues becomes an empty
                        // list, so onSuccess never receives null.
                        ArrayList resultValues = response != null ? response.getResultValues() : null;
                        List<TarjetaDeCredito> lista = null;
                        if (resultValues != null) lista = CollectionsKt.toList(resultValues);
                        if (lista == null) lista = CollectionsKt.emptyList();
                        onSuccess.onResponse(lista);
                    }
                })
                .setErrorListener(code -> {
                    if (onError != null) {
                        onError.onError(code);
                    }
                }));
    }

    /**
     * Same as fetchCreditCards with no error listener.
     */
    public static final void loadCreditCards(
            Context context,
            ProgressDialog progressDialog,
            ApiCallback.ResponseListener<List<TarjetaDeCredito>> onSuccess
    ) {
        Intrinsics.checkNotNullParameter(context, "context");
        fetchCreditCards(context, progressDialog, onSuccess, null);
    }

    /**
     * Bits 2, 4 and 8 of mask null progressDialog, successCallback and errorCallback; context is
     * always passed on.
     */
    public static /* synthetic */ void loadCreditCardsDefaults(
            Context context,
            ProgressDialog progressDialog,
            ApiCallback.ResponseListener<List<TarjetaDeCredito>> successCallback,
            ApiCallback.ErrorListener errorCallback,
            int mask,
            Object unused
    ) {
        if ((mask & 2) != 0) {
            progressDialog = null;
        }
        if ((mask & 4) != 0) {
            successCallback = null;
        }
        if ((mask & 8) != 0) {
            errorCallback = null;
        }
        fetchCreditCards(context, progressDialog, successCallback, errorCallback);
    }

    /**
     * Always uses the general card endpoint by passing medianoche as false.
     */
    public static final void fetchCreditCards(
            Context context,
            ProgressDialog progressDialog,
            ApiCallback.ResponseListener<List<TarjetaDeCredito>> onSuccess,
            ApiCallback.ErrorListener onError
    ) {
        Intrinsics.checkNotNullParameter(context, "context");
        fetchCards(context, false, progressDialog, onSuccess, onError);
    }

    /**
     * Reports true when at least one card has not expired. A request error reports false, and so
     * does the no-user path, because it yields an empty list.
     */
    public static final void checkValidCards(
            Context context,
            ProgressDialog progressDialog,
            BooleanCallback callback
    ) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(callback, "response");
        fetchCreditCards(context, progressDialog, tarjetas -> {
            boolean hasValid = false;

            // A null list counts as no valid cards. For cards [expired, valid] the loop stops at
            // the second card and reports true.
            if (tarjetas != null) {
                for (TarjetaDeCredito tarjeta : tarjetas) {
                    if (!tarjeta.isCaducada()) {
                        hasValid = true;
                        break;
                    }
                }
            }

            callback.onResult(hasValid);
        }, error -> callback.onResult(false));
    }
}
