/*
 * Holds the names and passwords of the private, trusted and peer key stores plus the alias of this
 * node's key, and converts them to and from a ComStore Udl element. Absent values are kept as null
 * in memory and written as empty attributes, and empty attributes are read back as null, so null
 * and an empty string become the same value after a save and reload. Passwords are stored as bytes
 * and the other values as strings.
 */
package com.zenrator.core.communications.common;

import com.zenrator.util.udl.StorableUdl;
import com.zenrator.util.udl.Udl;

public class ComStoreInfo implements StorableUdl {

    public final static String ROOT_ELEMENT_NAME = "ComStore";
    public final static String LEGACY_ROOT_ELEMENT_NAME = "com.zenrator.puma.communications.common.ComStoreInfo";

    private String privateStore;
    private String privatePassword;
    /**
     * Set by ComModule to the node's unique id as text; it is null after the six-value constructor
     * until that happens.
     */
    private String alias;
    private String trustedStore;
    private String trustedPassword;
    private String peerStore;
    private String peerPassword;

    public ComStoreInfo(String privateStoreIn,
            String privatePasswordIn,
            String trustedStoreIn,
            String trustedPasswordIn,
            String peerStoreIn,
            String peerPasswordIn) {

        this.privateStore = privateStoreIn;
        this.privatePassword = privatePasswordIn;
        this.trustedStore = trustedStoreIn;
        this.trustedPassword = trustedPasswordIn;
        this.peerStore = peerStoreIn;
        this.peerPassword = peerPasswordIn;
        alias = null;
    }

    //Should this constructor throw an exception if udl is null?
    public ComStoreInfo(Udl udl) {
        // A null Udl leaves every field null. Store names and the alias are read as strings;
        // passwords are read as bytes and decoded with the platform default charset. Each empty
        // result becomes null.
        if (udl != null) {
            String data;
            data = udl.getAttribute("privateStore").getDataAsString();
            if (data.equals("")) {
                privateStore = null;
            } else {
                privateStore = data;
            }
            data = new String(udl.getAttribute("privatePassword").getDataAsBytes());
            if (data.equals("")) {
                privatePassword = null;
            } else {
                privatePassword = data;
            }
            // The alias is kept under the attribute name myAlias rather than alias.
            data = udl.getAttribute("myAlias").getDataAsString();
            if (data.equals("")) {
                alias = null;
            } else {
                alias = data;
            }
            data = udl.getAttribute("trustedStore").getDataAsString();
            if (data.equals("")) {
                trustedStore = null;
            } else {
                trustedStore = data;
            }
            data = new String(udl.getAttribute("trustedPassword").getDataAsBytes());
            if (data.equals("")) {
                trustedPassword = null;
            } else {
                trustedPassword = data;
            }
            data = udl.getAttribute("peerStore").getDataAsString();
            if (data.equals("")) {
                peerStore = null;
            } else {
                peerStore = data;
            }
            data = new String(udl.getAttribute("peerPassword").getDataAsBytes());
            if (data.equals("")) {
                peerPassword = null;
            } else {
                peerPassword = data;
            }
        }
    }

    public Udl toUdl() {
        Udl root = new Udl(ComStoreInfo.ROOT_ELEMENT_NAME);
        //set attrib to the stored value if not null, otherwise empty
        root.addAttribute("privateStore", (privateStore == null ? "" : privateStore));
        // Passwords are written as bytes in the platform default charset, matching the byte reads
        // in the Udl constructor.
        root.addAttribute("privatePassword", (privatePassword == null ? "".getBytes() : privatePassword.getBytes()));
        root.addAttribute("trustedStore", (trustedStore == null ? "" : trustedStore));
        root.addAttribute("trustedPassword", (trustedPassword == null ? "".getBytes() : trustedPassword.getBytes()));
        root.addAttribute("peerStore", (peerStore == null ? "" : peerStore));
        root.addAttribute("peerPassword", (peerPassword == null ? "".getBytes() : peerPassword.getBytes()));
        root.addAttribute("myAlias", (alias == null ? "" : alias));
        return root;
    }

    public String getPrivateStore() {
        return privateStore;
    }

    public String getPrivatePassword() {
        return privatePassword;
    }

    public String getAlias() {
        return alias;
    }

    public String getTrustedStore() {
        return trustedStore;
    }

    public String getTrustedPassword() {
        return trustedPassword;
    }

    public String getPeerStore() {
        return peerStore;
    }

    public String getPeerPassword() {
        return peerPassword;
    }

    public void setPrivateStore(String privateStore) {
        this.privateStore = privateStore;
    }

    public void setPrivatePassword(String privatePassword) {
        this.privatePassword = privatePassword;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setTrustedStore(String trustedStore) {
        this.trustedStore = trustedStore;
    }

    public void setTrustedPassword(String trustedPassword) {
        this.trustedPassword = trustedPassword;
    }

    public void setPeerStore(String peerStore) {
        this.peerStore = peerStore;
    }

    public void setPeerPassword(String peerPassword) {
        this.peerPassword = peerPassword;
    }



}
