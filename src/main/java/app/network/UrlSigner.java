package app.network;

import config.ApiCredentials;

import h4.d_2;
import h4.h_2;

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
        StringBuilder url = new StringBuilder(((String[]) h_2.z0(s, new String[]{"//"}, false, 0, 6, null).toArray(new String[0]))[0]).append("//");
        String afterScheme = s.substring(h_2.X(s, "//", 0, false, 6, (Object) null) + 2);
        String[] values = (String[])h_2.z0(afterScheme, new String[]{"/"}, false, 0, 6, (Object)null).toArray(new String[0]);
        url.append(values[0]);
        int i = 1;
        for(int length = values.length; i < length; ++i) {
            url.append("/").append(nonEmptySegment(values[i]));
        }

        String applicationId = ApiCredentials.getApplicationId2();
        url.append("/").append(applicationId);
        String md5;
        try {
            String decoded = URLDecoder.decode(h_2.C(url.toString(), '\n', ' ', false, 4, (Object)null), "UTF-8");
            md5 = md5Hex(decoded + "#" + ApiCredentials.getApiKey2());
        } catch (UnsupportedEncodingException e) {
            md5 = md5Hex(url + "#" + ApiCredentials.getApiKey2());
        }

        return url + "/" + md5;
    }

    private static final String md5Hex(String input) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = input.getBytes(d_2.b);
            md5.update(bytes);
            byte[] digest = md5.digest();
            StringBuilder hexString = new StringBuilder();
            for(byte aMessageDigest : digest) {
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
