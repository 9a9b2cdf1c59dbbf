/*
 * Static entry points that forward each call to one shared w_2 instance chosen when the class
 * initializes. It loads kotlin.reflect.jvm.internal.ReflectionFactoryImpl when that class can be
 * created and cast to w_2, and uses a plain w_2 otherwise. c always passes an empty module name.
 */
package kotlin.jvm.internal;

public class v_2 {
    public static final w_2 a;
    public static final kotlin.reflect.KClass[] b;

    public static kotlin.reflect.KFunction a(FunctionReference functionReference) {
        return a.a(functionReference);
    }

    public static kotlin.reflect.KClass b(Class clazz) {
        return a.b(clazz);
    }

    public static kotlin.reflect.KDeclarationContainer c(Class clazz) {
        return a.c(clazz, "");
    }

    public static kotlin.reflect.KMutableProperty0 d(MutablePropertyReference0 propertyReference) {
        return a.d(propertyReference);
    }

    public static kotlin.reflect.KMutableProperty1 e(MutablePropertyReference1 propertyReference) {
        return a.e(propertyReference);
    }

    public static kotlin.reflect.KMutableProperty2 f(MutablePropertyReference2 propertyReference) {
        return a.f(propertyReference);
    }

    public static kotlin.reflect.KProperty0 g(PropertyReference0 propertyReference) {
        return a.g(propertyReference);
    }

    public static kotlin.reflect.KProperty1 h(PropertyReference1 propertyReference) {
        return a.h(propertyReference);
    }

    public static kotlin.reflect.KProperty2 i(PropertyReference2 propertyReference) {
        return a.i(propertyReference);
    }

    public static String j(FunctionBase function) {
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
            Object obj = Class.forName(className).newInstance();
            factory = (w_2)obj;
        } catch (ClassCastException | ClassNotFoundException | InstantiationException | IllegalAccessException e) {
        } finally {
            if (factory == null) {
                factory = new w_2();
            }
        }

        a = factory;
        // A zero-length KClass array kept as a shared constant.
        b = new kotlin.reflect.KClass[0];
    }
}
