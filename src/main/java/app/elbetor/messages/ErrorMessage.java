/*
 * Turns an integer error code into a user-facing message in Russian or English, picked from the
 * JVM default locale at the moment the message is asked for. The code is the only stored state.
 * getMessages rebuilds the whole text table on every call, and getMessage uses the code as an
 * index into it, so each text's array position is the code it answers to. Several callbacks in
 * this package pass such objects to their onError methods.
 */
package app.elbetor.messages;

import java.io.Serializable;
import java.util.Locale;

public class ErrorMessage implements Serializable {

    /**
     * Serves as an index into the getMessages table. Only 0 to 27 have text, since the table has
     * 28 entries; for example, code 8 yields the wrong-password text.
     */
    private int code;

    /**
     * Возвращает true, если язык локали по умолчанию - ru, be или uk
     * @return true для этих языков, иначе false
     */
    protected static boolean isRussianLocale() {
        // getLanguage returns only the language part, so a uk_UA default compares as "uk". Because
        // the locale is read on each call, changing the default locale changes the language of
        // later messages from the same object.
        String locale = Locale.getDefault().getLanguage();
        if (locale.equalsIgnoreCase("ru") ||
                locale.equalsIgnoreCase("be") ||
                locale.equalsIgnoreCase("uk")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each branch must assign all 28 final locals, because Java requires every final to be
     * definitely assigned before the return reads it. A text added to one branch needs a
     * counterpart in the other branch and a slot in the array.
     */
    protected String[] getMessages() {

        final String noError;
        final String qrNotProcessed;
        final String dbNotInitialized;
        final String keyInfoExpired;
        final String keyInfoNotInitialized;
        final String secondPartEmpty;
        final String keyNameEmpty;
        final String passwordEmpty;
        final String wrongPassword;
        final String keyNotSaved;
        final String unknownError;
        final String keyNameExists;
        final String minPasswordLength;
        final String maxKeys;
        final String keyNotFound;
        final String xmlNotRead;
        final String keyPartWrong;
        final String keyInfoWrong;
        final String qrScannerClosed;
        final String requestCodeMismatch;
        final String mergeRequired;
        final String pdfReadError;
        final String passwordRequired;

        final String keyHasHandle;
        final String keyPairExists;

        final String operationNotSupported;
        final String keyExtractionError;
        final String passwordPolicy;

        // The choice is binary: any language other than ru, be or uk, including an unrecognised or
        // empty one, falls through to English.
        if (isRussianLocale()) {
            noError = "Нет ошибки";
            qrNotProcessed = "Считанный QR код не может быть обработан";
            dbNotInitialized = "База данных не инициализирована. Необходимо выполнить метод elbeTor.init()";
            keyInfoExpired = "Срок действия ключевой информации истек. Ее использование невозможно";
            keyInfoNotInitialized = "Ключевая информация не инициализирована. Необходимо выполнить метод elbeTor.createKeyStructure()";
            secondPartEmpty = "Вторая часть ключа пустая";
            keyNameEmpty = "Название ключа пустое";
            passwordEmpty = "Пароль пустой";
            wrongPassword = "Введенный пароль неверный";
            keyNotSaved = "К сожалению, ключевая информация не сохранилась, попробуйте еще раз";
            unknownError = "Произошла неизвестная ошибка";
            keyNameExists = "Такое имя ключа уже существует";
            minPasswordLength = "Минимальная длина пароля - 6 символов";
            maxKeys = "Максимальное количество ключей - 64";
            keyNotFound = "Ключ не найден";
            xmlNotRead = "XML не может быть прочитан";
            keyPartWrong = "Часть ключевой информации неверна";
            keyInfoWrong = "Ключевая информация неверная";
            qrScannerClosed = "QR-сканер был закрыт";
            requestCodeMismatch = "RequestCode не соответствует";
            mergeRequired = "Необходимо объединение со второй частью ключа";
            pdfReadError = "Ошибка при чтении PDF";
            passwordRequired = "Требуется ввод пароля";
            keyHasHandle = "Ключ имеет валидный handle и не может быть сохранен таким образом";

            keyPairExists = "Ключевая пара уже существует";
            operationNotSupported = "Операция не поддерживается";
            keyExtractionError = "Ошибка извлечения ключа из аппаратного хранилища, ключ больше недоступен. Необходимо удалить ключ и внести его заново. Если ошибка будет повторяться, свяжитесь с поставщиком приложения";
            passwordPolicy = "Пароль не соответствует требованиям к сложности паролей";
        } else {
            noError = "No error";
            qrNotProcessed = "Scanned QR code cannot be processed";
            dbNotInitialized = "Data-base is not initialized. Apply the method of elbeTor.init()";
            keyInfoExpired = "The validity period of key information has expired. It cannot be used any longer";
            keyInfoNotInitialized = "Key information is not initialized. Apply the method of elbeTor.createKeyStructure()";
            secondPartEmpty = "The second part of the key is empty";
            keyNameEmpty = "The name of the key is empty";
            passwordEmpty = "The password is empty";
            wrongPassword = "Wrong password";
            keyNotSaved = "The key information was not saved, please try again";
            unknownError = "Unknown error detected";
            keyNameExists = "Such key name already exists";
            minPasswordLength = "Minimum password length is 6 symbols";
            maxKeys = "Maximum number of keys is 64";
            keyNotFound = "No key found";
            xmlNotRead = "XML cannot be read";
            keyPartWrong = "Part of the key information is wrong";
            keyInfoWrong = "Key information is wrong";
            qrScannerClosed = "QR scanner was covered";
            requestCodeMismatch = "RequestCode is not appropriate";
            mergeRequired = "Merger with the second part of the key is required";
            pdfReadError = "Error in reading PDF";
            passwordRequired = "Password entering is required";
            keyHasHandle = "The key has a valid handle and cannot be saved accordingly";

            keyPairExists = "The key pair already exists";
            operationNotSupported = "Transaction is not supported";
            keyExtractionError = "Error in key extraction from the hardware storage, the key is not available anymore. Remove " +
                    "the key and insert it again. If the error repeats, contact the application provider";
            passwordPolicy = "Password does not meet passwords policy";
        }

        // The array order is the code mapping: index 0 is noError, 13 is maxKeys and 27 is
        // passwordPolicy. Inserting an entry mid-list would shift every later code onto a
        // different text, while appending at the end leaves existing codes unchanged.
        return new String[] {noError, qrNotProcessed, dbNotInitialized,
                keyInfoExpired, keyInfoNotInitialized, secondPartEmpty,
                keyNameEmpty, passwordEmpty, wrongPassword,
                keyNotSaved, unknownError, keyNameExists,
                minPasswordLength, maxKeys, keyNotFound,
                xmlNotRead, keyPartWrong, keyInfoWrong,
                qrScannerClosed, requestCodeMismatch, mergeRequired,
                pdfReadError,
                passwordRequired,
                keyHasHandle, keyPairExists, operationNotSupported, keyExtractionError, passwordPolicy};
    }

    /**
     * The bounds check keeps negative or too-large codes from throwing
     * ArrayIndexOutOfBoundsException. With 28 entries, both -1 and 28 return an empty string.
     * getMessages runs twice here, and each run builds a fresh array and reads the locale again.
     */
    public String getMessage () {
        if (code >= 0 && code < getMessages().length) {
            return getMessages()[code];
        } else {
            return "";
        }
    }

    public int getCode() {
        return code;
    }

    /**
     * Stores the value without a range check, so an out-of-range code is only dealt with later,
     * when getMessage reads it.
     */
    protected void setCode(int code) {
        this.code = code;
    }

    /**
     * Accepts any int and routes it through setCode, so a subclass that overrides setCode also
     * controls how the code is stored at construction.
     */
    public ErrorMessage(int code) {
        setCode(code);
    }
}
