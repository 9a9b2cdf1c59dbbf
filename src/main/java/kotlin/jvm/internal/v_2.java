package kotlin.jvm.internal;

/**
 * Static entry points that forward every call to the single factory chosen when the class loads.
 */
public class v_2 {
    public static final w_2 a;
    public static final kotlin.reflect.b_2[] b;

    public static kotlin.reflect.d_2 a(FunctionReference functionReference) {
        return a.a(functionReference);
    }

    public static kotlin.reflect.b_2 b(Class clazz) {
        return a.b(clazz);
    }

    public static kotlin.reflect.c_2 c(Class clazz) {
        return a.c(clazz, "");
    }

    public static kotlin.reflect.e_2 d(MutablePropertyReference0 propertyReference) {
        return a.d(propertyReference);
    }

    public static kotlin.reflect.f_2 e(MutablePropertyReference1 propertyReference) {
        return a.e(propertyReference);
    }

    public static kotlin.reflect.g_2 f(MutablePropertyReference2 propertyReference) {
        return a.f(propertyReference);
    }

    public static kotlin.reflect.h_2 g(PropertyReference0 propertyReference) {
        return a.g(propertyReference);
    }

    public static kotlin.reflect.i_2 h(PropertyReference1 propertyReference) {
        return a.h(propertyReference);
    }

    public static kotlin.reflect.j_2 i(PropertyReference2 propertyReference) {
        return a.i(propertyReference);
    }

    public static String j(p_2 function) {
        return a.j(function);
    }

    public static String k(Lambda lambda) {
        return a.k(lambda);
    }

    static {
        // Use the full reflection factory when it can be loaded, else the default one.
        w_2 factory = null;
        try {
            String className = "kotlin.reflect.jvm.internal.ReflectionFactoryImpl";
            // Needs an accessible no-argument constructor. An unrelated class under that name
            // raises ClassCastException and falls back, but an exception thrown by the constructor
            // itself is not caught.
            Object obj = Class.forName(className).newInstance();
            factory = (w_2)obj;
        } catch (ClassCastException | ClassNotFoundException | InstantiationException | IllegalAccessException e) {
        } finally {
            // Lives in finally so that a failed lookup always leaves a non-null factory.
            if (factory == null) {
                factory = new w_2();
            }
        }

        a = factory;
        // One shared zero-length array.
        b = new kotlin.reflect.b_2[0];
    }
}
