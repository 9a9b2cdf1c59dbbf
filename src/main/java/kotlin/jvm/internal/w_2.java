/*
 * Plain fallbacks for the reflection calls in v_2. Function and property references already
 * implement the returned interfaces, so they come back unchanged. A class is wrapped in a
 * ClassReference and a package in a PackageReference. j renders a function's type as text, and k
 * uses the same rendering for a Lambda.
 */
package kotlin.jvm.internal;

import java.lang.reflect.Type;

public class w_2 {
    public kotlin.reflect.KFunction a(FunctionReference functionReference) {
        return functionReference;
    }

    public kotlin.reflect.KClass b(Class clazz) {
        return new ClassReference(clazz);
    }

    public kotlin.reflect.KDeclarationContainer c(Class clazz, String moduleName) {
        return new PackageReference(clazz, moduleName);
    }

    public kotlin.reflect.KMutableProperty0 d(MutablePropertyReference0 propertyReference) {
        return propertyReference;
    }

    public kotlin.reflect.KMutableProperty1 e(MutablePropertyReference1 propertyReference) {
        return propertyReference;
    }

    public kotlin.reflect.KMutableProperty2 f(MutablePropertyReference2 propertyReference) {
        return propertyReference;
    }

    public kotlin.reflect.KProperty0 g(PropertyReference0 propertyReference) {
        return propertyReference;
    }

    public kotlin.reflect.KProperty1 h(PropertyReference1 propertyReference) {
        return propertyReference;
    }

    public kotlin.reflect.KProperty2 i(PropertyReference2 propertyReference) {
        return propertyReference;
    }

    public String j(FunctionBase function) {
        // Takes the first interface the function's class implements, including its type arguments.
        Type superType = function.getClass().getGenericInterfaces()[0];
        String rendered = superType.toString();
        String prefix = "kotlin.jvm.functions.";
        // Strip the package prefix from the function interface name.
        if (rendered.startsWith(prefix)) {
            // 21 is the length of the prefix, so "kotlin.jvm.functions.Function1<java.lang.String,
            // kotlin.Unit>" becomes "Function1<java.lang.String, kotlin.Unit>".
            rendered = rendered.substring(21);
        }

        return rendered;
    }

    public String k(Lambda lambda) {
        return this.j(lambda);
    }
}
