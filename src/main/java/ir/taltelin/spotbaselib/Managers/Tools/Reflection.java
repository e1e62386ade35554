/*
 * Finds classes at runtime by listing every class name in the app's own dex file and loading the
 * matching ones with Class.forName. getClassesOfType and isClassOfType match a type by walking the
 * superclass chain and comparing class names, so interfaces are never matched. In either scanning
 * method, an exception stops the whole scan after it is printed, and the caller gets the classes
 * found up to that point.
 */
package ir.taltelin.spotbaselib.Managers.Tools;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import dalvik.system.DexFile;

import java.lang.annotation.Annotation;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

public class Reflection {
    /**
     * Returns each class whose name starts with packageStart and which is type or a subclass of
     * it; excludeSelf leaves out type itself.
     */
    public static Set<Class> getClassesOfType(@NonNull Class type, @NonNull String packageStart,
                                              @NonNull Context applicationContext, boolean excludeSelf) {

        Set<Class> classes = new HashSet<>();
        try {


            DexFile df = new DexFile(applicationContext.getPackageCodePath());
            for (Enumeration<String> iterator = df.entries(); iterator.hasMoreElements(); ) {
                String className = iterator.nextElement();
                if (className.startsWith(packageStart)) {

                    // Class.forName also runs the loaded class's static initializers.
                    Class targetClass = Class.forName(className);

                    Class currentClass = targetClass;
                    do {
                        if (currentClass.getName().equals(type.getName())) {
                            if (excludeSelf && currentClass == targetClass)
                                break;

                            classes.add(targetClass);
                            break;
                        } else
                            currentClass = currentClass.getSuperclass();
                    }
                    while (currentClass != null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return classes;
    }


    /**
     * A null packageStart scans every class. The scan stops as soon as countNeeded classes are
     * collected; the set size is at least one whenever it is compared, so a countNeeded of zero or
     * less never matches and the whole file is scanned.
     */
    public static Set<Class> getClassesAnnotatedWith(Context applicationContext, Class<? extends Annotation> annotation, @Nullable String packageStart, int countNeeded) {

        Set<Class> classes = new HashSet<>();
        try {

            DexFile df = new DexFile(applicationContext.getPackageCodePath());
            for (Enumeration<String> iterator = df.entries(); iterator.hasMoreElements(); ) {
                String className = iterator.nextElement();
                if (className != null && (packageStart == null || className.startsWith(packageStart))) {
                    Class clazz = Class.forName(className);
                    Annotation classAnnotation = clazz.getAnnotation(annotation);

                    if (classAnnotation != null) {
                        classes.add(clazz);
                        if (classes.size() == countNeeded)
                            return classes;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return classes;
    }

    /**
     * currentClass must not be null. Returns false once the walk passes the top of the chain,
     * where getSuperclass returns null.
     */
    public static boolean isClassOfType(Class currentClass, Class requiredClass){

        do {
            if (currentClass.getName().equals(requiredClass.getName())) {
                return true;
            } else
                currentClass = currentClass.getSuperclass();
        }
        while (currentClass != null);

        return false;
    }
}
