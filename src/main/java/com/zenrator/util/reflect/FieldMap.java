package com.zenrator.util.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

/** 
 * FieldMap implements a Map whose contents are composed of the fields in an
 * object.<p>
 *
 * Several static methods are provided to easily move data between maps and our
 * object field collection. By default static and transient fields are
 * excluded. The public interface exported by FieldMap deviates slightly from
 * the convention in that several methods have been marked 'final' to prevent
 * dubious overrides. Please note that FieldMap is not 'synchronized' in the
 * Collections sense.<p>
 *
 * One can control the capture of the backing map via the 'source object' and
 * 'type' parameters in the constructor. Facilities have been provided for
 * moving data between the backing map and object fields ('load' and 'store'),
 * which copy all (matching) fields.<p>
 *
 * It is possible to use the direct DTO to map sync to ensure a valid state,
 * or the indirect to provide a 'UI' for automating DTO mapping.
 */
public class FieldMap implements Map
{
  // ----------------------------------------------------------------------
  // members
  // ----------------------------------------------------------------------
  
  private transient Map	_fieldMapMembers	= null;
  private transient Class _fieldMapType      = null;
  private transient int   _fieldMapModMask   = 0;
  /**
   * A field is captured only when it has every bit of the mod mask and none of this mask, so by
   * default static and transient fields are skipped.
   */
  private transient int   _fieldMapModFalseMask = Modifier.STATIC | Modifier.TRANSIENT;
  private transient ResourceBundle _fieldMapNameXlat   = null;
	
  // ----------------------------------------------------------------------
  // ctors
  // ----------------------------------------------------------------------
  
  /** 
   * Creates a map populated from the fields of this instance.
   */
  protected FieldMap( )
  {
    // A null source makes the main constructor read the fields of this instance, which is how
    // subclasses map their own fields.
    this( null, null, 0, Modifier.STATIC | Modifier.TRANSIENT );
  }

  public FieldMap( Object sourceObject )
  {
    // The main constructor has already substituted this instance for a null source before this
    // check runs, so the exception is thrown only after that scan.
    this( sourceObject, null, 0, Modifier.STATIC | Modifier.TRANSIENT );

    if(sourceObject == null) throw new NullPointerException();
  }

  public FieldMap( Object sourceObject, Class type )
  {
    this( sourceObject, type, 0, Modifier.STATIC | Modifier.TRANSIENT );

    if(sourceObject == null) throw new NullPointerException();
  }

  public void setNameXlat( ResourceBundle xlat )
  {
    this._fieldMapNameXlat   = xlat;
  }

  public ResourceBundle getNameXlat( )
  {
    return this._fieldMapNameXlat;    
  }

  /** 
   * Note that this Map implementation populates its keys and values from
   * those of the provided instance if one is provided, or from this object.
   */
  public FieldMap(Object sourceObject, Class type, int modMask, int modFalseMask )
  {
    super();

    // Falls back to this instance, so a subclass of FieldMap exposes its own declared fields as
    // map entries.
    if(sourceObject == null) sourceObject = this;

    this._fieldMapType         = type;
    this._fieldMapModMask      = modMask;
    this._fieldMapModFalseMask = modFalseMask;
    
    // The backing map is filled once here; later changes to the object's fields show up only after
    // load is called.
    this._fieldMapMembers   = fieldsToMap( null, sourceObject, type, modMask, modFalseMask, null );
  }

  /** 
   * Map an objects 'matching' fields to a field map.     
   * @remark This implementation will capture accessible fields from up the
   * inheritance chain.
   * @param sourceObject The source object providing the fields to map.
   * 
   * @return A field map for the supplied object.
   */
  public final static Map fieldsToMap(Object sourceObject)
  {
    return fieldsToMap(null,sourceObject,null,0,Modifier.STATIC | Modifier.TRANSIENT, null);
  }
  
  public final static Map fieldsToMap(Map mapStorage, Object sourceObject)
  {
    return fieldsToMap(mapStorage,sourceObject,null,0,Modifier.STATIC | Modifier.TRANSIENT,null);
  }
  
