/*
 * Supplies a string property value built from two hex strings held at construction. getValue has
 * the shape of a Kotlin property delegate getter and ignores its thisRef and property arguments.
 * It parses each hex string into a byte array, two characters at a time, passes both arrays to
 * ByteXorHelper.recoverBytesTextSecure and decodes the returned bytes as UTF-8. The work is redone
 * on every call.
 */
package com.fennebex.oracarapp.util;

import kotlin.collections.CollectionsKt;
import kotlin.reflect.KProperty;
import kotlin.text.CharsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public final class SplitHexStringDelegate {
    private final String firstPart;
    private final String secondPart;

    public SplitHexStringDelegate(String firstHalf, String secondHalf) {
        this.firstPart = firstHalf;
        this.secondPart = secondHalf;
    }

    public final String getValue(Object thisRef, KProperty property) {
        // Each half is a hex string; every two characters give one byte.
        Iterable firstChunks = (Iterable) StringsKt.chunked(this.firstPart, 2);
        Collection firstBytes = new ArrayList(CollectionsKt.collectionSizeOrDefault(firstChunks, 10));
        Iterator firstIterator = firstChunks.iterator();

        while (firstIterator.hasNext()) {
            String chunk = (String) firstIterator.next();
            String upperChunk = chunk.toUpperCase();
            // Integer.parseInt with radix 16 accepts both letter cases, and the cast keeps the low
            // eight bits: "7F" gives 127, while "A0" gives 160 and becomes -96. An odd-length
            // string leaves a one-character last chunk, which is parsed as a single digit. Non-hex
            // characters throw NumberFormatException.
            firstBytes.add((byte) Integer.parseInt(upperChunk, CharsKt.checkRadix(16)));
        }

        byte[] obfuscatedString1 = CollectionsKt.toByteArray(firstBytes);
        Iterable secondChunks = (Iterable) StringsKt.chunked(this.secondPart, 2);
        Collection secondBytes = new ArrayList(CollectionsKt.collectionSizeOrDefault(secondChunks, 10));
        Iterator secondIterator = secondChunks.iterator();

        while (secondIterator.hasNext()) {
            String chunk = (String) secondIterator.next();
            String upperChunk = chunk.toUpperCase();
            secondBytes.add((byte) Integer.parseInt(upperChunk, CharsKt.checkRadix(16)));
        }

        byte[] keyString1 = CollectionsKt.toByteArray(secondBytes);
        return new String(ByteXorHelper.recoverBytesTextSecure(obfuscatedString1, keyString1), Charsets.UTF_8);
    }
}
