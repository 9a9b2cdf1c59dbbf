/*
 * Checked casts to Kotlin function types of a given arity. a accepts null or a kotlin.Function
 * whose arity matches and returns it unchanged. Any other object leads, through f and g, to a
 * ClassCastException whose message names the object's class and the target FunctionN interface.
 * The exception passes through d, which hands it to Intrinsics.sanitizeStackTrace with this
 * class's name so frames from this class are trimmed before it is thrown.
 */
package kotlin.jvm.internal;

public class z_2 {
    /**
     * Example: a two-argument function checked against arity 1 gives b = 2, so c is false and the
     * call throws with "… cannot be cast to kotlin.jvm.functions.Function1".
     */
    public static Object a(Object o, int arity) {
        if (o != null && !c(o, arity)) {
            String name = "kotlin.jvm.functions.Function" + arity;
            // Never returns normally, since g always throws.
            f(o, name);
        }

        return o;
    }

    /**
     * Arity from getArity() when it is a FunctionBase, otherwise from the fixed interface checks for 0 to 22, and
     * -1 when nothing matches.
     */
    public static int b(Object function) {
        // Checked first, so getArity decides even for an object that also implements a FunctionN
        // interface.
        if (function instanceof FunctionBase) {
            return ((FunctionBase)function).getArity();
        }

        if (function instanceof kotlin.jvm.functions.Function0) {
            return 0;
        } else if (function instanceof kotlin.jvm.functions.Function1) {
            return 1;
        } else if (function instanceof kotlin.jvm.functions.Function2) {
            return 2;
        } else if (function instanceof kotlin.jvm.functions.Function3) {
            return 3;
        } else if (function instanceof kotlin.jvm.functions.Function4) {
            return 4;
        } else if (function instanceof kotlin.jvm.functions.Function5) {
            return 5;
        } else if (function instanceof kotlin.jvm.functions.Function6) {
            return 6;
        } else if (function instanceof kotlin.jvm.functions.Function7) {
            return 7;
        } else if (function instanceof kotlin.jvm.functions.Function8) {
            return 8;
        } else if (function instanceof kotlin.jvm.functions.Function9) {
            return 9;
        } else if (function instanceof kotlin.jvm.functions.Function10) {
            return 10;
        } else if (function instanceof kotlin.jvm.functions.Function11) {
            return 11;
        } else if (function instanceof kotlin.jvm.functions.Function12) {
            return 12;
        } else if (function instanceof kotlin.jvm.functions.Function13) {
            return 13;
        } else if (function instanceof kotlin.jvm.functions.Function14) {
            return 14;
        } else if (function instanceof kotlin.jvm.functions.Function15) {
            return 15;
        } else if (function instanceof kotlin.jvm.functions.Function16) {
            return 16;
        } else if (function instanceof kotlin.jvm.functions.Function17) {
            return 17;
        } else if (function instanceof kotlin.jvm.functions.Function18) {
            return 18;
        } else if (function instanceof kotlin.jvm.functions.Function19) {
            return 19;
        } else if (function instanceof kotlin.jvm.functions.Function20) {
            return 20;
        } else if (function instanceof kotlin.jvm.functions.Function21) {
            return 21;
        } else if (function instanceof kotlin.jvm.functions.Function22) {
            return 22;
        }

        return -1;
    }

    /**
     * True only for a kotlin.Function whose arity equals the requested one.
     */
    public static boolean c(Object o, int arity) {
        // An object implementing a FunctionN interface but not kotlin.Function fails here. An
        // arity of -1 from b matches only a requested arity of -1.
        boolean isFunction = o instanceof kotlin.Function;
        if (isFunction) {
            int objectArity = b(o);
            isFunction = objectArity == arity;
        }

        return isFunction;
    }

    public static <T extends Throwable> T d(T exception) {
        return Intrinsics.sanitizeStackTrace(exception, z_2.class.getName());
    }

    /**
     * Declared to return a value but always throws, which lets a caller write "throw e(…)".
     */
    public static ClassCastException e(ClassCastException e) {
        throw d(e);
    }

    public static void f(Object o, String type) {
        // Null is named "null" in the message, though a never reaches here with null.
        String objectType = o == null ? "null" : o.getClass().getName();
        String message = objectType + " cannot be cast to " + type;
        g(message);
    }

    public static void g(String message) {
        throw e(new ClassCastException(message));
    }
}