  public final Map getBackingMap( ) 
  {
    return this._fieldMapMembers;
  }

  public final void setBackingMap( Map mapStorage )
  throws NullPointerException
  {
    // Every Map method delegates to the backing map without a null check, so a null map would make
    // them all throw.
    if(mapStorage == null)
    {
      throw new NullPointerException("A null backing map would cause an illegal object state.");
    }

    this._fieldMapMembers = mapStorage;
  }
  
  /**
   * Returns the map passed in, or a new HashMap if it was null and the object has fields to walk;
   * it returns null when both the map and the source are null.
   */
  public final static Map fieldsToMap(Map mapStorage, Object sourceObject, Class type, int modMask, int modFalseMask,
    ResourceBundle nameXlat )
  {
    Field             fields[];
    Object            fieldValue;
    
    if(sourceObject == null)
      return mapStorage;
    
    Class objClass = sourceObject.getClass();

    // Walks from the runtime class up to but not including Object, so inherited fields are
    // captured too.
    while(objClass != null && objClass.equals(Object.class) == false)
    {
      fields = objClass.getDeclaredFields( );
    
      fieldValue = null;

      if(mapStorage == null)
        mapStorage = new HashMap(fields.length * 2);

      for(int i = 0; i < fields.length; i++)
      {
        // With modMask 0 the first test always passes, and only the modFalseMask bits exclude a
        // field.
        if((fields[i].getModifiers() & modMask) == modMask && (fields[i].getModifiers() & modFalseMask ) == 0)
        {
          try
          {
            // Private fields are not made accessible here, so they raise IllegalAccessException
            // and are skipped, unless the caller already has access to them.
            fieldValue = fields[i].get(sourceObject); 
          }
          catch(IllegalAccessException iae)
          {
            continue;
          }
          catch(IllegalArgumentException iae)
          {
            continue;
          }
          catch(ExceptionInInitializerError eiie)
          {
            continue;
          }
        
          // A null field value never passes isInstance, so null fields are dropped whenever a type
          // filter is set.
          if(type == null || type.isInstance(fieldValue))
          {
            String name = fields[i].getName();

            if(nameXlat != null)
            {
              // A field name with no entry in the translation bundle keeps its original name.
              String rename = nameXlat.containsKey(name) ? nameXlat.getString(name) : null;
              
              if(rename != null)
                name = rename;
            }

            // Fields are visited subclass first, so a superclass field with the same name
            // overwrites the subclass entry.
            mapStorage.put(name, fieldValue);
          }
        }      
      }

      objClass = objClass.getSuperclass();
    }
    
    return mapStorage;   
  }
  
  /** 
   * Take values out of the map and 'place' them in the 'fields' of the
   * destination object. 
   * @remark This method will populate accessible fields of
   * an object up the inheritance tree.
   * @param destinationObject The destination object to get fields 'pushed' to.
   * @param sourceMap The source map of data. 
   */
  public final static void mapToFields(Object destinationObject, Map sourceMap)
  {
    // Unlike fieldsToMap, the default exclusion here is only TRANSIENT, so static fields can be
    // written from the map.
    mapToFields(destinationObject, sourceMap, null,0,Modifier.TRANSIENT, null);
  }
  
  public final static void mapToFields(Object destinationObject, Map sourceMap, Class type, int modMask,
    int modFalseMask, ResourceBundle nameXlat)
  {
    Field             fields[];
    Object pFieldObj = null;

    if(destinationObject == null || sourceMap == null)
      return;

    Class objClass = destinationObject.getClass();

    while(objClass != null && objClass.equals(Object.class) == false)
    {
      fields = objClass.getDeclaredFields();

      pFieldObj = null;
	    
      for(int i = 0; i < fields.length; i++)
      {
        if((fields[i].getModifiers() & modMask) == modMask && (fields[i].getModifiers() & modFalseMask ) == 0)
        {
          String name = fields[i].getName();

          if(nameXlat != null)
          {
            String rename = nameXlat.containsKey(name) ? nameXlat.getString(name) : null;
            
            if(rename != null)
              name = rename;
          }

          pFieldObj = sourceMap.get(name);

          // A null map value is written only when the key is present, and then only if no type
          // filter is set, because isInstance(null) is false; primitive fields are left to set,
          // which unwraps matching wrapper values and rejects the rest.
          if((pFieldObj != null || sourceMap.containsKey(name))
          && (fields[i].getType().isPrimitive() || fields[i].getType().isInstance(pFieldObj))
          && (type == null || type.isInstance(pFieldObj)))
          {
            try
            {
              fields[i].set(destinationObject, pFieldObj);
            }
            catch(IllegalArgumentException iae) { continue; }
            catch(IllegalAccessException iae) { continue; }
            catch(ExceptionInInitializerError eiie) { continue; }
          }	        
        }
      }

      objClass = objClass.getSuperclass();
	      
    }
  }

