package kotlin.jvm.internal;

public class z_2 {
    /**
     * A null value passes. A non-null value of the wrong kind or arity throws ClassCastException,
     * e.g. "java.lang.String cannot be cast to kotlin.jvm.functions.Function2".
     */
    public static Object a(Object o, int arity) {
        if (o != null && !c(o, arity)) {
            String name = "kotlin.jvm.functions.Function" + arity;
            f(o, name);
        }

        return o;
    }

    /**
     * Arity from e() when it is a p_2, otherwise from the fixed interface checks for 0 to 22, and
     * -1 when nothing matches.
     */
    public static int b(Object function) {
        if (function instanceof p_2) {
            return ((p_2)function).e();
        }

        // The mapping does not follow name order: v8.b_2 is 10, v8.w_2 is 9 and v8.m_2 is 20, so
        // keep each type paired with its own number.
        if (function instanceof v8.a_2) {
            return 0;
        } else if (function instanceof v8.l_2) {
            return 1;
        } else if (function instanceof v8.p_2) {
            return 2;
        } else if (function instanceof v8.q_2) {
            return 3;
        } else if (function instanceof v8.r_2) {
            return 4;
        } else if (function instanceof v8.s_2) {
            return 5;
        } else if (function instanceof v8.t_2) {
            return 6;
        } else if (function instanceof v8.u_2) {
            return 7;
        } else if (function instanceof v8.v_2) {
            return 8;
        } else if (function instanceof v8.w_2) {
            return 9;
        } else if (function instanceof v8.b_2) {
            return 10;
        } else if (function instanceof v8.c_2) {
            return 11;
        } else if (function instanceof v8.d_2) {
            return 12;
        } else if (function instanceof v8.e_2) {
            return 13;
        } else if (function instanceof v8.f_2) {
            return 14;
        } else if (function instanceof v8.g_2) {
            return 15;
        } else if (function instanceof v8.h_2) {
            return 16;
        } else if (function instanceof v8.i_2) {
            return 17;
        } else if (function instanceof v8.j_2) {
            return 18;
        } else if (function instanceof v8.k_2) {
            return 19;
        } else if (function instanceof v8.m_2) {
            return 20;
        } else if (function instanceof v8.n_2) {
            return 21;
        } else if (function instanceof v8.o_2) {
            return 22;
        }

        return -1;
    }

    /**
     * True only for a kotlin.b_2 whose arity equals the requested one.
     */
    public static boolean c(Object o, int arity) {
        boolean isFunction = o instanceof kotlin.b_2;
        if (isFunction) {
            int objectArity = b(o);
            isFunction = objectArity == arity;
        }

        return isFunction;
    }

    public static <T extends Throwable> T d(T exception) {
        return s_2.l(exception, z_2.class.getName());
    }

    /**
     * Always throws. The return type lets callers write "throw e(...)" so the compiler sees a
     * terminating statement.
     */
    public static ClassCastException e(ClassCastException e) {
        throw d(e);
    }

    public static void f(Object o, String type) {
        String objectType = o == null ? "null" : o.getClass().getName();
        String message = objectType + " cannot be cast to " + type;
        g(message);
    }

    /**
     * Never returns normally.
     */
    public static void g(String message) {
        throw e(new ClassCastException(message));
    }
}
