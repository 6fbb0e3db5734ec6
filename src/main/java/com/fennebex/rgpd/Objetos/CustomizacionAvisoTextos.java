/*
 * Holds optional style overrides for a notice screen: content padding, icon, icon spacing and
 * width, header gravity, and the accept button's colours, text size, font and margin. Each getter
 * returns the override when one was set and otherwise a default from the library's resources, so a
 * freshly built instance yields only defaults. Apart from gravity, values are resource ids of the
 * kind noted beside each getter. Being Serializable, it can be put into an Intent extra or Bundle.
 */
package com.fennebex.rgpd.Objetos;

import android.view.Gravity;

import com.fennebex.rgpd.R;

import java.io.Serializable;

public class CustomizacionAvisoTextos extends CustomizacionPadre implements Serializable {


    /**
     * Every override starts null; setting one back to null restores its default.
     */
    private Integer margenAceptar;
    private Integer srcIcon;
    private Integer marginBottomIcon;
    private Integer widthIcon;
    private Integer marginTopIcon;
    private Integer gravityIcon;
    private Integer textColorAceptar;
    private Integer backgroundColorAceptar;
    private Integer paddingTextos;
    private Integer textSizeAceptar;
    private Integer textFontAceptar;


    public CustomizacionAvisoTextos() {
    }

    /*
     * CSS APARTADO CONTENIDO
     */
    public Integer getContentPadding() {
        return paddingTextos == null ? R.dimen.padding_contenido : paddingTextos;
    }

    public void setPaddingTextos(Integer paddingTextos) {
        this.paddingTextos = paddingTextos;
    }


    /* CSS APARTADO ICONO */
    // drawable
    public Integer getLogo() {
        // The icon set through setIcon is what getLogo returns.
        return srcIcon == null ? R.drawable.ic_launcher : srcIcon;
    }

    public void setIcon(Integer src) {
        this.srcIcon = src;
    }

    // dimen
    public Integer getDividerHeight() {
        // getDividerHeight returns the bottom icon margin set through setMarginBottomIcon, falling
        // back to separacion_icono_texto.
        return marginBottomIcon == null ? R.dimen.separacion_icono_texto : marginBottomIcon;
    }

    // dimen
    public void setMarginBottomIcon(Integer marginBottomIcon) {
        this.marginBottomIcon = marginBottomIcon;
    }

    public Integer getLogoWidth() {
        return widthIcon == null ? R.dimen.ancho_icono : widthIcon;
    }

    // dimen
    public void setWidthIcon(Integer widthIcon) {
        this.widthIcon = widthIcon;
    }

    // dimen
    public Integer getHeaderPaddingTop() {
        // The top icon margin set through setMarginTopIcon is what getHeaderPaddingTop returns.
        return marginTopIcon == null ? R.dimen.margen_superior_icono : marginTopIcon;
    }

    public void setMarginTopIcon(Integer marginTopIcon) {
        this.marginTopIcon = marginTopIcon;
    }

    // int
    public Integer getHeaderGravity() {
        // This default is a Gravity flag rather than a resource id, and a value that has been
        // set is returned as it is.
        return gravityIcon == null ? Gravity.CENTER_HORIZONTAL : gravityIcon ;
    }

    public void setGravityIcon(Integer gravityIcon) {
        this.gravityIcon = gravityIcon;
    }

    /* CSS APARTADO BOTONES */
    // color
    public Integer getButtonTextColor() {
        // Colour getters return colour resource ids, not resolved colour values, so callers still
        // have to look them up.
        return textColorAceptar == null ? R.color.color_texto_boton_aceptar : textColorAceptar;
    }

    public void setTextColorAceptar(Integer textColorAceptar) {
        this.textColorAceptar = textColorAceptar;
    }

    public Integer getButtonBackground() {
        return backgroundColorAceptar == null ? R.color.color_fondo_boton_aceptar : backgroundColorAceptar;
    }

    public void setBackgroundColorAceptar(Integer background) {
        this.backgroundColorAceptar = background;
    }

    /* CSS APARTADO BOTON ACEPTAR EN DIMENS */
    public Integer getButtonTextSize() {
        return textSizeAceptar == null ? R.dimen.text_size_aceptar : textSizeAceptar;
    }

    public void setTextSizeAceptar(Integer textSize) {
        this.textSizeAceptar = textSize;
    }

    /* CSS APARTADO BOTÓN ACEPTAR */
    // font
    public Integer getButtonFont() {
        // Expects a font resource id, matching the robotomedium default.
        return textFontAceptar == null ? R.font.robotomedium : textFontAceptar;
    }

    public void setTextFontAceptar(Integer textFont) {
        this.textFontAceptar = textFont;
    }

    // dimen
    public Integer getButtonMargin() {
        return margenAceptar == null ? R.dimen.margen_general_boton_aceptar : margenAceptar;
    }

    public void setMargenAceptar(Integer margen) {
        this.margenAceptar = margen;
    }


}
