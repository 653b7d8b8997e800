package com.valreren.app.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the config resource. No decoder is written, on purpose: decrypt reads the stream as it is,
 * as UTF-8 text. res/raw/config holds plain JSON settings of this project's replacement backend.
 */
public class CryptoUtils {

    public static String decrypt(InputStream inputStream) throws CryptoException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            inputStream.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new CryptoException("config not readable", e);
        }
    }
}
