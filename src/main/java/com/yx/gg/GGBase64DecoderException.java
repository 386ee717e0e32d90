/*
 * Checked exception type carrying an optional message; it adds no fields or behavior beyond
 * Exception.
 */
package com.yx.gg;

public class GGBase64DecoderException extends Exception {
    private static final long serialVersionUID = 1L;

    public GGBase64DecoderException() {
        super();
    }

    public GGBase64DecoderException(String s) {
        super(s);
    }
}
