package com.zenrator.core.toolactions.session.sonicwall;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;

import sonic.sPass;

/**
 * Hosts an sPass applet outside a browser by acting as its stub; the constructor hands the four
 * parameter values over and runs init and start at once.
 */
public class DummyAppletStub implements AppletStub
{
    private String URL_STR;
    private String  param1;
    private String  param2;
    private String  cabbase;
    private String  SCRIPT;
    private sPass applet;

    public DummyAppletStub(String param1Value, String param2Value, String cabbaseValue, String scriptValue)
    {
        param1 = param1Value;
        param2 = param2Value;
        cabbase = cabbaseValue;
        SCRIPT = scriptValue;
        // setStub must come before init, since init may read parameters through getParameter on
        // this stub.
        applet = new sPass();
        applet.setStub(this);
        applet.init();
        applet.start();
    }

    public boolean isActive()
    {
        return true;
    }

    public URL getDocumentBase()
    {
        // No document base exists outside a browser, so this and getCodeBase both return null.
        URL url = null;
        return url;
    }

    public final URL getCodeBase()
    {
        return getDocumentBase();
    }

    public final String getParameter(String name)
    {
        // Matching is case-sensitive and covers only these four names; any other name, including
        // "script" in lower case, yields null.
        if (name.equals("param1"))
        {
            return param1;
        }
        else if (name.equals("param2")) {
            return param2;
        }
        else if (name.equals("cabbase")) {
            return cabbase;
        }
        else if (name.equals("SCRIPT")) {
            return SCRIPT;
        }
        return   null;
    }

    public final AppletContext getAppletContext()
    {
        return null;
    }

    public void appletResize(int width, int height)
    {
    }

    public final Applet getApplet()
    {
        return applet;
    }
}
