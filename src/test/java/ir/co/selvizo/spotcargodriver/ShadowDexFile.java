// Stand-in for the device's reading of the app's dex under Robolectric: DexFile lists the classes compiled into the class path's folders.
package ir.co.selvizo.spotcargodriver;

import dalvik.system.DexFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

/**
 * On a device, new DexFile(getPackageCodePath()).entries() names every class of the app. Under
 * Robolectric the app's classes are in folders, not in a dex file, and the native listing gives
 * null; this shadow gives the names of the classes in those folders instead (jars are left out).
 */
@Implements(DexFile.class)
public class ShadowDexFile {

    /**
     * Robolectric calls this in place of DexFile's native getClassNameList. The cookie is ignored,
     * so every DexFile in the test run lists the same names.
     */
    @Implementation
    protected static String[] getClassNameList(Object cookie) throws IOException, URISyntaxException {
        List<String> names = new ArrayList<>();
        for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources(""))) {
            // Only file: URLs are walked, so class path roots inside jars contribute no names.
            if (!"file".equals(url.getProtocol()))
                continue;
            Path root = Paths.get(url.toURI());
            try (Stream<Path> files = Files.walk(root)) {
                // Each relative path becomes a class name: com/x/A$B.class, less its six
                // characters ".class", gives com.x.A$B, and nested classes keep their $. A class
                // found under two roots is listed twice.
                files.map(file -> root.relativize(file).toString())
                        .filter(name -> name.endsWith(".class"))
                        .forEach(name -> names.add(name.substring(0, name.length() - 6).replace(root.getFileSystem().getSeparator(), ".")));
            }
        }
        // An empty class path gives an empty array, never null.
        return names.toArray(new String[0]);
    }
}
