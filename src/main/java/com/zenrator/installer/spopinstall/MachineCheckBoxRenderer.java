/*
 * Draws each machine list entry as a check box labelled with the machine string and ticked by its
 * selected flag, building a new check box on each call.
 */
package com.zenrator.installer.spopinstall;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class MachineCheckBoxRenderer implements ListCellRenderer {
   public MachineCheckBoxRenderer() {
   }
   
   public Component getListCellRendererComponent(
      JList       list,
      Object      value,
      int         index,
      boolean     isSelected,
      boolean     cellHasFocus) {
            
      JCheckBox renderer = new JCheckBox();
      // Each list value must be a MachineCheckData; anything else throws ClassCastException here.
      MachineCheckData node = (MachineCheckData) value;

      renderer.setOpaque(true);
      
      if (isSelected) {
         renderer.setBackground(list.getSelectionBackground());        
      } else {
         renderer.setBackground(list.getBackground());
      }
      
      renderer.setText(node.getMachine());
      renderer.setSelected(node.getSelected());

      return renderer;
   }
}
