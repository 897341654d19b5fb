package com.zenrator.core.treelayer;

/**
 * Defines event notification for changes in status of entities
 * in this object tree represented by the master tree node
 */
public interface TreeListener {
  /**
   * Sets the entity all the way up as online and creates the entity if necessary
   * This indicates to manager that the entity is alive.
   * @param en EntityNode to set online
   */
  void entityOnline(EntityNode en);
  
  /**
   * Notifies listener that an update has occured within the specified entity
   * @param en EntityNode to update
   */
  void entityUpdate(EntityNode en);
  
  
  /**
   * Notifies the listener that a new node has been created in
   * the tree.
   * @param en EntityNode that was created
   */
  void entityCreated(EntityNode en);

  /**
   * Notifies the listener that a new node has been deleted from
   * the tree.
   * @param en EntityNode that was deleted
   */
  void entityDeleted(EntityNode en);
}
