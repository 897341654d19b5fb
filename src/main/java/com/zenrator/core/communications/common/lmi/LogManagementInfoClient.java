/*
 * Answers status queries about the raw data center and converts string lists to and from byte
 * buffers for the message layer. Requests and replies both travel as a Java-serialized String[].
 * They are read back through a stream that refuses any other class. Size estimates for both
 * directions come from estimateMessageSize. LogManagementRegistryClient.initCom creates one
 * instance and registers it with the response manager. Requests arrive as MSG_IND_INFO_REQUEST,
 * and get answers them with a MSG_IND_INFO_REPLY.
 */
package com.zenrator.core.communications.common.lmi;

import com.zenrator.core.Contego;
import com.zenrator.core.communications.common.query.DataQueryHandler;
import com.zenrator.core.communications.common.query.DataRequestType;
import com.zenrator.core.communications.common.query.DataResponseListener;
import com.zenrator.util.io.ByteBufferInputStream;
import com.zenrator.util.io.ByteBufferOutputStream;
import com.zenrator.util.io.MoreBytesRequiredException;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LogManagementInfoClient implements 
                      DataRequestType<List<String>, List<String>>, 
                      DataQueryHandler<List<String>, List<String>> 
{
    /**
     * First request parameter that selects the status reply; get compares it ignoring case.
     */
    public static final String OUTPUT_STATUS = "outputStatus";
    
    /**
     * One object both describes this request type and answers it.
     */
    @Override
    public DataQueryHandler<List<String>, List<String>> getRequestHandler() { return this; }
    
    

    @Override
    public int getRequestMessageType()
    {
        return LogManagementRegistryClient.MSG_IND_INFO_REQUEST; 
    }

    /**
     * No listener is supplied, so replies of this type get no listener from here.
     */
    @Override
    public DataResponseListener<List<String>, List<String>> getResponseListener(String target)
    {
        return null;
    }

    @Override
    public int getResponseMessageType()
    {
        return LogManagementRegistryClient.MSG_IND_INFO_REPLY;
    }

    @Override
    public List<String> get(String source, List<String> parameter) throws IllegalArgumentException
    {
        // nDepth must be enabled before anything is looked up. The size check keeps an empty
        // parameter list from reaching get(0), so such a list falls through to the empty result.
        if(InDepthConfigProps.inDepthEnabled() && parameter.size() > 0 && parameter.get(0).equalsIgnoreCase(OUTPUT_STATUS))
        {
            RawDataAbstract r=Contego.getInstance().getRawDataCenter();
            if(r != null)
            {
                // The reply is always a single string: the raw data center's detailed description.
                ArrayList<String> sa=new ArrayList<String>(1); 
                sa.add(r.toStringDetail());
                return sa;
            }
        }
        
        // disabled, not a status request, or no raw data center: empty result
        return Collections.emptyList();
    }
    
    /**
     * Gives an upper estimate, not an exact count: 4 bytes of base, plus 1 for a null list.
     * Otherwise it adds 40, then one byte per element, then max(5, 3 + length) per string, or 1
     * per null string. Example: ["outputStatus"] gives 4 + 40 + 1 + max(5, 15) = 60. Lengths are
     * counted in characters.
     */
    public static int estimateMessageSize(List<String> data)
    {
        int size = 4;
        
        if(data == null)
            return size + 1; 
        
        size += 40 + data.size();
        for(String s:data)
        {
            if(s == null)
                size += 1;
            else
                size += Math.max(5, 3 + s.length());
        }
         
        return size;
    }
    
    // ******************************************************************************************************************************
    // Request Data Conversion methods
    @Override
    public int getRequestSize(List<String> arg) throws IllegalArgumentException
    {
        return estimateMessageSize(arg);
    }

    @Override
    public int createRequest(ByteBuffer writeBuffer, List<String> arg) 
        throws IllegalArgumentException, IOException, MoreBytesRequiredException
    {
        int start = writeBuffer.position();
        
        ObjectOutputStream os = 
            new ObjectOutputStream( new ByteBufferOutputStream(writeBuffer) );
        
        // The list is sent as a String[] because openStringArrayStream accepts only that class.
        // arg must not be null here.
        os.writeObject(arg.toArray( new String[arg.size()] ));
        // Closing flushes the buffered serialized bytes into writeBuffer, so the position
        // difference below covers the whole object.
        os.close();
        
        return writeBuffer.position() - start;
    }

    /**
     * Any class descriptor other than String[] is rejected with InvalidClassException before a
     * class is resolved. Strings inside the array need no descriptor, so they pass. A serialized
     * null also passes, because it carries no descriptor.
     */
    private static ObjectInputStream openStringArrayStream(ByteBuffer readBuffer) throws IOException
    {
        return new ObjectInputStream(new ByteBufferInputStream(readBuffer))
        {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
            {
                if(!String[].class.getName().equals(desc.getName()))
                    throw new InvalidClassException(desc.getName(), "unexpected class in message");
                return super.resolveClass(desc);
            }
        };
    }

    @Override
    public List<String> parseRequest(ByteBuffer readBuffer) throws IOException
    {
        ObjectInputStream is = openStringArrayStream(readBuffer);
        
        try
        {
            // Arrays.asList returns a fixed-size list backed by the decoded array.
            return Arrays.asList( (String[]) is.readObject() );
        }
        catch(ClassNotFoundException cnf)
        {
            throw new IllegalArgumentException(cnf);
        }
        catch(ClassCastException cc)
        {
            throw new IllegalArgumentException(cc);
        }
        finally
        {
            is.close();
        }
    }

    // ******************************************************************************************************************************
    // Response Data Conversion methods
    @Override
    public int getResponseSize(List<String> result) throws IllegalArgumentException
    {
        return estimateMessageSize(result);
    }

    @Override
    public int createResponse(ByteBuffer writeBuffer, List<String> result) 
        throws IOException, MoreBytesRequiredException
    {
        int start = writeBuffer.position();
        
        ObjectOutputStream os = 
            new ObjectOutputStream( new ByteBufferOutputStream(writeBuffer) );
        
        // A null result is written as a null reference, which parseResponse turns back into null.
        os.writeObject(result == null ? null : result.toArray( new String[result.size()] ));
        os.close();
        
        return writeBuffer.position() - start;
    }

    @Override
    public List<String> parseResponse(ByteBuffer readBuffer) throws Exception, IOException
    {
        ObjectInputStream is = openStringArrayStream(readBuffer);
        
        try
        {
            String[] data = (String[]) is.readObject();
            return data == null ? null : Arrays.asList(data);
        }
        catch(ClassNotFoundException cnf)
        {
            throw new IllegalArgumentException(cnf);
        }
        catch(ClassCastException cc)
        {
            throw new IllegalArgumentException(cc);
        }
        finally
        {
            is.close();
        }
    }

    /**
     * No prebuilt buffer is offered for either direction; both methods return null.
     */
    @Override
    public ByteBuffer createDirectRequest(List<String> arg)
            throws IllegalArgumentException
    { return null; }

    @Override
    public ByteBuffer createDirectResponse(List<String> result)
    { return null; }
}
