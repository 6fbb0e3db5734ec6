/*
 * DiffUtil asks for both sizes, then pairs rows with areItemsTheSame, and calls areContentsTheSame
 * only on pairs that pass. A pair that passes the first test but not the second is rebound in
 * place. A pair that fails the first test becomes a removal and an insertion.
 */
package com.fennebex.rgpd.Listeners;

import androidx.recyclerview.widget.DiffUtil;

import com.fennebex.rgpd.Objetos.TextoLegal;

import java.util.List;
import java.util.Objects;

/**
 * Compares two lists of legal-text rows for AdapterTextos.setData. A row is the same item when it
 * is of the same kind (header or content) and has the same document type and version.
 */
public class SimpleDiffCallbackTextos extends DiffUtil.Callback {

    /**
     * Both lists are held by reference and read by index while the diff runs, so neither may
     * change before it ends.
     */
    private final List<TextoLegal> oldList;
    private final List<TextoLegal> newList;

    public SimpleDiffCallbackTextos(List<TextoLegal> oldList, List<TextoLegal> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        TextoLegal oldItem = oldList.get(oldItemPosition);
        TextoLegal newItem = newList.get(newItemPosition);
        // getClass keeps a header and a content row apart even when they share type and version;
        // Objects.equals lets two null versions match.
        return oldItem.getClass() == newItem.getClass()
                && oldItem.getTipoDocumentoId() == newItem.getTipoDocumentoId()
                && Objects.equals(oldItem.getVersion(), newItem.getVersion());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        TextoLegal oldItem = oldList.get(oldItemPosition);
        TextoLegal newItem = newList.get(newItemPosition);
        // A change in isAbiertoRespuesta alone makes the row rebind, so opening or closing it
        // redraws it.
        return Objects.equals(oldItem.getNombre(), newItem.getNombre())
                && Objects.equals(oldItem.getTexto(), newItem.getTexto())
                && oldItem.isAbiertoRespuesta() == newItem.isAbiertoRespuesta();
    }
}
