/*
 * Reads a log file whose unused tail is filled with zero bytes. The first zero byte is treated as
 * the end of the data, rather than the file length. isReadingPad peeks the byte at the handle's
 * position to decide whether a pad has been reached. Reads are forced by setting the inherited
 * _length to -1 whenever real data continues past the current position.
 */
package com.zenrator.puma.util;

import com.zenrator.util.udl.Udl;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class NullPadLogFile extends SimpleLogFile {
    private static final String MODULE = "SimpleLogFile";
    private static final LogFileFactory _factory = new NullPadLogFileFactory();

    // @javadoc.comment - To be initialised with the current parameters.
    public NullPadLogFile(){
    }
    
    // @javadoc.comment - Create a LogFile instance with the stated
    // parameters plus defaults.
    /**
    * @pre.comment - Logfile exists & permissions are OK.
    * @post.comment - LogFile created.
    */
    public NullPadLogFile(File logfile) throws IOException{
        super(logfile);
    }

    // @javadoc.comment - Create a LogFile instance with the stated
    // parameters plus defaults.
    /**
    * @pre.comment - Configuration matches requirements of LogFile.
    * @post.comment - LogFile created.
    */
    public NullPadLogFile(Udl configuration) throws IOException {
        super( configuration );
    }

    /**
     * A forced read answers true. When the superclass sees no change, data still counts as new if
     * the byte ahead is not padding, since text written into the padding need not change the
     * length.
     */
    public boolean isModified(){
        
        if( _length < 0){ 
            return true; 
        }
        
        if( !super.isModified() ){
            return !isReadingPad();
        }else{
            return true;
        }
    }

    /**
     * Finished at real end of data or at the start of padding. Otherwise _length is set to -1, so
     * the check stays false until the data is read.
     */
    public boolean isFinishedReading(){
        
        if( _length < 0){ 
            return false; 
        }
        
        if( super.isFinishedReading() || isReadingPad() ){
            return true;
        }else{
            _length = -1;
            return false;
        } 
    }

    /**
     * Reads one byte at the handle's current position and then seeks back to _offset. A result of
     * 0 (pad) or -1 (end of file) counts as padding. An IOException leaves b at 0 and so also
     * counts as padding.
     */
    protected boolean isReadingPad(){
        RandomAccessFile readFile=_readFile;
        if( readFile == null){ 
            return false; 
        }
        int b=0;
        try{
            b=readFile.read();
            readFile.seek( _offset );
        }catch( IOException e ){}
        return (b <= 0);
    }

    /**
     * Peeks one byte and steps back unless at end of file. A zero byte returns null, which ends
     * the blank-line loop in readLine.
     */
    protected String rawReadLine() throws IOException {
        RandomAccessFile readFile=_readFile;
        if( readFile == null){ 
            return null; 
        }
        int b=readFile.read();
        if( b != -1 ){
            readFile.seek( readFile.getFilePointer( )-1 );
        }
        if( b == 0){ 
            return null; 
        } 
        if( !isReadingPad() ){
            _length = -1;
        }
        return readFile.readLine();
    }

    /**
     * Places the offset just after the last non-zero byte instead of at the file length.
     */
    public void seekToEnd(){
        setState( findStartOfPadding() );
    }

    /**
     * Scans backwards in 4096-byte blocks for the last non-zero byte and returns the position
     * after it. Example: with length 10000 and the last non-zero byte at 5999, the first block
     * starts at 5904, the byte is found at index 95, and 5904+96=6000 is returned. With no open
     * handle, or an all-zero file, the result is 0.
     */
    protected long findStartOfPadding(){
        RandomAccessFile readFile=_readFile;
        if( readFile == null || !_file.exists() ){
            return 0;
        }
        
        byte[] buff = new byte[ 4096 ];
        long readPos = _file.length();
        int read = 0;
        
        boolean found=false;
        while( !found ){
            readPos -= buff.length;
            if( readPos < 0 ){ 
                readPos = 0; 
                found = true;
            }
            
            try{
                readFile.seek( readPos );
                read=readFile.read( buff );
            }catch(IOException e){
                return readPos;
            }
            
            for(int i=read; i > 0; i--){
                if( buff[i-1] != 0 ){
                    return readPos + i;
                }
            }
        }
        return readPos;
        
    }
    
    public LogFileFactory getFactory(){
        return _factory;
    }


}
