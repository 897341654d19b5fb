package com.zenrator.installer.spopinstall;

/**
 * Helper class representing the objects in the jlist of machines used in 
 * the Spop installer.
 */
public class MachineCheckData {
   
   /**
    * Defaults to an empty name until the constructor assigns one.
    */
   private String      _machine = "";
   /**
    * New entries start checked; the panels that build the list clear this flag straight away.
    */
   private boolean     _checked = true;

   public MachineCheckData(String machine) {
      _machine = machine;
   }
   
   /**
    * Returns if the machine has been selected by user.
    */
   public boolean getSelected() {
      return _checked;
   }
   
   /**
    * Set the flag for being selected on the machine
    */
   public void setSelected(boolean checked) {
      _checked = checked;
   }
   
   /**
    * Returns the machines IP address or name.
    */
   public String getMachine() {
      return _machine;
   }
   
   /**
    * Sets the machines IP address or name.
    */
   public void setMachine(String machine) {
      _machine = machine;
   }
}
