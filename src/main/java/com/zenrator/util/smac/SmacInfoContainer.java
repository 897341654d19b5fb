/*
 * Pairs a publisher with its schema, name and an enabled flag, which starts true, and holds one
 * response object that the constructor builds from the schema's sizes and that getData hands out
 * for reuse.
 */
package com.zenrator.util.smac;

/**
 * Holds information about a registered smac producer. 
 */
class SmacInfoContainer
{
  private SmacPublisher _smacPublisher;
  private SmacSchema _schema;
  private SmacResponse _data;
  private boolean _enabled = true;
  private final String _name;

  protected SmacInfoContainer(SmacPublisher smacPublisher, SmacSchema schema, String name)
  {
    _smacPublisher = smacPublisher;
    _schema = schema;
    _name = name;
    
    // The schema must be non-null; its sizes array gives the int, long and String slot counts, in
    // that order.
    int[] sizes = _schema.getSizes();
    _data = new SmacResponse(sizes);
  }
  
  protected SmacPublisher getSmacPublisher()
  {
    return _smacPublisher;
  }
  
  protected SmacSchema getSmacSchema()
  {
    return _schema;
  }  

  protected String getName()
  {
    return _name;
  }

  protected SmacResponse getData()
  {
    return _data;
  }
  
  protected void setEnabled(boolean enabled)
  {
    _enabled = enabled;
  }
  
  protected boolean getEnabled()
  {
    return _enabled;
  }
}
