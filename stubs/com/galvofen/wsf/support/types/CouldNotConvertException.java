// Stand-in for the outside support library's conversion failure (unchecked).
package com.galvofen.wsf.support.types;

public class CouldNotConvertException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public CouldNotConvertException(String message) {
        super(message);
    }
}
