package app.elbetor.messages;

import java.io.Serializable;

/**
 * An error of a request to the PayControl server: either a local code (no network, empty answer,
 * unusable key, refused fingerprint) or the server's HTTP code with its error code and description.
 */
public class ApiError implements Serializable {

    private final int code;
    private int httpCode;
    private int errorCode = -1;
    private String details;

    public ApiError(int code) {
        this.code = code;
    }

    public ApiError(int httpCode, int errorCode, String details) {
        this(0);
        this.httpCode = httpCode;
        this.errorCode = errorCode;
        this.details = details;
    }

    public int getCode() {
        return code;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getDetails() {
        return details;
    }

    /**
     * Text of the local code.
     */
    public String getDescription() {
        switch (code) {
            case 1:
                return ErrorMessage.isRussianLocale() ? "Нет подключения к сети" : "No network connection";
            case 2:
                return ErrorMessage.isRussianLocale() ? "Сервер не вернул данных" : "The server returned no data";
            case 7:
                return ErrorMessage.isRussianLocale() ? "Ключ повреждён" : "The key is damaged";
            case 8:
                return ErrorMessage.isRussianLocale() ? "Отпечаток не принят сервером" : "The server refused the fingerprint";
            default:
                return "";
        }
    }

    public String getMessage() {
        return code != 0 ? getDescription() : "HTTP " + httpCode;
    }
}
