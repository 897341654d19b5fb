/*
 * Holds a manager node's network settings (install port, communication port, NIO communication
 * port) and a trust flag, and converts them to and from a Udl tree. The Udl constructor reads the
 * same attribute names that toUdl writes, so a value saved with toUdl can be rebuilt from it. Only
 * the constructors set the fields.
 */
package com.zenrator.core.communications.manager;

import com.zenrator.util.udl.StorableUdl;
import com.zenrator.util.udl.Udl;

public class ComNodeInfoManager implements StorableUdl {
    // Static Strings for the Udl Names
    public static final String ROOT_ELEMENT_NAME = "ManagerComNode";

    public static final String LEGACY_ROOT_ELEMENT_NAME = "com.zenrator.puma.communications.manager.ComNodeInfoManager";

    private int installPort;

    private int communicationPort;

    private boolean trustTop;

    private int nioCommunicationPort;

    public ComNodeInfoManager(int installPortIn, int communicationPortIn,
            boolean trustTopIn, int nioCommunicationPortIn) {
        installPort = installPortIn;
        communicationPort = communicationPortIn;
        trustTop = trustTopIn;
        nioCommunicationPort = nioCommunicationPortIn;
    }

    /**
     * installPort, communicationPort and trustTop are read without a null check. Only
     * nioCommunicationPort is checked, so if getAttribute returns null for one of the others,
     * reading its data throws NullPointerException.
     */
    public ComNodeInfoManager(Udl udl) {
        installPort = udl.getAttribute("installPort").getDataAsInt();

        communicationPort = udl.getAttribute("communicationPort")
                .getDataAsInt();

        trustTop = udl.getAttribute("trustTop").getDataAsBoolean();

        // nioCommunicationPort is optional: Udl data without it still loads, and the port falls
        // back to the fixed default below.
        Udl temp = udl.getAttribute("nioCommunicationPort");
        if (temp != null) {
            nioCommunicationPort = temp.getDataAsInt();
        } else {
            nioCommunicationPort = 37892;
        } // pick an arbitrary port number as a default if one is not found

    }

    /**
     * Always writes all four attributes under ROOT_ELEMENT_NAME, under the names the Udl
     * constructor expects, so the result can be passed back to that constructor.
     */
    public Udl toUdl() {
        Udl root = new Udl(ROOT_ELEMENT_NAME);

        root.addAttribute("installPort", installPort);
        root.addAttribute("communicationPort", communicationPort);
        root.addAttribute("nioCommunicationPort", nioCommunicationPort);

        root.addAttribute("trustTop", trustTop);

        return root;
    }

    public int getInstallPort() {
        return installPort;
    }

    public int getCommunicationPort() {
        return communicationPort;
    }

    public boolean isTrustedTop() {
        return trustTop;
    }

    public int getNioCommunicationPort() {
        return nioCommunicationPort;
    }
}
