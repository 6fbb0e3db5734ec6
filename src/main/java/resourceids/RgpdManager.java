/*
 * Sends and fetches RGPD legal-text data for the app, user and language held in the instance
 * fields. fetchRequiredTerms and fetchAllTerms each run a readiness check on those fields first,
 * then enqueue an asynchronous GET built by ApiServices and report through the static listeners or
 * a passed TextsListener; sendAcceptances posts the accepted document ids and versions. When
 * pending texts exist, they are not returned but handed to another activity through Intent extras,
 * together with two of the customization objects.
 */
package resourceids;

import android.app.Activity;
import android.content.Intent;

import com.fennebex.rgpd.Activitys.ActivityAvisoRGPD;
import com.fennebex.rgpd.Activitys.LeerTextosActivityRGPD;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

import listeners.AcceptanceListener;
import listeners.OnAcceptedListener;
import listeners.OnBackListener;
import listeners.OnErrorListener;
import listeners.TextsListener;
import com.fennebex.rgpd.Objetos.CustomizacionAvisoTextos;
import com.fennebex.rgpd.Objetos.CustomizacionLeerTextos;
import com.fennebex.rgpd.Objetos.CustomizacionFichaTextos;
import com.fennebex.rgpd.Objetos.TextoLegal;
import network.ApiServices;
import network.ResponseCallback;
import network.ResultStatus;

/**
 * Clase que envía y recibe información del RGPD.
 */
public class RgpdManager {

    private Activity activity;
    private String userCode;
    /**
     * -1 marks an unset app id; both readiness checks reject it, so passing -1 to a constructor
     * blocks both fetch methods.
     */
    private long appId = -1;
    private String language;
    private String appName;
    private CustomizacionAvisoTextos customization;
    private CustomizacionLeerTextos customizationList;
    private CustomizacionFichaTextos extraSettings;
    private boolean usePci;
    /**
     * These three listeners are static, so every RgpdManager instance shares them and each
     * instance setter below overwrites the value for all instances.
     */
    public static OnErrorListener errorListener;               //Listener de errores
    public static OnBackListener backListener;
    public static OnAcceptedListener emptyListener;              // Listener para la llamada de lista vacia

    /**
     * Passes an empty userCode, which is non-null and so passes isLegalDataReady's null check; the
     * pending-texts request then goes out with an empty user code.
     */
    public RgpdManager(Activity activity, long appId, String language, String appName, boolean usePci) {
        this(activity, appId, language, "", appName, usePci);
    }


    /**
     * Fills every field through its setter and gives each customization a fresh default, so the
     * customization getters only see null if a caller later sets null.
     */
    public RgpdManager(Activity activity, long appId, String language, String userCode, String appName, boolean usePci) {
        setActivity(activity);
        setAppId(appId);
        setLanguage(language);
        setUserCode(userCode);
        setUsePci(usePci);
        setAppName(appName);
        setCustomization(new CustomizacionAvisoTextos());
        setExtraSettings(new CustomizacionFichaTextos());
        setCustomizationList(new CustomizacionLeerTextos());
    }


