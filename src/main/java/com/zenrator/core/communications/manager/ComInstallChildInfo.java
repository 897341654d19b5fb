package com.zenrator.core.communications.manager;

/**
 * Holds the name and IP of a child install. Equality uses only the name, so two instances with
 * different IPs but the same name compare equal.
 */
public class ComInstallChildInfo {

  private String childName;

  private String childIP;

  public ComInstallChildInfo() {
    // Do nothing
  }

  public ComInstallChildInfo(String childNameIn, String childIPIn) {
    childName = childNameIn;
    childIP = childIPIn;
  }

  /**
   * Returns true if the names are equal (ignoring case), otherwise it returns false.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    } else {
      // A non-null object of another type makes this cast throw ClassCastException instead of
      // returning false.
      ComInstallChildInfo other = (ComInstallChildInfo) obj;
      // Only the child name takes part in the comparison
      return other.childName.equalsIgnoreCase(this.childName);
    }
  }

  /**
   * Hash of the name ignoring case, consistent with equals.
   */
  @Override
  public int hashCode() {
    int hash = 0;
    if (childName != null) {
      for (int i = 0; i < childName.length(); ) {
        int cp = childName.codePointAt(i);
        hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(cp));
        i += Character.charCount(cp);
      }
    }
    return hash;
  }

  public String getChildName() {
    return childName;
  }

  public String getChildIP() {
    return childIP;
  }

  public void setChildName(String name) {
    childName = name;
  }

  public void setChildIP(String ip) {
    childIP = ip;
  }

}
