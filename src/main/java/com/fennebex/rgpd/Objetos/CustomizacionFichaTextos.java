/*
 * Holds optional look settings for a screen of collapsible sections, split into a header group, a
 * header separator and a content group, on top of the toolbar settings inherited from
 * CustomizacionPadre. Each setter only stores its argument, and each getter returns the stored
 * value or, when it is null, a fixed default. An unset field and one set back to null therefore
 * read the same. Callers set only the overrides they want and always read through the getters. All
 * overrides are plain Integer fields, so they go along whenever the object is serialized.
 */
package com.fennebex.rgpd.Objetos;

import android.view.Gravity;

import com.fennebex.rgpd.R;

import java.io.Serializable;

/**
 * Has the same fields and accessor names as CustomizacionLeerTextos and differs only in some null
 * defaults. Here header padding falls back to the same padding_contenido dimension as content
 * padding, and content text uses the size_text_toolbar dimension.
 */
public class CustomizacionFichaTextos extends CustomizacionPadre implements Serializable{
    /**
     * The colour, dimension and font fields hold R resource references, matching their defaults.
     * Getters return the stored number unchanged, so a caller cannot tell a raw colour or pixel
     * value stored here from a resource id. The gravity fields hold Gravity flag values rather
     * than resource references.
     */
    private Integer backgroundColorCollapseHeaders, textGravityCollapseHeaders, textColorCollapseHeaders, textFontCollapseHeaders, heightHeadersCollapseSeparator, backgroundColorCollapseHeaderSeparator, paddingTopCollapseHeaders, paddingBottomCollapseHeaders, paddingLeftCollapseHeaders, paddingRightCollapseHeaders, textSizeCollapseHeaders;
    /**
     * Content fields mirror the header ones except for the separator pair, which exists for the
     * header group only.
     */
    private Integer backgroundColorCollapseContent, textGravityCollapseContent, textColorCollapseContent, textFontCollapseContent, paddingTopCollapseContent, paddingBottomCollapseContent, paddingLeftCollapseContent, paddingRightCollapseContent, textSizeCollapseContent;
    /**
     * Declared apart from the header list but read the same way: null means the alto_cabecera
     * dimension.
     */
    private Integer heightCollapseHeaders;

    public Integer getBackgroundColorCollapseContent() {
        // When unset, the result is the resource id itself, so it must be resolved against the
        // app's resources before it is a usable colour.
        return backgroundColorCollapseContent==null?R.color.color_fondo_contenido:backgroundColorCollapseContent;
    }

    public Integer getBackgroundColorCollapseHeaderSeparator() {
        return backgroundColorCollapseHeaderSeparator==null?R.color.color_fondo_division:backgroundColorCollapseHeaderSeparator;
    }

    public Integer getBackgroundColorCollapseHeaders() {
        return backgroundColorCollapseHeaders==null?R.color.color_fondo_cabecera:backgroundColorCollapseHeaders;
    }

    public Integer getHeightCollapseHeaders() {
        return heightCollapseHeaders==null?R.dimen.alto_cabecera:heightCollapseHeaders;
    }

    public Integer getHeightHeadersCollapseSeparator() {
        // The separator height has its own default, alto_division_cabecera, independent of the
        // header height returned by getHeightCollapseHeaders.
        return heightHeadersCollapseSeparator==null?R.dimen.alto_division_cabecera:heightHeadersCollapseSeparator;
    }

    public Integer getPaddingBottomCollapseContent() {
        // All eight padding getters in this class default to padding_contenido, so header and
        // content get the same inset on every side until a side is overridden.
        return paddingBottomCollapseContent==null?R.dimen.padding_contenido:paddingBottomCollapseContent;
    }

    public Integer getPaddingBottomCollapseHeaders() {
        return paddingBottomCollapseHeaders==null?R.dimen.padding_contenido:paddingBottomCollapseHeaders;
    }

    public Integer getPaddingLeftCollapseContent() {
        return paddingLeftCollapseContent==null?R.dimen.padding_contenido:paddingLeftCollapseContent;
    }

    public Integer getPaddingLeftCollapseHeaders() {
        return paddingLeftCollapseHeaders==null?R.dimen.padding_contenido:paddingLeftCollapseHeaders;
    }

    public Integer getPaddingRightCollapseContent() {
        return paddingRightCollapseContent==null?R.dimen.padding_contenido:paddingRightCollapseContent;
    }

    public Integer getPaddingRightCollapseHeaders() {
        return paddingRightCollapseHeaders==null?R.dimen.padding_contenido:paddingRightCollapseHeaders;
    }

    public Integer getPaddingTopCollapseContent() {
        return paddingTopCollapseContent==null?R.dimen.padding_contenido:paddingTopCollapseContent;
    }

    public Integer getPaddingTopCollapseHeaders() {
        return paddingTopCollapseHeaders==null?R.dimen.padding_contenido:paddingTopCollapseHeaders;
    }

    public Integer getTextColorCollapseContent() {
        return textColorCollapseContent==null? R.color.color_texto_contenido:textColorCollapseContent;
    }

    public Integer getTextColorCollapseHeaders() {
        return textColorCollapseHeaders==null? R.color.color_texto_cabecera:textColorCollapseHeaders;
    }

    public Integer getTextFontCollapseContent() {
        // Both text groups default to robotomedium, the same font the inherited toolbar title uses
        // when unset.
        return textFontCollapseContent==null? R.font.robotomedium:textFontCollapseContent;
    }

