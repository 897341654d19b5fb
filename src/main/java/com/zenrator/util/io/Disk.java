package com.zenrator.util.io;

import com.zenrator.util.CvsInfo;
import com.zenrator.util.ShellExecute;
import com.zenrator.util.logging.Log;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Disk utility class.
 *
 */
public class Disk {
    /**
     * CVS Version
     */
    public static final CvsInfo VERSION =
                    new CvsInfo("$Id: Disk.java 23860 2011-03-11 01:21:32Z devuser $");

    /** Magic number for 'init failed' */
    public static final long INIT_FAILED = -1L;
    /** Magic number for 'parse failed' */
    public static final long PARSE_FAILED = -2L;
    /** Magic number for 'find failed' */
    public static final long FIND_FAILED = -3L;
    /** Magic number for 'exception' */
    public static final long EXCEPTION = -4L;

    /**
     * Lazily created with no locking, so concurrent first callers may each build a separate
     * instance.
     */
    private static Disk _instance = null;

    private File _tempRoot = null;
    private File _runRoot = null;

    private final boolean _useDir;
    private final boolean _searchRoots;

    private Pattern _dirFree = null;
    private Pattern _dfFree = null;

    private java.text.NumberFormat _format = null;

    /**
     * Time before which a null root is not looked up again. It is shared by the temp and run
     * roots, so a lookup of one can delay the other for up to one second.
     */
    private long _errRetry = 0;

    /**
     * Create a new instance. On Windows the filesystem roots come from
     * {@link File#listRoots()}, elsewhere they are read from 'df' output.
     */
    public Disk() {
        String os = System.getProperty("os.name");
        // Windows roots come from File.listRoots(); other systems parse the mount points printed
        // by "df -k".
        if(os != null && os.startsWith("Windows")) {
            _useDir = true;
            _searchRoots = false;
        }//endif
        else {
            _useDir = false;
            _searchRoots = true;
        }//endif
    }

    protected NumberFormat getNumberFormat() {
        if(_format == null) {
            _format = NumberFormat.getNumberInstance();
        }//endif
        return _format;
    }

    protected Pattern getDirFreePattern() {
        if(_dirFree == null) {
            _dirFree = Pattern.compile("Dir\\(s\\)\\s*([\\d,]+)\\s*bytes\\sfree");
        }//endif
        return _dirFree;
    }

    protected Pattern getDiskFullFreePattern() {
        if(_dfFree == null) {
            // Matches a df line: filesystem, blocks, used, available, use%, mount point. Group 6
            // is the mount point.
            _dfFree = Pattern.compile("(\\S+)\\s+(\\d+)\\s+(\\d+)\\s+(\\d+)\\s+(\\d+)%\\s+(\\S+)\\s*");
        }//endif
        return _dfFree;
    }

    protected File getTempRoot() throws IOException {
        if(_tempRoot == null) {
            // The throttle applies only while the root is unset; once found, it is cached for
            // good.
            if(System.currentTimeMillis() < _errRetry) {
                return null;
            }//endif
            _errRetry = System.currentTimeMillis() + 1000L;

            File temp = null;
            File root = null;

            temp = File.createTempFile("temp", "temp");
            // The temp file is only a probe for the temp directory's location, so it is removed at
            // once.
            temp.delete();

            root = findRoot(temp);
            _tempRoot = root;
        }//endif
        return _tempRoot;
    }

    protected File getRunRoot() {
        if(_runRoot == null) {
            if(System.currentTimeMillis() < _errRetry) {
                return null;
            }//endif
            _errRetry = System.currentTimeMillis() + 1000L;

            File temp = null;
            File root = null;

            String cwd = System.getProperty("user.dir");
            if(cwd == null) {
                temp = (new File(".")).getAbsoluteFile();
            }//endif
            else {
                temp = (new File(cwd)).getAbsoluteFile();
            }//endif
            root = findRoot(temp);
            _runRoot = root;
        }//endif
        return _runRoot;
    }