  // ----------------------------------------------------------------------
  // Implementation of the Map interface
  // ----------------------------------------------------------------------

  @Override
  public final int size()
  {
    return this._fieldMapMembers.size();
  }
    
  @Override
  public final boolean isEmpty()
  {
    return this._fieldMapMembers.isEmpty();
  }
    
  @Override
  public final boolean containsKey(Object key)
  {
    return this._fieldMapMembers.containsKey(key);   
  }
    
  @Override
  public final boolean containsValue(Object value)
  {
    // This compares exact classes, unlike get, which accepts subclasses through isInstance; it
    // throws NullPointerException for a null value when a type is set.
    if(this._fieldMapType != null && value.getClass() != this._fieldMapType)
      return false;

    else	      
      return this._fieldMapMembers.containsValue(value);   
  }
    
  @Override
  public final Object get(Object key)
  {
    Object re = this._fieldMapMembers.get(key);

    // Entries whose value does not match the type filter read as absent, but they still count in
    // size, keySet and containsKey.
    if(this._fieldMapType != null && re != null && !this._fieldMapType.isInstance(re))
    {
      return null;
    }
    else
    {
      return re;
    }
  }
    
  @Override
  public final Set keySet()
  {
    return this._fieldMapMembers.keySet( );    
  }

  /** 
   * Convenience method.
   * @return An array of the existing keys in the map.
   */
  public final Object[] keyArray()
  {
    return this._fieldMapMembers.keySet().toArray();
  }
    
  @Override
  public final Collection values()
  {
    return this._fieldMapMembers.values();    
  }

  @Override
  public final Object put(Object key, Object value)
  {
    // Writes go straight to the backing map with no type or field-name checks; they reach the
    // object's fields only when store is called.
    return this._fieldMapMembers.put(key, value);   
  }
    
  @Override
  public final Object remove(Object key)
  {
    return this._fieldMapMembers.remove(key); 
  }
    
  @Override
  public final void putAll(Map t)
  {
    this._fieldMapMembers.putAll(t);    
  }
    
  @Override
  public final void clear()
  {
    this._fieldMapMembers.clear(); 
  }
    
  @Override
  public final Set entrySet()
  {
	 return this._fieldMapMembers.entrySet();      
  }

  /** 
   * Load the supplied objects fields into the map.
   * @param sourceObject The object whose fields are loaded.
   */
  public final void load(Object sourceObject)
  {
    // Merges into the existing backing map, so keys from earlier loads are kept unless the same
    // names overwrite them.
    this._fieldMapMembers = fieldsToMap(this._fieldMapMembers, sourceObject, 
      this._fieldMapType, this._fieldMapModMask, this._fieldMapModFalseMask, this._fieldMapNameXlat );
  }

  /** 
   * Load this objects fields into the map.
   */
  public void loadMap(  )
  {
    load(this);
  }


  // ----------------------------------------------------------------------
  // Field sync methods
  // ----------------------------------------------------------------------

  public final void store(Object o)
  {
    // Uses this map's type, masks and name translation, so store mirrors the settings used by
    // load.
    mapToFields(o, this._fieldMapMembers, this._fieldMapType, 
      this._fieldMapModMask, this._fieldMapModFalseMask, this._fieldMapNameXlat);
  }    

  /** 
   * Store the map's values into this objects fields.
   */
  public void storeFields()
  {
    store(this);
  }
}
