/*
 * Wraps one JSON scalar (a Boolean, a Number or a String) as a Gson JsonElement, and stores a
 * Character as a one-character string. Every constructor goes through setValue, which normalizes
 * and checks the value. The getAs methods convert when read: a numeric string is parsed lazily,
 * and other strings are parsed into booleans or numbers on demand. equals compares numbers by
 * value across integral and floating types.
 */
package json;

import java.math.BigInteger;

import com.google.gson.JsonElement;
import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.LazilyParsedNumber;

public final class JsonPrimitive
    extends JsonElement
{
    /**
     * Boxed and unboxed forms of the eight primitive types. The classes tested come from getClass
     * on objects, so only the wrapper entries can match.
     */
    private static final Class<?>[] PRIMITIVE_TYPES =
        new Class<?>[] {
            int.class, long.class,   short.class, float.class,  double.class, byte.class, boolean.class, char.class,
            Integer.class, Long.class, Short.class, Float.class, Double.class, Byte.class, Boolean.class, Character.class
        };

    /**
     * Holds a Boolean, a Number or a String, never a Character.
     */
    private Object  value;


    public JsonPrimitive(Boolean aBool)
    {
        setValue( aBool );
    }


    public JsonPrimitive(Number aNumber)
    {
        setValue( aNumber );
    }


    public JsonPrimitive(String aString)
    {
        setValue( aString );
    }


    /**
     * Only BigInteger and the boxed integral types count. Double, BigDecimal and
     * LazilyParsedNumber fall to the double comparison in equals and hashCode.
     */
    private static boolean isIntegral( JsonPrimitive aPrimitive )
    {
        Object  rawPrim = aPrimitive.value;

        return (rawPrim instanceof Number) &&
               ( (rawPrim instanceof BigInteger) || (rawPrim instanceof Long) || (rawPrim instanceof Integer) || (rawPrim instanceof Short) || (rawPrim instanceof Byte) );
    }


    /**
     * A String passes at once; any other value passes if its runtime class is assignable to an
     * entry of PRIMITIVE_TYPES.
     */
    private static boolean isPrimitiveOrString( Object aTarget )
    {
        if (aTarget instanceof String)
        {
            return true;
        }

        Class<?>  classOfPrimitive = aTarget.getClass();
        for (Class<?> standardPrimitive : PRIMITIVE_TYPES)
        {
            if (standardPrimitive.isAssignableFrom( classOfPrimitive ))
            {
                return true;
            }
        }

        return false;
    }


    /**
     * A Character such as 'x' is stored as the string "x". Any other value must pass the check
     * below, or checkArgument throws IllegalArgumentException.
     */
    void setValue(Object aBool)
    {
        if (aBool instanceof Character)
        {
            char c = ((Character) aBool).charValue();
            // convert characters to strings
            aBool = String.valueOf( c );
        }
        else
        {
            // Number is tested first so that BigInteger, BigDecimal and other Number subclasses
            // missing from PRIMITIVE_TYPES are accepted.
            final boolean isPrimitiveOrString = aBool instanceof Number || isPrimitiveOrString( aBool );
            $Gson$Preconditions.checkArgument( isPrimitiveOrString );
        }

        value = aBool;
    }


    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null || getClass() != obj.getClass())
        {
            return false;
        }
        JsonPrimitive other = (JsonPrimitive) obj;
        if (value == null)
        {
            return other.value == null;
        }
        else if (isIntegral( this ) && isIntegral( other ))
        {
            // If either side is a BigInteger, both are rebuilt from their decimal strings, so
            // values beyond long range are not truncated: Long 5 and BigInteger 5 both become
            // BigInteger 5.
            if (value instanceof BigInteger || other.value instanceof BigInteger)
            {
                return new BigInteger( getAsNumber().toString() ).equals( new BigInteger( other.getAsNumber().toString() ) );
            }
            // Otherwise both values fit a long, so Integer 7 and Long 7 compare equal.
            long this_value = getAsNumber().longValue();
            long other_value = other.getAsNumber().longValue();
            return !(this_value != other_value);
        }
        else if (value instanceof Number && other.value instanceof Number)
        {
            // Mixed or floating numbers compare as doubles, so Integer 1 equals Double 1.0. Two
            // NaNs count as equal here, unlike with ==.
            double a = getAsNumber().doubleValue();
            double b = other.getAsNumber().doubleValue();

            return !(a != b && !(Double.isNaN( a ) && Double.isNaN( b )));
        }
        // Booleans and strings use the wrapped value's own equals. A String "1" never equals
        // Number 1, because both number branches need both values to be Numbers.
        return value.equals( other.value );
    }


    @Override
    public int hashCode()
    {
        if (value == null)
        {
            return 31;
        }
        long value;
        // Integral values hash their long value and other numbers hash the bit pattern of their
        // double. The 64 bits are folded to an int by XOR of the high and low halves, so Long 1
        // hashes to 1.
        if (isIntegral( this ))
        {
            value = getAsNumber().longValue();
        }
        else
        {
            Object primitive = this.value;
            if (primitive instanceof Number)
            {
                value = Double.doubleToLongBits( getAsNumber().doubleValue() );
            }
            else
            {
                // Strings and Booleans return their own hashCode.
                return primitive.hashCode();
            }
        }
        return (int) (value ^ (value >>> 32));
    }


    @Override
    public String getAsString()
    {
        // Numbers and booleans render with toString, so Double 2.0 gives "2.0". Any other value is
        // already a String.
        if (isNumber())
        {
            return getAsNumber().toString();
        }
        else if (isBoolean())
        {
            return getAsBooleanWrapper().toString();
        }
        else
        {
            return (String) value;
        }
    }


    public boolean getAsBoolean()
    {
        if (isBoolean())
        {
            return getAsBooleanWrapper();
        }
        else
        {
            // A non-Boolean value is parsed, so only "true" in any letter case gives true. A
            // number such as 1 gives false.
            return Boolean.parseBoolean( getAsString() );
        }
    }


    Boolean getAsBooleanWrapper()
    {
        return (Boolean) value;
    }


    public double getAsDouble()
    {
        // Each numeric getter converts a stored Number directly, narrowing as Number does.
        // Otherwise it parses getAsString and throws NumberFormatException for text such as "abc",
        // and for a Boolean value too.
        return isNumber() ? getAsNumber().doubleValue() : Double.parseDouble( getAsString() );
    }


    public int getAsInt()
    {
        return isNumber() ? getAsNumber().intValue() : Integer.parseInt( getAsString() );
    }


    public long getAsLong()
    {
        return isNumber() ? getAsNumber().longValue() : Long.parseLong( getAsString() );
    }


    /**
     * A String value is wrapped in a LazilyParsedNumber, which defers the parsing until a numeric
     * accessor is called. A Boolean value makes the cast throw ClassCastException.
     */
    public Number getAsNumber()
    {
        return value instanceof String ? new LazilyParsedNumber( (String) value ) : (Number) value;
    }



    public boolean isBoolean()
    {
        return value instanceof Boolean;
    }



    public boolean isNumber()
    {
        return value instanceof Number;
    }



    public boolean isString()
    {
        return value instanceof String;
    }


    /**
     * A primitive's value never changes, so the copy is the primitive itself.
     */
    @Override
    public JsonPrimitive deepCopy()
    {
        return this;
    }
}
