/*
 * Serves and reads remote queries for default reader configurations. A request is a list of
 * strings joined with NUL characters; get answers only when the first string is "defaults",
 * returning a map that holds the FastCenter's default reader configuration. A response is a zip
 * archive in which each map entry becomes one zip entry named by its key and holding that UDL
 * written as XML, and parseResponse rebuilds the map entry by entry. The same object serves as
 * both the request type and its own request handler.
 */
package com.zenrator.tools.fast;

import com.zenrator.core.FastCenter;
import com.zenrator.core.communications.common.query.DataQueryHandler;
import com.zenrator.core.communications.common.query.DataRequestType;
import com.zenrator.core.communications.common.query.DataResponseListener;
import com.zenrator.util.core.ThreadCenter;
import com.zenrator.util.io.MoreBytesRequiredException;
import com.zenrator.util.udl.Udl;
import com.zenrator.util.udl.UdlXML;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * This class implements the methods required for the remote retrieval of the
 * default reader configuration.
 * 
 * See {@link FastCenter}
 * 
 */
public class FastToolConfigHandler implements DataRequestType<List<String>,Map<String, Udl>>, DataQueryHandler<Map<String, Udl>, List<String>>{

	/**
	 * Message type numbers returned by getRequestMessageType and getResponseMessageType.
	 */
	public static final int PACKET_FC_REQUEST = 502;

	public static final int PACKET_FC_RESPONSE = 503;
	
    private final FastCenter _fc;
    private final XMLInputFactory _xmlin;
    private final XMLOutputFactory _xmlout;
    private final ExecutorService _exec;
    
    public FastToolConfigHandler(FastCenter fc)
    {
    	_fc = fc;
    	_xmlin = XMLInputFactory.newInstance();
    	// responses come from remote peers; do not resolve DTDs or external entities
    	_xmlin.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
    	_xmlin.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
    	_xmlout = XMLOutputFactory.newInstance();
        _exec = Executors.newCachedThreadPool(ThreadCenter.getInstance().getThreadFactory("TC:Handler"));
    }
    
	@Override
	public int getRequestMessageType() {
		return PACKET_FC_REQUEST;
	}

	@Override
	public int getResponseMessageType() {
		return PACKET_FC_RESPONSE;
	}
		
	
	@Override
	public int getRequestSize(List<String> arg) throws IllegalArgumentException {
		// Calling createRequest with a null buffer only measures; the result is the length of the
		// joined string.
		return this.createRequest(null, arg);
	}


	@Override
	public int createRequest(ByteBuffer outBuffer, List<String> arg) {
		// For ["defaults", "x"] the joined text is "defaults\0x", length 10; a null or empty list
		// writes nothing and gives 0.
		if( arg != null && !arg.isEmpty() ) {
			StringBuilder sb = new StringBuilder();
			sb.append(arg.get(0));
			for(int i = 1; i< arg.size(); i++) {
				sb.append("\0").append(arg.get(i));
			}
			if( outBuffer != null ) {
				outBuffer.put(sb.toString().getBytes());
			}
			return sb.length();
		} else {
			return 0;
		}
	}
	
	@Override
	public List<String> parseRequest(ByteBuffer readBuffer) {
		// The limit of -1 keeps trailing empty strings, so "a\0" gives ["a", ""]; the returned
		// list has a fixed size.
		return Arrays.asList((new String(readBuffer.array())).split("\0", -1));
	}

	@Override
	public int createResponse(ByteBuffer writeBuffer, Map<String, Udl> result) throws IOException {
		
		// The whole archive is built in memory first, so its final size is known before anything
		// is written to writeBuffer.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(0x4000);
		ZipOutputStream zfile = new ZipOutputStream(baos);
		zfile.setLevel(6);
		for(Map.Entry<String, Udl> entry: result.entrySet()) {
			ZipEntry zentry = new ZipEntry(entry.getKey());
			zfile.putNextEntry(zentry);
			try {
				XMLStreamWriter xsw = _xmlout.createXMLStreamWriter(zfile);
				UdlXML.writeUdlToXMLFragmentStream(entry.getValue(), xsw, 0);
				// Flushing pushes the buffered XML into the current zip entry before closeEntry
				// ends it.
				xsw.flush();
			} catch (XMLStreamException e) {
				throw new IllegalArgumentException(e);
			}
			zfile.closeEntry();
		}
		byte[] b = baos.toByteArray();
		try {
			writeBuffer.put(b);
		}
		catch (BufferOverflowException e) {
			// When the archive does not fit, the exception reports its size and the space left in
			// writeBuffer.
			throw new MoreBytesRequiredException(b.length, writeBuffer.remaining());
		}
		return b.length;
	}
	
	@Override
	public Map<String, Udl> parseResponse(ByteBuffer readBuffer) throws Exception, IOException {
		byte[] err = "ERROR".getBytes();
		// Only the first byte is compared, so any buffer that starts with 'E' is treated as an
		// error reply and gives null.
		if(err[0]== readBuffer.get(0))
		{
			new String(readBuffer.array());
			return null;
		}
		
		ByteArrayInputStream bais = new ByteArrayInputStream(readBuffer.array());
		ZipInputStream zfile = new ZipInputStream(bais);
		ZipEntry zentry;
		Map<String,Udl> outMap = new HashMap<String,Udl>();
		// Entries are read until the archive ends; an entry whose name repeats an earlier one
		// replaces it in the map.
		while( (zentry = zfile.getNextEntry()) != null ) {
			String name = zentry.getName();
			XMLStreamReader xsr = _xmlin.createXMLStreamReader(zfile);
			Udl u = UdlXML.readUdlFromXMLStream(xsr, false);
			outMap.put(name, u);
		}
		return outMap;
	}

	@Override
	public DataResponseListener<List<String>, Map<String, Udl>> getResponseListener(
			String target) {
		return null;
	}

	@Override
	public DataQueryHandler<Map<String, Udl>, List<String>> getRequestHandler() {
		return this;
	}

	@Override
	public Map<String, Udl> get(String source, List<String> param) throws IllegalArgumentException {
		if( param == null || param.size() < 1 )
			throw new IllegalArgumentException("Null or empty parameters");
		// Any first parameter other than "defaults" gives an empty map; parameters after the first
		// are ignored.
		if( false == param.get(0).equals("defaults") ) {
			return Collections.emptyMap();
		}
		Map<String,Udl> outMap = new HashMap<String,Udl>();
		Udl u = _fc.getAllDefaultReaderConfigurations();
		outMap.put("defaults", u);
		return outMap;
	}


	@Override
	public int getResponseSize(Map<String, Udl> result)
			throws IllegalArgumentException {
		// Estimates 200 bytes per top-level element across all UDLs with a floor of 0x2000: 50
		// elements give 10000, while 30 elements give 6000, which is raised to 8192.
		int count = 0;
		for( Udl u: result.values() ) {
			count += u.elements().size();
		}
		return Math.max(0x2000, count*200);
	}

	@Override
	public ByteBuffer createDirectRequest(List<String> arg)
			throws IllegalArgumentException {
		return null;
	}

	@Override
	public ByteBuffer createDirectResponse(Map<String, Udl> result) {
		return null;
	}
	
}
