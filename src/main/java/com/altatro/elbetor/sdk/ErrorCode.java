package com.altatro.elbetor.sdk;

/**
 * This enum is to enumerate the set of possible error code when parsing transaction data.
 */
public enum ErrorCode {

    /** This is the only possible successful ErrorCode */
    ERR_OK (0x00),
    /** This value is returned when parsing stage crashed due unknown reason */
    ERR_UNKNOWN(0x01),
    /** This value is returned when data size is not enough for an operation */
    ERR_DATASIZE(0x02),
    /** This value is returned when no usable data is found */
    ERR_NO_DATA(0x03),
    /** This value is returned while result code differs from expected */
    ERR_DATA_TYPE(0x04),
    /** This value is returned while message length differs from expected */
    ERR_DATA_LENGTH(0x05);

    /**
     * Transaction's parse methods return this int rather than the enum constant. For example,
     * ERR_NO_DATA returns 3.
     */
    public final int code;
    /**
     * Enum constructor to put an integer numeric value on each enum element.
     * @param code This parameter is to represent on each ErrorCode an unique numeric value
     */
    ErrorCode (int code){
        this.code = code;
    }
}
