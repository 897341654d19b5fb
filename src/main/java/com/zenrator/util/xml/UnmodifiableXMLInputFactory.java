/*
 * Wraps another XMLInputFactory so that callers can create readers and read its settings but
 * cannot change them. Every creation method, getter, equals, hashCode and toString is forwarded to
 * the wrapped factory, while all four setters throw UnsupportedOperationException. The wrapper
 * keeps no state besides the parent reference, so all configuration has to be done on the parent
 * before it is wrapped.
 */
package com.zenrator.util.xml;

import java.io.InputStream;
import java.io.Reader;

import javax.xml.stream.EventFilter;
import javax.xml.stream.StreamFilter;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLReporter;
import javax.xml.stream.XMLResolver;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.util.XMLEventAllocator;
import javax.xml.transform.Source;

public class UnmodifiableXMLInputFactory extends XMLInputFactory {
  /**
   * Not null-checked; a null parent fails with NullPointerException on the first forwarded call.
   */
  private final XMLInputFactory _parent;

  public UnmodifiableXMLInputFactory(final XMLInputFactory parent) {
    // Keeps the reference, not a copy, so changes made to the parent through other references
    // still show through the wrapper.
    _parent = parent;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public XMLEventReader createFilteredReader(final XMLEventReader reader, final EventFilter filter) throws XMLStreamException {
    // Filtering wraps a reader the caller already holds; the parent builds the filtered reader.
    return _parent.createFilteredReader(reader, filter);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public XMLStreamReader createFilteredReader(final XMLStreamReader reader, final StreamFilter filter) throws XMLStreamException {
    return _parent.createFilteredReader(reader, filter);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public XMLEventReader createXMLEventReader(final InputStream stream, final String encoding) throws XMLStreamException {
    // The encoding is passed on unchanged; the parent decides how to handle it.
    return _parent.createXMLEventReader(stream, encoding);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public XMLEventReader createXMLEventReader(final InputStream stream) throws XMLStreamException {
    return _parent.createXMLEventReader(stream);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public XMLEventReader createXMLEventReader(final Reader reader) throws XMLStreamException {
    return _parent.createXMLEventReader(reader);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public XMLEventReader createXMLEventReader(final Source source) throws XMLStreamException {
    return _parent.createXMLEventReader(source);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public XMLEventReader createXMLEventReader(final String systemId, final InputStream stream) throws XMLStreamException {
    return _parent.createXMLEventReader(systemId, stream);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public XMLEventReader createXMLEventReader(final String systemId, final Reader reader) throws XMLStreamException {
    return _parent.createXMLEventReader(systemId, reader);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public XMLEventReader createXMLEventReader(final XMLStreamReader reader) throws XMLStreamException {
    // Builds an event reader on top of a stream reader the caller already holds.
    return _parent.createXMLEventReader(reader);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public XMLStreamReader createXMLStreamReader(final InputStream stream, final String encoding) throws XMLStreamException {
    return _parent.createXMLStreamReader(stream, encoding);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public XMLStreamReader createXMLStreamReader(final InputStream stream) throws XMLStreamException {
    return _parent.createXMLStreamReader(stream);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public XMLStreamReader createXMLStreamReader(final Reader reader) throws XMLStreamException {
    return _parent.createXMLStreamReader(reader);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public XMLStreamReader createXMLStreamReader(final Source source) throws XMLStreamException {
    return _parent.createXMLStreamReader(source);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public XMLStreamReader createXMLStreamReader(final String systemId, final InputStream stream) throws XMLStreamException {
    return _parent.createXMLStreamReader(systemId, stream);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public XMLStreamReader createXMLStreamReader(final String systemId, final Reader reader) throws XMLStreamException {
    return _parent.createXMLStreamReader(systemId, reader);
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
  public XMLEventAllocator getEventAllocator() {
    return _parent.getEventAllocator();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Object getProperty(final String name) throws IllegalArgumentException {
    // Reading a property is allowed, while setProperty rejects any change.
    return _parent.getProperty(name);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public XMLReporter getXMLReporter() {
    return _parent.getXMLReporter();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public XMLResolver getXMLResolver() {
    return _parent.getXMLResolver();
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
  public void setEventAllocator(final XMLEventAllocator allocator) {
    // Rejects the change instead of forwarding it, so the parent's allocator stays as configured;
    // it throws even for null.
    throw new UnsupportedOperationException();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setProperty(final String name, final Object value) throws IllegalArgumentException {
    // For example, setting XMLInputFactory.IS_COALESCING throws, so a caller that needs coalescing
    // must set it on the parent before wrapping.
    throw new UnsupportedOperationException();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setXMLReporter(final XMLReporter reporter) {
    // Reporter changes are refused; the parent's reporter stays the one getXMLReporter returns.
    throw new UnsupportedOperationException();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setXMLResolver(final XMLResolver resolver) {
    // Resolver changes are refused in the same way, so entity resolution stays as the parent was
    // set up.
    throw new UnsupportedOperationException();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString() {
    // Shows the parent's text, so the wrapper is indistinguishable from it in logs.
    return _parent.toString();
  }
}
