/*
 * Wraps another XMLOutputFactory so callers can create writers and read its properties but cannot
 * change them. Every writer creation method, getProperty, isPropertySupported, equals, hashCode
 * and toString is forwarded to the parent, and setProperty throws UnsupportedOperationException.
 * The only state is the parent reference, so settings such as namespace repairing must be applied
 * to the parent before it is wrapped.
 */
package com.zenrator.util.xml;

import java.io.OutputStream;
import java.io.Writer;

import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.transform.Result;

public class UnmodifiableXMLOutputFactory extends XMLOutputFactory {
  /**
   * Not null-checked; a null parent fails with NullPointerException on the first forwarded call.
   */
  private final XMLOutputFactory _parent;

  public UnmodifiableXMLOutputFactory(final XMLOutputFactory parent) {
    _parent = parent;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public XMLEventWriter createXMLEventWriter(final OutputStream stream, final String encoding) throws XMLStreamException {
    return _parent.createXMLEventWriter(stream, encoding);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public XMLEventWriter createXMLEventWriter(final OutputStream stream) throws XMLStreamException {
    return _parent.createXMLEventWriter(stream);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public XMLEventWriter createXMLEventWriter(final Result result) throws XMLStreamException {
    return _parent.createXMLEventWriter(result);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public XMLEventWriter createXMLEventWriter(final Writer writer) throws XMLStreamException {
    return _parent.createXMLEventWriter(writer);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public XMLStreamWriter createXMLStreamWriter(final OutputStream stream, final String encoding) throws XMLStreamException {
    // The encoding is forwarded unchanged; the parent decides how the stream is encoded.
    return _parent.createXMLStreamWriter(stream, encoding);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public XMLStreamWriter createXMLStreamWriter(final OutputStream stream) throws XMLStreamException {
    return _parent.createXMLStreamWriter(stream);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public XMLStreamWriter createXMLStreamWriter(final Result result) throws XMLStreamException {
    return _parent.createXMLStreamWriter(result);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public XMLStreamWriter createXMLStreamWriter(final Writer writer) throws XMLStreamException {
    return _parent.createXMLStreamWriter(writer);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean equals(final Object obj) {
    // Delegation means wrapper.equals(parent) is the parent's own self-comparison, and hashCode
    // matches the parent's.
    return _parent.equals(obj);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Object getProperty(final String name) throws IllegalArgumentException {
    return _parent.getProperty(name);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int hashCode() {
    return _parent.hashCode();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isPropertySupported(final String name) {
    return _parent.isPropertySupported(name);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setProperty(final String name, final Object value) throws IllegalArgumentException {
    // Throws for every name and value, including null, instead of forwarding.
    throw new UnsupportedOperationException();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString() {
    return _parent.toString();
  }
  
}
