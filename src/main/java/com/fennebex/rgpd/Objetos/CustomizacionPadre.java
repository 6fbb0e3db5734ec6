/*
 * Holds optional toolbar overrides that both section customisation classes inherit by extending
 * it. Each getter returns the stored value, or a default when the field is null, and each setter
 * stores its argument without checks.
 */
package com.fennebex.rgpd.Objetos;

import android.view.Gravity;
import android.view.View;

import com.fennebex.rgpd.R;

import java.io.Serializable;

public class CustomizacionPadre implements Serializable{
    /**
     * Key strings kept as public constants; nothing in this class reads them.
     */
    public static final String TAG_CODIGO_USUARIO = "codigo_usuario";
    public static final String TAG_ID_APP = "id_app";
    public static final String TAG_PCI = "pci";
    public static final String TAG_IDIOMA = "idioma";
    public static final String TAG_CUSTOMIZACION_LISTA = "customizacion_lista";
    public static final String TAG_CUSTOMIZACION_AVISOS = "customizacion";

    /**
     * Getter names differ from field and setter names: setBackgroundColorToolbar pairs with
     * getToolbarColor, setTextColorToolbar with getTitleColor, and setVisibilityToolbar with
     * getToolbarVisibility.
     */
    private Integer backgroundColorToolbar, textGravityToolbar, textColorToolbar, textFontToolbar, visibilityToolbar, textSizeToolbar;

    public Integer getToolbarColor() {
        return backgroundColorToolbar==null? R.color.color_fondo_toolbar:backgroundColorToolbar;

    }

    public Integer getTitleColor() {
        return textColorToolbar==null?R.color.color_texto_toolbar:textColorToolbar;
    }

    public Integer getTitleFont() {
        return textFontToolbar==null?R.font.robotomedium:textFontToolbar;
    }

    public Integer getTitleGravity() {
        // Gravity.CENTER centres on both axes, unlike the section header default CENTER_VERTICAL.
        return textGravityToolbar==null?Gravity.CENTER:textGravityToolbar;
    }

    public Integer getTitleSize() {
        return textSizeToolbar==null?R.dimen.size_text_toolbar:textSizeToolbar;
    }

    public Integer getToolbarVisibility() {
        // The default is View.GONE, so an instance with no visibility override reports a hidden
        // toolbar.
        return visibilityToolbar==null? View.GONE:visibilityToolbar;
    }

    public void setBackgroundColorToolbar(Integer backgroundColorToolbar) {
        this.backgroundColorToolbar = backgroundColorToolbar;
    }

    public void setTextColorToolbar(Integer textColorToolbar) {
        this.textColorToolbar = textColorToolbar;
    }

    public void setTextFontToolbar(Integer textFontToolbar) {
        this.textFontToolbar = textFontToolbar;
    }

    public void setTextGravityToolbar(Integer textGravityToolbar) {
        this.textGravityToolbar = textGravityToolbar;
    }

    public void setTextSizeToolbar(Integer textSizeToolbar) {
        this.textSizeToolbar = textSizeToolbar;
    }

    public void setVisibilityToolbar(Integer visibilityToolbar) {
        this.visibilityToolbar = visibilityToolbar;
    }
}
