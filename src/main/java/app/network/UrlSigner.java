/*
 * Computes the same kind of signature as SignedRequestInterceptor.signUrl, using Kotlin string
 * helpers. AuthenticatorInterceptor calls it for first attempts. ApiCredentials is read on every
 * call.
 */
package app.network;

import config.ApiCredentials;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signs outbound URLs: each path segment after the host is replaced by
 * {@code "_empty_"} when blank, the application id is appended, and then the
 * MD5 of the decoded URL followed by {@code "#"} and the API key.
 */
public abstract class UrlSigner {
    public static final String signUrl(String s) {
        // Takes everything before the first "//" as the scheme, so the input must be an absolute
        // URL.
        StringBuilder url = new StringBuilder(StringsKt.split(s, new String[]{"//"}, false, 0).toArray(new String[0])[0]).append("//");
        String afterScheme = s.substring(StringsKt.indexOf(s, "//", 0, false) + 2);
        // Kotlin split with limit 0 keeps trailing empty parts, so a trailing slash becomes a
        // final "_empty_" segment. String.split in SignedRequestInterceptor drops it instead.
        String[] values = StringsKt.split(afterScheme, new String[]{"/"}, false, 0).toArray(new String[0]);
        url.append(values[0]);
        int i = 1;
        for(int length = values.length; i < length; ++i) {
            url.append("/").append(nonEmptySegment(values[i]));
        }

        String applicationId = ApiCredentials.getApplicationId();
        url.append("/").append(applicationId);
        String md5;
        try {
            // Only the hashed text is decoded and has its newlines turned into spaces. The
            // returned URL keeps the original encoding and ends with the applicationId and then
            // the hash.
            String decoded = URLDecoder.decode(StringsKt.replace(url.toString(), '\n', ' ', false), "UTF-8");
            md5 = md5Hex(decoded + "#" + ApiCredentials.getApiKey());
        } catch (UnsupportedEncodingException e) {
            md5 = md5Hex(url + "#" + ApiCredentials.getApiKey());
        }

        return url + "/" + md5;
    }

    private static final String md5Hex(String input) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // Hashes UTF-8 bytes, so non-ASCII characters in the decoded path give the same digest
            // on every platform.
            byte[] bytes = input.getBytes(Charsets.UTF_8);
            md5.update(bytes);
            byte[] digest = md5.digest();
            StringBuilder hexString = new StringBuilder();
            for(byte aMessageDigest : digest) {
                // Each byte becomes two lowercase hex digits (0x05 gives "05"), for a 32-character
                // digest. On NoSuchAlgorithmException the signature is empty.
                int h = aMessageDigest & 0xFF;
                if (h < 0x10) {
                    hexString.append("0").append(Integer.toHexString(h));
                } else {
                    hexString.append(Integer.toHexString(h));
                }
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    private static final String nonEmptySegment(String segment) {
        return segment != null && segment.length() != 0 ? segment : "_empty_";
    }
}