    /**
     * This methods determines the relative path part of
     * a File below a parent directory. The paths are compared
     * as given, relative parts such as "." are not resolved.
     * The parent path is used as is, while the child path is
     * made absolute, so the parent should be absolute.
     *
     * @param absParent The absolute parent directory.
     * @param child The absolute child file.
     * @return Returns the relative file path part, the empty string
     *         if none, or null if not a child.
     */
    final public static String getChildPart(File absParent, File child) {
        if( (absParent == null) || (child == null) ) {
            return null;
        }

        String path = absParent.getPath();
        String childPath = child.getAbsolutePath();

        // A plain prefix check, so "/a/bc" counts as a child of "/a/b"; the leftover part "c" is
        // returned.
        if( ! childPath.startsWith(path) ) {
            return null;
        }

        String childPart = childPath.substring(path.length());
        if( childPart.startsWith(File.separator) ) {
            childPart = childPart.substring(File.separator.length());
        }
        return childPart;
    }


    /**
     * List file from a directory. Files returned are file paths
     * relative to the <code>baseDir</code>.
     * <p>
     * <b>NOTE:</b> The baseDir file is made absolute.
     * </p>
     * @param baseDir The base directory to start from.
     * @param recursive If <code>true</code>, files will be hunted recursively.
     * @return List<String> Returns a non-null list of Strings naming the child files.
     */
    public final static List<String> listFiles(File baseDir, boolean recursive) {
        if(baseDir == null) {
            return Collections.EMPTY_LIST;
        }
        baseDir = baseDir.getAbsoluteFile();

        Vector<String> list = new Vector<String>();
        Vector<File> dirs = new Vector<File>();
        HashSet<File> visited = new HashSet<File>();

        dirs.add(baseDir);
        while( ! dirs.isEmpty() ) {
            // Directories are processed in breadth-first order; a directory that cannot be listed
            // is skipped without error, and one reached again through a link is not listed again.
            File currentDir = dirs.remove(0);
            try {
                if( ! visited.add(currentDir.getCanonicalFile()) ) {
                    continue;
                }
            } catch(IOException e) {
                // listed under the path as given
            }

            File[] dir = currentDir.listFiles();
            if(dir == null) {
                continue;
            }
            for(int i=0;i<dir.length;i++) {
                if(dir[i].isDirectory() ) {
                    if(recursive) {
                        dirs.add(dir[i]);
                    }
                }
                else {
                    // Only files are listed; empty directories leave no entry.
                    list.add(getChildPart(baseDir, dir[i]));
                }
            }//end for
        }//end while
        return list;
    }//end listFiles()


    /**
     * Simply copy files from one directory to another, recursively.
     * @param srcDir The directory to copy from.
     * @param dstDir The directory to copy to.
     * @return long Returns the number of bytes written. No validation is done.
     * @throws IOException If there was a problem moving files.
     */
    public final static long copyDirectory(File srcDir, File dstDir) throws IOException {

        long[] written = new long[] {0};

        List<String> files = listFiles(srcDir, true);
        for(String s : files) {
            File src = new File(srcDir, s);
            File dst = new File(dstDir, s);

            // Any existing destination file is deleted first, so it is replaced rather than partly
            // overwritten.
            dst.getParentFile().mkdirs();
            dst.delete();
            dst.createNewFile();

            RandomAccessFile fs = new RandomAccessFile(src, "r");
            try {
                RandomAccessFile fd = new RandomAccessFile(dst, "rw");
                FileChannel sc = fs.getChannel();
                FileChannel dc = fd.getChannel();

                try {
                    long pos = 0;
                    long lim = src.length();
                    while(pos < lim) {
                        // transferTo may move fewer bytes than asked, so it loops until the whole
                        // length is copied. The length is read once, so bytes appended during the
                        // copy are not included.
                        pos += sc.transferTo(pos, (lim-pos), dc);
                    }//end while
                    written[0] += pos;
                }
                finally {
                    try { fd.close(); } catch(Exception e) { Log.err(VERSION, Disk.class, e); }
                }
            }//try
            finally {
                try { fs.close(); } catch(Exception e) { Log.err(VERSION, Disk.class, e); }
            }
        }//for
        return written[0];
    }//end copyDirectory()


