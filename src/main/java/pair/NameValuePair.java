/*
 * Extends androidx Pair with name and value aliases, which hold the same references as first and
 * second and are fixed at construction.
 */
package pair;

import androidx.core.util.Pair;

/**
 * A pair whose parts are read as first/second or as name/value.
 */
public class NameValuePair<F, S> extends Pair<F, S> {

    public final F name;
    public final S value;

    public NameValuePair(F name, S value) {
        super(name, value);
        this.name = name;
        this.value = value;
    }

    /**
     * create and of are interchangeable; both only call the constructor.
     */
    public static <F, S> NameValuePair<F, S> create(F name, S value) {
        return new NameValuePair<>(name, value);
    }

    public static <F, S> NameValuePair<F, S> of(F name, S value) {
        return new NameValuePair<>(name, value);
    }
}
