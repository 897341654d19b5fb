package com.zenrator.core.database.sql2;

/**
 * Settings used to define a bytes buffer and its memory, disk and status behaviour.
 */
public class BuffBytesDefinition implements Cloneable {


    /**  if non-null then the full class name
     * or one of these aliases :
     *            <li>StaticMemoryBuffer</li>
     *            <li>AdaptiveMemoryBuffer</li>
     *            <li>AdaptiveFileBuffer</li>
     *            <li>T2MemoryBuffer</li> 
     *            
     *            By default if null 
     *            then the simplest is used that will 
     * conform to all of the other rules .
     */
    public String    implementationName;

    /** If using an adaptive queue there can be a minimum memory size below which
     * even if there are pending buffers already written byte(s) to an outgoing socket 
     * that rather than waiting for the previous byte writes to complete 
     * idle or pending new buffers will be returned in order to allow 
     * for a new set of bytes to be written.
     * 
     * If set to less then zero then there is no minimum .  Can be 0.
     * 
     * Unit is KiloBytes
     */
    public long              minMemAllocKB;

    /** Specifies the maximum size of allocated queue sizes the minSize cap can be exceeded if 
     * the previous over-sized buffer was bigger then not only 
     * will a static buffer be used to reuse and current and also future smaller buffers 
     * These are feed until there is a new large buffer needed
     * this prevents reallocation of one huge buffer to just reuse the same memory 
     * or conversly to only have only large buffers and for the vm it behaves like a static buffer 
     * 
     * Unit is Kilobytes
     */
    public long              maxMemAllocKB;

    /**
     * Specifies an additional bonus above and beyond the maxMemoryAlloc that can only be used for write bursts 
     * as soon as reading can catch up .
     * Unit is Kilobytes
     */
    public long              burstMemSizeKB;

    /**
     * Specifies the minimum disk size of allocated queue sizes 
     * see minMemAllocKB
     * Unit is Kilobytes
     */
    public long              debounceMemSizeKB;

    /** Size of each file used for storing queued buffers
     * Unit is Kilobytes
     */
    public long              fileSizeKB;

    /** Specifies the default directory to be used to store queue files
     */
    public String   queueDirectory;

    /** Specifies what the string prefix should be of temp files created for the queue 
     * 
     * If non null then all files for all implementations must
     * be created with this prefix .
     */
    public String   fileNamePrefix;

    /** Specified what the string suffix should be of temp files created for the queue 
     * e.g. .queue
     * 
     * If non null then all files for all implementations must
     * be created with this suffix .
     */
    public String   fileNameSuffix;

    /**  Specifies how much disk space at most the queue will be allowed to grow to .  If all 
     * files in the queueDirectory exceed this size max then 
     * if disk buffers are allowed then they will because back-pressure .
     * Otherwise exceptions will be fired or other errors
     */
    public long              maxDiskAllocKB;
    
    /**  if the target disk does not have this much free space remaining below the max available then 
     * back pressure must be placed on the system or memory allocation only .
     * Same rules apply as for maxDiskAllocKB
     * 
     * Unit is MegaBytes
     */
    public long              minDiskFreeMB;

    /**  flag indicates if the writeBuffer() used with these returned buffers should ever block .   
     */
    public boolean           blockWhenFull;

    /** If true then the queue will allow the files being written to to be kept out of disk as 
     * soon as possible 
     * 
     */
    public boolean           maximizeHeadFilesToBuffer;
    
    /** If false then existing queue files will be loaded so queued data exists .
     * If true they will note be
     */
    public boolean           skipQueueEarlyLoading;

    /** If true then the important stats about this buffer will
     * be saved / logged periodically . 
     * 
     */
    public boolean              statusActivated;

    /** Indicates the directory where status files for each job should be written
     */
    public String               statusDirectory;

    /** Indicates the delay in seconds between the periodic status output if zero then 
     * the period isn't specified then only a final status will we written 
     */
    public int               statusInterval;
    
    /** True if the output should be written in periodic header records
     * in the queue file(s) .
     */
    public boolean           statusLog;


    /**
     * Subclasses rely on this to copy their own fields, so it must keep calling super.clone rather
     * than building a new object.
     */
    @Override
    public BuffBytesDefinition clone()
    {
        try {
            // Object.clone copies every field, so the string reassignments below set each field to
            // the value it already holds; strings are immutable, so sharing them between copies is
            // harmless.
            BuffBytesDefinition bbd = (BuffBytesDefinition)super.clone();
            bbd.implementationName  = this.implementationName;
            bbd.queueDirectory      = this.queueDirectory;
            bbd.fileNamePrefix      = this.fileNamePrefix;
            bbd.fileNamePrefix      = this.fileNamePrefix;
            return bbd;
        } catch (CloneNotSupportedException ex) {
        }
        // Reached only if cloning is refused, which cannot happen while this class implements
        // Cloneable.
        return null;
    }
}