    /**
     * A 'best effort' method to delete a directory and all of it's contents.
     * @param f The dir to delete.
     * @return boolean Returns true if all reachable files/dirs were deleted.
     */
    public final static boolean recursiveDelete(File f) {
        if( f == null ) {
            return true;
        }
        boolean success = true;
        if( f.isDirectory() && ! Files.isSymbolicLink(f.toPath()) ) {
            File[] list = f.listFiles();
            // A directory that cannot be listed counts as success, and the method returns without
            // trying to delete it.
            if(list == null) {
                return true;
            }
            for(int i=0; i<list.length; i++) {
                if( ! recursiveDelete(list[i]) ) {
                    success = false;
                }
            }//end for
        }//end if
        // The parent is deleted only when every child was, because deleting a non-empty directory
        // fails.
        if(success) {
            return f.delete();
        }
        else {
            return success;
        }
    }//end recursiveDelete()


    /**
     * Convenience method to handle a swap safe rename of a file. This should
     * be called in the exact same directory as the file being saved. Calling
     * this method with file to a different directory can produce unexpected
     * results.
     * <p>
     * The existing destination file is deleted and the save file is renamed
     * to the destination.
     * </p>
     * @param save The temporary file to swap with the old
     * @param dst The destination file to replace.
     * @throws IOException If the save file could not be renamed to the
     *                     destination file.
     * @see #getSaveFile(File)
     */
    public final static void swapSaveFile(File save, File dst) throws IOException {
        boolean deleteOk = true;
        if( dst.exists() ) {
            // A failed delete is kept only to extend the error message; the rename is still
            // attempted.
            deleteOk = dst.delete();
        }

        if( false == save.renameTo(dst) ) {

            throw new IOException("Could not rename " + save.toString() + " to " + dst.toString() +
                                    (deleteOk ? "" : " the destination file could not be deleted."));
        }
        else {
            return ;
        }
    }//end swapSaveFile()


    /**
     * Get a save file for a destination file. This will create an empty file
     * in the directory of the destination file.
     * @param dst The destination file.
     * @return File Returns the newly created save file. It must be deleted by the caller.
     * @throws IOException If an error creating a temp file
     */
    public final static File getSaveFile(File dst) throws IOException {
        return File.createTempFile(dst.getName(), ".save", dst.getParentFile());
    }//end getSaveFile()


    /**
     * Collects the given root and every file and directory reachable below it
     * that passes the filter.
     *
     * @param root The root directory.
     * @param filter The filter to apply, or null for all files.
     * @return The set of files found, including the root.
     */
    public static Set<File> buildFileSet(File root, FileFilter filter) throws IOException {
        Queue<File> dirs = new LinkedList<File>();
        HashSet<File> fileList = new HashSet<File>();
        HashSet<File> visited = new HashSet<File>();

        dirs.add(root);
        while(false==dirs.isEmpty()) {
            File f = dirs.remove();
            // The visited set stops cycles, such as symbolic links back up the tree, from looping
            // forever.
            if(false==fileList.contains(f)) {
                // The filter applies only to directory listings; the root itself is always
                // included.
                File[] files = (false==visited.add(f.getCanonicalFile())) ? null : ((filter == null) ? f.listFiles() : f.listFiles(filter));
                if(files != null) { dirs.addAll(Arrays.asList(files)); }
                fileList.add(f);
            }//endif
        }//end while
        return fileList;
    }//end buildFileSet()