    /**
     * Obtiene la lista de textos legales pendientes de aceptar y, si hay alguno, abre el aviso de RGPD.
     * En el caso de que no haya ninguno se llama al listener de lista vacía.
     */
    public void fetchRequiredTerms() {
        // A failed check has already reported missingDataError to errorListener when one is set,
        // so nothing further happens here.
        if (isLegalDataReady()) {
            ApiServices.createGetService(isUsePci())
                    .getTextosLegalesAceptables(userCode, appId, language)
                    .enqueue(new ResponseCallback() {
                        @Override
                        public void onResult(ResultStatus status, Call call, Response response, Throwable error, String message) {
                            switch (status) {
                                case OK:
                                    // A null body under OK reaches no listener at all, neither the
                                    // error listener nor the empty listener.
                                    if (response.body() != null) {
                                        ArrayList<TextoLegal> lista = (ArrayList<TextoLegal>) response.body();

                                        // hay algún error en el servidor.
                                        if (lista == null) {
                                            if (errorListener != null)
                                                errorListener.onError(getActivity().getString(RgpdStrings.serverError));
                                            return;
                                        }

                                        // Only a non-empty list opens the notice; an empty one
                                        // means nothing is pending and fires
                                        // emptyListener.onAccepted instead.
                                        if (lista.size() > 0) {
                                            Intent intent = new Intent(getActivity(), ActivityAvisoRGPD.class);
                                            intent.putExtra("lista_textos", lista);
                                            intent.putExtra("customizacion", getCustomization());
                                            intent.putExtra("customizacion_lista", customizationOrDefault());
                                            // Screen type 1 here, while openTermsReader sends 0
                                            // under the same key.
                                            intent.putExtra("tipo_pantalla", 1);
                                            intent.putExtra("nombre_app", getAppName());
                                            intent.putExtra("idioma", language);
                                            intent.putExtra("pci", isUsePci());
                                            intent.putExtra("id_app", appId);
                                            intent.putExtra("codigo_usuario", userCode);
                                            getActivity().startActivityForResult(intent, -1);
                                        } else {
                                            if (emptyListener != null)
                                                emptyListener.onAccepted();
                                        }
                                    }
                                    break;
                                // Prefers the Throwable's message and falls back to the
                                // requestError string when the failure carried no exception;
                                // statuses other than OK and FAIL reach no listener.
                                case FAIL:
                                    if (errorListener != null)
                                        errorListener.onError(error != null ? error.getMessage() : getActivity().getString(RgpdStrings.requestError));
                                    break;
                            }
                        }
                    });
        }
    }

    /**
     * Requires language, userCode and a set appId because the pending-texts request is made per
     * user; on failure it reports through errorListener when one is set and returns false.
     */
    private boolean isLegalDataReady() {
        if (language == null || userCode == null || appId == -1) {
            if (errorListener != null)
                errorListener.onError(getActivity().getString(RgpdStrings.missingDataError));
            return false;
        }
        return true;
    }

    /**
     * Looser than isLegalDataReady: it skips userCode, since fetchAllTerms queries by app id and
     * language only.
     */
    private boolean hasAppIdentity() {
        if (getLanguage() == null || getAppId() == -1) {
            if (errorListener != null)
                errorListener.onError(getActivity().getString(RgpdStrings.missingDataError));
            return false;
        }
        return true;
    }

    /**
     * Starts the reader straight away with no readiness check, passing whatever language and appId
     * currently hold and no user code.
     */
    public void openTermsReader() {
        Intent intent = new Intent(getActivity(), LeerTextosActivityRGPD.class);
        intent.putExtra("customizacion_lista", customizationOrDefault());
        intent.putExtra("idioma", language);
        intent.putExtra("pci", isUsePci());
        intent.putExtra("id_app", appId);
        intent.putExtra("nombre_app", appName);
        intent.putExtra("tipo_pantalla", 0);
        getActivity().startActivity(intent);
    }

    /**
     * Envia al servidor los identificadores y las versiones de los documentos aceptados.
     *
     * @param listaDeTextos textos aceptados
     * @param listener      recibe si la petición tuvo éxito
     */
    public void sendAcceptances(ArrayList<TextoLegal> listaDeTextos, AcceptanceListener listener) {
        // The map is built before the call, so an empty list still sends a request, just with no
        // document fields.
        HashMap<String, String> map = prepareMap(listaDeTextos);
        ApiServices.createPostService(isUsePci())
                .aceptarVersiones(getUserCode(), getAppId(), map)
                .enqueue(new ResponseCallback() {
                    @Override
                    public void onResult(ResultStatus status, Call call, Response response, Throwable error, String message) {
                        // Reduces every outcome to a boolean: true only for OK, whatever the body
                        // holds.
                        listener.onResult(status == ResultStatus.OK);
                    }
                });
    }

