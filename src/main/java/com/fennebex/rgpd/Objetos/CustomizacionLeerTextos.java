/*
 * Stores optional overrides for the look of collapsible section headers, their separator and their
 * content, alongside the toolbar overrides inherited from CustomizacionPadre. Each setter writes
 * its field directly, and each getter substitutes a fixed default when that field is null. An
 * instance on which no setter was called still yields a full set of values. Resource defaults are
 * R ids while gravity defaults are Gravity flags, so a reader must know which kind each getter
 * returns before applying it.
 */
package com.fennebex.rgpd.Objetos;

import android.view.Gravity;

import com.fennebex.rgpd.R;

import java.io.Serializable;

/**
 * Has the same fields and accessor names as CustomizacionFichaTextos. Only the defaults of the
 * four header paddings (padding_headers) and of content text size (size_text_content) differ.
 * Switching between the two classes changes those looks even when nothing is overridden.
 */
public class CustomizacionLeerTextos extends CustomizacionPadre implements Serializable{

    /**
     * Header-group overrides, each null until set. The two separator fields belong to this group
     * only and have no content counterpart.
     */
    private Integer backgroundColorCollapseHeaders, textGravityCollapseHeaders, textColorCollapseHeaders, textFontCollapseHeaders, heightHeadersCollapseSeparator, backgroundColorCollapseHeaderSeparator, paddingTopCollapseHeaders, paddingBottomCollapseHeaders, paddingLeftCollapseHeaders, paddingRightCollapseHeaders, textSizeCollapseHeaders;
    private Integer backgroundColorCollapseContent, textGravityCollapseContent, textColorCollapseContent, textFontCollapseContent, paddingTopCollapseContent, paddingBottomCollapseContent, paddingLeftCollapseContent, paddingRightCollapseContent, textSizeCollapseContent;
    /**
     * Read through getHeightCollapseHeaders, which falls back to alto_cabecera.
     */
    private Integer heightCollapseHeaders;

    public Integer getBackgroundColorCollapseContent() {
        // When unset, this returns an R.color id, so the caller resolves it to a colour value
        // before use.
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
        // The separator height defaults to its own dimension, alto_division_cabecera, not to the
        // header height.
        return heightHeadersCollapseSeparator==null?R.dimen.alto_division_cabecera:heightHeadersCollapseSeparator;
    }

    public Integer getPaddingBottomCollapseContent() {
        return paddingBottomCollapseContent==null?R.dimen.padding_contenido:paddingBottomCollapseContent;
    }

    public Integer getPaddingBottomCollapseHeaders() {
        // Header paddings fall back to padding_headers, while content paddings fall back to
        // padding_contenido, so the two insets can differ through resources alone.
        return paddingBottomCollapseHeaders==null?R.dimen.padding_headers:paddingBottomCollapseHeaders;
    }

    public Integer getPaddingLeftCollapseContent() {
        return paddingLeftCollapseContent==null?R.dimen.padding_contenido:paddingLeftCollapseContent;
    }

    public Integer getPaddingLeftCollapseHeaders() {
        return paddingLeftCollapseHeaders==null?R.dimen.padding_headers:paddingLeftCollapseHeaders;
    }

    public Integer getPaddingRightCollapseContent() {
        return paddingRightCollapseContent==null?R.dimen.padding_contenido:paddingRightCollapseContent;
    }

    public Integer getPaddingRightCollapseHeaders() {
        return paddingRightCollapseHeaders==null?R.dimen.padding_headers:paddingRightCollapseHeaders;
    }

    public Integer getPaddingTopCollapseContent() {
        return paddingTopCollapseContent==null?R.dimen.padding_contenido:paddingTopCollapseContent;
    }

    public Integer getPaddingTopCollapseHeaders() {
        return paddingTopCollapseHeaders==null?R.dimen.padding_headers:paddingTopCollapseHeaders;
    }

    public Integer getTextColorCollapseContent() {
        return textColorCollapseContent==null? R.color.color_texto_contenido:textColorCollapseContent;
    }

    public Integer getTextColorCollapseHeaders() {
        return textColorCollapseHeaders==null? R.color.color_texto_cabecera:textColorCollapseHeaders;
    }

    public Integer getTextFontCollapseContent() {
        return textFontCollapseContent==null? R.font.robotomedium:textFontCollapseContent;
    }

    public Integer getTextFontCollapseHeaders() {
        return textFontCollapseHeaders==null? R.font.robotomedium:textFontCollapseHeaders;
    }

    public Integer getTextGravityCollapseContent() {
        // Gravity.LEFT is absolute rather than START, so unset content text keeps to the left in
        // right-to-left layouts.
        return textGravityCollapseContent==null?Gravity.LEFT:textGravityCollapseContent;
    }

    public Integer getTextGravityCollapseHeaders() {
        // CENTER_VERTICAL fixes only the vertical axis and carries no horizontal flag.
        return textGravityCollapseHeaders==null?Gravity.CENTER_VERTICAL:textGravityCollapseHeaders;
    }

    public Integer getTextSizeCollapseContent() {
        // Content text defaults to size_text_content, a different dimension from the header
        // default size_text_toolbar.
        return textSizeCollapseContent==null? R.dimen.size_text_content:textSizeCollapseContent;
    }

    public Integer getTextSizeCollapseHeaders() {
        return textSizeCollapseHeaders==null? R.dimen.size_text_toolbar:textSizeCollapseHeaders;
    }

    /**
     * Passing null clears the override, so the getter returns R.color.color_fondo_contenido again.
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
        // For example, setPaddingBottomCollapseHeaders(null) makes the getter return
        // R.dimen.padding_headers again, not padding_contenido as in CustomizacionFichaTextos.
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
     * Takes Gravity flags, possibly combined with |, and the getter returns them unchanged.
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
     * As with the other setters here, this replaces any earlier value outright and performs no
     * check.
     */
    public void setTextSizeCollapseHeaders(Integer textSizeCollapseHeaders) {
        this.textSizeCollapseHeaders = textSizeCollapseHeaders;
    }

}
