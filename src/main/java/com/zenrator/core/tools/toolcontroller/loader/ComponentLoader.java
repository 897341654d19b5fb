/*
 * Loads a component class by name, first through a class loader over a jar URL built from a
 * directory and jar name, then from the regular class path, and creates an instance with its
 * no-argument constructor. The result is wrapped in a LoadedComponent together with the jar class
 * loader and the requested name. Failures are not thrown but recorded as text in one last-error
 * field, which subclasses read and extend through the getter and setter.
 */
package com.zenrator.core.tools.toolcontroller.loader;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

public abstract class ComponentLoader {
    /**
     * Message of the most recent failure; loadComponent resets it to empty at the start of each
     * call, so it only ever describes that call.
     */
    private String _lastError = "";
    private static final String PACKAGE_DELIM = ".";
    private static final String JAR_PREFIX = "jar:file:";
    private static final String JAR_POSTFIX = ".jar!/";

    public ComponentLoader() {
    }

    private Class loadFromJar(String newClass, ClassLoader classLoader) {
        Class cl = null;
        try {
            if (null != classLoader && null != newClass)
                cl = classLoader.loadClass(newClass);
        } catch (IllegalArgumentException iea) {
            _lastError = "Could not load class " + newClass + ". " + iea.toString();
        } catch (ClassNotFoundException nfe) {
            _lastError = "Could not load class " + newClass + ". " + nfe.toString();
        }
        return cl;
    }

    private Class loadFromClassPath(String newClass) {
        Class cl = null;
        try {
            cl = Class.forName(newClass);
        } catch (ClassNotFoundException nfe) {
            _lastError = "Could not load class " + newClass + ". " + nfe.toString();
        }
        return cl;
    }

    /**
     * Always returns a LoadedComponent, even on failure; its component stays null when no class
     * could be found or instantiated, and the reason is in the last error.
     */
    public LoadedComponent loadComponent(String location, String toolJar, String component, String cPackage) {
        Class cl = null;
        LoadedComponent lcomp = new LoadedComponent();
        setLastError("");

        ClassLoader classLoader = null;
        String url = getJarLocation(location, toolJar);
        String newClass = getClassLocation(component, cPackage);
        File f = null;

        try {
            URL[] jarLoc = new URL[] {new URL(url)};
            classLoader = new URLClassLoader(jarLoc);
            cl = loadFromJar(newClass,classLoader);
        } catch (MalformedURLException murl) {
            _lastError = "Could not load class " + component + ". " + murl.toString();
        }
        // Fall back to the regular class path when the jar did not provide the class
        if (null == cl) {
            cl = loadFromClassPath(newClass);
        }
        // The jar class loader is stored even when the class was found through the class path
        // fallback instead.
        lcomp.setClassLoader(classLoader);
        lcomp.setName(component);
        if (null != cl) {
            try {
                // Needs an accessible no-argument constructor; a failure here leaves the component
                // null.
                lcomp.setComponent(cl.newInstance());
            } catch (InstantiationException ie) {
                setLastError("Could not load class " + component + ". " + ie.toString());
            } catch (IllegalAccessException iae) {
                setLastError("Could not load class " + component + ". " + iae.toString());
            }
        }
        return lcomp;
    }

    /**
     * For example, component Foo with package com.x or com.x. gives com.x.Foo, while a null or
     * empty package gives just Foo.
     */
    private String getClassLocation(String component, String cPackage) {
        String retval = "";
        if (null != cPackage && !cPackage.equals(""))
            retval += (cPackage.endsWith(ComponentLoader.PACKAGE_DELIM)?cPackage:cPackage+ComponentLoader.PACKAGE_DELIM);
        retval += component;
        return retval;

    }

    /**
     * For location tools and jar mytool, with a slash separator, this gives
     * jar:file:tools/mytool.jar!/, so the jar name is passed without its extension. With no
     * location it gives jar:file:mytool.jar!/, and a null jar name gives null.
     */
    private String getJarLocation(String location, String toolJar) {
        String retval = null;
        location = (null == location ? "":location);
        location = (location.equals("") || (location.endsWith("/") || location.endsWith("\\")) ? location: location+File.separator);
        if (null != toolJar) {
            retval = ComponentLoader.JAR_PREFIX+location+toolJar+ComponentLoader.JAR_POSTFIX;
        }

        return retval;

    }

    public void setLastError(String error) {
        _lastError = error;
    }

    public String getLastError() {
        return _lastError;
    }
}
