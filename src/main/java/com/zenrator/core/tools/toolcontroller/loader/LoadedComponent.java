/*
 * Holds one loaded component instance together with the name it was requested under and the class
 * loader used to look it up.
 */
package com.zenrator.core.tools.toolcontroller.loader;

public class LoadedComponent {
    private ClassLoader _classLoader = null;
    private Object _comp = null;
    private String _name = null;

    public LoadedComponent() {
    }


    public void setName(String name) {
        _name = name;
    }


    public String getName() {
        return _name;
    }

    public Object getComponent() {
        return _comp;
    }


    public void setClassLoader(ClassLoader classLoader) {
        _classLoader = classLoader;
    }


    public void setComponent(Object comp) {
        _comp = comp;
    }
    /**
     * Drops all three references, leaving an empty holder.
     */
    public void clearComponent() {
        _comp = null;
        _name = null;
        _classLoader = null;
    }
}