    public Integer getTextFontCollapseHeaders() {
        return textFontCollapseHeaders==null? R.font.robotomedium:textFontCollapseHeaders;
    }

    public Integer getTextGravityCollapseContent() {
        // Gravity.LEFT is an absolute side, not START, so unset content text stays on the left
        // even in right-to-left layouts.
        return textGravityCollapseContent==null?Gravity.LEFT:textGravityCollapseContent;
    }

    public Integer getTextGravityCollapseHeaders() {
        // CENTER_VERTICAL sets only the vertical axis, and no horizontal flag is added to it.
        return textGravityCollapseHeaders==null?Gravity.CENTER_VERTICAL:textGravityCollapseHeaders;
    }

    public Integer getTextSizeCollapseContent() {
        // Content text shares the size_text_toolbar default with header text and with the
        // inherited toolbar title.
        return textSizeCollapseContent==null? R.dimen.size_text_toolbar:textSizeCollapseContent;
    }

    public Integer getTextSizeCollapseHeaders() {
        return textSizeCollapseHeaders==null? R.dimen.size_text_toolbar:textSizeCollapseHeaders;
    }

    /**
     * Passing null clears the override: a later getBackgroundColorCollapseContent returns
     * R.color.color_fondo_contenido again.
     */
    public void setBackgroundColorCollapseContent(Integer backgroundColorCollapseContent) {
        this.backgroundColorCollapseContent = backgroundColorCollapseContent;
    }

    public void setBackgroundColorCollapseHeaderSeparator(Integer backgroundColorCollapseHeaderSeparator) {
        this.backgroundColorCollapseHeaderSeparator = backgroundColorCollapseHeaderSeparator;
    }

    public void setBackgroundColorCollapseHeaders(Integer backgroundColorCollapseHeaders) {
        this.backgroundColorCollapseHeaders = backgroundColorCollapseHeaders;
    }

    /**
     * Stores the value returned by getHeightCollapseHeaders. Storing null brings back
     * alto_cabecera.
     */
    public void setHeightCollapseHeaders(Integer heightCollapseHeaders) {
        this.heightCollapseHeaders = heightCollapseHeaders;
    }

    public void setHeightHeadersCollapseSeparator(Integer heightHeadersCollapseSeparator) {
        this.heightHeadersCollapseSeparator = heightHeadersCollapseSeparator;
    }

    public void setPaddingBottomCollapseContent(Integer paddingBottomCollapseContent) {
        this.paddingBottomCollapseContent = paddingBottomCollapseContent;
    }

    public void setPaddingBottomCollapseHeaders(Integer paddingBottomCollapseHeaders) {
        this.paddingBottomCollapseHeaders = paddingBottomCollapseHeaders;
    }

    public void setPaddingLeftCollapseContent(Integer paddingLeftCollapseContent) {
        this.paddingLeftCollapseContent = paddingLeftCollapseContent;
    }

    public void setPaddingLeftCollapseHeaders(Integer paddingLeftCollapseHeaders) {
        this.paddingLeftCollapseHeaders = paddingLeftCollapseHeaders;
    }

    public void setPaddingRightCollapseContent(Integer paddingRightCollapseContent) {
        this.paddingRightCollapseContent = paddingRightCollapseContent;
    }

    public void setPaddingRightCollapseHeaders(Integer paddingRightCollapseHeaders) {
        this.paddingRightCollapseHeaders = paddingRightCollapseHeaders;
    }

    public void setPaddingTopCollapseContent(Integer paddingTopCollapseContent) {
        this.paddingTopCollapseContent = paddingTopCollapseContent;
    }

    public void setPaddingTopCollapseHeaders(Integer paddingTopCollapseHeaders) {
        this.paddingTopCollapseHeaders = paddingTopCollapseHeaders;
    }

    public void setTextColorCollapseContent(Integer textColorCollapseContent) {
        this.textColorCollapseContent = textColorCollapseContent;
    }

    public void setTextColorCollapseHeaders(Integer textColorCollapseHeaders) {
        this.textColorCollapseHeaders = textColorCollapseHeaders;
    }

    public void setTextFontCollapseContent(Integer textFontCollapseContent) {
        this.textFontCollapseContent = textFontCollapseContent;
    }

    public void setTextFontCollapseHeaders(Integer textFontCollapseHeaders) {
        this.textFontCollapseHeaders = textFontCollapseHeaders;
    }

    /**
     * Takes Gravity flags, which may be combined, for example Gravity.LEFT |
     * Gravity.CENTER_VERTICAL. The getter returns the combined number unchanged.
     */
    public void setTextGravityCollapseContent(Integer textGravityCollapseContent) {
        this.textGravityCollapseContent = textGravityCollapseContent;
    }

    public void setTextGravityCollapseHeaders(Integer textGravityCollapseHeaders) {
        this.textGravityCollapseHeaders = textGravityCollapseHeaders;
    }

    public void setTextSizeCollapseContent(Integer textSizeCollapseContent) {
        this.textSizeCollapseContent = textSizeCollapseContent;
    }

    /**
     * As with the other setters here, a later call replaces the earlier value outright; nothing
     * merges or checks it.
     */
    public void setTextSizeCollapseHeaders(Integer textSizeCollapseHeaders) {
        this.textSizeCollapseHeaders = textSizeCollapseHeaders;
    }
}