    /**
     * Encodes each text as two form-style keys indexed by list position; e.g. texts with type ids
     * 3 and 7 and versions 1.0 and 2.1 give documentos[0][tipo_documento_id]=3,
     * documentos[0][version]=1.0, documentos[1][tipo_documento_id]=7, documentos[1][version]=2.1.
     */
    private HashMap<String, String> prepareMap(ArrayList<TextoLegal> listaDeTextos) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < listaDeTextos.size(); i++) {
            map.put("documentos[" + i + "][tipo_documento_id]", String.valueOf(listaDeTextos.get(i).getTipoDocumentoId()));
            map.put("documentos[" + i + "][version]", listaDeTextos.get(i).getVersion());
        }
        return map;
    }

    /**
     * Método para obtener todos los textos legales de la aplicación.
     * Pasa al listener la lista con la información de los textos.
     */
    public void fetchAllTerms(TextsListener listener) {
        // The listener gets true with the list only when an OK response holds a non-empty list; a
        // failed identity check, FAIL, a null body or an empty list each give false with a new
        // empty list.
        if (hasAppIdentity()) {
            ApiServices.createGetService(isUsePci())
                    .getTodosLosTextosLegales(getAppId(), getLanguage())
                    .enqueue(new ResponseCallback() {
                        @Override
                        public void onResult(ResultStatus status, Call call, Response response, Throwable error, String message) {
                            switch (status) {
                                case OK:
                                    if (response.body() != null) {
                                        ArrayList<TextoLegal> lista = (ArrayList<TextoLegal>) response.body();
                                        if (lista == null) {
                                            if (listener != null)
                                                listener.onTexts(false, new ArrayList<>());
                                            return;
                                        }

                                        if (lista.size() > 0) {
                                            if (listener != null)
                                                listener.onTexts(true, lista);
                                        } else {
                                            if (listener != null)
                                                listener.onTexts(false, new ArrayList<>());
                                        }
                                    } else {
                                        if (listener != null)
                                            listener.onTexts(false, new ArrayList<>());
                                    }
                                    break;
                                case FAIL:
                                    if (listener != null)
                                        listener.onTexts(false, new ArrayList<>());
                                    break;
                            }
                        }
                    });
        } else {
            if (listener != null)
                listener.onTexts(false, new ArrayList<>());
        }
    }


    public Activity getActivity() {
        return activity;
    }


    public String getUserCode() {
        return userCode;
    }

    /**
     * Builds a new default on every call while the field is null, but never stores it back.
     */
    private CustomizacionLeerTextos customizationOrDefault() {
        return customizationList == null
                ? new CustomizacionLeerTextos()
                : customizationList;
    }

    /**
     * Same null fallback as customizationOrDefault, but public.
     */
    public CustomizacionAvisoTextos getCustomization() {
        return customization == null
                ? new CustomizacionAvisoTextos()
                : customization;
    }

    public long getAppId() {
        return appId;
    }

    public String getLanguage() {
        return language;
    }

    public String getAppName() {
        return appName;
    }

    public boolean isUsePci() {
        return usePci;
    }


    public void setActivity(Activity mActivity) {
        this.activity = mActivity;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public void setErrorListener(OnErrorListener mListener) {
        errorListener = mListener;
    }

    public void setBackListener(OnBackListener backListener) {
        this.backListener = backListener;
    }

    public void setEmptyListener(OnAcceptedListener emptyListener) {
        this.emptyListener = emptyListener;
    }

    public void setCustomization(CustomizacionAvisoTextos customization) {
        this.customization = customization;
    }

    public void setExtraSettings(CustomizacionFichaTextos e) {
        extraSettings = e;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setUsePci(boolean usePci) {
        this.usePci = usePci;
    }

    public void setCustomizationList(CustomizacionLeerTextos customizationList) {
        this.customizationList = customizationList;
    }

}
