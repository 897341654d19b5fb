package com.zenrator.core.genericpump.q;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

/**
 *<p>Title: General Pump - SnakeQueueInitialization</p> 
 *<p>Description: This Class is responsible for initializing the GenericSnakeQueue's queue files on disk.
 * It validates headers, creates new queues, and loads existing queues.</p>
 **/

 public class GenericQInitialization extends GenericReportable
 {
    static String MODULE = "QInit";
    private boolean deleteFiles(String directory, Vector criteria)
    {
        boolean retVal=true;
        String methodName="deleteFiles('"+directory+"',"+criteria.toString()+"[Vector])";
        if(logdebug()) Debug(methodName,"Purging files",MODULE);
        int size=criteria.size();
        for(int i=0;i<size;i++)
        {
            String file= (String)criteria.remove(0);
            File f=new File(directory+File.separator+file);
            if(!f.delete())
            {
                Error(methodName,"Purging: Unable to delete file: '"+file+"'",MODULE);
                retVal=false;
            }
        }
        return retVal;
    }

    private boolean renameFiles(String directory, Vector criteria)
    {
        boolean retVal=true;
        String methodName="renameFiles('"+directory+"',"+criteria.toString()+"[Vector])";
        if(logdebug()) Debug(methodName,"Renameing files",MODULE);
        int size=criteria.size();
        for(int i=0;i<size;i++)
        {
            String file=(String)criteria.remove(0);
            File f=new File(directory+File.separator+file);
            String newName=directory+File.separator+f.getName()+"bad";
            File newF=new File(newName);
            //An older renamed file with the same name is removed to make room.
            if(newF.exists())
            {
                if(!newF.delete())
                {
                    Error(methodName,"Renaming: Unable to delete file: '"+newName+"' while attempting to make room for file:'"+file+"'",MODULE);
                }
            }
            if(!f.renameTo(newF))
            {
                Error(methodName,"Renaming: Unable to rename file: '"+file+"' to: '"+newName+"'",MODULE);
                retVal=false;
            }
        }
        return retVal;
    }

    /******************************************************************
     *Public methods.
     *****************************************************************/

    public GenericQHeader[] findOrCreateQueue(GenericStringReference directory, String filePrefix, String fileSuffix, boolean purge, boolean rename)
    {
        GenericQHeader[] qha = null;
        String methodName="findOrCreateQueue("+directory+","+filePrefix+","+fileSuffix+")";
        //First, we validate that we have a directory to work with
        File f = validateDirectory(directory);
        if(f!=null)
        {
            if(logdebug()) Debug(methodName,"Snake Queue using directory " + f.getAbsolutePath(),MODULE);
            //Directory was ok.
            //Now that the directory exists and is validated, we search the contents of the directory to see if the queue exist.
            Vector filenames = validateDirectoryContents(f, filePrefix, fileSuffix);
            if(logdebug()) Debug(methodName,"directory contains: '"+filenames.size()+"' files",MODULE);
            //Purging or renaming empties the list of filenames.
            if(purge) deleteFiles(f.getAbsolutePath(),filenames);
            if(rename) renameFiles(f.getAbsolutePath(),filenames);
            //Now lets make a HeaderVector that we will send back to whatever guy called upon us.
            switch (filenames.size()) //This is the filenames we found.
            {
                case 0: //Nothing here, that means we make a new one.
                    try
                    {
                        GenericQHeader qh = createNewQueue(directory.toString()+File.separator+filePrefix+"0"+fileSuffix,-1,0,-1);
                        if(qh!=null) //Means it worked.
                        {
                            qha = new GenericQHeader[1];
                            qha[0]=qh;
                            if(logdebug()) Debug(methodName,"Completed creation of new queue",MODULE);
                        }
                        else //It didn't work, so we should just send back null.
                        {
                            qha=null;
                        }
                    }
                    catch( IOException io )
                    {
                        Error(methodName,"Error in creation of new queue :"+io.getMessage(),MODULE);
                    }
                    break;
                case 1: //here, we have one file, this is good. We load it, validate it, and then make new array with it.
                    if(logdebug()) Debug(methodName,"Loading queue with only one file.",MODULE);
                    try
                    {
                        GenericQHeader qh = validateQueue(directory.toString(), (String)filenames.get(0), filePrefix, fileSuffix,-1,-1,true);
                        if(qh!=null)
                        {
                            qha=new GenericQHeader[1];
                            qha[0]=qh;
                            if(logdebug()) Debug(methodName,"Completed loading of existing size 1 queue",MODULE);
                        }
                    }
                    catch( IOException io )
                    {
                        Error(methodName,"Error in creation of new queue :"+io.getMessage(),MODULE);
                    }
                    break;
                default: // here we have several files, so we are going to trace the queue.
                    if(logdebug()) Debug(methodName,"Tracing and loading existing queue files now.",MODULE);
                    qha = traceQueues(directory, filenames, filePrefix, fileSuffix);
                    if(logdebug()) Debug(methodName,"Finished tracing queues.",MODULE);
            }
        }
        if(logdebug()) Debug(methodName,"Done with the QInitialization ",MODULE);
        return qha; //we will send back null here if we failed at any time.
    }

    /******************************************************************
     *private methods.
     *****************************************************************/

    private File validateDirectory(GenericStringReference directory)
    {
        String methodName="validateDirectory("+directory+")";
        File f = null;
        f = new File( directory.toString());
        if(f!=null && f.exists() && f.isDirectory())  //If they exist and both are a directory,
        {                                             //theres not much more to do for here.
            if(logdebug()) Debug(methodName,"Both exists and is a directory",MODULE);
        }
        else if(!f.exists())
        {
            if(logdebug()) Debug(methodName,"Directory did not exist.",MODULE);
            boolean test = f.mkdir();
            if(!test)
            {
                Error(methodName,"Could not create the directory.",MODULE);
            }
        }
        else if(!f.isDirectory())
        {
            if(logdebug()) Debug(methodName,"File existed but was not a directory. Appending 0 to directory name.",MODULE);
            directory.SetValue(directory.toString()+"0");
            f = validateDirectory(directory);
        }
        else
        {
            Error(methodName,"Could not create a file from the argument: "+directory,MODULE);
            f=null;
        }
        return f;
    }

    private Vector validateDirectoryContents(File f,String prefix, String suffix)
    {
        String methodName="validateDirectoryContents("+f.getAbsolutePath()+"[File],"+prefix+","+suffix+")";
        Vector list = new Vector();
        File[] fileList=f.listFiles();
        if(fileList!=null)
        {
            for(int i=0;i<fileList.length;i++)
            {
                String name = fileList[i].getName();
                if(name.startsWith(prefix)&&name.endsWith(suffix))
                {
                    int len = name.length()-suffix.length();
                    if(len>0)
                    {
                        String index=name.substring(prefix.length(),name.length()-suffix.length());
                        try
                        {
                            int z = Integer.parseInt(index);
                            int digits=1;
                            for(int j=1;j<index.length();j++)
                            {
                                digits = digits * 10;
                            }
                            //Indexes with leading zeros or negative values are rejected.
                            if((index.length()>1 && digits > z) || z < 0)
                            {
                                if(logdebug()) Debug(methodName,"Invalid name:"+index,MODULE);
                            }
                            else
                            {
                                list.add(name); //only add valid names
                            }
                        }
                        catch (NumberFormatException nfe)
                        {
                            Error(methodName,"Potentially invalid file in Queue directory:"+name,MODULE);
                        }
                    }
                }
            }
        }
        else
        {
            Error(methodName,"fileList was null?",MODULE);
        }
        return list;
    }


    private GenericQHeader createNewQueue(String pathName, int prevIndex, int thisIndex, int nextIndex ) throws IOException
    {
        RandomAccessFile raf = new RandomAccessFile( pathName, "rw" );
        GenericQHeader qh = new GenericQHeader(prevIndex,thisIndex,nextIndex);
        //write the header now
        GenericQHeader.writeToFile(raf,qh);
        //build the data nodes now.
        GenericQNode qn = new GenericQNode(-1,-1);
        for(int i=0;i<GenericQHeader.NODES_PER_FILE;i++)
        {
            GenericQNode.writeToFile(raf,qn,i);
        }
        raf.close();
        return qh; //send back the new header.
    }

    private GenericQHeader validateQueue(String dirName, String filename, String prefix, String suffix) throws IOException
    {
        return validateQueue(dirName,filename,prefix,suffix,-1,-1,false);
    }

    private GenericQHeader validateQueue( String dirName, String filename, String prefix, String suffix, int previous, int next, boolean resetPath ) throws IOException
    {
        String method = "validateQueue("+dirName+","+filename+")";
        int counter=0;
        RandomAccessFile raf = new RandomAccessFile( dirName + File.separator+filename, "rw" );
        GenericQHeader qh = GenericQHeader.readFromFile(raf);
        if(qh!=null)
        {
            if(resetPath)
            {
                qh._prevHeader = previous;
                qh._nextHeader = next;
            }
            //Now we need to compare the filename with the header! They must match!
            if(!filename.equals(prefix+qh._thisHeader+suffix))
            {
                if(logdebug()) Debug(method,"Incorrect header. Changing header id for "+filename+" from "+qh._thisHeader,MODULE);
                //We must change the header.
                String index=filename.substring(prefix.length(),filename.length()-suffix.length());
                int z = Integer.parseInt(index);
                qh._thisHeader = z;
                GenericQHeader.writeToFile(raf,qh); //we have changed the header, now we get to write it out.

            }
            //Now, we have the correct header and we need to load the data nodes.
            boolean loadedCorrectly = true;
            for(int i=0;i<GenericQHeader.NODES_PER_FILE;i++)
            {
                GenericQNode qn = GenericQNode.readFromFile(raf,i);
                if(qn==null) //we could not read the queue node for some reason, so we have to delete the header also.
                {
                    qh = null;
                    loadedCorrectly = false;
                    break;
                }
                else
                {
                    if(!qn._read)
                    {
                        counter++;
                    }
                }
            }
            if(logdebug())
            {
                if(loadedCorrectly)
                {
                    Debug(method,"Queue loaded: "+counter+" stored data.",MODULE);
                }
                else
                {
                    Debug(method,"Problem loading queue.  At least one of the nodes was correupted",MODULE);
                }
            }
        }
        if(raf!=null) raf.close();
        return qh;
    }



    private GenericQHeader[] traceQueues( GenericStringReference dirName, Vector filenames, String prefix, String suffix )
    {
        String methodName="traceQueues("+dirName+"[StringReference],"+filenames.toString()+"[Vector])";
        GenericQHeader[] retVal=null;
        GenericQHeader[] qha=null;
        Vector headerVector = new Vector();
        GenericQHeader currH=null;

        //First, we need to load all the headers from disk.
        for(int i=0;i<filenames.size();i++)
        {
            currH = null;
            //here we eat an exception if there is one, just giving a message.
            try
            {
                currH = validateQueue(dirName.toString(),(String)filenames.get(i),prefix,suffix);
            }
            catch(IOException io)
            {
                if(logdebug()) Debug(methodName,"Trace Error: '"+io.getMessage()+"' on file "+(String)filenames.get(i),MODULE);
            }
            sort(currH,headerVector);
        }
        if(logdebug()) Debug(methodName,"Phase 1 (gathering and sorting headers) is done",MODULE);
        //Now we should have a vector of headers sorted by their creation times. Create a chain of headers by index.
        currH=null;
        for(int i=0; i<headerVector.size();i++)
        {
            currH = (GenericQHeader)headerVector.get(i);
            if(i==0)//first one has no previous header
            {
                currH._prevHeader=-1;
            }
            else
            {
                GenericQHeader prevH = (GenericQHeader)headerVector.get(i-1);
                currH._prevHeader=prevH._thisHeader;
            }
            if(i==(headerVector.size()-1))//last one has no next header
            {
                currH._nextHeader=-1;
            }
            else
            {
                GenericQHeader nextH = (GenericQHeader)headerVector.get(i+1);
                currH._nextHeader=nextH._thisHeader;
            }
        }
        if(logdebug()) Debug(methodName,"Phase 2 (tracing header path) is done",MODULE);
        //Now we have a snake trail of headers based on creation time.
        //Write the headers back to disk, keeping only the first and the last one in the vector.
        currH=null;
        RandomAccessFile raf = null;
        int size=headerVector.size();
        for(int i=0;i<size;i++)
        {
            if(i==0) //always first one
            {
                currH = (GenericQHeader)headerVector.get(0);
            }
            else if(i==(size-1))//last one
            {
                currH = (GenericQHeader)headerVector.get(1);  //all middle headers have been removed by now.
            }
            else
            {
                currH = (GenericQHeader)headerVector.remove(1);  //remove the middle headers one by one
            }
            String path = dirName.toString()+File.separator+prefix+currH._thisHeader+suffix;
            try
            {
                raf = new RandomAccessFile(path,"rw");
                if(raf!=null)
                {
                    GenericQHeader.writeToFile(raf,currH);
                    raf.close();
                }
                else
                {
                    if(logdebug()) Debug(methodName,"Unable to recreate the raf from the header: "+path,MODULE);
                }
            }
            catch (IOException ioe)
            {
                if(logdebug()) Debug(methodName,"Exception while trying to recreate the raf from the header: "+path,MODULE);
                if(logdebug()) Debug(methodName,ioe.getMessage(),MODULE);
            }
        }
        if(logdebug()) Debug(methodName,"Phase 3 (writing headers to disk) is done",MODULE);
        //Now, we load the vector back into the array and send it back.
        if(headerVector.size()>0)
        {
            retVal = new GenericQHeader[headerVector.size()];
            retVal[0] = (GenericQHeader)headerVector.remove(0);
            if(headerVector.size()>0)
            {
                retVal[1] = (GenericQHeader)headerVector.remove(0); //the last header.
            }
        }
        return retVal;
    }


    private void sort(GenericQHeader qh, Vector vector)
    {
        if(qh!=null)
        {
            String methodName="sort("+qh.toString()+",vector)";
            for(int i=vector.size();i>-1;i--)
            {
                if(i<1)
                {
                    vector.add(0,qh);
                    if(logdebug()) Debug(methodName,"qh put in location: 0",MODULE);
                    return;
                }
                else
                {
                    if(qh._creationTime> ((GenericQHeader)(vector.get(i-1)))._creationTime )
                    {
                        vector.add(i,qh);
                        if(logdebug()) Debug(methodName,"qh put in location: "+i,MODULE);
                        return;
                    }
                    else
                    {
                        if(logdebug()) Debug(methodName,"qh creation time may have been out of place.",MODULE);
                    }
                }
            }
        }
    }

}
