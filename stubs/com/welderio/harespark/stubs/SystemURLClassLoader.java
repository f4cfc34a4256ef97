/*
 * Stand-in for Java 8's system class loader, which was a URLClassLoader: TableDataDML.addURL casts the system class
 * loader to URLClassLoader to put the folder of the cluster's *-site.xml files on the class path. On Java 9 and later
 * start the caller's JVM with -Djava.system.class.loader=com.welderio.harespark.stubs.SystemURLClassLoader
 * and --add-opens=java.base/java.net=ALL-UNNAMED, with this class on its class path.
 */
package com.welderio.harespark.stubs;

import java.net.URL;
import java.net.URLClassLoader;

public class SystemURLClassLoader extends URLClassLoader {

    public SystemURLClassLoader(ClassLoader parent) {
        // No URLs of its own, unlike Java 8's loader, which held the class path.
        super(new URL[0], parent);
    }
}