    /**
     * Singleton method get the single instance.
     * @return Disk Returns the current instance.
     */
    public static Disk getInstance() {
        if(_instance == null) {
            _instance = new Disk();
        }//endif
        return _instance;
    }//end getInstance()

    /**
     * Static method to get the amount of usable disk space on the disk this
     * program runs from.
     * @return long The number of usable bytes, or -1 if the filesystem does not exist.
     */
    public static long freeDisk() {
        // getRunRoot may return null during the retry window; freeDiskFS then returns INIT_FAILED.
        return freeDiskFS(Disk.getInstance().getRunRoot());
    }//end freeDisk()


    /**
     * Static method to get the amount of usable disk space on the temp disk.
     * @return long The number of usable bytes, or -1 on error.
     */
    public static long freeTempDisk() {
        try {
            return freeDiskFS(Disk.getInstance().getTempRoot());
        } catch (IOException e) {
            return -1;
        }//end try
    }//end freeTempDisk()


    /**
     * Static method to get the amount of usable disk space for a file.
     * @param writeTarget The file to check the space of.
     * @return long The number of usable bytes, or -1 if the filesystem does not exist.
     */
    public static long freeDisk(File writeTarget) {
        return freeDiskFS(writeTarget);
    }//end freeDisk()


    /**
     * Static method to return the root disk of a given filesystem.
     * For example: if the $CWD is "D:\projects\commons\",
     * the filesystem root is "D:".
     * @param target The target file.
     * @return File Returns the filesystem root of the target file.
     */
    public static File findRoot(File target) {
        File[] roots = listDisks();
        File root = null;
        // The root must equal an entry from listDisks exactly; the parents of an absolute path are
        // absolute, so comparing them is consistent.
        for(File f : roots) {
            if(f.equals(target)) {
                root = target;
            }//endif
        }//end for
        while(root == null) {
            target = target.getParentFile();
            if(target == null) {
                // Null when no ancestor is a known root, for example when df output could not be
                // parsed.
                return null;
            }//endif
            for(File f : roots) {
                if(f.equals(target)) {
                    root = target;
                }//endif
            }//end for
        }//end while
        return root;
    }//end findRoot()


    /**
     * List all the disks in the system.
     *
     * @return File[] Returns the result.
     */
    public static File[] listDisks() {
        Disk inst = getInstance();
        if(inst._searchRoots) {
            String df = null;
            try {
                df = ShellExecute.exec("df -k");
                Matcher results = inst.getDiskFullFreePattern().matcher(df);
                Vector<File> roots = new Vector<File>(10);
                while(results.find()) {
                    // The mount point is taken as a single run of non-space characters, so df
                    // lines whose names contain spaces, or that wrap, are not matched.
                    String disk = results.group(6);
                    if(disk == null) { continue; }
                    roots.add(new File(disk));
                }//end while
                return roots.toArray(new File[roots.size()]);
            } catch(Exception e) {
                Log.err(VERSION, Disk.class, e);
                Log.debug(VERSION, Disk.class, new String[] {"Could not parse dir output: ", df});
                return new File[0];
            }//end try
        } else {
            return File.listRoots();
        }//endif
    }//end listDisks()


    /**
     * Method to check how much free space there is on the disk. If the
     * given file is not a directory, its parent is used instead.
     * @param filesystem The file system to check how much space is free.
     * @return long The number of bytes free, or -1 if it does not exist.
     */
    private static long freeDiskFS(File filesystem) {
        // A plain file or missing path is checked through the parent of its absolute path.
        if( filesystem == null ) {
            return INIT_FAILED;
        }
        if( ! filesystem.isDirectory() ) {
            filesystem = filesystem.getAbsoluteFile().getParentFile();
        }
        if( filesystem == null || ! filesystem.exists() ) {
            return INIT_FAILED;
        }
        // Usable space, which can be less than free space; getUsableSpace reports 0 for a path it
        // cannot query.
        return filesystem.getAbsoluteFile().getUsableSpace();
    }//end freeDiskFS()

}//end Disk
