package com.valritix.mbcphone.structures;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Errors implements Parcelable {

        public static final Parcelable.Creator<Errors> CREATOR = new Parcelable.Creator<Errors>() {

        public Errors createFromParcel(Parcel source) {
            return new Errors(source);
        }

        public Errors[] newArray(int size) {
            return new Errors[size];
        }
    };

    private int level;
    private String prefix;   // Префикс ошибки кода
    private int number;     // Номер ошибки по коду
    private String code;     // Код ошибки (Prefix + Number)
    private String message;  // Сообщение ошибки
    private Properties properties; // any interface specific data

    /**
     * Comparison ignores case; a null code yields false, but error itself must not be null.
     */
    public static boolean isL511Error(Errors error) {
        return "L511".equalsIgnoreCase(error.getCode());
    }


    public static boolean isL002Error(Errors error) {
        return "L002".equalsIgnoreCase(error.getCode());
    }

    public Errors() {
        level = 0;
        prefix = "";
        number = 0;
        code = "";
        message = null;
        properties = new Properties();
    }

    public Errors(int level, String code, String message) {
        this.level = level;
        // A non-digit prefix followed by digits: "L511" gives prefix "L" and number 511. A code
        // with no digits still matches and gets number 0; digits beyond int range throw
        // NumberFormatException. A null code throws NullPointerException. If the pattern does not
        // match, prefix and code stay null.
        Matcher matcher = Pattern.compile("(\\D*)(\\d*)").matcher(code);
        if (matcher.matches()) {
            this.prefix = matcher.group(1);
            this.number = matcher.group(2).isEmpty() ? 0 : Integer.parseInt(matcher.group(2));
            this.code = code;
        }
        this.message = message;
        this.properties = new Properties();
    }

    /**
     * Level, number, message, prefix, code and properties travel through the parcel.
     */
    private Errors(Parcel in) {
        this.level = in.readInt();
        this.number = in.readInt();
        this.message = in.readString();
        this.prefix = in.readString();
        this.code = in.readString();
        this.properties = (Properties) in.readSerializable();
    }

    public void setProperty(String key, String value) {
        properties.setProperty(key, value);
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getNumber() {
        return number;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    public String getPrefix()
    {
        return prefix;
    }


    public void setLevel(int level) {
        this.level = level;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCode(String code) {
        // Same parsing as the constructor; on a non-matching code the previous prefix, number and
        // code are kept.
        Matcher matcher = Pattern.compile("(\\D*)(\\d*)").matcher(code);
        if (matcher.matches()) {
            this.prefix = matcher.group(1);
            this.number = matcher.group(2).isEmpty() ? 0 : Integer.parseInt(matcher.group(2));
            this.code = code;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: level, number, message, prefix, code, properties.
        dest.writeInt(this.level);
        dest.writeInt(this.number);
        dest.writeString(this.message);
        dest.writeString(this.prefix);
        dest.writeString(this.code);
        dest.writeSerializable(this.properties);
    }
}
